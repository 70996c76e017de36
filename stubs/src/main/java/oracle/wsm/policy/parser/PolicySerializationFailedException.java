package oracle.wsm.policy.parser;

/**
 * Stand-in for the policy manager's serialization failure: a policy cannot be written.
 */
public class PolicySerializationFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public PolicySerializationFailedException(String message) {
    super(message);
  }

  public PolicySerializationFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
