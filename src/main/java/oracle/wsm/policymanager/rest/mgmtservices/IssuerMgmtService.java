/*
 * Lists, reads, adds, updates and deletes the token issuers in a Trust, each identified by its
 * name together with its token type. Every change loads the trust, collects validation errors in a
 * context and throws them through throwIfInvalid before the trust is touched. It then changes the
 * in-memory issuer list and writes the whole trust back with updateTrustToRepository. Add and
 * update share validateIssuerParts, so both accept only the enabled flag and refuse the parts that
 * have their own services.
 */
package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policymanager.rest.WSMRestConstants.CPCategory;
import oracle.wsm.policymanager.rest.WSMRestConstants.IssuerKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.IssuerTokenType;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONTrustMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;

/**
 * Management service for the TokenIssuers of a Trust. An issuer is identified by its name and
 * token type; its trusted key, relying parties and discovery info are managed through their own
 * services.
 */
public class IssuerMgmtService extends TrustMgmtService {

  public ArrayNode getIssuerNodes(String trustName) throws WSMRestException {
    ArrayNode issuers = RestUtil.createArrayNode();
    // Issuers are mapped in the trust's list order.
    for (Issuer issuer : locateTheTrust(trustName).getIssuer())
      issuers.add(JSONTrustMapper.mapIssuerFromSCAToJSON(issuer));
    return issuers;
  }

  public ObjectNode getIssuerNode(String trustName, String issuerName, String tokenType) throws WSMRestException {
    return JSONTrustMapper.mapIssuerFromSCAToJSON(locateTheIssuer(locateTheTrust(trustName), issuerName, tokenType));
  }

  /** Adds an issuer from its issuername, tokentype and enabled state (default true). */
  public ObjectNode addIssuer(String trustName, JsonNode json) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    String name = required(vdCtx, json, IssuerKey.ISSUERNAME);
    String tokenType = required(vdCtx, json, IssuerKey.TOKENTYPE);
    // The token type is limited to JWT, SAML holder-of-key and SAML sender-vouches; errors collect
    // with those of the required fields.
    checkValue(vdCtx, IssuerKey.TOKENTYPE, tokenType, IssuerTokenType.JWT, IssuerTokenType.SAMLHOK,
               IssuerTokenType.SAMLSV);
    String enabled = validateIssuerParts(vdCtx, json);
    throwIfInvalid(vdCtx);
    // The duplicate check runs after field validation, so a malformed request reports its field
    // errors first. The same name with a different token type counts as a different issuer.
    if (findIssuer(trust, name, tokenType) != null)
      throw new WSMRestException("WSM-27854", new Object[] { name, tokenType });
    Issuer issuer = new Issuer();
    issuer.setName(name);
    issuer.setTokenType(tokenType);
    // An absent enabled flag is stored as null, not false. Boolean.valueOf only ever sees the
    // validated "true" or "false".
    issuer.setEnabled(enabled == null ? null : Boolean.valueOf(enabled));
    trust.getIssuer().add(issuer);
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20061", "ISSUER_MSG_SUCCEEDED_POST", name, tokenType);
  }

  /** Enables or disables an issuer. */
  public ObjectNode updateIssuer(String trustName, String issuerName, String tokenType, JsonNode diff)
    throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    Issuer issuer = locateTheIssuer(trust, issuerName, tokenType);
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    // A diff may repeat the issuer's name and token type but may not change them, since they
    // identify the issuer.
    keepIdentity(vdCtx, diff, IssuerKey.ISSUERNAME, issuerName);
    keepIdentity(vdCtx, diff, IssuerKey.TOKENTYPE, tokenType);
    String enabled = validateIssuerParts(vdCtx, diff);
    throwIfInvalid(vdCtx);
    // Without enabled in the diff the issuer is left as it is, but the trust is still written
    // back.
    if (enabled != null)
      issuer.setEnabled(Boolean.valueOf(enabled));
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20062", "ISSUER_MSG_SUCCEEDED_PUT", issuerName, tokenType);
  }

  /**
   * Deletes the issuers of that name (null: any) and token type (null: any); deleting none
   * succeeds too.
   */
  public ObjectNode deleteIssuers(String trustName, String issuerName, String tokenType) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    // A TreeSet keeps the labels sorted and unique, for example "a (jwt)" before "b (jwt)".
    Set<String> deleted = new TreeSet<String>();
    // An explicit iterator is used so issuers can be removed while the list is walked.
    for (Iterator<Issuer> i = trust.getIssuer().iterator(); i.hasNext();) {
      Issuer issuer = i.next();
      // A null name or token type matches any issuer; both null removes every issuer of the trust.
      if ((issuerName == null || issuerName.equals(issuer.getName())) &&
          (tokenType == null || tokenType.equals(issuer.getTokenType()))) {
        i.remove();
        deleted.add(issuer.getName() + " (" + issuer.getTokenType() + ")");
      }
    }
    // When nothing matched, the trust is not written back.
    if (deleted.isEmpty())
      return ResultStatusHelper.createStatusObjNode("20065", "ISSUER_MSG_SUCCEEDED_DELETENONE");
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20064", "ISSUER_MSG_SUCCEEDED_DELETE", deleted);
  }

  /** The issuer of that name and token type; WSM-27853 when the trust has none. */
  protected Issuer locateTheIssuer(TokenIssuerTrust trust, String issuerName, String tokenType)
    throws WSMRestException {
    Issuer issuer = findIssuer(trust, issuerName, tokenType);
    if (issuer == null)
      throw new WSMRestException("WSM-27853", new Object[] { issuerName, tokenType, trust.getName() });
    return issuer;
  }

  private static Issuer findIssuer(TokenIssuerTrust trust, String issuerName, String tokenType) {
    for (Issuer issuer : trust.getIssuer()) {
      // Both fields must match exactly and case-sensitively; the first match in list order is
      // returned.
      if (issuer.getName().equals(issuerName) && issuer.getTokenType().equals(tokenType))
        return issuer;
    }
    return null;
  }

  /** Checks the enabled state of an issuer's JSON and refuses its parts; returns that state. */
  private static String validateIssuerParts(IValidationContext vdCtx, JsonNode json) throws WSMRestException {
    String enabled = RestUtil.getString(json, IssuerKey.ENABLED);
    checkValue(vdCtx, IssuerKey.ENABLED, enabled, "true", "false");
    // These parts are refused here because they are changed only through their own services.
    rejectFields(vdCtx, json, IssuerKey.TRUSTEDKEY, IssuerKey.RELYINGPARTIES, IssuerKey.DISCOVERYINFO);
    return enabled;
  }
}
