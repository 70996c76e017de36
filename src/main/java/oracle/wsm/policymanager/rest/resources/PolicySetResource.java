/*
 * Handles the top-level policy-set collection, delegating each operation to a new
 * PolicySetMgmtService. Reads, changes and deletes of a single set restore the "@@" name segment
 * and go through ServiceCall.answerPS with a success status. The bulk create and bulk delete
 * instead use ServiceCall.respond with RestUtil::createResponseForPSFromException, and build their
 * success Response inside the lambda. PUT and PATCH both call updatePolicySet and differ only in
 * its boolean argument. PATCH is a method designator declared in this class through @HttpMethod.
 */
package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HttpMethod;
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
import oracle.wsm.policymanager.rest.WSMRestConstants.PolicySetKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.PolicySetDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.PolicySetMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;

/**
 * The global PolicySets: listed by subject type, created (several at once, with their references
 * and overrides), read, changed and deleted. In a path a policy set is its name, with "@@" for
 * each "/".
 */
@Path(WSMRestConstants.PATH_POLICYSET)
@Api(value = WSMRestConstants.PATH_POLICYSET, tags = SwaggerTag.POLICYSET)
@Produces(MediaType.APPLICATION_JSON)
public class PolicySetResource {
  /**
   * Also forms the {name} segment of PolicyReferenceResource.PATH. It must stay a constant, since
   * annotations here and there read it.
   */
  static final String NAME = "/{name}";
  /**
   * PolicyReferenceResource reuses this text to describe its own name parameter.
   */
  static final String SLASH_NOTE = "policy set name, @@ for each /";

  /** HTTP PATCH. */
  @Target(ElementType.METHOD)
  @Retention(RetentionPolicy.RUNTIME)
  @HttpMethod(WSMRestConstants.METHODNAME_PATCH)
  @interface PATCH {
  }

  @GET
  @ApiOperation(value = "Lists the PolicySets, of one subject type when given", response = PolicySetDTO.class,
                responseContainer = "List")
  public Response getPolicySets(@ApiParam("subject type") @QueryParam(PolicySetKey.TYPE) String type) {
    // type is null when the query parameter is absent, and getPolicySetNodes receives it
    // unchanged.
    return ServiceCall.answerPS(Status.OK, "40003", () -> new PolicySetMgmtService().getPolicySetNodes(type));
  }

  @GET
  @Path(NAME)
  @ApiOperation(value = "Gets a PolicySet with its references and overrides", response = PolicySetDTO.class)
  public Response getPolicySet(@ApiParam(SLASH_NOTE) @PathParam("name") String name) {
    // Shares the list call's code string and restores "@@" in the name before the lookup.
    return ServiceCall.answerPS(Status.OK, "40003",
                                () -> new PolicySetMgmtService().getPolicySetNode(RestUtil.restoreSlash(name)));
  }

  @POST
  @ApiOperation(value = "Creates a PolicySet, or several from an array, with their references and overrides",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = PolicySetDTO.class))
  public Response addPolicySets(@ApiParam(hidden = true) String body) {
    // A null body is replaced by "" and parsed by RestUtil.constructJsonNodeFromStr, not by
    // ServiceCall.body. The result of addPolicySets goes to createSuccResponsePolicySetCreated, so
    // the lambda returns the finished success Response to respond.
    return ServiceCall.respond(RestUtil::createResponseForPSFromException, "40001", () -> RestUtil
      .createSuccResponsePolicySetCreated(new PolicySetMgmtService().addPolicySets(RestUtil
        .constructJsonNodeFromStr(body == null ? "" : body))));
  }

  @PUT
  @Path(NAME)
  @ApiOperation(value = "Sets the description, status, scope and constraint of a PolicySet (absent: none, enabled)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = PolicySetDTO.class))
  public Response updatePolicySet(@ApiParam(SLASH_NOTE) @PathParam("name") String name,
                                  @ApiParam(hidden = true) String body) {
    // Passes true where patchPolicySet passes false. The operation texts tie PUT to defaults for
    // absent fields (none, enabled) and PATCH to "" removing a field.
    return ServiceCall.answerPS(Status.OK, "40002", () -> new PolicySetMgmtService().updatePolicySet(
      RestUtil.restoreSlash(name), ServiceCall.body(body), true));
  }

  @PATCH
  @Path(NAME)
  @ApiOperation(value = "Changes the description, status, scope or constraint of a PolicySet (\"\": removed)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = PolicySetDTO.class))
  public Response patchPolicySet(@ApiParam(SLASH_NOTE) @PathParam("name") String name,
                                 @ApiParam(hidden = true) String body) {
    return ServiceCall.answerPS(Status.OK, "40002", () -> new PolicySetMgmtService().updatePolicySet(
      RestUtil.restoreSlash(name), ServiceCall.body(body), false));
  }

  @DELETE
  @Path(NAME)
  @ApiOperation(value = "Deletes a PolicySet", response = ResponseStatusDTO.class)
  public Response deletePolicySet(@ApiParam(SLASH_NOTE) @PathParam("name") String name) {
    // Deletes one set named by the restored path segment, while deletePolicySets below takes its
    // names from the query instead.
    return ServiceCall.answerPS(Status.OK, "40004",
                                () -> new PolicySetMgmtService().deletePolicySet(RestUtil.restoreSlash(name)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the named PolicySets that exist", response = ResponseStatusDTO.class)
  public Response deletePolicySets(@ApiParam("names of the PolicySets") @QueryParam(PolicySetKey.NAME)
                                   List<String> names) {
    // The lambda returns a finished Response in both outcomes, and respond also receives the
    // policy-set exception mapper.
    return ServiceCall.respond(RestUtil::createResponseForPSFromException, "40004", () -> {
        // names holds every value of the repeated PolicySetKey.NAME query parameter. JAX-RS
        // injects an empty list when none is given.
        Set<String> deleted = new PolicySetMgmtService().deletePolicySets(names);
        // If deletePolicySets returns an empty set, the answer is still 200, carrying the status
        // object built from "20005" and its message key. For example, two names that match no
        // stored set take this branch. Otherwise the deleted names go to
        // createSuccResponsePolicySetDeleted.
        return deleted.isEmpty() ? Response.ok(ResultStatusHelper.createStatusObjNode(
                                     "20005", "POLICYSET_MSG_SUCCEEDED_DELETENONE")).build()
                                 : RestUtil.createSuccResponsePolicySetDeleted(deleted);
      });
  }
}
