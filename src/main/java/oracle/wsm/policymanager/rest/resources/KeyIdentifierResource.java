/*
 * Routes GET, POST, PUT and DELETE on a TrustedKey's key-identifier path to
 * KeyIdentifierMgmtService. Each handler reads the trust name, issuer and token type from the
 * TrustPartPath.OfIssuer bean. It builds a fresh service inside a lambda and hands that lambda to
 * ServiceCall.answer, together with the success status and a code string. Unlike the other
 * trust-part resources here, it passes those three location values separately rather than as
 * at.path(). The query pair valuetype/value selects the identifiers for the list, change and
 * delete calls.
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
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.KeyIdentifierKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerTag;
import oracle.wsm.policymanager.rest.dtos.KeyIdentifierDTO;
import oracle.wsm.policymanager.rest.dtos.ResponseStatusDTO;
import oracle.wsm.policymanager.rest.mgmtservices.KeyIdentifierMgmtService;

/**
 * The KeyIdentifiers of a TrustedKey, chosen by the query parameters valuetype and value (absent:
 * any).
 */
@Path(KeyIdentifierResource.PATH)
@Api(value = KeyIdentifierResource.PATH, tags = SwaggerTag.KEYIDENTIFIER)
@Produces(MediaType.APPLICATION_JSON)
public class KeyIdentifierResource {
  static final String PATH = TrustedKeyResource.PATH + WSMRestConstants.PATH_KEYIDENTIFIER;

  /**
   * A query parameter left out of the request arrives as null, and both filter values reach the
   * service exactly as received.
   */
  @GET
  @ApiOperation(value = "Lists the KeyIdentifiers of a TrustedKey", response = KeyIdentifierDTO.class,
                responseContainer = "List")
  public Response getKeyIdentifiers(@BeanParam TrustPartPath.OfIssuer at,
                                    @QueryParam(KeyIdentifierKey.VALUETYPE) String valueType,
                                    @QueryParam(KeyIdentifierKey.VALUE) String value) {
    // The lambda defers constructing KeyIdentifierMgmtService and doing the lookup until
    // ServiceCall.answer invokes it, so each request gets its own service instance.
    return ServiceCall.answer(Status.OK, "40083", () -> new KeyIdentifierMgmtService().getKeyIdentifierNodes(
      at.trustName, at.issuer(), at.tokenType, valueType, value));
  }

  @POST
  @ApiOperation(value = "Adds a KeyIdentifier to a TrustedKey", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = KeyIdentifierDTO.class))
  public Response addKeyIdentifier(@BeanParam TrustPartPath.OfIssuer at, @ApiParam(hidden = true) String body) {
    // Success is reported as CREATED rather than OK. ServiceCall.body converts the raw string
    // before addKeyIdentifier receives it, and no valuetype/value pair is passed here.
    return ServiceCall.answer(Status.CREATED, "40081", () -> new KeyIdentifierMgmtService().addKeyIdentifier(
      at.trustName, at.issuer(), at.tokenType, ServiceCall.body(body)));
  }

  /**
   * valueType and value pick the identifier to change; the replacement content comes only from the
   * body.
   */
  @PUT
  @ApiOperation(value = "Changes the KeyIdentifier of that valuetype and value", response = ResponseStatusDTO.class)
  @ApiImplicitParams(@ApiImplicitParam(name = "body", paramType = "body", required = true,
                                        dataTypeClass = KeyIdentifierDTO.class))
  public Response updateKeyIdentifier(@BeanParam TrustPartPath.OfIssuer at,
                                      @QueryParam(KeyIdentifierKey.VALUETYPE) String valueType,
                                      @QueryParam(KeyIdentifierKey.VALUE) String value,
                                      @ApiParam(hidden = true) String body) {
    // The selecting pair precedes the converted body, matching the order of updateKeyIdentifier's
    // parameters.
    return ServiceCall.answer(Status.OK, "40082", () -> new KeyIdentifierMgmtService().updateKeyIdentifier(
      at.trustName, at.issuer(), at.tokenType, valueType, value, ServiceCall.body(body)));
  }

  @DELETE
  @ApiOperation(value = "Deletes the KeyIdentifiers of that valuetype and value", response = ResponseStatusDTO.class)
  public Response deleteKeyIdentifiers(@BeanParam TrustPartPath.OfIssuer at,
                                       @QueryParam(KeyIdentifierKey.VALUETYPE) String valueType,
                                       @QueryParam(KeyIdentifierKey.VALUE) String value) {
    // The service method is the plural deleteKeyIdentifiers, and it receives the same selecting
    // pair as the list call, including any nulls.
    return ServiceCall.answer(Status.OK, "40084", () -> new KeyIdentifierMgmtService().deleteKeyIdentifiers(
      at.trustName, at.issuer(), at.tokenType, valueType, value));
  }
}
