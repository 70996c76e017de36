package oracle.wsm.common.platformsupport;

/**
 * Stand-in for the policy manager's platform support failure: what the hosting server is cannot be
 * told.
 */
public class PlatformSupportException extends Exception {
  private static final long serialVersionUID = 1L;

  public PlatformSupportException(String message) {
    super(message);
  }
}
