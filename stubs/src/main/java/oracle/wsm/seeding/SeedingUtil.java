package oracle.wsm.seeding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the policy manager's seeding utility: finds the artifact jars of a domain (the jars
 * in {@code <domain>/wsm-seed/}) and reads the repository documents they hold
 * ({@code META-INF/<type>/<uri>}), falling back to the seed documents on the class path.
 */
public class SeedingUtil {

  /** The folder under a domain that holds its artifact jars. */
  public static final String ARTIFACT_FOLDER = "wsm-seed";

  private SeedingUtil() {
  }

  /**
   * @param domainRoot the domain folder (may be null)
   * @return the paths of the jars in {@code <domainRoot>/wsm-seed/}, sorted by name; empty when
   *         there are none
   */
  public static List<String> getArtifactJarPaths(String domainRoot) {
    List<String> paths = new ArrayList<String>();
    if (domainRoot == null)
      return paths;
    File[] jars = new File(domainRoot, ARTIFACT_FOLDER).listFiles(
      file -> file.isFile() && file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".jar"));
    if (jars == null)
      return paths;
    Arrays.sort(jars);
    for (File jar : jars)
      paths.add(jar.getAbsolutePath());
    return paths;
  }

  /**
   * Reads the repository documents of artifact jars: every entry {@code META-INF/<type>/<uri>} of
   * a document type (a later jar's entry replaces an earlier one of the same name). With no jars,
   * the seed documents on the class path are read instead.
   *
   * @param paths the jars (null or empty: none)
   * @return entry names ({@code META-INF/<type>/<uri>}) to bytes, sorted
   * @throws IOException when a jar cannot be read, or the jars hold no repository document
   */
  public static Map<String, byte[]> loadArtifactJars(List<String> paths) throws Exception {
    if (paths == null || paths.isEmpty())
      return SeedDocuments.loadClassPathSeed();
    SortedMap<String, byte[]> entries = new TreeMap<String, byte[]>();
    for (String path : paths) {
      try (JarFile jar = new JarFile(path)) {
        for (JarEntry entry : Collections.list(jar.entries())) {
          if (entry.isDirectory() || SeedDocuments.documentName(entry.getName()) == null)
            continue;
          try (InputStream in = jar.getInputStream(entry)) {
            entries.put(entry.getName(), in.readAllBytes());
          }
        }
      }
      catch (IOException e) {
        throw new IOException("The artifact jar " + path + " cannot be read: " + e.getMessage(), e);
      }
    }
    if (entries.isEmpty())
      throw new IOException("The artifact jars " + paths + " hold no repository documents (entries " +
                            SeedDocuments.META_INF + "/<type>/<uri>)");
    return entries;
  }
}
