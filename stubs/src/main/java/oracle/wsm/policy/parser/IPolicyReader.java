package oracle.wsm.policy.parser;

import javax.xml.bind.JAXBException;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.schema.orawsp.WsmAssembly;
import oracle.wsm.policy.schema.sca11.PolicySet;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's document reader: it reads policies, policy sets and assembly
 * documents.
 */
public interface IPolicyReader {

  /** Reads an assembly document (root orawsp:wsm-assembly). */
  WsmAssembly parseWsmAssembly(String document) throws JAXBException;

  /**
   * Reads a policy from its root element (wsp:Policy). The element is copied, so the returned
   * policy never changes the caller's DOM.
   */
  IPolicy parsePolicy(Element policyElement) throws PolicyParseFailedException;

  /** Reads a policy set document (root sca:policySet). */
  PolicySet parsePolicySet(String document) throws JAXBException;
}
