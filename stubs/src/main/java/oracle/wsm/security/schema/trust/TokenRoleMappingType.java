package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the trust schema's token role mapping of a virtual user: a role found in the token
 * and the application roles it maps to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenRoleMappingType", propOrder = { "mappingRole" })
public class TokenRoleMappingType {

  @XmlAttribute(name = "tokenRole", required = true)
  private String tokenRole;

  @XmlElement(name = "mappingRole")
  private List<String> mappingRole;

  public String getTokenRole() {
    return tokenRole;
  }

  public void setTokenRole(String tokenRole) {
    this.tokenRole = tokenRole;
  }

  /**
   * The mapped application roles, a live list.
   */
  public List<String> getMappingRole() {
    if (mappingRole == null)
      mappingRole = new ArrayList<String>();
    return mappingRole;
  }
}
