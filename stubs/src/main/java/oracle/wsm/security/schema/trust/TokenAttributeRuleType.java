package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's token attribute rule: what is done with the tokens that an issuer
 * signs with one trusted key, identified by the issuer name (absent: any issuer) and an identifier
 * (the trusted DN). It holds the name id, the attributes with their filters and mappings, the
 * virtual user, a proxy and the OneToken settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenAttributeRuleType",
         propOrder = { "nameId", "attribute", "virtualUser", "proxy", "oneToken" })
public class TokenAttributeRuleType {

  @XmlAttribute(name = "issuer")
  private String issuer;

  @XmlAttribute(name = "identifier", required = true)
  private String identifier;

  @XmlElement(name = "nameId")
  private NameIdType nameId;

  @XmlElement(name = "attribute")
  private List<TokenAttributeType> attribute;

  @XmlElement(name = "virtualUser")
  private VirtualUserType virtualUser;

  @XmlElement(name = "proxy")
  private ProxyType proxy;

  @XmlElement(name = "oneToken")
  private OneTokenType oneToken;

  public String getIssuer() {
    return issuer;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public NameIdType getNameId() {
    return nameId;
  }

  public void setNameId(NameIdType nameId) {
    this.nameId = nameId;
  }

  /**
   * The token attributes, a live list.
   */
  public List<TokenAttributeType> getAttribute() {
    if (attribute == null)
      attribute = new ArrayList<TokenAttributeType>();
    return attribute;
  }

  public VirtualUserType getVirtualUser() {
    return virtualUser;
  }

  public void setVirtualUser(VirtualUserType virtualUser) {
    this.virtualUser = virtualUser;
  }

  public ProxyType getProxy() {
    return proxy;
  }

  public void setProxy(ProxyType proxy) {
    this.proxy = proxy;
  }

  public OneTokenType getOneToken() {
    return oneToken;
  }

  public void setOneToken(OneTokenType oneToken) {
    this.oneToken = oneToken;
  }
}
