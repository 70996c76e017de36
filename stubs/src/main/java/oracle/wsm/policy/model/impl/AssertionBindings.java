package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;

import org.w3c.dom.Element;

/**
 * Part of the stand-in for the policy manager's policy model: the orawsp:bindings element of an
 * assertion, holding orawsp:Config elements.
 */
public class AssertionBindings implements IAssertionBindings {

  static final String ELEMENT = "bindings";

  private final List<IConfig> configs;

  public AssertionBindings(Element element) {
    List<IConfig> list = new ArrayList<IConfig>();
    for (Element child : DomSupport.childElements(element)) {
      if (DomSupport.isOrawsp(child, Config.ELEMENT)) {
        list.add(new Config(child));
      }
    }
    this.configs = Collections.unmodifiableList(list);
  }

  @Override
  public List<IConfig> getConfigs() {
    return configs;
  }
}
