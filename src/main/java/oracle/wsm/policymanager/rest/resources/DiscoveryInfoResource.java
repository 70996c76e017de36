/*
 * Serves add, get, change and delete of the single DiscoveryInfo below one TokenIssuer of a Trust.
 * The issuer is found through the TrustPartPath.OfIssuer bean, whose at.path() gives the part
 * path. Each method hands a deferred TrustPartMgmtService call for the DISCOVERY_INFO part kind to
 * ServiceCall.answer, with its success status and code. Request bodies are JSON shaped like
 * DiscoveryInfoDTO and pass through ServiceCall.body first.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.DISCOVERY_INFO;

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
import oracle.wsm.policymanager.rest.dtos.DiscoveryInfoDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;

/**
 * The DiscoveryInfo of a TokenIssuer: where its metadata is found (baseUrl or discoveryUrl, each a
 * URL) and its identity cloud client.
 */
@Path(DiscoveryInfoResource.PATH)
@Api(value = DiscoveryInfoResource.PATH, tags = SwaggerTag.DISCOVERYINFO)
@Produces(MediaType.APPLICATION_JSON)
public class DiscoveryInfoResource {
  /**
   * Appends IssuerResource.ISSUER, so every request path carries {trustname}, {issuername} and
   * {tokentype} for the OfIssuer bean to read.
   */
  static final String PATH = IssuerResource.PATH + IssuerResource.ISSUER + WSMRestConstants.PATH_DISCOVERYINFO;

  @POST
  @ApiOperation(value = "Adds the DiscoveryInfo of a TokenIssuer", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = DiscoveryInfoDTO.class))
  public Response addDiscoveryInfo(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // Passes CREATED as the success status; the issuer path, not the body, says which issuer
    // receives the DiscoveryInfo.
    return ServiceCall.answer(Status.CREATED, "40161", () -> new TrustPartMgmtService().addPart(
      DISCOVERY_INFO, at.path(), ServiceCall.body(body)));
  }

  @GET
  @ApiOperation(value = "Gets the DiscoveryInfo of a TokenIssuer", response = DiscoveryInfoDTO.class)
  public Response getDiscoveryInfo(@BeanParam TrustPartPath.OfIssuer at) {
    // The issuer path alone picks the part, with no extra key, since there is one DiscoveryInfo
    // per issuer path.
    return ServiceCall.answer(Status.OK, "40163", () -> new TrustPartMgmtService().getPartNode(
      DISCOVERY_INFO, at.path()));
  }

  @PUT
  @ApiOperation(value = "Changes the DiscoveryInfo of a TokenIssuer (\"\" clears a key)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = DiscoveryInfoDTO.class))
  public Response updateDiscoveryInfo(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // Uses an empty key array, as the attribute Mapping does. Per the operation text, an empty
    // string in the body clears that key instead of leaving it unchanged.
    return ServiceCall.answer(Status.OK, "40162", () -> new TrustPartMgmtService().updatePart(
      DISCOVERY_INFO, at.path(), new String[0], ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the DiscoveryInfo of a TokenIssuer", response = ResponseStatusDTO.class)
  public Response deleteDiscoveryInfo(@BeanParam TrustPartPath.OfIssuer at) {
    // deleteParts gets only the path, so no name argument narrows what it removes.
    return ServiceCall.answer(Status.OK, "40164", () -> new TrustPartMgmtService().deleteParts(
      DISCOVERY_INFO, at.path()));
  }
}
