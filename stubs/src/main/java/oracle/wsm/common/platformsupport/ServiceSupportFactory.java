package oracle.wsm.common.platformsupport;

import oracle.wsm.common.platformsupport.services.IPlatformSupport;

/**
 * Stand-in for the policy manager's platform support factory: gives the support of the server
 * that hosts the policy manager, which that server sets when it starts.
 */
public class ServiceSupportFactory {
  private static volatile IPlatformSupport serverSupport;

  /** Set by the hosting server; null when it stops. */
  public static void setServerPlatformSupport(IPlatformSupport support) {
    serverSupport = support;
  }

  /**
   * @return the hosting server's platform support
   * @throws PlatformSupportException when no server has set one
   */
  public static IPlatformSupport getServerPlatformSupportFactory() throws PlatformSupportException {
    IPlatformSupport support = serverSupport;
    if (support == null)
      throw new PlatformSupportException("No server hosts the policy manager");
    return support;
  }
}
