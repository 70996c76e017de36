/**
 * Stand-in for the policy manager's policy reference schema (WS-Policy 1.5); the prefixes below are the
 * ones written in documents.
 */
@XmlSchema(xmlns = { @XmlNs(prefix = "wsp", namespaceURI = PolicyConstants.WSP15_NAMESPACE),
                     @XmlNs(prefix = "orawsp", namespaceURI = PolicyConstants.ORAWSP_NAMESPACE) })
package oracle.wsm.policy.schema.wsp15;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;

import oracle.wsm.policy.constants.PolicyConstants;
