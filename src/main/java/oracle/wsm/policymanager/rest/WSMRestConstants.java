/*
 * Holds the string constants shared by the policy manager REST code: the root URI, path segments,
 * marker values, JSON key names grouped by object, allowed JSON values, and Swagger tag and object
 * names. None of it runs. Each field is a compile-time constant, so classes that use a value carry
 * their own copy of the string and must be recompiled after it changes. The keys and values must
 * stay in step with what clients send and read.
 */
package oracle.wsm.policymanager.rest;

/**
 * Constants for the WSM policy manager REST API.
 * <p>
 * Constants interface: a class that implements it can use these names unqualified. The nested
 * interfaces group JSON key names per REST object, and changing any string changes the wire
 * format.
 */
public interface WSMRestConstants {

  // REST Root URI
  public static final String WSMPM_REST_ROOT = "/wsm-pmrest/v2";

  // path
  /**
   * Every segment begins with "/" and has no trailing slash. Keep that form when adding paths so
   * that joining neither doubles nor drops a slash.
   * <p>
   * Every path starts with "/" so it can be appended to WSMPM_REST_ROOT, e.g. WSMPM_REST_ROOT +
   * PATH_POLICYSET gives "/wsm-pmrest/v2/policyset".
   */
  public static final String PATH_POLICYSET = "/policyset";
  /**
   * Segments can be chained as well as appended to the root, e.g. WSMPM_REST_ROOT + PATH_TRUST +
   * PATH_ISSUER gives "/wsm-pmrest/v2/trust/issuer". The resource classes decide which chains are
   * real endpoints.
   */
  public static final String PATH_POLICYREFERENCE = "/policyreference";
  public static final String PATH_CONFIGOVERRIDE = "/configoverride";
  public static final String PATH_CONFIGURATION = "/configuration";
  public static final String PATH_PROPERTY = "/property";
  public static final String PATH_REPOSITORY = "/repository";
  public static final String PATH_TRUST = "/trust";
  public static final String PATH_ISSUER = "/issuer";
  public static final String PATH_TRUSTEDKEY = "/trustedkey";
  public static final String PATH_RELYINGPARTY = "/relyingparty";
  public static final String PATH_DISCOVERYINFO = "/discoveryinfo";
  public static final String PATH_KEYIDENTIFIER = "/keyidentifier";
  public static final String PATH_ATTRIBUTERULE = "/attributerule";
  public static final String PATH_ATTRIBUTE = "/attribute";
  public static final String PATH_NAMEID = "/nameid";
  public static final String PATH_VIRTUALUSER = "/virtualuser";
  public static final String PATH_PROXY = "/proxy";
  /**
   * PATH_MAPPING is a general segment, e.g. PATH_ATTRIBUTE + PATH_MAPPING gives
   * "/attribute/mapping", while PATH_ROLEMAPPING is a single segment, "/rolemapping", not "/role"
   * + "/mapping".
   */
  public static final String PATH_MAPPING = "/mapping";
  public static final String PATH_ROLEMAPPING = "/rolemapping";

  // Other Constands
  public static final String VALUE_NONE = "NONE";

  /**
   * Lower case "default", unlike VALUE_NONE, which is upper case "NONE"; comparing with equals is
   * case-sensitive, so the case must match exactly.
   */
  public static final String CONFIGURATION_SOURCE_DEFAULT = "default";

  // Method Name
  public static final String METHODNAME_PATCH = "PATCH";

  // JSON Key
  /**
   * The nested groups below hold key names. Camel-case keys such as "configOverrides" or
   * "tokenRoleMappings" must match exactly. Several groups reuse the same string ("name",
   * "status", "enabled"), each within its own object.
   * <p>
   * SUCCEEDED and FAILED are the only two status values defined here.
   */
  public interface Result {
    public static final String STATUS = "status";
    public static final String SUCCEEDED = "succeeded";
    public static final String FAILED = "failed";
    public static final String MESSAGE = "message";
  }

  public interface PolicySetKey {
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String SCOPE = "scope";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String CONSTRAINT = "constraint";
    /**
     * Same string as PolicyReferenceKey.CONFIGOVERRIDES, so the same key name is used in both
     * groups.
     */
    public static final String CONFIGOVERRIDES = "configOverrides";
    public static final String POLICYREFERENCES = "policyReferences";
  }

