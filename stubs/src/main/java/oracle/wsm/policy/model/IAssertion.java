package oracle.wsm.policy.model;

import javax.xml.namespace.QName;

/**
 * Stand-in for the policy manager's policy assertion: one assertion element of a policy, known by
 * its qualified name.
 */
public interface IAssertion {

  /** The qualified name of the assertion element. */
  QName getQName();
}
