package oracle.wsm.common.util;


/**
 * Stand-in for the platform type oracle.wsm.common.util.AppServerUtil: only the members that this program calls.
 */
public class AppServerUtil {
  public static boolean isJ2EE() {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
}
