package oracle.wsm.cli.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * C20: the keystore commands are refused in a tenant context (WSM-15165). The tenant context is
 * set by startTenantContext even where the managers of the tenant cannot be built after it.
 */
public class KeystoreTenantRefusalTest {

  @Test
  public void keystoreCommandsAreRefusedInATenantContext() {
    try {
      ManagementCommands.startTenantContext("tenant1");
    } catch (CommandLineException | RuntimeException noTenantManagers) {
      // the context stays set; the keystore commands check it first
    }
    List<Executable> commands =
      List.of(() -> ManagementCommands.exportJKSCertificate("a", "a.pem", null),
              () -> ManagementCommands.exportJKSCertificate("a", "a.pem", null, false),
              () -> ManagementCommands.importJKSCertificate("a", "a.pem", null, null),
              ManagementCommands::listJKSKeystoreAliases,
              () -> ManagementCommands.printJKSCertificate("a"),
              () -> ManagementCommands.deleteJKSKeyStoreEntry("a"),
              () -> ManagementCommands.deleteJKSKeyStoreEntries(List.of("a")));
    for (Executable command : commands) {
      assertEquals("WSM-15165", assertThrows(CommandLineException.class, command).getKey());
    }
  }
}
