package oracle.wsm.policymanager.rest.resources;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.function.BiFunction;

import javax.ws.rs.core.Response;

import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * A service call of a resource: its JSON result becomes the response, its failure the error body
 * of the resource's failure code.
 */
interface ServiceCall {
  JsonNode run() throws WSMRestException;

  /** A call that makes its own response (a success helper of RestUtil). */
  interface Responder {
    Response run() throws WSMRestException;
  }

  /** The answer of a trust resource: WSM-27850 gives 404. */
  static Response answer(Response.Status status, String failedStatusCode, ServiceCall call) {
    return respond(RestUtil::createResponseForTrustFromException, failedStatusCode, ok(status, call));
  }

  /** The answer of a policy-set resource: WSM-27816 and WSM-27905 give 404. */
  static Response answerPS(Response.Status status, String failedStatusCode, ServiceCall call) {
    return respond(RestUtil::createResponseForPSFromException, failedStatusCode, ok(status, call));
  }

  static Responder ok(Response.Status status, ServiceCall call) {
    return () -> Response.status(status).entity(call.run()).build();
  }

  /** The response of a call, or the error body that errors makes of its failure (a RuntimeException: 500). */
  static Response respond(BiFunction<String, WSMRestException, Response> errors, String failedStatusCode,
                          Responder call) {
    try {
      return call.run();
    } catch (WSMRestException e) {
      return errors.apply(failedStatusCode, e);
    } catch (RuntimeException e) {
      return RestUtil.createInternalServerErrorResponse(failedStatusCode, e);
    }
  }

  /** The JSON object of a request body; WSM-27823 when the body is not one. */
  static JsonNode body(String text) throws WSMRestException {
    JsonNode json = RestUtil.constructJsonNodeFromStr(text == null ? "" : text);
    if (!json.isObject())
      throw new WSMRestException("WSM-27823", new Object[] { text });
    return json;
  }
}
