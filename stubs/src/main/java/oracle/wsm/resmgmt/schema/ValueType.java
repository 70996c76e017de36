package oracle.wsm.resmgmt.schema;

/**
 * Stand-in for the policy manager's kinds of configuration property values: any text, a boolean,
 * an integer, an interval (a whole number of seconds) or a URI.
 */
public enum ValueType {
  STRING, BOOLEAN, INTEGER, INTERVAL, URI;
}
