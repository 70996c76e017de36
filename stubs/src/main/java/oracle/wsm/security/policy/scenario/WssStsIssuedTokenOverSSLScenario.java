package oracle.wsm.security.policy.scenario;

import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.impl.SimpleOracleAssertion;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's WS-Security STS issued token over SSL scenario assertion (element orawsp:wss-sts-issued-token-over-ssl). Its settings are
 * properties in its bindings, as for any of the policy manager's own assertions.
 */
public class WssStsIssuedTokenOverSSLScenario extends SimpleOracleAssertion {

  /** The qualified name of the assertion element. */
  public static final QName qname = new QName(PolicyConstants.ORAWSP_NAMESPACE, "wss-sts-issued-token-over-ssl");

  public WssStsIssuedTokenOverSSLScenario(Element element) {
    super(element);
  }
}
