package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's configuration document (root {@code properties}): the
 * properties set for one context, named by its {@code resource} attribute (a context path such as
 * "/WLS/base_domain"; the store names the document {@code /configuration/WLS/base_domain}). The
 * same form serves the domain's bootstrap file.
 */
@XmlRootElement(name = "properties")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertiesDocumentType")
public class Properties {
  @XmlAttribute(name = "resource")
  private String resource;

  @XmlAttribute(name = "type")
  private PropertiesType type;

  @XmlElement(name = "property")
  private List<Property> property;

  public Properties() {
  }

  /**
   * The properties, a live list.
   */
  public List<Property> getProperty() {
    if (property == null) {
      property = new ArrayList<Property>();
    }
    return property;
  }

  public void setType(PropertiesType type) {
    this.type = type;
  }

  /**
   * The context these properties belong to, e.g. "/WLS/base_domain".
   */
  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }
}
