package oracle.wsm.policymanager;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

/**
 * Stand-in for the platform type oracle.wsm.policymanager.IAlgorithmProcessor: only the members that this program calls.
 */
public interface IAlgorithmProcessor {
  String calculateEffectivePolicies(String arg0, String arg1) throws RemoteException, URISyntaxException;
}
