/*
 * Checks that upgradeWSMRepository and resetWSMRepository, run through the server's upgrade
 * manager, change the store folder right away and return a status for each document path. The
 * upgrade restores a deleted seed policy with identical content and reports other seed documents
 * unchanged. The reset deletes a policy set that the seed does not hold and replaces seed
 * documents.
 */
package oracle.wsm.cli.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository upgrade and reset through the server's upgrade manager MBean, which
 * apply at once.
 */
public class RepositoryUpgradeOnlineTest {

  @TempDir
  Path dir;

  @Test
  public void upgradeAndResetApplyToTheServersStore() throws Exception {
    try (OnlineServer online = OnlineServer.connect(dir)) {
      // The seed policy's text is kept so the upgrade can be shown to write the same content back.
      Path seedPolicy = online.store.resolve("policies/oracle/log_policy");
      String policy = Files.readString(seedPolicy);
      Files.delete(seedPolicy);
      Map<String, String> upgraded = ManagementCommands.upgradeWSMRepository();
      assertEquals("created", upgraded.get("/policies/oracle/log_policy"));
      assertEquals("unchanged", upgraded.get("/tokenissuertrusts/oracle-default"));
      assertEquals(policy, Files.readString(seedPolicy));

      // The policy set is written directly through the document manager, without a session.
      ManagementCommands.getDocumentManager().writeDocuments(null, List.of(
        "<sca:policySet xmlns:sca='http://docs.oasis-open.org/ns/opencsa/sca/200912' name='extra' appliesTo='ws-service'/>"),
        "WRITE_NEW");
      assertTrue(Files.exists(online.store.resolve("policysets/global/extra")));
      // The result maps each path to what the reset did to it: extra is deleted and the seed
      // policy replaced.
      Map<String, String> reset = ManagementCommands.resetWSMRepository(false);
      assertEquals("deleted", reset.get("/policysets/global/extra"));
      assertEquals("replaced", reset.get("/policies/oracle/log_policy"));
      assertFalse(Files.exists(online.store.resolve("policysets/global/extra")));
    }
  }
}
