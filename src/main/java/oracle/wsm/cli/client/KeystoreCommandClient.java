package oracle.wsm.cli.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import oracle.security.jps.JpsException;
import oracle.security.jps.keystore.KeyStoreService;
import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.policymanager.IDocumentManager;

/**
 * The keystore commands: imports a certificate file into the domain's keystore, lists the
 * keystore's aliases, prints and exports the certificate of an alias, and deletes entries, all
 * through the security platform's keystore service. Offline the service works on the keystore of
 * the domain that setOfflineConnection configured; over a server connection it is the keystore of
 * the server's domain. Certificate files are read in base-64 (PEM) or binary form and written in
 * base-64 form. A certificate type (none = X.509) names the kind of certificate a file holds.
 */
public class KeystoreCommandClient extends CommandLineClient {

  private static final String CLASSNAME = KeystoreCommandClient.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  private static final String RUNTIME_SERVICE =
    "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
  private static final String DEFAULT_CERTIFICATE_TYPE = "X.509";
  private static final String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
  private static final String PEM_END = "-----END CERTIFICATE-----";

  /**
   * The server connection; null offline.
   */
  private final MBeanServerConnection connection;

  /**
   * @param connection the server connection, or null offline
   * @param docManager the document manager of the connection; null when there is no connection
   * @param domainContext the domain context of the offline connection (not used by these commands)
   */
  public KeystoreCommandClient(MBeanServerConnection connection, IDocumentManager docManager, String domainContext) {
    super(docManager);
    this.connection = connection;
  }

  /**
   * Writes the certificate under the alias to a file, in base-64 form.
   *
   * @param alias the alias of the certificate
   * @param certFileLoc the file to write
   * @param type the certificate type that the certificate must have; null for X.509
   * @param raiseError whether a failure is thrown, or only returned as a message
   * @return the messages of the command
   */
  public List<String> exportJKSCertificate(String alias, String certFileLoc, String type, boolean raiseError)
    throws CommandLineException {
    try {
      requireAlias(alias);
      requireCertificateFile(certFileLoc);
      KeyStoreService service = getKeyStoreService(null);
      Certificate certificate = getCertificate(service, alias);
      String certificateType = (type == null) ? DEFAULT_CERTIFICATE_TYPE : type;
      if (!certificate.getType().equalsIgnoreCase(certificateType)) {
        throw new CommandLineException("KEYSTORE_CERTIFICATE_TYPE_MISMATCH", this, alias, certificate.getType(),
                                       certificateType);
      }
      try (OutputStream out = new FileOutputStream(certFileLoc)) {
        out.write(toPem(certificate.getEncoded()).getBytes(StandardCharsets.US_ASCII));
      } catch (IOException | CertificateException e) {
        LOGGER.log(Level.FINE, "export failed", e);
        throw new CommandLineException("KEYSTORE_CERTIFICATE_FILE_WRITE_FAILED", e, this, certFileLoc,
                                       e.getLocalizedMessage());
      }
      writeMessage("KEYSTORE_CERTIFICATE_EXPORTED", alias, certFileLoc);
    } catch (CommandLineException e) {
      if (raiseError) {
        throw e;
      }
      writeMessage(e);
    }
    return flushMessages();
  }

  /**
   * Stores the certificate of a file as a trusted certificate under the alias, replacing a trusted
   * certificate of that alias.
   *
   * @param alias the alias
   * @param certFileLoc the certificate file, base-64 (PEM) or binary
   * @param type the certificate type of the file; null for X.509
   * @param password the keystore password; null for the domain's
   * @return the messages of the command
   */
  public List<String> importJKSCertificate(String alias, String certFileLoc, String type, String password)
    throws CommandLineException {
    requireAlias(alias);
    requireCertificateFile(certFileLoc);
    Certificate certificate;
    try (InputStream in = new FileInputStream(certFileLoc)) {
      certificate = CertificateFactory.getInstance((type == null) ? DEFAULT_CERTIFICATE_TYPE : type)
                                      .generateCertificate(in);
    } catch (IOException | CertificateException e) {
      LOGGER.log(Level.FINE, "import failed", e);
      throw new CommandLineException("KEYSTORE_CERTIFICATE_FILE_READ_FAILED", e, this, certFileLoc,
                                     e.getLocalizedMessage());
    }
    KeyStoreService service = getKeyStoreService((password == null) ? null : password.toCharArray());
    try {
      service.setCertificate(alias, certificate);
    } catch (JpsException e) {
      throw failure(e);
    }
    writeMessage("KEYSTORE_CERTIFICATE_IMPORTED", certFileLoc, alias);
    return flushMessages();
  }

  /**
   * The aliases of the keystore, one a line, sorted.
   */
  public List<String> listJKSKeystoreAliases() throws CommandLineException {
    List<String> aliases;
    try {
      aliases = getKeyStoreService(null).getAliases();
    } catch (JpsException e) {
      throw failure(e);
    }
    if (aliases.isEmpty()) {
      writeMessage("KEYSTORE_NO_ALIASES");
    }
    getMessages().addAll(aliases);
    return flushMessages();
  }

