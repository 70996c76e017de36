package oracle.wsm.common.platformsupport.services;

import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.IUpgradeManager;

/**
 * Stand-in for the policy manager's view of the server it runs in: the platform and domain names
 * and the server's document and upgrade managers.
 */
public interface IPlatformSupport {

  /** @return the platform's name, e.g. "WLS" */
  String getPlatformName();

  /** @return the domain's name */
  String getDomainName();

  /** @return the document manager of the server's repository */
  IDocumentManager getDocumentManager();

  /** @return the upgrade manager of the server's repository */
  IUpgradeManager getUpgradeManager();
}
