package oracle.wsm.resmgmt.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the policy manager's resource schema type of one description: its text and the
 * language tag it is written in (attribute {@code lang}, e.g. "en"; none means any language).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "descriptionType")
public class Description {
  @XmlAttribute(name = "lang")
  private String lang;

  @XmlValue
  private String value;

  /**
   * The language tag of this description, or null.
   */
  public String getLang() {
    return lang;
  }

  public String getValue() {
    return value;
  }
}
