/*
 * Serves add, get, change and delete of the single Mapping below one TokenAttribute of a
 * TokenAttributeRule. Each method hands a deferred TrustPartMgmtService call to
 * ServiceCall.answer, together with the success status and a per-operation code. The rule is
 * located by the TrustPartPath.OfRule bean and the attribute by the {name} segment that PATH
 * inherits from AttributeResource.ITEM. Both go to at.path(name), and all four calls name the
 * ATTRIBUTE_MAPPING part kind. A new service object is built inside each lambda, and the resource
 * itself keeps no fields.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.ATTRIBUTE_MAPPING;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.AttributeMappingDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;

/**
 * The AttributeMapping of a TokenAttribute of a TokenAttributeRule.
 */
@Path(AttributeMappingResource.PATH)
@Api(value = AttributeMappingResource.PATH, tags = SwaggerTag.ATTRIBUTE_MAPPING)
@Produces(MediaType.APPLICATION_JSON)
public class AttributeMappingResource {
  /**
   * Built from the attribute's item path, so {name} is a path parameter of every method here; the
   * Mapping adds no key segment of its own below it.
   */
  static final String PATH = AttributeResource.PATH + AttributeResource.ITEM + WSMRestConstants.PATH_MAPPING;

  @POST
  @ApiOperation(value = "Adds the Mapping of a TokenAttribute", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = AttributeMappingDTO.class))
  public Response addMapping(@BeanParam TrustPartPath.OfRule at,
                             @ApiParam(AttributeResource.NOTE) @PathParam("name") String name,
                             @ApiParam(hidden = true) String body) {
    // Passes CREATED as the success status. The raw JSON body goes through ServiceCall.body before
    // the service sees it, and the attribute name goes into at.path, so the part path ends at that
    // attribute rather than at the rule.
    return ServiceCall.answer(Status.CREATED, "40141", () -> new TrustPartMgmtService().addPart(
      ATTRIBUTE_MAPPING, at.path(name), ServiceCall.body(body)));
  }

  @GET
  @ApiOperation(value = "Gets the Mapping of a TokenAttribute", response = AttributeMappingDTO.class)
  public Response getMapping(@BeanParam TrustPartPath.OfRule at,
                             @ApiParam(AttributeResource.NOTE) @PathParam("name") String name) {
    // Same path as the other methods, with no body; OK is the success status.
    return ServiceCall.answer(Status.OK, "40143", () -> new TrustPartMgmtService().getPartNode(
      ATTRIBUTE_MAPPING, at.path(name)));
  }

  @PUT
  @ApiOperation(value = "Changes the Mapping of a TokenAttribute (\"\" clears a key)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = AttributeMappingDTO.class))
  public Response updateMapping(@BeanParam TrustPartPath.OfRule at,
                                @ApiParam(AttributeResource.NOTE) @PathParam("name") String name,
                                @ApiParam(hidden = true) String body) {
    // The empty key array means no key below the path picks the part, because the path already
    // ends at one attribute's Mapping. AttributeResource.updateTokenAttribute instead passes the
    // attribute name as its single key.
    return ServiceCall.answer(Status.OK, "40142", () -> new TrustPartMgmtService().updatePart(
      ATTRIBUTE_MAPPING, at.path(name), new String[0], ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the Mapping of a TokenAttribute", response = ResponseStatusDTO.class)
  public Response deleteMapping(@BeanParam TrustPartPath.OfRule at,
                                @ApiParam(AttributeResource.NOTE) @PathParam("name") String name) {
    // deleteParts gets no name argument here; the path alone selects the Mapping.
    return ServiceCall.answer(Status.OK, "40144", () -> new TrustPartMgmtService().deleteParts(
      ATTRIBUTE_MAPPING, at.path(name)));
  }
}
