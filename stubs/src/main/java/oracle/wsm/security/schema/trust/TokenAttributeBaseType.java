package oracle.wsm.security.schema.trust;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Stand-in for the trust schema's common part of a token attribute and a name id: the allowed
 * values (filter) and the mapping to a user attribute. Not an element of its own.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class TokenAttributeBaseType {

  @XmlElement(name = "filter")
  private List<String> filter;

  @XmlElement(name = "mapping")
  private AttributeMappingType mapping;

  /**
   * The allowed values, a live list; empty means no filter.
   */
  public List<String> getFilter() {
    if (filter == null)
      filter = new ArrayList<String>();
    return filter;
  }

  public AttributeMappingType getMapping() {
    return mapping;
  }

  public void setMapping(AttributeMappingType mapping) {
    this.mapping = mapping;
  }
}
