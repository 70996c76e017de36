package oracle.wsm.common.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the platform type oracle.wsm.common.logging.CallLogger: only the members that this program calls.
 */
public class CallLogger {
  public static Logger getLogger(String arg0) {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public CallLogger(Logger arg0) {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public void start() {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public void finish(Object arg0, Object arg1, String arg2, Object[] arg3) {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public void finish(Object arg0, String arg1, Object[] arg2) {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
}
