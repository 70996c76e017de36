/*
 * Checks the offline repository reset and upgrade commands against a new file store for each test.
 * Setup commits one policy set of the user's and then deletes one seed policy file. That gives
 * each command a user document to remove or keep and one seed document to recreate. Both commands
 * return a map from document path to what was done, and the tests compare that map with the files
 * left in the store. The last test puts a jar directory next to the store, and the seed then comes
 * from it.
 */
package oracle.wsm.cli.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * resetWSMRepository and upgradeWSMRepository offline, through ManagementCommands on a file
 * store holding a policy set of the user's and lacking one seed policy.
 */
public class RepositoryResetUpgradeTest {
  /**
   * OWN is the policy set that setup commits, and SEED is the seed policy that setup deletes. Both
   * are store paths with a leading slash, which substring(1) drops before they are resolved
   * against the store directory.
   */
  private static final String OWN = "/policysets/global/mine", SEED = "/policies/oracle/log_policy";

  @TempDir
  Path dir;
  Path store;

  @BeforeEach
  public void connect() throws Exception {
    store = Files.createDirectory(dir.resolve("store"));
    // The first argument is the temp directory itself, which is where the last test later creates
    // wsm-seed with its jar.
    ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", store.toString(), "/WLS/base_domain");
    ManagementCommands.beginSession();
    ManagementCommands.createPolicySet("mine", "ws-service", "Domain(\"*\")", null, true);
    ManagementCommands.commitSession();
    // Deleting the file after the commit leaves the seed document missing, so both commands are
    // expected to report it as created.
    Files.delete(store.resolve(SEED.substring(1)));
  }

  @Test
  public void resetRemovesOwnDocumentsAndRestoresTheSeed() throws Exception {
    // Reset deletes the user's set, recreates the missing seed and reports a seed document that
    // was still present as replaced.
    Map<String, String> result = ManagementCommands.resetWSMRepository(false);
    assertEquals("deleted", result.get(OWN));
    assertEquals("created", result.get(SEED));
    assertEquals("replaced", result.get("/tokenissuertrusts/oracle-default"));
    assertFalse(Files.exists(store.resolve(OWN.substring(1))));
    assertTrue(Files.isRegularFile(store.resolve(SEED.substring(1))));
  }

  @Test
  public void upgradeAddsTheMissingSeedAndKeepsOwnDocuments() throws Exception {
    // Upgrade reports a present seed document as unchanged, and its result has no entry for the
    // user's set.
    Map<String, String> result = ManagementCommands.upgradeWSMRepository();
    assertEquals("created", result.get(SEED));
    assertEquals("unchanged", result.get("/tokenissuertrusts/oracle-default"));
    assertFalse(result.containsKey(OWN));
    assertTrue(Files.isRegularFile(store.resolve(OWN.substring(1))));
    assertTrue(Files.isRegularFile(store.resolve(SEED.substring(1))));
  }

  @Test
  public void domainArtifactJarsAreTheSeedAndFailuresNameTheirCommand() throws Exception {
    Path jars = Files.createDirectory(dir.resolve("wsm-seed"));
    jar(jars.resolve("a.jar"), "META-INF" + SEED);
    assertEquals(Map.of(SEED, "created"), ManagementCommands.upgradeWSMRepository());
    ManagementCommands.resetWSMRepository(true);
    assertEquals(Set.of(SEED), Set.copyOf(ManagementCommands.getDocumentManager().retrieveDocumentNames("/**")));

    // The same jar, rewritten with an entry outside META-INF, makes both commands fail, and each
    // fails with its own key.
    jar(jars.resolve("a.jar"), "x.txt");
    assertEquals("WSM_REPOSITORY_UPGRADE_FAILED",
                 assertThrows(CommandLineException.class, ManagementCommands::upgradeWSMRepository).getKey());
    assertEquals("WSM_REPOSITORY_RESET_FAILED",
                 assertThrows(CommandLineException.class, () -> ManagementCommands.resetWSMRepository(false)).getKey());
  }

  private static void jar(Path jar, String entry) throws Exception {
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
      out.putNextEntry(new ZipEntry(entry));
      // Whatever the entry is named, its content is the SEED policy read from the classpath under
      // /seed.
      out.write(RepositoryResetUpgradeTest.class.getResourceAsStream("/seed" + SEED).readAllBytes());
    }
  }
}
