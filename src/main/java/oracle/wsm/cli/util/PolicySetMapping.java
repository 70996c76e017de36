package oracle.wsm.cli.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;

/**
 * The mapping factory for policy sets.
 */
public class PolicySetMapping extends MappingFactory {

  /**
   * The policy set document mapping: the platform and domain of its scope (attachTo) are its
   * domain mapping. A scope that names no domain, or any domain ("*"), has none.
   */
  public static class PolicySetMappingDocument extends DocumentMapping {

    /**
     * Creates the policy set document mapping.
     *
     * @param document the associated document
     * @param models the map of models
     * @param messages the collection of messages produced during command execution
     */
    public PolicySetMappingDocument(Document document, Map<String, ResourceModel> models,
        List<String> messages) {
      super(document, models, messages);
    }

    @Override
    public Map<String, String> generateMapping() throws JAXBException {
      ResourcePattern domain = domainOf(read());
      return (null == domain) ? new HashMap<String, String>(0) : generateDomainMapping(domain);
    }

    /** Rewrites the platform and domain of the scope, keeping its other functions. */
    @Override
    public String overrideMapping(Map<String, String> overrideMap, ResourcePattern currentDomain)
        throws JAXBException {
      PolicySet policySet = read();
      if ((null != domainOf(policySet)) && ((null != overrideMap) || (null != currentDomain))) {
        // the subject type of appliesTo gives the scope its function form
        ResourcePattern scope = new ResourcePattern(new ResourcePattern(policySet.getAttachTo()),
            ResourcePattern.SubjectType.getSubjectType(policySet.getAppliesTo()), false);
        policySet.setAttachTo(new ResourcePattern(overrideDomainInfo(overrideMap, currentDomain, scope)).toString());
      }
      return writer.write(policySet);
    }

    private PolicySet read() throws JAXBException {
      return reader.parsePolicySet(XMLUtils.marshallDocument(document));
    }

    /** The DOMAIN pattern of the scope; null when the scope names no single domain. */
    private static ResourcePattern domainOf(PolicySet policySet) {
      ResourcePattern domain = new ResourcePattern(new ResourcePattern(policySet.getAttachTo()),
          ResourcePattern.SubjectType.DOMAIN, false);
      String name = domain.getTerm(ResourcePattern.Term.DOMAIN.toString());
      return ((null == name) || name.contains("*")) ? null : domain;
    }
  }

  @Override
  public IMapping createInstance(Document document, Map<String, ResourceModel> models,
      List<String> messages) {
    return new PolicySetMappingDocument(document, models, messages);
  }

  @Override
  public QName getDocumentQName() {
    return PolicyConstants.QNames.SCA_POLICY_SET_QNAME;
  }
}
