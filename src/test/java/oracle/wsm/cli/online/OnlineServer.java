package oracle.wsm.cli.online;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import host.PolicyManagerServer;
import oracle.wsm.cli.ManagementCommands;

/**
 * The policy-manager server of a test, on a store and a domain folder under a temporary folder,
 * with the command layer connected to it as the shell's {@code connect} does.
 */
final class OnlineServer implements AutoCloseable {
  final Path store;
  final Path domain;
  final PolicyManagerServer server;
  final JMXConnector connector;

  private OnlineServer(Path dir) throws Exception {
    store = dir.resolve("store");
    domain = Files.createDirectories(dir.resolve("domain"));
    Properties settings = new Properties();
    settings.setProperty(PolicyManagerServer.REPOSITORY, store.toString());
    settings.setProperty(PolicyManagerServer.DOMAIN, domain.toString());
    settings.setProperty(PolicyManagerServer.SERVER_NAME, "wsm_test");
    server = PolicyManagerServer.start(settings);
    connector = JMXConnectorFactory.connect(new JMXServiceURL(server.getJmxUrl()));
  }

  /** Starts a server and connects the command layer to it. */
  static OnlineServer connect(Path dir) throws Exception {
    OnlineServer online = new OnlineServer(dir);
    ManagementCommands.setServerConnection(online.connector.getMBeanServerConnection());
    return online;
  }

  /** A message of the command layer's bundle. */
  static String text(String key, Object... arguments) {
    String text = ManagementCommands.BUNDLE.getString(key);
    return (arguments.length == 0) ? text : MessageFormat.format(text, arguments);
  }

  @Override
  public void close() throws Exception {
    connector.close();
    server.close();
  }
}
