package oracle.wsm.cli.modifier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.xml.bind.JAXBException;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.security.schema.trust.AttributeMappingType;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.KeyIdentifierType;
import oracle.wsm.security.schema.trust.NameIdType;
import oracle.wsm.security.schema.trust.OneTokenType;
import oracle.wsm.security.schema.trust.ProxyType;
import oracle.wsm.security.schema.trust.RelyingPartyType;
import oracle.wsm.security.schema.trust.TokenAttributeBaseType;
import oracle.wsm.security.schema.trust.TokenAttributeRuleType;
import oracle.wsm.security.schema.trust.TokenAttributeType;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.schema.trust.TokenRoleMappingType;
import oracle.wsm.security.schema.trust.TrustedKeysType;
import oracle.wsm.security.schema.trust.VirtualUserType;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;

/**
 * Edits one token issuer trust document through the command-line client: its issuers with their
 * trusted DNs or key ids, relying parties, attribute rules (name id, attribute filters and
 * mappings, virtual user, proxy, OneToken), its display name, and the export and import of its
 * configurations to and from a file. Every change is made on the TokenIssuerTrust held here;
 * getDocument gives its XML text, which the session writes at commit.
 * <p>
 * The command type words name an issuer's token type and how its keys are trusted:
 * {@code dns.sv}, {@code dns.hok} and {@code dns.jwt} trust certificates by subject DN for the
 * token types {@code saml.sv}, {@code saml.hok} and {@code jwt}; {@code jwk.jwt} trusts the keys of
 * a {@code jwt} issuer by key id. An issuer is identified by its name and token type, so
 * {@code dns.jwt} and {@code jwk.jwt} name the same issuer.
 * <p>
 * Attribute rules are identified by a DN (the identifier) and an issuer name. The set commands
 * work on the rule with exactly that issuer (none: the rule for any issuer) and create it when
 * missing; the display, delete and remove commands take a null issuer (and a null DN where the
 * command allows it) as "any".
 * <p>
 * Export writes a token issuer trust document holding the issuers and attribute rules that are not
 * excluded; import merges such a file into this document, an issuer or rule of the file replacing
 * the one with the same identity.
 */
public class TokenIssuerTrustModifier extends Modifier {
  private static final String CLASSNAME = TokenIssuerTrustModifier.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /** Shown in messages for an absent value. */
  private static final String NONE = "-";

  /** Shown in messages for an absent issuer or DN filter: any. */
  private static final String ANY = "*";

  private static final String KEY_TYPE_X509 = "x509certificate";

  private static final String KEY_TYPE_PUBLIC = "publicKey";

  private static final String VALUE_TYPE_DN = "dn";

  private static final String VALUE_TYPE_KID = "kid";

  private static final String RP_LITERAL = "literal";

  private static final String RP_CSFKEY = "csfkey";

  /**
   * The command type words, each with the issuer token type and the kind of key identifier it
   * trusts.
   */
  private enum TrustType {
    DNS_SV("dns.sv", "saml.sv", KEY_TYPE_X509, VALUE_TYPE_DN),
    DNS_HOK("dns.hok", "saml.hok", KEY_TYPE_X509, VALUE_TYPE_DN),
    DNS_JWT("dns.jwt", "jwt", KEY_TYPE_X509, VALUE_TYPE_DN),
    JWK_JWT("jwk.jwt", "jwt", KEY_TYPE_PUBLIC, VALUE_TYPE_KID);

    private final String word;
    private final String tokenType;
    private final String keyType;
    private final String valueType;

    TrustType(String word, String tokenType, String keyType, String valueType) {
      this.word = word;
      this.tokenType = tokenType;
      this.keyType = keyType;
      this.valueType = valueType;
    }

    static TrustType fromWord(String word) {
      if (word != null) {
        for (TrustType type : values()) {
          if (type.word.equalsIgnoreCase(word.trim()))
            return type;
        }
      }
      return null;
    }

    static boolean isTokenType(String tokenType) {
      for (TrustType type : values()) {
        if (type.tokenType.equals(tokenType))
          return true;
      }
      return false;
    }

    static String words() {
      StringBuilder builder = new StringBuilder();
      for (TrustType type : values()) {
        if (builder.length() > 0)
          builder.append(", ");
        builder.append(type.word);
      }
      return builder.toString();
    }
  }

  private final CommandLineClient client;

  private final TokenIssuerTrust trust;

  /**
   * Constructor.
   *
   * @param client the client whose messages and marshaller are used
   * @param trust the trust document to edit
   */
  public TokenIssuerTrustModifier(CommandLineClient client, TokenIssuerTrust trust) {
    this.client = client;
    this.trust = trust;
  }

  @Override
  public String getDocument() throws CommandLineException {
    final String METHOD = "getDocument";
    LOGGER.entering(CLASSNAME, METHOD);
    String document = null;
    try {
      document = marshaller().marshal(trust);
    }
    catch (JAXBException e) {
      throw new CommandLineException("WSM-15059", e, client, new Object[] { trust.getName() });
    }
    finally {
      LOGGER.exiting(CLASSNAME, METHOD, document);
    }
    return document;
  }

  /**
   * The trust document being edited.
   */
  public TokenIssuerTrust getTokenIssuerTrust() {
    return trust;
  }

  // ----------------------------------------------------------------------------------------------
  // Issuers and their trusted DNs or key ids
  // ----------------------------------------------------------------------------------------------

  /**
   * Adds the issuer of the given type when it is missing, then each trusted value that it does
   * not hold yet. Every value is checked before anything changes.
   */
  public List<String> addTokenIssuerTrust(String type, String issuer, List<String> trustedDns)
    throws CommandLineException {
    return run(client, "addTokenIssuerTrust", new Object[] { type, issuer, trustedDns }, () -> {
      TrustType trustType = toTrustType(type, issuer);
      List<String> values = checkedValues(trustType, trustedDns);
      Issuer theIssuer = findIssuer(issuer, trustType.tokenType);
      if (theIssuer == null) {
        theIssuer = addIssuer(issuer, trustType);
      }
      else if (values.isEmpty()) {
        client.writeMessage("TRUST_ISSUER_EXISTS", issuer, trustType.word);
      }
      for (String value : values) {
        if (null != findKeyIdentifier(theIssuer, trustType, value)) {
          client.writeMessage("TRUST_KEY_EXISTS", trustType.valueType, value, issuer);
        }
        else {
          addKeyIdentifier(theIssuer, trustType, value);
          client.writeMessage("TRUST_KEY_ADDED", trustType.valueType, value, issuer);
        }
      }
    });
  }

