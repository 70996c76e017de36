/*
 * Routes POST, GET, PUT and DELETE on a TokenAttributeRule's proxy path to TrustPartMgmtService,
 * always with the part kind PROXY. Each handler resolves the rule's location from the
 * TrustPartPath.OfRule bean with at.path(). It passes ServiceCall.answer a lambda plus the success
 * status: CREATED for the add, OK otherwise. No key beyond the location selects the proxy: the
 * update sends an empty key array and the get and delete send none.
 */
package oracle.wsm.policymanager.rest.resources;

import static oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService.PROXY;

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
import oracle.wsm.policymanager.rest.dtos.ProxyDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;

/**
 * The Proxy of a TokenAttributeRule: proxyhost and proxyport.
 */
@Path(ProxyResource.PATH)
@Api(value = ProxyResource.PATH, tags = SwaggerTag.PROXY)
@Produces(MediaType.APPLICATION_JSON)
public class ProxyResource {
  static final String PATH =
    TokenAttributeRuleResource.PATH + TokenAttributeRuleResource.RULE + WSMRestConstants.PATH_PROXY;

  @POST
  @ApiOperation(value = "Adds the Proxy of a TokenAttributeRule", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = ProxyDTO.class))
  public Response addProxy(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // Success is CREATED, and ServiceCall.body converts the raw body before addPart.
    return ServiceCall.answer(Status.CREATED, "40171", () -> new TrustPartMgmtService().addPart(
      PROXY, at.path(), ServiceCall.body(body)));
  }

  @GET
  @ApiOperation(value = "Gets the Proxy of a TokenAttributeRule", response = ProxyDTO.class)
  public Response getProxy(@BeanParam TrustPartPath.OfRule at) {
    // The part kind and location alone identify the proxy to read.
    return ServiceCall.answer(Status.OK, "40173", () -> new TrustPartMgmtService().getPartNode(PROXY, at.path()));
  }

  @PUT
  @ApiOperation(value = "Changes the Proxy of a TokenAttributeRule (\"\" clears a key)",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = ProxyDTO.class))
  public Response updateProxy(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // The empty key array leaves the location as the only selector, and the converted body carries
    // the new host and port values.
    return ServiceCall.answer(Status.OK, "40172", () -> new TrustPartMgmtService().updatePart(
      PROXY, at.path(), new String[0], ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the Proxy of a TokenAttributeRule", response = ResponseStatusDTO.class)
  public Response deleteProxy(@BeanParam TrustPartPath.OfRule at) {
    // Deletes by part kind and location with no key values, matching the get call.
    return ServiceCall.answer(Status.OK, "40174", () -> new TrustPartMgmtService().deleteParts(PROXY, at.path()));
  }
}
