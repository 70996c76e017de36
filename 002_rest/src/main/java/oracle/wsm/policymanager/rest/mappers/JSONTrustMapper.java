package oracle.wsm.policymanager.rest.mappers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import oracle.wsm.policymanager.rest.WSMRestConstants.DiscoveryInfoKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.IssuerKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.RelyingPartyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.TrustKey;
import oracle.wsm.security.schema.trust.DiscoveryInfoType;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.RelyingPartyType;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;

/**
 * Maps a trust document and its issuers to their JSON (TrustDTO, TokenIssuerDTO with its
 * trustedkey, relyingparties and discoveryinfo).
 */
public class JSONTrustMapper {

  /**
   * @param detail whether the issuers go with the trust name and display name
   */
  public static ObjectNode mapTrustFromSCAToJSON(TokenIssuerTrust trust, boolean detail) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    json.put(TrustKey.TRUSTNAME, trust.getName());
    JSONTrustedKeyMapper.putIfSet(json, TrustKey.DISPLAYNAME, trust.getDisplayName());
    if (detail) {
      ArrayNode issuers = json.putArray(TrustKey.ISSUERS);
      for (Issuer issuer : trust.getIssuer())
        issuers.add(mapIssuerFromSCAToJSON(issuer));
    }
    return json;
  }

  public static ObjectNode mapIssuerFromSCAToJSON(Issuer issuer) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    json.put(IssuerKey.ISSUERNAME, issuer.getName());
    json.put(IssuerKey.TOKENTYPE, issuer.getTokenType());
    json.put(IssuerKey.ENABLED, String.valueOf(issuer.isEnabled()));
    if (issuer.getTrustedKeys() != null)
      json.set(IssuerKey.TRUSTEDKEY, JSONTrustedKeyMapper.mapTrustedKeyFromSCAToJSON(issuer.getTrustedKeys()));
    ArrayNode parties = json.putArray(IssuerKey.RELYINGPARTIES);
    for (RelyingPartyType party : issuer.getRelyingParty())
      parties.addObject().put(RelyingPartyKey.RPTYPE, party.getType()).put(RelyingPartyKey.RPVALUE, party.getValue());
    DiscoveryInfoType info = issuer.getDiscoveryInfo();
    if (info != null) {
      ObjectNode di = json.putObject(IssuerKey.DISCOVERYINFO);
      JSONTrustedKeyMapper.putIfSet(di, DiscoveryInfoKey.BASE_URL, info.getBaseUrl());
      JSONTrustedKeyMapper.putIfSet(di, DiscoveryInfoKey.DISCOVERY_URL, info.getDiscoveryUrl());
      JSONTrustedKeyMapper.putIfSet(di, DiscoveryInfoKey.IDCSCLIENT_CSFKEY, info.getIdcsClientCsfKey());
      JSONTrustedKeyMapper.putIfSet(di, DiscoveryInfoKey.IDCSCLIENT_TENANT, info.getIdcsClientTenant());
    }
    return json;
  }
}
