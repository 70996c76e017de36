package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IProperty;

import org.w3c.dom.Element;

/**
 * Part of the stand-in for the policy manager's policy model: an orawsp:Property element with the
 * attributes name and contentType (constant, optional or required) and its value as the text of an
 * orawsp:Value child. Setting the value rewrites that child.
 */
public class Property implements IProperty {

  static final String ELEMENT = "Property";
  private static final String VALUE = "Value";

  private final Element element;

  public Property(Element element) {
    this.element = element;
  }

  @Override
  public String getName() {
    return DomSupport.attribute(element, "name");
  }

  /** The content type; a value that names none of the types counts as absent (null). */
  @Override
  public CONTENT_TYPE_ENUM getContentType() {
    String type = DomSupport.attribute(element, "contentType");
    if (null != type) {
      for (CONTENT_TYPE_ENUM value : CONTENT_TYPE_ENUM.values()) {
        if (value.name().equalsIgnoreCase(type.trim())) {
          return value;
        }
      }
    }
    return null;
  }

  @Override
  public String getValue() {
    Element value = DomSupport.orawspChild(element, VALUE);
    return (null == value) ? null : value.getTextContent();
  }

  @Override
  public void setValue(String text) {
    Element value = DomSupport.orawspChild(element, VALUE);
    if (null == text) {
      if (null != value) {
        element.removeChild(value);
      }
      return;
    }
    if (null == value) {
      String prefix = element.getPrefix();
      value = element.getOwnerDocument().createElementNS(PolicyConstants.ORAWSP_NAMESPACE,
                                                          (null == prefix ? "" : prefix + ":") + VALUE);
      element.appendChild(value);
    }
    value.setTextContent(text);
  }

  @Override
  public String toString() {
    return getName() + "=" + getValue() + " (" + getContentType() + ")";
  }
}
