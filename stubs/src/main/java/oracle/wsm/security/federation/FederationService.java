/*
 * Edits token issuer trust documents and the domain keystore for SAML, JWK and discovery issuers,
 * and builds SAML metadata, signed or not, from keystore certificates. Every import, set and
 * revoke method opens an Edit. The Edit picks the named trust document, or else the one configured
 * for the domain context, and gathers the messages of the trust editor calls made on it. Each of
 * those methods ends with write(), which saves the document and appends the client's flushed
 * messages. The HTTP handler finds an IFederationService method by name and converts the items of
 * the JSON array to that method's parameter types. It runs the method under the tenant named in
 * the header and clears the tenant context afterwards.
 */
package oracle.wsm.security.federation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpHandler;

import oracle.security.jps.keystore.KeyStoreService;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.client.ConfigurationClient;
import oracle.wsm.cli.modifier.TokenIssuerTrustModifier;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.security.federation.mbean.IFederationMetadataMBean;
import oracle.wsm.security.schema.trust.DiscoveryInfoType;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.TokenAttributeRuleType;
import oracle.wsm.security.schema.trust.TrustedKeysType;
import oracle.wsm.security.util.TenantUtil;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the policy manager's federation service on the server: it edits the token issuer
 * trust documents of a document manager (with the command layer's trust editor, so its messages
 * are the command layer's) for the domain context {@code /WLS/<domain folder name>}, and the
 * keystore in {@code config/fmwconfig} of the domain folder. SAML metadata is an
 * {@code md:EntityDescriptor} (its {@code entityID} the issuer, its first {@code md:KeyDescriptor}
 * that is not for encryption the signing certificate, stored under the entity id as alias); a JWK
 * set is {@code {"keys":[{"kty":"RSA"|"EC","kid":..,..}]}}; a discovery document is an
 * OpenID-style {@code {"issuer":..,"jwks_uri":..}}. Attribute rules of JWK and discovery issuers
 * are identified by the issuer name. Nothing is fetched: the keys behind {@code jwks_uri} are
 * fetched at run time, which the access token of importDiscoveryMetadata would authorize. Over
 * HTTP (see {@link #httpHandler}) it serves the calls of a tenant.
 */
public class FederationService implements IFederationMetadataMBean {
  private static final String MD = "urn:oasis:names:tc:SAML:2.0:metadata";
  private static final String DS = XMLSignature.XMLNS;
  private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
  private static final String SAML_SV = "dns.sv";
  private static final String JWK_JWT = "jwk.jwt";
  private static final List<String> JWT_KEYS_TRUST = List.of(JWK_JWT, "dns.jwt", "idcs.jwk.jwt", "idcs.dns.jwt");
  private static final ObjectMapper JSON = new ObjectMapper();

  /** The HTTP path of the service under the server's base URL. */
  public static final String HTTP_ROOT = "idmrest/federation";

  private final IDocumentManager documentManager;
  private final File securityFolder;
  private final String context;

  /**
   * @param documentManager the documents to edit
   * @param domain the domain folder
   */
  public FederationService(IDocumentManager documentManager, File domain) {
    this.documentManager = documentManager;
    this.securityFolder = new File(domain, "config" + File.separator + "fmwconfig");
    this.context = "/WLS/" + domain.getName();
  }

  @Override
  public List<String> importFederationMetadata(byte[] metadata, String nameIdAttribute, List<String> filterValues,
                                               String userAttribute, String userMappingAttribute) throws Exception {
    Element entity = entity(metadata);
    String issuer = entity.getAttribute("entityID");
    X509Certificate certificate = signingCertificate(entity);
    String dn = certificate.getSubjectX500Principal().getName();
    Edit edit = new Edit(null);
    edit.add(edit.modifier.addTokenIssuerTrust(SAML_SV, issuer, List.of(dn)));
    edit.rule(dn, issuer, nameIdAttribute, nameIdAttribute, filterValues, userAttribute, userMappingAttribute);
    keystore().setCertificate(issuer, certificate);
    edit.client.writeMessage("KEYSTORE_CERTIFICATE_IMPORTED", dn, issuer);
    return edit.write();
  }

  @Override
  public String exportFederationMetadata(String type, String issuer, boolean signMetadata, List<String> signAliases,
                                         List<String> encAliases) throws Exception {
    if (!SAML_SV.equalsIgnoreCase(type) && !"dns.hok".equalsIgnoreCase(type))
      throw new CommandLineException("TRUST_TYPE_INVALID", type, "dns.sv, dns.hok");
    if (isBlank(issuer))
      throw new CommandLineException("TRUST_ARGUMENT_REQUIRED", "issuer");
    List<String> signing = (signAliases == null || signAliases.isEmpty()) ? List.of(issuer) : signAliases;
    KeyStoreService keystore = keystore();
    Document document = XMLUtils.newDocumentBuilder().newDocument();
    Element entity = (Element) document.appendChild(document.createElementNS(MD, "md:EntityDescriptor"));
    entity.setAttributeNS(XMLNS, "xmlns:md", MD); // declared in the tree, for the signature's canonical form
    entity.setAttribute("entityID", issuer);
    Element role = (Element) entity.appendChild(document.createElementNS(MD, "md:IDPSSODescriptor"));
    role.setAttribute("protocolSupportEnumeration", "urn:oasis:names:tc:SAML:2.0:protocol");
    for (String alias : signing)
      keyDescriptor(role, "signing", aliasCertificate(keystore, alias));
    for (String alias : (encAliases == null) ? List.<String>of() : encAliases)
      keyDescriptor(role, "encryption", aliasCertificate(keystore, alias));
    if (signMetadata)
      sign(entity, signing.get(0), aliasCertificate(keystore, signing.get(0)));
    StringWriter text = new StringWriter();
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, signMetadata ? "no" : "yes");
    transformer.transform(new DOMSource(document), new StreamResult(text));
    return text.toString();
  }

  @Override
  public List<String> revokeFederationMetadata(byte[] metadata) throws Exception {
    String issuer = entity(metadata).getAttribute("entityID");
    Edit edit = revoke(SAML_SV, issuer, null, false);
    if (keystore().deleteEntry(issuer))
      edit.client.writeMessage("KEYSTORE_ENTRY_DELETED", issuer);
    return edit.write();
  }

  @Override
  public List<String> setWSMTrustConfiguration(String type, String issuer, byte[] certificate, String certAlias,
                                               String attrName, String nameIdAttribute, List<String> filterValues,
                                               String userAttribute, String userMappingAttribute,
                                               String tokenIssuerTrust) throws Exception {
    if (isBlank(certAlias))
      throw new CommandLineException("KEYSTORE_ALIAS_REQUIRED");
    KeyStoreService keystore = keystore();
    X509Certificate x509 = (certificate == null) ? aliasCertificate(keystore, certAlias) : certificate(certificate);
    String dn = x509.getSubjectX500Principal().getName();
    Edit edit = new Edit(tokenIssuerTrust);
    edit.add(edit.modifier.addTokenIssuerTrust(type, issuer, List.of(dn)));
    edit.rule(dn, issuer, isBlank(attrName) ? nameIdAttribute : attrName, nameIdAttribute, filterValues, userAttribute,
              userMappingAttribute);
    if (certificate != null) {
      keystore.setCertificate(certAlias, x509);
      edit.client.writeMessage("KEYSTORE_CERTIFICATE_IMPORTED", dn, certAlias);
    }
    return edit.write();
  }

  @Override
  public List<String> revokeWSMTrustConfiguration(String type, String issuer, String certAlias,
                                                  String tokenIssuerTrust) throws Exception {
    if (isBlank(certAlias))
      return revoke(type, issuer, tokenIssuerTrust, true).write();
    String dn = aliasCertificate(keystore(), certAlias).getSubjectX500Principal().getName();
    Edit edit = new Edit(tokenIssuerTrust);
    edit.add(edit.modifier.deleteTokenIssuerTrust(type, issuer, true, List.of(dn)));
    edit.add(edit.modifier.deleteTokenIssuerTrustAttributeRule(dn, issuer, false));
    return edit.write();
  }

  @Override
  public List<String> setJWKTokenIssuerTrust(String type, String issuer, byte[] jwk, String nameIdAttribute,
                                             List<String> filterValues, String userAttribute,
                                             String userMappingAttribute, String refreshInterval,
                                             String tokenIssuerTrust) throws Exception {
    if (!JWK_JWT.equalsIgnoreCase(type))
      throw new CommandLineException("TRUST_TYPE_INVALID", type, JWK_JWT);
    List<String> kids = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    for (JsonNode key : json(jwk).path("keys")) {
      publicKey(key);
      kids.add(key.path("kid").asText());
      values.add(key.toString());
    }
    if (kids.isEmpty() || kids.contains(""))
      throw new CommandLineException("FEDERATION_FILE_INVALID", "a JWK set needs keys, each with a kid");
    Edit edit = new Edit(tokenIssuerTrust);
    edit.add(edit.modifier.setTokenIssuerTrust(JWK_JWT, issuer, kids));
    edit.keys(issuer, JWK_JWT, refreshInterval, null).getKeys().setValue(values.toArray(new String[0]));
    edit.rule(issuer, issuer, nameIdAttribute, nameIdAttribute, filterValues, userAttribute, userMappingAttribute);
    return edit.write();
  }

  @Override
  public List<String> revokeJWKTokenIssuerTrust(String type, String issuer, String tokenIssuerTrust)
    throws Exception {
    return revoke(type, issuer, tokenIssuerTrust, true).write();
  }

  @Override
  public List<String> importDiscoveryMetadata(String type, String issuer, byte[] discovery, String idcsClientCsfKey,
                                              String jwtAccessToken, String nameIdAttribute,
                                              List<String> filterValues, String userAttribute,
                                              String userMappingAttribute, String refreshInterval,
                                              String tokenIssuerTrust) throws Exception {
    String trust = isBlank(type) ? JWK_JWT : type.trim().toLowerCase();
    if (!JWT_KEYS_TRUST.contains(trust))
      throw new CommandLineException("TRUST_TYPE_INVALID", type, String.join(", ", JWT_KEYS_TRUST));
    JsonNode document = json(discovery);
    String name = isBlank(issuer) ? document.path("issuer").asText() : issuer;
    String jwksUri = document.path("jwks_uri").asText();
    if (name.isEmpty() || jwksUri.isEmpty())
      throw new CommandLineException("FEDERATION_FILE_INVALID", "a discovery document needs issuer and jwks_uri");
    Edit edit = new Edit(tokenIssuerTrust);
    edit.add(edit.modifier.addTokenIssuerTrust(JWK_JWT, name, null));
    edit.keys(name, trust, refreshInterval, jwksUri);
    DiscoveryInfoType info = new DiscoveryInfoType();
    info.setBaseUrl(document.path("issuer").textValue());
    info.setIdcsClientCsfKey(idcsClientCsfKey);
    edit.issuer(name).setDiscoveryInfo(info);
    edit.rule(name, name, nameIdAttribute, nameIdAttribute, filterValues, userAttribute, userMappingAttribute);
    return edit.write();
  }

  @Override
  public List<String> revokeDiscoveryMetadata(String type, String issuer, byte[] discovery, String tokenIssuerTrust)
    throws Exception {
    return revoke(JWK_JWT, isBlank(issuer) ? json(discovery).path("issuer").asText() : issuer, tokenIssuerTrust, true)
      .write();
  }

  /**
   * The service over HTTP for the user: {@code POST /<HTTP_ROOT>/<method>} with the arguments as a
   * JSON array runs the method in the tenant that the request's {@link TenantUtil#TENANT_HEADER}
   * names (none: global) and answers its result as JSON (200), or the failure's text (400); a
   * request without the user's basic authentication gets 401.
   */
  public HttpHandler httpHandler(String user, String password) {
    String credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    return exchange -> {
      int status = HttpURLConnection.HTTP_UNAUTHORIZED;
      byte[] answer = new byte[0];
      try {
        if (credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
          String name = exchange.getRequestURI().getPath().substring(HTTP_ROOT.length() + 2);
          TenantUtil.setCurrentTenantContext(exchange.getRequestHeaders().getFirst(TenantUtil.TENANT_HEADER));
          try {
            JsonNode arguments = JSON.readTree(exchange.getRequestBody());
            Method method = Arrays.stream(IFederationService.class.getMethods()).filter(m -> m.getName().equals(name))
                                  .findFirst().orElseThrow(() -> new IllegalArgumentException("No method " + name));
            Object[] values = new Object[method.getParameterCount()];
            for (int i = 0; i < values.length; i++)
              values[i] = JSON.convertValue(arguments.get(i), JSON.constructType(method.getGenericParameterTypes()[i]));
            answer = JSON.writeValueAsBytes(method.invoke(this, values));
            status = HttpURLConnection.HTTP_OK;
          } catch (Exception e) {
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            answer = String.valueOf(cause.getMessage()).getBytes(StandardCharsets.UTF_8);
            status = HttpURLConnection.HTTP_BAD_REQUEST;
          } finally {
            TenantUtil.setCurrentTenantContext(null);
          }
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
      } finally {
        exchange.close();
      }
    };
  }

  /** Removes the issuer of the type and every attribute rule of that issuer. */
  private Edit revoke(String type, String issuer, String tokenIssuerTrust, boolean raiseError) throws Exception {
    Edit edit = new Edit(tokenIssuerTrust);
    edit.add(edit.modifier.deleteTokenIssuerTrust(type, issuer, raiseError, null));
    Iterator<TokenAttributeRuleType> rules = edit.modifier.getTokenIssuerTrust().getTokenAttributeRule().iterator();
    while (rules.hasNext()) {
      TokenAttributeRuleType rule = rules.next();
      if (issuer.equals(rule.getIssuer())) {
        rules.remove();
        edit.client.writeMessage("TRUST_ATTRIBUTE_RULE_DELETED", rule.getIdentifier(), issuer);
      }
    }
    return edit;
  }

  /** One change of a trust document: the document, its editor and the messages so far. */
  private final class Edit {
    final ConfigurationClient client = new ConfigurationClient(documentManager);
    final TokenIssuerTrustModifier modifier;
    final List<String> messages = new ArrayList<String>();

    /** @param trustDocument the trust document's name; blank: the one configured for the context */
    Edit(String trustDocument) throws CommandLineException {
      String name = isBlank(trustDocument) ? client.getConfiguredTrustDocument(context) : trustDocument;
      client.writeMessage("TOKENISSUERTRUST_DOCUMENT_USED", name);
      modifier = new TokenIssuerTrustModifier(client, client.getTokenIssuerTrust(name));
    }

    void add(List<String> done) {
      messages.addAll(done);
    }

    /** Sets the name id and the filter of attrName, and the mapping of attrName, of the rule, as far as given. */
    void rule(String identifier, String issuer, String attrName, String nameId, List<String> filterValues,
              String userAttribute, String userMappingAttribute) throws CommandLineException {
      boolean filter = filterValues != null && !filterValues.isEmpty();
      if (!isBlank(nameId) || filter)
        add(modifier.setTokenIssuerTrustAttributeFilter(identifier, filter ? attrName : null, filterValues, nameId,
                                                        issuer));
      if (!isBlank(userAttribute) || !isBlank(userMappingAttribute))
        add(modifier.setTokenIssuerTrustAttributeMapping(identifier, attrName, userAttribute, userMappingAttribute,
                                                         issuer));
    }

    Issuer issuer(String name) {
      for (Issuer issuer : modifier.getTokenIssuerTrust().getIssuer()) {
        if (name.equals(issuer.getName()) && "jwt".equals(issuer.getTokenType()))
          return issuer;
      }
      throw new IllegalStateException("no jwt issuer " + name);
    }

    /** Gives the jwt issuer new keys of the trust type, in JWK form. */
    TrustedKeysType keys(String name, String trust, String refreshInterval, String mdUrl) {
      Issuer issuer = issuer(name);
      if (issuer.getTrustedKeys() == null)
        issuer.setTrustedKeys(new TrustedKeysType());
      TrustedKeysType.Keys keys = new TrustedKeysType.Keys();
      keys.setTrust(trust);
      keys.setType("jwk");
      keys.setRefreshInterval(refreshInterval);
      issuer.getTrustedKeys().setKeys(keys);
      issuer.getTrustedKeys().setMdURL(mdUrl);
      client.writeMessage("TRUST_DISPLAY_TRUSTED_KEYS", trust, "jwk", Objects.toString(refreshInterval, "-"),
                          Objects.toString(mdUrl, "-"));
      return issuer.getTrustedKeys();
    }

    List<String> write() throws CommandLineException {
      client.writeDocuments(modifier.getDocument());
      messages.addAll(client.flushMessages());
      return messages;
    }
  }

  private KeyStoreService keystore() throws Exception {
    return KeyStoreService.getInstance(securityFolder, null);
  }

  private static X509Certificate aliasCertificate(KeyStoreService keystore, String alias) throws Exception {
    Certificate certificate = keystore.getCertificate(alias);
    if (!(certificate instanceof X509Certificate))
      throw new CommandLineException("KEYSTORE_ALIAS_NOT_FOUND", alias);
    return (X509Certificate) certificate;
  }

  private static X509Certificate certificate(byte[] encoded) throws CommandLineException {
    try {
      return (X509Certificate) CertificateFactory.getInstance("X.509")
                                                 .generateCertificate(new ByteArrayInputStream(encoded));
    } catch (Exception e) {
      throw new CommandLineException("FEDERATION_FILE_INVALID", e, e.getLocalizedMessage());
    }
  }

  /** The {@code md:EntityDescriptor} of SAML metadata, with an entity id. */
  private static Element entity(byte[] metadata) throws Exception {
    Element root;
    try {
      root = XMLUtils.newDocumentBuilder().parse(new ByteArrayInputStream(metadata)).getDocumentElement();
    } catch (IOException | org.xml.sax.SAXException e) {
      throw new CommandLineException("FEDERATION_FILE_INVALID", e, e.getLocalizedMessage());
    }
    if (!MD.equals(root.getNamespaceURI()) || !"EntityDescriptor".equals(root.getLocalName()) ||
        root.getAttribute("entityID").isBlank())
      throw new CommandLineException("FEDERATION_FILE_INVALID", "SAML metadata needs an md:EntityDescriptor with an entityID");
    return root;
  }

  private static X509Certificate signingCertificate(Element entity) throws CommandLineException {
    NodeList keys = entity.getElementsByTagNameNS(MD, "KeyDescriptor");
    for (int i = 0; i < keys.getLength(); i++) {
      Element key = (Element) keys.item(i);
      NodeList certificates = key.getElementsByTagNameNS(DS, "X509Certificate");
      if (!"encryption".equals(key.getAttribute("use")) && certificates.getLength() > 0)
        return certificate(Base64.getMimeDecoder().decode(certificates.item(0).getTextContent().trim()));
    }
    throw new CommandLineException("FEDERATION_FILE_INVALID", "the metadata holds no signing certificate");
  }

  private static void keyDescriptor(Element role, String use, X509Certificate certificate) throws Exception {
    Document document = role.getOwnerDocument();
    Element key = (Element) role.appendChild(document.createElementNS(MD, "md:KeyDescriptor"));
    key.setAttribute("use", use);
    Element keyInfo = (Element) key.appendChild(document.createElementNS(DS, "ds:KeyInfo"));
    keyInfo.setAttributeNS(XMLNS, "xmlns:ds", DS);
    keyInfo.appendChild(document.createElementNS(DS, "ds:X509Data")).appendChild(document.createElementNS(DS, "ds:X509Certificate"))
       .setTextContent(Base64.getEncoder().encodeToString(certificate.getEncoded()));
  }

  /** Signs the entity (enveloped, as its first child) with the private key of the alias. */
  private void sign(Element entity, String alias, X509Certificate certificate) throws Exception {
    char[] password = Files.readAllLines(new File(securityFolder, KeyStoreService.PASSWORD_FILE).toPath(),
                                         StandardCharsets.UTF_8).get(0).toCharArray();
    Key key = KeyStore.getInstance(new File(securityFolder, KeyStoreService.KEYSTORE_FILE), password)
                      .getKey(alias, password);
    if (!(key instanceof PrivateKey))
      throw new CommandLineException("FEDERATION_SIGNING_KEY_NOT_FOUND", alias);
    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    Reference reference = factory.newReference(
      "", factory.newDigestMethod(DigestMethod.SHA256, null),
      List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
              factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
    KeyInfoFactory keyInfo = factory.getKeyInfoFactory();
    DOMSignContext signContext = new DOMSignContext(key, entity, entity.getFirstChild());
    signContext.setDefaultNamespacePrefix("ds");
    factory.newXMLSignature(
      factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
                                                              (C14NMethodParameterSpec) null),
                            factory.newSignatureMethod("EC".equals(key.getAlgorithm()) ? SignatureMethod.ECDSA_SHA256
                                                                                       : SignatureMethod.RSA_SHA256,
                                                       null), List.of(reference)),
      keyInfo.newKeyInfo(List.of(keyInfo.newX509Data(List.of(certificate))))).sign(signContext);
  }

  private static JsonNode json(byte[] text) throws CommandLineException {
    try {
      return JSON.readTree(text);
    } catch (JsonProcessingException e) {
      throw new CommandLineException("FEDERATION_FILE_INVALID", e, e.getOriginalMessage());
    } catch (IOException | RuntimeException e) {
      throw new CommandLineException("FEDERATION_FILE_INVALID", e, e.getLocalizedMessage());
    }
  }

  /** Checks that a JWK is an RSA or EC public key the platform can use. */
  private static void publicKey(JsonNode key) throws CommandLineException {
    try {
      if ("RSA".equals(key.path("kty").asText())) {
        KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(number(key, "n"), number(key, "e")));
        return;
      }
      AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
      curve.init(new ECGenParameterSpec("secp" + key.path("crv").asText().substring(2) + "r1"));
      KeyFactory.getInstance("EC").generatePublic(
        new ECPublicKeySpec(new ECPoint(number(key, "x"), number(key, "y")), curve.getParameterSpec(ECParameterSpec.class)));
    } catch (Exception e) {
      throw new CommandLineException("FEDERATION_FILE_INVALID", e, "key " + key.path("kid").asText() + ": " + e);
    }
  }

  private static BigInteger number(JsonNode key, String name) {
    return new BigInteger(1, Base64.getUrlDecoder().decode(key.path(name).asText()));
  }

  private static boolean isBlank(String value) {
    return value == null || value.isBlank();
  }
}
