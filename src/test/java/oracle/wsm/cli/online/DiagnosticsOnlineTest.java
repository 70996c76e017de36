/*
 * Drives checkWSMStatus against a server started through OnlineServer while the test changes the
 * server's domain and store folders, so each check result follows a known state. The arguments are
 * positional: a component name, an unused slot, a detail flag, a value given only with PM_HISTORY,
 * a target name and a report file. The checks move from a missing keystore, to an empty one with
 * its password, to a broken policy set, a missing store, and finally a configured credential store
 * user.
 */
package oracle.wsm.cli.online;

import static oracle.wsm.cli.online.OnlineServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * checkWSMStatus runs the server's health checks on its own state.
 */
public class DiagnosticsOnlineTest {

  @TempDir
  Path dir;

  @Test
  public void checksFollowTheServersState() throws Exception {
    try (OnlineServer online = OnlineServer.connect(dir)) {
      // An unknown component name returns only the INVALID_COMPONENT message.
      assertEquals(text("INVALID_COMPONENT", "BOGUS"), ManagementCommands.checkWSMStatus("BOGUS", null, false, null, null, null));
      // A target other than the server's name wsm_test makes the report end with the
      // does-not-exist message.
      assertTrue(ManagementCommands.checkWSMStatus(null, null, false, null, "other", null)
                                   .endsWith(text("HEALTH_CHECK_TARGET_DOES_NOT_EXIST", "other")));

      // Only the folder is created, so the full check reports the missing keystore.jks and ends in
      // failure.
      Path security = Files.createDirectories(online.domain.resolve("config/fmwconfig"));
      String all = ManagementCommands.checkWSMStatus(null, null, false, null, null, null);
      assertTrue(all.contains("keystore " + security.resolve("keystore.jks") + " does not exist."));
      assertTrue(all.endsWith(text("HEALTH_CHECK_FAILED")));

      // An empty store saved as keystore.jks is enough for the check to open it and report 0
      // entries.
      KeyStore keystore = KeyStore.getInstance("PKCS12");
      keystore.load(null, null);
      try (OutputStream out = Files.newOutputStream(security.resolve("keystore.jks"))) {
        keystore.store(out, "changeit".toCharArray());
      }
      Files.writeString(security.resolve("keystore.password"), "changeit\n");
      // With keystore and password file in place, each listed component passes in detail mode.
      for (String component : List.of("AGENT", "WSM_PM", "CREDSTORE", "PM_URL", "PM_USER", "PM_HISTORY", "OAUTH2"))
        assertTrue(ManagementCommands.checkWSMStatus(component, null, true, null, null, null).endsWith(text("HEALTH_CHECK_PASSED")));

      Path report = dir.resolve("report.txt");
      // With a report path the output goes to that file, and the call returns the file's text, a
      // newline and the redirect message.
      String verbose = ManagementCommands.checkWSMStatus(null, null, true, null, "wsm_test", report.toString());
      assertEquals(Files.readString(report) + "\n" + text("OUTPUT_REDIRECT_SUCCESS", report.toString()), verbose);
      assertTrue(verbose.contains("keystore.jks opened: 0 entries."));
      assertTrue(verbose.contains(text("HEALTH_CHECK_TARGET_PASSED", "wsm_test")));

      // A policy set that attaches a policy absent from the repository makes the AGENT check name
      // both.
      ManagementCommands.getDocumentManager().writeDocuments(null, List.of(
        "<sca:policySet xmlns:sca='http://docs.oasis-open.org/ns/opencsa/sca/200912' xmlns:wsp='http://www.w3.org/ns/ws-policy'" +
        " name='broken' appliesTo='ws-service'><wsp:PolicyReference URI='oracle/missing_policy'/></sca:policySet>"), "WRITE_NEW");
      assertTrue(ManagementCommands.checkWSMStatus("AGENT", null, false, null, null, null)
                                   .contains("The policy set broken attaches the policy oracle/missing_policy, which the repository does not hold."));

      // The store is moved away only for the WSM_PM call and restored before any assertion runs.
      Path away = Files.move(online.store, dir.resolve("away"));
      String pm = ManagementCommands.checkWSMStatus("WSM_PM", null, false, null, null, null);
      Files.move(away, online.store);
      assertTrue(pm.endsWith(text("HEALTH_CHECK_FAILED")));
      // After the folder is back, PM_HISTORY given 1 still reports the failure seen while the
      // store was missing.
      assertTrue(ManagementCommands.checkWSMStatus("PM_HISTORY", null, false, "1", null, null)
                                   .contains(" did not answer: The repository folder " + online.store + " does not exist"));

      // The credential store configuration is pointed into the domain's fmwconfig folder before
      // updateCredstore stores the policy manager user that PM_USER then reports.
      System.setProperty("oracle.security.jps.config", security.resolve("jps-config-jse.xml").toString());
      ManagementCommands.updateCredstore("wsm-pm", "pm-user", "pmadmin", "secret", null);
      assertTrue(ManagementCommands.checkWSMStatus("PM_USER", null, true, null, null, null)
                                   .contains("The policy manager user pmadmin is configured"));
    }
  }
}
