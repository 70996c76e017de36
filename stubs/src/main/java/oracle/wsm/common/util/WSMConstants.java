package oracle.wsm.common.util;


/**
 * Stand-in for the policy manager's shared constants: the components that its health check
 * (checkWSMStatus) can examine.
 */
public class WSMConstants {

  /**
   * The components of the health check, named by their constant names. A protected component is
   * checked only when it is asked for by name; the others are checked when no component is named.
   */
  public enum COMPONENT {
    AGENT(false), WSM_PM(false), CREDSTORE(false), PM_URL(false), PM_USER(false), PM_HISTORY(true), OAUTH2(true);

    private final boolean isProtected;

    COMPONENT(boolean isProtected) {
      this.isProtected = isProtected;
    }

    /**
     * @return true when the component is checked only when it is asked for by name (the connection
     *         failure history and the OAuth client configuration)
     */
    public boolean isProtected() {
      return isProtected;
    }

    /**
     * @param name a constant name as written, e.g. {@code WSM_PM}
     * @return the component of that name; null for a null or empty name (every component that is
     *         not protected)
     * @throws IllegalArgumentException when no component has that name
     */
    public static WSMConstants.COMPONENT getEnum(String name) {
      return (name == null || name.isEmpty()) ? null : valueOf(name);
    }
  }
}
