package oracle.wsm.policy.schema.orawsp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the policy manager's assembly mode: how an assembly document relates to its
 * resource. An assembly without a mode is an ordinary one, bound to the resource it names.
 */
@XmlType(name = "AssemblyMode")
@XmlEnum
public enum AssemblyMode {
  /** Not bound to a deployed resource. */
  @XmlEnumValue("virtual")
  VIRTUAL,
  /** Stands for a resource deployed elsewhere. */
  @XmlEnumValue("proxy")
  PROXY;
}
