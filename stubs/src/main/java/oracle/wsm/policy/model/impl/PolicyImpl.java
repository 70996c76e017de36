package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;

import org.w3c.dom.Element;

/**
 * Part of the stand-in for the policy manager's policy model: a policy read from its wsp:Policy
 * element. The policy keeps the element (in a document of its own), so changes made through the
 * model are in the element that the writer serializes.
 */
public class PolicyImpl implements IPolicy {

  private final Element element;
  private final List<IAssertion> assertions;

  public PolicyImpl(Element element, List<IAssertion> assertions) {
    this.element = element;
    this.assertions = Collections.unmodifiableList(new ArrayList<IAssertion>(assertions));
  }

  /** The policy's own wsp:Policy element. */
  public Element getElement() {
    return element;
  }

  @Override
  public String getPolicyName() {
    return DomSupport.attribute(element, "Name");
  }

  @Override
  public List<IAssertion> getAssertions() {
    return assertions;
  }

  @Override
  public String getCategory() {
    return DomSupport.attribute(element, "category");
  }

  @Override
  public String toString() {
    return "Policy [" + getPolicyName() + ", category=" + getCategory() + ", assertions=" + assertions + "]";
  }
}
