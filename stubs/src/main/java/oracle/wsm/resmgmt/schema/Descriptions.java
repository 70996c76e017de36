package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's resource schema type that holds the descriptions of a
 * resource, one {@code description} element per language.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "descriptionsType")
public class Descriptions {
  @XmlElement(name = "description")
  private List<Description> description;

  /**
   * The descriptions, a live list.
   */
  public List<Description> getDescription() {
    if (description == null) {
      description = new ArrayList<Description>();
    }
    return description;
  }
}
