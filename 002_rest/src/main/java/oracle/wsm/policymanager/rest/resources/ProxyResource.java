package oracle.wsm.policymanager.rest.resources;

/**
 * The Proxy of a TokenAttributeRule (.../attributerule/.../proxy). Its operations are pending:
 * REST application: policy sets, references, overrides, configuration, repository, relying
 * parties, discovery info, attribute rules and their parts.
 */
public class ProxyResource {
}
