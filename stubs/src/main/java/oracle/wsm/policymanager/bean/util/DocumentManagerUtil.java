package oracle.wsm.policymanager.bean.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import oracle.wsm.seeding.SeedDocuments;

/**
 * Stand-in for the policy manager's document manager utility: serves the seed documents on the
 * class path as a jar, and tells whether the repository snapshot mode is on.
 */
public class DocumentManagerUtil {

  /** The system property that turns the repository snapshot mode on ({@code true}). */
  public static final String SNAPSHOT_MODE_PROPERTY = "oracle.wsm.snapshot.enabled";

  private DocumentManagerUtil() {
  }

  /**
   * @return true when the system property {@value #SNAPSHOT_MODE_PROPERTY} is {@code true}
   */
  public static boolean isSnapshotModeEnabled() {
    return Boolean.getBoolean(SNAPSHOT_MODE_PROPERTY);
  }

  /**
   * Writes the seed documents on the class path into a temporary jar (deleted when the JVM exits),
   * one entry {@code META-INF/<type>/<uri>} per document.
   *
   * @return the jar, opened
   * @throws IOException when the seed cannot be read or the jar cannot be written
   */
  public static JarFile loadSeedPolicyJar() throws IOException {
    Map<String, byte[]> seed = SeedDocuments.loadClassPathSeed();
    File file = File.createTempFile("wsm-seed", ".jar");
    file.deleteOnExit();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
      for (Map.Entry<String, byte[]> entry : seed.entrySet()) {
        out.putNextEntry(new JarEntry(entry.getKey()));
        out.write(entry.getValue());
        out.closeEntry();
      }
    }
    return new JarFile(file);
  }
}
