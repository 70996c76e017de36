package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policymanager.rest.WSMRestConstants.CPCategory;
import oracle.wsm.policymanager.rest.WSMRestConstants.IssuerTokenType;
import oracle.wsm.policymanager.rest.WSMRestConstants.KeyIdentifierKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.KeyType;
import oracle.wsm.policymanager.rest.WSMRestConstants.KeyValueType;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONTrustedKeyMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
import oracle.wsm.security.schema.trust.KeyIdentifierType;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.schema.trust.TrustedKeysType;

/**
 * Management service for the KeyIdentifiers of a TrustedKey, and their validation. A key
 * identifier is identified by its valuetype and value.
 */
public class KeyIdentifierMgmtService extends TrustedKeyMgmtService {

  /**
   * Validates key identifiers for an issuer of that token type. A trusted key without mdurl needs
   * one; each needs a keytype that the token type allows (saml.*: x509certificate only), a valuetype
   * that the keytype allows, a value (a DN for dn), and enabled true or false when given; none may
   * come twice.
   *
   * @param kIdsJson the key identifiers; null when there are none
   * @return false if any of them is not valid
   */
  boolean validateKeyIdentifiersJson(IValidationContext vdCtx, String tokenType, String mdurl, ArrayNode kIdsJson)
    throws WSMRestException {
    int errors = vdCtx.getValidationErrors().size();
    if (mdurl == null && (kIdsJson == null || kIdsJson.isEmpty()))
      addError(vdCtx, "TRUSTEDKEY_EMPTY");
    Set<String> seen = new HashSet<String>();
    for (int i = 0; kIdsJson != null && i < kIdsJson.size(); i++) {
      ObjectNode kId = RestUtil.getObjectNodeOfArray(kIdsJson, i);
      String keyType = required(vdCtx, kId, KeyIdentifierKey.KEYTYPE);
      String valueType = required(vdCtx, kId, KeyIdentifierKey.VALUETYPE);
      String value = required(vdCtx, kId, KeyIdentifierKey.VALUE);
      if (IssuerTokenType.JWT.equals(tokenType))
        checkValue(vdCtx, KeyIdentifierKey.KEYTYPE, keyType, KeyType.X509CERTIFICATE, KeyType.SYMMETRICKEY,
                   KeyType.PUBLICKEY);
      else
        checkValue(vdCtx, KeyIdentifierKey.KEYTYPE, keyType, KeyType.X509CERTIFICATE);
      if (KeyType.X509CERTIFICATE.equals(keyType))
        checkValue(vdCtx, KeyIdentifierKey.VALUETYPE, valueType, KeyValueType.DN, KeyValueType.ALIAS);
      else if (KeyType.SYMMETRICKEY.equals(keyType))
        checkValue(vdCtx, KeyIdentifierKey.VALUETYPE, valueType, KeyValueType.CSFKEY);
      else if (KeyType.PUBLICKEY.equals(keyType))
        checkValue(vdCtx, KeyIdentifierKey.VALUETYPE, valueType, KeyValueType.KID);
      if (KeyValueType.DN.equals(valueType) && value != null && !RestUtil.isDN(value))
        addError(vdCtx, "FIELD_VALUE_INVALID", KeyIdentifierKey.VALUE, value, "a distinguished name");
      checkValue(vdCtx, KeyIdentifierKey.ENABLED, RestUtil.getString(kId, KeyIdentifierKey.ENABLED), "true", "false");
      if (!seen.add(valueType + "\n" + value))
        addError(vdCtx, "KEYIDENTIFIER_DUPLICATE", valueType, value);
    }
    return vdCtx.getValidationErrors().size() == errors;
  }

  /** The key identifiers of a trusted key that match valuetype and value (null: any). */
  public ArrayNode getKeyIdentifierNodes(String trustName, String issuerName, String tokenType, String valueType,
                                         String value) throws WSMRestException {
    ArrayNode kIds = RestUtil.createArrayNode();
    for (KeyIdentifierType kId : matching(locateTheTrustedKey(trustName, issuerName, tokenType), valueType, value))
      kIds.add(JSONTrustedKeyMapper.mapKeyIdentifierFromSCAToJSON(kId));
    return kIds;
  }

