package oracle.wsm.policy.schema.orawsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;

import org.w3c.dom.Element;

/**
 * Stand-in for the policy manager's assembly document (root orawsp:wsm-assembly): the policy
 * attachments of one deployed resource. Only the mode and the resource pattern are modelled; the
 * content and any other attribute are kept as they are read.
 */
@XmlRootElement(name = "wsm-assembly", namespace = PolicyConstants.ORAWSP_NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WsmAssembly")
public class WsmAssembly {

  @XmlAttribute(name = "mode")
  private AssemblyMode mode;

  /** The resource pattern of the assembly's resource (ResourcePattern text). */
  @XmlAttribute(name = "resource")
  private String resource;

  @XmlAnyElement
  private List<Element> content = new ArrayList<Element>();

  @XmlAnyAttribute
  private Map<QName, String> otherAttributes = new HashMap<QName, String>();

  /** The mode, or null for an ordinary assembly. */
  public AssemblyMode getMode() {
    return mode;
  }

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }
}
