package oracle.security.jps.keystore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import oracle.security.jps.JpsException;

/**
 * Stand-in for the security platform's keystore service: the domain's keystore, a
 * {@code java.security.KeyStore} file ({@code keystore.jks}, JKS or PKCS12) in the folder of the
 * security configuration that the system property {@code oracle.security.jps.config} names (or a
 * folder given), opened with the password on the first line of {@code keystore.password} in the same folder.
 * Each call reads the file, and each change writes it back.
 */
public class KeyStoreService {

  /** The system property that names the security configuration file; its folder holds the stores. */
  public static final String CONFIG_PROPERTY = "oracle.security.jps.config";
  /** The keystore file in the configuration folder. */
  public static final String KEYSTORE_FILE = "keystore.jks";
  /** The file in the configuration folder whose first line is the keystore password. */
  public static final String PASSWORD_FILE = "keystore.password";

  private final File keyStoreFile;
  private final char[] password;

  private KeyStoreService(File keyStoreFile, char[] password) {
    this.keyStoreFile = keyStoreFile;
    this.password = password;
  }

  /**
   * The keystore service of the configured domain.
   *
   * @param password the keystore password; null for the one in the domain's password file
   * @return the service
   * @throws JpsException when no configuration is set or the password file cannot be read
   */
  public static KeyStoreService getInstance(char[] password) throws JpsException {
    String config = System.getProperty(CONFIG_PROPERTY);
    if (config == null || config.isEmpty()) {
      throw new JpsException("The security configuration is not set (system property " + CONFIG_PROPERTY + ")");
    }
    return getInstance(new File(config).getAbsoluteFile().getParentFile(), password);
  }

  /**
   * The keystore service of the stores in a folder (e.g. a server domain's {@code config/fmwconfig}).
   *
   * @param password the keystore password; null for the one in the folder's password file
   */
  public static KeyStoreService getInstance(File folder, char[] password) throws JpsException {
    if (password == null) {
      Path passwordFile = new File(folder, PASSWORD_FILE).toPath();
      try {
        List<String> lines = Files.readAllLines(passwordFile, StandardCharsets.UTF_8);
        password = lines.isEmpty() ? new char[0] : lines.get(0).toCharArray();
      } catch (IOException e) {
        throw new JpsException("Cannot read the keystore password from " + passwordFile + ": " + e, e);
      }
    }
    return new KeyStoreService(new File(folder, KEYSTORE_FILE), password);
  }

  /**
   * The aliases of the keystore's entries, sorted.
   */
  public List<String> getAliases() throws JpsException {
    KeyStore keyStore = load();
    try {
      List<String> aliases = Collections.list(keyStore.aliases());
      Collections.sort(aliases);
      return aliases;
    } catch (GeneralSecurityException e) {
      throw new JpsException("Cannot read the keystore " + keyStoreFile + ": " + e.getMessage(), e);
    }
  }

  /**
   * The certificate under the alias (a trusted certificate, or the first of a key's chain), or
   * null when the keystore has no entry under it.
   */
  public Certificate getCertificate(String alias) throws JpsException {
    try {
      return load().getCertificate(alias);
    } catch (GeneralSecurityException e) {
      throw new JpsException("Cannot read the keystore " + keyStoreFile + ": " + e.getMessage(), e);
    }
  }

  /**
   * Stores the certificate as a trusted certificate entry under the alias, replacing a trusted
   * certificate entry of that alias; a key entry is not replaced.
   */
  public void setCertificate(String alias, Certificate certificate) throws JpsException {
    KeyStore keyStore = load();
    try {
      keyStore.setCertificateEntry(alias, certificate);
    } catch (GeneralSecurityException e) {
      throw new JpsException("Cannot store the certificate under " + alias + ": " + e.getMessage(), e);
    }
    save(keyStore);
  }

  /**
   * Deletes the entry under the alias.
   *
   * @return false when the keystore has no entry under it
   */
  public boolean deleteEntry(String alias) throws JpsException {
    KeyStore keyStore = load();
    try {
      if (!keyStore.containsAlias(alias)) {
        return false;
      }
      keyStore.deleteEntry(alias);
    } catch (GeneralSecurityException e) {
      throw new JpsException("Cannot delete the entry " + alias + ": " + e.getMessage(), e);
    }
    save(keyStore);
    return true;
  }

  private KeyStore load() throws JpsException {
    if (!keyStoreFile.isFile()) {
      throw new JpsException("There is no keystore at " + keyStoreFile);
    }
    try {
      return KeyStore.getInstance(keyStoreFile, password);
    } catch (IOException | GeneralSecurityException e) {
      throw new JpsException("Cannot open the keystore " + keyStoreFile + ": " + e.getMessage(), e);
    }
  }

  /** Writes the keystore in its own type to a new file, which then replaces the old one. */
  private void save(KeyStore keyStore) throws JpsException {
    Path target = keyStoreFile.toPath();
    Path temporary = null;
    try {
      temporary = Files.createTempFile(target.getParent(), KEYSTORE_FILE, ".tmp");
      try (OutputStream out = Files.newOutputStream(temporary)) {
        keyStore.store(out, password);
      }
      Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException | GeneralSecurityException e) {
      throw new JpsException("Cannot write the keystore " + keyStoreFile + ": " + e.getMessage(), e);
    } finally {
      if (temporary != null) {
        try {
          Files.deleteIfExists(temporary);
        } catch (IOException e) {
          // the temporary file is left behind; the keystore itself is intact
        }
      }
    }
  }
}
