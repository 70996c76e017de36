package oracle.wsm.policymanager.bean.util;

import javax.xml.namespace.QName;

import oracle.wsm.security.schema.trust.TokenIssuerTrust;

/**
 * Stand-in for the policy manager's description of a token issuer trust document: the QName of
 * the root's {@code name} attribute, which an attribute search criterion matches.
 */
public final class TokenIssuerTrustDocument {

  /**
   * The {@code name} attribute of the {@code tokenIssuerTrust} root element: the namespace is the
   * root element's (the attribute itself is unqualified), the local part the attribute's name.
   */
  public static final QName TOKEN_ISSUER_TRUST_NAME_ATTR_QNAME = new QName(TokenIssuerTrust.NAMESPACE, "name");

  private TokenIssuerTrustDocument() {
  }
}
