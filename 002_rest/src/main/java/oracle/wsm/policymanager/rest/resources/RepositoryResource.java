package oracle.wsm.policymanager.rest.resources;

/**
 * The repository (/repository). Its operations are pending: REST application: policy sets,
 * references, overrides, configuration, repository, relying parties, discovery info, attribute
 * rules and their parts.
 */
public class RepositoryResource {
}
