/*
 * Runs the policy-set commands, statically imported from ManagementCommands, on an offline file
 * store made for each test, and reads committed results back by parsing the stored document. Edits
 * happen inside a session: beginSession, then createPolicySet or selectPolicySet, then
 * commitSession. abortSession after each test drops any session a failed test left open. Helpers
 * build expected references and overrides so assertions compare whole parsed lists, and assertKey
 * checks a refusal's message key. Several commands have a form with a trailing false that returns
 * the refusal message as a list instead of throwing.
 */
package oracle.wsm.cli.policyset;

import static oracle.wsm.cli.ManagementCommands.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Policy sets, their properties, references and overrides, through ManagementCommands on
 * an offline file store, then the checks those jobs rest on.
 */
public class PolicySetCommandsTest {

  private static final String USER = "oracle/wss_username_token_service_policy";
  private static final String LOG = "oracle/log_policy";
  /**
   * The scope given to every created set, stored unchanged as its attachTo value.
   */
  private static final String ANY = "Domain(\"*\")";

  @TempDir
  Path dir;

  @BeforeEach
  void connect() throws Exception {
    Path store = Files.createDirectory(dir.resolve("store"));
    // The temporary folder serves as domain and an empty subfolder as the document store.
    setOfflineConnection(dir.toString(), "COMPACT", store.toString(), "/WLS/base_domain");
  }

  @AfterEach
  void dropSession() {
    try {
      // A test may end with a session still open, also after a failed assertion; aborting drops
      // it, and the exception thrown when none is open is ignored.
      abortSession();
    } catch (CommandLineException e) {
      // none left open
    }
  }

  @Test
  public void policySetLifeCycle() throws Exception {
    // create commits in its own session, so the next beginSession starts clean.
    create("svc", "ws-service", USER);
    beginSession();
    assertEquals(List.of(text("POLICYSET_CREATED")), createPolicySet("cli", "ws-client", ANY, "d", false));
    // Before commit the listing shows the new set's name, type and created status separated by
    // spaces.
    assertTrue(listPolicySets(null).stream().anyMatch(l -> l.matches("cli +ws-client +" + text("DOCUMENT_STATUS_CREATED"))));
    commitSession();
    assertEquals(Set.of("/policysets/global/svc", "/policysets/global/cli"), retrieveAllPolicySets());
    // Filtering by ws-service lists svc but not the ws-client set cli.
    List<String> services = listPolicySets("ws-service");
    assertTrue(services.stream().anyMatch(l -> l.startsWith("svc ")));
    assertFalse(services.stream().anyMatch(l -> l.startsWith("cli ")));
    assertTrue(displayPolicySet("svc").contains(text("DISPLAY_NAME", "svc")));
    assertEquals(List.of(text("DOCUMENT_WITH_TYPE_NAME_VALID", text("policysets"), "svc")), validatePolicySet("svc"));

    beginSession();
    // Cloning svc as svc2 copies its references, compared here on the parsed lists.
    assertEquals(List.of(text("POLICYSET_CLONED")), clonePolicySet("svc2", "svc", null, "copy", null));
    commitSession();
    assertEquals(stored("svc").getPolicySetReferenceOrIntentMapOrPolicyReference(),
                 stored("svc2").getPolicySetReferenceOrIntentMapOrPolicyReference());
    beginSession();
    deletePolicySet("cli");
    commitSession();
    assertEquals(Set.of("/policysets/global/svc", "/policysets/global/svc2"), retrieveAllPolicySets());
    // deleteAllPolicySets runs without a session and leaves no policy set stored.
    deleteAllPolicySets();
    assertTrue(retrieveAllPolicySets().isEmpty());
  }

