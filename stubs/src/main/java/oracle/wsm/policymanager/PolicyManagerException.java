package oracle.wsm.policymanager;

/**
 * Stand-in for the policy manager's checked exception: a call to the policy manager failed.
 */
public class PolicyManagerException extends Exception {
  public PolicyManagerException(String message, Throwable cause) {
    super(message, cause);
  }
}