  public interface ConfigOverrideKey {
    /**
     * The constant names say PROP, but the keys are the plain "name" and "value".
     * <p>
     * The constant names differ from their strings: PROPNAME is sent as "name" and PROPVALUE
     * as "value".
     */
    public static final String PROPNAME = "name";
    public static final String PROPVALUE = "value";
  }

  public interface PolicyReferenceKey {
    public static final String URI = "uri";
    public static final String STATUS = "status";
    public static final String CONFIGOVERRIDES = "configOverrides";
    /**
     * "source" and "category" also appear in ConfigurationPropertyKey; renaming one group's string
     * leaves the other group unchanged.
     */
    public static final String SOURCE = "source";
    public static final String CATEGORY = "category";
  }

  public interface ConfigurationKey {
    public static final String PLATFORM = "platform";
    public static final String DOMAIN = "domain";
    /**
     * PROPERTIES is the key for the property list. Each entry's own keys come from
     * ConfigurationPropertyKey.
     */
    public static final String PROPERTIES = "properties";
  }

  public interface ConfigurationPropertyKey {
    public static final String NAME = "name";
    public static final String CATEGORY = "category";
    /**
     * Plural "values", unlike ConfigOverrideKey.PROPVALUE, which is the singular "value".
     */
    public static final String VALUES = "values";
    public static final String SOURCE = "source";
    public static final String GROUP = "group";
  }

  public interface PolicySetNameListKey {
    public static final String NAME = "name";
    /**
     * Plural "sources". A parser treats it as a different key from the singular SOURCE in the
     * other groups.
     */
    public static final String SOURCES = "sources";
  }

  public interface TrustKey {
    /**
     * This group mixes run-together lower case ("trustname", "displayname") with camel case
     * ("tokenAttributeRules"), so copy each key exactly.
     */
    public static final String TRUSTNAME = "trustname";
    public static final String DISPLAYNAME = "displayname";
    public static final String ISSUERS = "issuers";
    public static final String TOKEN_ATTRIBUTE_RULES = "tokenAttributeRules";
    public static final String DETAIL = "detail";
  }

  public interface IssuerKey {
    /**
     * Same string as AttributeRuleKey.ISSUERNAME.
     */
    public static final String ISSUERNAME = "issuername";
    public static final String TOKENTYPE = "tokentype";
    /**
     * "enabled" is reused by KeyIdentifierKey and VirtualUserKey.
     */
    public static final String ENABLED = "enabled";
    public static final String TRUSTEDKEY = "trustedkey";
    public static final String RELYINGPARTIES = "relyingparties";
    public static final String DISCOVERYINFO = "discoveryinfo";
  }

  public interface TrustedKeyKey {
    /**
     * These keys are all run-together lower case, e.g. "refreshinterval" and "keyidentifiers",
     * with no camel case.
     */
    public static final String MDURL = "mdurl";
    public static final String KEYSTYPE = "keystype";
    public static final String KEYS = "keys";
    public static final String REFRESHINTERVAL = "refreshinterval";
    public static final String KEYIDENTIFIERS = "keyidentifiers";
    /**
     * The constant name and its key differ, so search for "trust" when tracing this field.
     * <p>
     * TRUSTTYPE is sent as "trust", not "trusttype".
     */
    public static final String TRUSTTYPE = "trust";
  }

  public interface KeyIdentifierKey {
    /**
     * KEYTYPE and VALUETYPE are separate keys; the strings in the KeyType and ValueType groups
     * below are identical.
     */
    public static final String KEYTYPE = "keytype";
    public static final String VALUETYPE = "valuetype";
    public static final String ENABLED = "enabled";
    public static final String VALUE = "value";
  }

  public interface RelyingPartyKey {
    public static final String RPTYPE = "rptype";
    public static final String RPVALUE = "rpvalue";
  }

  public interface AttributeRuleKey {
    public static final String ISSUERNAME = "issuername";
    public static final String IDENTIFIER = "identifier";
    public static final String NAMEID = "nameid";
    public static final String VIRTUALUSER = "virtualuser";
    public static final String ATTRIBUTES = "attributes";
    public static final String PROXY = "proxy";
  }

