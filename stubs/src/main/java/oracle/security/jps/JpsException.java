package oracle.security.jps;


/**
 * Stand-in for the security platform's failure of a security service (keystore, credential
 * store): a message and, where there is one, the cause.
 */
public class JpsException extends Exception {

  private static final long serialVersionUID = 1L;

  public JpsException(String message) {
    super(message);
  }

  public JpsException(String message, Throwable cause) {
    super(message, cause);
  }
}
