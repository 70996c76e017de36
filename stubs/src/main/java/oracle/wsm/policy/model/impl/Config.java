package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IProperty;

import org.w3c.dom.Element;

/**
 * Part of the stand-in for the policy manager's policy model: an orawsp:Config element (attribute
 * name) holding orawsp:Property elements.
 */
public class Config implements IConfig {

  static final String ELEMENT = "Config";

  private final Element element;
  private final List<IProperty> properties;

  public Config(Element element) {
    this.element = element;
    List<IProperty> list = new ArrayList<IProperty>();
    for (Element child : DomSupport.childElements(element)) {
      if (DomSupport.isOrawsp(child, Property.ELEMENT)) {
        list.add(new Property(child));
      }
    }
    this.properties = Collections.unmodifiableList(list);
  }

  /** The config name, or null. */
  public String getName() {
    return DomSupport.attribute(element, "name");
  }

  @Override
  public List<IProperty> getProperties() {
    return properties;
  }
}
