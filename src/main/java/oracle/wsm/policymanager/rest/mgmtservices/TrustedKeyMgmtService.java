package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.logging.Logger;

import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.impl.ValidationError;
import oracle.wsm.policymanager.repositoryvalidator.TrustedKeyRepositoryValidator;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.WSMRestConstants.CPCategory;
import oracle.wsm.policymanager.rest.WSMRestConstants.TrustedKeyKey;
import oracle.wsm.policymanager.rest.mappers.JSONTrustedKeyMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
import oracle.wsm.security.schema.trust.DiscoveryInfoType;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.KeyIdentifierType;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.schema.trust.TrustedKeysType;

/**
 * Management service for Trusted Keys.
 */
public class TrustedKeyMgmtService extends IssuerMgmtService
{
  private static final String CLASSNAME = TrustedKeyMgmtService.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  private TrustedKeyRepositoryValidator repoValidator = null;

  private KeyIdentifierMgmtService keyIdentifierMgmtServ = null;

  /**
   * No-Arg Constructor
   */
  public TrustedKeyMgmtService()
  {
    super();
  }

  /**
   * Created on first use and reused by this instance afterwards. Subclasses can override this
   * method to supply another service.
   */
  protected KeyIdentifierMgmtService getKeyIdentifierMgmtService()
  {
    if (keyIdentifierMgmtServ == null)
      keyIdentifierMgmtServ  = new KeyIdentifierMgmtService();
    return keyIdentifierMgmtServ;
  }

  /**
   * Validates the TrustedKey JSON object.
   * 
   * @param jsonTKey
   *          TrustedKey JSON to be validated.
   * @return false if any of validations on fields failed.
   * @throws WSMRestException 
   */
  protected boolean validateTrustedKeyJson(IValidationContext vdCtx, String tokenType, JsonNode jsonTKey) throws WSMRestException
  {
    boolean isValid = true;
    String mdurl = RestUtil.getString(jsonTKey, TrustedKeyKey.MDURL);
    String refreshInterval = RestUtil.getString(jsonTKey,
        TrustedKeyKey.REFRESHINTERVAL);
    String trustType = RestUtil.getString(jsonTKey, TrustedKeyKey.TRUSTTYPE);
    
    if (!getTrustedKeyRepoValidator().validateTrustedKey(vdCtx, tokenType, mdurl, refreshInterval, trustType))
      isValid = false;

    List<IValidationError> vErrors = vdCtx.getValidationErrors();
    
    // Any error already in the context stops validation here, so key identifiers are checked only
    // against an mdurl, refresh interval and trust that passed.
    if (vErrors != null && !vErrors.isEmpty())
      return false;

    ArrayNode kIds = RestUtil.getArrayNode(jsonTKey, TrustedKeyKey.KEYIDENTIFIERS);
    
    // Key identifiers are validated together with the mdurl, which is why the field checks above
    // must succeed first.
    if (!getKeyIdentifierMgmtService().validateKeyIdentifiersJson(vdCtx, tokenType,
        mdurl, kIds))
      isValid = false;
    return isValid;
  }

  protected boolean validateTrustedKeyJsonDiff(IValidationContext vdCtx, String tokenType, JsonNode jsonTKeyDiff) throws WSMRestException
  {
    boolean isValid = true;
    
    //
    // Check for mdurl
    //
    if (!RestUtil.hasEmptyTextValue(jsonTKeyDiff, TrustedKeyKey.MDURL)) {
      String mdurl = RestUtil.getString(jsonTKeyDiff, TrustedKeyKey.MDURL);
      if (!getTrustedKeyRepoValidator().validateTrustedKeyMDURL(vdCtx, tokenType, mdurl))
        isValid = false;
    }
    
    //
    // Check for refreshinterval
    //
    if (!RestUtil.hasEmptyTextValue(jsonTKeyDiff, TrustedKeyKey.REFRESHINTERVAL)) {
      String refreshInterval = RestUtil.getString(jsonTKeyDiff,
          TrustedKeyKey.REFRESHINTERVAL);
      if (!getTrustedKeyRepoValidator().validateTrustedKeyRefreshInterval(vdCtx, tokenType, refreshInterval))
        isValid = false;
    }
    
    //
    // Check for trust
    //
    if (!RestUtil.hasEmptyTextValue(jsonTKeyDiff, TrustedKeyKey.TRUSTTYPE)) {
      String trustType = RestUtil.getString(jsonTKeyDiff, TrustedKeyKey.TRUSTTYPE);
      if (!getTrustedKeyRepoValidator().validateTrustedKeyTrustType(vdCtx, tokenType, trustType))
        isValid = false;
    }
    
    //
    // Cannot reset the keyidentifiers array through PUT request on the parent entity 
    //
    JsonNode kIdsArray = RestUtil.getArrayNodeAllowNull(jsonTKeyDiff, TrustedKeyKey.KEYIDENTIFIERS);
    // Key identifiers are managed through their own entity. An absent or empty array is accepted,
    // but a non-empty one is rejected with WSM-01874.
    if (kIdsArray != null && kIdsArray.size() > 0)
    { 
      IValidationError ve = new ValidationError("WSM-01874", null,
          vdCtx.getProcessingContext(), new Object[] { TrustedKeyKey.KEYIDENTIFIERS });
      vdCtx.addError(ve);
      isValid = false;
    }
    
    return isValid;
  }

