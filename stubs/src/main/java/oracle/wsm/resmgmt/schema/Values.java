package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's named group of values of a configuration property: a
 * {@code values} element with a {@code group} attribute and its {@code value} elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valuesType")
public class Values {
  @XmlAttribute(name = "group", required = true)
  private String group;

  @XmlElement(name = "value")
  private List<String> value;

  public Values() {
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  /**
   * The values of the group, a live list.
   */
  public List<String> getValue() {
    if (value == null) {
      value = new ArrayList<String>();
    }
    return value;
  }
}