  /**
   * Replaces the trusted values of the given kind that the issuer holds with the given ones,
   * adding the issuer when it is missing. Key identifiers of the other kind stay.
   */
  public List<String> setTokenIssuerTrust(String type, String issuer, List<String> trustedDns)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrust", new Object[] { type, issuer, trustedDns }, () -> {
      TrustType trustType = toTrustType(type, issuer);
      List<String> values = checkedValues(trustType, trustedDns);
      Issuer theIssuer = findOrAddIssuer(issuer, trustType);
      if (theIssuer.getTrustedKeys() != null)
        theIssuer.getTrustedKeys().getKeyIdentifier()
          .removeIf(keyIdentifier -> trustType.valueType.equals(keyIdentifier.getValueType()));
      for (String value : values) {
        if (null == findKeyIdentifier(theIssuer, trustType, value))
          addKeyIdentifier(theIssuer, trustType, value);
      }
      pruneTrustedKeys(theIssuer);
      client.writeMessage("TRUST_KEYS_SET", trustType.valueType, issuer, trustType.word, values.toString());
    });
  }

  /**
   * Enables or disables the issuer when no trusted values are given, otherwise each given trusted
   * value of the issuer. A missing issuer or value is reported, or raised when raiseError is set,
   * before anything changes.
   */
  public List<String> enableTokenIssuerTrust(String type, String issuer, boolean enabled, List<String> trustedDns,
                                             boolean raiseError) throws CommandLineException {
    return run(client, "enableTokenIssuerTrust", new Object[] { type, issuer, enabled, trustedDns, raiseError }, () -> {
      TrustType trustType = toTrustType(type, issuer);
      Issuer theIssuer = findIssuer(issuer, trustType.tokenType);
      if (theIssuer == null) {
        client.writeMessageOrThrowEx("TRUST_ISSUER_NOT_FOUND", raiseError, issuer, trustType.word);
      }
      else if (isEmpty(trustedDns)) {
        theIssuer.setEnabled(Boolean.valueOf(enabled));
        client.writeMessage("TRUST_ISSUER_ENABLED", issuer, trustType.word, String.valueOf(enabled));
      }
      else {
        for (KeyIdentifierType keyIdentifier : findKeyIdentifiers(theIssuer, trustType, trustedDns, raiseError)) {
          keyIdentifier.setEnabled(Boolean.valueOf(enabled));
          client.writeMessage("TRUST_KEY_ENABLED", trustType.valueType, keyIdentifier.getValue(), issuer,
                              String.valueOf(enabled));
        }
      }
    });
  }

  /**
   * Deletes the issuer when no trusted values are given, otherwise each given trusted value of the
   * issuer. A missing issuer or value is reported, or raised when raiseError is set, before
   * anything changes. The attribute rules are left as they are.
   */
  public List<String> deleteTokenIssuerTrust(String type, String issuer, boolean raiseError, List<String> dnList)
    throws CommandLineException {
    return run(client, "deleteTokenIssuerTrust", new Object[] { type, issuer, raiseError, dnList }, () -> {
      TrustType trustType = toTrustType(type, issuer);
      Issuer theIssuer = findIssuer(issuer, trustType.tokenType);
      if (theIssuer == null) {
        client.writeMessageOrThrowEx("TRUST_ISSUER_NOT_FOUND", raiseError, issuer, trustType.word);
      }
      else if (isEmpty(dnList)) {
        trust.getIssuer().remove(theIssuer);
        client.writeMessage("TRUST_ISSUER_DELETED", issuer, trustType.word);
      }
      else {
        for (KeyIdentifierType keyIdentifier : findKeyIdentifiers(theIssuer, trustType, dnList, raiseError)) {
          theIssuer.getTrustedKeys().getKeyIdentifier().remove(keyIdentifier);
          client.writeMessage("TRUST_KEY_DELETED", trustType.valueType, keyIdentifier.getValue(), issuer);
        }
        pruneTrustedKeys(theIssuer);
      }
    });
  }

  /**
   * Shows the issuers of the given type (null: every type) and name (null: every issuer) with
   * their keys. An issuer named but not found is reported, or raised when raiseError is set.
   */
  public List<String> displayTokenIssuerTrust(String type, String issuer, boolean raiseError)
    throws CommandLineException {
    return run(client, "displayTokenIssuerTrust", new Object[] { type, issuer, raiseError }, () -> {
      TrustType trustType = optionalTrustType(type);
      boolean found = display(matchingIssuers(trustType, issuer), theIssuer -> writeIssuer(theIssuer, trustType));
      if (!found && !isBlank(issuer))
        client.writeMessageOrThrowEx("TRUST_ISSUER_NOT_FOUND", raiseError, issuer,
                                     trustType == null ? ANY : trustType.word);
      else if (!found)
        client.writeMessage("TRUST_NO_ISSUERS", trust.getName());
    });
  }

  /**
   * Removes every issuer, and every attribute rule, whose issuer name is not among the excluded
   * ones.
   */
  public List<String> revokeTokenIssuerTrust(List<String> excludeIssuers) throws CommandLineException {
    return run(client, "revokeTokenIssuerTrust", new Object[] { excludeIssuers }, () -> {
      List<Issuer> issuers = notExcluded(trust.getIssuer(), Issuer::getName, excludeIssuers);
      for (Issuer theIssuer : issuers) {
        trust.getIssuer().remove(theIssuer);
        client.writeMessage("TRUST_ISSUER_DELETED", theIssuer.getName(), theIssuer.getTokenType());
      }
      List<TokenAttributeRuleType> rules =
        notExcluded(trust.getTokenAttributeRule(), TokenAttributeRuleType::getIssuer, excludeIssuers);
      deleteRules(rules);
      if (issuers.isEmpty() && rules.isEmpty())
        client.writeMessage("TRUST_NOTHING_REVOKED");
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Attribute rules: name id, filters and mappings
  // ----------------------------------------------------------------------------------------------

  /**
   * Sets the name id attribute of the rule when one is given, and replaces the filter of the token
   * attribute attrName when that is given (no values: the filter is removed). The name id takes
   * the filter when attrName is its attribute.
   */
  public List<String> setTokenIssuerTrustAttributeFilter(String dn, String attrName, List<String> filterValues,
                                                         String nameIdAttribute, String issuer)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrustAttributeFilter",
               new Object[] { dn, attrName, filterValues, nameIdAttribute, issuer }, () -> {
      requireArgument("dn", dn);
      if (isBlank(attrName) && isBlank(nameIdAttribute))
        throw argumentRequired("attrName");
      TokenAttributeRuleType rule = findOrAddRule(issuer, dn);
      if (!isBlank(nameIdAttribute)) {
        if (rule.getNameId() == null)
          rule.setNameId(new NameIdType());
        rule.getNameId().setAttribute(nameIdAttribute);
        client.writeMessage("TRUST_NAMEID_SET", nameIdAttribute, dn);
      }
      if (!isBlank(attrName)) {
        TokenAttributeBaseType attribute = findOrAddAttribute(rule, attrName);
        attribute.getFilter().clear();
        if (filterValues != null) {
          for (String value : filterValues) {
            if (!isBlank(value) && !attribute.getFilter().contains(value))
              attribute.getFilter().add(value);
          }
        }
        if (attribute.getFilter().isEmpty())
          client.writeMessage("TRUST_FILTER_REMOVED", attrName, dn);
        else
          client.writeMessage("TRUST_FILTER_SET", attrName, dn, attribute.getFilter().toString());
        pruneAttribute(rule, attribute);
      }
    });
  }

  /**
   * Sets the mapping of the token attribute attrName of the rule (the name id when attrName is its
   * attribute); with neither a user attribute nor a user mapping attribute the mapping is removed.
   */
  public List<String> setTokenIssuerTrustAttributeMapping(String dn, String attrName, String userAttribute,
                                                          String userMappingAttribute, String issuer)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrustAttributeMapping",
               new Object[] { dn, attrName, userAttribute, userMappingAttribute, issuer }, () -> {
      requireArgument("dn", dn);
      requireArgument("attrName", attrName);
      TokenAttributeRuleType rule = findOrAddRule(issuer, dn);
      TokenAttributeBaseType attribute = findOrAddAttribute(rule, attrName);
      if (isBlank(userAttribute) && isBlank(userMappingAttribute)) {
        attribute.setMapping(null);
        client.writeMessage("TRUST_MAPPING_REMOVED", attrName, dn);
      }
      else {
        AttributeMappingType mapping = new AttributeMappingType();
        mapping.setUserAttribute(blankToNull(userAttribute));
        mapping.setUserMappingAttribute(blankToNull(userMappingAttribute));
        attribute.setMapping(mapping);
        client.writeMessage("TRUST_MAPPING_SET", attrName, dn, text(mapping.getUserAttribute()),
                            text(mapping.getUserMappingAttribute()));
      }
      pruneAttribute(rule, attribute);
    });
  }

  /**
   * Shows the whole attribute rules for the DN (null: every DN) and issuer (null: any issuer).
   */
  public List<String> displayTokenIssuerTrustAttributeRule(String dn, String issuer) throws CommandLineException {
    return run(client, "displayTokenIssuerTrustAttributeRule", new Object[] { dn, issuer }, () -> {
      if (!display(matchingRules(dn, issuer), this::writeRule))
        client.writeMessage("TRUST_ATTRIBUTE_RULE_NOT_FOUND", dnText(dn), issuerText(issuer));
    });
  }

  /**
   * Shows only the name id, filters and mappings of the attribute rules for the DN (null: every
   * DN) and issuer (null: any issuer). No matching rule is reported, or raised when raiseError is
   * set.
   */
  public List<String> displayWSMTokenIssuerTrustAttributeFilterAndMapping(String dn, String issuer,
                                                                          boolean raiseError)
    throws CommandLineException {
    return run(client, "displayWSMTokenIssuerTrustAttributeFilterAndMapping", new Object[] { dn, issuer, raiseError }, () -> {
      if (!display(matchingRules(dn, issuer), this::writeFiltersAndMappings))
        client.writeMessageOrThrowEx("TRUST_ATTRIBUTE_RULE_NOT_FOUND", raiseError, dnText(dn), issuerText(issuer));
    });
  }

  /**
   * Deletes the attribute rules for the DN and issuer (null: any issuer). No matching rule is
   * reported, or raised when raiseError is set.
   */
  public List<String> deleteTokenIssuerTrustAttributeRule(String dn, String issuer, boolean raiseError)
    throws CommandLineException {
    return run(client, "deleteTokenIssuerTrustAttributeRule", new Object[] { dn, issuer, raiseError }, () -> {
      requireArgument("dn", dn);
      List<TokenAttributeRuleType> rules = matchingRules(dn, issuer);
      if (rules.isEmpty())
        client.writeMessageOrThrowEx("TRUST_ATTRIBUTE_RULE_NOT_FOUND", raiseError, dn, issuerText(issuer));
      deleteRules(rules);
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Virtual user and role mappings
  // ----------------------------------------------------------------------------------------------

  /**
   * With enable, turns the virtual user of the rule on and replaces its default roles and token
   * role attributes by the given ones (a null list keeps the present one); without enable, removes
   * the virtual user.
   */
  public List<String> setTokenIssuerTrustVirtualUser(String dn, boolean enable, List<String> defaultRoles,
                                                     List<String> roleAttributes, String issuer)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrustVirtualUser", new Object[] { dn, enable, defaultRoles, roleAttributes, issuer },
               () -> {
      requireArgument("dn", dn);
      if (enable) {
        TokenAttributeRuleType rule = findOrAddRule(issuer, dn);
        VirtualUserType virtualUser = rule.getVirtualUser();
        if (virtualUser == null) {
          virtualUser = new VirtualUserType();
          rule.setVirtualUser(virtualUser);
        }
        virtualUser.setEnabled(Boolean.TRUE);
        if (defaultRoles != null)
          replace(virtualUser.getDefaultRole(), defaultRoles);
        if (roleAttributes != null)
          replace(virtualUser.getTokenRoleAttribute(), roleAttributes);
        client.writeMessage("TRUST_VIRTUAL_USER_SET", dn, virtualUser.getDefaultRole().toString(),
                            virtualUser.getTokenRoleAttribute().toString());
      }
      else {
        TokenAttributeRuleType rule = findRule(issuer, dn);
        if (rule == null || rule.getVirtualUser() == null) {
          client.writeMessage("TRUST_VIRTUAL_USER_NOT_FOUND", dn, issuerText(issuer));
        }
        else {
          rule.setVirtualUser(null);
          client.writeMessage("TRUST_VIRTUAL_USER_DELETED", dn, issuerText(issuer));
          pruneRule(rule);
        }
      }
    });
  }

  /**
   * Maps a token role of the rule's virtual user to the given roles, or removes its mapping when
   * no roles are given. The virtual user must be enabled.
   */
  public List<String> setTokenIssuerTrustVirtualUserRoleMapping(String dn, String tokenRole,
                                                                List<String> mappingRoles, String issuer)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrustVirtualUserRoleMapping", new Object[] { dn, tokenRole, mappingRoles, issuer },
               () -> {
      requireArgument("dn", dn);
      requireArgument("tokenRole", tokenRole);
      TokenAttributeRuleType rule = findRule(issuer, dn);
      if (rule == null || rule.getVirtualUser() == null || !rule.getVirtualUser().isEnabled())
        throw new CommandLineException("TRUST_VIRTUAL_USER_NOT_FOUND", client, new Object[] { dn, issuerText(issuer) });
      List<TokenRoleMappingType> roleMappings = rule.getVirtualUser().getTokenRoleMapping();
      TokenRoleMappingType roleMapping = null;
      for (TokenRoleMappingType candidate : roleMappings) {
        if (tokenRole.equals(candidate.getTokenRole()))
          roleMapping = candidate;
      }
      if (isEmpty(mappingRoles)) {
        if (roleMapping == null) {
          client.writeMessage("TRUST_ROLE_MAPPING_NOT_FOUND", tokenRole, dn);
        }
        else {
          roleMappings.remove(roleMapping);
          client.writeMessage("TRUST_ROLE_MAPPING_REMOVED", tokenRole, dn);
        }
      }
      else {
        if (roleMapping == null) {
          roleMapping = new TokenRoleMappingType();
          roleMapping.setTokenRole(tokenRole);
          roleMappings.add(roleMapping);
        }
        replace(roleMapping.getMappingRole(), mappingRoles);
        client.writeMessage("TRUST_ROLE_MAPPING_SET", tokenRole, dn, roleMapping.getMappingRole().toString());
      }
    });
  }

  /**
   * Removes the virtual user of the rules for the DN and issuer (null: any issuer). None found is
   * reported, or raised when raiseError is set.
   */
  public List<String> deleteTokenIssuerTrustVirtualUser(String dn, String issuer, boolean raiseError)
    throws CommandLineException {
    return run(client, "deleteTokenIssuerTrustVirtualUser", new Object[] { dn, issuer, raiseError }, () -> {
      requireArgument("dn", dn);
      List<TokenAttributeRuleType> rules = matchingRules(dn, issuer);
      rules.removeIf(rule -> rule.getVirtualUser() == null);
      if (rules.isEmpty())
        client.writeMessageOrThrowEx("TRUST_VIRTUAL_USER_NOT_FOUND", raiseError, dn, issuerText(issuer));
      removeParts(rules, "TRUST_VIRTUAL_USER_DELETED", rule -> rule.setVirtualUser(null));
    });
  }

  // ----------------------------------------------------------------------------------------------
  // OneToken
  // ----------------------------------------------------------------------------------------------

  /**
   * Sets the OneToken settings of the rule for a service instance application: the tags (a null
   * list keeps the present ones), the tag claim name and the refresh interval in minutes. New
   * settings are enabled.
   */
  public List<String> setTokenIssuerTrustOneTokenTags(String issuer, String dn, String serviceInstanceAppName,
                                                      List<String> tags, String tagClaimName, String refreshInterval)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrustOneTokenTags",
               new Object[] { issuer, dn, serviceInstanceAppName, tags, tagClaimName, refreshInterval }, () -> {
      requireArgument("dn", dn);
      requireArgument("serviceInstanceAppName", serviceInstanceAppName);
      if (!isBlank(refreshInterval))
        checkNumber("refreshInterval", refreshInterval, 1, Integer.MAX_VALUE);
      TokenAttributeRuleType rule = findOrAddRule(issuer, dn);
      OneTokenType oneToken = rule.getOneToken();
      if (oneToken == null) {
        oneToken = new OneTokenType();
        oneToken.setEnabled(Boolean.TRUE);
        rule.setOneToken(oneToken);
      }
      oneToken.setServiceInstanceAppName(serviceInstanceAppName);
      if (tags != null)
        replace(oneToken.getTag(), tags);
      if (tagClaimName != null)
        oneToken.setTagClaimName(blankToNull(tagClaimName));
      if (refreshInterval != null)
        oneToken.setRefreshInterval(blankToNull(refreshInterval));
      client.writeMessage("TRUST_ONETOKEN_SET", serviceInstanceAppName, dn);
    });
  }

  /**
   * Enables or disables the OneToken settings of the rule, which must exist.
   */
  public List<String> enableTokenIssuerTrustOneToken(String issuer, String dn, boolean enable)
    throws CommandLineException {
    return run(client, "enableTokenIssuerTrustOneToken", new Object[] { issuer, dn, enable }, () -> {
      requireArgument("dn", dn);
      TokenAttributeRuleType rule = findRule(issuer, dn);
      if (rule == null || rule.getOneToken() == null)
        throw new CommandLineException("TRUST_ONETOKEN_NOT_FOUND", client, new Object[] { dn, issuerText(issuer) });
      rule.getOneToken().setEnabled(Boolean.valueOf(enable));
      client.writeMessage("TRUST_ONETOKEN_ENABLED", dn, issuerText(issuer), String.valueOf(enable));
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Display name
  // ----------------------------------------------------------------------------------------------

  /**
   * Sets the display name of the document.
   */
  public List<String> setTokenIssuerTrustDisplayName(String displayName) throws CommandLineException {
    return run(client, "setTokenIssuerTrustDisplayName", new Object[] { displayName }, () -> {
      requireArgument("displayName", displayName);
      trust.setDisplayName(displayName);
      client.writeMessage("TRUST_DISPLAY_NAME_SET", trust.getName(), displayName);
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Export and import
  // ----------------------------------------------------------------------------------------------

  /**
   * Writes the issuers and attribute rules whose issuer name is not excluded to the file, as a
   * token issuer trust document named like this one. An existing file is replaced.
   */
  public List<String> exportTokenIssuerTrustConfigurations(String trustFileLoc, List<String> excludeIssuers)
    throws CommandLineException {
    return run(client, "exportTokenIssuerTrustConfigurations", new Object[] { trustFileLoc, excludeIssuers }, () -> {
      requireArgument("trustFileLoc", trustFileLoc);
      TokenIssuerTrust exported = new TokenIssuerTrust();
      exported.setName(trust.getName());
      exported.setDisplayName(trust.getDisplayName());
      exported.getIssuer().addAll(notExcluded(trust.getIssuer(), Issuer::getName, excludeIssuers));
      exported.getTokenAttributeRule()
        .addAll(notExcluded(trust.getTokenAttributeRule(), TokenAttributeRuleType::getIssuer, excludeIssuers));
      Path path = Paths.get(trustFileLoc);
      try {
        String document = marshaller().marshal(exported);
        Files.write(path, document.getBytes(StandardCharsets.UTF_8));
      }
      catch (JAXBException | IOException | RuntimeException e) {
        throw fileFailed("TRUST_FILE_WRITE_FAILED", "Cannot write ", trustFileLoc, e);
      }
      client.writeMessage("TRUST_EXPORTED", exported.getIssuer().size(), exported.getTokenAttributeRule().size(),
                          path.toAbsolutePath().toString());
    });
  }

  /**
   * Reads a token issuer trust document from the file and merges its issuers and attribute rules
   * into this document: each replaces the one with the same identity (issuer name and token type;
   * rule issuer and identifier) or is added. The name and display name of the file are not used.
   * The file is checked as a whole before anything changes.
   */
  public List<String> importTokenIssuerTrustConfigurations(String trustFileLoc) throws CommandLineException {
    return run(client, "importTokenIssuerTrustConfigurations", new Object[] { trustFileLoc }, () -> {
      requireArgument("trustFileLoc", trustFileLoc);
      Path path = Paths.get(trustFileLoc);
      TokenIssuerTrust imported;
      try {
        imported = marshaller().unmarshal(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
      }
      catch (JAXBException | IOException | RuntimeException e) {
        throw fileFailed("TRUST_FILE_READ_FAILED", "Cannot read ", trustFileLoc, e);
      }
      for (Issuer theIssuer : imported.getIssuer()) {
        if (isBlank(theIssuer.getName()))
          throw valueInvalid("issuer name", NONE);
        if (!TrustType.isTokenType(theIssuer.getTokenType()))
          throw valueInvalid("tokenType", text(theIssuer.getTokenType()));
      }
      for (TokenAttributeRuleType rule : imported.getTokenAttributeRule()) {
        if (isBlank(rule.getIdentifier()))
          throw valueInvalid("identifier", NONE);
      }
      for (Issuer theIssuer : imported.getIssuer())
        replaceOrAdd(trust.getIssuer(), findIssuer(theIssuer.getName(), theIssuer.getTokenType()), theIssuer);
      for (TokenAttributeRuleType rule : imported.getTokenAttributeRule())
        replaceOrAdd(trust.getTokenAttributeRule(), findRule(rule.getIssuer(), rule.getIdentifier()), rule);
      client.writeMessage("TRUST_IMPORTED", imported.getIssuer().size(), imported.getTokenAttributeRule().size(),
                          path.toAbsolutePath().toString());
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Proxy
  // ----------------------------------------------------------------------------------------------

  /**
   * Sets the proxy of the attribute rule for the identifier (a DN) and issuer, adding the rule when
   * it is missing.
   */
  public List<String> setTokenIssuerTrustProxy(String issuer, String identifier, String proxyHost, String proxyPort)
    throws CommandLineException {
    return run(client, "setTokenIssuerTrustProxy", new Object[] { issuer, identifier, proxyHost, proxyPort }, () -> {
      requireArgument("identifier", identifier);
      requireArgument("proxyHost", proxyHost);
      if (!isBlank(proxyPort))
        checkNumber("proxyPort", proxyPort, 1, 65535);
      TokenAttributeRuleType rule = findOrAddRule(issuer, identifier);
      ProxyType proxy = new ProxyType();
      proxy.setHost(proxyHost.trim());
      proxy.setPort(blankToNull(proxyPort));
      rule.setProxy(proxy);
      client.writeMessage("TRUST_PROXY_SET", proxy.getHost(), text(proxy.getPort()), identifier, issuerText(issuer));
    });
  }

  /**
   * Removes the proxy of the attribute rules for the issuer (null: any) of the type (null: any);
   * at least one proxy must be found.
   */
  public List<String> removeTokenIssuerTrustProxy(String type, String issuer) throws CommandLineException {
    return run(client, "removeTokenIssuerTrustProxy", new Object[] { type, issuer }, () -> {
      List<TokenAttributeRuleType> rules = rulesWithProxy(type, issuer);
      if (rules.isEmpty())
        throw new CommandLineException("TRUST_PROXY_NOT_FOUND", client, new Object[] { dnText(type), issuerText(issuer) });
      removeParts(rules, "TRUST_PROXY_REMOVED", rule -> rule.setProxy(null));
    });
  }

  /**
   * Shows the proxies of the attribute rules for the issuer (null: any) of the type (null: any).
   */
  public List<String> displayTokenIssuerTrustProxy(String type, String issuer) throws CommandLineException {
    return run(client, "displayTokenIssuerTrustProxy", new Object[] { type, issuer }, () -> {
      boolean found = display(rulesWithProxy(type, issuer), rule -> {
        writeRuleMessage("TRUST_DISPLAY_RULE", rule);
        writeProxy(rule);
      });
      if (!found)
        client.writeMessage("TRUST_PROXY_NOT_FOUND", dnText(type), issuerText(issuer));
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Relying parties
  // ----------------------------------------------------------------------------------------------

  /**
   * Adds relying parties to the issuer of the given type, adding the issuer when it is missing. An
   * entry {@code csfkey:<key>} is a credential store key, {@code literal:<value>} or any other
   * entry a literal value.
   */
  public List<String> addTokenIssuerTrustRP(String type, String issuer, List<String> trustedRPList)
    throws CommandLineException {
    return run(client, "addTokenIssuerTrustRP", new Object[] { type, issuer, trustedRPList }, () -> {
      TrustType trustType = toTrustType(type, issuer);
      List<RelyingPartyType> parties = new ArrayList<RelyingPartyType>();
      if (trustedRPList != null) {
        for (String entry : trustedRPList) {
          RelyingPartyType party = toRelyingParty(entry);
          if (party != null)
            parties.add(party);
        }
      }
      if (parties.isEmpty())
        throw argumentRequired("trustedRPList");
      Issuer theIssuer = findOrAddIssuer(issuer, trustType);
      for (RelyingPartyType party : parties) {
        boolean present = false;
        for (RelyingPartyType existing : theIssuer.getRelyingParty()) {
          if (party.getType().equals(existing.getType()) && party.getValue().equals(existing.getValue()))
            present = true;
        }
        if (present) {
          client.writeMessage("TRUST_RP_EXISTS", party.getValue(), issuer);
        }
        else {
          theIssuer.getRelyingParty().add(party);
          client.writeMessage("TRUST_RP_ADDED", party.getValue(), party.getType(), issuer);
        }
      }
    });
  }

  /**
   * Shows the relying parties of the issuers of the given type (null: every type) and name (null:
   * every issuer).
   */
  public List<String> displayTokenIssuerTrustRP(String type, String issuer) throws CommandLineException {
    return run(client, "displayTokenIssuerTrustRP", new Object[] { type, issuer }, () -> {
      List<Issuer> issuers = matchingIssuers(optionalTrustType(type), issuer);
      issuers.removeIf(theIssuer -> theIssuer.getRelyingParty().isEmpty());
      boolean found = display(issuers, theIssuer -> {
        for (RelyingPartyType party : theIssuer.getRelyingParty())
          client.writeMessage("TRUST_DISPLAY_RP", theIssuer.getName(), theIssuer.getTokenType(), text(party.getType()),
                              text(party.getValue()));
      });
      if (!found)
        client.writeMessage("TRUST_RP_NOT_FOUND", issuerText(issuer));
    });
  }

  // ----------------------------------------------------------------------------------------------
  // Helpers
  // ----------------------------------------------------------------------------------------------

  private TokenIssuerTrustMarshaller marshaller() {
    return client.getTokenIssuerTrustMarshaller();
  }

  private TrustType toTrustType(String type) throws CommandLineException {
    TrustType trustType = TrustType.fromWord(type);
    if (trustType == null)
      throw new CommandLineException("TRUST_TYPE_INVALID", client, new Object[] { text(type), TrustType.words() });
    return trustType;
  }

  /**
   * The trust type of the word, for an issuer that must be named.
   */
  private TrustType toTrustType(String type, String issuer) throws CommandLineException {
    TrustType trustType = toTrustType(type);
    if (isBlank(issuer))
      throw new CommandLineException("WSM-15108", client);
    return trustType;
  }

  /**
   * The trust type of the word, null when it is blank (any type).
   */
  private TrustType optionalTrustType(String type) throws CommandLineException {
    return isBlank(type) ? null : toTrustType(type);
  }

  private void requireArgument(String name, String value) throws CommandLineException {
    if (isBlank(value))
      throw argumentRequired(name);
  }

  private CommandLineException argumentRequired(String name) {
    return new CommandLineException("TRUST_ARGUMENT_REQUIRED", client, new Object[] { name });
  }

  private CommandLineException valueInvalid(String name, String value) {
    return new CommandLineException("TRUST_VALUE_INVALID", client, new Object[] { name, value });
  }

  private void checkNumber(String name, String value, int min, int max) throws CommandLineException {
    try {
      int number = Integer.parseInt(value.trim());
      if (number >= min && number <= max)
        return;
    }
    catch (NumberFormatException e) {
      // reported below
    }
    throw valueInvalid(name, value);
  }

  /**
   * The failure of a file: logged, and reported with the exception's kind and text (for JAXB the
   * text of the parser error it carries).
   */
  private CommandLineException fileFailed(String key, String action, String trustFileLoc, Exception e) {
    LOGGER.log(Level.FINE, action + trustFileLoc, e);
    Throwable cause = e;
    if (e instanceof JAXBException && null == e.getMessage() && null != ((JAXBException)e).getLinkedException())
      cause = ((JAXBException)e).getLinkedException();
    String reason = cause.getClass().getSimpleName() + ": " + cause.getMessage();
    return new CommandLineException(key, e, client, new Object[] { trustFileLoc, reason });
  }

  /**
   * The distinct non-blank values of the list, each checked as a DN when the type trusts DNs.
   */
  private List<String> checkedValues(TrustType trustType, List<String> values) throws CommandLineException {
    Set<String> result = new LinkedHashSet<String>();
    if (values != null) {
      for (String value : values) {
        if (isBlank(value))
          continue;
        String trimmed = value.trim();
        if (VALUE_TYPE_DN.equals(trustType.valueType)) {
          try {
            new LdapName(trimmed);
          }
          catch (InvalidNameException | RuntimeException e) {
            throw new CommandLineException("TRUST_DN_INVALID", e, client, new Object[] { trimmed });
          }
        }
        result.add(trimmed);
      }
    }
    return new ArrayList<String>(result);
  }

  private Issuer findIssuer(String name, String tokenType) {
    for (Issuer theIssuer : trust.getIssuer()) {
      if (name.equals(theIssuer.getName()) && tokenType.equals(theIssuer.getTokenType()))
        return theIssuer;
    }
    return null;
  }

  private Issuer addIssuer(String name, TrustType trustType) {
    Issuer theIssuer = new Issuer();
    theIssuer.setName(name);
    theIssuer.setTokenType(trustType.tokenType);
    theIssuer.setEnabled(Boolean.TRUE);
    trust.getIssuer().add(theIssuer);
    client.writeMessage("TRUST_ISSUER_ADDED", name, trustType.word);
    return theIssuer;
  }

  private Issuer findOrAddIssuer(String name, TrustType trustType) {
    Issuer theIssuer = findIssuer(name, trustType.tokenType);
    return theIssuer == null ? addIssuer(name, trustType) : theIssuer;
  }

  private List<Issuer> matchingIssuers(TrustType trustType, String issuer) {
    List<Issuer> result = new ArrayList<Issuer>();
    for (Issuer theIssuer : trust.getIssuer()) {
      if ((trustType == null || trustType.tokenType.equals(theIssuer.getTokenType())) &&
          (isBlank(issuer) || issuer.equals(theIssuer.getName())))
        result.add(theIssuer);
    }
    return result;
  }

  private KeyIdentifierType findKeyIdentifier(Issuer theIssuer, TrustType trustType, String value) {
    if (theIssuer.getTrustedKeys() == null || value == null)
      return null;
    for (KeyIdentifierType keyIdentifier : theIssuer.getTrustedKeys().getKeyIdentifier()) {
      if (trustType.valueType.equals(keyIdentifier.getValueType())) {
        if (VALUE_TYPE_DN.equals(trustType.valueType) ? sameName(value, keyIdentifier.getValue()) :
            value.trim().equals(keyIdentifier.getValue()))
          return keyIdentifier;
      }
    }
    return null;
  }

  /**
   * The distinct key identifiers of the issuer for the values; a missing one is reported, or raised
   * when raiseError is set.
   */
  private List<KeyIdentifierType> findKeyIdentifiers(Issuer theIssuer, TrustType trustType, List<String> values,
                                                     boolean raiseError) throws CommandLineException {
    List<KeyIdentifierType> found = new ArrayList<KeyIdentifierType>();
    for (String value : values) {
      KeyIdentifierType keyIdentifier = findKeyIdentifier(theIssuer, trustType, value);
      if (keyIdentifier == null)
        client.writeMessageOrThrowEx("TRUST_KEY_NOT_FOUND", raiseError, trustType.valueType, value,
                                     theIssuer.getName());
      else if (!found.contains(keyIdentifier))
        found.add(keyIdentifier);
    }
    return found;
  }

  private void addKeyIdentifier(Issuer theIssuer, TrustType trustType, String value) {
    if (theIssuer.getTrustedKeys() == null)
      theIssuer.setTrustedKeys(new TrustedKeysType());
    KeyIdentifierType keyIdentifier = new KeyIdentifierType();
    keyIdentifier.setKeyType(trustType.keyType);
    keyIdentifier.setValueType(trustType.valueType);
    keyIdentifier.setEnabled(Boolean.TRUE);
    keyIdentifier.setValue(value);
    theIssuer.getTrustedKeys().getKeyIdentifier().add(keyIdentifier);
  }

  /**
   * Drops trusted keys that hold nothing any more.
   */
  private void pruneTrustedKeys(Issuer theIssuer) {
    TrustedKeysType trustedKeys = theIssuer.getTrustedKeys();
    if (trustedKeys != null && trustedKeys.getKeyIdentifier().isEmpty() && trustedKeys.getKeys() == null &&
        isBlank(trustedKeys.getMdURL()))
      theIssuer.setTrustedKeys(null);
  }

  /**
   * Two DNs are the same when they parse to equal names; anything else is compared ignoring case.
   */
  private static boolean sameName(String a, String b) {
    if (a == null || b == null)
      return a == b;
    try {
      return new LdapName(a.trim()).equals(new LdapName(b.trim()));
    }
    catch (InvalidNameException | RuntimeException e) {
      return a.trim().equalsIgnoreCase(b.trim());
    }
  }

  private static boolean sameIssuer(String a, String b) {
    return isBlank(a) ? isBlank(b) : a.equals(b);
  }

  /**
   * The rule with exactly this issuer (blank: none) and identifier.
   */
  private TokenAttributeRuleType findRule(String issuer, String identifier) {
    for (TokenAttributeRuleType rule : trust.getTokenAttributeRule()) {
      if (sameIssuer(issuer, rule.getIssuer()) && sameName(identifier, rule.getIdentifier()))
        return rule;
    }
    return null;
  }

  private TokenAttributeRuleType findOrAddRule(String issuer, String identifier) {
    TokenAttributeRuleType rule = findRule(issuer, identifier);
    if (rule == null) {
      rule = new TokenAttributeRuleType();
      rule.setIssuer(blankToNull(issuer));
      rule.setIdentifier(identifier.trim());
      trust.getTokenAttributeRule().add(rule);
    }
    return rule;
  }

  /**
   * The rules for the identifier (blank: any) and issuer (blank: any).
   */
  private List<TokenAttributeRuleType> matchingRules(String identifier, String issuer) {
    List<TokenAttributeRuleType> result = new ArrayList<TokenAttributeRuleType>();
    for (TokenAttributeRuleType rule : trust.getTokenAttributeRule()) {
      if ((isBlank(identifier) || sameName(identifier, rule.getIdentifier())) &&
          (isBlank(issuer) || issuer.equals(rule.getIssuer())))
        result.add(rule);
    }
    return result;
  }

  /**
   * The rules with a proxy for the issuer (blank: any) whose issuer, if the rule names one, is of
   * the type (blank: any).
   */
  private List<TokenAttributeRuleType> rulesWithProxy(String type, String issuer) throws CommandLineException {
    TrustType trustType = optionalTrustType(type);
    List<TokenAttributeRuleType> result = new ArrayList<TokenAttributeRuleType>();
    for (TokenAttributeRuleType rule : matchingRules(null, issuer)) {
      if (rule.getProxy() != null && (trustType == null || rule.getIssuer() == null ||
                                      findIssuer(rule.getIssuer(), trustType.tokenType) != null))
        result.add(rule);
    }
    return result;
  }

  /**
   * The items whose issuer name (given by issuerOf) is not among the excluded ones.
   */
  private static <T> List<T> notExcluded(List<T> items, Function<T, String> issuerOf, List<String> excludeIssuers) {
    List<T> result = new ArrayList<T>();
    for (T item : items) {
      String issuer = issuerOf.apply(item);
      if (issuer == null || excludeIssuers == null || !excludeIssuers.contains(issuer))
        result.add(item);
    }
    return result;
  }

  /**
   * Puts the item in the place of the one it replaces, or at the end when that is null.
   */
  private static <T> void replaceOrAdd(List<T> list, T replaced, T item) {
    if (replaced == null)
      list.add(item);
    else
      list.set(list.indexOf(replaced), item);
  }

  /**
   * The name id when attrName is its attribute, otherwise the token attribute attrName, added when
   * it is missing.
   */
  private TokenAttributeBaseType findOrAddAttribute(TokenAttributeRuleType rule, String attrName) {
    if (rule.getNameId() != null && attrName.equals(rule.getNameId().getAttribute()))
      return rule.getNameId();
    for (TokenAttributeType attribute : rule.getAttribute()) {
      if (attrName.equals(attribute.getName()))
        return attribute;
    }
    TokenAttributeType attribute = new TokenAttributeType();
    attribute.setName(attrName);
    rule.getAttribute().add(attribute);
    return attribute;
  }

  /**
   * Drops a token attribute that has neither a filter nor a mapping, then the rule if it is empty.
   */
  private void pruneAttribute(TokenAttributeRuleType rule, TokenAttributeBaseType attribute) {
    if (attribute instanceof TokenAttributeType && attribute.getFilter().isEmpty() && attribute.getMapping() == null)
      rule.getAttribute().remove(attribute);
    pruneRule(rule);
  }

  /**
   * Drops a rule that holds nothing any more.
   */
  private void pruneRule(TokenAttributeRuleType rule) {
    if (rule.getNameId() == null && rule.getAttribute().isEmpty() && rule.getVirtualUser() == null &&
        rule.getProxy() == null && rule.getOneToken() == null)
      trust.getTokenAttributeRule().remove(rule);
  }

  private void deleteRules(List<TokenAttributeRuleType> rules) {
    for (TokenAttributeRuleType rule : rules) {
      trust.getTokenAttributeRule().remove(rule);
      writeRuleMessage("TRUST_ATTRIBUTE_RULE_DELETED", rule);
    }
  }

  /**
   * Takes a part off each rule with remove, writes the message of the key for it and drops the
   * rules left empty.
   */
  private void removeParts(List<TokenAttributeRuleType> rules, String key, Consumer<TokenAttributeRuleType> remove) {
    for (TokenAttributeRuleType rule : rules) {
      remove.accept(rule);
      writeRuleMessage(key, rule);
      pruneRule(rule);
    }
  }

  /**
   * Writes the header and then each item with the writer; false, writing nothing, when there is
   * no item.
   */
  private <T> boolean display(List<T> items, Consumer<T> writer) {
    if (items.isEmpty())
      return false;
    client.writeMessage("TRUST_DISPLAY_HEADER", trust.getName(), text(trust.getDisplayName()));
    items.forEach(writer);
    return true;
  }

  /**
   * Writes the issuer with its trusted keys and those of its key identifiers that are of the type
   * (null: all).
   */
  private void writeIssuer(Issuer theIssuer, TrustType trustType) {
    client.writeMessage("TRUST_DISPLAY_ISSUER", theIssuer.getName(), theIssuer.getTokenType(),
                        String.valueOf(theIssuer.isEnabled()));
    TrustedKeysType trustedKeys = theIssuer.getTrustedKeys();
    if (trustedKeys == null)
      return;
    TrustedKeysType.Keys keys = trustedKeys.getKeys();
    if (trustedKeys.getMdURL() != null || keys != null) {
      client.writeMessage("TRUST_DISPLAY_TRUSTED_KEYS", text(keys == null ? null : keys.getTrust()),
                          text(keys == null ? null : keys.getType()),
                          text(keys == null ? null : keys.getRefreshInterval()), text(trustedKeys.getMdURL()));
    }
    for (KeyIdentifierType keyIdentifier : trustedKeys.getKeyIdentifier()) {
      if (trustType == null || trustType.valueType.equals(keyIdentifier.getValueType()))
        client.writeMessage("TRUST_DISPLAY_KEY", text(keyIdentifier.getValueType()), keyIdentifier.getValue(),
                            String.valueOf(keyIdentifier.isEnabled()));
    }
  }

  /**
   * Writes the message of the key with the rule's identifier and issuer.
   */
  private void writeRuleMessage(String key, TokenAttributeRuleType rule) {
    client.writeMessage(key, rule.getIdentifier(), issuerText(rule.getIssuer()));
  }

  private void writeRule(TokenAttributeRuleType rule) {
    writeFiltersAndMappings(rule);
    VirtualUserType virtualUser = rule.getVirtualUser();
    if (virtualUser != null) {
      client.writeMessage("TRUST_DISPLAY_VIRTUAL_USER", String.valueOf(virtualUser.isEnabled()),
                          virtualUser.getDefaultRole().toString(), virtualUser.getTokenRoleAttribute().toString());
      for (TokenRoleMappingType roleMapping : virtualUser.getTokenRoleMapping())
        client.writeMessage("TRUST_DISPLAY_ROLE_MAPPING", roleMapping.getTokenRole(),
                            roleMapping.getMappingRole().toString());
    }
    if (rule.getProxy() != null)
      writeProxy(rule);
    OneTokenType oneToken = rule.getOneToken();
    if (oneToken != null)
      client.writeMessage("TRUST_DISPLAY_ONETOKEN", text(oneToken.getServiceInstanceAppName()),
                          String.valueOf(oneToken.isEnabled()), text(oneToken.getTagClaimName()),
                          text(oneToken.getRefreshInterval()), oneToken.getTag().toString());
  }

  private void writeProxy(TokenAttributeRuleType rule) {
    client.writeMessage("TRUST_DISPLAY_PROXY", text(rule.getProxy().getHost()), text(rule.getProxy().getPort()));
  }

  private void writeFiltersAndMappings(TokenAttributeRuleType rule) {
    writeRuleMessage("TRUST_DISPLAY_RULE", rule);
    NameIdType nameId = rule.getNameId();
    if (nameId != null) {
      client.writeMessage("TRUST_DISPLAY_NAMEID", text(nameId.getAttribute()));
      writeFilterAndMapping(nameId);
    }
    for (TokenAttributeType attribute : rule.getAttribute()) {
      client.writeMessage("TRUST_DISPLAY_ATTRIBUTE", attribute.getName());
      writeFilterAndMapping(attribute);
    }
  }

  private void writeFilterAndMapping(TokenAttributeBaseType attribute) {
    if (!attribute.getFilter().isEmpty())
      client.writeMessage("TRUST_DISPLAY_FILTER", attribute.getFilter().toString());
    AttributeMappingType mapping = attribute.getMapping();
    if (mapping != null)
      client.writeMessage("TRUST_DISPLAY_MAPPING", text(mapping.getUserAttribute()),
                          text(mapping.getUserMappingAttribute()));
  }

  private static RelyingPartyType toRelyingParty(String entry) {
    if (isBlank(entry))
      return null;
    String type = RP_LITERAL;
    String value = entry.trim();
    int colon = value.indexOf(':');
    if (colon > 0) {
      String prefix = value.substring(0, colon).toLowerCase(Locale.ENGLISH);
      if (RP_CSFKEY.equals(prefix) || RP_LITERAL.equals(prefix)) {
        type = prefix;
        value = value.substring(colon + 1).trim();
      }
    }
    if (value.isEmpty())
      return null;
    RelyingPartyType party = new RelyingPartyType();
    party.setType(type);
    party.setValue(value);
    return party;
  }

  private static void replace(List<String> target, List<String> values) {
    target.clear();
    for (String value : values) {
      if (!isBlank(value) && !target.contains(value.trim()))
        target.add(value.trim());
    }
  }

  private static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }

  private static boolean isEmpty(List<String> values) {
    if (values != null) {
      for (String value : values) {
        if (!isBlank(value))
          return false;
      }
    }
    return true;
  }

  private static String blankToNull(String value) {
    return isBlank(value) ? null : value.trim();
  }

  private static String text(String value) {
    return value == null ? NONE : value;
  }

  private static String issuerText(String issuer) {
    return isBlank(issuer) ? ANY : issuer;
  }

  private static String dnText(String dn) {
    return isBlank(dn) ? ANY : dn;
  }
}
