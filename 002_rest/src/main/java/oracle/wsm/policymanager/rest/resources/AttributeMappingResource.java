package oracle.wsm.policymanager.rest.resources;

/**
 * The AttributeMapping of a TokenAttribute (.../attribute/.../mapping). Its operations are
 * pending: REST application: policy sets, references, overrides, configuration, repository,
 * relying parties, discovery info, attribute rules and their parts.
 */
public class AttributeMappingResource {
}
