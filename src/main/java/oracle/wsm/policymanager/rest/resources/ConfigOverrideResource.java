/*
 * Serves the ConfigOverrides of a PolicySet: listing them, setting one from a JSON body, and
 * deleting one by property name. Each method restores the slashes in the PolicySet {name} and
 * turns the optional {uri} into a policy URI, or null, through restore. It then hands a deferred
 * ConfigOverrideMgmtService call to ServiceCall.answerPS with its success status and code. Per the
 * class comment, a null URI stands for the PolicySet's own overrides, and a non-null one for those
 * of that PolicyReference.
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
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.ConfigOverrideDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.ConfigOverrideMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The ConfigOverrides of a PolicySet (unscoped, at this path) or of one of its PolicyReferences
 * (scoped, below the reference, whose {uri} then names it). An override is set again by a POST.
 */
@Path(ConfigOverrideResource.PATH)
@Api(value = ConfigOverrideResource.PATH, tags = SwaggerTag.UNSCOPED_CONFIGOVERRIDE)
@Produces(MediaType.APPLICATION_JSON)
public class ConfigOverrideResource {
  /**
   * Holds no {uri} segment, so when a request matches this path the uri parameters below are null,
   * the JAX-RS default for a String template parameter that the matched path lacks.
   */
  static final String PATH = WSMRestConstants.PATH_POLICYSET + PolicySetResource.NAME +
                             WSMRestConstants.PATH_CONFIGOVERRIDE;

  @GET
  @ApiOperation(value = "Lists the ConfigOverrides", response = ConfigOverrideDTO.class, responseContainer = "List")
  public Response getConfigOverrides(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                     @ApiParam(hidden = true) @PathParam("uri") String uri) {
    // The restored PolicySet name and the optional policy URI are the only inputs to the listing;
    // OK is the success status.
    return ServiceCall.answerPS(Status.OK, "40023", () -> new ConfigOverrideMgmtService().getConfigOverrideNodes(
      RestUtil.restoreSlash(name), restore(uri)));
  }

  @POST
  @ApiOperation(value = "Sets a ConfigOverride from its name and value", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = ConfigOverrideDTO.class))
  public Response addConfigOverride(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                    @ApiParam(hidden = true) @PathParam("uri") String uri,
                                    @ApiParam(hidden = true) String body) {
    // Passes CREATED as the success status, also for a POST that sets an existing override again,
    // as the class comment allows.
    return ServiceCall.answerPS(Status.CREATED, "40021", () -> new ConfigOverrideMgmtService().addConfigOverride(
      RestUtil.restoreSlash(name), restore(uri), ServiceCall.body(body)));
  }

  @DELETE
  @Path("/{property}")
  @ApiOperation(value = "Deletes a ConfigOverride", response = ResponseStatusDTO.class)
  public Response deleteConfigOverride(@ApiParam(PolicySetResource.SLASH_NOTE) @PathParam("name") String name,
                                       @ApiParam(hidden = true) @PathParam("uri") String uri,
                                       @ApiParam("property name") @PathParam("property") String property) {
    // property is the override's name as sent; unlike name and uri, it is not slash-restored.
    return ServiceCall.answerPS(Status.OK, "40024", () -> new ConfigOverrideMgmtService().deleteConfigOverride(
      RestUtil.restoreSlash(name), restore(uri), property));
  }

  /** The policy URI of a scoped override, null for an unscoped one. */
  private static String restore(String uri) {
    // The null check keeps restoreSlash from being called for the absent uri of the unscoped path;
    // a uri sent as a@@b becomes a/b.
    return (uri == null) ? null : RestUtil.restoreSlash(uri);
  }
}
