package oracle.wsm.snapshot.builder;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the policy manager's snapshot builder: the repository snapshot of this process, the
 * copy of the documents that the runtime reads in snapshot mode, kept in memory.
 */
public class SnapshotBuilder {
  private static final Set<String> SNAPSHOT = ConcurrentHashMap.newKeySet();

  public SnapshotBuilder.SnapshotAccessor getSnapshotAccessor() {
    return new SnapshotAccessor();
  }

  /** Access to the snapshot. */
  public static class SnapshotAccessor {
    /** Takes the given document texts into the snapshot. */
    public void refresh(List<String> documents) throws Exception {
      SNAPSHOT.addAll(documents);
    }
  }
}
