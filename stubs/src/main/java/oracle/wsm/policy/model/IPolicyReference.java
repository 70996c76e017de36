package oracle.wsm.policy.model;

/**
 * Stand-in for the policy manager's policy reference constants: the status words of a reference.
 */
public interface IPolicyReference {

  /** Status of a policy reference, written as spelled here. */
  public enum STATUS {
    enabled,
    disabled;
  }
}
