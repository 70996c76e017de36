package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's proxy of an attribute rule: the host and port through which the
 * issuer's keys and metadata are fetched.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProxyType")
public class ProxyType {

  @XmlAttribute(name = "host")
  private String host;

  @XmlAttribute(name = "port")
  private String port;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }
}
