package oracle.wsm.policymanager;

import java.util.StringJoiner;

import javax.management.MBeanServerConnection;

/**
 * Stand-in for the policy manager's URL helpers: the policy manager's base URL from the addresses
 * that the server behind a JMX connection publishes.
 */
public class PolicyManagerUtil {
  /** The path of the policy manager's web application under a server's base URL. */
  private static final String PM_ROOT = "/wsm-pmrest";

  /**
   * @param protocol a URL scheme, e.g. {@code http}
   * @return the server's published addresses of that scheme, comma-separated, or null when none
   */
  public static String getPmUrlFromServiceTable(MBeanServerConnection connection, String protocol) throws Exception {
    StringJoiner urls = new StringJoiner(",");
    String addresses = WLSConfig.lookupHttpHostAddressesForPM(connection);
    for (String url : (addresses == null) ? new String[0] : addresses.split(",")) {
      if (url.trim().startsWith(protocol + "://"))
        urls.add(url.trim());
    }
    return (urls.length() == 0) ? null : urls.toString();
  }
  /**
   * @param urls comma-separated server base URLs
   * @return the policy manager's base URL at the first of them (e.g.
   *         {@code http://localhost:7001/wsm-pmrest}), or null when none is given
   */
  public static String processCommaSeparatedPMUrl(String urls) {
    String url = (urls == null) ? "" : urls.split(",")[0].trim();
    while (url.endsWith("/"))
      url = url.substring(0, url.length() - 1);
    return url.isEmpty() ? null : url.endsWith(PM_ROOT) ? url : url + PM_ROOT;
  }
}
