package oracle.wsm.policymanager.bean;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.metadata.mbean.PolicyApplication;
import oracle.wsm.policy.parser.impl.PolicySerializer;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IAlgorithmProcessor;
import oracle.wsm.policymanager.IDocumentManager;

/**
 * Stand-in for the policy manager's algorithm processor ({@code oracle.wsm:type=AlgorithmProcessor}
 * on the server): a subject's effective policies are its local references and the enabled
 * references of the enabled global policy sets of its subject type whose scope (attachTo) covers
 * it, those of a set with a constraint in the child set of that constraint. An enabled local
 * reference hides the unconstrained global references of its category.
 */
public class AlgorithmProcessorBean implements IAlgorithmProcessor {
  /** The name under which the server registers it. */
  public static final String NAME = "oracle.wsm:type=AlgorithmProcessor";
  /** PolicyReference has no setter of its source; this other attribute is written as that attribute. */
  private static final QName SOURCE = new QName("source");
  private static final PolicySerializer SERIALIZER = new PolicySerializer();

  private final IDocumentManager documentManager;

  public AlgorithmProcessorBean(IDocumentManager documentManager) {
    this.documentManager = documentManager;
  }

  @Override
  public String calculateEffectivePolicies(String subject, String localPolicySet) throws RemoteException,
                                                                                     URISyntaxException {
    ResourcePattern pattern;
    try {
      pattern = new ResourcePattern(subject);
    } catch (IllegalArgumentException e) {
      throw new URISyntaxException(String.valueOf(subject), e.getMessage());
    }
    try {
      PolicySet effective = new PolicySet();
      effective.setName(subject);
      Set<String> categories = new HashSet<String>();
      if (localPolicySet != null)
        for (Object item : SERIALIZER.parsePolicySet(localPolicySet).getPolicySetReferenceOrIntentMapOrPolicyReference())
          if (item instanceof PolicyReference) {
            add(effective, "", (PolicyReference)item, "#direct");
            if ("enabled".equals(((PolicyReference)item).getStatus()))
              categories.add(((PolicyReference)item).getCategory());
          }
      SubjectResourceType type = (pattern.getSubjectType() == null) ? null : pattern.getSubjectType().getResourceType();
      Map<String, String> sets = (type == null) ? Map.of()
        : documentManager.retrieveDocuments(type.getPolicySetExpression().getString(), null);
      for (Map.Entry<String, String> entry : new TreeMap<String, String>(sets).entrySet()) {
        PolicySet set = SERIALIZER.parsePolicySet(entry.getValue());
        if ("disabled".equals(set.getStatus()) || !covers(set.getAttachTo(), pattern))
          continue;
        String constraint = (set.getConstraint() == null) ? "" : set.getConstraint().trim();
        for (Object item : set.getPolicySetReferenceOrIntentMapOrPolicyReference())
          if (item instanceof PolicyReference && !"disabled".equals(((PolicyReference)item).getStatus()) &&
              !(constraint.isEmpty() && categories.contains(((PolicyReference)item).getCategory())))
            add(effective, constraint, (PolicyReference)item, entry.getKey());
      }
      return SERIALIZER.write(effective);
    } catch (Exception e) {
      throw new RemoteException("The effective policies of " + subject + " could not be calculated: " + e.getMessage(), e);
    }
  }

  private static boolean covers(String attachTo, ResourcePattern subject) {
    try {
      return attachTo != null && PolicyApplication.matches(new ResourcePattern(attachTo), subject);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /** Adds a copy of the reference with that source to the child set of the constraint, made when missing. */
  private static void add(PolicySet effective, String constraint, PolicyReference reference, String source) {
    PolicySet child = null;
    for (Object item : effective.getPolicySetReferenceOrIntentMapOrPolicyReference())
      if (item instanceof PolicySet && constraint.equals(((PolicySet)item).getConstraint()))
        child = (PolicySet)item;
    if (child == null) {
      child = new PolicySet();
      child.setConstraint(constraint);
      effective.getPolicySetReferenceOrIntentMapOrPolicyReference().add(child);
    }
    PolicyReference copy = new PolicyReference(reference);
    copy.getOtherAttributes().put(SOURCE, source);
    child.getPolicySetReferenceOrIntentMapOrPolicyReference().add(copy);
  }
}
