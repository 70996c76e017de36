package oracle.wsm.repository;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Stand-in for the policy manager's repository: the documents of the policy repository by name
 * ({@code /<type>/<uri>}), kept in one partition per scope (the global scope, or a tenant). An
 * empty repository is filled from the seed documents on first use.
 */
public interface IRepository {
  /** The global scope, and the name of its partition. */
  String GLOBAL_SCOPE = "global";

  /**
   * @return the scope that writes and deletes go to now: the current tenant, or {@link #GLOBAL_SCOPE}
   *         outside a tenant context
   */
  String getCurrentScope();

  /**
   * @return the scopes whose documents are visible now, the current one first and the global one
   *         last; a name found in an earlier scope hides the same name in a later one
   */
  List<String> getVisibleScopes();

  /**
   * @return the scopes that hold documents, the global one always included
   */
  SortedSet<String> getScopes() throws IOException;

  /**
   * @param scope a scope
   * @return the names of the documents of the scope, sorted
   */
  SortedSet<String> getDocumentNames(String scope) throws IOException;

  /**
   * @param scope a scope
   * @param name a document name
   * @return the document's text, or null when the scope holds no document of that name
   */
  String getDocument(String scope, String name) throws IOException;

  /**
   * Deletes documents of a scope (missing ones are skipped), then writes documents (new or
   * replaced), as one transaction where the store has transactions.
   *
   * @param scope the scope
   * @param deletes the names to delete
   * @param writes names to texts to write
   */
  void updateDocuments(String scope, Collection<String> deletes, Map<String, String> writes) throws IOException;

  /**
   * Removes a scope's partition with all its documents (the global partition is emptied).
   *
   * @param scope the scope
   */
  void deleteScope(String scope) throws IOException;
}
