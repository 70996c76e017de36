package oracle.wsm.snapshot;

import java.util.Map;
import oracle.wsm.snapshot.builder.SnapshotBuilder;

/**
 * Stand-in for the platform type oracle.wsm.snapshot.SnapshotBuilderFactory: only the members that this program calls.
 */
public class SnapshotBuilderFactory {
  public static SnapshotBuilder createSnapshotBuilder(Map<String,String> arg0) {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
}
