package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's resource schema type that holds the configuration property
 * definitions of the enterprise defaults document, one {@code definition} element each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "definitionsType")
public class Definitions {
  @XmlElement(name = "definition")
  private List<PropertyDefinition> definition;

  /**
   * The property definitions, a live list.
   */
  public List<PropertyDefinition> getDefinition() {
    if (definition == null) {
      definition = new ArrayList<PropertyDefinition>();
    }
    return definition;
  }
}
