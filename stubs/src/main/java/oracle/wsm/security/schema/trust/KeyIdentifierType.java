package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the trust schema's key identifier: which key of an issuer is trusted, as a key type
 * ({@code x509certificate}, {@code symmetricKey}, {@code publicKey}), a value type ({@code dn},
 * {@code alias}, {@code csfkey}, {@code kid}), the value, and an enabled state.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyIdentifierType")
public class KeyIdentifierType {

  @XmlAttribute(name = "keyType")
  private String keyType;

  @XmlAttribute(name = "valueType")
  private String valueType;

  @XmlAttribute(name = "enabled")
  private Boolean enabled;

  @XmlValue
  private String value;

  public String getKeyType() {
    return keyType;
  }

  public void setKeyType(String keyType) {
    this.keyType = keyType;
  }

  public String getValueType() {
    return valueType;
  }

  public void setValueType(String valueType) {
    this.valueType = valueType;
  }

  /**
   * A key identifier without the attribute is enabled.
   */
  public boolean isEnabled() {
    return enabled == null || enabled.booleanValue();
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
