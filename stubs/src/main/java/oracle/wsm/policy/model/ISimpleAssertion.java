package oracle.wsm.policy.model;

/**
 * Stand-in for the policy manager's simple assertion: an assertion that holds no nested policy.
 */
public interface ISimpleAssertion extends IAssertion {
}
