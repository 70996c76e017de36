package oracle.wsm.idmrest.client;

import oracle.wsm.policymanager.PolicyManagerException;

/**
 * Stand-in for the platform type oracle.wsm.idmrest.client.IDMRESTDelegate: only the members that this program calls.
 */
public class IDMRESTDelegate {
  public IDMRESTDelegate(String arg0, String arg1, String arg2, String arg3, Object arg4) throws PolicyManagerException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
}
