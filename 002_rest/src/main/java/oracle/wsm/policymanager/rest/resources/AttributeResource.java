package oracle.wsm.policymanager.rest.resources;

/**
 * The TokenAttributes of a TokenAttributeRule (.../attributerule/.../attribute). Its operations
 * are pending: REST application: policy sets, references, overrides, configuration, repository,
 * relying parties, discovery info, attribute rules and their parts.
 */
public class AttributeResource {
}
