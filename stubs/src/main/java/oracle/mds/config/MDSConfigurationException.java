package oracle.mds.config;

/**
 * Stand-in for the metadata store's configuration exception: the settings of a store (such as its
 * database URL) are missing or wrong.
 */
public class MDSConfigurationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message what is wrong, in words a user can act on
   */
  public MDSConfigurationException(String message) {
    super(message);
  }

  /**
   * @param message what is wrong, in words a user can act on
   * @param cause the underlying failure
   */
  public MDSConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
