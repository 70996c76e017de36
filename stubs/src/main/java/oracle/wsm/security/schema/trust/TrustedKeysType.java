package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's trusted keys of an issuer: a metadata URL, the keys fetched or
 * loaded from it ({@link Keys}) and the key identifiers (trusted DNs, aliases, key ids...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustedKeysType", propOrder = { "keys", "keyIdentifier" })
public class TrustedKeysType {

  @XmlAttribute(name = "mdURL")
  private String mdURL;

  @XmlElement(name = "keys")
  private Keys keys;

  @XmlElement(name = "keyIdentifier")
  private List<KeyIdentifierType> keyIdentifier;

  public String getMdURL() {
    return mdURL;
  }

  public void setMdURL(String mdURL) {
    this.mdURL = mdURL;
  }

  public Keys getKeys() {
    return keys;
  }

  public void setKeys(Keys keys) {
    this.keys = keys;
  }

  /**
   * The key identifiers, a live list.
   */
  public List<KeyIdentifierType> getKeyIdentifier() {
    if (keyIdentifier == null)
      keyIdentifier = new ArrayList<KeyIdentifierType>();
    return keyIdentifier;
  }

  /**
   * The keys of an issuer: the trust type they are held under ({@code dns.jwt}, {@code jwk.jwt},
   * {@code idcs.dns.jwt}, {@code idcs.jwk.jwt}), their format (for example {@code jwk}), how
   * often they are refetched, and the key values themselves.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "value" })
  public static class Keys {

    @XmlAttribute(name = "trust")
    private String trust;

    @XmlAttribute(name = "type")
    private String type;

    @XmlAttribute(name = "refreshInterval")
    private String refreshInterval;

    @XmlElement(name = "value")
    private String[] value;

    public String getTrust() {
      return trust;
    }

    public void setTrust(String trust) {
      this.trust = trust;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getRefreshInterval() {
      return refreshInterval;
    }

    public void setRefreshInterval(String refreshInterval) {
      this.refreshInterval = refreshInterval;
    }

    public String[] getValue() {
      return value;
    }

    public void setValue(String[] value) {
      this.value = value;
    }
  }
}
