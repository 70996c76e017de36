package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.wsm.policy.constants.PolicyConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in for the policy manager's policy model: DOM helpers shared by the model
 * classes, which keep their element and read and write it directly.
 */
final class DomSupport {

  private DomSupport() {
  }

  /** The local name of a node, also for nodes built without namespace support. */
  static String localName(Node node) {
    String name = node.getLocalName();
    if (null == name) {
      name = node.getNodeName();
      int colon = name.indexOf(':');
      if (colon >= 0) {
        name = name.substring(colon + 1);
      }
    }
    return name;
  }

  /** True when the element is in the policy manager's namespace and has the given local name. */
  static boolean isOrawsp(Node node, String localName) {
    return node.getNodeType() == Node.ELEMENT_NODE &&
      PolicyConstants.ORAWSP_NAMESPACE.equals(node.getNamespaceURI()) && localName.equals(localName(node));
  }

  /** The child elements of the element, in document order. */
  static List<Element> childElements(Element element) {
    List<Element> children = new ArrayList<Element>();
    for (Node child = element.getFirstChild(); null != child; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        children.add((Element)child);
      }
    }
    return children;
  }

  /** The first orawsp child element with the given local name, or null. */
  static Element orawspChild(Element element, String localName) {
    for (Element child : childElements(element)) {
      if (isOrawsp(child, localName)) {
        return child;
      }
    }
    return null;
  }

  /**
   * The value of an attribute written either unqualified or in the policy manager's namespace;
   * null when it is absent.
   */
  static String attribute(Element element, String localName) {
    Attr attr = element.getAttributeNodeNS(null, localName);
    if (null == attr) {
      attr = element.getAttributeNodeNS(PolicyConstants.ORAWSP_NAMESPACE, localName);
    }
    if (null == attr && null == element.getNamespaceURI()) {
      attr = element.getAttributeNode(localName);
    }
    return (null == attr) ? null : attr.getValue();
  }
}
