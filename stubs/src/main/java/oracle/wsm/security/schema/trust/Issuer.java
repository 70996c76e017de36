package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's issuer: one trusted token issuer, identified by its name and
 * token type ({@code jwt}, {@code saml.hok} or {@code saml.sv}), with its enabled state, trusted
 * keys, relying parties and discovery information.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IssuerType", propOrder = { "trustedKeys", "relyingParty", "discoveryInfo" })
public class Issuer {

  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "tokenType", required = true)
  private String tokenType;

  @XmlAttribute(name = "enabled")
  private Boolean enabled;

  @XmlElement(name = "trustedKeys")
  private TrustedKeysType trustedKeys;

  @XmlElement(name = "relyingParty")
  private List<RelyingPartyType> relyingParty;

  @XmlElement(name = "discoveryInfo")
  private DiscoveryInfoType discoveryInfo;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTokenType() {
    return tokenType;
  }

  public void setTokenType(String tokenType) {
    this.tokenType = tokenType;
  }

  /**
   * An issuer without the attribute is enabled.
   */
  public boolean isEnabled() {
    return enabled == null || enabled.booleanValue();
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public TrustedKeysType getTrustedKeys() {
    return trustedKeys;
  }

  public void setTrustedKeys(TrustedKeysType trustedKeys) {
    this.trustedKeys = trustedKeys;
  }

  /**
   * The relying parties, a live list.
   */
  public List<RelyingPartyType> getRelyingParty() {
    if (relyingParty == null)
      relyingParty = new ArrayList<RelyingPartyType>();
    return relyingParty;
  }

  public DiscoveryInfoType getDiscoveryInfo() {
    return discoveryInfo;
  }

  public void setDiscoveryInfo(DiscoveryInfoType discoveryInfo) {
    this.discoveryInfo = discoveryInfo;
  }
}
