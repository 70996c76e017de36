package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's resource schema type of a sub-resource (a module, a service or
 * reference, a port): a nested {@code resource} element naming its sub-model ({@code model}) and
 * its own name, with fields, policy references and sub-resources of its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subInstanceType", propOrder = { "field", "policyReference", "resource" })
public class SubInstance extends Instance {
  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "model", required = true)
  private String model;

  @XmlElement(name = "resource")
  private List<SubInstance> resource;

  SubInstance() {
  }

  /**
   * A new sub-resource of the given sub-model with the given name.
   */
  public SubInstance(String model, String name) {
    this.model = model;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The name of the sub-model this sub-resource is an instance of, e.g. "WebModule".
   */
  public String getModel() {
    return model;
  }

  /**
   * The sub-resources of this one, a live list.
   */
  public List<SubInstance> getResource() {
    if (resource == null) {
      resource = new ArrayList<SubInstance>();
    }
    return resource;
  }
}
