package oracle.wsm.policymanager;

import javax.management.MBeanServerConnection;

/**
 * Stand-in for the platform type oracle.wsm.policymanager.WLSConfig: only the members that this program calls.
 */
public class WLSConfig {
  public static String lookupHttpHostAddressesForPM(MBeanServerConnection arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
}
