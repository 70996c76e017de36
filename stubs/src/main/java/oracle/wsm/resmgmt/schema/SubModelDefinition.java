package oracle.wsm.resmgmt.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's definition of a sub-model of a resource model (e.g. a module,
 * a service, a port): its {@code name}, the {@code term} it stands for, its fields and its own
 * sub-models ({@code field} and {@code model} elements).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subModelDefinitionType", propOrder = { "field", "model" })
public class SubModelDefinition {
  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "term")
  private Term term;

  @XmlElement(name = "field")
  private List<FieldDefinition> field;

  @XmlElement(name = "model")
  private List<SubModelDefinition> model;

  public String getName() {
    return name;
  }

  public Term getTerm() {
    return term;
  }

  /**
   * The sub-models, a live list.
   */
  public List<SubModelDefinition> getModel() {
    if (model == null) {
      model = new ArrayList<SubModelDefinition>();
    }
    return model;
  }

  /**
   * The field definitions, a live list.
   */
  public List<FieldDefinition> getField() {
    if (field == null) {
      field = new ArrayList<FieldDefinition>();
    }
    return field;
  }
}
