package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's name id of an attribute rule: the token attribute that names the
 * user, with its filter and mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameIdType", propOrder = { "filter", "mapping" })
public class NameIdType extends TokenAttributeBaseType {

  @XmlAttribute(name = "attribute")
  private String attribute;

  public String getAttribute() {
    return attribute;
  }

  public void setAttribute(String attribute) {
    this.attribute = attribute;
  }
}
