/*
 * Runs the offline connection and session commands of ManagementCommands against fresh folder
 * stores under a JUnit temporary directory. OrderAnnotation runs the one @Order(1) test first,
 * because methods without @Order get a larger default order value. That first test walks one
 * session through begin, abort, begin again and commit, checking the error key of each refused
 * call. The other tests cover seeding of a new store, switching stores while a session is open,
 * and refusing a store folder that does not exist.
 */
package oracle.wsm.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The offline file store and the session life cycle, through ManagementCommands. Each test
 * class runs in a JVM of its own, so the command layer starts with no connection; the first test
 * relies on that.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OfflineSessionTest {

  /**
   * A new test instance is created for each test method, so each test gets its own empty folder
   * and can create "store" under it without a clash.
   */
  @TempDir
  Path dir;

  @Test
  @Order(1)
  public void sessionNeedsConnectionThenRunsItsLifeCycle() throws Exception {
    // No setOfflineConnection call has run yet in this JVM, so the command layer has no connection
    // to open a session on.
    CommandLineException noConnection = assertThrows(CommandLineException.class, ManagementCommands::beginSession);
    assertEquals("WSM-15121", noConnection.getKey());

    Path store = Files.createDirectory(dir.resolve("store"));
    // A null return means the connection was accepted; the store folder is created first because a
    // missing folder is refused.
    assertNull(ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", store.toString(), "/WLS/base_domain"));

    assertEquals(ManagementCommands.BUNDLE.getString("SESSION_CREATED"), ManagementCommands.beginSession());
    // A second begin while a session is already open is refused rather than replacing that
    // session.
    assertEquals("WSM-15015", assertThrows(CommandLineException.class, ManagementCommands::beginSession).getKey());
    assertEquals(List.of(ManagementCommands.BUNDLE.getString("NO_ACTION_IN_SESION")), ManagementCommands.describeSession());
    ManagementCommands.abortSession();
    // The first abort closed the session, so there is nothing left for a second abort to end.
    assertEquals("WSM-15013", assertThrows(CommandLineException.class, ManagementCommands::abortSession).getKey());

    // The overload that takes a resource path opens a session just as the no-argument form does.
    ManagementCommands.beginSession("/WLS/base_domain");
    assertEquals(List.of(ManagementCommands.BUNDLE.getString("NO_ACTION_TO_COMMIT")), ManagementCommands.commitSession());
    // A commit with nothing to do still ends the session, which is why the second commit is
    // refused.
    assertEquals("WSM-15018", assertThrows(CommandLineException.class, ManagementCommands::commitSession).getKey());
  }

  @Test
  public void offlineFileStoreIsSeededAndServesTheManagers() throws Exception {
    Path store = Files.createDirectory(dir.resolve("store"));
    ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", store.toString(), "/WLS/base_domain");

    // Connecting alone is enough for the managers to be available; no session is opened here.
    assertNotNull(ManagementCommands.getUpgradeManager());
    assertTrue(ManagementCommands.getDocumentManager().retrieveDocumentNames("/tokenissuertrusts/%")
                                 .contains("/tokenissuertrusts/oracle-default"));
    // The seeded token issuer trust is written into the store folder as a plain file named after
    // its document path, without the leading slash.
    assertTrue(new File(store.toFile(), "tokenissuertrusts/oracle-default").isFile());
  }

  @Test
  public void switchingTheStoreEndsTheSessionOfTheOldOne() throws Exception {
    Path first = Files.createDirectory(dir.resolve("first"));
    Path second = Files.createDirectory(dir.resolve("second"));
    ManagementCommands.setOfflineConnection(dir.resolve("d1").toString(), "COMPACT", first.toString(), null);
    ManagementCommands.beginSession();
    // This policy set stays uncommitted in the session that belongs to the first store.
    ManagementCommands.createPolicySet("a", "ws-service", "Domain(\"*\")", null, true);

    // Switching to another store while a session is open drops that session, so the policy set "a"
    // is never written.
    ManagementCommands.setOfflineConnection(dir.resolve("d2").toString(), "COMPACT", second.toString(), null);
    ManagementCommands.beginSession();
    ManagementCommands.createPolicySet("b", "ws-service", "Domain(\"*\")", null, true);
    ManagementCommands.commitSession();

    assertTrue(Files.isRegularFile(second.resolve("policysets/global/b")));
    // If the old session had survived the switch, the first store would now hold a policysets
    // folder.
    assertTrue(Files.notExists(first.resolve("policysets")));
  }

  @Test
  public void missingStoreFolderIsRefused() {
    CommandLineException refused =
      assertThrows(CommandLineException.class,
                   () -> ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", dir.resolve("none").toString(), null));
    // The error key is a plain bundle name here, unlike the numbered WSM keys used elsewhere.
    assertEquals("INVALID_REPO_LOCATION", refused.getKey());
  }
}
