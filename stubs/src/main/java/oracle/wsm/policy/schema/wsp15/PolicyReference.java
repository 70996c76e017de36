package oracle.wsm.policy.schema.wsp15;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;

/**
 * Stand-in for the policy manager's policy reference (element wsp:PolicyReference): the URI of a
 * referenced policy with its status ("enabled"/"disabled"), category, source (where an effective
 * reference comes from, e.g. "#direct" or "/policysets/global/name") and override properties.
 * Other attributes, such as orawsp:source (PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME),
 * are kept in getOtherAttributes(). Two references are equal when all of these are.
 */
@XmlRootElement(name = "PolicyReference", namespace = PolicyConstants.WSP15_NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicyReference", propOrder = { "overrideProperty" })
public class PolicyReference {

  @XmlAttribute(name = "URI", required = true)
  private String uri;

  @XmlAttribute(name = "category")
  private String category;

  @XmlAttribute(name = "status")
  private String status;

  @XmlAttribute(name = "source")
  private String source;

  @XmlElement(name = "OverrideProperty", namespace = PolicyConstants.ORAWSP_NAMESPACE)
  private List<OverridePropertyType> overrideProperty = new ArrayList<OverridePropertyType>();

  @XmlAnyAttribute
  private Map<QName, String> otherAttributes = new HashMap<QName, String>();

  public PolicyReference() {
  }

  /** A copy of the given reference, with copies of its override properties. */
  public PolicyReference(PolicyReference other) {
    this.uri = other.uri;
    this.category = other.category;
    this.status = other.status;
    this.source = other.source;
    for (OverridePropertyType property : other.getOverrideProperty()) {
      OverridePropertyType copy = new OverridePropertyType();
      copy.setName(property.getName());
      copy.setValue(property.getValue());
      this.getOverrideProperty().add(copy);
    }
    this.getOtherAttributes().putAll(other.getOtherAttributes());
  }

  public String getURI() {
    return uri;
  }

  public void setURI(String uri) {
    this.uri = uri;
  }

  /** The live list of override properties; never null. */
  public List<OverridePropertyType> getOverrideProperty() {
    if (null == overrideProperty) {
      overrideProperty = new ArrayList<OverridePropertyType>();
    }
    return overrideProperty;
  }

  public String getSource() {
    return source;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /** The live map of attributes that have no field of their own; never null. */
  public Map<QName, String> getOtherAttributes() {
    if (null == otherAttributes) {
      otherAttributes = new HashMap<QName, String>();
    }
    return otherAttributes;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof PolicyReference)) {
      return false;
    }
    PolicyReference reference = (PolicyReference)other;
    return Objects.equals(uri, reference.uri) && Objects.equals(category, reference.category) &&
      Objects.equals(status, reference.status) && Objects.equals(source, reference.source) &&
      getOverrideProperty().equals(reference.getOverrideProperty()) &&
      getOtherAttributes().equals(reference.getOtherAttributes());
  }

  @Override
  public int hashCode() {
    return Objects.hash(uri, category, status, source, getOverrideProperty(), getOtherAttributes());
  }

  @Override
  public String toString() {
    return "PolicyReference [URI=" + uri + ", status=" + status + ", category=" + category + ", source=" + source +
      ", overrides=" + getOverrideProperty() + "]";
  }
}
