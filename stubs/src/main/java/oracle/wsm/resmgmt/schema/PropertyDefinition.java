package oracle.wsm.resmgmt.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's definition of a configuration property, held by the
 * enterprise defaults document: a property (name, category, default values) that also says which
 * values it takes ({@code type}), whether it takes several ({@code multiple}) or named groups of
 * them ({@code group}), and whether it is {@code hidden} or {@code readOnly}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyDefinitionType")
public class PropertyDefinition extends Property {
  @XmlAttribute(name = "type")
  private ValueType type;

  @XmlAttribute(name = "multiple")
  private Boolean multiple;

  @XmlAttribute(name = "hidden")
  private Boolean hidden;

  @XmlAttribute(name = "readOnly")
  private Boolean readOnly;

  @XmlAttribute(name = "group")
  private Boolean group;

  public boolean isHidden() {
    return Boolean.TRUE.equals(hidden);
  }

  public boolean isMultiple() {
    return Boolean.TRUE.equals(multiple);
  }

  public boolean isReadOnly() {
    return Boolean.TRUE.equals(readOnly);
  }

  /**
   * Whether the values may be given in named groups.
   */
  public boolean isGroup() {
    return Boolean.TRUE.equals(group);
  }

  /**
   * The kind of values the property takes; STRING when the definition names none.
   */
  public ValueType getType() {
    return (type == null) ? ValueType.STRING : type;
  }
}
