package oracle.wsm.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the platform type oracle.wsm.common.util.ZipUtil: only the members that this program calls.
 */
public class ZipUtil {
  public static String META_INF_PATH;
  public static void copyOrigArchive(File arg0, ZipOutputStream arg1, List<String> arg2) throws IOException {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public static void fastCopy(InputStream arg0, OutputStream arg1, ByteBuffer arg2) throws IOException {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public static String getZipEntryData(ZipFile arg0, ZipEntry arg1) throws IOException {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
}
