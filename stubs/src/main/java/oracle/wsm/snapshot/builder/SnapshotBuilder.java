package oracle.wsm.snapshot.builder;

import java.util.List;

/**
 * Stand-in for the platform type oracle.wsm.snapshot.builder.SnapshotBuilder: only the members that this program calls.
 */
public class SnapshotBuilder {
  public SnapshotBuilder.SnapshotAccessor getSnapshotAccessor() {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }

  public static class SnapshotAccessor {
    public void refresh(List<String> arg0) throws Exception {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  }
}
