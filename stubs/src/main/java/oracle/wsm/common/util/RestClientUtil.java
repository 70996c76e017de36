package oracle.wsm.common.util;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

/**
 * Stand-in for the platform type oracle.wsm.common.util.RestClientUtil: only the members that this program calls.
 */
public class RestClientUtil {
  public static WebTarget createWebTarget(String arg0, String arg1, String arg2) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public static Response invokePostMethod(WebTarget arg0, String arg1, String arg2) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public static Response invokeDeleteMethod(WebTarget arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public static Response invokeGetMethod(WebTarget arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public static Response invokeGetMethod(Invocation.Builder arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
}
