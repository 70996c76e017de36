package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.TreeSet;

import oracle.wsm.common.platformsupport.PlatformSupportException;
import oracle.wsm.common.platformsupport.ServiceSupportFactory;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;

/**
 * Management service for the repository as a whole, through the server's upgrade manager: its
 * state against the seed documents, its upgrade and its reset.
 */
public class RepositoryMgmtService {
  private static final String CREATED = "created";

  /**
   * What an upgrade would do to each seed document: "unchanged" (the repository has it) or
   * "created"; the upgrade manager stages this and nothing applies it.
   */
  public ObjectNode getState() throws WSMRestException {
    return new ObjectMapper().valueToTree(call(um -> um.upgradeWSMPolicyRepository(null)));
  }

  /** Adds the seed documents that the repository lacks. */
  public ObjectNode upgrade() throws WSMRestException {
    Map<String, String> report = call(IUpgradeManager::upgradeWSMPolicyRepository);
    report.values().removeIf(action -> !CREATED.equals(action));
    return ResultStatusHelper.createStatusObjNode("20042", "REPOSITORY_MSG_SUCCEEDED_PUT",
                                                  new TreeSet<String>(report.keySet()));
  }

  /** Replaces every document of the repository by the seed documents. */
  public ObjectNode reset() throws WSMRestException {
    call(um -> um.resetWSMPolicyRepository(false));
    return ResultStatusHelper.createStatusObjNode("20044", "REPOSITORY_MSG_SUCCEEDED_DELETE");
  }

  private interface UpgradeCall {
    Map<String, String> run(IUpgradeManager upgradeManager) throws Exception;
  }

  private static Map<String, String> call(UpgradeCall call) throws WSMRestException {
    IUpgradeManager upgradeManager;
    try {
      upgradeManager = ServiceSupportFactory.getServerPlatformSupportFactory().getUpgradeManager();
    } catch (PlatformSupportException e) {
      throw new WSMRestException(e);
    }
    try {
      return call.run(upgradeManager);
    } catch (Exception e) {
      throw new WSMRestException("WSM-27803", new Object[] { e.getMessage() }, e);
    }
  }
}
