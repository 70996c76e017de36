package oracle.wsm.common.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the platform type oracle.wsm.common.util.ArchiveUtil: only the members that this program calls.
 */
public class ArchiveUtil {
  public static Map<String,String> getOverrideMap(File arg0) throws IOException {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
}
