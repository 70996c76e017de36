package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's attribute mapping: the user attribute a token attribute maps to,
 * and the attribute (or filter) used to look the user up.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeMappingType")
public class AttributeMappingType {

  @XmlAttribute(name = "userAttribute")
  private String userAttribute;

  @XmlAttribute(name = "userMappingAttribute")
  private String userMappingAttribute;

  public String getUserAttribute() {
    return userAttribute;
  }

  public void setUserAttribute(String userAttribute) {
    this.userAttribute = userAttribute;
  }

  public String getUserMappingAttribute() {
    return userMappingAttribute;
  }

  public void setUserMappingAttribute(String userMappingAttribute) {
    this.userMappingAttribute = userMappingAttribute;
  }
}
