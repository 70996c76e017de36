package oracle.wsm.security.schema.trust;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's discovery information of an issuer: where its metadata is found
 * (a base URL or a discovery URL) and, for an identity cloud issuer, the client credential key and
 * tenant.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiscoveryInfoType")
public class DiscoveryInfoType {

  @XmlAttribute(name = "baseUrl")
  private String baseUrl;

  @XmlAttribute(name = "discoveryUrl")
  private String discoveryUrl;

  @XmlAttribute(name = "idcsClientCsfKey")
  private String idcsClientCsfKey;

  @XmlAttribute(name = "idcsClientTenant")
  private String idcsClientTenant;

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getDiscoveryUrl() {
    return discoveryUrl;
  }

  public void setDiscoveryUrl(String discoveryUrl) {
    this.discoveryUrl = discoveryUrl;
  }

  public String getIdcsClientCsfKey() {
    return idcsClientCsfKey;
  }

  public void setIdcsClientCsfKey(String idcsClientCsfKey) {
    this.idcsClientCsfKey = idcsClientCsfKey;
  }

  public String getIdcsClientTenant() {
    return idcsClientTenant;
  }

  public void setIdcsClientTenant(String idcsClientTenant) {
    this.idcsClientTenant = idcsClientTenant;
  }
}