  /**
   * The alias, subject, issuer, serial number, validity and fingerprint of the certificate under
   * the alias, one a line.
   */
  public List<String> displayJKSCertificate(String alias) throws CommandLineException {
    requireAlias(alias);
    Certificate certificate = getCertificate(getKeyStoreService(null), alias);
    writeMessage("KEYSTORE_CERTIFICATE_ALIAS", alias);
    if (certificate instanceof X509Certificate) {
      X509Certificate x509 = (X509Certificate) certificate;
      writeMessage("KEYSTORE_CERTIFICATE_SUBJECT", x509.getSubjectX500Principal().getName());
      writeMessage("KEYSTORE_CERTIFICATE_ISSUER", x509.getIssuerX500Principal().getName());
      writeMessage("KEYSTORE_CERTIFICATE_SERIAL_NUMBER", x509.getSerialNumber().toString(16));
      writeMessage("KEYSTORE_CERTIFICATE_VALIDITY", x509.getNotBefore().toInstant().toString(),
                   x509.getNotAfter().toInstant().toString());
    }
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
      writeMessage("KEYSTORE_CERTIFICATE_FINGERPRINT", HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest));
    } catch (NoSuchAlgorithmException | CertificateException e) {
      LOGGER.log(Level.FINE, "no fingerprint", e);
    }
    return flushMessages();
  }

  /**
   * Deletes the entry under the alias.
   */
  public List<String> deleteJKSKeyStoreEntry(String alias) throws CommandLineException {
    requireAlias(alias);
    try {
      if (!getKeyStoreService(null).deleteEntry(alias)) {
        throw new CommandLineException("KEYSTORE_ALIAS_NOT_FOUND", this, alias);
      }
    } catch (JpsException e) {
      throw failure(e);
    }
    writeMessage("KEYSTORE_ENTRY_DELETED", alias);
    return flushMessages();
  }

  /**
   * Deletes every entry whose alias is not among the excluded ones (aliases compared without
   * regard to case, as the keystore keeps them).
   *
   * @param excludeAliases the aliases to keep; null or empty to delete all
   */
  public List<String> deleteJKSKeyStoreEntries(List<String> excludeAliases) throws CommandLineException {
    Set<String> excluded = new HashSet<String>();
    if (excludeAliases != null) {
      for (String alias : excludeAliases) {
        if (alias != null) {
          excluded.add(alias.toLowerCase(Locale.ENGLISH));
        }
      }
    }
    KeyStoreService service = getKeyStoreService(null);
    try {
      for (String alias : service.getAliases()) {
        if (!excluded.contains(alias.toLowerCase(Locale.ENGLISH)) && service.deleteEntry(alias)) {
          writeMessage("KEYSTORE_ENTRY_DELETED", alias);
        }
      }
    } catch (JpsException e) {
      throw failure(e);
    }
    if (getMessages().isEmpty()) {
      writeMessage("KEYSTORE_NO_ENTRY_DELETED");
    }
    return flushMessages();
  }

  /**
   * The keystore service of the connection: offline the one of the domain that
   * setOfflineConnection configured; online the one in {@code config/fmwconfig} of the folder that
   * the server's runtime service gives as {@code DomainHome}.
   */
  private KeyStoreService getKeyStoreService(char[] password) throws CommandLineException {
    if (getManager() == null) {
      throw new CommandLineException("WSM-15121");
    }
    try {
      if (connection == null) {
        return KeyStoreService.getInstance(password);
      }
      String domainHome;
      try {
        domainHome = (String) connection.getAttribute(new ObjectName(RUNTIME_SERVICE), "DomainHome");
      } catch (JMException | IOException e) {
        LOGGER.log(Level.FINE, "no domain home", e);
        throw new CommandLineException("WSM-15156", e, "DomainHome");
      }
      return KeyStoreService.getInstance(new File(domainHome, "config" + File.separator + "fmwconfig"), password);
    } catch (JpsException e) {
      throw failure(e);
    }
  }

  /**
   * The certificate under the alias; refused when the keystore has none.
   */
  private Certificate getCertificate(KeyStoreService service, String alias) throws CommandLineException {
    Certificate certificate;
    try {
      certificate = service.getCertificate(alias);
    } catch (JpsException e) {
      throw failure(e);
    }
    if (certificate == null) {
      throw new CommandLineException("KEYSTORE_ALIAS_NOT_FOUND", this, alias);
    }
    return certificate;
  }

  private void requireAlias(String alias) throws CommandLineException {
    if (alias == null || alias.isEmpty()) {
      throw new CommandLineException("KEYSTORE_ALIAS_REQUIRED");
    }
  }

  private void requireCertificateFile(String certFileLoc) throws CommandLineException {
    if (certFileLoc == null || certFileLoc.isEmpty()) {
      throw new CommandLineException("KEYSTORE_CERTIFICATE_FILE_REQUIRED");
    }
  }

  private CommandLineException failure(JpsException e) {
    LOGGER.log(Level.FINE, "keystore service failed", e);
    return new CommandLineException("KEYSTORE_OPERATION_FAILED", e, this, e.getLocalizedMessage());
  }

  /**
   * The base-64 form of an encoded certificate: 64 characters a line between the BEGIN and END
   * lines, each line ended by the platform's line separator.
   */
  private static String toPem(byte[] encoded) {
    String separator = System.lineSeparator();
    return PEM_BEGIN + separator
      + Base64.getMimeEncoder(64, separator.getBytes(StandardCharsets.US_ASCII)).encodeToString(encoded)
      + separator + PEM_END + separator;
  }
}
