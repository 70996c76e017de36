package oracle.wsm.security.policy.schema;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's STS trust configuration settings: the attributes wsdl-uri,
 * port-uri and port-endpoint of an orawsp:sts-trust-config assertion. It reads and writes the
 * assertion element itself, so a policy written after a change carries the new values.
 */
public class StsTrustConfigJaxbElem {

  private static final String WSDL_URI = "wsdl-uri";
  private static final String PORT_URI = "port-uri";
  private static final String PORT_ENDPOINT = "port-endpoint";

  private final Element element;

  public StsTrustConfigJaxbElem(Element element) {
    this.element = element;
  }

  public String getWsdlUri() {
    return get(WSDL_URI);
  }

  public void setWsdlUri(String value) {
    set(WSDL_URI, value);
  }

  public String getPortUri() {
    return get(PORT_URI);
  }

  public void setPortUri(String value) {
    set(PORT_URI, value);
  }

  public String getPortEndpoint() {
    return get(PORT_ENDPOINT);
  }

  public void setPortEndpoint(String value) {
    set(PORT_ENDPOINT, value);
  }

  /** An absent attribute reads as null. */
  private String get(String name) {
    return element.hasAttributeNS(null, name) ? element.getAttributeNS(null, name) : null;
  }

  /** A null value removes the attribute. */
  private void set(String name, String value) {
    if (null == value) {
      element.removeAttributeNS(null, name);
    } else {
      element.setAttributeNS(null, name, value);
    }
  }
}
