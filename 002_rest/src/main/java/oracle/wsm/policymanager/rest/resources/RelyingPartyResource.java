package oracle.wsm.policymanager.rest.resources;

/**
 * The RelyingParties of a TokenIssuer (.../issuer/.../relyingparty). Its operations are pending:
 * REST application: policy sets, references, overrides, configuration, repository, relying
 * parties, discovery info, attribute rules and their parts.
 */
public class RelyingPartyResource {
}
