/*
 * Exercises the configuration commands of ManagementCommands against an offline file store, which
 * offline() creates under the per-test temporary directory before the commands run; the bootstrap
 * test instead works on a wsm-config.xml it writes itself. The set helper wraps setConfiguration,
 * and stored reads a saved document back through ResourceMarshaller into
 * "category/name=[values][groups]" strings, so assertions compare document content rather than raw
 * XML. Expected messages are built with Formatter through text, so they follow the message
 * catalogue, and key returns the key of the CommandLineException a command throws.
 */
package oracle.wsm.cli.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.PolicyManagerServer;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.schema.Property;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configuration (display and set, restore of the trust names, set through an admin URL, the
 * bootstrap file), through ManagementCommands on an offline file store, then the validation branches.
 */
public class ConfigurationCommandsTest {
  /**
   * Context passed to the offline connection and to every command; its segments also give the
   * document path, so it is stored at configuration/WLS/base_domain under the store.
   */
  static final String CTX = "/WLS/base_domain";

  @TempDir
  Path dir;

  @Test
  public void setPropertiesThenDisplayThem() throws Exception {
    Path store = offline();
    // With no document stored yet, display still answers: its first line reports the missing
    // document and the remaining lines list the defaults, such as cacheMaxEntries at 500.
    List<String> defaults = ManagementCommands.displayConfiguration(CTX, null, null);
    assertEquals(text("PROPERTY_DOCUMENT_NOT_FOUND", CTX), defaults.get(0));
    assertTrue(shows(defaults, "cacheMaxEntries\\s+PolicyAccess\\s+500"));

    // The first set of a property returns three messages in order: property added, value added,
    // then document created, because the document did not exist before.
    assertEquals(List.of(text("PROPERTY_ADDED", "cacheMaxEntries", "PolicyAccess"),
                         text("PROPERTY_VALUE_ADDED", List.of("800"), "cacheMaxEntries", "PolicyAccess"),
                         text("PROPERTY_DOCUMENT_CREATED", CTX)),
                 set(CTX, "PolicyAccess", "cacheMaxEntries", null, "800"));
    set(CTX, "Security", "signatureAlgorithms", null, "rsa-sha1", "rsa-sha384");
    set(CTX, "SAML", "trustedIssuerDNs", "g1", "CN=a", "CN=b");
    set(CTX, "PolicyAccess", "cacheMaxEntries", null, "900");
    // Grouped values land in the second bracket as group then values, so g1 with CN=a and CN=b
    // reads "[g1[CN=a, CN=b]]". cacheMaxEntries keeps only the later value, 900, and the expected
    // order places it after the other two properties.
    assertEquals(List.of("Security/signatureAlgorithms=[rsa-sha1, rsa-sha384][]", "SAML/trustedIssuerDNs=[][g1[CN=a, CN=b]]",
                         "PolicyAccess/cacheMaxEntries=[900][]"), stored(store.resolve("configuration/WLS/base_domain")));
    // Setting a property also creates a domain resource entry for the context, besides the
    // configuration document.
    assertTrue(Files.exists(store.resolve("resources/DOMAIN/WLS/base_domain")));

    List<String> shown = ManagementCommands.displayConfiguration(CTX, null, null);
    // After the set, display names the document as its source and joins several values with commas
    // and no spaces. Properties never set, such as cacheRefreshInterval, still show their
    // defaults, and seedRevision is not listed.
    assertTrue(shows(shown, "Source: " + CTX) && shows(shown, "signatureAlgorithms\\s+Security\\s+rsa-sha1,rsa-sha384")
               && shows(shown, "cacheRefreshInterval\\s+PolicyAccess\\s+600") && !shows(shown, "seedRevision.*"));
    // A category filter limits the output to that category, so PolicyAccess properties drop out of
    // the list.
    List<String> security = ManagementCommands.displayConfiguration(CTX, "Security", null);
    assertTrue(shows(security, "clockSkew\\s+Security\\s+360") && !shows(security, "cacheMaxEntries.*"));
  }