  /**
   * Create a new trusted key for a  TokenIssuerTrust
   * 
   * @param trustName
   *          Name of the trust Document.
   * @param issuerName
   *          Name of the issuer.
   * @param tokenType
   *          Name of the token type.
   * @param tobeAddedTrustedKey
   *          JsonNode representation of TrustedKey to be added.
   *          
   * @return the status object after successfully creating the new TrustedKey.
   * @throws WSMRestException 
   */
  public ObjectNode addTrustedKey(String trustName, String issuerName, String tokenType,
      JsonNode tobeAddedTrustedKey) throws WSMRestException
  {
    LOGGER.entering(CLASSNAME, "addTrustedKey", new Object[] { trustName, issuerName, tokenType,
      tobeAddedTrustedKey });
    
    // A new context per request keeps validation errors from one call out of another.
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);
    TokenIssuerTrust trust = null;
    
    ObjectNode statusObjNode = null;
    try {
      //
      // Validate whether trust already exists, locateTheTrust API will throw appropriate exception
      //
      trust = locateTheTrust(trustName);
      
      //
      // Validate whether issuer exists, locateTheIssuer API will throw appropriate exception
      //
      Issuer theIssuer = locateTheIssuer(trust, issuerName, tokenType);
      
      //
      // Validate TrustedKey JSON
      //
      validateTrustedKeyJson(vdCtx, tokenType, tobeAddedTrustedKey);
      // The boolean result of validation is not used. The errors collected in the context decide
      // whether the request fails.
      List<IValidationError> vErrors = vdCtx.getValidationErrors();
      
      //
      // Make sure validation for tobeAdded TrustedKey succeeded
      //
      if ((vErrors != null && !vErrors.isEmpty())) {
        throw createExceptionFromValidations("WSM-27802", vErrors);
      }
      
      //
      // If theIssuer contains TrustedKeysType, it means already exists, throw an exception
      //
      TrustedKeysType existingTrustedKey = theIssuer.getTrustedKeys();
      // POST only creates a trusted key. An issuer that already has one is rejected with
      // WSM-27858, and changes go through updateTrustedKey.
      if (existingTrustedKey != null)
        throw new WSMRestException("WSM-27858", new Object[] {issuerName});
      
      //
      // Convert JSON to TrustedKeysType and update existing trust document
      //
      TrustedKeysType trustedKeysType = JSONTrustedKeyMapper.mapTrustedKeyFromJSONToSCA(tobeAddedTrustedKey);
      // The trusted key is attached to the issuer in memory, and the whole trust document is then
      // written back.
      theIssuer.setTrustedKeys(trustedKeysType);
      
      //
      // Update to the repository
      // 
      updateTrustToRepository(trust);
      
      // The status code and message key identify a successful POST of a trusted key.
      statusObjNode = ResultStatusHelper.createStatusObjNode("20071",
          "TRUSTEDKEY_MSG_SUCCEEDED_POST");
    }
    finally {
      LOGGER.exiting(CLASSNAME, "addTrustedKey", statusObjNode);
    }
    return statusObjNode;
  }

  /**
   * Fetch the TrustedKey for TokenIssuerTrust
   * 
   * @param trustName
   *          Name of the trust Document.
   * @param issuerName
   *          Name of the issuer.
   * @param tokenType
   *          Name of the token type.
   *          
   * @return the requested TrustedKey
   * @throws WSMRestException 
   */
  public ObjectNode getTrustedKeyNode(String trustName, String issuerName, String tokenType) throws WSMRestException
  {
    LOGGER.entering(CLASSNAME, "getTrustedKeyNode", new Object[] { trustName, issuerName,
        tokenType });
    
    ObjectNode tKeyJson = null;
    try {
      // Throws instead of returning null when the trust, the issuer or the trusted key does not
      // exist.
      TrustedKeysType tKey = locateTheTrustedKey(trustName, issuerName, tokenType);
      
      //
      // Create the JSON 
      //
      tKeyJson = JSONTrustedKeyMapper.mapTrustedKeyFromSCAToJSON(tKey);
    }
    finally {
      LOGGER.exiting(CLASSNAME, "getTrustedKeyNode", tKeyJson);
    }
    return tKeyJson;
  }
  
  /**
   * Looks up the trust by name and then delegates to the overload that takes the trust document.
   */
  protected TrustedKeysType locateTheTrustedKey(String trustName, String issuerName, String tokenType) throws WSMRestException
  {
    //
    // locateTheTrust API will throw appropriate exception if trust doesn't exist
    //
    TokenIssuerTrust trust = locateTheTrust(trustName);
    return locateTheTrustedKey(trust, issuerName, tokenType);
  }

  protected TrustedKeysType locateTheTrustedKey(TokenIssuerTrust trust, String issuerName, String tokenType) throws WSMRestException
  {
    LOGGER.entering(CLASSNAME, "locateTheTrustedKey", new Object[] {trust,
        issuerName, tokenType });
    
    TrustedKeysType theTKey = null;
    try {
      //
      // Locate the issuer, locateTheIssuer will throw appropriate exception if
      // if the issuer doesn't exist
      //
      Issuer theIssuer = locateTheIssuer(trust, issuerName, tokenType);      

      theTKey = theIssuer.getTrustedKeys();
      // Callers never receive null. A missing trusted key is reported as WSM-27857 with the issuer
      // name and token type.
      if (theTKey == null)
        throw new WSMRestException("WSM-27857", new Object[] {issuerName, tokenType});

      return theTKey;
     }
    finally {
      LOGGER.exiting(CLASSNAME, "locateTheTrustedKey", theTKey);
    }    
  }

  /**
   * Delete the TrustedKey for TokenIssuerTrust
   * 
   * @param trustName
   *          Name of the trust Document.
   * @param issuerName
   *          Name of the issuer.
   * @param tokenType
   *          Name of the token type.
   *          
   * @return the status object after successfully deleting the TrustedKey
   * @throws WSMRestException 
   */
  public ObjectNode deleteTrustedKey(String trustName, String issuerName, String tokenType) throws WSMRestException
  {
    LOGGER.entering(CLASSNAME, "deleteTrustedKey", new Object[] { trustName, issuerName,
        tokenType });
    
    TokenIssuerTrust trust = null;
    ObjectNode statusObjNode = null;
    try {
      //
      // locateTheTrust API will throw appropriate exception if trust doesn't exist
      //
      trust = locateTheTrust(trustName);
      
      //
      // Locate the issuer, locateTheIssuer will throw appropriate exception if
      // if the issuer doesn't exist
      //
      Issuer theIssuer = locateTheIssuer(trust, issuerName, tokenType);      
      
      //
      // If theIssuer.getTrustdKeys() return null, it menas TrustedKey doesn't
      // exist, throw an exception
      //
      TrustedKeysType existingTrustedKey = theIssuer.getTrustedKeys();
      // The missing-key check comes before the discovery info check, so a missing key is reported
      // as WSM-27859 even when discovery info exists.
      if (existingTrustedKey == null )
        throw new WSMRestException("WSM-27859", new Object[] {issuerName, tokenType});
      
      //
      // Before deleting the existing TrustedKey, it needs to check whether
      // discoverinfo ref exists, if so throw an exception 
      //      
      if ((theIssuer.getDiscoveryInfo() != null))
        throw new WSMRestException("WSM-27904", new Object[] {"TrustedKey", "discoveryinfo"});
      
      //
      // Delete the existing TrustedKey and update to the repository
      //
      theIssuer.setTrustedKeys(null);     
      updateTrustToRepository(trust);      
 
      // The status code and message key identify a successful DELETE of a trusted key.
      statusObjNode = ResultStatusHelper.createStatusObjNode("20074",
          "TRUSTEDKEY_MSG_SUCCEEDED_DELETE");
    }
    finally {
      LOGGER.exiting(CLASSNAME, "deleteTrustedKey", statusObjNode);
    }
    return statusObjNode;
  }

  /**
   * Update a TrustedKey for TokenIssuerTrust
   * 
   * @param trustName
   *          Name of the trust Document.
   * @param issuerName
   *          Name of the issuer.
   * @param tokenType
   *          Name of the token type.
   *          
   * @return the status object after successfully updating the TrustedKey
   * @throws WSMRestException 
   */
  public ObjectNode updateTrustedKey(String trustName, String issuerName, String tokenType, JsonNode tKeyDiff) throws WSMRestException
  {
    LOGGER.entering(CLASSNAME, "updateTrustedKey", new Object[] {trustName, issuerName, tokenType, tKeyDiff});
    
    //
    // locateTheTrust API will throw appropriate exception if trust doesn't exist
    //
    TokenIssuerTrust trust = locateTheTrust(trustName);
     
    //
    // Locate the issuer, locateTheIssuer will throw appropriate exception if
    // if the issuer doesn't exist
    //
    Issuer theIssuer = locateTheIssuer(trust, issuerName, tokenType);
 
    //
    // Existing TrustedKey and discovery info of the issuer
    //
    TrustedKeysType existingTrustedKey = theIssuer.getTrustedKeys();
    if (existingTrustedKey == null)
      throw new WSMRestException("WSM-27857", new Object[] {issuerName, tokenType});
    // Discovery info is read before validation and passed along with the diff.
    DiscoveryInfoType di = theIssuer.getDiscoveryInfo();
    
    IValidationContext vdCtx = RestUtil.createValidationContext(CPCategory.TOKENISSUERTRUST);

    ObjectNode statusObjNode = null;
    try {
      //
      // TrustedKey Json diff validation
      //
      validateTrustedKeyJsonDiff(vdCtx, tokenType, tKeyDiff);     
      List<IValidationError> vErrors = vdCtx.getValidationErrors();
      
      //
      // Make sure validation succeeded
      //
      if ((vErrors != null && !vErrors.isEmpty())) {
        throw createExceptionFromValidations("WSM-27802", vErrors);
      }
      
      //
      // Update with tKeyDiff
      //
      RestUtil.getStringAcceptEmpty(tKeyDiff, TrustedKeyKey.MDURL);
      RestUtil.getStringAcceptEmpty(tKeyDiff, TrustedKeyKey.KEYSTYPE);
      RestUtil.getStringAcceptEmpty(tKeyDiff, TrustedKeyKey.KEYS);
      
      // The existing key is modified in place, and the returned object is not used here.
      trustedKeyResetExistingWithDiff(existingTrustedKey, tKeyDiff, di);
      
      //
      // Check whether existingTrustedKey is empty, if it is set theIssuer's TrustedKeysType to null
      // When the validation succeeds and all the fields are removed from PUT request body the
      // existingTrustedKey needs to be reset to null of TrustedKeysType
      //
      if (isTrustedKeyEmpty(existingTrustedKey))
        theIssuer.setTrustedKeys(null);
      
      updateTrustToRepository(trust);
      
      // The status code and message key identify a successful PUT of a trusted key.
      statusObjNode = ResultStatusHelper.createStatusObjNode("20072",
          "TRUSTEDKEY_MSG_SUCCEEDED_PUT");
    }
    finally {
      LOGGER.exiting(CLASSNAME, "updateTrustedKey", statusObjNode);
    }
    return statusObjNode;
  }
  
  /**
   * A key is empty when it has no key identifiers and no non-empty mdurl. Its keys element must
   * also be absent or have trust, type, value and refresh interval all null or empty. The value is
   * an array, so its length is checked. The argument must not be null.
   */
  protected boolean isTrustedKeyEmpty(TrustedKeysType trustedKey)
  {
    List<KeyIdentifierType> idfs = trustedKey.getKeyIdentifier();
    String mdurl = trustedKey.getMdURL();

    return !((idfs != null && !idfs.isEmpty()) || (mdurl != null && !mdurl.isEmpty()) || (trustedKey
        .getKeys() != null && ((trustedKey.getKeys().getTrust() != null && !trustedKey.getKeys()
        .getTrust().isEmpty())
        || (trustedKey.getKeys().getType() != null && !trustedKey.getKeys().getType().isEmpty())
        || (trustedKey.getKeys().getValue() != null && trustedKey.getKeys().getValue().length != 0) || (trustedKey
          .getKeys().getRefreshInterval() != null && !trustedKey.getKeys().getRefreshInterval()
          .isEmpty()))));
  }

  /**
   * Changes the existing key in place. It returns that same object when any field changed and null
   * when nothing did. A field missing from the diff is left alone. A field holding an empty string
   * is cleared to null. A field holding a value equal to the current one counts as no change.
   */
  private TrustedKeysType trustedKeyResetExistingWithDiff(TrustedKeysType existingTKey,
      JsonNode diffTKeyNode, DiscoveryInfoType di) throws WSMRestException
  {
    LOGGER.entering(CLASSNAME, "trustedKeyResetExistingWithDiff", new Object[] {existingTKey, diffTKeyNode});

    boolean changed = false;
    boolean refetch = false;

    try {
      //
      // Process mdurl
      //
      if (diffTKeyNode.has(TrustedKeyKey.MDURL)) {
        String newVal = RestUtil.getStringAcceptEmpty(diffTKeyNode,
            TrustedKeyKey.MDURL);
        if (newVal.isEmpty()) {
          existingTKey.setMdURL(null);
          changed = true;
        }
        else {
          if (!newVal.equals(existingTKey.getMdURL())) {
            existingTKey.setMdURL(newVal);
            changed = true;
            // Only a switch to a different non-empty mdurl sets refetch. Clearing mdurl leaves the
            // existing key identifiers in place.
            refetch = true;
          }
        }
      }

      //
      // Process refresh interval
      //
      if (diffTKeyNode.has(TrustedKeyKey.REFRESHINTERVAL)) {
        String newVal = RestUtil.getStringAcceptEmpty(diffTKeyNode,
            TrustedKeyKey.REFRESHINTERVAL);
        // A key made with only an mdurl may have no keys element yet.
        if (existingTKey.getKeys() == null)
          existingTKey.setKeys(new TrustedKeysType.Keys());
        if (newVal.isEmpty()) {
          existingTKey.getKeys().setRefreshInterval(null);
          changed = true;
        }
        else {
          if (!newVal.equals(existingTKey.getKeys().getRefreshInterval())) {
            existingTKey.getKeys().setRefreshInterval(newVal);
            changed = true;
          }
        }
      }

      //
      // Process trust type
      //
      if (diffTKeyNode.has(TrustedKeyKey.TRUSTTYPE)) {
        String newVal = RestUtil.getStringAcceptEmpty(diffTKeyNode,
            TrustedKeyKey.TRUSTTYPE);
        if (existingTKey.getKeys() == null)
          existingTKey.setKeys(new TrustedKeysType.Keys());
        if (newVal.isEmpty()) {
          existingTKey.getKeys().setTrust(null);
          changed = true;
        }
        else {
          if (!newVal.equals(existingTKey.getKeys().getTrust())) {
            existingTKey.getKeys().setTrust(newVal);
            changed = true;
          }
        }
      }
    }
    finally {
      LOGGER.exiting(CLASSNAME, "trustedKeyResetExistingWithDiff", existingTKey);
    }
    
    //
    // Construct return object
    //
    if (changed) {
      if (refetch) {
        // This runs after the finally block, so the exiting log entry shows the identifiers before
        // they are cleared.
        existingTKey.getKeyIdentifier().clear();
      }
      return existingTKey;
    }
    else
      return null;
  }

  /**
   * Created on first use and reused by this instance, like the key identifier service.
   */
  protected TrustedKeyRepositoryValidator getTrustedKeyRepoValidator()
  {
    if (repoValidator == null)
      repoValidator = new TrustedKeyRepositoryValidator();
    return repoValidator;
  }
}
