/*
 * Serves the token-role mappings of a TokenAttributeRule's virtual user through
 * TrustPartMgmtService with the part kind ROLE_MAPPING. Each handler resolves the location from
 * the TrustPartPath.OfRule bean via at.path(). A single mapping is addressed by its token role: as
 * a {tokenRole} path segment, restored with RestUtil.restoreSlash, for get and change, and as a
 * query parameter for delete. Every handler passes ServiceCall.answer a lambda with the service
 * call, a success status and a code string.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.ROLE_MAPPING;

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
import oracle.wsm.policymanager.rest.WSMRestConstants.TokenRoleMappingKey;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.dtos.TokenRoleMappingDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The TokenRoleMappings of the VirtualUser of a TokenAttributeRule: each a token role and the roles
 * it maps to.
 */
@Path(RoleMappingResource.PATH)
@Api(value = RoleMappingResource.PATH, tags = SwaggerTag.TOKENROLE_MAPPING)
@Produces(MediaType.APPLICATION_JSON)
public class RoleMappingResource {
  /**
   * Built on VirtualUserResource.PATH, so it moves with that path; it must stay a constant
   * expression for the annotations.
   */
  static final String PATH = VirtualUserResource.PATH + WSMRestConstants.PATH_ROLEMAPPING;
  /** The path of one TokenRoleMapping below PATH. */
  static final String ITEM = "/{tokenRole}";
  /**
   * The Swagger description of the {tokenRole} path parameter on the get and change calls.
   */
  static final String NOTE = "token role, @@ for each /";

  @GET
  @ApiOperation(value = "Lists the TokenRoleMappings of the VirtualUser", response = TokenRoleMappingDTO.class,
                responseContainer = "List")
  public Response getTokenRoleMappings(@BeanParam TrustPartPath.OfRule at) {
    // getPartNodes receives no key after the location, so it lists every mapping of the virtual
    // user.
    return ServiceCall.answer(Status.OK, "40133", () -> new TrustPartMgmtService().getPartNodes(
      ROLE_MAPPING, at.path()));
  }

  @GET
  @Path(ITEM)
  @ApiOperation(value = "Gets a TokenRoleMapping", response = TokenRoleMappingDTO.class)
  public Response getTokenRoleMapping(@BeanParam TrustPartPath.OfRule at,
                                      @ApiParam(NOTE) @PathParam("tokenRole") String tokenRole) {
    // Shares the list call's code string. The path segment is restored before it becomes the
    // single key.
    return ServiceCall.answer(Status.OK, "40133", () -> new TrustPartMgmtService().getPartNode(
      ROLE_MAPPING, at.path(), RestUtil.restoreSlash(tokenRole)));
  }

  @POST
  @ApiOperation(value = "Adds a TokenRoleMapping to the VirtualUser", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenRoleMappingDTO.class))
  public Response addTokenRoleMapping(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // Success is CREATED, and the token role of the new mapping comes only from the converted
    // body.
    return ServiceCall.answer(Status.CREATED, "40131", () -> new TrustPartMgmtService().addPart(
      ROLE_MAPPING, at.path(), ServiceCall.body(body)));
  }

  @PUT
  @Path(ITEM)
  @ApiOperation(value = "Changes a TokenRoleMapping (\"\" clears a key)", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenRoleMappingDTO.class))
  public Response updateTokenRoleMapping(@BeanParam TrustPartPath.OfRule at,
                                         @ApiParam(NOTE) @PathParam("tokenRole") String tokenRole,
                                         @ApiParam(hidden = true) String body) {
    // A one-element key array holds the restored token role, and the converted body holds the
    // change.
    return ServiceCall.answer(Status.OK, "40132", () -> new TrustPartMgmtService().updatePart(
      ROLE_MAPPING, at.path(), new String[] { RestUtil.restoreSlash(tokenRole) }, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the TokenRoleMappings of that tokenRole (none given: all)",
                response = ResponseStatusDTO.class)
  public Response deleteTokenRoleMappings(@BeanParam TrustPartPath.OfRule at,
                                          @QueryParam(TokenRoleMappingKey.TOKEN_ROLE) String tokenRole) {
    // Here the token role comes from a query parameter and is passed unchanged, without
    // restoreSlash. It is null when the parameter is missing.
    return ServiceCall.answer(Status.OK, "40134", () -> new TrustPartMgmtService().deleteParts(
      ROLE_MAPPING, at.path(), tokenRole));
  }
}
