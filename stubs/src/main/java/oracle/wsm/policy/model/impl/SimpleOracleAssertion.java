package oracle.wsm.policy.model.impl;

import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.ISimpleOracleAssertion;

import org.w3c.dom.Element;

/**
 * Part of the stand-in for the policy manager's policy model: an assertion element of a policy.
 * Its settings, if any, are in an orawsp:bindings child:
 * {@code <orawsp:bindings><orawsp:Config name="..."><orawsp:Property name="..." contentType="constant|optional|required"><orawsp:Value>...</orawsp:Value></orawsp:Property></orawsp:Config></orawsp:bindings>}.
 * The scenario assertions extend this class.
 */
public class SimpleOracleAssertion implements ISimpleOracleAssertion {

  private final Element element;
  private final QName qname;
  private final AssertionBindings bindings;

  public SimpleOracleAssertion(Element element) {
    this.element = element;
    String namespace = element.getNamespaceURI();
    this.qname = new QName(null == namespace ? "" : namespace, DomSupport.localName(element));
    Element bindingsElement = DomSupport.orawspChild(element, AssertionBindings.ELEMENT);
    this.bindings = (null == bindingsElement) ? null : new AssertionBindings(bindingsElement);
  }

  /** The assertion element. */
  public Element getElement() {
    return element;
  }

  @Override
  public QName getQName() {
    return qname;
  }

  @Override
  public IAssertionBindings getBindings() {
    return bindings;
  }

  @Override
  public String toString() {
    return qname.toString();
  }
}
