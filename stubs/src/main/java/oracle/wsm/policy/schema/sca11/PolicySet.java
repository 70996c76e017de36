package oracle.wsm.policy.schema.sca11;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.wsp15.PolicyReference;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's policy set document (root sca:policySet): a named set of policy
 * references for one subject type (appliesTo, e.g. "ws-service") and a scope of subjects (attachTo,
 * a ResourcePattern text such as Domain("*")), with status ("enabled"/"disabled"), description and
 * an optional constraint. Its content holds, in document order, wsp:PolicyReference items,
 * orawsp:OverrideProperty items (overrides for every referenced policy) and nested sca:policySet
 * items (as effective policy sets have); unknown elements are kept as DOM elements.
 */
@XmlRootElement(name = "policySet", namespace = PolicyConstants.SCA11_NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicySet", propOrder = { "content" })
public class PolicySet implements Cloneable {

  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "appliesTo")
  private String appliesTo;

  @XmlAttribute(name = "attachTo")
  private String attachTo;

  @XmlAttribute(name = "constraint")
  private String constraint;

  @XmlAttribute(name = "description")
  private String description;

  @XmlAttribute(name = "status")
  private String status;

  @XmlElementRefs({ @XmlElementRef(type = PolicyReference.class), @XmlElementRef(type = OverridePropertyType.class),
                    @XmlElementRef(type = PolicySet.class) })
  @XmlAnyElement
  private List<Object> content = new ArrayList<Object>();

  @XmlAnyAttribute
  private Map<QName, String> otherAttributes = new HashMap<QName, String>();

  public PolicySet() {
  }

  /**
   * The live content list: PolicyReference, OverridePropertyType and PolicySet items, and DOM
   * elements for anything else; never null.
   */
  public List<Object> getPolicySetReferenceOrIntentMapOrPolicyReference() {
    if (null == content) {
      content = new ArrayList<Object>();
    }
    return content;
  }

  /** The constraint expression, or null when the set has none. */
  public String getConstraint() {
    return constraint;
  }

  public void setConstraint(String constraint) {
    this.constraint = constraint;
  }

  /**
   * A deep copy: references, override properties and nested policy sets are copied, so changing
   * the copy leaves this set as it is.
   */
  @Override
  public PolicySet clone() {
    PolicySet copy;
    try {
      copy = (PolicySet)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    copy.content = new ArrayList<Object>();
    for (Object item : getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      if (item instanceof PolicyReference) {
        copy.content.add(new PolicyReference((PolicyReference)item));
      } else if (item instanceof OverridePropertyType) {
        OverridePropertyType property = new OverridePropertyType();
        property.setName(((OverridePropertyType)item).getName());
        property.setValue(((OverridePropertyType)item).getValue());
        copy.content.add(property);
      } else if (item instanceof PolicySet) {
        copy.content.add(((PolicySet)item).clone());
      } else if (item instanceof Element) {
        copy.content.add(((Element)item).cloneNode(true));
      } else {
        copy.content.add(item);
      }
    }
    copy.otherAttributes = new HashMap<QName, String>(getOtherAttributes());
    return copy;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The subject type expression (SubjectResourceType.getTypeExpression(), e.g. "ws-service"). */
  public String getAppliesTo() {
    return appliesTo;
  }

  public void setAppliesTo(String appliesTo) {
    this.appliesTo = appliesTo;
  }

  /** The scope: a ResourcePattern text, e.g. Domain("*") and Application("app1"). */
  public String getAttachTo() {
    return attachTo;
  }

  public void setAttachTo(String attachTo) {
    this.attachTo = attachTo;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /** The live map of attributes that have no field of their own (e.g. orawsp:readOnly). */
  public Map<QName, String> getOtherAttributes() {
    if (null == otherAttributes) {
      otherAttributes = new HashMap<QName, String>();
    }
    return otherAttributes;
  }
}
