package oracle.wsm.resmgmt.schema;

/**
 * Stand-in for the policy manager's kinds of resource models: a deployable resource (an
 * application) has modules, services, references and ports as sub-resources. A model without a
 * kind has no sub-resources.
 */
public enum Kind {
  DEPLOYABLE;
}
