/**
 * Stand-in for the policy manager's token issuer trust schema: the JAXB beans of a token issuer
 * trust document, all in the namespace {@link oracle.wsm.security.schema.trust.TokenIssuerTrust#NAMESPACE}.
 */
@XmlSchema(namespace = TokenIssuerTrust.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED,
           xmlns = { @XmlNs(prefix = "", namespaceURI = TokenIssuerTrust.NAMESPACE) })
package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
