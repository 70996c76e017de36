/*
 * Starts a policy-manager server before each test, on a domain whose wsm-applications.properties
 * defines two subjects of the application shop, and points ManagementCommands at it over JMX. The
 * first test attaches a policy through a global policy set and then directly to one subject,
 * checking the listed subjects and the available and effective policy sets. The second test checks
 * the errors that selecting a subject raises. After each test, the tenant context t1 is ended and
 * the connector and server are closed.
 */
package oracle.wsm.cli.subject;

import static oracle.wsm.cli.ManagementCommands.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import host.PolicyManagerServer;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.metadata.model.PolicySubjectDefinition;
import oracle.wsm.policy.util.ResourcePattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The policy subjects of an application of two subjects deployed on the server started here,
 * through ManagementCommands, then the mistakes that selecting a subject checks.
 */
public class PolicySubjectCommandsTest {

  /**
   * Subjects as the commands print them, in the form kind(service or reference#port).
   */
  private static final String ORDERS = "ws-service(OrderService#OrderPort)";
  private static final String PAYMENTS = "ws-client(PayRef#PayPort)";
  private static final String USER = "oracle/wss_username_token_service_policy";

  @TempDir
  Path dir;
  private PolicyManagerServer server;
  private JMXConnector connector;

  @BeforeEach
  void start() throws Exception {
    Path config = Files.createDirectories(dir.resolve("domain/config"));
    // Each property defines one subject of shop as a condition on subject type, module, service or
    // reference, and port.
    Files.writeString(config.resolve("wsm-applications.properties"),
      "shop.orders=SubjectType(\"ws-service\") and Module(\"shop-web\") and Service(\"OrderService\") and Port(\"OrderPort\")\n" +
      "shop.payments=SubjectType(\"ws-client\") and Module(\"shop-web\") and Reference(\"PayRef\") and Port(\"PayPort\")\n");
    Properties settings = new Properties();
    // DOMAIN is the domain directory, which is the parent of config.
    settings.setProperty(PolicyManagerServer.DOMAIN, config.getParent().toString());
    server = PolicyManagerServer.start(settings);
    connector = JMXConnectorFactory.connect(new JMXServiceURL(server.getJmxUrl()));
    setServerConnection(connector.getMBeanServerConnection());
  }

  @AfterEach
  void stop() throws Exception {
    // The second test leaves the context t1 set, and ending it here keeps the next test outside
    // it.
    endTenantContext("t1");
    connector.close();
    server.close();
  }

  @Test
  public void attachToASubjectChangesItsEffectivePolicies() throws Exception {
    beginSession();
    // The set covers ws-service subjects of shop. The attach that follows goes on the set, as the
    // global USER reference from svc shown later proves.
    createPolicySet("svc", "ws-service", "Domain(\"*\") and Application(\"shop\")", "shop services", true);
    attachPolicy(USER);
    commitSession();
    // Payments is listed before orders.
    assertEquals(List.of(text("POLICY_SUBJECT", "shop", "#shop-web", PAYMENTS), text("POLICY_SUBJECT", "shop", "#shop-web", ORDERS)),
                 listPolicySubjects(null, null, null, false));

    beginSession();
    assertEquals(List.of(text("POLICY_SUBJECT_SELECTED", "shop", "#shop-web", ORDERS)),
                 selectPolicySubject("shop", "WEB#shop-web", "ws-service(Order*)"));
    // Element 1, after the subject line, shows svc with its constraint and the status enabled.
    assertTrue(displayAvailablePolicySet(false).get(1).matches("svc +Domain.* enabled"));
    // Element 2 of the effective list is the global USER reference from svc, counted as the first
    // reference.
    assertEquals(global(1), displayEffectivePolicySet(false).get(2));
    attachPolicy(USER);
    attachPolicy("oracle/log_policy");
    commitSession();

    // the local reference hides the global one of its category, which would take its place
    assertEquals(List.of(text("POLICY_SUBJECT", "shop", "#shop-web", ORDERS), text("NO_CONSTRAINT_LINE"),
                         text("DISPLAY_REFERENCE_1", text("MIG_LOCAL_ATTACHMENT_INFO", USER, "enabled")), global(2),
                         text("DISPLAY_REFERENCE_N", text("MIG_LOCAL_ATTACHMENT_INFO", "oracle/log_policy", "enabled"))),
                 displayEffectivePolicySet(connector.getMBeanServerConnection(), new ResourcePattern("Service(\"OrderService\")")));
    // Payments is a ws-client subject, and svc covers only ws-service subjects, so no set is
    // available for it.
    assertEquals(List.of(text("POLICY_SUBJECT", "shop", "#shop-web", PAYMENTS), text("LIST_POLICYSET_NO_INSTANCE")),
                 displayAvailablePolicySet(connector.getMBeanServerConnection(),
                                           new PolicySubjectDefinition("shop #shop-web ws-client(*)")));
  }

  @Test
  public void selectingRefusesMissingSubjectsAndTenantContexts() throws Exception {
    beginSession();
    // A subject name that matches nothing in shop, and a pattern that matches no port, fail with
    // different keys.
    assertEquals("POLICY_SUBJECT_NOT_FOUND",
                 assertThrows(CommandLineException.class, () -> selectPolicySubject("shop", null, "ws-service(Nope#X)")).getKey());
    assertEquals("WSM-15077",
                 assertThrows(CommandLineException.class, () -> selectPolicySubject(new ResourcePattern("Port(\"Nope\")"))).getKey());
    try {
      // Both checked and unchecked failures are caught, because only the context left behind
      // matters to this test.
      startTenantContext("t1");
    } catch (CommandLineException | RuntimeException noTenantManagers) {
      // the context stays set; selecting checks it first
    }
    // The subject exists, yet selection is refused once t1 is set.
    assertEquals("WSM-15165",
                 assertThrows(CommandLineException.class, () -> selectPolicySubject("shop", null, ORDERS)).getKey());
  }

  private static String global(int count) {
    // A count of 1 picks the first-reference line, and any other count picks the continuing one.
    return text(count == 1 ? "DISPLAY_REFERENCE_1" : "DISPLAY_REFERENCE_N", text("MIG_GLOBAL_ATTACHMENT_INFO", USER, "svc", "enabled"));
  }

  private static String text(String key, Object... arguments) {
    // Expected text is formatted from the same BUNDLE that ManagementCommands exposes.
    return MessageFormat.format(BUNDLE.getString(key), arguments);
  }
}
