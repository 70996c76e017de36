/*
 * Turns a token issuer trust document, read into the schema beans, into Jackson JSON trees, with
 * one mapper per element going down from the trust to its issuers and attribute rules and their
 * nested parts. Each mapper builds a fresh object and returns it, so a single issuer or rule can
 * be mapped on its own. Repeated children always get an array, empty when there are none, while
 * single optional children such as trustedkey, discoveryinfo, nameid, virtualuser, proxy and
 * mapping are added only when the bean has them. Optional text goes through putIfSet, which drops
 * null and empty values.
 */
package oracle.wsm.policymanager.rest.mappers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeMappingKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeRuleKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.DiscoveryInfoKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.IssuerKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.ProxyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.RelyingPartyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.TokenRoleMappingKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.TrustKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.VirtualUserKey;
import oracle.wsm.security.schema.trust.AttributeMappingType;
import oracle.wsm.security.schema.trust.DiscoveryInfoType;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.NameIdType;
import oracle.wsm.security.schema.trust.ProxyType;
import oracle.wsm.security.schema.trust.RelyingPartyType;
import oracle.wsm.security.schema.trust.TokenAttributeBaseType;
import oracle.wsm.security.schema.trust.TokenAttributeRuleType;
import oracle.wsm.security.schema.trust.TokenAttributeType;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.schema.trust.TokenRoleMappingType;
import oracle.wsm.security.schema.trust.VirtualUserType;

/**
 * Maps a trust document and its parts to their JSON (TrustDTO; TokenIssuerDTO with its
 * trustedkey, relyingparties and discoveryinfo; TokenAttributeRuleDTO with its nameid, attributes,
 * virtualuser and proxy). Fields without a value are left out.
 */
public class JSONTrustMapper {

