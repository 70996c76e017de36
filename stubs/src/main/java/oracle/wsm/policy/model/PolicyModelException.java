package oracle.wsm.policy.model;

/**
 * Stand-in for the policy manager's policy model exception: the policy model cannot be read.
 */
public class PolicyModelException extends Exception {

  private static final long serialVersionUID = 1L;

  public PolicyModelException(String message) {
    super(message);
  }

  public PolicyModelException(String message, Throwable cause) {
    super(message, cause);
  }
}
