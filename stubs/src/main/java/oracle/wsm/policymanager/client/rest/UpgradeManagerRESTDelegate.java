package oracle.wsm.policymanager.client.rest;

import java.util.Map;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.PolicyManagerException;

/**
 * Stand-in for the platform type oracle.wsm.policymanager.client.rest.UpgradeManagerRESTDelegate: only the members that this program calls.
 */
public class UpgradeManagerRESTDelegate implements IUpgradeManager {
  public UpgradeManagerRESTDelegate(String arg0, String arg1, String arg2, Object arg3, Object arg4) throws PolicyManagerException {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Map<String,String> resetWSMPolicyRepository(Map<String,byte[]> arg0, boolean arg1) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Map<String,String> resetWSMPolicyRepository(boolean arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Map<String,String> upgradeWSMPolicyRepository(Map<String,byte[]> arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Map<String,String> upgradeWSMPolicyRepository() {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
}
