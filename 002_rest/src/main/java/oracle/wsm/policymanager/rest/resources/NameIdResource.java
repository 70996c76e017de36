package oracle.wsm.policymanager.rest.resources;

/**
 * The NameId of a TokenAttributeRule (.../attributerule/.../nameid). Its operations are pending:
 * REST application: policy sets, references, overrides, configuration, repository, relying
 * parties, discovery info, attribute rules and their parts.
 */
public class NameIdResource {
}
