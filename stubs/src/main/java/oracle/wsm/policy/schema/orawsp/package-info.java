/**
 * Stand-in for the policy manager's own policy schema (override properties, assembly documents); the prefixes below are the
 * ones written in documents.
 */
@XmlSchema(xmlns = { @XmlNs(prefix = "wsp", namespaceURI = PolicyConstants.WSP15_NAMESPACE),
                     @XmlNs(prefix = "orawsp", namespaceURI = PolicyConstants.ORAWSP_NAMESPACE) })
package oracle.wsm.policy.schema.orawsp;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;

import oracle.wsm.policy.constants.PolicyConstants;
