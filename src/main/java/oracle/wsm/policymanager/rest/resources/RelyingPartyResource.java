/*
 * Serves the relying parties of a token issuer through TrustPartMgmtService with the part kind
 * RELYING_PARTY. Each handler resolves the issuer's location from the TrustPartPath.OfIssuer bean
 * with at.path(). The list, change and delete calls also pass the rptype/rpvalue query pair as the
 * selector. Every handler gives ServiceCall.answer a lambda that builds a fresh service, plus the
 * success status and a code string.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.RELYING_PARTY;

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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;
import oracle.wsm.policymanager.rest.WSMRestConstants.RelyingPartyKey;
import oracle.wsm.policymanager.rest.dtos.RelyingPartyDTO;

/**
 * The RelyingParties of a TokenIssuer, chosen by the query parameters rptype and rpvalue (absent:
 * any).
 */
@Path(RelyingPartyResource.PATH)
@Api(value = RelyingPartyResource.PATH, tags = SwaggerTag.RELYINGPARTY)
@Produces(MediaType.APPLICATION_JSON)
public class RelyingPartyResource {
  /**
   * Joins the issuer collection path, the issuer template segment and the relying-party segment.
   * It must stay a constant expression for the class annotations.
   */
  static final String PATH = IssuerResource.PATH + IssuerResource.ISSUER + WSMRestConstants.PATH_RELYINGPARTY;

  @GET
  @ApiOperation(value = "Lists the RelyingParties of a TokenIssuer", response = RelyingPartyDTO.class,
                responseContainer = "List")
  public Response getRelyingParties(@BeanParam TrustPartPath.OfIssuer at,
                                    @QueryParam(RelyingPartyKey.RPTYPE) String type,
                                    @QueryParam(RelyingPartyKey.RPVALUE) String value) {
    // type and value follow the location in that order; either one is null when its query
    // parameter is missing.
    return ServiceCall.answer(Status.OK, "40093", () -> new TrustPartMgmtService().getPartNodes(
      RELYING_PARTY, at.path(), type, value));
  }

  @POST
  @ApiOperation(value = "Adds a RelyingParty to a TokenIssuer", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = RelyingPartyDTO.class))
  public Response addRelyingParty(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // Success is CREATED; the add takes no selector, only the converted body.
    return ServiceCall.answer(Status.CREATED, "40091", () -> new TrustPartMgmtService().addPart(
      RELYING_PARTY, at.path(), ServiceCall.body(body)));
  }

  @PUT
  @ApiOperation(value = "Changes the RelyingParty of that rptype and rpvalue", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = RelyingPartyDTO.class))
  public Response updateRelyingParty(@BeanParam TrustPartPath.OfIssuer at,
                                     @QueryParam(RelyingPartyKey.RPTYPE) String type,
                                     @QueryParam(RelyingPartyKey.RPVALUE) String value,
                                     @ApiParam(hidden = true) String body) {
    // The key array holds the type first and the value second, and the converted body holds the
    // replacement. With neither query parameter given, the array is {null, null}.
    return ServiceCall.answer(Status.OK, "40092", () -> new TrustPartMgmtService().updatePart(
      RELYING_PARTY, at.path(), new String[] { type, value }, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the RelyingParties of that rptype and rpvalue", response = ResponseStatusDTO.class)
  public Response deleteRelyingParties(@BeanParam TrustPartPath.OfIssuer at,
                                       @QueryParam(RelyingPartyKey.RPTYPE) String type,
                                       @QueryParam(RelyingPartyKey.RPVALUE) String value) {
    // deleteParts receives the same type/value pair as the list call, passed loose after the
    // location rather than in an array.
    return ServiceCall.answer(Status.OK, "40094", () -> new TrustPartMgmtService().deleteParts(
      RELYING_PARTY, at.path(), type, value));
  }
}
