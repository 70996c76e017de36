package oracle.wsm.policy.model;

/**
 * Stand-in for the policy manager's own assertion: a simple assertion whose settings are given as
 * bindings (configs of properties).
 */
public interface ISimpleOracleAssertion extends ISimpleAssertion {

  /** The bindings of the assertion, or null when the assertion has none. */
  IAssertionBindings getBindings();
}
