package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's OneToken settings of an attribute rule: for one service instance
 * application, the tags a token must carry, the claim that holds them, the refresh interval in
 * minutes, and an enabled state.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OneTokenType", propOrder = { "tag" })
public class OneTokenType {

  @XmlAttribute(name = "enabled")
  private Boolean enabled;

  @XmlAttribute(name = "serviceInstanceAppName")
  private String serviceInstanceAppName;

  @XmlAttribute(name = "tagClaimName")
  private String tagClaimName;

  @XmlAttribute(name = "refreshInterval")
  private String refreshInterval;

  @XmlElement(name = "tag")
  private List<String> tag;

  /**
   * OneToken settings without the attribute are enabled.
   */
  public boolean isEnabled() {
    return enabled == null || enabled.booleanValue();
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public String getServiceInstanceAppName() {
    return serviceInstanceAppName;
  }

  public void setServiceInstanceAppName(String serviceInstanceAppName) {
    this.serviceInstanceAppName = serviceInstanceAppName;
  }

  public String getTagClaimName() {
    return tagClaimName;
  }

  public void setTagClaimName(String tagClaimName) {
    this.tagClaimName = tagClaimName;
  }

  public String getRefreshInterval() {
    return refreshInterval;
  }

  public void setRefreshInterval(String refreshInterval) {
    this.refreshInterval = refreshInterval;
  }

  /**
   * The OneToken tags, a live list.
   */
  public List<String> getTag() {
    if (tag == null)
      tag = new ArrayList<String>();
    return tag;
  }
}
