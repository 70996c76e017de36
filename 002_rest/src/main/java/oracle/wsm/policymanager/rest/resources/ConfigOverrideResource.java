package oracle.wsm.policymanager.rest.resources;

/**
 * The ConfigOverrides of a PolicySet or of one of its PolicyReferences (.../configoverride). Its
 * operations are pending: REST application: policy sets, references, overrides, configuration,
 * repository, relying parties, discovery info, attribute rules and their parts.
 */
public class ConfigOverrideResource {
}
