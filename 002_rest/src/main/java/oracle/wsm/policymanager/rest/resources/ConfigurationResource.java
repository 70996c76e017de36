package oracle.wsm.policymanager.rest.resources;

/**
 * The configuration properties of a domain (/configuration, /property). Its operations are
 * pending: REST application: policy sets, references, overrides, configuration, repository,
 * relying parties, discovery info, attribute rules and their parts.
 */
public class ConfigurationResource {
}
