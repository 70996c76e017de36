package host;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.security.jps.keystore.KeyStoreService;
import oracle.wsm.common.util.WSMConstants.COMPONENT;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.repository.IRepository;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the policy manager's configuration MBean (ConfigurationManagerMbean) of a server:
 * it refreshes the agents' view of the policy manager and runs the health checks of checkWSMStatus
 * on the server's own state: its document manager (reached through the server's MBean server, as
 * the agents reach it), its repository, the domain's keystore and credential store, and its HTTP
 * side. It keeps the messages of each component's last check and the failures to reach the
 * policy manager. The server's agents read the policy manager on each request and keep no copy,
 * so a refresh checks that they reach it.
 */
public class ConfigurationManager implements ConfigurationManagerMXBean {

  /** The map and key of the domain's credential store that hold the policy manager user. */
  static final String PM_USER_MAP = "wsm-pm";
  static final String PM_USER_KEY = "pm-user";

  private static final String POLICIES = "/policies";
  private static final String POLICY_SETS = "/policysets/global/%";
  private static final String DISABLED = "disabled";
  private static final int TIMEOUT_MILLIS = 5000;

  private final IDocumentManager documentManager;
  private final ObjectName documentManagerName;
  private final IRepository repository;
  private final File repositoryFolder;
  private final File securityFolder;
  private final String baseUrl;

  private final Map<COMPONENT, Report> reports = new EnumMap<COMPONENT, Report>(COMPONENT.class);
  private final List<Failure> failures = new ArrayList<Failure>();

  /**
   * @param server the MBean server that holds the document manager
   * @param documentManagerName the document manager's name
   * @param repository the repository (its scopes tell the known tenants)
   * @param repositoryFolder the repository's folder (named in advice)
   * @param domain the domain folder; its {@code config/fmwconfig} holds the keystore and the
   *          credential store
   * @param baseUrl the base URL of the server's HTTP side
   */
  public ConfigurationManager(MBeanServer server, ObjectName documentManagerName, IRepository repository,
                              File repositoryFolder, File domain, String baseUrl) {
    this.documentManager = JMX.newMXBeanProxy(server, documentManagerName, IDocumentManager.class);
    this.documentManagerName = documentManagerName;
    this.repository = repository;
    this.repositoryFolder = repositoryFolder;
    this.securityFolder = new File(domain, "config/fmwconfig");
    this.baseUrl = baseUrl;
  }

  @Override
  public boolean refresh() {
    return reachesPolicyManager("the refresh");
  }

  @Override
  public boolean refresh(String tenant) {
    return isKnownTenant(tenant) && reachesPolicyManager("the refresh of the tenant " + tenant);
  }

  @Override
  public boolean checkPMConfiguration() {
    Report report = new Report(COMPONENT.WSM_PM);
    try {
      Set<String> policies = documentManager.retrieveDocumentNames(POLICIES);
      Set<String> policySets = documentManager.retrieveDocumentNames(POLICY_SETS);
      report.note("The policy manager " + documentManagerName + " answered: its repository holds " + policies.size() +
                  " policies and " + policySets.size() + " global policy sets.");
      if (policies.isEmpty())
        report.problem("The repository of the policy manager holds no policy.",
                       "Fill the repository with resetWSMRepository or upgradeWSMRepository.");
    } catch (Exception e) {
      unreachable(report, "", e);
    }
    return keep(report);
  }

  @Override
  public boolean checkEnforcementConfiguration(String address) {
    return checkEnforcement(address, null);
  }

  @Override
  public boolean checkEnforcementConfiguration(String address, String tenant) {
    return checkEnforcement(address, tenant);
  }

  @Override
  public boolean checkCredentialStoreAndKeystoreConfiguration() {
    return checkStores(null);
  }

  @Override
  public boolean checkTenantCredentialStoreAndKeystoreConfiguration(String tenant) {
    return checkStores(tenant);
  }

  @Override
  public boolean checkPMURLConfiguration() {
    Report report = new Report(COMPONENT.PM_URL);
    checkAnswer(report, baseUrl, "Check that the server's HTTP side runs at " + baseUrl + ".");
    return keep(report);
  }

