package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * Stand-in for the admin server's JMX connector provider of the <code>t3</code> protocol: an
 * admin URL <code>t3://host:port</code> reaches the policy-manager server's JMX connector at
 * <code>service:jmx:rmi:///jndi/rmi://host:port/jmxrmi</code>, with the admin user and password.
 */
public class ClientProvider implements JMXConnectorProvider {

  @Override
  public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException {
    Map<String, Object> env = new HashMap<>(environment);
    Object user = env.get(Context.SECURITY_PRINCIPAL);
    if (user != null) {
      env.put(JMXConnector.CREDENTIALS, new String[] { user.toString(), (String) env.get(Context.SECURITY_CREDENTIALS) });
    }
    return JMXConnectorFactory.newJMXConnector(new JMXServiceURL(
        "service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":" + url.getPort() + "/jmxrmi"), env);
  }
}
