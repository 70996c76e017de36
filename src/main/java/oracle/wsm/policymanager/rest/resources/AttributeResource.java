/*
 * Serves the TokenAttributes of one TokenAttributeRule: listing them, getting one by name, adding
 * one, changing one by name, and deleting by name or all. Each method wraps a TrustPartMgmtService
 * call for the ATTRIBUTE part kind in a lambda for ServiceCall.answer, with the rule located by
 * the TrustPartPath.OfRule bean through at.path(). Names taken from the URL path pass through
 * RestUtil.restoreSlash, as a client writes each / in a name as @@ (see NOTE). The delete takes
 * its name from a query parameter instead and passes it unchanged.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.ATTRIBUTE;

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
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeKey;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.dtos.TokenAttributeDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The TokenAttributes of a TokenAttributeRule: each a name with its filter values.
 */
@Path(AttributeResource.PATH)
@Api(value = AttributeResource.PATH, tags = SwaggerTag.TOKENATTRIBUTE)
@Produces(MediaType.APPLICATION_JSON)
public class AttributeResource {
  /**
   * Hangs below one rule of TokenAttributeRuleResource. AttributeMappingResource extends this with
   * ITEM, so changing either constant also moves the Mapping endpoints.
   */
  static final String PATH =
    TokenAttributeRuleResource.PATH + TokenAttributeRuleResource.RULE + WSMRestConstants.PATH_ATTRIBUTE;
  /** The path of one TokenAttribute below PATH. */
  static final String ITEM = "/{name}";
  static final String NOTE = "attribute name, @@ for each /";

  @GET
  @ApiOperation(value = "Lists the TokenAttributes of a TokenAttributeRule", response = TokenAttributeDTO.class,
                responseContainer = "List")
  public Response getTokenAttributes(@BeanParam TrustPartPath.OfRule at) {
    // Shares its code string with getTokenAttribute; the list is answered under OK.
    return ServiceCall.answer(Status.OK, "40113", () -> new TrustPartMgmtService().getPartNodes(ATTRIBUTE, at.path()));
  }

  @GET
  @Path(ITEM)
  @ApiOperation(value = "Gets a TokenAttribute", response = TokenAttributeDTO.class)
  public Response getTokenAttribute(@BeanParam TrustPartPath.OfRule at,
                                    @ApiParam(NOTE) @PathParam("name") String name) {
    // The restored name is a separate argument to getPartNode, not part of at.path(), so a name
    // sent as a@@b is looked up as a/b within the rule.
    return ServiceCall.answer(Status.OK, "40113", () -> new TrustPartMgmtService().getPartNode(
      ATTRIBUTE, at.path(), RestUtil.restoreSlash(name)));
  }

  @POST
  @ApiOperation(value = "Adds a TokenAttribute to a TokenAttributeRule", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenAttributeDTO.class))
  public Response addTokenAttribute(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // The new attribute's name comes from the JSON body, which is why this POST has no {name}
    // segment.
    return ServiceCall.answer(Status.CREATED, "40111", () -> new TrustPartMgmtService().addPart(
      ATTRIBUTE, at.path(), ServiceCall.body(body)));
  }

  @PUT
  @Path(ITEM)
  @ApiOperation(value = "Changes a TokenAttribute (\"\" clears a key)", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenAttributeDTO.class))
  public Response updateTokenAttribute(@BeanParam TrustPartPath.OfRule at,
                                       @ApiParam(NOTE) @PathParam("name") String name,
                                       @ApiParam(hidden = true) String body) {
    // The one-element key array carries the restored name, which selects the attribute that the
    // body changes.
    return ServiceCall.answer(Status.OK, "40112", () -> new TrustPartMgmtService().updatePart(
      ATTRIBUTE, at.path(), new String[] { RestUtil.restoreSlash(name) }, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the TokenAttributes of that name (none given: all)",
                response = ResponseStatusDTO.class)
  public Response deleteTokenAttributes(@BeanParam TrustPartPath.OfRule at,
                                        @QueryParam(AttributeKey.NAME) String name) {
    // name is null when the query parameter is absent, which the operation text documents as
    // deleting every TokenAttribute of the rule. The value is passed without slash restoring.
    return ServiceCall.answer(Status.OK, "40114", () -> new TrustPartMgmtService().deleteParts(
      ATTRIBUTE, at.path(), name));
  }
}