  @Test
  public void policySetProperties() throws Exception {
    create("svc", "ws-service");
    beginSession();
    selectPolicySet("svc");
    // enablePolicySet(false) is stored as the status disabled.
    enablePolicySet(false);
    setPolicySetDescription("desc");
    setPolicySetScope("Server(\"s1\")");
    setPolicySetConstraint("HTTPHeader(\"VIRTUAL_HOST_TYPE\",\"external\")");
    // A set-level override is stored as a bare override entry in the set's reference list.
    assertEquals(List.of(text("POLICYSET_OVERRIDE_ADDED", "reference.priority", "5", "svc")),
                 setPolicySetOverride("reference.priority", "5"));
    commitSession();
    PolicySet set = stored("svc");
    assertEquals(List.of("disabled", "desc", "Server(\"s1\")", "HTTPHeader(\"VIRTUAL_HOST_TYPE\",\"external\")"),
                 List.of(set.getStatus(), set.getDescription(), set.getAttachTo(), set.getConstraint()));
    assertEquals(List.of(override("reference.priority", "5")), set.getPolicySetReferenceOrIntentMapOrPolicyReference());
  }

  @Test
  public void policyReferences() throws Exception {
    create("svc", "ws-service");
    beginSession();
    selectPolicySet("svc");
    // Three policies are attached, LOG is then disabled and the client policy detached, so two
    // references remain.
    attachPolicies(new String[] { USER, LOG, "oracle/wss_username_token_client_policy" });
    assertEquals(List.of(text("REFERENCE_DISABLED_IN_POLICYSET", LOG, "svc")), enablePolicy(LOG, false));
    detachPolicy("oracle/wss_username_token_client_policy");
    commitSession();
    // Each reference carries a category although no call names one, so the commands fill it in.
    assertEquals(List.of(reference(USER, "security", "enabled"), reference(LOG, "management", "disabled")),
                 stored("svc").getPolicySetReferenceOrIntentMapOrPolicyReference());
  }

  @Test
  public void policyOverride() throws Exception {
    create("svc", "ws-service", USER);
    beginSession();
    selectPolicySet("svc");
    setPolicyOverride(USER, "realm", "r1");
    commitSession();
    PolicyReference expected = reference(USER, "security", "enabled");
    // A policy override is stored inside that policy's reference, not in the set's list.
    expected.getOverrideProperty().add(override("realm", "r1"));
    assertEquals(List.of(expected), stored("svc").getPolicySetReferenceOrIntentMapOrPolicyReference());
  }

  @Test
  public void createAndCloneRefuseBadValuesAndNeedASession() throws Exception {
    // Without a session, attachPolicy and createPolicySet are refused, each with its own key.
    assertKey("WSM-15014", () -> attachPolicy(USER));
    assertKey("WSM-15017", () -> createPolicySet("svc", "ws-service", ANY, null, null));
    beginSession();
    // Bad name, unknown type and a Composite scope are all refused under WSM-15007, and the
    // message names the cause.
    assertTrue(assertKey("WSM-15007", () -> createPolicySet("bad name", "ws-service", ANY, null, null))
                 .getMessage().contains(text("POLICYSET_NAME_INVALID")));
    assertTrue(assertKey("WSM-15007", () -> createPolicySet("svc", "bogus", ANY, null, null))
                 .getMessage().contains(text("WSM-15006", "bogus")));
    assertTrue(assertKey("WSM-15007", () -> createPolicySet("svc", "ws-service", "Composite(\"c\")", null, null))
                 .getMessage().contains(text("WSM-15009")));
    // After a refused clone the session has no recorded action.
    assertKey("WSM-15004", () -> clonePolicySet("svc", "none", null, null, null));
    assertEquals(List.of(text("NO_ACTION_IN_SESION")), describeSession());
  }

  @Test
  public void validationFailsOnAMissingPolicy() throws Exception {
    create("svc", "ws-service", LOG);
    // Deleting the referenced policy outside a session leaves the committed set pointing at
    // nothing.
    deleteDocument("/policies/" + LOG);
    String invalid = text("DOCUMENT_WITH_TYPE_NAME_INVALID", text("policysets"), "svc");
    // With false, validation returns the missing-policy line followed by the invalid line; without
    // it, the invalid key is thrown.
    assertEquals(List.of(text("REFERENCED_POLICY_NOT_FOUND", LOG), invalid), validatePolicySet("svc", null, false));
    assertKey("DOCUMENT_WITH_TYPE_NAME_INVALID", () -> validatePolicySet("svc"));
    beginSession();
    selectPolicySet("svc");
    // With null, the set selected in the session is checked, and the commit is then refused for
    // the same reason.
    assertKey("DOCUMENT_WITH_TYPE_NAME_INVALID", () -> validatePolicySet(null));
    assertKey("DOCUMENT_WITH_TYPE_NAME_INVALID", () -> commitSession());
  }

