package oracle.wsm.security.policy.scenario;

import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.impl.SimpleOracleAssertion;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's Kerberos token security scenario assertion (element orawsp:kerberos-security). Its settings are
 * properties in its bindings, as for any of the policy manager's own assertions.
 */
public class KerberosSecurityScenario extends SimpleOracleAssertion {

  /** The qualified name of the assertion element. */
  public static final QName QNAME = new QName(PolicyConstants.ORAWSP_NAMESPACE, "kerberos-security");

  public KerberosSecurityScenario(Element element) {
    super(element);
  }
}
