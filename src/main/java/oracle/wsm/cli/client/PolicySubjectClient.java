package oracle.wsm.cli.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Pattern;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ISessionClient;
import oracle.wsm.cli.modifier.Modifier;
import oracle.wsm.cli.modifier.PolicySetModifier;
import oracle.wsm.cli.util.AttachmentMigrationUtil;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.metadata.mbean.IPolicyApplicationMBean;
import oracle.wsm.metadata.model.PolicySubjectDefinition;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IAlgorithmProcessor;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.search.SearchConstants;

/**
 * The policy subjects of the applications deployed on the connected server. Each application's
 * MBean (IPolicyApplicationMBean) holds its subjects, known by their resource patterns, and the
 * local policy set of each, which holds the subject's direct attachments; the server's algorithm
 * processor gives a subject's effective policies. A user names a subject by application, assembly
 * ({@code #module}) and subject ({@code type(service#port)}), or by a resource pattern. As a
 * session, it selects one subject, whose local policy set the attach, detach, enable and override
 * commands edit through a PolicySetModifier; commit writes it back to the application.
 */
public class PolicySubjectClient extends CommandLineClient implements ISessionClient {
  private static final String APPLICATIONS = "oracle.wsm:type=PolicyApplication,*";
  private static final String ALGORITHM_PROCESSOR = "oracle.wsm:type=AlgorithmProcessor";
  private static final String GLOBAL = "/policysets/global/";

  private final MBeanServerConnection connection;
  /** The selected subject (its resource pattern text), its application and local policy set. */
  private String subject;
  private IPolicyApplicationMBean application;
  private PolicySet local;
  /** The local policy set's content when selected or committed. */
  private List<Object> original;
  private PolicySetModifier modifier;

  public PolicySubjectClient(IDocumentManager manager, MBeanServerConnection connection) {
    super(manager);
    this.connection = connection;
  }

  /** Lists the subjects whose names match (null or "*": any), with their local attachments in detail. */
  public List<String> listPolicySubjects(String application, String assembly, String subject, boolean detail,
                                         boolean raiseError) throws CommandLineException {
    Map<String, IPolicyApplicationMBean> subjects = getSubjects(application, assembly, subject);
    if (subjects.isEmpty())
      writeMessageOrThrowEx("POLICY_SUBJECT_NOT_FOUND", raiseError, application + ", " + assembly + ", " + subject);
    for (Map.Entry<String, IPolicyApplicationMBean> entry : subjects.entrySet()) {
      writeMessage("POLICY_SUBJECT", (Object[])names(entry.getKey()));
      if (detail) {
        writeMessage("POLICY_SUBJECT_PATTERN", entry.getKey());
        displayPolicyRefs(references(unmarshallPolicySet(getLocalPolicySet(entry.getValue(), entry.getKey()))));
      }
    }
    return flushMessages();
  }

  public List<String> selectPolicySubject(ResourcePattern pattern) throws CommandLineException {
    return select(getSubjects(pattern.getAbsolutePortableExpression()), pattern.toString());
  }

  public List<String> selectPolicySubject(String application, String assembly, String subject)
    throws CommandLineException {
    return select(getSubjects(application, assembly, subject), application + ", " + assembly + ", " + subject);
  }

  /** The global policy sets of the selected subject's type whose scope covers it (the same with or without preview). */
  public List<String> displayAvailablePolicySet(boolean preview, boolean raiseError) throws CommandLineException {
    return displayAvailable(selected(), application, raiseError);
  }

  public List<String> displayAvailablePolicySet(ResourcePattern pattern) throws CommandLineException {
    return display(getSubjects(pattern.getAbsolutePortableExpression()), pattern.toString(), true);
  }

  public List<String> displayAvailablePolicySet(PolicySubjectDefinition definition) throws CommandLineException {
    return display(getSubjects(definition), definition.getSubject(), true);
  }

  /** The effective policies of the selected subject, with its local attachments as in the session (preview) or as committed. */
  public List<String> displayEffectivePolicySet(boolean preview, boolean raiseError) throws CommandLineException {
    return displayEffective(selected(), application, preview ? modifier.getDocument() : null, raiseError);
  }

  public List<String> displayEffectivePolicySet(ResourcePattern pattern) throws CommandLineException {
    return display(getSubjects(pattern.getAbsolutePortableExpression()), pattern.toString(), false);
  }

  public List<String> displayEffectivePolicySet(PolicySubjectDefinition definition) throws CommandLineException {
    return display(getSubjects(definition), definition.getSubject(), false);
  }

  @Override
  public List<String> abort() {
    if (isChanged()) {
      writeMessage("ABORT_UPDATE", Formatter.formatMessage(SearchConstants.DOCUMENT_TYPE_POLICYSETS), local.getName());
      writeMessage("SESSION_ABORTED");
    } else
      writeMessage("NO_ACTION_TO_ABORT");
    return flushMessages();
  }

  @Override
  public List<String> commit() throws CommandLineException {
    return commit(true);
  }

