package oracle.wsm.repository.mds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mds.core.MDSInstance;
import oracle.wsm.audit.Auditor;
import oracle.wsm.repository.IRepository;
import oracle.wsm.security.util.TenantUtil;
import oracle.wsm.seeding.SeedDocuments;

/**
 * Stand-in for the policy manager's repository over a metadata store: reads and writes the
 * documents of the store's partitions, records each change with the auditor, and fills an empty
 * store from the seed documents on the class path on first use.
 */
public class Repository implements IRepository {
  private static final Logger LOGGER = Logger.getLogger(Repository.class.getName());

  private final MDSInstance.DocumentStore store;
  private final Auditor auditor;
  private boolean seedChecked;

  /**
   * @param instance the store
   * @param auditor the auditor that records changes (null: none)
   * @throws IOException when the store cannot be read (a missing folder, an unreachable database)
   */
  public Repository(MDSInstance instance, Auditor auditor) throws IOException {
    if (instance == null)
      throw new IllegalArgumentException("No metadata store instance given");
    this.store = instance.getStore();
    this.auditor = auditor;
    // a store that cannot be read is refused here, not at the first command
    store.getPartitions();
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.fine("Policy repository on the " + instance);
  }

  @Override
  public String getCurrentScope() {
    // the calling thread's tenant: the shell's tenant context, or the tenant of a server request
    String tenant = TenantUtil.getCurrentTenantContext();
    return TenantUtil.isTenantGlobal(tenant) ? GLOBAL_SCOPE : tenant;
  }

  @Override
  public List<String> getVisibleScopes() {
    List<String> scopes = new ArrayList<String>(2);
    scopes.add(getCurrentScope());
    if (!GLOBAL_SCOPE.equals(getCurrentScope()))
      scopes.add(GLOBAL_SCOPE);
    return Collections.unmodifiableList(scopes);
  }

  @Override
  public synchronized SortedSet<String> getScopes() throws IOException {
    seedOnFirstUse();
    return store.getPartitions();
  }

  @Override
  public synchronized SortedSet<String> getDocumentNames(String scope) throws IOException {
    seedOnFirstUse();
    return store.getNames(scope);
  }

  @Override
  public synchronized String getDocument(String scope, String name) throws IOException {
    seedOnFirstUse();
    return store.read(scope, name);
  }

  @Override
  public synchronized void updateDocuments(String scope, Collection<String> deletes,
                                           Map<String, String> writes) throws IOException {
    seedOnFirstUse();
    store.update(scope, deletes, writes);
    if (auditor != null) {
      auditor.record("delete", scope, deletes);
      auditor.record("write", scope, writes.keySet());
    }
  }

  @Override
  public synchronized void deleteScope(String scope) throws IOException {
    seedOnFirstUse();
    store.dropPartition(scope);
    if (auditor != null)
      auditor.record("delete partition", scope, Collections.singleton(scope));
  }

  /** Fills the global partition from the class-path seed when it holds no document. */
  private void seedOnFirstUse() throws IOException {
    if (seedChecked)
      return;
    seedChecked = true;
    if (!store.getNames(GLOBAL_SCOPE).isEmpty())
      return;
    SortedMap<String, String> seed = SeedDocuments.toDocuments(SeedDocuments.loadClassPathSeed());
    if (seed.isEmpty()) {
      LOGGER.warning("The policy repository is empty and no seed documents were found on the class path");
      return;
    }
    store.update(GLOBAL_SCOPE, Collections.<String>emptySet(), seed);
    if (auditor != null)
      auditor.record("seed", GLOBAL_SCOPE, seed.keySet());
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.fine("The empty policy repository was filled with " + seed.size() + " seed documents");
  }
}
