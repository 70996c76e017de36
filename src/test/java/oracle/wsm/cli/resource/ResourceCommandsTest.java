/*
 * Exercises the resource commands of ManagementCommands on one offline file store that all tests
 * share, so each test registers an application under its own name. A commit writes the resource as
 * a file under store/resources/APPLICATION/WLS/base_domain; stored() reads that file back and
 * port() walks down to its first port. Expected output is built from message keys through msg, and
 * failures are matched on the exception key by assertKey. After each test, any session that a
 * failed assertion left open is aborted, so the next test can begin its own.
 */
package oracle.wsm.cli.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.resmgmt.ResourceInstance;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.SubInstance;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resources and sub-resources, and policy references and overrides on a resource,
 * through ManagementCommands on one offline file store; each test works on an application of its
 * own.
 */
public class ResourceCommandsTest {

  /**
   * A sub-resource in the form type(service#port); register and select pass it together with the
   * module WEB#<name>-web.
   */
  private static final String PORT = "webservice(OrderService#OrderPort)";
  private static final String UT = "oracle/wss_username_token_service_policy";
  private static final String LOG = "oracle/log_policy";

  @TempDir
  static Path dir;

  @BeforeAll
  public static void connect() throws Exception {
    Path store = Files.createDirectory(dir.resolve("store"));
    ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", store.toString(), "/WLS/base_domain");
  }

  @AfterEach
  public void endSession() {
    // abortSession throws CommandLineException when no session is open, as after a test that
    // committed; that case is ignored.
    try {
      ManagementCommands.abortSession();
    }
    catch (CommandLineException e) {
      // none open
    }
  }

  @Test
  public void applicationIsRegisteredListedDisplayedAndUnregistered() throws Exception {
    ManagementCommands.beginSession();
    // Registering a path together with a module and a port yields two messages, one for the
    // application and one for the port.
    assertEquals(List.of(msg("RESOURCE_REGISTERED"), msg("SUBRESOURCE_REGISTERED")),
                 ManagementCommands.registerResource("/wls/base_domain/shop", "WEB#shop-web", PORT));
    // With no location given, the field goes to what registerResource left current. The checks
    // below find server on the application and endpoint on the port.
    ManagementCommands.setResourceField("server", new String[] { "srv1", "srv2" });
    ManagementCommands.setResourceField("endpoint", new String[] { "http://localhost/shop" });
    ManagementCommands.commitSession();
    Resource shop = stored("shop");
    // The two values of one field are stored joined by a space.
    assertEquals("srv1 srv2", ResourceInstance.getField(shop, "server"));
    assertEquals("http://localhost/shop", ResourceInstance.getField(port(shop), "endpoint"));

    // The path was registered with lowercase wls, yet it is listed as /WLS/base_domain/shop.
    String listed = msg("LIST_RESOURCE_INSTANCE", "/WLS/base_domain/shop", msg("DOCUMENT_STATUS_COMMITED"));
    assertTrue(ManagementCommands.listResources(null, "Application").contains(listed));
    // The four-argument form names the type, the application, the platform and the domain
    // separately.
    assertTrue(ManagementCommands.listResources("Application", "shop", "WLS", "base_domain").contains(listed));
    assertTrue(ManagementCommands.displayResource("/WLS/base_domain/shop", null)
                                 .containsAll(List.of(msg("RESOURCE_DISPLAY_FIELDS", "server", "srv1 srv2"),
                                                      msg("SUB_RESOURCE_NAME", "Port", "OrderPort"))));

    ManagementCommands.beginSession();
    assertTrue(ManagementCommands.selectResource("/WLS/base_domain/shop", "WEB#shop-web", PORT)
                                 .contains(msg("SUBRESOURCE_SELECTED")));
    // Naming the module and the port removes only the port; the module and its service stay, as
    // the empty port list shows.
    ManagementCommands.unregisterResource("/WLS/base_domain/shop", "WEB#shop-web", PORT);
    ManagementCommands.commitSession();
    assertTrue(stored("shop").getResource().get(0).getResource().get(0).getResource().isEmpty());

    ManagementCommands.beginSession();
    // With null module and port, the whole application goes and its file is deleted.
    ManagementCommands.unregisterResource("/WLS/base_domain/shop", null, null);
    ManagementCommands.commitSession();
    assertNull(stored("shop"));
  }

