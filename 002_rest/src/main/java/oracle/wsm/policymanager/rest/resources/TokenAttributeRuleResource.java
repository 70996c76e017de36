package oracle.wsm.policymanager.rest.resources;

/**
 * The TokenAttributeRules of a Trust (/trust/.../attributerule). Its operations are pending: REST
 * application: policy sets, references, overrides, configuration, repository, relying parties,
 * discovery info, attribute rules and their parts.
 */
public class TokenAttributeRuleResource {
}
