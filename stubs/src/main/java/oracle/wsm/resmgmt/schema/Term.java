package oracle.wsm.resmgmt.schema;

/**
 * Stand-in for the policy manager's terms of the resource hierarchy: what a model, a sub-model or
 * a field stands for. The names of PLATFORM, DOMAIN and APPLICATION are also the names of the
 * resource pattern's terms.
 */
public enum Term {
  ENTERPRISE, PLATFORM, DOMAIN, SERVER, APPLICATION, MODULE, SERVICE, REFERENCE, PORT;
}
