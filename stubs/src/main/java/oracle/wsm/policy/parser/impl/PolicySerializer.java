/*
 * Reads and writes policies through a DOM copy whose child elements become assertions, chosen by
 * qualified name from a fixed scenario table, and reads and writes policy sets and assembly
 * documents with JAXB contexts that are built on first use and then shared.
 */
package oracle.wsm.policy.parser.impl;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.impl.PolicyImpl;
import oracle.wsm.policy.model.impl.SimpleOracleAssertion;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policy.schema.orawsp.WsmAssembly;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.security.policy.scenario.KerberosSecurityScenario;
import oracle.wsm.security.policy.scenario.KerberosTokenOverSSLScenario;
import oracle.wsm.security.policy.scenario.STSTrustConfigScenario;
import oracle.wsm.security.policy.scenario.SpnegoHttpSecurityScenario;
import oracle.wsm.security.policy.scenario.Wss11StsIssuedTokenWithCertsScenario;
import oracle.wsm.security.policy.scenario.WssStsIssuedTokenOverSSLScenario;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in for the policy manager's document (de)serializers: one XML format for
 * policies (DOM, wsp:Policy), policy sets (JAXB, sca:policySet) and assembly documents (JAXB,
 * orawsp:wsm-assembly).
 * <p>
 * A policy is read from its element into a document of its own; every child element of wsp:Policy
 * is one assertion. Scenario assertions become their scenario classes (chosen by qualified name),
 * any other element a SimpleOracleAssertion. Writing a policy writes that element, with the changes
 * made through the model.
 */
public class PolicySerializer implements IPolicyReader, IPolicyWriter {

  private static final Map<QName, Function<Element, IAssertion>> SCENARIOS =
    new HashMap<QName, Function<Element, IAssertion>>();

  static {
    SCENARIOS.put(STSTrustConfigScenario.qname, STSTrustConfigScenario::new);
    SCENARIOS.put(Wss11StsIssuedTokenWithCertsScenario.qname, Wss11StsIssuedTokenWithCertsScenario::new);
    SCENARIOS.put(WssStsIssuedTokenOverSSLScenario.qname, WssStsIssuedTokenOverSSLScenario::new);
    SCENARIOS.put(KerberosSecurityScenario.QNAME, KerberosSecurityScenario::new);
    SCENARIOS.put(KerberosTokenOverSSLScenario.QNAME, KerberosTokenOverSSLScenario::new);
    SCENARIOS.put(SpnegoHttpSecurityScenario.qname, SpnegoHttpSecurityScenario::new);
  }

  private static JAXBContext policySetContext;
  private static JAXBContext assemblyContext;

  private static synchronized JAXBContext policySetContext() throws JAXBException {
    if (null == policySetContext) {
      policySetContext = JAXBContext.newInstance(PolicySet.class);
    }
    return policySetContext;
  }

  private static synchronized JAXBContext assemblyContext() throws JAXBException {
    if (null == assemblyContext) {
      assemblyContext = JAXBContext.newInstance(WsmAssembly.class);
    }
    return assemblyContext;
  }

  @Override
  public WsmAssembly parseWsmAssembly(String document) throws JAXBException {
    return unmarshal(assemblyContext(), document, WsmAssembly.class);
  }

  @Override
  public String writeWsmAssembly(WsmAssembly assembly) throws JAXBException {
    return marshal(assemblyContext(), assembly);
  }

  @Override
  public PolicySet parsePolicySet(String document) throws JAXBException {
    return unmarshal(policySetContext(), document, PolicySet.class);
  }

  @Override
  public String write(PolicySet policySet) throws JAXBException {
    return marshal(policySetContext(), policySet);
  }

  /**
   * Needs a wsp:Policy element with a Name attribute (the policy URI).
   */
  @Override
  public IPolicy parsePolicy(Element policyElement) throws PolicyParseFailedException {
    if (null == policyElement) {
      throw new PolicyParseFailedException("No policy element given.");
    }
    QName name = DeSerializerUtil.getQName(policyElement);
    if (!PolicyConstants.QNames.WSP_PolicyQName.equals(name)) {
      throw new PolicyParseFailedException("The element " + name + " is not a policy; expected " +
                                           PolicyConstants.QNames.WSP_PolicyQName + ".");
    }
    Document document = XMLUtils.newDocumentBuilder().newDocument();
    Element element = (Element)document.importNode(policyElement, true);
    document.appendChild(element);
    String policyName = element.getAttributeNS(null, "Name");
    if (policyName.trim().isEmpty()) {
      throw new PolicyParseFailedException("The policy has no Name attribute.");
    }
    List<IAssertion> assertions = new ArrayList<IAssertion>();
    for (Node child = element.getFirstChild(); null != child; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element assertionElement = (Element)child;
        Function<Element, IAssertion> factory = SCENARIOS.get(DeSerializerUtil.getQName(assertionElement));
        assertions.add(null == factory ? new SimpleOracleAssertion(assertionElement) :
                       factory.apply(assertionElement));
      }
    }
    return new PolicyImpl(element, assertions);
  }

  /**
   * Writes the policy's element as an XML document; only policies read by this class can be
   * written.
   */
  @Override
  public void writePolicy(IPolicy policy, Writer writer) throws PolicySerializationFailedException {
    if (!(policy instanceof PolicyImpl)) {
      throw new PolicySerializationFailedException("Only a policy read by the policy reader can be written.");
    }
    try {
      writer.write(XMLUtils.toString(((PolicyImpl)policy).getElement().getOwnerDocument()));
      writer.flush();
    } catch (IOException | IllegalStateException e) {
      throw new PolicySerializationFailedException("The policy " + policy.getPolicyName() +
                                                   " cannot be written: " + e.getMessage(), e);
    }
  }

  /** Parses the text (no document type declarations) and unmarshals it; the root must be of the type. */
  private static <T> T unmarshal(JAXBContext context, String document, Class<T> type) throws JAXBException {
    Document dom = XMLUtils.strToDocument(document);
    if (null == dom) {
      throw new JAXBException("The text is not a well-formed XML document.");
    }
    Unmarshaller unmarshaller = context.createUnmarshaller();
    Object result = unmarshaller.unmarshal(dom);
    if (result instanceof JAXBElement) {
      result = ((JAXBElement<?>)result).getValue();
    }
    if (!type.isInstance(result)) {
      throw new JAXBException("The document " + DeSerializerUtil.getQName(dom.getDocumentElement()) + " is not a " +
                              type.getSimpleName() + " document.");
    }
    return type.cast(result);
  }

  private static String marshal(JAXBContext context, Object bean) throws JAXBException {
    Marshaller marshaller = context.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    StringWriter writer = new StringWriter();
    marshaller.marshal(bean, writer);
    return writer.toString();
  }
}
