package oracle.wsm.security.policy.scenario;

import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.impl.SimpleOracleAssertion;
import oracle.wsm.security.policy.schema.StsTrustConfigJaxbElem;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's STS trust configuration assertion (element
 * orawsp:sts-trust-config): where a client finds the security token service, given by the
 * attributes wsdl-uri, port-uri and port-endpoint.
 */
public class STSTrustConfigScenario extends SimpleOracleAssertion {

  /** The qualified name of the assertion element. */
  public static final QName qname = new QName(PolicyConstants.ORAWSP_NAMESPACE, "sts-trust-config");

  private final StsTrustConfigJaxbElem assertionObject;

  public STSTrustConfigScenario(Element element) {
    super(element);
    this.assertionObject = new StsTrustConfigJaxbElem(element);
  }

  /** The trust settings; changes to them are written into the assertion element. */
  public StsTrustConfigJaxbElem getAssertionObject() {
    return assertionObject;
  }
}
