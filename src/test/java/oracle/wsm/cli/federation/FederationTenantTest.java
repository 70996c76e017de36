/*
 * Sets JWK token issuer trust inside a tenant context on a server that runs in the test. The steps
 * run in a fixed order: JMX connection, REST login, tenant activation, then the tenant context,
 * since the commands reach the federation service over HTTP only once that context is open. The
 * file checks confirm that only the tenant's trust document, under the repository's partition
 * directory, receives the key, and the global document does not.
 */
package oracle.wsm.cli.federation;

import static oracle.wsm.cli.ManagementCommands.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import host.PolicyManagerServer;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.util.Formatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The federation commands in a tenant context: they reach the server's federation service over
 * HTTP and change the tenant's trust document only.
 */
public class FederationTenantTest {

  @TempDir
  Path dir;

  @Test
  public void tenantTrustIsSetOverHttp() throws Exception {
    // A fixed EC P-256 public key with kid e1, which the set command reports as "[e1]".
    String ec = "{\"keys\":[{\"kty\":\"EC\",\"crv\":\"P-256\",\"kid\":\"e1\",\"x\":\"MKBCTNIcKUSDii11ySs3526iDZ8AiTo7Tu6KPAqv7D4\","
      + "\"y\":\"4Etl6SRW2YiLUrN5vfvVHuhp7x8PxltmWWlbbM4IFyM\"}]}";
    Path jwk = Files.writeString(dir.resolve("keys.json"), ec);
    Properties settings = new Properties();
    // Only the domain is set, and the repository checks below expect it under wsm-repository in
    // that directory.
    settings.setProperty(PolicyManagerServer.DOMAIN, dir.toString());
    PolicyManagerServer server = PolicyManagerServer.start(settings);
    try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(server.getJmxUrl()))) {
      setServerConnection(connector.getMBeanServerConnection());
      setRESTConnection("admin", "admin");
      activateTenant("t1", "jdbc/t1", "first");
      startTenantContext("t1");
      String issuer = "https://tenant.example.com";
      assertTrue(setJWKTokenIssuerTrust("jwk.jwt", issuer, jwk.toString(), null, null, null, null, null, null)
                   .contains(Formatter.formatMessage("TRUST_KEYS_SET", "kid", issuer, "jwk.jwt", "[e1]")));
      // The tenant's document under .partitions/t1 holds the new key id.
      assertTrue(Files.readString(dir.resolve("wsm-repository/.partitions/t1/tokenissuertrusts/oracle-default")).contains(">e1<"));
      // Revoking an issuer the tenant does not trust fails with FEDERATION_FAILED.
      assertEquals("FEDERATION_FAILED", assertThrows(CommandLineException.class,
        () -> revokeJWKTokenIssuerTrust("jwk.jwt", "https://other.example.com", null)).getKey());
      endTenantContext("t1");
      // After the tenant context ends, the domain-wide trust document does not contain the
      // tenant's issuer.
      assertFalse(Files.readString(dir.resolve("wsm-repository/tokenissuertrusts/oracle-default")).contains(issuer));
    } finally {
      server.close();
    }
  }
}
