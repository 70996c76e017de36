/*
 * Exercises the archive export and import, map file and bulk delete commands of
 * ManagementCommands, using offline folder stores created under a temporary directory. The connect
 * helper points the command layer at a new store, so connecting to "dst" after "src" moves every
 * following command to the target store. Documents are written straight through the document
 * manager, exported into a zip under META-INF, and then imported, optionally through a map file
 * that was generated and then edited as text. The assertions read the target back through document
 * names, document bodies and zip entry names.
 */
package oracle.wsm.cli.archive;

import static oracle.wsm.cli.ManagementCommands.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.search.SearchConstants.DocumentGroupType;
import oracle.wsm.search.SearchExpression;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive export and import, and bulk deletes, through ManagementCommands on offline file stores,
 * then the domain mapping rules of the import.
 */
public class ArchiveCommandsTest {

  /**
   * Exported documents are stored under this prefix followed by their full document path, as the
   * expected entry names show.
   */
  private static final String META = "META-INF";
  private static final String KERBEROS = "/policies/oracle/kerberos_token_client_policy";
  /**
   * The platform and domain fields in this application resource are the values a domain mapping
   * rewrites on import.
   */
  private static final String APP = "<resource xmlns=\"urn:wsm:resource\" uri=\"APPLICATION/WLS/base_domain/shop\" name=\"shop\""
      + " model=\"Application\"><field name=\"platform\">WLS</field><field name=\"domain\">base_domain</field></resource>";
  /**
   * A configuration document that is tied to the /WLS/base_domain resource.
   */
  private static final String CONFIG = "<properties xmlns=\"urn:wsm:resource\" resource=\"/WLS/base_domain\" type=\"CONFIGURATION\">"
      + "<property name=\"cacheMaxEntries\" category=\"PolicyAccess\"><value>250</value></property></properties>";

  @TempDir
  Path dir;

  @Test
  public void exportWritesTheMatchingDocumentsAndKeepsOtherEntries() throws Exception {
    connect("src").writeDocuments(null, List.of(policySet("ps_dom", "Domain(\"base_domain\")"), policySet("ps_any", "Domain(\"*\")")), "WRITE_NEW");
    File zip = dir.resolve("out.zip").toFile();
    // The existing readme entry shows that export keeps archive entries that are not under
    // META-INF.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("readme.txt"));
    }
    // A null document list with the REPOSITORY group exports the whole store, including seeded
    // documents such as the kerberos policy and the token issuer trust.
    exportDocuments(zip, getExportExpression(null, DocumentGroupType.REPOSITORY, null), true);
    assertTrue(entries(zip).containsAll(Set.of(META + KERBEROS, META + "/policysets/global/ps_any", META + "/tokenissuertrusts/oracle-default")));

    exportDocuments(zip, expression("/policysets/global/ps_dom"), true);
    // The second export replaces everything under META-INF, so only ps_dom is left beside the
    // readme and the directory entry.
    assertEquals(Set.of("META-INF/", META + "/policysets/global/ps_dom", "readme.txt"), entries(zip));

