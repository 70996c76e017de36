/*
 * Serves the NameId of a TokenAttributeRule by routing POST, GET, PUT and DELETE to
 * TrustPartMgmtService with the part kind NAMEID. Every handler derives the location from the
 * TrustPartPath.OfRule bean via at.path(). It wraps the service call in a lambda that
 * ServiceCall.answer runs, passing CREATED for the add and OK for the rest. Because a rule has
 * this part without a distinguishing key, the update passes an empty key array and the get and
 * delete pass no key.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.NAMEID;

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
import oracle.wsm.policymanager.rest.dtos.NameIdDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;

/**
 * The NameId of a TokenAttributeRule: the token attribute that names the user, with its filter.
 */
@Path(NameIdResource.PATH)
@Api(value = NameIdResource.PATH, tags = SwaggerTag.NAMEID)
@Produces(MediaType.APPLICATION_JSON)
public class NameIdResource {
  /**
   * Joins the rule collection path, the rule template segment and the NameId segment.
   * NameIdMappingResource builds on this value, so changing it moves that resource as well.
   */
  static final String PATH =
    TokenAttributeRuleResource.PATH + TokenAttributeRuleResource.RULE + WSMRestConstants.PATH_NAMEID;

  @POST
  @ApiOperation(value = "Adds the NameId of a TokenAttributeRule", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = NameIdDTO.class))
  public Response addNameId(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // Success is CREATED; the body is converted by ServiceCall.body before addPart receives it.
    return ServiceCall.answer(Status.CREATED, "40151", () -> new TrustPartMgmtService().addPart(
      NAMEID, at.path(), ServiceCall.body(body)));
  }

  @GET
  @ApiOperation(value = "Gets the NameId of a TokenAttributeRule", response = NameIdDTO.class)
  public Response getNameId(@BeanParam TrustPartPath.OfRule at) {
    // Only the part kind and location identify the NameId; no key follows them.
    return ServiceCall.answer(Status.OK, "40153", () -> new TrustPartMgmtService().getPartNode(NAMEID, at.path()));
  }

  @PUT
  @ApiOperation(value = "Changes the NameId of a TokenAttributeRule (\"\" clears a key)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = NameIdDTO.class))
  public Response updateNameId(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // The empty key array means the location alone selects the NameId to change, and the converted
    // body carries the new values.
    return ServiceCall.answer(Status.OK, "40152", () -> new TrustPartMgmtService().updatePart(
      NAMEID, at.path(), new String[0], ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the NameId of a TokenAttributeRule", response = ResponseStatusDTO.class)
  public Response deleteNameId(@BeanParam TrustPartPath.OfRule at) {
    // Deletes by part kind and location only, the same pair the get call uses.
    return ServiceCall.answer(Status.OK, "40154", () -> new TrustPartMgmtService().deleteParts(NAMEID, at.path()));
  }
}
