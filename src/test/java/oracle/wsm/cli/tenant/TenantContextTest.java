/*
 * Activates t1 on a TenantServer and creates a global policy set. It then creates a set inside
 * t1's context and checks where that set is stored and which sets are listed inside and outside
 * the context.
 */
package oracle.wsm.cli.tenant;

import static oracle.wsm.cli.ManagementCommands.*;
import static oracle.wsm.cli.tenant.TenantServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import oracle.wsm.cli.CommandLineException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A tenant context sends the repository commands to the server in the tenant, which sees its
 * own documents and the global ones; ending it goes back to the global ones.
 */
public class TenantContextTest {

  @TempDir
  Path dir;

  @Test
  public void tenantContextKeepsTheTenantsDocuments() throws Exception {
    try (TenantServer server = new TenantServer(dir)) {
      setRESTConnection("admin", "admin");
      activateTenant("t1", "jdbc/t1", "first");
      beginSession();
      createPolicySet("gset", "ws-service", "Domain(\"*\")", "global", true);
      // The context cannot start while a session is still open, so the start fails before the
      // commit and succeeds after it.
      assertEquals("WSM-15162", assertThrows(CommandLineException.class, () -> startTenantContext("t1")).getKey());
      commitSession();

      assertEquals(text("WSM_START_TENANT_CONTEXT", "t1"), startTenantContext("t1"));
      beginSession();
      createPolicySet("tset", "ws-service", "Domain(\"*\")", "tenant", true);
      commitSession();
      // Documents of the tenant go under .partitions/t1 in the server's store.
      assertTrue(Files.exists(server.store.resolve(".partitions/t1/policysets/global/tset")));
      assertTrue(listed("tset") && listed("gset"));
      // The description of the context repeats the name, JNDI name and description given at
      // activation.
      assertEquals(List.of(text("TENANT_CONTEXT_NAME", "t1"), text("TENANT_CONTEXT_JNDI", "jdbc/t1"),
                           text("TENANT_CONTEXT_DESCRIPTION", "first")), describeTenantContextName());

      assertEquals(text("WSM_END_TENANT_CONTEXT", "t1"), endTenantContext("t1"));
      assertTrue(listed("gset"));
      assertFalse(listed("tset"));
    }
  }

  private static boolean listed(String name) throws CommandLineException {
    // A set counts as listed only when a line starts with its name followed by a space, so a
    // longer name sharing the prefix does not match.
    return listPolicySets(null).stream().anyMatch(line -> line.startsWith(name + " "));
  }
}
