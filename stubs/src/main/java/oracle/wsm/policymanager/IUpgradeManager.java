package oracle.wsm.policymanager;

import java.util.Map;

import javax.management.MXBean;

/**
 * Stand-in for the policy manager's upgrade manager interface: resets the policy repository to
 * the seed documents, or adds the seed documents it lacks. It is an MXBean interface (only open
 * types), so an implementation can be registered directly and reached through
 * {@code JMX.newMXBeanProxy}. Each result maps a document name to what was (or will be) done to it.
 */
@MXBean
public interface IUpgradeManager {
  /**
   * Removes every document of the current scope and stores the given artifacts instead.
   *
   * @param artifacts entry names ({@code META-INF/<type>/<uri>} or {@code /<type>/<uri>}) to
   *          document bytes; null or empty: the seed documents
   * @param deletePartition true to drop the scope's partition as a whole first
   */
  Map<String, String> resetWSMPolicyRepository(Map<String, byte[]> artifacts, boolean deletePartition) throws Exception;

  /**
   * Removes every document of the current scope and stores the seed documents instead.
   *
   * @param deletePartition true to drop the scope's partition as a whole first
   */
  Map<String, String> resetWSMPolicyRepository(boolean deletePartition) throws Exception;

  /**
   * Adds the given artifacts that the repository lacks and keeps every other document.
   *
   * @param artifacts as for {@link #resetWSMPolicyRepository(Map, boolean)}
   */
  Map<String, String> upgradeWSMPolicyRepository(Map<String, byte[]> artifacts) throws Exception;

  /**
   * Adds the seed documents that the repository lacks and keeps every other document.
   */
  Map<String, String> upgradeWSMPolicyRepository() throws Exception;
}
