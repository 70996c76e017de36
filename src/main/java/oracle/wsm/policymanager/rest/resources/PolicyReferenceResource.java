/*
 * Serves the policy references under one policy set through PolicyReferenceMgmtService. It also
 * hands the path below a reference's config-override segment to ConfigOverrideResource. The name
 * and uri path segments arrive with "@@" in place of "/", and each handler passes them through
 * RestUtil.restoreSlash before the service sees them. All five HTTP handlers use
 * ServiceCall.answerPS, the same call PolicySetResource uses, with a success status, a code string
 * and a lambda that does the work.
 */
package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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
import oracle.wsm.policymanager.rest.dtos.PolicyReferenceDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.PolicyReferenceMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The PolicyReferences (policy attachments) of a PolicySet. In a path a reference is its policy
 * URI, with "@@" for each "/"; its scoped ConfigOverrides are below it.
 */
@Path(PolicyReferenceResource.PATH)
@Api(value = PolicyReferenceResource.PATH, tags = SwaggerTag.POLICYREFERENCE)
@Produces(MediaType.APPLICATION_JSON)
public class PolicyReferenceResource {
  static final String PATH = WSMRestConstants.PATH_POLICYSET + PolicySetResource.NAME +
                             WSMRestConstants.PATH_POLICYREFERENCE;
  /**
   * A JAX-RS template variable matches one path segment (no "/") by default. So a policy URI must
   * be sent with its slashes replaced before it can fit here.
   */
  static final String URI = "/{uri}";
  /**
   * Used as the Swagger description of every uri parameter, including the one on the
   * config-override locator.
   */
  static final String SLASH_NOTE = "policy URI, @@ for each /";

  @GET
  @ApiOperation(value = "Lists the PolicyReferences of a PolicySet", response = PolicyReferenceDTO.class,
                responseContainer = "List")
  public Response getPolicyReferences(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name) {
    // Only the set name is restored; the list operation has no {uri}.
    return ServiceCall.answerPS(Status.OK, "40013", () -> new PolicyReferenceMgmtService().getPolicyReferenceNodes(
      RestUtil.restoreSlash(name)));
  }

  @GET
  @Path(URI)
  @ApiOperation(value = "Gets a PolicyReference with its overrides", response = PolicyReferenceDTO.class)
  public Response getPolicyReference(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                     @ApiParam(SLASH_NOTE) @PathParam("uri") String uri) {
    // Uses the same code string as the list call. Both segments are restored and passed name
    // first, then uri.
    return ServiceCall.answerPS(Status.OK, "40013", () -> new PolicyReferenceMgmtService().getPolicyReferenceNode(
      RestUtil.restoreSlash(name), RestUtil.restoreSlash(uri)));
  }

  @POST
  @ApiOperation(value = "Attaches a policy from its uri, status (default enabled) and configOverrides",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = PolicyReferenceDTO.class))
  public Response addPolicyReference(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                     @ApiParam(hidden = true) String body) {
    // Answers CREATED on success. The path has no {uri} here, so the policy to attach is taken
    // from the converted body alone.
    return ServiceCall.answerPS(Status.CREATED, "40011", () -> new PolicyReferenceMgmtService().addPolicyReference(
      RestUtil.restoreSlash(name), ServiceCall.body(body)));
  }

  @PUT
  @Path(URI)
  @ApiOperation(value = "Enables or disables a PolicyReference", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = PolicyReferenceDTO.class))
  public Response updatePolicyReference(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                        @ApiParam(SLASH_NOTE) @PathParam("uri") String uri,
                                        @ApiParam(hidden = true) String body) {
    // The restored name and uri pick the reference, and the converted body carries the change.
    return ServiceCall.answerPS(Status.OK, "40012", () -> new PolicyReferenceMgmtService().updatePolicyReference(
      RestUtil.restoreSlash(name), RestUtil.restoreSlash(uri), ServiceCall.body(body)));
  }

  @DELETE
  @Path(URI)
  @ApiOperation(value = "Detaches a policy", response = ResponseStatusDTO.class)
  public Response deletePolicyReference(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                        @ApiParam(SLASH_NOTE) @PathParam("uri") String uri) {
    // Both restored segments select the reference to detach; no body is read.
    return ServiceCall.answerPS(Status.OK, "40014", () -> new PolicyReferenceMgmtService().deletePolicyReference(
      RestUtil.restoreSlash(name), RestUtil.restoreSlash(uri)));
  }

  /** The scoped ConfigOverrides of a PolicyReference (its {uri} is read there). */
  @Path(URI + WSMRestConstants.PATH_CONFIGOVERRIDE)
  @ApiOperation(value = "The ConfigOverrides of a PolicyReference", tags = SwaggerTag.SCOPED_CONFIGOVERRIDE)
  public ConfigOverrideResource getScopedConfigOverrides(@ApiParam(SLASH_NOTE) @PathParam("uri") String uri) {
    // A method with @Path and no HTTP method annotation is a JAX-RS sub-resource locator. The
    // ConfigOverrideResource returned here handles the rest of the request path, and a new one is
    // made on each call.
    return new ConfigOverrideResource();
  }
}
