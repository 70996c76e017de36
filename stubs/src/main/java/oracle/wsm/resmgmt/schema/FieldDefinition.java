package oracle.wsm.resmgmt.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's definition of a field of a resource model or sub-model: its
 * {@code name}, the {@code term} it stands for when it places the resource in the hierarchy (such
 * a field is part of the resource's identity and URI), whether it is {@code required} and whether
 * it takes several space-separated values ({@code multiple}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldDefinitionType")
public class FieldDefinition {
  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlAttribute(name = "term")
  private Term term;

  @XmlAttribute(name = "required")
  private Boolean required;

  @XmlAttribute(name = "multiple")
  private Boolean multiple;

  public String getName() {
    return name;
  }

  public boolean isMultiple() {
    return Boolean.TRUE.equals(multiple);
  }

  public boolean isRequired() {
    return Boolean.TRUE.equals(required);
  }

  /**
   * The term this field stands for (PLATFORM, DOMAIN), or null for a plain field.
   */
  public Term getTerm() {
    return term;
  }
}
