package oracle.wsm.policymanager.rest.resources;

/**
 * The VirtualUser of a TokenAttributeRule (.../attributerule/.../virtualuser). Its operations are
 * pending: REST application: policy sets, references, overrides, configuration, repository,
 * relying parties, discovery info, attribute rules and their parts.
 */
public class VirtualUserResource {
}