    assertEquals(List.of(BUNDLE.getString("NO_CUSTOMIZED_DOCUMENTS_AVAILABLE_FOR_EXPORT")),
                 exportDocuments(zip, expression("/policysets/global/none*"), true));
    // An export with no match still clears the earlier META-INF documents but keeps the directory
    // entry.
    assertEquals(Set.of("META-INF/", "readme.txt"), entries(zip));
  }

  @Test
  public void exportWithSharedDocumentsAddsThePoliciesTheyReference() throws Exception {
    String reference = "<wsp:PolicyReference xmlns:wsp=\"http://www.w3.org/ns/ws-policy\" URI=\"oracle/kerberos_token_client_policy\"/>";
    // Replacing the one "/>" that closes the element nests the policy reference inside the policy
    // set.
    connect("src").writeDocuments(null, List.of(policySet("ps_ref", "Domain(\"*\")").replace("/>", ">" + reference + "</sca:policySet>")), "WRITE_NEW");
    File zip = dir.resolve("out.zip").toFile();
    // With true, the referenced kerberos policy is exported beside the policy set; with false on
    // the next export, it is left out.
    exportDocuments(zip, expression("/policysets/global/ps_ref"), true);
    assertEquals(Set.of("META-INF/", META + KERBEROS, META + "/policysets/global/ps_ref"), entries(zip));
    exportDocuments(zip, expression("/policysets/global/ps_ref"), false);
    assertEquals(Set.of("META-INF/", META + "/policysets/global/ps_ref"), entries(zip));
  }

  @Test
  public void editedMapFileChangesTheImportedDocuments() throws Exception {
    connect("src").writeDocuments(null, List.of(APP, CONFIG, policySet("ps_app", "Domain(\"base_domain\") and Application(\"shop\")")), "WRITE_NEW");
    File zip = dir.resolve("out.zip").toFile();
    File map = dir.resolve("out.map").toFile();
    exportDocuments(zip, expression(KERBEROS, "/policysets/global/ps_app", "/resources/WLS/base_domain/shop", "/configuration/WLS/base_domain"), true);
    // With true, the map file is written from the archive, and the test then reads and edits it.
    importArchive(zip, map, true, null);
    String text = Files.readString(map.toPath());
    assertTrue(text.contains("[" + BUNDLE.getString("OVERRIDE_POLICY_HEADER") + "]"));
    // The commented defaults in the map are changed, moving base_domain to prod and pointing the
    // keytab path at another file.
    Files.writeString(map.toPath(), text.replace("#domain=base_domain", "#domain=prod").replace("=./krb5.keytab", "=/etc/prod.keytab"));

    IDocumentManager target = connect("dst");
    // Importing with the edited map applies its values to the target store, which is the active
    // connection at this point.
    importArchive(zip, map, false, null);
    Map<String, String> docs = target.retrieveDocuments(
        KERBEROS + " OR /policysets/global/ps_app OR /resources/APPLICATION/WLS/prod/shop OR /configuration/WLS/prod", null);
    // All four documents exist under their mapped names; for example, the resource moved from
    // /WLS/base_domain to /WLS/prod.
    assertEquals(4, docs.size());
    assertTrue(docs.get(KERBEROS).contains(">/etc/prod.keytab<"));
    assertTrue(docs.get("/policysets/global/ps_app").contains("attachTo=\"Domain(&quot;prod&quot;) and Application(&quot;shop&quot;)\""));
    assertTrue(docs.get("/resources/APPLICATION/WLS/prod/shop").contains("\">prod</"));
  }

  @Test
  public void importWithoutMapTakesTheDocumentsAsTheyAreAndRefusesOtherFiles() throws Exception {
    connect("src").writeDocuments(null, List.of(APP), "WRITE_NEW");
    File zip = dir.resolve("out.zip").toFile();
    // The export pattern leaves out the APPLICATION model segment, yet it still matches the stored
    // document /resources/APPLICATION/WLS/base_domain/shop.
    exportDocuments(zip, expression("/resources/WLS/base_domain/shop"), true);

    IDocumentManager target = connect("dst");
    // A null map and a null target resource pattern import the documents under their original
    // names.
    importArchive(zip, null, false, null);
    assertEquals(Set.of("/resources/APPLICATION/WLS/base_domain/shop"), target.retrieveDocumentNames("/resources/APPLICATION/**"));
    File text = Files.writeString(dir.resolve("text.zip"), "no archive").toFile();
    // A file that is not a zip archive is refused with its own error key.
    assertEquals("WSM-15036", assertThrows(CommandLineException.class, () -> importArchive(text, null, false, null)).getKey());
  }

  @Test
  public void deletesByExpressionAndByDocument() throws Exception {
    IDocumentManager dm = connect("src");
    dm.writeDocuments(null, List.of(APP, policySet("ps_dom", "Domain(\"d\")"), policySet("ps_any", "Domain(\"*\")"), policySet("ps_app", "Domain(\"d\")")), "WRITE_NEW");
    // The wildcard ps_a* matches both ps_any and ps_app, so along with the shop resource, three
    // documents go in one call.
    assertEquals(List.of(BUNDLE.getString("DOCUMENTS_DELETED")),
                 deleteWSMDocuments(getDeleteExpression(new String[] { "/policysets/global/ps_a*", "/resources/WLS/base_domain/shop" })));
    deleteDocument("/policies/oracle/log_policy");
    // Only ps_dom is left after the deletes; the seeded log_policy is gone too.
    assertEquals(Set.of("/policysets/global/ps_dom"), dm.retrieveDocumentNames("/policysets OR /resources/APPLICATION/** OR /policies/oracle/log_policy"));
    // An empty pattern array is refused when the expression is built, before any delete runs.
    assertEquals("WSM-15157", assertThrows(CommandLineException.class, () -> getDeleteExpression(new String[0])).getKey());
  }

  /** A domain pattern moves what belongs to one domain; a policy set of any domain stays. */
  @Test
  public void domainMappingRules() throws Exception {
    connect("src").writeDocuments(null, List.of(APP, CONFIG, policySet("ps_dom", "Domain(\"base_domain\") and Module(\"m\")"),
                                                policySet("ps_any", "Domain(\"*\")")), "WRITE_NEW");
    File zip = dir.resolve("out.zip").toFile();
    File map = dir.resolve("out.map").toFile();
    exportDocuments(zip, expression("/policysets", "/resources/WLS/base_domain/*", "/configuration/WLS/base_domain"), true);
    importArchive(zip, map, true, null);
    String text = Files.readString(map.toPath());
    // The generated map names the domain both by platform and through a % wildcard pattern for the
    // domain name.
    assertTrue(text.contains("/resources/DOMAIN/WLS/base_domain#platform=WLS"));
    assertTrue(text.contains("/resources/DOMAIN/%/base_domain#domain=base_domain"));
    // The policy set for any domain gets no domain line in the map.
    assertFalse(text.contains("#domain=*"));

    IDocumentManager target = connect("dst");
    // The ResourcePattern for /OTHER/test moves platform WLS and domain base_domain to platform
    // OTHER and domain test, without a map file.
    importArchive(zip, null, false, new ResourcePattern("/OTHER/test"));
    assertEquals(Set.of("/configuration/OTHER/test", "/resources/APPLICATION/OTHER/test/shop", "/policysets/global/ps_any", "/policysets/global/ps_dom"),
                 target.retrieveDocumentNames("/configuration OR /resources/APPLICATION/** OR /policysets"));
    Map<String, String> sets = target.retrieveDocuments("/policysets", null);
    // The rewritten attachTo gains a Platform condition in front of the renamed domain.
    assertTrue(sets.get("/policysets/global/ps_dom").contains("Platform(&quot;OTHER&quot;) and Domain(&quot;test&quot;) and Module(&quot;m&quot;)"));
    // The Domain("*") policy set keeps its expression unchanged.
    assertTrue(sets.get("/policysets/global/ps_any").contains("attachTo=\"Domain(&quot;*&quot;)\""));
  }

  private IDocumentManager connect(String name) throws Exception {
    // The store folder is created with createDirectory, so calling connect twice with the same
    // name in one test would fail.
    Path root = Files.createDirectories(dir.resolve(name));
    // Every call makes the new store the connection that later static commands use.
    setOfflineConnection(root.toString(), "COMPACT", Files.createDirectory(root.resolve("store")).toString(), "/WLS/base_domain");
    return getDocumentManager();
  }

  private static SearchExpression expression(String... documents) throws CommandLineException {
    return getExportExpression(documents, DocumentGroupType.REPOSITORY, null);
  }

  /**
   * attachTo is wrapped in single quotes so expressions with double quotes need no escaping; the
   * stored documents show those quotes as &quot;.
   */
  private static String policySet(String name, String attachTo) {
    return "<sca:policySet xmlns:sca=\"http://docs.oasis-open.org/ns/opencsa/sca/200912\" name=\"" + name
        + "\" appliesTo=\"ws-service\" attachTo='" + attachTo + "' status=\"enabled\"/>";
  }

  private static Set<String> entries(File zip) throws Exception {
    try (ZipFile file = new ZipFile(zip)) {
      // The entries go into a TreeSet, so the comparison ignores their order in the zip, and the
      // file is closed before returning.
      return new TreeSet<>(Collections.list(file.entries()).stream().map(ZipEntry::getName).toList());
    }
  }
}
