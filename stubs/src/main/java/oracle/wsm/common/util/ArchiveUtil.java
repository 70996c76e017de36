package oracle.wsm.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the policy manager's archive helpers: reads the override map file that goes with
 * an archive of repository documents.
 */
public class ArchiveUtil {

  private ArchiveUtil() {
  }

  /**
   * The overrides of a map file (platform charset, as it is written): each line {@code key=value}
   * (split at the first '=', both trimmed); blank lines, comments ({@code #...}) and section
   * headers ({@code [...]}) are skipped. Null for a null file.
   */
  public static Map<String, String> getOverrideMap(File mapFile) throws IOException {
    if (mapFile == null)
      return null;
    Map<String, String> overrides = new LinkedHashMap<String, String>();
    for (String line : Files.readAllLines(mapFile.toPath(), Charset.defaultCharset())) {
      String text = line.trim();
      int equals = text.indexOf('=');
      if (text.isEmpty() || text.startsWith("#") || text.startsWith("[") || equals < 0)
        continue;
      overrides.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
    }
    return overrides;
  }
}