  @Test
  public void unsetRemovesGroupsThenValuesThenTheDocument() throws Exception {
    Path file = offline().resolve("configuration/WLS/base_domain");
    set(CTX, "SAML", "trustedIssuerDNs", "g1", "CN=a");
    set(CTX, "SAML", "trustedIssuerDNs", "g2", "CN=b");
    // A group with no values removes only that group, and g2 stays stored.
    assertEquals(text("PROPERTY_GROUP_REMOVED", "g1", "trustedIssuerDNs", "SAML"), set(CTX, "SAML", "trustedIssuerDNs", "g1").get(0));
    assertEquals(List.of("SAML/trustedIssuerDNs=[][g2[CN=b]]"), stored(file));
    // With no group and no values, the values go first, then the property, then the document once
    // it is empty.
    assertEquals(List.of(text("PROPERTY_VALUE_REMOVED", "trustedIssuerDNs", "SAML"), text("PROPERTY_REMOVED", "trustedIssuerDNs", "SAML"),
                         text("PROPERTY_DOCUMENT_DELETED", CTX)), set(CTX, "SAML", "trustedIssuerDNs", null));
    assertFalse(Files.exists(file));
    set(CTX, "Security", "clockSkew", null, "10");
    // Passing null category, name and group deletes the whole document, whatever properties it
    // holds.
    assertEquals(List.of(text("PROPERTY_DOCUMENT_DELETED", CTX)), set(CTX, null, null, null));
    assertFalse(Files.exists(file));
    // Unsetting when no document exists returns a single no-operation message instead of throwing.
    assertEquals(List.of(text("NO_OPERATION_PERFORMED", CTX)), set(CTX, "SAML", "trustedIssuerDNs", null));
  }

  @Test
  public void restoreSetsTheTrustNamesOfTheBackup() throws Exception {
    Path store = offline();
    set("/WLS/a", "TokenIssuerTrust", "name", null, "trust-a");
    set("/WLS/b", "TokenIssuerTrust", "name", null, "trust-b");
    set("/WLS/b", "Security", "clockSkew", null, "10");
    // The backup holds one entry, under adfconfig/configuration, and only for /WLS/a.
    Path zip = dir.resolve("backup.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
      out.putNextEntry(new ZipEntry("adfconfig/configuration/WLS/a"));
      out.write(("<properties xmlns='urn:wsm:resource' resource='/WLS/a' type='CONFIGURATION'>"
                 + "<property name='name' category='TokenIssuerTrust'><value>restored</value></property></properties>").getBytes());
    }
    List<String> messages = ManagementCommands.restoreTrustConfiguration(zip.toString());
    assertEquals(text("FINISHED_RESTORE_DOCUMENTS"), messages.get(messages.size() - 1));
    // The name in /WLS/a takes the value from the backup, replacing trust-a.
    assertEquals(List.of("TokenIssuerTrust/name=[restored][]"), stored(store.resolve("configuration/WLS/a")));
    // /WLS/b has no entry in the backup, and it keeps only clockSkew: its TokenIssuerTrust name,
    // trust-b, is gone after the restore.
    assertEquals(List.of("Security/clockSkew=[10][]"), stored(store.resolve("configuration/WLS/b")));
    // A zip path that does not exist yields an INVALID_FILE message, not an exception.
    assertEquals(List.of(text("INVALID_FILE")), ManagementCommands.restoreTrustConfiguration(dir.resolve("none.zip").toString()));
  }

  @Test
  public void setThroughAnAdminUrlWritesToThatServer() throws Exception {
    Path store = offline();
    Properties settings = new Properties();
    // The server keeps its own repository under dir/server, apart from the offline store, so the
    // assertions can tell which store was written.
    settings.setProperty(PolicyManagerServer.REPOSITORY, dir.resolve("server").toString());
    settings.setProperty(PolicyManagerServer.DOMAIN, dir.toString());
    PolicyManagerServer server = PolicyManagerServer.start(settings);
    try {
      String adminUrl = "t3://" + server.getJmxUrl().replaceAll(".*rmi://|/jmxrmi", "");
      ManagementCommands.setWSMConfiguration("base_domain", adminUrl, "admin", "pw".toCharArray(),
                                             Map.of("category", "PolicyAccess", "Property", "cacheMaxEntries", "value", "7"));
      assertEquals(List.of("PolicyAccess/cacheMaxEntries=[7][]"), stored(dir.resolve("server/configuration/WLS/base_domain")));
      // The value went only to the server's repository; the offline store still has no document
      // for the context.
      assertFalse(Files.exists(store.resolve("configuration/WLS/base_domain")));
      // the offline managers are back
      assertFalse(ManagementCommands.upgradeWSMRepository().isEmpty());
      // An admin URL with nothing listening fails with WSM-15134.
      assertEquals("WSM-15134", key(() -> ManagementCommands.setWSMConfiguration("base_domain", "http://localhost:1", "admin",
        "pw".toCharArray(), Map.of("category", "PolicyAccess"))));
    } finally {
      server.close();
    }
  }

