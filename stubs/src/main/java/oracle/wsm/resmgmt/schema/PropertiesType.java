package oracle.wsm.resmgmt.schema;

/**
 * Stand-in for the policy manager's kinds of properties documents: the configuration of a
 * context.
 */
public enum PropertiesType {
  CONFIGURATION;
}
