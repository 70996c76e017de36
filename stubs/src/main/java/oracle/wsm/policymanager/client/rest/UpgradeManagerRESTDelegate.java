package oracle.wsm.policymanager.client.rest;

import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.PolicyManagerException;

/**
 * Stand-in for the policy manager's upgrade manager client over HTTP: each call runs on the policy
 * manager's upgrade manager in one tenant and is applied at once (see {@link PolicyManagerCall}).
 */
public class UpgradeManagerRESTDelegate implements IUpgradeManager {
  private static final TypeReference<Map<String, String>> REPORT = new TypeReference<Map<String, String>>() { };

  private final PolicyManagerCall pm;

  /**
   * @param url the policy manager's base URL
   * @param tenant the tenant; null: the tenant current now
   * @param ignored not used
   * @throws PolicyManagerException when the URL is not one
   */
  public UpgradeManagerRESTDelegate(String url, String user, String password, String tenant, Object ignored)
    throws PolicyManagerException {
    pm = new PolicyManagerCall(url, user, password, tenant, "upgrade");
  }
  public Map<String,String> resetWSMPolicyRepository(Map<String,byte[]> artifacts, boolean deletePartition) throws Exception {
    return pm.call("resetWSMPolicyRepository", REPORT, "artifacts", artifacts, "deletePartition", deletePartition);
  }
  public Map<String,String> resetWSMPolicyRepository(boolean deletePartition) throws Exception {
    return resetWSMPolicyRepository(null, deletePartition);
  }
  public Map<String,String> upgradeWSMPolicyRepository(Map<String,byte[]> artifacts) throws Exception {
    return pm.call("upgradeWSMPolicyRepository", REPORT, "artifacts", artifacts);
  }
  public Map<String,String> upgradeWSMPolicyRepository() throws Exception {
    return upgradeWSMPolicyRepository(null);
  }
}
