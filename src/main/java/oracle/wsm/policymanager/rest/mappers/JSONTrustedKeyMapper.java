package oracle.wsm.policymanager.rest.mappers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import oracle.wsm.policymanager.rest.WSMRestConstants.KeyIdentifierKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.TrustedKeyKey;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.security.schema.trust.KeyIdentifierType;
import oracle.wsm.security.schema.trust.TrustedKeysType;

/**
 * Maps a TrustedKey and its KeyIdentifiers between their JSON (TrustedKeyDTO, KeyIdentifierDTO)
 * and the trust document's beans. The JSON flattens the beans' keys element: trust,
 * refreshinterval, keystype and keys.
 */
public class JSONTrustedKeyMapper {

  /**
   * The trusted key of a JSON object: mdurl, trust, refreshinterval and keyidentifiers; keystype
   * and keys are read only (they come from the metadata).
   */
  public static TrustedKeysType mapTrustedKeyFromJSONToSCA(JsonNode json) throws WSMRestException {
    TrustedKeysType tKey = new TrustedKeysType();
    tKey.setMdURL(RestUtil.getString(json, TrustedKeyKey.MDURL));
    // The keys element is always there: a later PUT of trust or refreshinterval changes it in place.
    TrustedKeysType.Keys keys = new TrustedKeysType.Keys();
    keys.setTrust(RestUtil.getString(json, TrustedKeyKey.TRUSTTYPE));
    keys.setRefreshInterval(RestUtil.getString(json, TrustedKeyKey.REFRESHINTERVAL));
    tKey.setKeys(keys);
    ArrayNode kIds = RestUtil.getArrayNode(json, TrustedKeyKey.KEYIDENTIFIERS);
    for (int i = 0; kIds != null && i < kIds.size(); i++)
      tKey.getKeyIdentifier().add(mapKeyIdentifierFromJSONToSCA(RestUtil.getObjectNodeOfArray(kIds, i)));
    return tKey;
  }

  /** The JSON of a trusted key; fields without a value are left out. */
  public static ObjectNode mapTrustedKeyFromSCAToJSON(TrustedKeysType tKey) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    putIfSet(json, TrustedKeyKey.MDURL, tKey.getMdURL());
    TrustedKeysType.Keys keys = tKey.getKeys();
    if (keys != null) {
      putIfSet(json, TrustedKeyKey.REFRESHINTERVAL, keys.getRefreshInterval());
      putIfSet(json, TrustedKeyKey.TRUSTTYPE, keys.getTrust());
      putIfSet(json, TrustedKeyKey.KEYSTYPE, keys.getType());
      if (keys.getValue() != null && keys.getValue().length > 0)
        json.put(TrustedKeyKey.KEYS, String.join(",", keys.getValue()));
    }
    ArrayNode kIds = json.putArray(TrustedKeyKey.KEYIDENTIFIERS);
    for (KeyIdentifierType kId : tKey.getKeyIdentifier())
      kIds.add(mapKeyIdentifierFromSCAToJSON(kId));
    return json;
  }

  /** A key identifier of a JSON object: keytype, valuetype, value and enabled ("true"/"false"). */
  public static KeyIdentifierType mapKeyIdentifierFromJSONToSCA(JsonNode json) throws WSMRestException {
    KeyIdentifierType kId = new KeyIdentifierType();
    kId.setKeyType(RestUtil.getString(json, KeyIdentifierKey.KEYTYPE));
    kId.setValueType(RestUtil.getString(json, KeyIdentifierKey.VALUETYPE));
    kId.setValue(RestUtil.getString(json, KeyIdentifierKey.VALUE));
    String enabled = RestUtil.getString(json, KeyIdentifierKey.ENABLED);
    kId.setEnabled(enabled == null ? null : Boolean.valueOf(enabled));
    return kId;
  }

  public static ObjectNode mapKeyIdentifierFromSCAToJSON(KeyIdentifierType kId) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    putIfSet(json, KeyIdentifierKey.KEYTYPE, kId.getKeyType());
    putIfSet(json, KeyIdentifierKey.VALUETYPE, kId.getValueType());
    putIfSet(json, KeyIdentifierKey.VALUE, kId.getValue());
    json.put(KeyIdentifierKey.ENABLED, String.valueOf(kId.isEnabled()));
    return json;
  }

  /** Puts a text that is set (not null, not empty). */
  static void putIfSet(ObjectNode json, String key, String value) {
    if (value != null && !value.isEmpty())
      json.put(key, value);
  }
}