  @Override
  public boolean checkPMUserConfiguration(String user, String password) {
    Report report = new Report(COMPONENT.PM_USER);
    String where = "(credential store map " + PM_USER_MAP + ", key " + PM_USER_KEY + ")";
    String advice = "Store the policy manager user with updateCredstore " + PM_USER_MAP + " " + PM_USER_KEY +
                    " <user> <password>.";
    try {
      Element credential = null;
      Document store = readCredentialStore();
      NodeList credentials = (store == null) ? null : store.getDocumentElement().getElementsByTagName("credential");
      for (int i = 0; credentials != null && i < credentials.getLength(); i++) {
        Element element = (Element) credentials.item(i);
        if (PM_USER_MAP.equals(element.getAttribute("map")) && PM_USER_KEY.equals(element.getAttribute("key")))
          credential = element;
      }
      if (credential == null) {
        if (user == null)
          report.note("No policy manager user is configured " + where + ": the policy manager takes requests without one.");
        else
          report.problem("No policy manager user is configured " + where + ", so the user " + user + " is not it.", advice);
      } else if (credential.getAttribute("user").isEmpty() || credential.getAttribute("password").isEmpty()) {
        report.problem("The policy manager user " + where + " lacks a user name or a password.", advice);
      } else if (user != null && !user.equals(credential.getAttribute("user"))) {
        report.problem("The user " + user + " is not the configured policy manager user " + where + ".", advice);
      } else if (password != null && !password.equals(credential.getAttribute("password"))) {
        report.problem("The password given is not the one of the policy manager user " + where + ".", advice);
      } else {
        report.note("The policy manager user " + credential.getAttribute("user") + " is configured " + where + ".");
      }
    } catch (Exception e) {
      report.problem("The domain's credential store cannot be read: " + describe(e), advice);
    }
    return keep(report);
  }

  @Override
  public boolean checkOAuthClientConfiguration(boolean verbose) {
    Report report = new Report(COMPONENT.OAUTH2);
    checkReferences(report, true, verbose);
    return keep(report);
  }

  @Override
  public synchronized String[] fetchPMConnectionFailureHistory(Integer days) {
    Instant since = (days == null || days < 1) ? Instant.MIN : Instant.now().minus(Duration.ofDays(days));
    List<String> history = new ArrayList<String>();
    for (Failure failure : failures) {
      if (!failure.time.isBefore(since))
        history.add(LocalDateTime.ofInstant(failure.time, ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS) +
                    " " + failure.text);
    }
    return history.toArray(new String[0]);
  }

  @Override
  public synchronized Map<String, String[]> retrieveMessages(boolean verbose) {
    Map<String, String[]> messages = new LinkedHashMap<String, String[]>();
    for (Report report : reports.values()) {
      List<String> texts = verbose ? report.messages : report.problems;
      if (!texts.isEmpty())
        messages.put(report.component.toString(), texts.toArray(new String[0]));
    }
    return messages;
  }

  @Override
  public synchronized Map<String, String[]> retrieveDiagnosisMessages() {
    Map<String, String[]> messages = new LinkedHashMap<String, String[]>();
    for (Report report : reports.values()) {
      if (!report.advice.isEmpty())
        messages.put(report.component.toString(), report.advice.toArray(new String[0]));
    }
    return messages;
  }

  private boolean checkEnforcement(String address, String tenant) {
    Report report = new Report(COMPONENT.AGENT);
    if (tenant == null || knownTenant(report, tenant)) {
      if (address != null && !address.isEmpty())
        checkAnswer(report, address, "Check the policy manager address " + address + " given to the agents.");
      checkReferences(report, false, true);
    }
    return keep(report);
  }

  private boolean checkStores(String tenant) {
    Report report = new Report(COMPONENT.CREDSTORE);
    if (tenant != null && !knownTenant(report, tenant))
      return keep(report);
    File keystore = new File(securityFolder, KeyStoreService.KEYSTORE_FILE);
    File passwordFile = new File(securityFolder, KeyStoreService.PASSWORD_FILE);
    String advice = "Make the keystore " + keystore + " (JKS or PKCS12, e.g. with keytool) and put its password on the " +
                    "first line of " + passwordFile + ".";
    if (!keystore.isFile()) {
      report.problem("The domain's keystore " + keystore + " does not exist.", advice);
    } else {
      try {
        List<String> lines = Files.readAllLines(passwordFile.toPath(), StandardCharsets.UTF_8);
        char[] password = lines.isEmpty() ? new char[0] : lines.get(0).toCharArray();
        KeyStore store = KeyStore.getInstance(keystore, password);
        report.note("The domain's keystore " + keystore + " opened: " + store.size() + " entries.");
      } catch (Exception e) {
        report.problem("The domain's keystore " + keystore + " cannot be opened: " + describe(e), advice);
      }
    }
    try {
      Document credentials = readCredentialStore();
      if (credentials == null)
        report.note("The domain has no credential store yet: updateCredstore makes it.");
      else
        report.note("The domain's credential store holds " +
                    credentials.getDocumentElement().getElementsByTagName("credential").getLength() + " credentials.");
    } catch (Exception e) {
      report.problem("The domain's credential store cannot be read: " + describe(e),
                     "Mend or remove the credential store file in " + securityFolder + ".");
    }
    return keep(report);
  }

