package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.repository.IRepository;
import oracle.wsm.seeding.SeedDocuments;

/**
 * Stand-in for the policy manager's upgrade manager: resets the repository's current scope to a
 * set of seed documents, or adds the seed documents it lacks. The forms that take artifacts stage
 * the change and {@link #commit()} applies it; the forms without artifacts use the seed documents
 * on the class path and apply the change at once.
 * <p>
 * Each result maps a document name to what is done to it: {@code created}, {@code replaced},
 * {@code deleted} (reset) or {@code unchanged} (upgrade: the repository has it already).
 */
public class UpgradeManagerBean implements IUpgradeManager {
  private static final Logger LOGGER = Logger.getLogger(UpgradeManagerBean.class.getName());

  private static final String CREATED = "created";
  private static final String REPLACED = "replaced";
  private static final String DELETED = "deleted";
  private static final String UNCHANGED = "unchanged";

  private final IRepository repository;
  private Change pending;

  /**
   * @param repository the repository to reset or upgrade
   * @throws IOException when the repository cannot be read
   */
  public UpgradeManagerBean(IRepository repository) throws IOException {
    if (repository == null)
      throw new IllegalArgumentException("No repository given");
    this.repository = repository;
    repository.getScopes();
  }

  /**
   * Applies the change staged by the last reset or upgrade that took artifacts (nothing when none
   * is staged). A reset removes every document the scope holds at this time.
   *
   * @throws IOException when the repository cannot be changed
   */
  public synchronized void commit() throws IOException {
    Change change = pending;
    pending = null;
    if (change == null)
      return;
    synchronized (repository) {
      if (change.reset) {
        if (change.deletePartition)
          repository.deleteScope(change.scope);
        Set<String> deletes = repository.getDocumentNames(change.scope);
        repository.updateDocuments(change.scope, deletes, change.documents);
      }
      else {
        Map<String, String> missing = new TreeMap<String, String>();
        for (Map.Entry<String, String> document : change.documents.entrySet()) {
          if (!visible(document.getKey()))
            missing.put(document.getKey(), document.getValue());
        }
        repository.updateDocuments(change.scope, Collections.<String>emptySet(), missing);
      }
    }
  }

  /**
   * Stages a reset: at {@link #commit()}, every document of the current scope is removed and the
   * artifacts are stored.
   *
   * @param artifacts entry names ({@code META-INF/<type>/<uri>}, or document names
   *          {@code /<type>/<uri>}) to document bytes; entries of no document type are skipped; null
   *          or empty: the seed documents on the class path
   * @param deletePartition true to drop the scope's partition as a whole first
   * @return what the commit will do, by document name
   */
  @Override
  public synchronized Map<String, String> resetWSMPolicyRepository(Map<String, byte[]> artifacts,
                                                                   boolean deletePartition) throws IOException {
    SortedMap<String, String> documents = documents(artifacts);
    String scope = repository.getCurrentScope();
    Map<String, String> report = new TreeMap<String, String>();
    for (String name : repository.getDocumentNames(scope))
      report.put(name, documents.containsKey(name) ? REPLACED : DELETED);
    for (String name : documents.keySet())
      report.putIfAbsent(name, CREATED);
    pending = new Change(true, deletePartition, scope, documents);
    return report;
  }

  /**
   * Resets the current scope to the seed documents on the class path, at once.
   *
   * @param deletePartition true to drop the scope's partition as a whole first
   * @return what was done, by document name
   */
  @Override
  public synchronized Map<String, String> resetWSMPolicyRepository(boolean deletePartition) throws IOException {
    Map<String, String> report = resetWSMPolicyRepository(null, deletePartition);
    commit();
    return report;
  }

  /**
   * Stages an upgrade: at {@link #commit()}, the artifacts that the repository lacks are stored,
   * and every other document is kept.
   *
   * @param artifacts as for {@link #resetWSMPolicyRepository(Map, boolean)}
   * @return what the commit will do, by document name
   */
  @Override
  public synchronized Map<String, String> upgradeWSMPolicyRepository(Map<String, byte[]> artifacts)
    throws IOException {
    SortedMap<String, String> documents = documents(artifacts);
    Map<String, String> report = new TreeMap<String, String>();
    for (String name : documents.keySet())
      report.put(name, visible(name) ? UNCHANGED : CREATED);
    pending = new Change(false, false, repository.getCurrentScope(), documents);
    return report;
  }

  /**
   * Adds the seed documents on the class path that the repository lacks, at once.
   *
   * @return what was done, by document name
   */
  @Override
  public synchronized Map<String, String> upgradeWSMPolicyRepository() throws IOException {
    Map<String, String> report = upgradeWSMPolicyRepository(null);
    commit();
    return report;
  }

  private boolean visible(String name) throws IOException {
    for (String scope : repository.getVisibleScopes()) {
      if (repository.getDocument(scope, name) != null)
        return true;
    }
    return false;
  }

  /** The documents of the artifacts, or of the class-path seed when none are given. */
  private static SortedMap<String, String> documents(Map<String, byte[]> artifacts) throws IOException {
    boolean seed = (artifacts == null || artifacts.isEmpty());
    SortedMap<String, String> documents =
      SeedDocuments.toDocuments(seed ? SeedDocuments.loadClassPathSeed() : artifacts);
    if (documents.isEmpty()) {
      if (seed)
        throw new IOException("No seed documents were found on the class path (files " +
                              SeedDocuments.SEED_FOLDER + "/<type>/<uri>)");
      throw new IllegalArgumentException("The artifacts given hold no repository documents (entries " +
                                         SeedDocuments.META_INF + "/<type>/<uri>)");
    }
    for (Map.Entry<String, String> document : documents.entrySet())
      checkName(document.getKey(), document.getValue());
    return documents;
  }

  /** Warns when a document's own XML would name it otherwise than its entry does. */
  private static void checkName(String name, String xml) {
    try {
      String own = DocumentManagerBean.documentName(xml);
      if (!own.equals(name))
        LOGGER.warning("The seed document " + name + " would be named " + own + " by its XML; it is stored as " + name);
    }
    catch (IllegalArgumentException e) {
      // a kind of document that writeDocuments does not name, or not XML: stored as given
      if (LOGGER.isLoggable(Level.FINE))
        LOGGER.fine("Seed document " + name + ": " + e.getMessage());
    }
  }

  /** A staged reset or upgrade. */
  private static final class Change {
    final boolean reset;
    final boolean deletePartition;
    final String scope;
    final SortedMap<String, String> documents;

    Change(boolean reset, boolean deletePartition, String scope, SortedMap<String, String> documents) {
      this.reset = reset;
      this.deletePartition = deletePartition;
      this.scope = scope;
      this.documents = documents;
    }
  }
}
