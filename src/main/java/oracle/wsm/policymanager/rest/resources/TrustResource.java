/*
 * Exposes Trust documents over REST by giving each call to a new TrustMgmtService inside
 * ServiceCall.answer. That helper turns the returned JSON into the entity with the given status.
 * It maps a WSMRestException to 403, 404 (WSM-27850), 400 or 500 under the trust rules. Each
 * operation carries its own failure code for the error body, except that listing and getting share
 * 40053.
 */
package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.dtos.TrustDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustMgmtService;

/**
 * The Trusts: token issuer trust documents, listed, created, read, renamed for display and
 * deleted.
 */
@Path(WSMRestConstants.PATH_TRUST)
@Api(value = WSMRestConstants.PATH_TRUST, tags = SwaggerTag.TRUST)
@Produces(MediaType.APPLICATION_JSON)
public class TrustResource {

  @GET
  @ApiOperation(value = "Lists the Trusts", response = TrustDTO.class, responseContainer = "List")
  public Response getTrusts(@ApiParam("true: with their issuers") @QueryParam(WSMRestConstants.TrustKey.DETAIL)
                            boolean detail) {
    // With no detail query parameter, JAX-RS binds the primitive to false, so the plain list is
    // asked for.
    return ServiceCall.answer(Status.OK, "40053", () -> new TrustMgmtService().getTrustNodes(detail));
  }

  @GET
  @Path("/{trustname}")
  @ApiOperation(value = "Gets a Trust with its issuers", response = TrustDTO.class)
  public Response getTrust(@PathParam("trustname") String trustName) {
    // If the service raises WSM-27850, the answer is 404 rather than 400, because the trust
    // mapping tests that code before the bad-request list.
    return ServiceCall.answer(Status.OK, "40053", () -> new TrustMgmtService().getTrustNode(trustName));
  }

  @POST
  @ApiOperation(value = "Creates a Trust from its trustname and displayname", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TrustDTO.class))
  public Response addTrust(@ApiParam(hidden = true) String body) {
    // Body parsing sits in the lambda, so its WSM-27823 is caught and answered as 400. Success
    // gives 201 CREATED.
    return ServiceCall.answer(Status.CREATED, "40051", () -> new TrustMgmtService().addTrust(ServiceCall.body(body)));
  }

  @PUT
  @Path("/{trustname}")
  @ApiOperation(value = "Changes the displayname of a Trust", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TrustDTO.class))
  public Response updateTrust(@PathParam("trustname") String trustName,
                              @ApiParam(hidden = true) String body) {
    // The trust name comes from the path, while the body carries the fields to change.
    return ServiceCall.answer(Status.OK, "40052",
                              () -> new TrustMgmtService().updateTrust(trustName, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the named Trusts", response = ResponseStatusDTO.class)
  public Response deleteTrusts(@ApiParam("names of the Trusts") @QueryParam(WSMRestConstants.TrustKey.TRUSTNAME)
                               List<String> trustNames) {
    // Repeated trustname query parameters are collected into the list. When none is given, JAX-RS
    // supplies an empty list, and the service receives it as it is.
    return ServiceCall.answer(Status.OK, "40054", () -> new TrustMgmtService().deleteTrusts(trustNames));
  }
}