  @Test
  public void policiesAreAttachedDisabledAndDetachedOnTheSelectedPort() throws Exception {
    // select opens the session that the following commands share. attachPolicies trims "
    // oracle/none", and the second UT adds no line, so three names give three lines.
    select(register("refs"));
    // an unknown policy is attached with a warning, and the lines before it are kept
    assertEquals(String.join(System.lineSeparator(), msg("REFERENCE_ADDED_TO_RESOURCE", UT, "refs"),
                             msg("POLICY_NOT_SUPPORTED_ON_RESOURCE", "oracle/none"),
                             msg("REFERENCE_ADDED_TO_RESOURCE", "oracle/none", "refs")),
                 String.join(System.lineSeparator(), ManagementCommands.attachPolicies(new String[] { UT, " oracle/none", UT })));
    // The JMS policy is not attached, only reported as a conflict; the count of 1 after the commit
    // depends on that.
    assertEquals(List.of(msg("JMS_POLICY_CONFLICT", "oracle/jms_username_token_service_policy")),
                 ManagementCommands.attachPolicy("oracle/jms_username_token_service_policy"));
    ManagementCommands.enablePolicy(UT, false);
    ManagementCommands.detachPolicy("oracle/none");
    // A blank name adds nothing; this also keeps the stored count at 1.
    ManagementCommands.attachPolicies(new String[] { " " });
    assertKey("REFERENCE_NOT_EXIST_IN_RESOURCE", () -> ManagementCommands.detachPolicy(LOG));
    ManagementCommands.commitSession();
    PolicyReference reference = port(stored("refs")).getPolicyReference().get(0);
    // The stored reference keeps the category security and the disabled status set by
    // enablePolicy(UT, false).
    assertEquals(List.of(UT, "security", "disabled"), List.of(reference.getURI(), reference.getCategory(), reference.getStatus()));
    assertEquals(1, port(stored("refs")).getPolicyReference().size());
  }

  @Test
  public void overridesAreAddedRefusedForConstantsRemovedAndDisplayed() throws Exception {
    select(register("over"));
    ManagementCommands.attachPolicy(UT);
    // The override is set on the UT reference of the selected port.
    assertEquals(List.of(msg("CONFIG_OVERRIDE_ADDED", "realm", "shop", UT)), ManagementCommands.setPolicyOverride(UT, "realm", "shop"));
    // password.type is a constant of the policy and cannot be overridden.
    assertKey("CONFIG_OVERRIDE_CONSTANT", () -> ManagementCommands.setPolicyOverride(UT, "password.type", "digest"));
    ManagementCommands.setPolicyOverride(UT, "reference.priority", "1");
    // A null value removes an override that was added earlier, so only realm is left after the
    // commit.
    assertEquals(List.of(msg("CONFIG_OVERRIDE_REMOVED", "reference.priority", UT)),
                 ManagementCommands.setPolicyOverride(UT, "reference.priority", null));
    // An override needs an attached reference, and LOG is not attached here.
    assertKey("REFERENCE_NOT_EXIST_IN_RESOURCE", () -> ManagementCommands.setPolicyOverride(LOG, "log.level", "FINE"));
    // Two nulls display the currently selected resource, overrides included.
    assertTrue(ManagementCommands.displayResource(null, null).contains(msg("CONFIG_OVERRIDE_PROPERTY", "realm", "shop")));
    ManagementCommands.commitSession();
    assertEquals("realm", port(stored("over")).getPolicyReference().get(0).getOverrideProperty().get(0).getName());
    assertEquals(1, port(stored("over")).getPolicyReference().get(0).getOverrideProperty().size());
  }

