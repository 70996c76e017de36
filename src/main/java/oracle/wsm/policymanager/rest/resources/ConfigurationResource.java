/*
 * Serves the configuration of one domain: reading it, optionally narrowed to a category or a
 * single property; setting one property from a JSON body; and setting every property back to its
 * default. Platform and domain come from query parameters, are null when left out, and are given
 * to the service as they are. Unlike the other resources here, each method builds its result with
 * ServiceCall.ok. It then passes that result to ServiceCall.respond, together with
 * RestUtil::createResponseFromException and a per-operation code.
 */
package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigurationKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigurationPropertyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.ConfigurationPropertyDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.ConfigurationMgmtService;
import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The configuration properties of a domain (/configuration; one property: /configuration/property).
 * The platform and domain default to the server's.
 */
@Path(WSMRestConstants.PATH_CONFIGURATION)
@Api(value = WSMRestConstants.PATH_CONFIGURATION, tags = SwaggerTag.CONFIGURATION_PROPERTY)
@Produces(MediaType.APPLICATION_JSON)
public class ConfigurationResource {

  @GET
  @ApiOperation(value = "Gets the configuration of a domain: its platform, domain and properties, each with its "
                + "values and their source (the domain, or default)")
  public Response getConfiguration(@QueryParam(ConfigurationKey.PLATFORM) String platform,
                                   @QueryParam(ConfigurationKey.DOMAIN) String domain,
                                   @ApiParam("only this category") @QueryParam(ConfigurationPropertyKey.CATEGORY)
                                   String category,
                                   @ApiParam("only this property") @QueryParam(ConfigurationPropertyKey.NAME)
                                   String name) {
    // category and name are each null when absent, and are forwarded after platform and domain, in
    // that order, to getConfiguration.
    return ServiceCall.respond(RestUtil::createResponseFromException, "40033", ServiceCall.ok(
      Status.OK, () -> new ConfigurationMgmtService().getConfiguration(platform, domain, category, name)));
  }

  @PUT
  @Path(WSMRestConstants.PATH_PROPERTY)
  @ApiOperation(value = "Sets a property of a domain from its name, category, values and group (no values: the "
                + "default)", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = ConfigurationPropertyDTO.class))
  public Response setProperty(@QueryParam(ConfigurationKey.PLATFORM) String platform,
                              @QueryParam(ConfigurationKey.DOMAIN) String domain,
                              @ApiParam(hidden = true) String body) {
    // Lives at PATH_PROPERTY below the configuration path. The property to set is named in the
    // body, not in the path, and per the operation text a body with no values sets the default.
    return ServiceCall.respond(RestUtil::createResponseFromException, "40032", ServiceCall.ok(
      Status.OK, () -> new ConfigurationMgmtService().setProperty(platform, domain, ServiceCall.body(body))));
  }

  @DELETE
  @ApiOperation(value = "Sets every property of a domain back to its default", response = ResponseStatusDTO.class)
  public Response deleteConfiguration(@QueryParam(ConfigurationKey.PLATFORM) String platform,
                                      @QueryParam(ConfigurationKey.DOMAIN) String domain) {
    // No property is named, so the call covers the whole domain selected by platform and domain.
    return ServiceCall.respond(RestUtil::createResponseFromException, "40034", ServiceCall.ok(
      Status.OK, () -> new ConfigurationMgmtService().deleteConfiguration(platform, domain)));
  }
}
