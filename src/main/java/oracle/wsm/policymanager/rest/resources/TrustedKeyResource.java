/*
 * Handles the one TrustedKey under a TokenIssuer of a Trust through TrustedKeyMgmtService. Each
 * method reads the trust name, issuer name and token type from the path through
 * TrustPartPath.OfIssuer, with the issuer's "@@" restored to "/". It then lets ServiceCall.answer
 * run the service call. Success returns the call's JSON with the success status, and a
 * WSMRestException becomes an error body under the trust rules, carrying the method's failure
 * code.
 */
package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.BeanParam;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.dtos.TrustedKeyDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustedKeyMgmtService;

/**
 * The TrustedKey of a TokenIssuer: its metadata URL, trust type, refresh interval and key
 * identifiers.
 */
@Path(TrustedKeyResource.PATH)
@Api(value = TrustedKeyResource.PATH, tags = SwaggerTag.TRUSTEDKEY)
@Produces(MediaType.APPLICATION_JSON)
public class TrustedKeyResource {
  /**
   * Built from IssuerResource's path and issuer segment, so a change there moves this resource as
   * well.
   */
  static final String PATH = IssuerResource.PATH + IssuerResource.ISSUER + WSMRestConstants.PATH_TRUSTEDKEY;

  @POST
  @ApiOperation(value = "Adds the TrustedKey of a TokenIssuer", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TrustedKeyDTO.class))
  public Response addTrustedKey(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // at.issuer() decodes the issuer name, while tokenType is passed without decoding. The body is
    // parsed in the lambda, so a body that is not a JSON object yields 400.
    return ServiceCall.answer(Status.CREATED, "40071", () -> new TrustedKeyMgmtService().addTrustedKey(
      at.trustName, at.issuer(), at.tokenType, ServiceCall.body(body)));
  }

  @GET
  @ApiOperation(value = "Gets the TrustedKey of a TokenIssuer", response = TrustedKeyDTO.class)
  public Response getTrustedKey(@BeanParam TrustPartPath.OfIssuer at) {
    // The failure codes are 40071 for add, 40072 for update, 40073 for get and 40074 for delete,
    // one per operation.
    return ServiceCall.answer(Status.OK, "40073", () -> new TrustedKeyMgmtService().getTrustedKeyNode(
      at.trustName, at.issuer(), at.tokenType));
  }

  @PUT
  @ApiOperation(value = "Changes the mdurl, refreshinterval or trust of a TrustedKey (\"\" clears one)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TrustedKeyDTO.class))
  public Response updateTrustedKey(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // The parsed body reaches the service without any filtering here. The operation note says that
    // "" clears a value.
    return ServiceCall.answer(Status.OK, "40072", () -> new TrustedKeyMgmtService().updateTrustedKey(
      at.trustName, at.issuer(), at.tokenType, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the TrustedKey of a TokenIssuer", response = ResponseStatusDTO.class)
  public Response deleteTrustedKey(@BeanParam TrustPartPath.OfIssuer at) {
    // Success gives 200 OK with the service's JSON as the entity, not an empty 204.
    return ServiceCall.answer(Status.OK, "40074", () -> new TrustedKeyMgmtService().deleteTrustedKey(
      at.trustName, at.issuer(), at.tokenType));
  }
}