  /** Writes the changed local policy set to the subject's application. */
  @Override
  public List<String> commit(boolean isRaiseError) throws CommandLineException {
    if (!isChanged()) {
      writeMessage("NO_ACTION_TO_COMMIT");
      return flushMessages();
    }
    try {
      application.setLocalPolicySet(subject, modifier.getDocument());
    } catch (IOException | RuntimeException e) {
      throw new CommandLineException("POLICY_SUBJECT_ACCESS_FAILED", e, this, local.getName(), e.getMessage());
    }
    writeMessage("COMMIT_POLICY_SUBJECT", local.getName(), names(subject)[0]);
    writeMessage("SESSION_COMMITTED");
    return flushMessages();
  }

  @Override
  public List<String> describe() {
    if (isChanged())
      writeMessage("UPDATE", Formatter.formatMessage(SearchConstants.DOCUMENT_TYPE_POLICYSETS), local.getName());
    else
      writeMessage("NO_ACTION_IN_SESION");
    return flushMessages();
  }

  @Override
  public Modifier getActiveModifier() throws CommandLineException {
    if (modifier == null)
      throw new CommandLineException("WSM-15078", this);
    return modifier;
  }

  @Override
  public String getContext() {
    return null;
  }

  /** Active once a subject is selected. */
  @Override
  public boolean isActive() {
    return subject != null;
  }

  private boolean isChanged() {
    return local != null && !local.getPolicySetReferenceOrIntentMapOrPolicyReference().equals(original);
  }

  /** The selected subject; WSM-15138 when none is selected. */
  private String selected() throws CommandLineException {
    if (subject == null)
      throw new CommandLineException("WSM-15138", this);
    return subject;
  }

  private List<String> select(Map<String, IPolicyApplicationMBean> subjects, String given) throws CommandLineException {
    String id = one(subjects, given);
    if (id != null && !id.equals(subject)) {
      if (subject != null)
        throw new CommandLineException("WSM-15008", this);
      local = unmarshallPolicySet(getLocalPolicySet(subjects.get(id), id));
      local.setName(names(id)[2]);
      original = local.clone().getPolicySetReferenceOrIntentMapOrPolicyReference();
      modifier = new PolicySetModifier(this, local, new ResourcePattern(id));
      application = subjects.get(id);
      subject = id;
    }
    if (id != null)
      writeMessage("POLICY_SUBJECT_SELECTED", (Object[])names(id));
    return flushMessages();
  }

  /** The available (or else effective) policy sets of the one subject of the map. */
  private List<String> display(Map<String, IPolicyApplicationMBean> subjects, String given, boolean available)
    throws CommandLineException {
    String id = one(subjects, given);
    if (id == null)
      return flushMessages();
    return available ? displayAvailable(id, subjects.get(id), true) : displayEffective(id, subjects.get(id), null, true);
  }