  public interface AttributeKey {
    public static final String NAME = "name";
    /**
     * Camel case with "id" in lower case: "nameidAttribute", not "nameIdAttribute".
     */
    public static final String NAMEIDATTRIBUTE = "nameidAttribute";
    public static final String MAPPING = "mapping";
    public static final String FILTER = "filter";
  }

  public interface AttributeMappingKey {
    /**
     * The two keys differ only by "Mapping" in the middle: "userAttribute" and
     * "userMappingAttribute".
     */
    public static final String USER_ATTRIBUTE = "userAttribute";
    public static final String USERMAPPING_ATTRIBUTE = "userMappingAttribute";
  }

  public interface VirtualUserKey {
    public static final String ENABLED = "enabled";
    public static final String DEFAULT_ROLES = "defaultRoles";
    /**
     * TOKEN_ROLE_ATTRIBUTES and TOKEN_ROLE_MAPPINGS share the prefix "tokenRole" and differ only
     * in their last word.
     */
    public static final String TOKEN_ROLE_ATTRIBUTES = "tokenRoleAttributes";
    public static final String TOKEN_ROLE_MAPPINGS = "tokenRoleMappings";
  }

  public interface TokenRoleMappingKey {
    public static final String TOKEN_ROLE = "tokenRole";
    public static final String MAPPING_ROLES = "mappingRoles";
  }

  public interface DiscoveryInfoKey {
    public static final String DISCOVERY_URL = "discoveryUrl";
    public static final String BASE_URL = "baseUrl";
    /**
     * Camel case with "Csfkey" as one word: "idcsClientCsfkey".
     */
    public static final String IDCSCLIENT_CSFKEY = "idcsClientCsfkey";
    public static final String IDCSCLIENT_TENANT = "idcsClientTenant";
  }

  public interface ProxyKey {
    /**
     * Run-together lower case like TrustedKeyKey, unlike the camel case of DiscoveryInfoKey above.
     */
    public static final String PROXY_HOST = "proxyhost";
    public static final String PROXY_PORT = "proxyport";
  }

  // JSON Value
  public interface PolicySetScope {
    /**
     * Every value has the same form, Name('expression'), with the literal word expression in
     * single quotes. The capitalised name can differ from the constant name, e.g. EJBNAME gives
     * "EJBName" and JOBNAME gives "Jobname".
     */
    public static final String DOMAIN = "Domain('expression')";
    public static final String APPLICATION = "Application('expression')";
    public static final String PARTITION = "Partition('expression')";
    public static final String MODULE = "Module('expression')";
    public static final String COMPOSITE = "Composite('expression')";
    public static final String JOBNAME = "Jobname('expression')";
    public static final String PATH = "Path('expression')";
    public static final String REFERENCE = "Reference('expression')";
    public static final String SERVICE = "Service('expression')";
    public static final String COMPONENT = "Component('expression')";
    public static final String PORT = "Port('expression')";
    public static final String EJBNAME = "EJBName('expression')";
    public static final String PORTTYPE = "PortType('expression')";
  }

  /**
   * All values are lower case and hyphenated. They fall into sca, ws, job and rest, and business
   * and proxy families.
   * <p>
   * All type strings are lowercase and hyphen-separated. Variants differ only by the middle
   * segment, e.g. "sca-service", "sca-rest-service" and "sca-jca-service".
   */
  public interface PolicySetType {
    public static final String SCA_COMPONENT = "sca-component";
    public static final String SCA_REFERENCE = "sca-reference";
    public static final String SCA_REST_REFERENCE = "sca-rest-reference";
    public static final String SCA_REST_SERVICE = "sca-rest-service";
    public static final String SCA_SERVICE = "sca-service";
    public static final String SCA_JCA_SERVICE = "sca-jca-service";
    public static final String SCA_JCA_REFERENCE = "sca-jca-reference";

    public static final String WS_SERVICE = "ws-service";
    public static final String WS_CLIENT = "ws-client";
    public static final String WS_CONNECTION = "ws-connection";
    public static final String WS_CALLBACK = "ws-callback";

