package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's configuration property: a {@code property} element with a
 * {@code name} and a {@code category}, its plain values ({@code value} elements) and its grouped
 * values ({@code values} elements).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyType", propOrder = { "value", "values" })
public class Property {
  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "category", required = true)
  private String category;

  @XmlElement(name = "value")
  private List<String> value;

  @XmlElement(name = "values")
  private List<Values> values;

  public Property() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * The values outside any group, a live list.
   */
  public List<String> getValue() {
    if (value == null) {
      value = new ArrayList<String>();
    }
    return value;
  }

  /**
   * The groups of values, a live list.
   */
  public List<Values> getValues() {
    if (values == null) {
      values = new ArrayList<Values>();
    }
    return values;
  }
}
