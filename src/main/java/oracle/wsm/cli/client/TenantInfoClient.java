/*
 * Runs tenant lifecycle operations against a REST management endpoint under resourceBaseUri +
 * "/management/tenant/", signing each request with the stored user name and password. Activation
 * POSTs a JSON body and expects 201 Created. Deactivation DELETEs the tenant path, validation GETs
 * it with a tenant header, and both expect 200 OK. getTenant GETs the same path and prints fields
 * from the returned JSON. Each method turns an unexpected status into a CommandLineException;
 * otherwise it returns the messages flushed from the inherited buffer.
 */
package oracle.wsm.cli.client;

import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.common.util.RestClientUtil;
import oracle.wsm.security.util.TenantUtil;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class TenantInfoClient extends CommandLineClient {

  private static final String CLASSNAME = TenantInfoClient.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  private String resourceBaseUri = null;
  private String userName = null;
  private String password = null;

  /**
   * JSON keys shared by the request body built in activateTenant and the response parsed in
   * getTenant, so both sides must keep the same names.
   */
  private final static String KEY_TENANT_ID = "tenantId";
  private final static String KEY_JNDI = "dataSourceName";
  private final static String KEY_DESC = "description";

  /**
   * Constructs a TenantInfoClient.
   */
  public TenantInfoClient(String baseUri, String username, String password){
    // No document manager is passed, because none of these methods use one; they rely only on the
    // REST calls and the inherited message buffer.
    super(null);

    this.resourceBaseUri = baseUri;
    this.userName = username;
    this.password = password;
  }

  /**
   * activate tenant
   */
  public List<String> activateTenant(String tenantId, String jndi, String desc)
                  throws CommandLineException {
    List<String> messages = null;

    LOGGER.entering(CLASSNAME, "activateTenant", new Object[] { tenantId, jndi, desc });

    try {
      // Activation posts to the collection path itself; the tenant id travels in the body rather
      // than in the URL.
      String resourceURL = resourceBaseUri + "/management/tenant/";
      WebTarget webTarget =
        RestClientUtil.createWebTarget(resourceURL, this.userName, this.password);
      JSONObject dataJO = new JSONObject();
      try {
        dataJO.put(KEY_TENANT_ID, tenantId);
        dataJO.put(KEY_JNDI, jndi);
        dataJO.put(KEY_DESC, desc);
      } catch (JSONException e) {
        // Only the tenant id goes into the exception, so the JSONException that caused it is not
        // attached.
        throw new CommandLineException("FAILED_TENANT_ACTIVATION", tenantId);
      }
      Response response =
        RestClientUtil.invokePostMethod(webTarget, dataJO.toString(), MediaType.APPLICATION_JSON);
      // Only the status code matters here, so the response is closed without its entity being
      // read.
      response.close();
      // Only 201 Created counts as success; any other code, including 200, is reported as an
      // activation failure.
      if (Response.Status.CREATED.getStatusCode() != response.getStatus()) {
        throw new CommandLineException("FAILED_TENANT_ACTIVATION", tenantId);
      }
      writeMessage("ACTIVATE_TENANT", tenantId);
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "activateTenant");
    }
    return messages;
  }

  /**
   * deactivate tenant
   */
  public List<String> deactivateTenant(String tenantId)
                  throws CommandLineException {
    List<String> messages = null;

    LOGGER.entering(CLASSNAME, "deactivateTenant", new Object[] { tenantId });

    try {
      // The tenant id is concatenated into the path as given, so a null id yields the segment
      // "null".
      String resourceURL =
        resourceBaseUri + "/management/tenant/" + tenantId + "/";
      WebTarget webTarget =
        RestClientUtil.createWebTarget(resourceURL, this.userName, this.password);
      Response response = RestClientUtil.invokeDeleteMethod(webTarget);
      response.close();
      // Only 200 OK is accepted, so a server replying 204 No Content would still raise
      // FAILED_TENANT_DEACTIVATION.
      if (Response.Status.OK.getStatusCode() != response.getStatus()) {
        throw new CommandLineException("FAILED_TENANT_DEACTIVATION", tenantId);
      }
      writeMessage("DEACTIVATE_TENANT", tenantId);
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "deactivateTenant");
    }
    return messages;
  }

  /**
   * validate tenant
   */
  public List<String> validateTenant(String tenantId)
                  throws CommandLineException {
    List<String> messages = null;

    LOGGER.entering(CLASSNAME, "validateTenant", new Object[] { tenantId });

    try {
      String resourceURL =
        resourceBaseUri + "/management/tenant/" + tenantId + "/";
      WebTarget webTarget =
        RestClientUtil.createWebTarget(resourceURL, this.userName, this.password);
      
      // The request builder is created explicitly so that the tenant header can be set on it
      // before the GET is sent.
      Invocation.Builder invocationBuilder = webTarget.request();
      TenantUtil.setHttpHeaderInJerseyBuilder(invocationBuilder, tenantId);
      
      Response response = RestClientUtil.invokeGetMethod(invocationBuilder);
      response.close();
      if (Response.Status.OK.getStatusCode() != response.getStatus()) {
        throw new CommandLineException("INVALID_TENANT", tenantId);
      }
      // No message is written on success, so only messages already buffered, if any, are returned.
      messages = flushMessages();

    } finally {
      LOGGER.exiting(CLASSNAME, "validateTenant");
    }
    return messages;
  }

  /**
   * get tenant
   */
  public List<String> getTenant(String tenantId)
                  throws CommandLineException {
    List<String> messages = null;

    LOGGER.entering(CLASSNAME, "getTenant", new Object[] { tenantId });

    try {
      String resourceURL =
        resourceBaseUri + "/management/tenant/" + tenantId + "/";
      WebTarget webTarget =
        RestClientUtil.createWebTarget(resourceURL, this.userName, this.password);

      Response response = RestClientUtil.invokeGetMethod(webTarget);
      if (Response.Status.OK.getStatusCode() != response.getStatus()) {
        // The response is closed before throwing, since its entity will not be read on this path.
        response.close();
        throw new CommandLineException("INVALID_TENANT", tenantId);
      }
      String jsonString = response.readEntity(String.class);
      try {
        JSONObject result = new JSONObject(jsonString);
        // getString throws if tenantId is absent, which surfaces as FAILED_TO_READ_TENANT_CONTEXT;
        // the data source and description are optional and printed only when present.
        writeMessage("TENANT_CONTEXT_NAME", result.getString(KEY_TENANT_ID));
        if(result.has(KEY_JNDI))     
          writeMessage("TENANT_CONTEXT_JNDI", result.getString(KEY_JNDI));
        if(result.has(KEY_DESC)){      
          String desc = result.getString(KEY_DESC);
          writeMessage("TENANT_CONTEXT_DESCRIPTION", (null!=desc?desc:""));
        }
      } catch (JSONException e) {
        throw new CommandLineException("FAILED_TO_READ_TENANT_CONTEXT", tenantId);
      }
      messages = flushMessages();

    } finally {
      LOGGER.exiting(CLASSNAME, "getTenant");
    }
    return messages;
  }
}
