package oracle.wsm.common.util;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * Stand-in for the policy manager's REST client helper: JAX-RS (Jersey) calls to a URL with basic
 * authentication.
 */
public class RestClientUtil {
  private static final Client CLIENT = ClientBuilder.newClient();

  /**
   * A target for the URL that authenticates with the user and password (basic, sent with every
   * request); no user: no authentication.
   */
  public static WebTarget createWebTarget(String url, String user, String password) {
    WebTarget target = CLIENT.target(url);
    return (user == null) ? target : target.register(HttpAuthenticationFeature.basic(user, (password == null) ? "" : password));
  }
  public static Response invokePostMethod(WebTarget target, String body, String mediaType) {
    return read(target.request().post(Entity.entity(body, mediaType)));
  }
  public static Response invokeDeleteMethod(WebTarget target) {
    return read(target.request().delete());
  }
  public static Response invokeGetMethod(WebTarget target) {
    return invokeGetMethod(target.request());
  }
  public static Response invokeGetMethod(Invocation.Builder builder) {
    return read(builder.get());
  }

  /** The response with its entity read, so that its connection is released. */
  private static Response read(Response response) {
    response.bufferEntity();
    return response;
  }
}
