package oracle.wsm.seeding;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import oracle.mds.core.MDSInstance;
import oracle.wsm.search.SearchConstants;

/**
 * Stand-in helper of the policy manager's seeding: reads the seed documents that ship on the class
 * path as {@code seed/<type>/<uri>} (from a folder or from a jar), and turns artifact entries
 * ({@code META-INF/<type>/<uri>}) into repository documents ({@code /<type>/<uri>}).
 */
public final class SeedDocuments {
  private static final Logger LOGGER = Logger.getLogger(SeedDocuments.class.getName());

  /** The folder of the seed on the class path. */
  public static final String SEED_FOLDER = "seed";

  /** The folder of the documents inside an artifact jar. */
  public static final String META_INF = "META-INF";

  /** The document types a seed or an artifact jar may hold. */
  private static final Set<String> DOCUMENT_TYPES =
    new HashSet<String>(Arrays.asList(SearchConstants.DOCUMENT_TYPE_POLICIES, SearchConstants.DOCUMENT_TYPE_POLICYSETS,
                                      SearchConstants.DOCUMENT_TYPE_RESOURCE,
                                      SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST,
                                      SearchConstants.DOCUMENT_TYPE_CONFIGURATION,
                                      SearchConstants.DOCUMENT_TYPE_INTENTS,
                                      SearchConstants.DOCUMENT_TYPE_ASSERTIONTEMPLATES,
                                      SearchConstants.DOCUMENT_TYPE_ADFCONFIG));

  private SeedDocuments() {
  }

  /**
   * Reads the seed on the class path: every file {@code seed/<type>/<uri>} of a known document type,
   * whether the class-path entry is a folder or a jar (names with a segment starting with {@code .}
   * are skipped).
   *
   * @return the seed as artifact entries, {@code META-INF/<type>/<uri>} to the file's bytes, sorted
   * @throws IOException when a seed location cannot be read
   */
  public static SortedMap<String, byte[]> loadClassPathSeed() throws IOException {
    SortedMap<String, byte[]> entries = new TreeMap<String, byte[]>();
    for (URL location : seedLocations()) {
      if ("file".equals(location.getProtocol()))
        readFolder(toPath(location), entries);
      else if ("jar".equals(location.getProtocol()))
        readJar(location, entries);
      else
        LOGGER.warning("Seed documents at " + location + " cannot be read: unsupported location");
    }
    return entries;
  }

  /**
   * Turns artifact entries into repository documents. An entry name {@code META-INF/<type>/<uri>}
   * (or {@code META-INF\...}, or already a document name {@code /<type>/<uri>}) gives the document
   * {@code /<type>/<uri>}; folder entries and entries of no known document type (such as
   * {@code META-INF/MANIFEST.MF}) are skipped.
   *
   * @param artifacts entry names to bytes (UTF-8 text)
   * @return document names to texts, sorted
   * @throws IllegalArgumentException when a document entry is empty or its name is not usable
   */
  public static SortedMap<String, String> toDocuments(Map<String, byte[]> artifacts) {
    SortedMap<String, String> documents = new TreeMap<String, String>();
    for (Map.Entry<String, byte[]> artifact : artifacts.entrySet()) {
      String name = documentName(artifact.getKey());
      if (name == null)
        continue;
      byte[] bytes = artifact.getValue();
      String text = (bytes == null) ? "" : new String(bytes, StandardCharsets.UTF_8);
      if (text.startsWith("\uFEFF"))
        text = text.substring(1);
      if (text.trim().isEmpty())
        throw new IllegalArgumentException("The artifact " + artifact.getKey() + " is empty");
      documents.put(MDSInstance.checkDocumentName(name), text);
    }
    return documents;
  }

  /**
   * @param entryName an artifact entry name or a document name
   * @return the document name it stands for, or null when it stands for no document
   */
  public static String documentName(String entryName) {
    if (entryName == null)
      return null;
    String name = entryName.replace('\\', '/');
    if (name.endsWith("/"))
      return null;
    if (name.startsWith(META_INF + "/"))
      name = name.substring(META_INF.length());
    else if (!name.startsWith("/"))
      return null;
    String[] segments = name.substring(1).split("/");
    if (segments.length < 2 || !DOCUMENT_TYPES.contains(segments[0]))
      return null;
    for (String segment : segments) {
      if (segment.isEmpty() || segment.startsWith("."))
        return null;
    }
    return name;
  }

  /** The class-path locations of the seed folder: those the class loader names, and this class's own. */
  private static Set<URL> seedLocations() throws IOException {
    Set<URL> locations = new LinkedHashSet<URL>();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = SeedDocuments.class.getClassLoader();
    Enumeration<URL> found = loader.getResources(SEED_FOLDER + "/");
    while (found.hasMoreElements())
      locations.add(found.nextElement());
    // a jar built without folder entries does not list "seed/": look into this class's own jar too
    CodeSource source = SeedDocuments.class.getProtectionDomain().getCodeSource();
    if (source != null && source.getLocation() != null && source.getLocation().getPath().endsWith(".jar")) {
      URL jarSeed = new URL("jar:" + source.getLocation() + "!/" + SEED_FOLDER + "/");
      boolean known = false;
      for (URL location : locations)
        known |= location.toString().equals(jarSeed.toString());
      if (!known)
        locations.add(jarSeed);
    }
    return locations;
  }

  private static Path toPath(URL location) throws IOException {
    try {
      return Paths.get(location.toURI());
    }
    catch (URISyntaxException e) {
      throw new IOException("Seed location " + location + " is not a valid path", e);
    }
  }

  private static void readFolder(Path folder, Map<String, byte[]> entries) throws IOException {
    if (!Files.isDirectory(folder))
      return;
    try (Stream<Path> walk = Files.walk(folder)) {
      for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
        StringBuilder name = new StringBuilder(META_INF);
        for (Path segment : folder.relativize(file))
          name.append('/').append(segment);
        if (documentName(name.toString()) != null)
          entries.put(name.toString(), Files.readAllBytes(file));
        else if (LOGGER.isLoggable(Level.FINE))
          LOGGER.fine("Not a seed document: " + file);
      }
    }
  }

  private static void readJar(URL location, Map<String, byte[]> entries) throws IOException {
    URLConnection connection = location.openConnection();
    if (!(connection instanceof JarURLConnection))
      return;
    URL jarUrl = ((JarURLConnection) connection).getJarFileURL();
    Path jarPath = toPath(jarUrl);
    if (!Files.isRegularFile(jarPath))
      return;
    String prefix = SEED_FOLDER + "/";
    try (JarFile jar = new JarFile(jarPath.toFile())) {
      List<JarEntry> jarEntries = Collections.list(jar.entries());
      for (JarEntry entry : jarEntries) {
        if (entry.isDirectory() || !entry.getName().startsWith(prefix))
          continue;
        String name = META_INF + "/" + entry.getName().substring(prefix.length());
        if (documentName(name) == null)
          continue;
        try (InputStream in = jar.getInputStream(entry)) {
          entries.put(name, in.readAllBytes());
        }
      }
    }
  }
}
