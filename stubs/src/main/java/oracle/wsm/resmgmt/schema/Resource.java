package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.wsm.resmgmt.ResourceModel;

/**
 * Stand-in for the policy manager's resource document (root {@code resource}): its {@code uri}
 * (the store names it {@code /resources/<uri>}), its name and the name of its model, with an
 * optional localized description, fields, sub-resources and policy references. The enterprise
 * defaults document also holds the configuration property definitions, and a model document holds
 * the model definition instead of a name and model.
 */
@XmlRootElement(name = "resource")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceType",
         propOrder = { "descriptions", "field", "policyReference", "resource", "definitions", "modelDefinition" })
public class Resource extends Instance {
  @XmlAttribute(name = "uri")
  private String uri;

  @XmlAttribute(name = "name")
  private String name;

  @XmlAttribute(name = "model")
  private String model;

  @XmlElement(name = "descriptions")
  private Descriptions descriptions;

  @XmlElement(name = "resource")
  private List<SubInstance> resource;

  @XmlElement(name = "definitions")
  private Definitions definitions;

  @XmlElement(name = "modelDefinition")
  private ResourceModel modelDefinition;

  public Resource() {
  }

  /**
   * The document's URI relative to the resource type, e.g. "APPLICATION/WLS/base_domain/shop".
   */
  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The name of the model this resource is an instance of, e.g. "Application".
   */
  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  /**
   * The descriptions of this resource in one or more languages, or null.
   */
  public Descriptions getDescriptions() {
    return descriptions;
  }

  /**
   * The top-level sub-resources (modules) of this resource, a live list.
   */
  public List<SubInstance> getResource() {
    if (resource == null) {
      resource = new ArrayList<SubInstance>();
    }
    return resource;
  }

  /**
   * The configuration property definitions (only the enterprise defaults document has them), or
   * null.
   */
  public Definitions getDefinitions() {
    return definitions;
  }

  /**
   * The model definition held by a model document, or null for any other resource document.
   */
  public ResourceModel getModelDefinition() {
    return modelDefinition;
  }

  /**
   * Makes this resource a view of another one: from now on both hold the same lists and
   * children, and this one takes the other's URI, name and model.
   */
  protected void share(Resource other) {
    super.share(other);
    this.uri = other.uri;
    this.name = other.name;
    this.model = other.model;
    this.descriptions = other.descriptions;
    this.resource = other.getResource();
    this.definitions = other.definitions;
    this.modelDefinition = other.modelDefinition;
  }
}
