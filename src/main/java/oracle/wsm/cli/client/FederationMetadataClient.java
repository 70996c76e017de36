/*
 * Turns each federation command into one call on the service, wrapped in a Callable. For most
 * commands, messages runs that call through call and adds the list of strings the service returns
 * to the pending messages before flushing them. Export uses call directly, writes the returned
 * text to the file, then adds its own message. File paths are turned into bytes by read inside the
 * Callable. So call's offline check runs first: with no service the command is refused before any
 * file is touched. read's errors then pass through call unwrapped.
 */
package oracle.wsm.cli.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.security.federation.IFederationService;

/**
 * The federation commands: each reads the files it is given on the shell's side, passes their
 * bytes and its other arguments to the policy manager's federation service (the server's MBean, or
 * the tenant's service over HTTP), and returns the messages of what the service did; export writes
 * the metadata the service gives to the file. Without a service (offline) they are refused.
 */
public class FederationMetadataClient extends CommandLineClient {

  private static final Logger LOGGER = Logger.getLogger(FederationMetadataClient.class.getName());

  private final IFederationService service;

  /**
   * @param service the federation service of the connection; null offline
   */
  public FederationMetadataClient(IFederationService service) {
    // No document manager is handed to the base class; every action of these commands goes through
    // the service.
    super(null);
    this.service = service;
  }

  public List<String> importFederationMetadata(String metadataFilePath, String nameIdAttribute,
                                               List<String> filterValues, String userAttribute,
                                               String userMappingAttribute) throws CommandLineException {
    // The metadata file is read only when the Callable runs, after call has confirmed a service
    // exists.
    return messages(() -> service.importFederationMetadata(read(metadataFilePath), nameIdAttribute, filterValues,
                                                           userAttribute, userMappingAttribute));
  }

  /**
   * Writes the SAML metadata of the issuer to the file.
   */
  public List<String> exportFederationMetdata(String type, String issuer, boolean signMetadata,
                                              List<String> signAliases, List<String> encAliases,
                                              String metadataFilePath) throws CommandLineException {
    // The path is checked before the service is asked, so nothing is exported when there is
    // nowhere to write it.
    if (metadataFilePath == null) {
      throw new CommandLineException("TRUST_ARGUMENT_REQUIRED", "metadataFilePath");
    }
    String metadata = call(() -> service.exportFederationMetadata(type, issuer, signMetadata, signAliases, encAliases));
    try {
      // Files.write creates the file or truncates an existing one, then writes the text as UTF-8
      // bytes.
      Files.write(new File(metadataFilePath).toPath(), metadata.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new CommandLineException("FEDERATION_FILE_WRITE_FAILED", e, this, metadataFilePath, e.getLocalizedMessage());
    }
    // The success message is added only after the write has succeeded; a write failure leaves it
    // out.
    writeMessage("FEDERATION_METADATA_EXPORTED", issuer, metadataFilePath);
    return flushMessages();
  }

  public List<String> revokeFederationMetadata(String metadataFilePath) throws CommandLineException {
    return messages(() -> service.revokeFederationMetadata(read(metadataFilePath)));
  }

  public List<String> setWSMTrustConfiguration(String type, String issuer, String certLoc, String certAlias,
                                               String attrName, String nameIdAttribute, List<String> filterValues,
                                               String userAttribute, String userMappingAttribute,
                                               String tokenIssuerTrust) throws CommandLineException {
    // The certificate file is optional here. A null location sends null bytes to the service,
    // while a given location that is not a file is refused by read.
    return messages(() -> service.setWSMTrustConfiguration(type, issuer, (certLoc == null) ? null : read(certLoc),
                                                           certAlias, attrName, nameIdAttribute, filterValues,
                                                           userAttribute, userMappingAttribute, tokenIssuerTrust));
  }

  public List<String> revokeWSMTrustConfiguration(String type, String issuer, String certAlias, String trustdoc)
    throws CommandLineException {
    return messages(() -> service.revokeWSMTrustConfiguration(type, issuer, certAlias, trustdoc));
  }

  public List<String> setJWKTokenIssuerTrust(String type, String issuer, String jwkPath, String nameIdAttribute,
                                             List<String> filterValues, String userAttribute,
                                             String userMappingAttribute, String refreshInterval,
                                             String tokenIssuerTrust) throws CommandLineException {
    return messages(() -> service.setJWKTokenIssuerTrust(type, issuer, read(jwkPath), nameIdAttribute, filterValues,
                                                         userAttribute, userMappingAttribute, refreshInterval,
                                                         tokenIssuerTrust));
  }

  public List<String> revokeJWKTokenIssuerTrust(String type, String issuerName, String tokenIssuerTrust)
    throws CommandLineException {
    return messages(() -> service.revokeJWKTokenIssuerTrust(type, issuerName, tokenIssuerTrust));
  }

  public List<String> importDiscoveryMetadata(String type, String issuerName, String trustFilePath,
                                              String idcsClientCsfKey, String jwtAccessToken, String nameIdAttribute,
                                              List<String> filterValues, String userAttribute,
                                              String userMappingAttribute, String refreshInterval,
                                              String tokenIssuerTrust) throws CommandLineException {
    return messages(() -> service.importDiscoveryMetadata(type, issuerName, read(trustFilePath), idcsClientCsfKey,
                                                          jwtAccessToken, nameIdAttribute, filterValues, userAttribute,
                                                          userMappingAttribute, refreshInterval, tokenIssuerTrust));
  }

  /**
   * The file names the issuer when none is given.
   */
  public List<String> revokeDiscoveryMetadata(String type, String issuer, String filePath, String tokenIssuerTrust)
    throws CommandLineException {
    // As with the certificate above, a null path sends null content, and a given path must name an
    // existing file.
    return messages(() -> service.revokeDiscoveryMetadata(type, issuer, (filePath == null) ? null : read(filePath),
                                                          tokenIssuerTrust));
  }

  private List<String> messages(Callable<List<String>> command) throws CommandLineException {
    // The service's messages are appended to any already pending, and the whole list is returned
    // by flushMessages.
    getMessages().addAll(call(command));
    return flushMessages();
  }

  /**
   * Runs a call of the service; a failure that is not the command layer's own is reported with its
   * text.
   */
  private <T> T call(Callable<T> command) throws CommandLineException {
    // This check comes before the command runs, so offline neither a remote call nor a file read
    // happens.
    if (service == null) {
      throw new CommandLineException("FEDERATION_SERVICE_UNAVAILABLE");
    }
    try {
      return command.call();
    } catch (CommandLineException e) {
      throw e;
    } catch (Exception e) {
      // The full stack trace goes only to the log at FINE; the user sees the exception's localized
      // text.
      LOGGER.log(Level.FINE, "federation service failed", e);
      throw new CommandLineException("FEDERATION_FAILED", e, this, e.getLocalizedMessage());
    }
  }

  private byte[] read(String path) throws CommandLineException {
    // isFile is false for a directory as well as a missing path, so both are reported as not
    // found. A null path is reported with a null argument.
    if (path == null || !new File(path).isFile()) {
      throw new CommandLineException("FEDERATION_FILE_NOT_FOUND", path);
    }
    try {
      return Files.readAllBytes(new File(path).toPath());
    } catch (IOException e) {
      // The IOException's localized text is carried into the message alongside the path.
      throw new CommandLineException("FEDERATION_FILE_READ_FAILED", e, path, e.getLocalizedMessage());
    }
  }
}
