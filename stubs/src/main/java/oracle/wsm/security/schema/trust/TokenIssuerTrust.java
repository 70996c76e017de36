package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's token issuer trust document (root element
 * {@code tokenIssuerTrust}): its name (the store keeps it as {@code /tokenissuertrusts/<name>}),
 * a display name, the trusted issuers and the attribute rules.
 */
@XmlRootElement(name = "tokenIssuerTrust")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenIssuerTrustType", propOrder = { "issuer", "tokenAttributeRule" })
public class TokenIssuerTrust {

  /** The namespace of every element of a token issuer trust document. */
  public static final String NAMESPACE = "urn:wsm:security:trust";

  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "displayName")
  private String displayName;

  @XmlElement(name = "issuer")
  private List<Issuer> issuer;

  @XmlElement(name = "tokenAttributeRule")
  private List<TokenAttributeRuleType> tokenAttributeRule;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * The trusted issuers, a live list; an issuer is identified by its name and token type.
   */
  public List<Issuer> getIssuer() {
    if (issuer == null)
      issuer = new ArrayList<Issuer>();
    return issuer;
  }

  /**
   * The attribute rules, a live list; a rule is identified by its issuer name and identifier.
   */
  public List<TokenAttributeRuleType> getTokenAttributeRule() {
    if (tokenAttributeRule == null)
      tokenAttributeRule = new ArrayList<TokenAttributeRuleType>();
    return tokenAttributeRule;
  }
}
