/*
 * Tests the keystore commands of ManagementCommands against an offline domain that is rebuilt for
 * each test. makeDomain runs the JDK's keytool to create a JKS keystore holding one key pair in
 * the domain's config/fmwconfig folder and writes its password file beside it. It then makes a
 * second key pair in a separate file, exports that certificate as PEM, and points the command
 * layer at the domain with setOfflineConnection. The first test imports, lists, prints, exports
 * and deletes in sequence, and each step relies on the keystore state the previous step left. The
 * second test shows that exporting an unknown alias is refused without writing a file.
 */
package oracle.wsm.cli.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;
import oracle.wsm.cli.util.Formatter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The keystore commands, through ManagementCommands on an offline domain whose keystore and
 * certificate file keytool makes.
 */
public class KeystoreCommandsTest {

  /**
   * Serves as store and key password for every keytool call and as the content of the domain's
   * keystore.password file, so the commands can open the keystore the setup made.
   */
  private static final String PASSWORD = "changeit";

  /**
   * JUnit gives each test a new folder, so every test starts from a keystore holding only the
   * owner entry.
   */
  @TempDir
  Path dir;

  /**
   * The partner certificate in PEM form, set in makeDomain and used by both tests as import source
   * and export reference.
   */
  private Path certificate;

  @BeforeEach
  public void makeDomain() throws Exception {
    Path fmwconfig = Files.createDirectories(dir.resolve("domain/config/fmwconfig"));
    // The domain keystore is forced to JKS; the partner store below gives no -storetype, so
    // keytool's default store type applies there.
    keytool("-genkeypair", "-alias", "owner", "-dname", "CN=owner", "-keystore", fmwconfig.resolve("keystore.jks"),
            "-storetype", "JKS");
    // The password is written followed by a newline, and the commands are expected to open the
    // keystore with this file.
    Files.writeString(fmwconfig.resolve("keystore.password"), PASSWORD + "\n");
    // The partner key pair lives outside the domain, so the domain keystore starts with owner
    // alone; this subject is what printJKSCertificate must show later.
    keytool("-genkeypair", "-alias", "partner", "-dname", "CN=partner,O=Example", "-keystore", dir.resolve("partner.p12"));
    certificate = dir.resolve("partner.pem");
    // -rfc writes the certificate as PEM text.
    keytool("-exportcert", "-rfc", "-alias", "partner", "-keystore", dir.resolve("partner.p12"), "-file", certificate);
    Path store = Files.createDirectory(dir.resolve("store"));
    ManagementCommands.setOfflineConnection(dir.resolve("domain").toString(), "COMPACT", store.toString(), "/WLS/base_domain");
  }

  @Test
  public void certificateIsImportedListedPrintedExportedAndDeleted() throws Exception {
    // With null type and password the import returns one message naming the source file and the
    // alias it stored under.
    assertEquals(List.of(Formatter.formatMessage("KEYSTORE_CERTIFICATE_IMPORTED", certificate.toString(), "partner")),
                 ManagementCommands.importJKSCertificate("partner", certificate.toString(), null, null));
    // The key entry owner stays and the imported certificate is added as a second alias.
    assertEquals(List.of("owner", "partner"), ManagementCommands.listJKSKeystoreAliases());
    assertTrue(ManagementCommands.printJKSCertificate("partner")
                                 .contains(Formatter.formatMessage("KEYSTORE_CERTIFICATE_SUBJECT", "CN=partner,O=Example")));

    Path exported = dir.resolve("exported.pem");
    ManagementCommands.exportJKSCertificate("partner", exported.toString(), "X.509");
    // Parsed certificates are compared rather than file text, so only the encoded certificate has
    // to match.
    assertEquals(read(certificate), read(exported));

    ManagementCommands.deleteJKSKeyStoreEntry("partner");
    assertEquals(List.of("owner"), ManagementCommands.listJKSKeystoreAliases());
    // Deleting the same alias twice fails with the KEYSTORE_ALIAS_NOT_FOUND key instead of
    // returning quietly.
    assertEquals("KEYSTORE_ALIAS_NOT_FOUND",
                 assertThrows(CommandLineException.class, () -> ManagementCommands.deleteJKSKeyStoreEntry("partner")).getKey());

    // Re-importing with an explicit type and password, then under a second alias from the same
    // file, leaves three entries.
    ManagementCommands.importJKSCertificate("partner", certificate.toString(), "X.509", PASSWORD);
    ManagementCommands.importJKSCertificate("second", certificate.toString(), null, null);
    // Given OWNER, the call returns two items and afterwards only owner remains, so partner and
    // second are the entries removed while the upper-case name keeps owner.
    assertEquals(2, ManagementCommands.deleteJKSKeyStoreEntries(List.of("OWNER")).size());
    assertEquals(List.of("owner"), ManagementCommands.listJKSKeystoreAliases());
  }

  @Test
  public void exportOfAMissingAliasIsRefused() throws Exception {
    // The target file is never created, which the last assertion checks.
    String file = dir.resolve("none.pem").toString();
    CommandLineException refused =
      assertThrows(CommandLineException.class, () -> ManagementCommands.exportJKSCertificate("none", file, null));
    assertEquals("KEYSTORE_ALIAS_NOT_FOUND", refused.getKey());
    // The four-argument form with false returns the refusal's message as a one-item list instead
    // of throwing.
    assertEquals(List.of(refused.getMessage()), ManagementCommands.exportJKSCertificate("none", file, null, false));
    assertTrue(Files.notExists(Paths.get(file)));
  }

  /**
   * Parses one certificate from the file so two files can be compared by certificate equality.
   */
  private static Certificate read(Path file) throws Exception {
    try (InputStream in = Files.newInputStream(file)) {
      return CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }

  /**
   * Runs the keytool of the running JDK; each argument goes through toString so Path values can be
   * passed directly.
   */
  private void keytool(Object... arguments) throws Exception {
    List<String> command = new ArrayList<String>();
    command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
    for (Object argument : arguments) {
      command.add(argument.toString());
    }
    // Every call gets the store password and -noprompt, so keytool never waits for input.
    command.addAll(List.of("-storepass", PASSWORD, "-noprompt"));
    // Only key generation gets the key password, RSA with 2048 bits and a 30-day validity.
    if (command.contains("-genkeypair")) {
      command.addAll(List.of("-keypass", PASSWORD, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30"));
    }
    // Output and errors go to keytool.log in the test folder, and each call overwrites the
    // previous log.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
    // A non-zero exit fails the test with the full command line in the message.
    assertEquals(0, process.waitFor(), () -> "keytool failed: " + command);
  }
}
