package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's virtual user of an attribute rule: a user not looked up in the
 * identity store, with default roles, the token attributes that carry roles, and token role
 * mappings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VirtualUserType", propOrder = { "defaultRole", "tokenRoleAttribute", "tokenRoleMapping" })
public class VirtualUserType {

  @XmlAttribute(name = "enabled")
  private Boolean enabled;

  @XmlElement(name = "defaultRole")
  private List<String> defaultRole;

  @XmlElement(name = "tokenRoleAttribute")
  private List<String> tokenRoleAttribute;

  @XmlElement(name = "tokenRoleMapping")
  private List<TokenRoleMappingType> tokenRoleMapping;

  /**
   * A virtual user without the attribute is enabled.
   */
  public boolean isEnabled() {
    return enabled == null || enabled.booleanValue();
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The default roles, a live list.
   */
  public List<String> getDefaultRole() {
    if (defaultRole == null)
      defaultRole = new ArrayList<String>();
    return defaultRole;
  }

  /**
   * The token attributes that carry roles, a live list.
   */
  public List<String> getTokenRoleAttribute() {
    if (tokenRoleAttribute == null)
      tokenRoleAttribute = new ArrayList<String>();
    return tokenRoleAttribute;
  }

  /**
   * The token role mappings, a live list.
   */
  public List<TokenRoleMappingType> getTokenRoleMapping() {
    if (tokenRoleMapping == null)
      tokenRoleMapping = new ArrayList<TokenRoleMappingType>();
    return tokenRoleMapping;
  }
}
