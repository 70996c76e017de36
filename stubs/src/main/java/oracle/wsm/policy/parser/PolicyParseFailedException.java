package oracle.wsm.policy.parser;

/**
 * Stand-in for the policy manager's parse failure: a policy document cannot be read.
 */
public class PolicyParseFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public PolicyParseFailedException(String message) {
    super(message);
  }

  public PolicyParseFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
