package oracle.wsm.policymanager;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.management.MXBean;

/**
 * Stand-in for the policy manager's algorithm processor, which gives the effective policies of a
 * policy subject.
 */
@MXBean
public interface IAlgorithmProcessor {
  /**
   * The effective policy set of a subject: one child policy set per constraint ({@code ""} for the
   * unconstrained one) holding the effective references, each with its source ({@code #direct} for
   * a local attachment, else the global policy set's document name).
   *
   * @param subject the subject's resource pattern text
   * @param localPolicySet the subject's local policy set; null: none
   * @throws URISyntaxException when the subject is no resource pattern
   */
  String calculateEffectivePolicies(String subject, String localPolicySet) throws RemoteException, URISyntaxException;
}
