package oracle.wsm.policymanager.rest.resources;

/**
 * The PolicyReferences of a PolicySet (/policyset/.../policyreference). Its operations are
 * pending: REST application: policy sets, references, overrides, configuration, repository,
 * relying parties, discovery info, attribute rules and their parts.
 */
public class PolicyReferenceResource {
}
