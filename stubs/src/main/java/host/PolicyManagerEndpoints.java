/*
 * Serves the tenant registry and the document and upgrade manager calls as JAX-RS resources behind
 * a filter that compares the Authorization header with one precomputed basic credential. Every
 * request rereads the tenant properties file, and the tenant methods and the active-tenant check
 * in inTenant hold the instance lock, so no read, check and rewrite of that file interleaves with
 * another. inTenant sets the thread's tenant context only for the call and clears it in finally. A
 * null result gives 204. IllegalArgumentException, ParseException and
 * UnsupportedOperationException (an unknown method included) give 400, IllegalStateException 409,
 * and anything else 500. Upgrade calls also lock the upgrade bean and commit after each reset or
 * upgrade.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpHandler;

import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.bean.UpgradeManagerBean;
import oracle.wsm.repository.IRepository;
import oracle.wsm.security.util.TenantUtil;

import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Stand-in for the policy manager's web side that its command-layer clients call, under
 * {@value #ROOT}, each request with basic authentication as the server's user ({@value #USER},
 * {@value #PASSWORD}): the tenant management {@code management/tenant} (POST a tenant's JSON
 * {@code tenantId, dataSourceName, description}: 201; GET or DELETE {@code management/tenant/<id>}:
 * 200, or 404 for a tenant that is not active), and the calls of the document and upgrade manager
 * delegates, {@code documents/<method>} and {@code upgrade/<method>} (POST of the arguments as a
 * JSON object, the result as JSON; 400, 409 or 500 with the failure's text), each in the tenant
 * that the request's {@link TenantUtil#TENANT_HEADER} names (none: global). The active tenants are
 * kept in a properties file (tenant to its JSON).
 */
@Path("/")
public class PolicyManagerEndpoints {
  /** The HTTP context of the policy manager's web side. */
  static final String ROOT = "/wsm-pmrest";
  /** Setting: the server's user (default {@code admin}). */
  public static final String USER = "wsm.user";
  /** Setting: the server's user's password (default {@code admin}). */
  public static final String PASSWORD = "wsm.password";

  private static final ObjectMapper JSON = new ObjectMapper();

  private final IDocumentManager documents;
  private final UpgradeManagerBean upgrade;
  private final IRepository repository;
  private final File registry;
  private final String credentials;

  PolicyManagerEndpoints(IDocumentManager documents, UpgradeManagerBean upgrade, IRepository repository, File registry,
                         Properties settings) {
    this.documents = documents;
    this.upgrade = upgrade;
    this.repository = repository;
    this.registry = registry;
    String user = settings.getProperty(USER, "admin") + ":" + settings.getProperty(PASSWORD, "admin");
    credentials = "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
  }

  /** The web side as an HTTP handler, refusing a request without the server's user. */
  HttpHandler container() {
    ContainerRequestFilter authentication = request -> {
      if (!credentials.equals(request.getHeaderString(HttpHeaders.AUTHORIZATION)))
        request.abortWith(Response.status(Status.UNAUTHORIZED).header(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"wsm\"").build());
    };
    return ContainerFactory.createContainer(JdkHttpHandlerContainer.class,
                                            new ResourceConfig().registerInstances(this).register(authentication, ContainerRequestFilter.class));
  }

  @POST
  @Path("management/tenant")
  public synchronized Response activate(String body) throws IOException {
    JsonNode tenant = JSON.readTree(body);
    String id = tenant.path("tenantId").asText("").trim();
    Properties tenants = tenants();
    if (TenantUtil.isTenantGlobal(id))
      return text(Status.BAD_REQUEST, "A tenant needs a tenantId other than " + IRepository.GLOBAL_SCOPE);
    if (tenants.containsKey(id))
      return text(Status.CONFLICT, "The tenant " + id + " is active already");
    try {
      repository.getDocumentNames(id);
    } catch (IllegalArgumentException e) {
      return text(Status.BAD_REQUEST, e.getMessage());
    }
    ObjectNode saved = JSON.createObjectNode().put("tenantId", id);
    for (String key : new String[] { "dataSourceName", "description" }) {
      if (tenant.hasNonNull(key))
        saved.put(key, tenant.get(key).asText());
    }
    tenants.setProperty(id, saved.toString());
    store(tenants);
    return Response.status(Status.CREATED).entity(saved.toString()).type(MediaType.APPLICATION_JSON).build();
  }