  @Test
  public void constantPropertiesAreNotOverridden() throws Exception {
    create("svc", "ws-service", USER);
    beginSession();
    selectPolicySet("svc");
    // password.type counts as constant for USER, so both the policy-level and the set-level
    // override refuse it, and the commit stores no override.
    String constant = text("CONFIG_OVERRIDE_CONSTANT", "password.type", USER);
    assertKey("CONFIG_OVERRIDE_CONSTANT", () -> setPolicyOverride(USER, "password.type", "x"));
    assertEquals(List.of(constant), setPolicyOverride(USER, "password.type", "x", false));
    assertKey("CONFIG_OVERRIDE_CONSTANT", () -> setPolicySetOverride("password.type", "x"));
    assertEquals(List.of(constant), setPolicySetOverride("password.type", "x", false));
    commitSession();
    assertEquals(List.of(reference(USER, "security", "enabled")),
                 stored("svc").getPolicySetReferenceOrIntentMapOrPolicyReference());
  }

  @Test
  public void sessionEditsRefuseWhatTheSetCannotHold() throws Exception {
    create("svc", "ws-service", USER);
    beginSession();
    selectPolicySet("svc");
    String jms = "oracle/jms_username_token_service_policy";
    // The conflicting JMS policy returns a message instead of throwing and is not attached, as the
    // final list shows.
    assertEquals(List.of(text("JMS_POLICY_CONFLICT", jms)), attachPolicy(jms));
    assertKey("REFERENCED_POLICY_NOT_FOUND", () -> attachPolicy("oracle/none"));
    assertKey("REFERENCE_NOT_EXIST_IN_POLICYSET", () -> detachPolicy(LOG));
    // The refused scope leaves attachTo at ANY.
    assertKey("WSM-15009", () -> setPolicySetScope("Composite(\"c\")"));
    commitSession();
    PolicySet set = stored("svc");
    assertEquals(ANY, set.getAttachTo());
    assertEquals(List.of(reference(USER, "security", "enabled")), set.getPolicySetReferenceOrIntentMapOrPolicyReference());
  }

  /** Creates and commits an enabled policy set on every domain with the given policies. */
  private static void create(String name, String type, String... policies) throws Exception {
    beginSession();
    createPolicySet(name, type, ANY, null, true);
    // The varargs array is passed straight through, so with no policies the set is committed with
    // an empty reference list.
    attachPolicies(policies);
    commitSession();
  }

  private static PolicySet stored(String name) throws Exception {
    // Reads the committed document for the name through the document manager, then parses it into
    // a PolicySet with the reader from getPolicyReader(1).
    String document = getDocumentManager().retrieveDocuments("/policysets/global/" + name, null)
                                          .get("/policysets/global/" + name);
    return PolicySerializerDeSerializerFactory.getPolicyReader(1).parsePolicySet(document);
  }

  private static PolicyReference reference(String uri, String category, String status) {
    // Builds the reference expected among the parsed entries, for comparison with assertEquals.
    PolicyReference reference = new PolicyReference();
    reference.setURI(uri);
    reference.setCategory(category);
    reference.setStatus(status);
    return reference;
  }

  private static OverridePropertyType override(String name, String value) {
    OverridePropertyType override = new OverridePropertyType();
    override.setName(name);
    override.setValue(value);
    return override;
  }

  /**
   * Checks the refusal's key and returns the exception so callers can also inspect its message.
   */
  private static CommandLineException assertKey(String key, Executable command) {
    CommandLineException e = assertThrows(CommandLineException.class, command);
    assertEquals(key, e.getKey());
    return e;
  }

  private static String text(String key, Object... arguments) {
    // MessageFormat is applied even with no arguments, so quote characters in a bundle text are
    // always processed.
    return MessageFormat.format(BUNDLE.getString(key), arguments);
  }
}
