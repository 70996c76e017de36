/**
 * Stand-in for the policy manager's policy set schema; the prefixes below are the ones written in
 * policy set documents.
 */
@XmlSchema(xmlns = { @XmlNs(prefix = "sca", namespaceURI = PolicyConstants.SCA11_NAMESPACE),
                     @XmlNs(prefix = "wsp", namespaceURI = PolicyConstants.WSP15_NAMESPACE),
                     @XmlNs(prefix = "orawsp", namespaceURI = PolicyConstants.ORAWSP_NAMESPACE) })
package oracle.wsm.policy.schema.sca11;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;

import oracle.wsm.policy.constants.PolicyConstants;