  /** Adds a key identifier to the trusted key of an issuer. */
  public ObjectNode addKeyIdentifier(String trustName, String issuerName, String tokenType, JsonNode json)
    throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    TrustedKeysType tKey = locateTheTrustedKey(trust, issuerName, tokenType);
    validate(tKey, tokenType, json, null);
    KeyIdentifierType kId = JSONTrustedKeyMapper.mapKeyIdentifierFromJSONToSCA(json);
    tKey.getKeyIdentifier().add(kId);
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20081", "KEYIDENTIFIER_MSG_SUCCEEDED_POST", kId.getValue());
  }

  /** Changes the key identifier of that valuetype and value with the keys of the diff. */
  public ObjectNode updateKeyIdentifier(String trustName, String issuerName, String tokenType, String valueType,
                                        String value, JsonNode diff) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    TrustedKeysType tKey = locateTheTrustedKey(trust, issuerName, tokenType);
    List<KeyIdentifierType> found = matching(tKey, valueType, value);
    if (valueType == null || value == null || found.isEmpty())
      throw new WSMRestException("WSM-27855", new Object[] { valueType, value, issuerName });
    KeyIdentifierType existing = found.get(0);
    ObjectNode merged = JSONTrustedKeyMapper.mapKeyIdentifierFromSCAToJSON(existing).setAll((ObjectNode)diff);
    validate(tKey, tokenType, merged, existing);
    tKey.getKeyIdentifier().set(tKey.getKeyIdentifier().indexOf(existing),
                                JSONTrustedKeyMapper.mapKeyIdentifierFromJSONToSCA(merged));
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20082", "KEYIDENTIFIER_MSG_SUCCEEDED_PUT", value);
  }

  /** Deletes the key identifiers that match valuetype and value (null: any); deleting none succeeds too. */
  public ObjectNode deleteKeyIdentifiers(String trustName, String issuerName, String tokenType, String valueType,
                                         String value) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    TrustedKeysType tKey = locateTheTrustedKey(trust, issuerName, tokenType);
    List<KeyIdentifierType> found = matching(tKey, valueType, value);
    if (found.isEmpty())
      return ResultStatusHelper.createStatusObjNode("20085", "KEYIDENTIFIER_MSG_SUCCEEDED_DELETENONE");
    List<String> values = new ArrayList<String>();
    for (KeyIdentifierType kId : found)
      values.add(kId.getValue());
    tKey.getKeyIdentifier().removeAll(found);
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20084", "KEYIDENTIFIER_MSG_SUCCEEDED_DELETE", values);
  }

  /** Validates one key identifier for a trusted key, where it must not match another than the one it replaces. */
  private void validate(TrustedKeysType tKey, String tokenType, JsonNode json, KeyIdentifierType replaced)
    throws WSMRestException {
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    ArrayNode kIds = RestUtil.createArrayNode().add(json);
    if (validateKeyIdentifiersJson(vdCtx, tokenType, tKey.getMdURL(), kIds)) {
      String valueType = RestUtil.getString(json, KeyIdentifierKey.VALUETYPE);
      String value = RestUtil.getString(json, KeyIdentifierKey.VALUE);
      for (KeyIdentifierType other : matching(tKey, valueType, value)) {
        if (other != replaced)
          throw new WSMRestException("WSM-27856", new Object[] { valueType, value });
      }
    }
    throwIfInvalid(vdCtx);
  }

  private static List<KeyIdentifierType> matching(TrustedKeysType tKey, String valueType, String value) {
    List<KeyIdentifierType> found = new ArrayList<KeyIdentifierType>();
    for (KeyIdentifierType kId : tKey.getKeyIdentifier()) {
      if ((valueType == null || valueType.equals(kId.getValueType())) &&
          (value == null || value.equals(kId.getValue())))
        found.add(kId);
    }
    return found;
  }
}
