/*
 * Exposes three repository-wide operations, each delegating to a new RepositoryMgmtService. Each
 * handler wraps the service call with ServiceCall.ok and Status.OK, then passes that to
 * ServiceCall.respond together with RestUtil::createResponseFromException and a code string. No
 * path or query parameters or body are read, so every call acts on the whole repository.
 */
package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.RepositoryMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The repository as a whole, through the server's upgrade manager: its state against the seed
 * documents (GET), its upgrade (PUT) and its reset (DELETE).
 */
@Path(WSMRestConstants.PATH_REPOSITORY)
@Api(value = WSMRestConstants.PATH_REPOSITORY, tags = "Repository")
@Produces(MediaType.APPLICATION_JSON)
public class RepositoryResource {

  @GET
  @ApiOperation(value = "What an upgrade would do to each seed document: unchanged (present) or created")
  public Response getState() {
    // Uses the general exception mapper, not the policy-set one that PolicySetResource passes.
    return ServiceCall.respond(RestUtil::createResponseFromException, "40043",
                               ServiceCall.ok(Status.OK, () -> new RepositoryMgmtService().getState()));
  }

  @PUT
  @ApiOperation(value = "Upgrades the repository: adds the seed documents it lacks", response = ResponseStatusDTO.class)
  public Response upgrade() {
    // The same wrapping as getState, differing only in the code string and the service method.
    return ServiceCall.respond(RestUtil::createResponseFromException, "40042",
                               ServiceCall.ok(Status.OK, () -> new RepositoryMgmtService().upgrade()));
  }

  @DELETE
  @ApiOperation(value = "Resets the repository to the seed documents", response = ResponseStatusDTO.class)
  public Response reset() {
    // The same wrapping again, so a failed reset goes to the same mapper as the other two
    // operations.
    return ServiceCall.respond(RestUtil::createResponseFromException, "40044",
                               ServiceCall.ok(Status.OK, () -> new RepositoryMgmtService().reset()));
  }
}