    /**
     * The job values include two REST variants, "job-rest-invoke" and "job-rest-service". The rest
     * values have no family prefix beyond "rest".
     */
    public static final String JOB_CALLBACK = "job-callback";
    public static final String JOB_INVOKE = "job-invoke";
    public static final String JOB_REST_INVOKE = "job-rest-invoke";
    public static final String JOB_REST_SERVICE = "job-rest-service";
    public static final String REST_CONNECTION = "rest-connection";
    public static final String REST_CLIENT = "rest-client";
    public static final String REST_RESOURCE = "rest-resource";

    /**
     * The business and proxy families mirror each other: each has a "-jca-service", a
     * "-rest-service" and a plain "-service" form.
     */
    public static final String BUSINESS_JCA_SERVICE = "business-jca-service";
    public static final String BUSINESS_REST_SERVICE = "business-rest-service";
    public static final String BUSINESS_SERVICE = "business-service";
    public static final String PROXY_JCA_SERVICE = "proxy-jca-service";
    public static final String PROXY_REST_SERVICE = "proxy-rest-service";
    public static final String PROXY_SERVICE = "proxy-service";
  }

  public interface CPCategory {

    /**
     * Unlike PolicySetType, these values are CamelCase names. Several constant names shorten their
     * value, e.g. DIGESTLM is "DigestLoginModule" and SUBJECTPROPERTY is the plural
     * "SubjectProperties", so search by value.
     */
    public static final String AGENT = "Agent";
    public static final String BEANACCESSOR = "BeanAccessor";
    public static final String CONFIGMANAGER = "ConfigManager";
    public static final String DIGESTLM = "DigestLoginModule";
    public static final String IDENTITY = "Identity";
    public static final String ISSUEDTOKEN = "IssuedToken";
    public static final String KERBEROSLM = "KerberosLoginModule";
    public static final String KEYSTORECONFIG = "KeystoreConfig";
    public static final String SAML2LM = "SAML2LoginModule";
    public static final String SAMLLM = "SAMLLoginModule";
    public static final String TOKENISSUERTRUST = "TokenIssuerTrust";
    public static final String SECURECONVERSATION = "SecureConversation";
    public static final String STSCONFIG = "STSConfig";
    public static final String SUBJECTPROPERTY = "SubjectProperties";
    public static final String USERNAMEASSERTIONLM = "UsernameAssertionLoginModule";
    /**
     * The constant name WSSDIGENSTLM is spelled differently from its value "WSSDigestLoginModule";
     * search for the value.
     */
    public static final String WSSDIGENSTLM = "WSSDigestLoginModule";
    public static final String X509LM = "X509LoginModule";
  }

  public interface TrustType {
    /**
     * Dot-separated lower case. Each IDCS value is a base value with "idcs." in front, e.g.
     * "idcs." + DNS_JWT equals IDCS_DNS_JWT, "idcs.dns.jwt".
     */
    public static final String DNS_JWT = "dns.jwt";
    public static final String JWK_JWT = "jwk.jwt";

    public static final String IDCS_DNS_JWT = "idcs.dns.jwt";
    public static final String IDCS_JWK_JWT = "idcs.jwk.jwt";
  }

  public interface RPType {
    /**
     * CSFKEY is the same string as KeyValueType.CSFKEY.
     */
    public static final String LITERAL = "literal";
    public static final String CSFKEY = "csfkey";
  }

  public interface ValueType {
    /**
     * Mixed case: "x509certificate" is all lower case, while "symmetricKey" and "publicKey" are
     * camel case.
     */
    public static final String X509CERTIFICATE = "x509certificate";
    public static final String SYMMETRICKEY = "symmetricKey";
    public static final String PUBLICKEY = "publicKey";
  }

  public interface KeyValueType {
    /**
     * All four values are short lower-case words, and "csfkey" matches RPType.CSFKEY.
     */
    public static final String DN = "dn";
    public static final String ALIAS = "alias";
    public static final String KID = "kid";
    public static final String CSFKEY = "csfkey";
  }

  public interface KeyType {
    /**
     * KeyType holds the same three strings as ValueType. Changing one group without the other
     * makes them differ.
     */
    public static final String X509CERTIFICATE = "x509certificate";
    public static final String SYMMETRICKEY = "symmetricKey";
    public static final String PUBLICKEY = "publicKey";
  }

