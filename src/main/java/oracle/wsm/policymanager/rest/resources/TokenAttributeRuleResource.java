/*
 * Maps REST calls on the attribute rules of one Trust onto TrustPartMgmtService with the RULE part
 * kind. Each method hands ServiceCall.answer a lambda, and the service runs only inside that
 * helper. Its JSON result becomes the entity with the given success status. A WSMRestException is
 * mapped under the trust rules: WSM-27892 gives 403, WSM-27850 gives 404, bad-request codes give
 * 400 and the rest give 500, with the method's failure code in the body. List, add and delete
 * address rules by trust name alone, while get and update also pass the rule keys that
 * TrustPartPath.OfRule decodes from the path.
 */
package oracle.wsm.policymanager.rest.resources;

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
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.dtos.TokenAttributeRuleDTO;
import oracle.wsm.policymanager.rest.mgmtservices.TrustPartMgmtService;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeRuleKey;

/**
 * The TokenAttributeRules of a Trust. In a path a rule is its issuer name ("@@" for each "/";
 * NONE for a rule of any issuer) and its identifier, a DN; its nameid, attributes, virtualuser and
 * proxy go through their own resources.
 */
@Path(TokenAttributeRuleResource.PATH)
@Api(value = TokenAttributeRuleResource.PATH, tags = SwaggerTag.TOKENATTRIBUTE_RULE)
@Produces(MediaType.APPLICATION_JSON)
public class TokenAttributeRuleResource {
  /**
   * VirtualUserResource builds its path from PATH plus RULE, so changing either one moves that
   * resource as well.
   */
  static final String PATH = WSMRestConstants.PATH_TRUST + "/{trustname}" + WSMRestConstants.PATH_ATTRIBUTERULE;
  /** The path of one rule below PATH. */
  static final String RULE = "/{issuername}/{identifier}";

  @GET
  @ApiOperation(value = "Lists the TokenAttributeRules of a Trust", response = TokenAttributeRuleDTO.class,
                responseContainer = "List")
  public Response getRules(@PathParam("trustname") String trustName) {
    // Listing and getting share failure code 40103, so an error body does not tell the two apart.
    return ServiceCall.answer(Status.OK, "40103", () -> new TrustPartMgmtService().getPartNodes(
      TrustPartMgmtService.RULE, new String[] { trustName }));
  }

  @GET
  @Path(RULE)
  @ApiOperation(value = "Gets a TokenAttributeRule with its parts", response = TokenAttributeRuleDTO.class)
  public Response getRule(@BeanParam TrustPartPath.OfRule at) {
    // at.rule() yields the issuer and the identifier with each "@@" turned back into "/". An
    // issuer of NONE is passed on as it stands.
    return ServiceCall.answer(Status.OK, "40103", () -> new TrustPartMgmtService().getPartNode(
      TrustPartMgmtService.RULE, new String[] { at.trustName }, at.rule()));
  }

  @POST
  @ApiOperation(value = "Adds a TokenAttributeRule from its issuername (absent: any issuer) and identifier",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenAttributeRuleDTO.class))
  public Response addRule(@PathParam("trustname") String trustName, @ApiParam(hidden = true) String body) {
    // The body is parsed inside the lambda. A body that is not a JSON object therefore raises
    // WSM-27823 within answer and comes back as 400 with code 40101, instead of escaping the
    // method.
    return ServiceCall.answer(Status.CREATED, "40101", () -> new TrustPartMgmtService().addPart(
      TrustPartMgmtService.RULE, new String[] { trustName }, ServiceCall.body(body)));
  }

  @PUT
  @Path(RULE)
  @ApiOperation(value = "Changes the issuername (\"\": any issuer) or identifier of a TokenAttributeRule",
                response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = TokenAttributeRuleDTO.class))
  public Response updateRule(@BeanParam TrustPartPath.OfRule at, @ApiParam(hidden = true) String body) {
    // The current keys come from the path and the new values from the body, and both are handed to
    // updatePart.
    return ServiceCall.answer(Status.OK, "40102", () -> new TrustPartMgmtService().updatePart(
      TrustPartMgmtService.RULE, new String[] { at.trustName }, at.rule(), ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the TokenAttributeRules of that issuername (NONE: of any issuer) and identifier "
                + "(none given: all)",
                response = ResponseStatusDTO.class)
  public Response deleteRules(@PathParam("trustname") String trustName,
                              @QueryParam(AttributeRuleKey.ISSUERNAME) String issuerName,
                              @QueryParam(AttributeRuleKey.IDENTIFIER) String identifier) {
    // Query parameters that are left out reach the service as null. Unlike the path form, these
    // values are not passed through restoreSlash, so any "@@" in them reaches the service
    // unchanged.
    return ServiceCall.answer(Status.OK, "40104", () -> new TrustPartMgmtService().deleteParts(
      TrustPartMgmtService.RULE, new String[] { trustName }, issuerName, identifier));
  }
}
