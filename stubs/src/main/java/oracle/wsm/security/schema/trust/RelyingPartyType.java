package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's relying party of an issuer: a type ({@code literal} or
 * {@code csfkey}) and a value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RelyingPartyType")
public class RelyingPartyType {

  @XmlAttribute(name = "type")
  private String type;

  @XmlAttribute(name = "value")
  private String value;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