  public interface IssuerTokenType {
    /**
     * Dot-separated like TrustType, except JWT, which is the plain "jwt".
     */
    public static final String SAMLHOK = "saml.hok";
    public static final String SAMLSV = "saml.sv";
    public static final String JWT = "jwt";
  }

  // Swagger
  public interface SwaggerTag {
    /**
     * Each tag is a slash path, and the part before each tag's last slash is itself a tag in this
     * group, e.g. KEYIDENTIFIER is under TRUSTEDKEY, which is under TOKENISSUER, which is under
     * TRUST. A new nested tag keeps this only if its parent path is also a tag.
     */
    public static final String POLICYSET = "PolicySet";
    public static final String POLICYREFERENCE = "PolicySet/PolicyReference";
    public static final String UNSCOPED_CONFIGOVERRIDE = "PolicySet/UnscopedConfigOverride";
    /**
     * The scoped and unscoped config-override tags sit at different depths: one is under PolicySet
     * and one under PolicySet/PolicyReference.
     */
    public static final String SCOPED_CONFIGOVERRIDE = "PolicySet/PolicyReference/ScopedConfigOverride";
    public static final String CONFIGURATION_PROPERTY = "ConfigurationProperty";
    public static final String TRUST = "Trust";
    public static final String TOKENISSUER = "Trust/TokenIssuer";
    public static final String TRUSTEDKEY = "Trust/TokenIssuer/TrustedKey";
    public static final String RELYINGPARTY = "Trust/TokenIssuer/RelyingParty";
    public static final String DISCOVERYINFO = "Trust/TokenIssuer/DiscoveryInfo";
    public static final String KEYIDENTIFIER = "Trust/TokenIssuer/TrustedKey/KeyIdentifier";
    public static final String TOKENATTRIBUTE_RULE = "Trust/TokenAttributeRule";
    public static final String TOKENATTRIBUTE = "Trust/TokenAttributeRule/TokenAttribute";
    public static final String NAMEID = "Trust/TokenAttributeRule/NameId";
    public static final String VIRTUALUSER = "Trust/TokenAttributeRule/VirtualUser";
    public static final String PROXY = "Trust/TokenAttributeRule/Proxy";
    /**
     * Ends in "AttributeMapping", like ATTRIBUTE_MAPPING; only the parent path tells the two tags
     * apart.
     */
    public static final String NAMEID_MAPPING = "Trust/TokenAttributeRule/NameId/AttributeMapping";
    public static final String ATTRIBUTE_MAPPING = "Trust/TokenAttributeRule/TokenAttribute/AttributeMapping";
    public static final String TOKENROLE_MAPPING = "Trust/TokenAttributeRule/VirtualUser/TokenRoleMapping";
  }

  public interface SwaggerObject {
    /**
     * Object names have no slashes, and most equal the last segment of the matching SwaggerTag,
     * e.g. "PolicySet". There is one CONFIGOVERRIDE for the two config-override tags.
     */
    public static final String POLICYSET = "PolicySet";
    public static final String POLICYREFERENCE = "PolicyReference";
    public static final String CONFIGOVERRIDE = "ConfigOverride";
    public static final String CONFIGURATION_PROPERTY = "ConfigurationProperty";
    public static final String TRUST = "Trust";
    public static final String TOKENISSUER = "TokenIssuer";
    public static final String RELYINGPARTY = "RelyingParty";
    public static final String DISCOVERYINFO = "DiscoveryInfo";
    public static final String TRUSTEDKEY = "TrustedKey";
    public static final String KEYIDENTIFIER = "KeyIdentifier";
    public static final String TOKENATTRIBUTE_RULE = "TokenAttributeRule";
    public static final String TOKENATTRIBUTE = "TokenAttribute";
    public static final String NAMEID = "NameId";
    public static final String VIRTUALUSER = "VirtualUser";
    public static final String PROXY = "Proxy";
    public static final String ATTRIBUTE_MAPPING = "AttributeMapping";
    public static final String TOKENROLE_MAPPING = "TokenRoleMapping";
    /**
     * "NameIdMapping", while the matching NAMEID_MAPPING tag ends in "AttributeMapping".
     */
    public static final String NAMEID_MAPPING = "NameIdMapping";
  }
}
