/*
 * Serves the TokenIssuers of one Trust: listing them, getting one, adding one from a JSON body,
 * enabling or disabling one, and deleting those that match a name and token type. A single issuer
 * is addressed by two path segments, read through the TrustPartPath.OfIssuer bean: its name, with
 * each / written as @@, and its token type. List, add and delete take only {trustname}. Each
 * method hands a deferred IssuerMgmtService call to ServiceCall.answer with its success status and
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
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.IssuerKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.dtos.TokenIssuerDTO;
import oracle.wsm.policymanager.rest.mgmtservices.IssuerMgmtService;

/**
 * The TokenIssuers of a Trust. In a path an issuer is its name, with "@@" for each "/", and its
 * token type.
 */
@Path(IssuerResource.PATH)
@Api(value = IssuerResource.PATH, tags = SwaggerTag.TOKENISSUER)
@Produces(MediaType.APPLICATION_JSON)
public class IssuerResource {
  /**
   * DiscoveryInfoResource builds on this together with ISSUER, so these segment names are shared
   * with it and with the OfIssuer bean.
   */
  static final String PATH = WSMRestConstants.PATH_TRUST + "/{trustname}" + WSMRestConstants.PATH_ISSUER;
  /** The path of one issuer below PATH. */
  static final String ISSUER = "/{issuername}/{tokentype}";
  static final String SLASH_NOTE = "issuer name, @@ for each /";

  @GET
  @ApiOperation(value = "Lists the TokenIssuers of a Trust", response = TokenIssuerDTO.class,
                responseContainer = "List")
  public Response getIssuers(@PathParam("trustname") String trustName) {
    // trustName is used as sent, without slash restoring; getIssuer shares this code string.
    return ServiceCall.answer(Status.OK, "40063", () -> new IssuerMgmtService().getIssuerNodes(trustName));
  }

  @GET
  @Path(ISSUER)
  @ApiOperation(value = "Gets a TokenIssuer", response = TokenIssuerDTO.class)
  public Response getIssuer(@BeanParam TrustPartPath.OfIssuer at) {
    // The name comes from at.issuer(), while trustName and tokenType are read directly as fields.
    // Both name and token type are passed, matching the two segments of ISSUER that pick one
    // issuer.
    return ServiceCall.answer(Status.OK, "40063", () -> new IssuerMgmtService().getIssuerNode(
      at.trustName, at.issuer(), at.tokenType));
  }

  @POST
  @ApiOperation(value = "Adds a TokenIssuer from its issuername, tokentype and enabled state",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenIssuerDTO.class))
  public Response addIssuer(@PathParam("trustname") String trustName,
                            @ApiParam(hidden = true) String body) {
    // Per the operation text, name, token type and enabled state come from the body, so the new
    // issuer needs no path segments of its own.
    return ServiceCall.answer(Status.CREATED, "40061",
                              () -> new IssuerMgmtService().addIssuer(trustName, ServiceCall.body(body)));
  }

  @PUT
  @Path(ISSUER)
  @ApiOperation(value = "Enables or disables a TokenIssuer", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenIssuerDTO.class))
  public Response updateIssuer(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // Uses the same issuer address as getIssuer; per the operation text, the body carries the
    // enabled state to set.
    return ServiceCall.answer(Status.OK, "40062", () -> new IssuerMgmtService().updateIssuer(
      at.trustName, at.issuer(), at.tokenType, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the TokenIssuers of that name and token type (none given: any)",
                response = ResponseStatusDTO.class)
  public Response deleteIssuers(@PathParam("trustname") String trustName,
                                @QueryParam(IssuerKey.ISSUERNAME) String issuerName,
                                @QueryParam(IssuerKey.TOKENTYPE) String tokenType) {
    // Either query parameter is null when left out, and the operation text says an absent one
    // matches any value, so with neither given every issuer of the trust is deleted. The name is
    // passed without slash restoring.
    return ServiceCall.answer(Status.OK, "40064",
                              () -> new IssuerMgmtService().deleteIssuers(trustName, issuerName, tokenType));
  }
}
