package oracle.wsm.security.policy.scenario;

import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.impl.SimpleOracleAssertion;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's WS-Security 1.1 STS issued token with certificates scenario assertion (element orawsp:wss11-sts-issued-token-with-certs). Its settings are
 * properties in its bindings, as for any of the policy manager's own assertions.
 */
public class Wss11StsIssuedTokenWithCertsScenario extends SimpleOracleAssertion {

  /** The qualified name of the assertion element. */
  public static final QName qname = new QName(PolicyConstants.ORAWSP_NAMESPACE, "wss11-sts-issued-token-with-certs");

  public Wss11StsIssuedTokenWithCertsScenario(Element element) {
    super(element);
  }
}
