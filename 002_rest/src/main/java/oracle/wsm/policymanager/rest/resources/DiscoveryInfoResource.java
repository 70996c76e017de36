package oracle.wsm.policymanager.rest.resources;

/**
 * The DiscoveryInfo of a TokenIssuer (.../issuer/.../discoveryinfo). Its operations are pending:
 * REST application: policy sets, references, overrides, configuration, repository, relying
 * parties, discovery info, attribute rules and their parts.
 */
public class DiscoveryInfoResource {
}
