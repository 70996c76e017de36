package oracle.wsm.policymanager;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Stand-in for the policy manager's view of the application server's configuration: the HTTP
 * addresses of the server that hosts the policy manager, read through a JMX connection.
 */
public class WLSConfig {
  /** The server's runtime service MBean, whose attribute {@code HttpAddresses} lists its HTTP base URLs. */
  static final String RUNTIME_SERVICE =
    "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";

  /**
   * @return the comma-separated HTTP base URLs of the server behind the connection, or null when
   *         there is no connection or it does not tell them
   */
  public static String lookupHttpHostAddressesForPM(MBeanServerConnection connection) {
    try {
      return (connection == null) ? null : (String) connection.getAttribute(new ObjectName(RUNTIME_SERVICE), "HttpAddresses");
    } catch (Exception e) {
      return null;
    }
  }
}
