/*
 * Runs one tenant life cycle on a TenantServer. Activation fails with wrong credentials; with the
 * admin user, t1 is then activated, validated and deactivated. Between those steps, the credential
 * reset and the following setCredentials are checked.
 */
package oracle.wsm.cli.tenant;

import static oracle.wsm.cli.ManagementCommands.*;
import static oracle.wsm.cli.tenant.TenantServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import oracle.wsm.cli.CommandLineException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tenant administration and the credential commands: tenants activated, validated and deactivated on the
 * server, as its user only; new credentials end the open session.
 */
public class TenantAdministrationTest {

  @TempDir
  Path dir;

  @Test
  public void tenantLifeCycleAsTheServersUser() throws Exception {
    try (TenantServer server = new TenantServer(dir)) {
      // With the wrong password, activation fails and no tenant is created.
      setCredentials("admin", "wrong");
      assertEquals("FAILED_TENANT_ACTIVATION", assertThrows(CommandLineException.class,
                                                            () -> activateTenant("t1", "jdbc/t1", "first")).getKey());
      beginSession();
      setRESTConnection("admin", "admin");
      beginSession();
      abortSession();
      assertEquals(List.of(text("ACTIVATE_TENANT", "t1")), activateTenant("t1", "jdbc/t1", "first"));
      // Activating t1 a second time fails.
      assertEquals("FAILED_TENANT_ACTIVATION", assertThrows(CommandLineException.class,
                                                            () -> activateTenant("t1", null, null)).getKey());
      // An active tenant validates with no messages.
      assertEquals(List.of(), validateTenant("t1"));
      resetPMAccessCredentials();
      // After resetPMAccessCredentials, even the active tenant is reported invalid until
      // setCredentials restores the admin user.
      assertEquals("INVALID_TENANT", assertThrows(CommandLineException.class, () -> validateTenant("t1")).getKey());
      setCredentials("admin", "admin");
      assertEquals(List.of(text("DEACTIVATE_TENANT", "t1")), deactivateTenant("t1"));
      assertEquals("INVALID_TENANT", assertThrows(CommandLineException.class, () -> validateTenant("t1")).getKey());
      // A second deactivation fails, and t1 was already reported invalid.
      assertEquals("FAILED_TENANT_DEACTIVATION", assertThrows(CommandLineException.class,
                                                              () -> deactivateTenant("t1")).getKey());
    }
  }
}
