package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeMappingKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.AttributeRuleKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.CPCategory;
import oracle.wsm.policymanager.rest.WSMRestConstants.DiscoveryInfoKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.ProxyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.RPType;
import oracle.wsm.policymanager.rest.WSMRestConstants.RelyingPartyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerObject;
import oracle.wsm.policymanager.rest.WSMRestConstants.TokenRoleMappingKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.VirtualUserKey;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONTrustMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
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
 * Management service for the parts of a Trust below its issuers (relying parties, discovery info)
 * and its TokenAttributeRules with their parts (attributes, name id, their mappings, virtual user,
 * role mappings, proxy). Each kind is a {@link Part}; the operations are the same for all of them.
 * <p>
 * A path is the trust name followed by the keys of each enclosing part (an issuer: name and token
 * type; a rule: issuer name, {@link WSMRestConstants#VALUE_NONE} for a rule of any issuer, and
 * identifier; an attribute: name); a selection holds the keys of the part itself (null: any).
 */
public class TrustPartMgmtService extends IssuerMgmtService {

  /** An issuer, here only located (WSM-27853 when missing): the parent of relying parties and discovery info. */
  static final Part<TokenIssuerTrust, Issuer> ISSUER =
    Part.multi(SwaggerObject.TOKENISSUER, null, null, null, 2, TokenIssuerTrust::getIssuer,
               i -> ids(i.getName(), i.getTokenType()), null, null, null);

  public static final Part<Issuer, RelyingPartyType> RELYING_PARTY =
    Part.multi(SwaggerObject.RELYINGPARTY, "009", "RELYINGPARTY", ISSUER, 2, Issuer::getRelyingParty,
               rp -> ids(rp.getType(), rp.getValue()), RelyingPartyType::new,
               JSONTrustMapper::mapRelyingPartyFromSCAToJSON, (vdCtx, json, rp) -> {
                 rp.setType(need(vdCtx, json, RelyingPartyKey.RPTYPE));
                 checkValue(vdCtx, RelyingPartyKey.RPTYPE, rp.getType(), RPType.LITERAL, RPType.CSFKEY);
                 rp.setValue(need(vdCtx, json, RelyingPartyKey.RPVALUE));
               });

  /** Discovery info needs a baseUrl or a discoveryUrl; each given one must be a URL (WSM-27895). */
  public static final Part<Issuer, DiscoveryInfoType> DISCOVERY_INFO =
    Part.single(SwaggerObject.DISCOVERYINFO, "016", "DISCOVERYINFO", ISSUER, Issuer::getDiscoveryInfo,
                Issuer::setDiscoveryInfo, null, DiscoveryInfoType::new, JSONTrustMapper::mapDiscoveryInfoFromSCAToJSON,
                (vdCtx, json, di) -> {
                  di.setBaseUrl(url(json, DiscoveryInfoKey.BASE_URL));
                  di.setDiscoveryUrl(url(json, DiscoveryInfoKey.DISCOVERY_URL));
                  if (di.getBaseUrl() == null && di.getDiscoveryUrl() == null)
                    addError(vdCtx, "FIELD_REQUIRED",
                             DiscoveryInfoKey.BASE_URL + " | " + DiscoveryInfoKey.DISCOVERY_URL);
                  di.setIdcsClientCsfKey(text(json, DiscoveryInfoKey.IDCSCLIENT_CSFKEY));
                  di.setIdcsClientTenant(text(json, DiscoveryInfoKey.IDCSCLIENT_TENANT));
                });

  /** A rule: issuername (absent: any issuer) and identifier, a DN (WSM-27894); DNs compare as names. */
  public static final Part<TokenIssuerTrust, TokenAttributeRuleType> RULE =
    Part.multi(SwaggerObject.TOKENATTRIBUTE_RULE, "010", "ATTRIBUTERULE", null, 2,
               TokenIssuerTrust::getTokenAttributeRule,
               r -> ids(r.getIssuer() == null ? WSMRestConstants.VALUE_NONE : r.getIssuer(), r.getIdentifier()),
               TokenAttributeRuleType::new, JSONTrustMapper::mapRuleFromSCAToJSON, (vdCtx, json, r) -> {
                 r.setIssuer(text(json, AttributeRuleKey.ISSUERNAME));
                 r.setIdentifier(need(vdCtx, json, AttributeRuleKey.IDENTIFIER));
                 if (r.getIdentifier() != null)
                   RestUtil.parseToLdapName(AttributeRuleKey.IDENTIFIER, r.getIdentifier());
               }, AttributeRuleKey.NAMEID, AttributeRuleKey.ATTRIBUTES, AttributeRuleKey.VIRTUALUSER,
               AttributeRuleKey.PROXY);

  public static final Part<TokenAttributeRuleType, TokenAttributeType> ATTRIBUTE =
    Part.multi(SwaggerObject.TOKENATTRIBUTE, "011", "ATTRIBUTE", RULE, 1, TokenAttributeRuleType::getAttribute,
               a -> ids(a.getName()), TokenAttributeType::new, JSONTrustMapper::mapAttributeFromSCAToJSON,
               (vdCtx, json, a) -> {
                 a.setName(need(vdCtx, json, AttributeKey.NAME));
                 replace(a.getFilter(), strings(json, AttributeKey.FILTER));
               }, AttributeKey.MAPPING);

  public static final Part<TokenAttributeRuleType, NameIdType> NAMEID =
    Part.single(SwaggerObject.NAMEID, "015", "NAMEID", RULE, TokenAttributeRuleType::getNameId,
                TokenAttributeRuleType::setNameId, n -> ids(n.getAttribute()), NameIdType::new,
                JSONTrustMapper::mapNameIdFromSCAToJSON, (vdCtx, json, n) -> {
                  n.setAttribute(need(vdCtx, json, AttributeKey.NAMEIDATTRIBUTE));
                  replace(n.getFilter(), strings(json, AttributeKey.FILTER));
                }, AttributeKey.MAPPING);

  private static final Setter<AttributeMappingType> MAPPING = (vdCtx, json, m) -> {
    m.setUserAttribute(need(vdCtx, json, AttributeMappingKey.USER_ATTRIBUTE));
    m.setUserMappingAttribute(need(vdCtx, json, AttributeMappingKey.USERMAPPING_ATTRIBUTE));
  };

  public static final Part<TokenAttributeType, AttributeMappingType> ATTRIBUTE_MAPPING =
    Part.single(SwaggerObject.ATTRIBUTE_MAPPING, "014", "MAPPING", ATTRIBUTE, TokenAttributeBaseType::getMapping,
                TokenAttributeBaseType::setMapping, null, AttributeMappingType::new,
                JSONTrustMapper::mapMappingFromSCAToJSON, MAPPING);

  public static final Part<NameIdType, AttributeMappingType> NAMEID_MAPPING =
    Part.single(SwaggerObject.NAMEID_MAPPING, "014", "MAPPING", NAMEID, TokenAttributeBaseType::getMapping,
                TokenAttributeBaseType::setMapping, null, AttributeMappingType::new,
                JSONTrustMapper::mapMappingFromSCAToJSON, MAPPING);

  public static final Part<TokenAttributeRuleType, VirtualUserType> VIRTUAL_USER =
    Part.single(SwaggerObject.VIRTUALUSER, "012", "VIRTUALUSER", RULE, TokenAttributeRuleType::getVirtualUser,
                TokenAttributeRuleType::setVirtualUser, null, VirtualUserType::new,
                JSONTrustMapper::mapVirtualUserFromSCAToJSON, (vdCtx, json, v) -> {
                  String enabled = text(json, VirtualUserKey.ENABLED);
                  checkValue(vdCtx, VirtualUserKey.ENABLED, enabled, "true", "false");
                  v.setEnabled(enabled == null ? null : Boolean.valueOf(enabled));
                  replace(v.getDefaultRole(), strings(json, VirtualUserKey.DEFAULT_ROLES));
                  replace(v.getTokenRoleAttribute(), strings(json, VirtualUserKey.TOKEN_ROLE_ATTRIBUTES));
                }, VirtualUserKey.TOKEN_ROLE_MAPPINGS);

  public static final Part<VirtualUserType, TokenRoleMappingType> ROLE_MAPPING =
    Part.multi(SwaggerObject.TOKENROLE_MAPPING, "013", "ROLEMAPPING", VIRTUAL_USER, 1,
               VirtualUserType::getTokenRoleMapping, m -> ids(m.getTokenRole()), TokenRoleMappingType::new,
               JSONTrustMapper::mapRoleMappingFromSCAToJSON, (vdCtx, json, m) -> {
                 m.setTokenRole(need(vdCtx, json, TokenRoleMappingKey.TOKEN_ROLE));
                 replace(m.getMappingRole(), strings(json, TokenRoleMappingKey.MAPPING_ROLES));
                 if (m.getMappingRole().isEmpty())
                   addError(vdCtx, "FIELD_REQUIRED", TokenRoleMappingKey.MAPPING_ROLES);
               });

  /** A proxy: proxyhost and, when given, a proxyport from 1 to 65535. */
  public static final Part<TokenAttributeRuleType, ProxyType> PROXY =
    Part.single(SwaggerObject.PROXY, "017", "PROXY", RULE, TokenAttributeRuleType::getProxy,
                TokenAttributeRuleType::setProxy, null, ProxyType::new, JSONTrustMapper::mapProxyFromSCAToJSON,
                (vdCtx, json, p) -> {
                  p.setHost(need(vdCtx, json, ProxyKey.PROXY_HOST));
                  p.setPort(text(json, ProxyKey.PROXY_PORT));
                  if (p.getPort() != null && (!p.getPort().matches("[1-9][0-9]{0,4}") ||
                                              Integer.parseInt(p.getPort()) > 65535))
                    addError(vdCtx, "FIELD_VALUE_INVALID", ProxyKey.PROXY_PORT, p.getPort(), "1 to 65535");
                });

  /** The parts of that kind below the path that match the selection. */
  public <B> ArrayNode getPartNodes(Part<?, B> part, String[] path, String... sel) throws WSMRestException {
    ArrayNode nodes = RestUtil.createArrayNode();
    for (B bean : part.matching(parent(part, locateTheTrust(path[0]), path), sel))
      nodes.add(part.json.apply(bean));
    return nodes;
  }

  public <B> ObjectNode getPartNode(Part<?, B> part, String[] path, String... sel) throws WSMRestException {
    return part.json.apply(part.one(parent(part, locateTheTrust(path[0]), path), sel));
  }

  /** Adds a part below the path from its JSON; its own parts go through their own resources. */
  public <B> ObjectNode addPart(Part<?, B> part, String[] path, JsonNode json) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(path[0]);
    Object parent = parent(part, trust, path);
    B bean = part.create.get();
    set(part, parent, bean, json, json);
    part.add(parent, bean);
    updateTrustToRepository(trust);
    return status(part, "1", "POST", part.name(parent, bean));
  }

  /** Changes the selected part with the keys of the diff ("" clears a key that is not required). */
  public <B> ObjectNode updatePart(Part<?, B> part, String[] path, String[] sel, JsonNode diff)
    throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(path[0]);
    Object parent = parent(part, trust, path);
    B bean = part.one(parent, sel);
    set(part, parent, bean, part.json.apply(bean).setAll((ObjectNode)diff), diff);
    updateTrustToRepository(trust);
    return status(part, "2", "PUT", part.name(parent, bean));
  }

  /** Deletes the parts that match the selection (null: any); deleting none succeeds too. */
  public <B> ObjectNode deleteParts(Part<?, B> part, String[] path, String... sel) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(path[0]);
    Object parent = parent(part, trust, path);
    List<B> found = part.matching(parent, sel);
    if (found.isEmpty())
      return status(part, "5", "DELETENONE", null);
    List<String> names = new ArrayList<String>();
    for (B bean : found) {
      names.add(part.name(parent, bean));
      part.remove(parent, bean);
    }
    updateTrustToRepository(trust);
    return status(part, "4", "DELETE", part.keys == 0 ? names.get(0) : names);
  }

  /** Sets the bean from the JSON, checks it and its request, and refuses a second one of its keys. */
  private <B> void set(Part<?, B> part, Object parent, B bean, JsonNode json, JsonNode request)
    throws WSMRestException {
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    rejectFields(vdCtx, request, part.parts);
    part.setter.set(vdCtx, json, bean);
    throwIfInvalid(vdCtx);
    for (B other : part.list(parent)) {
      if (other != bean && (part.keys == 0 || part.matches(other, part.id.apply(bean))))
        throw new WSMRestException("WSM-27861", new Object[] { part.kind, part.name(parent, bean) });
    }
  }

  /** The parent of the part: the trust, or the part located by the keys that follow the trust name. */
  private Object parent(Part<?, ?> part, TokenIssuerTrust trust, String[] path) throws WSMRestException {
    Iterator<String> keys = Arrays.asList(path).subList(1, path.length).iterator();
    return part.parent == null ? trust : locate(part.parent, trust, keys);
  }

  private Object locate(Part<?, ?> part, TokenIssuerTrust trust, Iterator<String> keys) throws WSMRestException {
    Object parent = part.parent == null ? trust : locate(part.parent, trust, keys);
    String[] sel = new String[part.keys];
    for (int i = 0; i < sel.length; i++)
      sel[i] = keys.next();
    return part == ISSUER ? locateTheIssuer(trust, sel[0], sel[1]) : part.one(parent, sel);
  }

  private static ObjectNode status(Part<?, ?> part, String op, String opName, Object name) {
    return ResultStatusHelper.createStatusObjNode("2" + part.code + op, part.msg + "_MSG_SUCCEEDED_" + opName, name);
  }

  private static String[] ids(String... ids) {
    return ids;
  }

  /** The text of a key; null when it is absent or "". */
  private static String text(JsonNode json, String key) throws WSMRestException {
    String value = RestUtil.getStringAcceptEmpty(json, key);
    return value == null || value.isEmpty() ? null : value;
  }

  private static String need(IValidationContext vdCtx, JsonNode json, String key) throws WSMRestException {
    String value = text(json, key);
    if (value == null)
      addError(vdCtx, "FIELD_REQUIRED", key);
    return value;
  }

  private static String url(JsonNode json, String key) throws WSMRestException {
    String value = text(json, key);
    if (value != null)
      RestUtil.parseToURL(key, value);
    return value;
  }

  /** The texts of an array key; empty when it is absent. */
  private static List<String> strings(JsonNode json, String key) throws WSMRestException {
    List<String> values = new ArrayList<String>();
    ArrayNode array = RestUtil.getArrayNode(json, key);
    for (int i = 0; array != null && i < array.size(); i++)
      values.add(RestUtil.getValueNodeOfArray(array, i));
    return values;
  }

  private static void replace(List<String> target, List<String> values) {
    target.clear();
    target.addAll(values);
  }

  /** Two DNs are the same when they parse to equal names; anything else is compared ignoring case. */
  private static boolean sameDN(String a, String b) {
    try {
      return new LdapName(a).equals(new LdapName(b));
    } catch (InvalidNameException | RuntimeException e) {
      return a.equalsIgnoreCase(b);
    }
  }

  /** Validates the JSON of a part and sets the bean from it (absent keys: none). */
  interface Setter<B> {
    void set(IValidationContext vdCtx, JsonNode json, B bean) throws WSMRestException;
  }

  /**
   * One kind of part of a trust document: its Swagger object name, status code entity, message key
   * prefix, the part it hangs below (null: the trust), how many keys identify it (0: one at most),
   * its JSON, how it is set from JSON and which keys of its JSON are its own parts.
   */
  @SuppressWarnings("unchecked")
  public static final class Part<P, B> {
    final String kind, code, msg;
    final Part<?, P> parent;
    final int keys;
    final Function<P, List<B>> children;
    final BiConsumer<P, B> single;
    final Function<B, String[]> id;
    final Supplier<B> create;
    final Function<B, ObjectNode> json;
    final Setter<B> setter;
    final String[] parts;

    private Part(String kind, String code, String msg, Part<?, P> parent, int keys, Function<P, List<B>> children,
                 BiConsumer<P, B> single, Function<B, String[]> id, Supplier<B> create, Function<B, ObjectNode> json,
                 Setter<B> setter, String[] parts) {
      this.kind = kind;
      this.code = code;
      this.msg = msg;
      this.parent = parent;
      this.keys = keys;
      this.children = children;
      this.single = single;
      this.id = id;
      this.create = create;
      this.json = json;
      this.setter = setter;
      this.parts = parts;
    }

    static <P, B> Part<P, B> multi(String kind, String code, String msg, Part<?, P> parent, int keys,
                                   Function<P, List<B>> list, Function<B, String[]> id, Supplier<B> create,
                                   Function<B, ObjectNode> json, Setter<B> setter, String... parts) {
      return new Part<P, B>(kind, code, msg, parent, keys, list, null, id, create, json, setter, parts);
    }

    static <P, B> Part<P, B> single(String kind, String code, String msg, Part<?, P> parent, Function<P, B> get,
                                    BiConsumer<P, B> set, Function<B, String[]> id, Supplier<B> create,
                                    Function<B, ObjectNode> json, Setter<B> setter, String... parts) {
      Function<P, List<B>> list = p -> get.apply(p) == null ? Collections.emptyList()
                                                            : Collections.singletonList(get.apply(p));
      return new Part<P, B>(kind, code, msg, parent, 0, list, set, id == null ? b -> new String[0] : id, create, json,
                            setter, parts);
    }

    List<B> list(Object owner) {
      return children.apply((P)owner);
    }

    void add(Object owner, B bean) {
      if (single == null)
        list(owner).add(bean);
      else
        single.accept((P)owner, bean);
    }

    void remove(Object owner, B bean) {
      if (single == null)
        list(owner).remove(bean);
      else
        single.accept((P)owner, null);
    }

    /** Whether the keys of the bean match the selection (null: any); a rule's identifier as a DN. */
    boolean matches(B bean, String[] sel) {
      String[] keys = id.apply(bean);
      for (int i = 0; i < sel.length; i++) {
        if (sel[i] != null && !(this == RULE && i == 1 ? sameDN(sel[i], keys[i]) : sel[i].equals(keys[i])))
          return false;
      }
      return true;
    }

    List<B> matching(Object owner, String[] sel) {
      List<B> found = new ArrayList<B>();
      for (B bean : list(owner)) {
        if (matches(bean, sel))
          found.add(bean);
      }
      return found;
    }

    /** The one part the selection names (all its keys given); WSM-27860 when there is none. */
    B one(Object owner, String[] sel) throws WSMRestException {
      List<B> found = Arrays.asList(sel).contains(null) ? Collections.emptyList() : matching(owner, sel);
      if (found.isEmpty())
        throw new WSMRestException("WSM-27860",
                                   new Object[] { kind, keys == 0 ? name(owner, null) : String.join(" ", sel) });
      return found.get(0);
    }

    /** The keys of a part, or for a part that is one at most "of" its parent's kind and keys. */
    String name(Object owner, B bean) {
      return keys > 0 ? String.join(" ", id.apply(bean))
                      : "of " + parent.kind + " " + String.join(" ", parent.idsOf(owner));
    }

    String[] idsOf(Object bean) {
      return id.apply((B)bean);
    }
  }
}
