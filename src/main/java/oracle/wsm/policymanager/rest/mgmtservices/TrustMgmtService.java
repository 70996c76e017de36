package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.wsm.common.platformsupport.PlatformSupportException;
import oracle.wsm.common.platformsupport.ServiceSupportFactory;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.impl.ValidationError;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.rest.WSMRestConstants.CPCategory;
import oracle.wsm.policymanager.rest.WSMRestConstants.TrustKey;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONTrustMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;

/**
 * Management service for Trusts: the token issuer trust documents of the server's repository
 * (/tokenissuertrusts/&lt;name&gt;), the same documents the commands edit. It reads and writes
 * them through the server's document manager, and holds what the services of their parts share.
 */
public class TrustMgmtService {
  /** The default trust document, which is never deleted. */
  private static final String DEFAULT_TRUST = "oracle-default";

  /** Lists the trusts; with detail, each with its issuers. */
  public ArrayNode getTrustNodes(boolean detail) throws WSMRestException {
    ArrayNode trusts = RestUtil.createArrayNode();
    SearchCriterion all = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, true, null, null);
    for (String document : retrieve(all).values())
      trusts.add(JSONTrustMapper.mapTrustFromSCAToJSON(unmarshal(document), detail));
    return trusts;
  }

  public ObjectNode getTrustNode(String trustName) throws WSMRestException {
    return JSONTrustMapper.mapTrustFromSCAToJSON(locateTheTrust(trustName), true);
  }

  /** Creates a trust from its trustname and displayname (the trustname when none). */
  public ObjectNode addTrust(JsonNode json) throws WSMRestException {
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    String name = required(vdCtx, json, TrustKey.TRUSTNAME);
    String displayName = RestUtil.getString(json, TrustKey.DISPLAYNAME);
    rejectFields(vdCtx, json, TrustKey.ISSUERS, TrustKey.TOKEN_ATTRIBUTE_RULES);
    throwIfInvalid(vdCtx);
    if (findTrust(name) != null)
      throw new WSMRestException("WSM-27849", new Object[] { name });
    TokenIssuerTrust trust = new TokenIssuerTrust();
    trust.setName(name);
    trust.setDisplayName(displayName == null ? name : displayName);
    write(trust, "WRITE_NEW");
    return ResultStatusHelper.createStatusObjNode("20051", "TRUST_MSG_SUCCEEDED_POST", name);
  }

  /** Changes the displayname of a trust ("" sets it back to the trustname). */
  public ObjectNode updateTrust(String trustName, JsonNode diff) throws WSMRestException {
    TokenIssuerTrust trust = locateTheTrust(trustName);
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    keepIdentity(vdCtx, diff, TrustKey.TRUSTNAME, trust.getName());
    rejectFields(vdCtx, diff, TrustKey.ISSUERS, TrustKey.TOKEN_ATTRIBUTE_RULES);
    throwIfInvalid(vdCtx);
    String displayName = RestUtil.getStringAcceptEmpty(diff, TrustKey.DISPLAYNAME);
    if (displayName != null)
      trust.setDisplayName(displayName.isEmpty() ? trust.getName() : displayName);
    updateTrustToRepository(trust);
    return ResultStatusHelper.createStatusObjNode("20052", "TRUST_MSG_SUCCEEDED_PUT", trust.getName());
  }

  /** Deletes the named trusts that exist; the default trust is refused. */
  public ObjectNode deleteTrusts(Collection<String> trustNames) throws WSMRestException {
    Set<String> deleted = new TreeSet<String>();
    SearchExpression expression = new SearchExpression();
    for (String name : trustNames) {
      if (DEFAULT_TRUST.equalsIgnoreCase(name))
        throw new WSMRestException("WSM-27897", new Object[] { name });
      if (findTrust(name) != null && deleted.add(name))
        expression.add(criterion(name));
    }
    if (!deleted.isEmpty()) {
      IDocumentManager dm = documentManager();
      try {
        dm.deleteDocuments(expression.getString());
      } catch (Exception e) {
        throw new WSMRestException("WSM-27852", new Object[] { deleted, e.getMessage() }, e);
      }
    }
    return ResultStatusHelper.createSUCCStatusObjNodeForTrustDelete(deleted);
  }

  /** The trust document of that name; WSM-27850 when there is none. */
  protected TokenIssuerTrust locateTheTrust(String trustName) throws WSMRestException {
    TokenIssuerTrust trust = findTrust(trustName);
    if (trust == null)
      throw new WSMRestException("WSM-27850", new Object[] { trustName });
    return trust;
  }

  /** Writes back a trust document that exists. */
  protected void updateTrustToRepository(TokenIssuerTrust trust) throws WSMRestException {
    write(trust, "WRITE_EXISTING");
  }

  /** The exception of that id whose argument is the texts of the validation errors. */
  protected static WSMRestException createExceptionFromValidations(String code, List<IValidationError> errors) {
    List<String> texts = new ArrayList<String>();
    for (IValidationError error : errors)
      texts.add(error.getErrorMessage());
    return new WSMRestException(code, new Object[] { String.join("; ", texts) });
  }

  /** WSM-27802 when validation found errors. */
  protected static void throwIfInvalid(IValidationContext vdCtx) throws WSMRestException {
    if (!vdCtx.getValidationErrors().isEmpty())
      throw createExceptionFromValidations("WSM-27802", vdCtx.getValidationErrors());
  }

  protected static void addError(IValidationContext vdCtx, String id, Object... args) {
    vdCtx.addError(new ValidationError(id, null, vdCtx.getProcessingContext(), args));
  }

  /** The text of a key, recording an error when it is absent. */
  protected static String required(IValidationContext vdCtx, JsonNode json, String key) throws WSMRestException {
    String value = RestUtil.getString(json, key);
    if (value == null)
      addError(vdCtx, "FIELD_REQUIRED", key);
    return value;
  }

  /** Records an error when a value is given that is not one of those allowed. */
  protected static void checkValue(IValidationContext vdCtx, String key, String value, String... allowed) {
    if (value != null && !Arrays.asList(allowed).contains(value))
      addError(vdCtx, "FIELD_VALUE_INVALID", key, value, String.join(", ", allowed));
  }

  /** Records an error when a key that identifies the object is given another value. */
  protected static void keepIdentity(IValidationContext vdCtx, JsonNode json, String key, String current)
    throws WSMRestException {
    String value = RestUtil.getString(json, key);
    if (value != null && !value.equals(current))
      addError(vdCtx, "FIELD_NOT_CHANGEABLE", key);
  }

  /** Records WSM-01874 for each key that holds something: its parts have their own resources. */
  protected static void rejectFields(IValidationContext vdCtx, JsonNode json, String... keys) {
    for (String key : keys) {
      JsonNode value = json.path(key);
      if (!value.isMissingNode() && !value.isNull() && !(value.isContainerNode() && value.isEmpty()) &&
          !(value.isTextual() && value.textValue().isEmpty()))
        addError(vdCtx, "WSM-01874", key);
    }
  }

  private TokenIssuerTrust findTrust(String trustName) throws WSMRestException {
    SearchCriterion criterion = criterion(trustName);
    String document = retrieve(criterion).get(criterion.getString());
    return (document == null) ? null : unmarshal(document);
  }

  private static SearchCriterion criterion(String trustName) {
    return new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, trustName);
  }

  private Map<String, String> retrieve(SearchCriterion criterion) throws WSMRestException {
    String expression = new SearchExpression().add(criterion).getString();
    IDocumentManager dm = documentManager();
    try {
      return dm.retrieveDocuments(expression, null);
    } catch (Exception e) {
      throw new WSMRestException("WSM-27851", new Object[] { expression, e.getMessage() }, e);
    }
  }

  private static TokenIssuerTrust unmarshal(String document) throws WSMRestException {
    try {
      return new TokenIssuerTrustMarshaller().unmarshal(document);
    } catch (Exception e) {
      throw new WSMRestException("WSM-27851", new Object[] { document, e.getMessage() }, e);
    }
  }

  private void write(TokenIssuerTrust trust, String mode) throws WSMRestException {
    IDocumentManager dm = documentManager();
    try {
      dm.writeDocuments(null, Collections.singletonList(new TokenIssuerTrustMarshaller().marshal(trust)), mode);
    } catch (Exception e) {
      throw new WSMRestException("WSM-27852", new Object[] { trust.getName(), e.getMessage() }, e);
    }
  }

  /** The document manager of the server that hosts the application. */
  static IDocumentManager documentManager() throws WSMRestException {
    try {
      return ServiceSupportFactory.getServerPlatformSupportFactory().getDocumentManager();
    } catch (PlatformSupportException e) {
      throw new WSMRestException(e);
    }
  }
}
