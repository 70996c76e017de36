package oracle.wsm.policymanager.rest.resources;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.core.Response;

import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * A service call of a trust resource: its JSON result becomes the response, its failure the error
 * body of the resource's failure code.
 */
interface ServiceCall {
  JsonNode run() throws WSMRestException;

  static Response answer(Response.Status status, String failedStatusCode, ServiceCall call) {
    try {
      return Response.status(status).entity(call.run()).build();
    } catch (WSMRestException e) {
      return RestUtil.createResponseForTrustFromException(failedStatusCode, e);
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