  /**
   * Checks the policy references of the enabled global policy sets: each enabled one must name a
   * policy of the repository.
   *
   * @param oauthOnly only the references to OAuth2 policies (the last URI segment holds "oauth2")
   * @param noteEach whether each reference found gets a message
   */
  private void checkReferences(Report report, boolean oauthOnly, boolean noteEach) {
    String kind = oauthOnly ? "OAuth2 policy references" : "Policy references";
    try {
      Set<String> policies = documentManager.retrieveDocumentNames(POLICIES);
      int checked = 0;
      for (Map.Entry<String, String> policySet : documentManager.retrieveDocuments(POLICY_SETS, null).entrySet()) {
        Element root;
        try {
          root = parse(policySet.getValue()).getDocumentElement();
        } catch (Exception e) {
          report.problem("The policy set document " + policySet.getKey() + " cannot be read: " + describe(e),
                         "Replace the policy set " + policySet.getKey() + " with a valid one.");
          continue;
        }
        if (DISABLED.equalsIgnoreCase(root.getAttribute("status")))
          continue;
        String name = root.getAttribute("name");
        NodeList references = root.getElementsByTagNameNS("*", "PolicyReference");
        for (int i = 0; i < references.getLength(); i++) {
          Element reference = (Element) references.item(i);
          String uri = reference.getAttribute("URI");
          String lastSegment = uri.substring(uri.lastIndexOf('/') + 1);
          if (DISABLED.equalsIgnoreCase(reference.getAttribute("status")) ||
              (oauthOnly && !lastSegment.toLowerCase().contains("oauth2")))
            continue;
          checked++;
          if (!policies.contains(POLICIES + "/" + uri))
            report.problem("The policy set " + name + " attaches the policy " + uri + ", which the repository does not hold.",
                           "Detach " + uri + " from the policy set " + name + ", or import that policy into the repository.");
          else if (noteEach)
            report.note("The policy set " + name + " attaches the policy " + uri + ", which the repository holds.");
        }
      }
      report.note(kind + " of enabled global policy sets checked: " + checked + ".");
    } catch (Exception e) {
      unreachable(report, " the check of the policy references", e);
    }
  }

  /** Checks that a URL answers over HTTP (any status). */
  private void checkAnswer(Report report, String url, String advice) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      try {
        report.note("The policy manager URL " + url + " answered (HTTP " + connection.getResponseCode() + ").");
      } finally {
        connection.disconnect();
      }
    } catch (Exception e) {
      String text = "The policy manager URL " + url + " did not answer: " + describe(e);
      report.problem(text, advice);
      fail(text);
    }
  }

  private boolean knownTenant(Report report, String tenant) {
    if (isKnownTenant(tenant))
      return true;
    report.problem("The tenant " + tenant + " has no partition in the repository.",
                   "Activate the tenant " + tenant + " first.");
    return false;
  }

  private boolean isKnownTenant(String tenant) {
    try {
      for (String scope : repository.getScopes()) {
        if (scope.equalsIgnoreCase(tenant))
          return true;
      }
    } catch (IOException e) {
      fail("The repository could not be read: " + describe(e));
    }
    return false;
  }

  private boolean reachesPolicyManager(String what) {
    try {
      documentManager.retrieveDocumentNames(POLICIES);
      return true;
    } catch (Exception e) {
      fail("The policy manager " + documentManagerName + " did not answer " + what + ": " + describe(e));
      return false;
    }
  }

  /** Records that the policy manager did not answer, during what (empty or starting with a space). */
  private void unreachable(Report report, String during, Exception e) {
    String text = "The policy manager " + documentManagerName + " did not answer" + during + ": " + describe(e);
    report.problem(text, "Check that the document manager " + documentManagerName + " is registered and that its " +
                         "repository folder " + repositoryFolder + " exists and can be read.");
    fail(text);
  }

  private synchronized void fail(String text) {
    failures.add(new Failure(Instant.now(), text));
  }

  private synchronized boolean keep(Report report) {
    reports.put(report.component, report);
    return report.problems.isEmpty();
  }

  /** The domain's credential store, or null when it has none. */
  private Document readCredentialStore() throws Exception {
    File file = new File(securityFolder, "credential-store.xml");
    return file.isFile() ? parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
  }

  private static Document parse(String xml) throws Exception {
    return XMLUtils.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /** The innermost message of an exception (proxies and MBean servers wrap the cause). */
  private static String describe(Throwable e) {
    while (e.getCause() != null && (e.getMessage() == null || e.getCause().getMessage() != null))
      e = e.getCause();
    return (e.getMessage() == null) ? e.toString() : e.getMessage();
  }

  /** The messages of one component's last check. */
  private static final class Report {
    final COMPONENT component;
    final List<String> messages = new ArrayList<String>();
    final List<String> problems = new ArrayList<String>();
    final List<String> advice = new ArrayList<String>();

    Report(COMPONENT component) {
      this.component = component;
    }

    void note(String text) {
      messages.add(text);
    }

    void problem(String text, String advice) {
      messages.add(text);
      problems.add(text);
      if (!this.advice.contains(advice))
        this.advice.add(advice);
    }
  }

  /** A failure to reach the policy manager. */
  private static final class Failure {
    final Instant time;
    final String text;

    Failure(Instant time, String text) {
      this.time = time;
      this.text = text;
    }
  }
}