  /**
   * @param detail whether the issuers and tokenAttributeRules go with the trust name and display name
   */
  public static ObjectNode mapTrustFromSCAToJSON(TokenIssuerTrust trust, boolean detail) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    json.put(TrustKey.TRUSTNAME, trust.getName());
    JSONTrustedKeyMapper.putIfSet(json, TrustKey.DISPLAYNAME, trust.getDisplayName());
    // Without detail the object carries just the name and, if set, the display name; with it, both
    // arrays are added, each empty if the trust has no issuers or no rules.
    if (detail) {
      ArrayNode issuers = json.putArray(TrustKey.ISSUERS);
      for (Issuer issuer : trust.getIssuer())
        issuers.add(mapIssuerFromSCAToJSON(issuer));
      ArrayNode rules = json.putArray(TrustKey.TOKEN_ATTRIBUTE_RULES);
      for (TokenAttributeRuleType rule : trust.getTokenAttributeRule())
        rules.add(mapRuleFromSCAToJSON(rule));
    }
    return json;
  }

  public static ObjectNode mapIssuerFromSCAToJSON(Issuer issuer) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    // Name and token type use put, so a null one shows as a JSON null instead of being left out.
    json.put(IssuerKey.ISSUERNAME, issuer.getName());
    json.put(IssuerKey.TOKENTYPE, issuer.getTokenType());
    // The enabled flag is written as the text "true" or "false", not a JSON boolean, the same way
    // key identifiers carry theirs.
    json.put(IssuerKey.ENABLED, String.valueOf(issuer.isEnabled()));
    // The trusted key's layout, with its keys element flattened, comes from the trusted key
    // mapper.
    if (issuer.getTrustedKeys() != null)
      json.set(IssuerKey.TRUSTEDKEY, JSONTrustedKeyMapper.mapTrustedKeyFromSCAToJSON(issuer.getTrustedKeys()));
    ArrayNode parties = json.putArray(IssuerKey.RELYINGPARTIES);
    for (RelyingPartyType party : issuer.getRelyingParty())
      parties.add(mapRelyingPartyFromSCAToJSON(party));
    if (issuer.getDiscoveryInfo() != null)
      json.set(IssuerKey.DISCOVERYINFO, mapDiscoveryInfoFromSCAToJSON(issuer.getDiscoveryInfo()));
    return json;
  }

  public static ObjectNode mapRelyingPartyFromSCAToJSON(RelyingPartyType party) {
    // Both fields use put, so a null type or value stays as a JSON null.
    return JsonNodeFactory.instance.objectNode().put(RelyingPartyKey.RPTYPE, party.getType())
      .put(RelyingPartyKey.RPVALUE, party.getValue());
  }

  public static ObjectNode mapDiscoveryInfoFromSCAToJSON(DiscoveryInfoType info) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    JSONTrustedKeyMapper.putIfSet(json, DiscoveryInfoKey.BASE_URL, info.getBaseUrl());
    JSONTrustedKeyMapper.putIfSet(json, DiscoveryInfoKey.DISCOVERY_URL, info.getDiscoveryUrl());
    JSONTrustedKeyMapper.putIfSet(json, DiscoveryInfoKey.IDCSCLIENT_CSFKEY, info.getIdcsClientCsfKey());
    JSONTrustedKeyMapper.putIfSet(json, DiscoveryInfoKey.IDCSCLIENT_TENANT, info.getIdcsClientTenant());
    return json;
  }

  public static ObjectNode mapRuleFromSCAToJSON(TokenAttributeRuleType rule) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    // The rule's issuer is optional and left out when unset, but the identifier is always written.
    JSONTrustedKeyMapper.putIfSet(json, AttributeRuleKey.ISSUERNAME, rule.getIssuer());
    json.put(AttributeRuleKey.IDENTIFIER, rule.getIdentifier());
    if (rule.getNameId() != null)
      json.set(AttributeRuleKey.NAMEID, mapNameIdFromSCAToJSON(rule.getNameId()));
    ArrayNode attributes = json.putArray(AttributeRuleKey.ATTRIBUTES);
    for (TokenAttributeType attribute : rule.getAttribute())
      attributes.add(mapAttributeFromSCAToJSON(attribute));
    if (rule.getVirtualUser() != null)
      json.set(AttributeRuleKey.VIRTUALUSER, mapVirtualUserFromSCAToJSON(rule.getVirtualUser()));
    if (rule.getProxy() != null)
      json.set(AttributeRuleKey.PROXY, mapProxyFromSCAToJSON(rule.getProxy()));
    return json;
  }

  public static ObjectNode mapAttributeFromSCAToJSON(TokenAttributeType attribute) {
    // An attribute and a name id share the filter and mapping of their base type, so both end in
    // putFilterAndMapping; the attribute adds its name first, the name id its optional attribute.
    return putFilterAndMapping(JsonNodeFactory.instance.objectNode().put(AttributeKey.NAME, attribute.getName()),
                               attribute);
  }

  public static ObjectNode mapNameIdFromSCAToJSON(NameIdType nameId) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    JSONTrustedKeyMapper.putIfSet(json, AttributeKey.NAMEIDATTRIBUTE, nameId.getAttribute());
    return putFilterAndMapping(json, nameId);
  }

  public static ObjectNode mapMappingFromSCAToJSON(AttributeMappingType mapping) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    JSONTrustedKeyMapper.putIfSet(json, AttributeMappingKey.USER_ATTRIBUTE, mapping.getUserAttribute());
    JSONTrustedKeyMapper.putIfSet(json, AttributeMappingKey.USERMAPPING_ATTRIBUTE, mapping.getUserMappingAttribute());
    return json;
  }

  public static ObjectNode mapVirtualUserFromSCAToJSON(VirtualUserType user) {
    // Enabled is again text; the two role lists and the role mappings array are always present,
    // even when empty.
    ObjectNode json = JsonNodeFactory.instance.objectNode().put(VirtualUserKey.ENABLED, String.valueOf(user.isEnabled()));
    putStrings(json, VirtualUserKey.DEFAULT_ROLES, user.getDefaultRole());
    putStrings(json, VirtualUserKey.TOKEN_ROLE_ATTRIBUTES, user.getTokenRoleAttribute());
    ArrayNode mappings = json.putArray(VirtualUserKey.TOKEN_ROLE_MAPPINGS);
    for (TokenRoleMappingType mapping : user.getTokenRoleMapping())
      mappings.add(mapRoleMappingFromSCAToJSON(mapping));
    return json;
  }

  public static ObjectNode mapRoleMappingFromSCAToJSON(TokenRoleMappingType mapping) {
    ObjectNode json = JsonNodeFactory.instance.objectNode().put(TokenRoleMappingKey.TOKEN_ROLE, mapping.getTokenRole());
    return putStrings(json, TokenRoleMappingKey.MAPPING_ROLES, mapping.getMappingRole());
  }

  public static ObjectNode mapProxyFromSCAToJSON(ProxyType proxy) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    JSONTrustedKeyMapper.putIfSet(json, ProxyKey.PROXY_HOST, proxy.getHost());
    // The port is handed over as text and, like the host, dropped when null or empty.
    JSONTrustedKeyMapper.putIfSet(json, ProxyKey.PROXY_PORT, proxy.getPort());
    return json;
  }

  private static ObjectNode putFilterAndMapping(ObjectNode json, TokenAttributeBaseType attribute) {
    putStrings(json, AttributeKey.FILTER, attribute.getFilter());
    // The filter array is always written; the mapping object only when the bean has one.
    if (attribute.getMapping() != null)
      json.set(AttributeKey.MAPPING, mapMappingFromSCAToJSON(attribute.getMapping()));
    return json;
  }

  private static ObjectNode putStrings(ObjectNode json, String key, List<String> values) {
    // putArray puts a new empty array under the key, replacing any earlier value, and the strings
    // are appended in list order; the same object is returned so callers can chain or return it.
    ArrayNode array = json.putArray(key);
    values.forEach(array::add);
    return json;
  }
}
