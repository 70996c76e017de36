package oracle.wsm.metadata.mbean;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * Stand-in for the policy MBean of a deployed application: its subjects with their local policy
 * sets, kept in memory (empty at start). The server registers one for each application of the
 * settings file {@code <domain>/config/wsm-applications.properties}, whose lines
 * {@code <application>.<name>=<pattern>} give each subject by its resource pattern, e.g.
 * {@code shop.orders=SubjectType("ws-service") and Module("shop-web") and Service("OrderService") and Port("OrderPort")};
 * the server sets its Platform (WLS), Domain (the domain folder's name) and Application.
 */
public class PolicyApplication implements IPolicyApplicationMBean {
  private static final String EMPTY = "<policySet xmlns=\"" + PolicyConstants.SCA11_NAMESPACE + "\"/>";

  private final Map<String, String> localPolicySets = new TreeMap<String, String>();

  /** Registers {@code oracle.wsm:type=PolicyApplication,name=<application>} for each application of the domain's settings file. */
  public static void registerAll(MBeanServer server, File domain) throws IOException, JMException {
    File file = new File(domain, "config/wsm-applications.properties");
    Properties settings = new Properties();
    if (file.isFile()) {
      try (Reader in = new FileReader(file)) {
        settings.load(in);
      }
    }
    Map<String, PolicyApplication> applications = new TreeMap<String, PolicyApplication>();
    for (String key : settings.stringPropertyNames()) {
      String name = key.contains(".") ? key.substring(0, key.lastIndexOf('.')) : key;
      ResourcePattern given = new ResourcePattern(settings.getProperty(key));
      Map<String, String> terms = new HashMap<String, String>();
      for (ResourcePattern.Term term : ResourcePattern.Term.values())
        terms.put(term.name(), given.getTerm(term.name()));
      terms.put("PLATFORM", "WLS");
      terms.put("DOMAIN", domain.getName());
      terms.put("APPLICATION", name);
      ResourcePattern subject = new ResourcePattern(terms);
      if (subject.getSubjectType() == null || subject.getSubjectType().getResourceType() == null)
        throw new IllegalArgumentException(file + ": " + key + " names no policy subject type");
      applications.computeIfAbsent(name, n -> new PolicyApplication()).localPolicySets
                  .put(subject.getAbsolutePortableExpression(), EMPTY);
    }
    for (Map.Entry<String, PolicyApplication> application : applications.entrySet())
      server.registerMBean(application.getValue(), new ObjectName("oracle.wsm:type=PolicyApplication,name=" + application.getKey()));
  }

  /**
   * Whether a pattern covers a subject: a policy-set subject type in the pattern is the subject's,
   * and each other term of the pattern matches the subject's value ("*" any characters; "*" alone
   * also no value).
   */
  public static boolean matches(ResourcePattern pattern, ResourcePattern subject) {
    ResourcePattern.SubjectType type = pattern.getSubjectType();
    if (type != null && type.getResourceType() != null && type != subject.getSubjectType())
      return false;
    for (ResourcePattern.Term term : ResourcePattern.Term.values()) {
      String value = pattern.getTerm(term.name());
      String actual = subject.getTerm(term.name());
      if (term != ResourcePattern.Term.SUBJECT_TYPE && value != null && !"*".equals(value) &&
          (actual == null || !actual.matches("\\Q" + value.replace("*", "\\E.*\\Q") + "\\E")))
        return false;
    }
    return true;
  }

  @Override
  public List<String> getPolicySubjects(String pattern) {
    ResourcePattern scope = new ResourcePattern(pattern);
    List<String> subjects = new ArrayList<String>();
    for (String subject : localPolicySets.keySet())
      if (matches(scope, new ResourcePattern(subject)))
        subjects.add(subject);
    return subjects;
  }

  @Override
  public String getLocalPolicySet(String subject) throws IOException {
    String policySet = localPolicySets.get(subject);
    if (policySet == null)
      throw new IOException("No policy subject " + subject);
    return policySet;
  }

  @Override
  public synchronized void setLocalPolicySet(String subject, String policySet) throws IOException {
    getLocalPolicySet(subject);
    localPolicySets.put(subject, policySet);
  }
}