  @Test
  public void deprecatedFormsWork() throws Exception {
    // The five-part forms locate a port by module type, module name, subject kind, reference and
    // port.
    String[] ejbPort = { "EJB", "old-ejb", "WebServiceClient", "PayRef", "PayPort" };
    // A null type falls back to Application, which the first message reports. No beginSession
    // precedes these calls, yet the commitSession below succeeds.
    assertEquals(List.of(msg("RESOURCE_TYPE_DEFAULT", "Application"), msg("RESOURCE_REGISTERED")),
                 ManagementCommands.registerResource("old", null, "wls", "base_domain"));
    ManagementCommands.registerSubResource(ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4]);
    ManagementCommands.setResourceField("endpoint", new String[] { "http://localhost/pay" }, ejbPort[0], ejbPort[1], ejbPort[2],
                                        ejbPort[3], ejbPort[4]);
    ManagementCommands.attachResourcePolicy(UT, ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4]);
    ManagementCommands.attachResourcePolicy(LOG, ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4]);
    // The message names the application, old. LOG is detached later, so UT is the only reference
    // stored.
    assertEquals(List.of(msg("REFERENCE_DISABLED_IN_RESOURCE", LOG, "old")),
                 ManagementCommands.enableResourcePolicy(LOG, ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4], false));
    ManagementCommands.setResourcePolicyOverride(UT, "realm", "pay", ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4]);
    ManagementCommands.detachResourcePolicy(LOG, ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4]);
    ManagementCommands.commitSession();
    SubInstance pay = port(stored("old"));
    assertEquals("http://localhost/pay", ResourceInstance.getField(pay, "endpoint"));
    assertEquals(1, pay.getPolicyReference().size());
    assertEquals("pay", pay.getPolicyReference().get(0).getOverrideProperty().get(0).getValue());
    assertTrue(ManagementCommands.listResources("Application", "old", "WLS", "base_domain")
                                 .contains(msg("LIST_RESOURCE_INSTANCE", "/WLS/base_domain/old", msg("DOCUMENT_STATUS_COMMITED"))));
    assertTrue(ManagementCommands.displayResource("old", null, "WLS", "base_domain").contains(msg("SUB_RESOURCE_NAME", "Port", "PayPort")));

    // modifyResource makes the committed application current again, so the five-part unregister
    // can act on it.
    ManagementCommands.modifyResource("old", null, "WLS", "base_domain");
    ManagementCommands.unregisterSubResource(ejbPort[0], ejbPort[1], ejbPort[2], ejbPort[3], ejbPort[4]);
    ManagementCommands.commitSession();
    assertTrue(stored("old").getResource().get(0).getResource().get(0).getResource().isEmpty());
    // The four-argument unregister removes the whole application, and its commit also runs without
    // a beginSession.
    ManagementCommands.unregisterResource("old", null, "WLS", "base_domain");
    ManagementCommands.commitSession();
    assertNull(stored("old"));
  }

  @Test
  public void registrationRefusesUnknownPlatformsSeededTypesBadPathsAndSubResourcesOfADomain() throws Exception {
    ManagementCommands.beginSession();
    // Each WSM-15044 failure carries its specific reason as a line of the message, which the
    // three-argument assertKey checks.
    assertKey("WSM-15044", msg("PLATFORM_TYPE_INVALID", "XYZ"), () -> ManagementCommands.registerResource("/XYZ/base_domain/a", null, null));
    assertKey("WSM-15044", msg("RESOURCE_TYPE_INVALID", "Platform"), () -> ManagementCommands.registerResource("a", "Platform", "WLS", null));
    assertKey("WSM-15044", msg("DOMAIN_NAME_REQUIRED"), () -> ManagementCommands.registerResource("a", null, "WLS", null));
    // A path of a single segment, with no platform or domain, is refused with the same key.
    assertKey("WSM-15044", () -> ManagementCommands.registerResource("/a", null, null));
    // A path naming only a platform and a domain is a domain, which cannot take a module.
    assertKey("WSM-15047", () -> ManagementCommands.registerResource("/WLS/dom2", "WEB#w", null));
  }

  @Test
  public void selectionListsCandidatesAndCommandsNeedASelectedPort() throws Exception {
    // register commits, so the next three calls run with no session open and nothing selected.
    register("pick");
    assertKey("WSM-15014", () -> ManagementCommands.setResourceField("server", new String[] { "s" }));
    assertKey("WSM-15091", () -> ManagementCommands.displayResource(null, null));
    // A path that was never registered fails with a key different from the one for no selection.
    assertKey("WSM-15103", () -> ManagementCommands.displayResource("/WLS/base_domain/none", null));
    ManagementCommands.beginSession();
    // A wildcard path matching one application lists that application with a prompt instead of
    // selecting it.
    assertEquals(List.of(msg("RES_APPNAME", "APPLICATION", "/WLS/base_domain/pick"), msg("RES_APP_SELECT_PROMPT")),
                 ManagementCommands.selectResource("/WLS/base_domain/pic*", null, null));
    // The exact path selects the application and lists its modules with a prompt.
    assertTrue(ManagementCommands.selectResource("/WLS/base_domain/pick", null, null)
                                 .containsAll(List.of(msg("RES_ASSEMBLYNAME", "WEB#pick-web"), msg("POLSUB_ASSEMBLY_SELECT_PROMPT"))));
    // A null path keeps the selected application; naming the module then lists its ports.
    assertEquals(List.of(msg("RES_SUBJECTNAME", PORT), msg("RES_SUBJECT_SELECT_PROMPT")),
                 ManagementCommands.selectResource(null, "WEB#pick-web", null));
    // A module selection alone is not enough to attach a policy; a port must be selected.
    assertKey("WSM-15054", () -> ManagementCommands.attachPolicy(UT));
    // Selecting a path that is not stored fails.
    assertKey("WSM-15088", () -> ManagementCommands.selectResource("/WLS/base_domain/other", null, null));
  }

  /** Mended slips: a sub-resource removed twice, a deprecated display that ignored the name, any port field name taken. */
  @Test
  public void mendedSlipsStayMended() throws Exception {
    register("twice");
    ManagementCommands.beginSession();
    // Removing the port of a freshly committed resource yields exactly one message; the abort that
    // follows keeps the port stored.
    assertEquals(List.of(msg("SUBRESOURCE_UNREGISTERED")),
                 ManagementCommands.unregisterResource("/WLS/base_domain/twice", "WEB#twice-web", PORT));
    ManagementCommands.abortSession();

    select(register("field"));
    // endpnt is not a port field, and both the current form and the five-part form refuse it.
    assertKey("WSM-15055", () -> ManagementCommands.setResourceField("endpnt", new String[] { "x" }));
    assertKey("WSM-15055", () -> ManagementCommands.setResourceField("endpnt", new String[] { "x" }, "WEB", "field-web", "WebService",
                                                                     "OrderService", "OrderPort"));
    // field is the selected resource here, yet the display names twice, the application it was
    // asked for.
    assertTrue(ManagementCommands.displayResource("twice", null, "WLS", "base_domain")
                                 .contains(msg("RESOURCE_DISPLAY_NAME", "/WLS/base_domain/twice")));
  }

  /** Registers /WLS/base_domain/<name> with the module <name>-web and PORT, commits, and returns the path. */
  private static String register(String name) throws Exception {
    ManagementCommands.beginSession();
    ManagementCommands.registerResource("/WLS/base_domain/" + name, "WEB#" + name + "-web", PORT);
    ManagementCommands.commitSession();
    return "/WLS/base_domain/" + name;
  }

  /** Begins a session holding the resource with PORT selected. */
  private static void select(String path) throws Exception {
    ManagementCommands.beginSession();
    // The module name is rebuilt from the last path segment in the same way register built it.
    ManagementCommands.selectResource(path, "WEB#" + path.substring(path.lastIndexOf('/') + 1) + "-web", PORT);
  }

  private static Resource stored(String application) throws Exception {
    Path file = dir.resolve("store/resources/APPLICATION/WLS/base_domain/" + application);
    // Returns null when the file is absent, which is how the tests confirm that an application was
    // unregistered.
    return Files.exists(file) ? (Resource)new ResourceMarshaller().unmarshal(Files.readString(file), Resource.class) : null;
  }

  /** The first port of the first service of the first module. */
  private static SubInstance port(Resource resource) {
    return resource.getResource().get(0).getResource().get(0).getResource().get(0);
  }

  private static String msg(String key, Object... arguments) {
    return Formatter.formatMessage(key, arguments);
  }

  private static void assertKey(String key, Executable command) {
    assertKey(key, null, command);
  }

  /** The command fails with that key, after the given message when one is given. */
  private static void assertKey(String key, String message, Executable command) {
    CommandLineException failure = assertThrows(CommandLineException.class, command);
    assertEquals(key, failure.getKey());
    // The given text must be followed by a line separator inside the message, so it has to end a
    // line of that message.
    assertTrue(message == null || failure.getMessage().contains(message + System.lineSeparator()), failure.getMessage());
  }
}
