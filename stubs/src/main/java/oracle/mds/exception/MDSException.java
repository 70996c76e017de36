package oracle.mds.exception;

/**
 * Stand-in for the metadata store's general exception: the store could not be reached or could not
 * do what was asked.
 */
public class MDSException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message what failed, in words a user can act on
   * @param cause the underlying failure
   */
  public MDSException(String message, Throwable cause) {
    super(message, cause);
  }
}
