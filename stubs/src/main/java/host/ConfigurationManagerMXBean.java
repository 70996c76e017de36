package host;

import java.util.Map;

/**
 * Stand-in for the management interface of the policy manager's configuration MBean
 * (ConfigurationManagerMbean) of a server: the agents' refresh and the health checks that
 * checkWSMStatus runs. Each check returns whether it passed and keeps its messages, which
 * {@link #retrieveMessages(boolean)} and {@link #retrieveDiagnosisMessages()} give, keyed by the
 * name of the checked component ({@code WSMConstants.COMPONENT}).
 */
public interface ConfigurationManagerMXBean {

  /**
   * @return true when the agents of the server reach the policy manager again
   */
  boolean refresh();

  /**
   * @param tenant a tenant
   * @return true when the tenant is known and the agents reach the policy manager again
   */
  boolean refresh(String tenant);

  /** The policy manager: does its document manager answer, and does its repository hold policies. */
  boolean checkPMConfiguration();

  /**
   * The enforcement: does every enabled policy reference of an enabled global policy set name a
   * policy that the repository holds.
   *
   * @param address the policy manager URL the agents use; null: the server's own policy manager
   */
  boolean checkEnforcementConfiguration(String address);

  /** As {@link #checkEnforcementConfiguration(String)}, for a tenant. */
  boolean checkEnforcementConfiguration(String address, String tenant);

  /** The domain's keystore (it opens with its password) and credential store (it can be read). */
  boolean checkCredentialStoreAndKeystoreConfiguration();

  /** As {@link #checkCredentialStoreAndKeystoreConfiguration()}, for a tenant. */
  boolean checkTenantCredentialStoreAndKeystoreConfiguration(String tenant);

  /** The policy manager URL: does the server's HTTP side answer at its base URL. */
  boolean checkPMURLConfiguration();

  /**
   * The policy manager user: the credential the agents use to reach the policy manager, kept in
   * the domain's credential store.
   *
   * @param user a user name to compare with the configured one; null: none
   * @param password a password to compare with the configured one; null: none
   */
  boolean checkPMUserConfiguration(String user, String password);

  /**
   * The OAuth client configuration: does every OAuth2 policy attached by an enabled global policy
   * set exist in the repository.
   *
   * @param verbose whether the messages of this check name each OAuth2 policy reference it found
   */
  boolean checkOAuthClientConfiguration(boolean verbose);

  /**
   * @param days how many days back (null or less than 1: every recorded failure)
   * @return the recorded failures to reach the policy manager, oldest first, each with its time
   */
  String[] fetchPMConnectionFailureHistory(Integer days);

  /**
   * @param verbose true: every message of the last checks; false: only what they found wrong
   * @return component name to messages
   */
  Map<String, String[]> retrieveMessages(boolean verbose);

  /**
   * @return component name to the advice for what the last checks found wrong
   */
  Map<String, String[]> retrieveDiagnosisMessages();
}
