/*
 * Checks the one-argument setOfflineConnection, which reads the data source settings in the
 * domain's config folder and keeps documents in the H2 database named there. A committed policy
 * set is absent after switching to a file store and present again after reconnecting to the
 * domain, so it lives in the database. A domain whose settings lack the entry the first test uses
 * is refused with MDS_INSTANCE_NOT_FOUND.
 */
package oracle.wsm.cli.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The offline database mode (setOfflineConnection/1): the domain's data source settings name an H2
 * database file that keeps the documents.
 */
public class OfflineDatabaseTest {

  @TempDir
  Path dir;

  /**
   * Writes wsm-datasources.properties under name/config and returns the name folder as the domain.
   */
  private Path domain(String name, String settings) throws Exception {
    Path config = Files.createDirectories(dir.resolve(name).resolve("config"));
    Files.writeString(config.resolve("wsm-datasources.properties"), settings);
    return config.getParent();
  }

  @Test
  public void policySetCommittedToTheDatabaseIsThereOnTheNextConnection() throws Exception {
    // Each key is the data source name followed by url or databaseName, and the H2 database file
    // lives in the temporary folder.
    Path domain = domain("db", "OWSM MDS Schema.url=jdbc:h2:" + dir.resolve("wsm").toAbsolutePath() +
                               "\nOWSM MDS Schema.databaseName=WSM\n");
    ManagementCommands.setOfflineConnection(domain.toString());
    ManagementCommands.beginSession();
    ManagementCommands.createPolicySet("dbset", "ws-service", "Domain(\"*\")", null, true);
    ManagementCommands.commitSession();

    Path other = Files.createDirectory(dir.resolve("store"));
    // Switching to a file store shows the set is not there, then reconnecting to the domain brings
    // it back from the database.
    ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", other.toString(), null);
    assertTrue(ManagementCommands.getDocumentManager().retrieveDocumentNames("/policysets/global/dbset").isEmpty());
    ManagementCommands.setOfflineConnection(domain.toString());
    assertTrue(String.join("\n", ManagementCommands.listPolicySets("ws-service")).contains("dbset"));
  }

  @Test
  public void domainWithoutTheComponentsDataSourceIsRefused() throws Exception {
    Path domain = domain("none", "Other Schema.url=jdbc:h2:" + dir.resolve("other").toAbsolutePath() + "\n");
    CommandLineException refused =
      assertThrows(CommandLineException.class, () -> ManagementCommands.setOfflineConnection(domain.toString()));
    assertEquals("MDS_INSTANCE_NOT_FOUND", refused.getKey());
  }
}
