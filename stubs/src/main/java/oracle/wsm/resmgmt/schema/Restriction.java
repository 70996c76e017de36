package oracle.wsm.resmgmt.schema;

/**
 * Stand-in for the policy manager's restrictions on the instances of a resource model: none (users
 * register and unregister them) or seeded (the instances come with the repository, e.g. the
 * platform and the enterprise defaults).
 */
public enum Restriction {
  NONE, SEEDED;
}
