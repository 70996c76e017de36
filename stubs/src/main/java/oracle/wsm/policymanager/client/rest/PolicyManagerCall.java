package oracle.wsm.policymanager.client.rest;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.wsm.common.util.RestClientUtil;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.security.util.TenantUtil;

/**
 * Stand-in for the transport of the policy manager's REST delegates: a call is a POST of its
 * arguments as a JSON object to {@code <policy manager URL>/<manager>/<method>}, in the delegate's
 * tenant ({@link TenantUtil#TENANT_HEADER}); the answer is the result as JSON, or an error status
 * with the failure's text.
 */
final class PolicyManagerCall {
  private static final ObjectMapper JSON = new ObjectMapper();

  private final WebTarget target;
  private final String tenant;

  /**
   * @param tenant the tenant of every call; null: the tenant current now
   */
  PolicyManagerCall(String url, String user, String password, String tenant, String manager) throws PolicyManagerException {
    try {
      target = RestClientUtil.createWebTarget(url, user, password).path(manager);
    } catch (RuntimeException e) {
      throw new PolicyManagerException("No policy manager URL: " + url, e);
    }
    this.tenant = (tenant == null) ? TenantUtil.getCurrentTenantContext() : tenant;
  }

  /**
   * @param arguments names and values, in pairs
   * @return the result, or null for a call without one
   */
  <T> T call(String method, TypeReference<T> result, Object... arguments) throws Exception {
    Map<String, Object> body = new HashMap<String, Object>();
    for (int i = 0; i < arguments.length; i += 2)
      body.put((String) arguments[i], arguments[i + 1]);
    Invocation.Builder builder = target.path(method).request();
    TenantUtil.setHttpHeaderInJerseyBuilder(builder, tenant);
    Response response = builder.post(Entity.json(JSON.writeValueAsString(body)));
    String answer = response.readEntity(String.class);
    if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL)
      throw new PolicyManagerException(answer, null);
    return (result == null) ? null : JSON.readValue(answer, result);
  }
}
