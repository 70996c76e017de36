package oracle.wsm.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the policy manager's ZIP helpers: archives of repository documents hold each
 * document as an entry under {@code META-INF/}; these copy archives and read their entries.
 */
public class ZipUtil {
  /** The folder entry of the documents in an archive. */
  public static final String META_INF_PATH = "META-INF/";

  private ZipUtil() {
  }

  /**
   * Copies the entries of an archive that are not documents (outside {@code META-INF/} or
   * {@code META-INF\}) into an archive being written; the documents just written there
   * ({@code documents}, by name) replace every document of the old one.
   */
  public static void copyOrigArchive(File archive, ZipOutputStream out, List<String> documents) throws IOException {
    try (ZipFile zip = new ZipFile(archive)) {
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
        ZipEntry entry = entries.nextElement();
        String name = entry.getName();
        if (name.startsWith(META_INF_PATH) || name.startsWith("META-INF\\"))
          continue;
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = zip.getInputStream(entry)) {
          in.transferTo(out);
        }
        out.closeEntry();
      }
    }
  }

  /** Copies a stream to another through the buffer, up to the end of the input. */
  public static void fastCopy(InputStream in, OutputStream out, ByteBuffer buffer) throws IOException {
    ReadableByteChannel source = Channels.newChannel(in);
    WritableByteChannel target = Channels.newChannel(out);
    while (source.read(buffer) != -1 || buffer.position() > 0) {
      buffer.flip();
      target.write(buffer);
      buffer.compact();
    }
  }

  /** The text of an entry, read as UTF-8. */
  public static String getZipEntryData(ZipFile zip, ZipEntry entry) throws IOException {
    try (InputStream in = zip.getInputStream(entry)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
