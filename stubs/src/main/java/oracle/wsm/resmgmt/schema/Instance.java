package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

import oracle.wsm.policy.schema.wsp15.PolicyReference;

/**
 * Stand-in for the policy manager's resource schema type of whatever carries fields and policy
 * references: a resource document and each of its sub-resources. A field is a {@code field}
 * element with a {@code name} attribute and the value as text; a policy reference is a
 * {@code policyReference} element.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public class Instance {
  @XmlElement(name = "field")
  private List<Field> field;

  @XmlElement(name = "policyReference")
  private List<PolicyReference> policyReference;

  /**
   * The policy references attached to this instance, a live list.
   */
  public List<PolicyReference> getPolicyReference() {
    if (policyReference == null) {
      policyReference = new ArrayList<PolicyReference>();
    }
    return policyReference;
  }

  private List<Field> fields() {
    if (field == null) {
      field = new ArrayList<Field>();
    }
    return field;
  }

  /**
   * The value of the named field of an instance (names compare exactly), or null when the
   * instance is null or has no such field.
   */
  protected static String fieldValue(Instance instance, String name) {
    if (instance == null || instance.field == null) {
      return null;
    }
    for (Field candidate : instance.field) {
      if (candidate.name != null && candidate.name.equals(name)) {
        return candidate.value;
      }
    }
    return null;
  }

  /**
   * Sets the named field of an instance; a null value removes the field.
   */
  protected static void putFieldValue(Instance instance, String name, String value) {
    Iterator<Field> iterator = instance.fields().iterator();
    while (iterator.hasNext()) {
      Field candidate = iterator.next();
      if (candidate.name != null && candidate.name.equals(name)) {
        if (value == null) {
          iterator.remove();
        } else {
          candidate.value = value;
        }
        return;
      }
    }
    if (value != null) {
      Field added = new Field();
      added.name = name;
      added.value = value;
      instance.fields().add(added);
    }
  }

  /**
   * Makes this instance a view of another one: from now on both hold the same field and policy
   * reference lists, so a change through either is a change of both.
   */
  protected void share(Instance other) {
    this.field = other.fields();
    this.policyReference = other.getPolicyReference();
  }

  /**
   * One field of an instance: its name and its value.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  static final class Field {
    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlValue
    private String value;
  }
}
