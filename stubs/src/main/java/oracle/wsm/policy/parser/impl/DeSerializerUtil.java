package oracle.wsm.policy.parser.impl;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's deserializer helpers: the qualified name of an element.
 */
public class DeSerializerUtil {

  private DeSerializerUtil() {
  }

  /**
   * The namespace and local name of the element (prefix kept); an element built without namespace
   * support gives its name without prefix and no namespace. Null for a null element.
   */
  public static QName getQName(Element element) {
    if (null == element) {
      return null;
    }
    String namespace = element.getNamespaceURI();
    String localName = element.getLocalName();
    String prefix = element.getPrefix();
    if (null == localName) {
      localName = element.getNodeName();
      int colon = localName.indexOf(':');
      if (colon >= 0) {
        localName = localName.substring(colon + 1);
      }
    }
    return new QName(null == namespace ? XMLConstants.NULL_NS_URI : namespace, localName,
                     null == prefix ? XMLConstants.DEFAULT_NS_PREFIX : prefix);
  }
}
