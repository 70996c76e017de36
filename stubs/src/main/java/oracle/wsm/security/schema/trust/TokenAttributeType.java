package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's token attribute of an attribute rule: an attribute name with its
 * filter and mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenAttributeType", propOrder = { "filter", "mapping" })
public class TokenAttributeType extends TokenAttributeBaseType {

  @XmlAttribute(name = "name", required = true)
  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
