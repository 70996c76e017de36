package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MXBean;

/**
 * Stand-in for the policy manager's document manager interface: reads, writes and deletes the
 * documents of the policy repository, chosen by search expression texts. It is an MXBean interface
 * (only open types), so an implementation can be registered directly and reached through
 * {@code JMX.newMXBeanProxy}.
 */
@MXBean
public interface IDocumentManager {
  /**
   * Deletes the documents of the current scope that match an expression.
   *
   * @param expression a search expression text (empty: nothing)
   */
  void deleteDocuments(String expression) throws Exception;

  /**
   * Stores documents under the names their XML gives them.
   *
   * @param ignored not used (callers pass null)
   * @param documents the documents' XML texts
   * @param mode {@code WRITE_NEW} (each must be new), {@code WRITE_EXISTING} (each must exist) or
   *          {@code WRITE_ALWAYS}
   */
  void writeDocuments(String ignored, List<String> documents, String mode) throws Exception;

  /**
   * @param expression a search expression text
   * @param flags retrieval flags ({@code scope-control=current}: the current scope only); may be
   *          null
   * @return the matching documents, name to XML text
   */
  Map<String, String> retrieveDocuments(String expression, Map<String, String> flags) throws Exception;

  /**
   * @param expression a search expression text
   * @param ignored not used (callers pass null)
   * @return the names of the matching documents, each with the scopes that hold it
   */
  Map<String, Set<String>> retrieveDocumentNameScopesMapping(String expression, String ignored) throws Exception;

  /**
   * @param expression a search expression text
   * @return the names of the matching documents
   */
  Set<String> retrieveDocumentNames(String expression) throws Exception;
}
