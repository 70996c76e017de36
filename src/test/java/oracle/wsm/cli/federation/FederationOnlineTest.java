/*
 * Runs the federation commands against a PolicyManagerServer started inside the test. It first
 * builds the domain keystore, an IdP key pair and certificate with the JDK keytool, and SAML
 * metadata carrying that certificate, then checks that an offline connection refuses the import.
 * After setServerConnection attaches the server's JMX connection, the test imports, displays,
 * exports and revokes SAML metadata trust, then sets and revokes JWK trust, OpenID discovery trust
 * and a holder-of-key trust key. Each step reads the effect back through the display and
 * keystore-alias commands. Trust documents and the domain keystore are shared state across the
 * steps.
 */
package oracle.wsm.cli.federation;

import static oracle.wsm.cli.ManagementCommands.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import host.PolicyManagerServer;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.util.Formatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The federation commands through the federation MBean of a server started here, on its
 * trust documents and its domain's keystore; refused offline.
 */
public class FederationOnlineTest {

  /**
   * IDP is both the metadata entityID and the alias under which the IdP certificate lands in the
   * domain keystore; DN is the subject of that certificate.
   */
  private static final String IDP = "https://idp.example.com/saml", DN = "CN=IdP Signer,O=Example", CTX = "/WLS/domain";

  @TempDir
  Path dir;

