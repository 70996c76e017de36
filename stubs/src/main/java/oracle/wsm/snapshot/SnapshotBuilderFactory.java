package oracle.wsm.snapshot;

import java.util.Map;
import oracle.wsm.snapshot.builder.SnapshotBuilder;

/**
 * Stand-in for the policy manager's snapshot builder factory: gives the builder of the repository
 * snapshot (the copy of the documents that the runtime reads in snapshot mode).
 */
public class SnapshotBuilderFactory {

  private SnapshotBuilderFactory() {
  }

  /** A builder of the snapshot; the settings are not used by this stand-in. */
  public static SnapshotBuilder createSnapshotBuilder(Map<String, String> settings) {
    return new SnapshotBuilder();
  }
}
