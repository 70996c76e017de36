package oracle.wsm.policy.schema.orawsp;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.wsm.policy.constants.PolicyConstants;

/**
 * Stand-in for the policy manager's override property: a name and a value that override a policy
 * property, written as {@code <orawsp:OverrideProperty name="..." value="..."/>} inside a policy
 * reference or directly in a policy set. Two override properties are equal when name and value are.
 */
@XmlRootElement(name = "OverrideProperty", namespace = PolicyConstants.ORAWSP_NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OverridePropertyType")
public class OverridePropertyType {

  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "value")
  private String value;

  public OverridePropertyType() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof OverridePropertyType)) {
      return false;
    }
    OverridePropertyType property = (OverridePropertyType)other;
    return Objects.equals(name, property.name) && Objects.equals(value, property.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