  @Test
  public void metadataJwkAndDiscoveryTrustIsSetAndRevoked() throws Exception {
    // The domain keystore and its password file go under domain/config/fmwconfig, the domain
    // directory the server is started with below. The password matches the -storepass that keytool
    // passes.
    Path security = Files.createDirectories(dir.resolve("domain/config/fmwconfig"));
    keytool("-genkeypair", "-alias", "owner", "-dname", "CN=owner", "-keystore", security.resolve("keystore.jks"));
    Files.writeString(security.resolve("keystore.password"), "changeit\n");
    // The IdP key lives in its own PKCS12 file; only its exported certificate, Base64-encoded,
    // goes into the metadata.
    keytool("-genkeypair", "-alias", "idp", "-dname", DN, "-keystore", dir.resolve("idp.p12"));
    Path cer = dir.resolve("idp.cer");
    keytool("-exportcert", "-alias", "idp", "-keystore", dir.resolve("idp.p12"), "-file", cer);
    String encoded = Base64.getEncoder().encodeToString(Files.readAllBytes(cer));
    String metadata = write("idp.xml", "<md:EntityDescriptor xmlns:md='urn:oasis:names:tc:SAML:2.0:metadata' entityID='" + IDP
      + "'><md:IDPSSODescriptor><md:KeyDescriptor use='signing'><ds:KeyInfo xmlns:ds='http://www.w3.org/2000/09/xmldsig#'>"
      + "<ds:X509Data><ds:X509Certificate>" + encoded + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
      + "</md:IDPSSODescriptor></md:EntityDescriptor>");

    setOfflineConnection(dir.toString(), "COMPACT", Files.createDirectory(dir.resolve("offline")).toString(), "/WLS/base_domain");
    // On an offline connection the import fails with FEDERATION_SERVICE_UNAVAILABLE before the
    // metadata is read, even with a null context.
    assertEquals("FEDERATION_SERVICE_UNAVAILABLE", key(() -> importFederationMetadata(null, metadata, null, null, null, null)));

    Properties settings = new Properties();
    settings.setProperty(PolicyManagerServer.DOMAIN, dir.resolve("domain").toString());
    settings.setProperty(PolicyManagerServer.REPOSITORY, dir.resolve("store").toString());
    PolicyManagerServer server = PolicyManagerServer.start(settings);
    try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(server.getJmxUrl()))) {
      setServerConnection(connector.getMBeanServerConnection());
      String missing = dir.resolve("missing.xml").toString();
      assertEquals("FEDERATION_FILE_NOT_FOUND", key(() -> importFederationMetadata(CTX, missing, null, null, null, null)));

      // The trust lands under dns.sv and the certificate is imported into the domain keystore
      // under the entity ID. The attribute rule keyed by the certificate DN maps mail to uid.
      List<String> imported = importFederationMetadata(CTX, metadata, "mail", List.of("*@example.com"), "mail", "uid");
      assertTrue(imported.contains(msg("TRUST_ISSUER_ADDED", IDP, "dns.sv")), imported.toString());
      assertTrue(imported.contains(msg("KEYSTORE_CERTIFICATE_IMPORTED", DN, IDP)), imported.toString());
      assertTrue(displayTokenIssuerTrust("dns.sv", IDP, CTX).contains(msg("TRUST_DISPLAY_KEY", "dn", DN, "true")));
      assertTrue(displayTokenIssuerTrustAttributeRule(DN, IDP, CTX).contains(msg("TRUST_DISPLAY_MAPPING", "mail", "uid")));
      assertTrue(listJKSKeystoreAliases().contains(IDP));

      String exported = dir.resolve("out.xml").toString(), signed = dir.resolve("signed.xml").toString();
      // The unsigned export carries the imported certificate bytes unchanged.
      exportFederationMetadata("dns.sv", IDP, false, null, null, exported);
      assertTrue(Files.readString(Path.of(exported)).contains(encoded));
      // Signing with the domain key "owner" puts a SignatureValue element into the output.
      exportFederationMetadata("dns.sv", "https://wsm.example.com", true, List.of("owner"), null, signed);
      assertTrue(Files.readString(Path.of(signed)).contains("<ds:SignatureValue>"));

      // Revoking the same metadata removes the issuer, the attribute rule and the keystore alias.
      List<String> revoked = revokeFederationMetadata(CTX, metadata);
      assertTrue(revoked.contains(msg("TRUST_ISSUER_DELETED", IDP, "dns.sv")), revoked.toString());
      assertTrue(revoked.contains(msg("TRUST_ATTRIBUTE_RULE_DELETED", DN, IDP)), revoked.toString());
      assertFalse(listJKSKeystoreAliases().contains(IDP));

      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      RSAPublicKey rsa = (RSAPublicKey) generator.generateKeyPair().getPublic();
      Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
      // The JWK carries the RSA modulus and exponent in Base64url without padding, with kid k1,
      // which the set command reports as "[k1]".
      String jwk = write("keys.json", "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"k1\",\"n\":\"" + url.encodeToString(rsa.getModulus().toByteArray())
        + "\",\"e\":\"" + url.encodeToString(rsa.getPublicExponent().toByteArray()) + "\"}]}");
      String jwt = "https://jwt.example.com";
      assertTrue(setJWKTokenIssuerTrust("jwk.jwt", jwt, jwk, "sub", null, null, null, "3600", null)
                   .contains(msg("TRUST_KEYS_SET", "kid", jwt, "jwk.jwt", "[k1]")));
      assertTrue(displayTokenIssuerTrust("jwk.jwt", jwt, CTX).contains(msg("TRUST_DISPLAY_KEY", "kid", "k1", "true")));
      assertTrue(revokeJWKTokenIssuerTrust("jwk.jwt", jwt, null).contains(msg("TRUST_ISSUER_DELETED", jwt, "jwk.jwt")));

      // Expected display line for a discovery trust: its keys come from the jwks_uri of the
      // discovery document with a refresh of 600.
      String op = "https://op.example.com", keys = msg("TRUST_DISPLAY_TRUSTED_KEYS", "jwk.jwt", "jwk", "600", op + "/jwks");
      String discovery = write("openid.json", "{\"issuer\":\"" + op + "\",\"jwks_uri\":\"" + op + "/jwks\"}");
      // The context and issuer are null here; the discovery document supplies the issuer.
      assertTrue(importDiscoveryMetadata(null, null, discovery, "op-key", null, "sub", null, null, null, "600", null).contains(keys));
      assertTrue(displayTokenIssuerTrust("jwk.jwt", op, CTX).contains(keys));
      assertTrue(revokeDiscoveryMetadata(null, null, discovery, null).contains(msg("TRUST_ISSUER_DELETED", op, "jwk.jwt")));

      // A certificate file with alias "partner" becomes a DN trust key under dns.hok and a
      // keystore alias of that name.
      assertTrue(setWSMTrustConfiguration("dns.hok", "partner", cer.toString(), "partner", null, "uid", null, null, null, null)
                   .contains(msg("TRUST_KEY_ADDED", "dn", DN, "partner")));
      assertTrue(listJKSKeystoreAliases().contains("partner"));
      assertTrue(revokeWSMTrustConfiguration("dns.hok", "partner", "partner", null).contains(msg("TRUST_KEY_DELETED", "dn", DN, "partner")));
    } finally {
      server.close();
    }
  }

  private String write(String name, String text) throws Exception {
    // Returns the path of the written file as a string, the form the commands take.
    return Files.writeString(dir.resolve(name), text).toString();
  }

  private void keytool(Object... arguments) throws Exception {
    // Runs the keytool of the running JDK, so no keytool on the PATH is needed.
    List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool"));
    for (Object argument : arguments)
      command.add(argument.toString());
    command.addAll(List.of("-storepass", "changeit", "-noprompt"));
    // Only key generation needs the algorithm and key password, so exports skip them.
    if ("-genkeypair".equals(arguments[0]))
      command.addAll(List.of("-keyalg", "RSA", "-keypass", "changeit"));
    // Output goes to a log file so the process cannot block on a full pipe; a non-zero exit fails
    // the test with the full command line.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
    assertEquals(0, process.waitFor(), () -> "keytool failed: " + command);
  }

  private static String msg(String key, Object... arguments) {
    return Formatter.formatMessage(key, arguments);
  }

  private static String key(Executable command) {
    return assertThrows(CommandLineException.class, command).getKey();
  }
}