  private List<String> displayAvailable(String id, IPolicyApplicationMBean owner, boolean raiseError)
    throws CommandLineException {
    writeMessage("POLICY_SUBJECT", (Object[])names(id));
    int count = 0;
    try {
      Map<String, String> sets = retrieveDocuments(new ResourcePattern(id).getSubjectType().getResourceType()
                                                                          .getPolicySetExpression());
      for (Map.Entry<String, String> entry : new TreeMap<String, String>(sets).entrySet()) {
        PolicySet set = unmarshallPolicySet(entry.getValue());
        if (set.getAttachTo() != null && owner.getPolicySubjects(set.getAttachTo()).contains(id)) {
          count++;
          writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_VALUES", entry.getKey().substring(GLOBAL.length()),
                                    set.getAttachTo(), Formatter.formatMessage(set.getStatus()));
        }
      }
    } catch (IOException | RuntimeException e) {
      writeMessageOrThrowEx("POLICY_SUBJECT_ACCESS_FAILED", raiseError, names(id)[2], e.getMessage());
    }
    if (count == 0)
      writeMessage("LIST_POLICYSET_NO_INSTANCE");
    return flushMessages();
  }

  /**
   * The effective references of the subject under the constraint lines of their child sets: the
   * unconstrained ones as AttachmentMigrationUtil shows them (a local reference followed by the
   * global one that would take its place), then those of each constraint.
   */
  private List<String> displayEffective(String id, IPolicyApplicationMBean owner, String localPolicySet,
                                        boolean raiseError) throws CommandLineException {
    writeMessage("POLICY_SUBJECT", (Object[])names(id));
    try {
      String localSet = (localPolicySet == null) ? owner.getLocalPolicySet(id) : localPolicySet;
      IAlgorithmProcessor processor =
        JMX.newMXBeanProxy(connection, new ObjectName(ALGORITHM_PROCESSOR), IAlgorithmProcessor.class);
      String effective = processor.calculateEffectivePolicies(id, localSet);
      writeMessage("NO_CONSTRAINT_LINE");
      getMessages().addAll(AttachmentMigrationUtil.findDetachablePolicyReferences(processor, id, effective, localSet,
                                                                                  new ArrayList<PolicyReference>()));
      for (Object item : unmarshallPolicySet(effective).getPolicySetReferenceOrIntentMapOrPolicyReference()) {
        if (item instanceof PolicySet && !((PolicySet)item).getConstraint().isEmpty()) {
          writeMessage("CONSTRAINT_LINE", ((PolicySet)item).getConstraint());
          int count = 0;
          for (PolicyReference reference : references((PolicySet)item)) {
            writeMessage((++count == 1) ? "DISPLAY_REFERENCE_1" : "DISPLAY_REFERENCE_N",
                         Formatter.formatMessage("MIG_GLOBAL_ATTACHMENT_INFO", reference.getURI(),
                                                 reference.getSource().substring(GLOBAL.length()), reference.getStatus()));
            for (OverridePropertyType property : reference.getOverrideProperty())
              writeMessage("DISPLAY_OVERRIDE", property.getName(), property.getValue());
          }
        }
      }
    } catch (CommandLineException e) {
      throw e;
    } catch (Exception e) {
      writeMessageOrThrowEx("POLICY_SUBJECT_ACCESS_FAILED", raiseError, names(id)[2], e.getMessage());
    }
    return flushMessages();
  }

  /**
   * The one subject of the map; with several, their names and a prompt are written and the result
   * is null; with none, POLICY_SUBJECT_NOT_FOUND.
   */
  private String one(Map<String, IPolicyApplicationMBean> subjects, String given) throws CommandLineException {
    if (subjects.isEmpty())
      throw new CommandLineException("POLICY_SUBJECT_NOT_FOUND", this, given);
    if (subjects.size() == 1)
      return subjects.keySet().iterator().next();
    for (String id : subjects.keySet())
      writeMessage("POLICY_SUBJECT", (Object[])names(id));
    writeMessage("RES_SUBJECT_SELECT_PROMPT");
    return null;
  }

  private Map<String, IPolicyApplicationMBean> getSubjects(PolicySubjectDefinition definition)
    throws CommandLineException {
    return getSubjects(definition.getApplication(), definition.getAssembly(), definition.getSubject());
  }

  /** The subjects whose names match; an assembly is compared by what follows its '#'. */
  private Map<String, IPolicyApplicationMBean> getSubjects(String application, String assembly, String subject)
    throws CommandLineException {
    String module = (assembly == null) ? null : assembly.substring(assembly.indexOf('#') + 1);
    Map<String, IPolicyApplicationMBean> subjects = getSubjects((String)null);
    subjects.keySet().removeIf(id -> {
      String[] names = names(id);
      return !(Pattern.matches(getRegularExpression(application), names[0]) &&
               Pattern.matches(getRegularExpression(module), names[1].substring(1)) &&
               Pattern.matches(getRegularExpression(subject), names[2]));
    });
    return subjects;
  }

  /** The subjects of every deployed application that the pattern covers (null: all), by resource pattern text; none offline. */
  private Map<String, IPolicyApplicationMBean> getSubjects(String pattern) throws CommandLineException {
    Map<String, IPolicyApplicationMBean> subjects = new TreeMap<String, IPolicyApplicationMBean>();
    if (connection == null)
      return subjects;
    try {
      for (ObjectName name : connection.queryNames(new ObjectName(APPLICATIONS), null)) {
        IPolicyApplicationMBean owner = JMX.newMXBeanProxy(connection, name, IPolicyApplicationMBean.class);
        for (String id : owner.getPolicySubjects(pattern))
          subjects.put(id, owner);
      }
    } catch (Exception e) {
      throw new CommandLineException("WSM-15072", e, this, APPLICATIONS);
    }
    return subjects;
  }

  private String getLocalPolicySet(IPolicyApplicationMBean owner, String id) throws CommandLineException {
    try {
      return owner.getLocalPolicySet(id);
    } catch (IOException | RuntimeException e) {
      throw new CommandLineException("POLICY_SUBJECT_ACCESS_FAILED", e, this, names(id)[2], e.getMessage());
    }
  }

  /**
   * A subject's names from its resource pattern: application, assembly ({@code #} and the first
   * term of its type after Application, e.g. Module) and subject (the type word and the other set
   * terms, e.g. {@code ws-service(OrderService#OrderPort)}).
   */
  private static String[] names(String id) {
    ResourcePattern pattern = new ResourcePattern(id);
    List<ResourcePattern.Term> terms = pattern.getSubjectType().getTerms();
    terms = terms.subList(terms.indexOf(ResourcePattern.Term.APPLICATION) + 1, terms.size());
    StringJoiner subject =
      new StringJoiner("#", pattern.getSubjectType().getResourceType().getTypeExpression() + "(", ")");
    for (ResourcePattern.Term term : terms.subList(1, terms.size()))
      if (pattern.getTerm(term.name()) != null)
        subject.add(pattern.getTerm(term.name()));
    return new String[] { pattern.getTerm("APPLICATION"), "#" + pattern.getTerm(terms.get(0).name()), subject.toString() };
  }

  private static List<PolicyReference> references(PolicySet policySet) {
    List<PolicyReference> references = new ArrayList<PolicyReference>();
    for (Object item : policySet.getPolicySetReferenceOrIntentMapOrPolicyReference())
      if (item instanceof PolicyReference)
        references.add((PolicyReference)item);
    return references;
  }
}