  @Test
  public void bootstrapFileIsRewritten() throws Exception {
    // The bootstrap file sits at config/fmwconfig/wsm-config.xml under the home directory passed
    // to setBootstrapConfiguration.
    Path file = Files.createDirectories(dir.resolve("config/fmwconfig")).resolve("wsm-config.xml");
    Files.writeString(file, "<properties xmlns='urn:wsm:resource' resource='/WLS/base_domain' type='CONFIGURATION'>"
                            + "<property name='url' category='PolicyManager'><value>http://localhost:7001/pm</value></property></properties>");
    String home = dir.toString();
    // Setting an existing property replaces its value, while the next call adds a property the
    // file did not hold.
    ManagementCommands.setBootstrapConfiguration("base_domain", home, "PolicyManager", "url", "http://localhost:7101/pm");
    ManagementCommands.setBootstrapConfiguration("base_domain", home, "Security", "signatureAlgorithms", "rsa-sha1");
    assertEquals(List.of("PolicyManager/url=[http://localhost:7101/pm][]", "Security/signatureAlgorithms=[rsa-sha1][]"), stored(file));

    // The values are compared ignoring case, so RSA-SHA1 counts as the value already stored, and
    // the message quotes the new spelling.
    assertEquals(List.of(text("SAME_PROPERTY_VALUE_ALREADY_CONFIGURED", "signatureAlgorithms", "RSA-SHA1")),
                 ManagementCommands.setBootstrapConfiguration("base_domain", home, "Security", "signatureAlgorithms", "RSA-SHA1"));
    // With the extra false argument, a value that is not an integer comes back as a message rather
    // than an exception.
    assertEquals(List.of(text("VALUES_FORMAT_NOT_ALLOWED", List.of("x"), "INTEGER")),
                 ManagementCommands.setBootstrapConfiguration("base_domain", home, "PolicyAccess", "cacheMaxEntries", "x", false));
    // A null value returns no messages.
    assertTrue(ManagementCommands.setBootstrapConfiguration("base_domain", home, "PolicyAccess", "cacheMaxEntries", null).isEmpty());
    // A blank home fails with WSM-15145, a missing home directory with WSM-15146, and a missing
    // bootstrap file (after the delete below) with WSM-15137.
    assertEquals("WSM-15145", key(() -> ManagementCommands.setBootstrapConfiguration("d", " ", "Security", "clockSkew", "1")));
    assertEquals("WSM-15146", key(() -> ManagementCommands.setBootstrapConfiguration("d", home + "/none", "Security", "clockSkew", "1")));
    Files.delete(file);
    assertEquals("WSM-15137", key(() -> ManagementCommands.setBootstrapConfiguration("d", home, "Security", "clockSkew", "1")));
  }

