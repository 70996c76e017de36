package oracle.wsm.policymanager;

import javax.management.MBeanServerConnection;

/**
 * Stand-in for the platform type oracle.wsm.policymanager.PolicyManagerUtil: only the members that this program calls.
 */
public class PolicyManagerUtil {
  public static String getPmUrlFromServiceTable(MBeanServerConnection arg0, String arg1) throws Exception {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public static String processCommaSeparatedPMUrl(String arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
}
