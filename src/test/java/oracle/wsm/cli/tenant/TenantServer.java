/*
 * Starts a PolicyManagerServer on a store under the given directory, connects to it over JMX and
 * gives that connection to ManagementCommands. close shuts the connector and then the server.
 */
package oracle.wsm.cli.tenant;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import host.PolicyManagerServer;
import oracle.wsm.cli.ManagementCommands;

/** The policy-manager server of a test, with the command layer connected to it as the shell's {@code connect} does. */
final class TenantServer implements AutoCloseable {
  /**
   * The repository directory, dir/store, which tests read directly to see where documents land.
   */
  final Path store;
  private final PolicyManagerServer server;
  private final JMXConnector connector;

  TenantServer(Path dir) throws Exception {
    store = dir.resolve("store");
    Properties settings = new Properties();
    settings.setProperty(PolicyManagerServer.REPOSITORY, store.toString());
    // The domain directory is dir itself, so the store lies inside it.
    settings.setProperty(PolicyManagerServer.DOMAIN, dir.toString());
    server = PolicyManagerServer.start(settings);
    connector = JMXConnectorFactory.connect(new JMXServiceURL(server.getJmxUrl()));
    ManagementCommands.setServerConnection(connector.getMBeanServerConnection());
  }

  static String text(String key, Object... arguments) {
    // Formats a bundle message the same way the commands print it, so tests can build expected
    // lines.
    return MessageFormat.format(ManagementCommands.BUNDLE.getString(key), arguments);
  }

  @Override
  public void close() throws Exception {
    // The connector is closed before the server it is connected to.
    connector.close();
    server.close();
  }
}