  @Test
  public void propertiesAreValidatedAgainstTheEnterpriseDefinitions() throws Exception {
    offline();
    // Through the five-argument overload an unknown name throws, while the six-argument call with
    // false returns one message per problem, naming the property first and the category second.
    assertEquals("INVALID_PROPERTY_NAMES_FOUND", key(() -> set(CTX, "PolicyAccess", "bogus", null, "1")));
    assertEquals(List.of(text("PROPERTY_NAME_INVALID", "bogus"), text("PROPERTY_CATEGORY_INVALID", "Bogus")),
                 ManagementCommands.setConfiguration(CTX, "Bogus", "bogus", null, new String[] { "1" }, false));
    assertEquals(List.of(text("INVALID_PROPERTY_NAME_CATEGORY_COMBINATION", "clockSkew", "PolicyAccess")),
                 ManagementCommands.setConfiguration(CTX, "PolicyAccess", "clockSkew", null, new String[] { "1" }, false));
    // Repository/version is refused with WSM-15147.
    assertEquals("WSM-15147", key(() -> set(CTX, "Repository", "version", null, "2")));
    // clockSkew takes a single ungrouped value, so both a group and a second value are rejected.
    assertEquals("GROUPED_VALUES_NOT_ALLOWED", key(() -> set(CTX, "Security", "clockSkew", "g", "1")));
    assertEquals("MULTIPLE_VALUES_NOT_ALLOWED", key(() -> set(CTX, "Security", "clockSkew", null, "1", "2")));
    // Each value fails the format check of its property; 2147483648 is one more than
    // Integer.MAX_VALUE.
    for (String[] bad : new String[][] { { "PolicyAccess", "cacheMaxEntries", "2147483648" }, { "Security", "clockSkew", "1h" },
                                         { "PolicyAccess", "localOptimization", "yes" }, { "PolicyManager", "url", "a b" } }) {
      assertEquals("VALUES_FORMAT_NOT_ALLOWED", key(() -> set(CTX, bad[0], bad[1], null, bad[2])));
    }
    set(CTX, "Security", "signatureAlgorithms", null, "rsa-sha1");
    // One given value matches the stored one ignoring case, and the call returns only the message
    // for that match, listing RSA-SHA1 alone.
    assertEquals(List.of(text("SAME_PROPERTY_VALUE_ALREADY_CONFIGURED", "signatureAlgorithms", List.of("RSA-SHA1"))),
                 set(CTX, "Security", "signatureAlgorithms", null, "RSA-SHA1", "rsa-sha384"));
    // A context without a leading slash, one with an extra segment, and null all fail with
    // WSM-15092.
    for (String context : new String[] { "WLS/base_domain", "/WLS/base_domain/app", null }) {
      assertEquals("WSM-15092", key(() -> set(context, "Security", "clockSkew", null, "1")));
    }
    // Display checks category, name and their combination the same way, returning the problem as a
    // message list.
    assertEquals(List.of(text("PROPERTY_CATEGORY_INVALID", "Bogus")), ManagementCommands.displayConfiguration(CTX, "Bogus", null));
    assertEquals(List.of(text("PROPERTY_NAME_INVALID", "bogus")), ManagementCommands.displayConfiguration(CTX, null, "bogus"));
    assertEquals(List.of(text("INVALID_PROPERTY_NAME_CATEGORY_COMBINATION", "clockSkew", "PolicyAccess")),
                 ManagementCommands.displayConfiguration(CTX, "PolicyAccess", "clockSkew"));
  }

  private Path offline() throws Exception {
    // createDirectory fails if the directory exists, so each test can call this only once; the
    // returned store is also the root that stored() reads from.
    Path store = Files.createDirectory(dir.resolve("store"));
    ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", store.toString(), CTX);
    return store;
  }

  private static List<String> set(String context, String category, String name, String group, String... values)
    throws CommandLineException {
    // An empty values array becomes null, which setConfiguration treats as a removal.
    return ManagementCommands.setConfiguration(context, category, name, group, (values.length == 0) ? null : values);
  }

  /** The properties of a configuration document as category/name=[values][groups]. */
  private static List<String> stored(Path file) throws Exception {
    // Each property becomes one string: its plain values list, then a list of group plus values
    // for grouped entries.
    List<String> properties = new ArrayList<>();
    Object document = new ResourceMarshaller().unmarshal(Files.readString(file), oracle.wsm.resmgmt.schema.Properties.class);
    for (Property p : ((oracle.wsm.resmgmt.schema.Properties) document).getProperty()) {
      properties.add(p.getCategory() + "/" + p.getName() + "=" + p.getValue()
                     + p.getValues().stream().map(v -> v.getGroup() + v.getValue()).toList());
    }
    return properties;
  }

  private static boolean shows(List<String> lines, String regex) {
    // Each line is trimmed and must match the whole regex, so a pattern like "seedRevision.*"
    // finds any line starting with that name.
    return lines.stream().anyMatch(line -> line.trim().matches(regex));
  }

  private static String text(String key, Object... arguments) {
    return Formatter.formatMessage(key, arguments);
  }

  private static String key(Executable command) {
    // Fails the test unless the command throws CommandLineException, and then returns its message
    // key.
    return assertThrows(CommandLineException.class, command).getKey();
  }
}
