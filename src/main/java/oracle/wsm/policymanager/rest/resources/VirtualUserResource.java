/*
 * Handles the VirtualUser part of one TokenAttributeRule through TrustPartMgmtService with the
 * VIRTUAL_USER part kind. TrustPartPath.OfRule decodes the trust name, issuer and identifier from
 * the path. Its path() array of those three keys locates the part for each operation.
 * ServiceCall.answer runs each service call and returns its JSON with the success status, or turns
 * a WSMRestException into an error body under the trust rules.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.VIRTUAL_USER;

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
import oracle.wsm.policymanager.rest.dtos.VirtualUserDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;

/**
 * The VirtualUser of a TokenAttributeRule: its enabled state, default roles and token role
 * attributes.
 */
@Path(VirtualUserResource.PATH)
@Api(value = VirtualUserResource.PATH, tags = SwaggerTag.VIRTUALUSER)
@Produces(MediaType.APPLICATION_JSON)
public class VirtualUserResource {
  /**
   * Extends the rule's path, so its {trustname}, {issuername} and {identifier} placeholders are
   * the ones that OfRule binds.
   */
  static final String PATH =
    TokenAttributeRuleResource.PATH + TokenAttributeRuleResource.RULE + WSMRestConstants.PATH_VIRTUALUSER;

  @POST
  @ApiOperation(value = "Adds the VirtualUser of a TokenAttributeRule", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = VirtualUserDTO.class))
  public Response addVirtualUser(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // With no arguments, path() gives [trustName, issuer, identifier]. For example, trust "t",
    // issuer "a@@b" and identifier "cn=x" give ["t", "a/b", "cn=x"].
    return ServiceCall.answer(Status.CREATED, "40121", () -> new TrustPartMgmtService().addPart(
      VIRTUAL_USER, at.path(), ServiceCall.body(body)));
  }

  @GET
  @ApiOperation(value = "Gets the VirtualUser of a TokenAttributeRule", response = VirtualUserDTO.class)
  public Response getVirtualUser(@BeanParam TrustPartPath.OfRule at) {
    return ServiceCall.answer(Status.OK, "40123", () -> new TrustPartMgmtService().getPartNode(
      VIRTUAL_USER, at.path()));
  }

  @PUT
  @ApiOperation(value = "Changes the VirtualUser of a TokenAttributeRule (\"\" clears a key)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = VirtualUserDTO.class))
  public Response updateVirtualUser(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // In TokenAttributeRuleResource, updatePart takes the rule keys as a separate argument. Here
    // they already sit in path(), so an empty key array is passed.
    return ServiceCall.answer(Status.OK, "40122", () -> new TrustPartMgmtService().updatePart(
      VIRTUAL_USER, at.path(), new String[0], ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the VirtualUser of a TokenAttributeRule", response = ResponseStatusDTO.class)
  public Response deleteVirtualUser(@BeanParam TrustPartPath.OfRule at) {
    // deleteParts gets only the part kind and the path, with no issuer or identifier filters. A
    // failure is reported with code 40124.
    return ServiceCall.answer(Status.OK, "40124", () -> new TrustPartMgmtService().deleteParts(
      VIRTUAL_USER, at.path()));
  }
}
