/*
 * Shares one server and connection across its tests through static fields set in @BeforeAll.
 * @Order runs the connected test first, because the refused connection in the second test leaves
 * the command layer without a usable document manager. The first test reads the server name, the
 * managers and a policy-set session whose commit lands in the store folder. The second connects to
 * a bare MBean server.
 */
package oracle.wsm.cli.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.management.MBeanServerFactory;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Online: connect to the policy-manager server and run the repository jobs through its MBeans.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ServerConnectionTest {

  @TempDir
  static Path dir;
  static OnlineServer online;

  @BeforeAll
  static void connect() throws Exception {
    online = OnlineServer.connect(dir);
  }

  @AfterAll
  static void stop() throws Exception {
    online.close();
  }

  @Test
  @Order(1)
  public void connectionServesTheServersRepository() throws Exception {
    assertEquals("wsm_test", ManagementCommands.getServerName());
    assertNotNull(ManagementCommands.getUpgradeManager());
    // The trailing % works as a wildcard here, since a full path under the prefix is among the
    // returned names.
    assertTrue(ManagementCommands.getDocumentManager().retrieveDocumentNames("/tokenissuertrusts/%")
                                 .contains("/tokenissuertrusts/oracle-default"));

    // The session holds the create and attach until the commit writes the policy set file into the
    // store.
    ManagementCommands.beginSession();
    ManagementCommands.createPolicySet("online", "ws-service", "Domain('*')", "made online", true);
    ManagementCommands.attachPolicy("oracle/wss_username_token_service_policy");
    ManagementCommands.commitSession();
    Path file = online.store.resolve("policysets/global/online");
    assertTrue(Files.readString(file).contains("oracle/wss_username_token_service_policy"));
    assertTrue(String.join("\n", ManagementCommands.listPolicySets(null)).contains("online"));

    // deleteDocument removes the file without a session.
    ManagementCommands.deleteDocument("/policysets/global/online");
    assertFalse(Files.exists(file));
  }

  @Test
  @Order(2)
  public void aServerWithoutThePolicyManagerIsRefused() {
    // An MBean server with none of the policy-manager MBeans is refused with WSM-15076, and
    // document commands keep failing with the same key afterwards.
    CommandLineException refused = assertThrows(CommandLineException.class,
      () -> ManagementCommands.setServerConnection(MBeanServerFactory.newMBeanServer()));
    assertEquals("WSM-15076", refused.getKey());
    assertEquals("WSM-15076", assertThrows(CommandLineException.class, ManagementCommands::getDocumentManager).getKey());
  }
}