  @GET
  @Path("management/tenant/{id}")
  public synchronized Response describe(@PathParam("id") String id) throws IOException {
    String tenant = tenants().getProperty(id);
    return (tenant == null) ? notActive(id) : Response.ok(tenant, MediaType.APPLICATION_JSON).build();
  }

  @DELETE
  @Path("management/tenant/{id}")
  public synchronized Response deactivate(@PathParam("id") String id) throws IOException {
    Properties tenants = tenants();
    if (tenants.remove(id) == null)
      return notActive(id);
    store(tenants);
    return text(Status.OK, "The tenant " + id + " is no longer active");
  }

  @POST
  @Path("documents/{method}")
  public Response documents(@HeaderParam(TenantUtil.TENANT_HEADER) String tenant, @PathParam("method") String method,
                            String body) throws IOException {
    JsonNode arguments = JSON.readTree(body);
    String expression = arguments.path("expression").asText(null);
    return inTenant(tenant, () -> {
      switch (method) {
      case "retrieveDocuments":
        return documents.retrieveDocuments(expression, JSON.convertValue(arguments.get("flags"), new TypeReference<Map<String, String>>() { }));
      case "retrieveDocumentNames":
        return documents.retrieveDocumentNames(expression);
      case "retrieveDocumentNameScopesMapping":
        return documents.retrieveDocumentNameScopesMapping(expression, null);
      case "writeDocuments":
        documents.writeDocuments(null, JSON.convertValue(arguments.get("documents"), new TypeReference<List<String>>() { }),
                                 arguments.path("mode").asText(null));
        return null;
      case "deleteDocuments":
        documents.deleteDocuments(expression);
        return null;
      default:
        throw new UnsupportedOperationException("No document manager method " + method);
      }
    });
  }

  @POST
  @Path("upgrade/{method}")
  public Response upgrade(@HeaderParam(TenantUtil.TENANT_HEADER) String tenant, @PathParam("method") String method,
                          String body) throws IOException {
    JsonNode arguments = JSON.readTree(body);
    Map<String, byte[]> artifacts = JSON.convertValue(arguments.get("artifacts"), new TypeReference<Map<String, byte[]>>() { });
    return inTenant(tenant, () -> {
      synchronized (upgrade) {
        Map<String, String> report;
        if ("resetWSMPolicyRepository".equals(method))
          report = upgrade.resetWSMPolicyRepository(artifacts, arguments.path("deletePartition").asBoolean());
        else if ("upgradeWSMPolicyRepository".equals(method))
          report = upgrade.upgradeWSMPolicyRepository(artifacts);
        else
          throw new UnsupportedOperationException("No upgrade manager method " + method);
        upgrade.commit();
        return report;
      }
    });
  }

  /** Runs a call in a tenant (null: global) that is active; its result as JSON, or its failure's text. */
  private Response inTenant(String tenant, Callable<Object> call) throws IOException {
    synchronized (this) {
      if (!TenantUtil.isTenantGlobal(tenant) && !tenants().containsKey(tenant))
        return notActive(tenant);
    }
    TenantUtil.setCurrentTenantContext(tenant);
    try {
      Object result = call.call();
      return (result == null) ? Response.noContent().build() : Response.ok(JSON.writeValueAsString(result), MediaType.APPLICATION_JSON).build();
    } catch (IllegalArgumentException | ParseException | UnsupportedOperationException e) {
      return text(Status.BAD_REQUEST, e.getMessage());
    } catch (IllegalStateException e) {
      return text(Status.CONFLICT, e.getMessage());
    } catch (Exception e) {
      return text(Status.INTERNAL_SERVER_ERROR, String.valueOf(e));
    } finally {
      TenantUtil.setCurrentTenantContext(null);
    }
  }

  private static Response notActive(String tenant) {
    return text(Status.NOT_FOUND, "The tenant " + tenant + " is not active");
  }

  private static Response text(Status status, String text) {
    return Response.status(status).entity(text).type(MediaType.TEXT_PLAIN).build();
  }

  private Properties tenants() throws IOException {
    Properties tenants = new Properties();
    if (registry.isFile()) {
      try (InputStream in = new FileInputStream(registry)) {
        tenants.load(in);
      }
    }
    return tenants;
  }

  private void store(Properties tenants) throws IOException {
    try (OutputStream out = new FileOutputStream(registry)) {
      tenants.store(out, "The active tenants: id = JSON");
    }
  }
}
