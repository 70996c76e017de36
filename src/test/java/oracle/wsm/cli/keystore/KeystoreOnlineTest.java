/*
 * Checks that, once the command layer is connected over JMX to a running policy-manager server,
 * the keystore commands change the keystore file in the domain folder the server was started on.
 * The test makes that keystore with keytool, starts the server with only the DOMAIN setting, and
 * imports the owner's own certificate under a second alias. It then reads the file directly with
 * KeyStore to find the new certificate entry, and after the delete it finds only the original
 * alias.
 */
package oracle.wsm.cli.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import host.PolicyManagerServer;
import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The keystore commands online: over a server connection the keystore commands work on the keystore of the server's
 * domain.
 */
public class KeystoreOnlineTest {

  @TempDir
  Path dir;

  @Test
  public void commandsWorkOnTheServersDomainKeystore() throws Exception {
    Path fmwconfig = Files.createDirectories(dir.resolve("domain/config/fmwconfig"));
    File keystore = fmwconfig.resolve("keystore.jks").toFile();
    // This helper passes its arguments as given, so key password, algorithm and validity are
    // spelled out here.
    keytool("-genkeypair", "-alias", "owner", "-dname", "CN=owner", "-keystore", keystore.toString(), "-storetype", "JKS",
            "-keypass", "changeit", "-keyalg", "RSA", "-validity", "30");
    Files.writeString(fmwconfig.resolve("keystore.password"), "changeit\n");
    Path pem = dir.resolve("owner.pem");
    // The owner's own certificate is exported and imported again as partner, so no second key
    // store is needed.
    keytool("-exportcert", "-rfc", "-alias", "owner", "-keystore", keystore.toString(), "-file", pem.toString());
    Properties settings = new Properties();
    settings.setProperty(PolicyManagerServer.DOMAIN, dir.resolve("domain").toString());
    PolicyManagerServer server = PolicyManagerServer.start(settings);
    // try-with-resources closes the connector first, and finally then stops the server even when
    // an assertion fails.
    try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(server.getJmxUrl()))) {
      ManagementCommands.setServerConnection(connector.getMBeanServerConnection());
      ManagementCommands.importJKSCertificate("partner", pem.toString(), null, null);
      assertEquals(List.of("owner", "partner"), ManagementCommands.listJKSKeystoreAliases());
      // The file is loaded again from disk rather than queried through the commands, showing that
      // the server wrote the domain keystore.
      assertTrue(KeyStore.getInstance(keystore, "changeit".toCharArray()).isCertificateEntry("partner"));
      ManagementCommands.deleteJKSKeyStoreEntry("partner");
      // Collections.list turns the alias enumeration into a list so it can be compared with
      // List.of.
      assertEquals(List.of("owner"),
                   Collections.list(KeyStore.getInstance(keystore, "changeit".toCharArray()).aliases()));
    } finally {
      server.close();
    }
  }

  private void keytool(String... arguments) throws Exception {
    // The path is built from java.home, so the keytool of the running JDK is used.
    List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool"));
    command.addAll(List.of(arguments));
    // Store password and -noprompt are added to every call.
    command.addAll(List.of("-storepass", "changeit", "-noprompt"));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
    assertEquals(0, process.waitFor(), () -> "keytool failed: " + command);
  }
}
