package oracle.wsm.idmrest.client;

import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.wsm.common.util.RestClientUtil;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.security.federation.FederationService;
import oracle.wsm.security.federation.IFederationService;
import oracle.wsm.security.util.TenantUtil;

/**
 * Stand-in for the policy manager's identity REST delegate: the federation service of a tenant
 * over HTTP. Each call posts its arguments as a JSON array to
 * {@code <base URL>/<FederationService.HTTP_ROOT>/<method>}, with basic authentication and the
 * tenant's header, and reads the result as JSON; a failure's text is thrown.
 */
public class IDMRESTDelegate implements IFederationService {
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final TypeReference<List<String>> MESSAGES = new TypeReference<List<String>>() { };

  private final WebTarget target;
  private final String tenant;

  /**
   * @param baseUrl the server's base URL
   * @param tenant the tenant of every call
   * @param options not used
   */
  public IDMRESTDelegate(String baseUrl, String user, String password, String tenant, Object options)
    throws PolicyManagerException {
    try {
      target = RestClientUtil.createWebTarget(baseUrl, user, password).path(FederationService.HTTP_ROOT);
    } catch (RuntimeException e) {
      throw new PolicyManagerException("No identity REST URL: " + baseUrl, e);
    }
    this.tenant = tenant;
  }

  @Override
  public List<String> importFederationMetadata(byte[] metadata, String nameIdAttribute, List<String> filterValues,
                                               String userAttribute, String userMappingAttribute) throws Exception {
    return call("importFederationMetadata", MESSAGES, metadata, nameIdAttribute, filterValues, userAttribute,
                userMappingAttribute);
  }

  @Override
  public String exportFederationMetadata(String type, String issuer, boolean signMetadata, List<String> signAliases,
                                         List<String> encAliases) throws Exception {
    return call("exportFederationMetadata", new TypeReference<String>() { }, type, issuer, signMetadata, signAliases,
                encAliases);
  }

  @Override
  public List<String> revokeFederationMetadata(byte[] metadata) throws Exception {
    return call("revokeFederationMetadata", MESSAGES, metadata);
  }

  @Override
  public List<String> setWSMTrustConfiguration(String type, String issuer, byte[] certificate, String certAlias,
                                               String attrName, String nameIdAttribute, List<String> filterValues,
                                               String userAttribute, String userMappingAttribute,
                                               String tokenIssuerTrust) throws Exception {
    return call("setWSMTrustConfiguration", MESSAGES, type, issuer, certificate, certAlias, attrName, nameIdAttribute,
                filterValues, userAttribute, userMappingAttribute, tokenIssuerTrust);
  }

  @Override
  public List<String> revokeWSMTrustConfiguration(String type, String issuer, String certAlias,
                                                  String tokenIssuerTrust) throws Exception {
    return call("revokeWSMTrustConfiguration", MESSAGES, type, issuer, certAlias, tokenIssuerTrust);
  }

  @Override
  public List<String> setJWKTokenIssuerTrust(String type, String issuer, byte[] jwk, String nameIdAttribute,
                                             List<String> filterValues, String userAttribute,
                                             String userMappingAttribute, String refreshInterval,
                                             String tokenIssuerTrust) throws Exception {
    return call("setJWKTokenIssuerTrust", MESSAGES, type, issuer, jwk, nameIdAttribute, filterValues, userAttribute,
                userMappingAttribute, refreshInterval, tokenIssuerTrust);
  }

  @Override
  public List<String> revokeJWKTokenIssuerTrust(String type, String issuer, String tokenIssuerTrust) throws Exception {
    return call("revokeJWKTokenIssuerTrust", MESSAGES, type, issuer, tokenIssuerTrust);
  }

  @Override
  public List<String> importDiscoveryMetadata(String type, String issuer, byte[] discovery, String idcsClientCsfKey,
                                              String jwtAccessToken, String nameIdAttribute,
                                              List<String> filterValues, String userAttribute,
                                              String userMappingAttribute, String refreshInterval,
                                              String tokenIssuerTrust) throws Exception {
    return call("importDiscoveryMetadata", MESSAGES, type, issuer, discovery, idcsClientCsfKey, jwtAccessToken,
                nameIdAttribute, filterValues, userAttribute, userMappingAttribute, refreshInterval, tokenIssuerTrust);
  }

  @Override
  public List<String> revokeDiscoveryMetadata(String type, String issuer, byte[] discovery, String tokenIssuerTrust)
    throws Exception {
    return call("revokeDiscoveryMetadata", MESSAGES, type, issuer, discovery, tokenIssuerTrust);
  }

  private <T> T call(String method, TypeReference<T> result, Object... arguments) throws Exception {
    Invocation.Builder builder = target.path(method).request();
    TenantUtil.setHttpHeaderInJerseyBuilder(builder, tenant);
    Response response = builder.post(Entity.json(JSON.writeValueAsString(arguments)));
    String answer = response.readEntity(String.class);
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL)
      throw new PolicyManagerException(answer, null);
    return JSON.readValue(answer, result);
  }
}
