package oracle.wsm.policymanager.rest.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.ws.rs.core.Response;

import oracle.wsm.common.exception.BaseException;
import oracle.wsm.common.platformsupport.PlatformSupportException;
import oracle.wsm.common.platformsupport.ServiceSupportFactory;
import oracle.wsm.common.platformsupport.services.IPlatformSupport;
import oracle.wsm.common.util.CommonUtil;
import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.impl.ValidationContext;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.dtos.BaseDTO;
import oracle.wsm.policymanager.rest.logging.WSMRestMessageLogger;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;

/**
 * All of the REST util functions.
 *
 */
public class RestUtil {

  // The substitute for "/" in names.
  private static final String SLASH_REPLACER = "@@";

  // Escape string of slash.
  private static final String SLASH_ESCAPECHAR = "%2F";

  private static final String CLASSNAME = RestUtil.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /**
   * Maps a policy-set failure to an HTTP response. The checks run in order and the first match
   * wins. WSM-27816 is also in userBadRequestErrors(), so here it gives 404, while
   * createResponseFromException gives 400 for it.
   */
  public static Response createResponseForPSFromException(String failedStatusCode,
      WSMRestException e) {
    Response resp = null;

    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.log(Level.FINEST, "PolicySet failedStatusCode:" + failedStatusCode + ", exception:" +
          e);

    // WSM-27892 is checked before every other code and always produces 403 Forbidden.
    if ("WSM-27892".equals(e.getErrorCode()))
      resp = RestUtil.createUnauthorizedResponse(failedStatusCode, e);
    // If error code is not found, return 404.
    else if (("WSM-27816".equals(e.getErrorCode()))
        || ("WSM-27905".equals(e.getErrorCode())))
      resp = RestUtil.createNotFoundResponse(failedStatusCode, e);
    else if (RestUtil.isExceptionCausedByBadRequest(e))
      resp = RestUtil.createBadRequestResponse(failedStatusCode, e);
    else
      resp = RestUtil.createInternalServerErrorResponse(failedStatusCode, e);

    return resp;
  }

  /**
   * General mapping: 403 for WSM-27892, 400 for bad-request codes or JSON parse failures, and 500
   * for everything else. It has no 404 case.
   */
  public static Response createResponseFromException(String failedStatusCode, WSMRestException e) {
    Response resp = null;

    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.log(Level.FINEST, "failedStatusCode:" + failedStatusCode + ", exception:" + e);
    if ("WSM-27892".equals(e.getErrorCode()))
      resp = RestUtil.createUnauthorizedResponse(failedStatusCode, e);
    else if (RestUtil.isExceptionCausedByBadRequest(e))
      resp = RestUtil.createBadRequestResponse(failedStatusCode, e);
    else
      resp = RestUtil.createInternalServerErrorResponse(failedStatusCode, e);

    return resp;
  }

  /**
   * WSM-27850 is in userBadRequestErrors() too, but it is tested first here, so trust calls answer
   * 404 for it instead of 400.
   */
  public static Response createResponseForTrustFromException(String failedStatusCode,
      WSMRestException e) {
    Response resp = null;

    if ("WSM-27892".equals(e.getErrorCode()))
      resp = RestUtil.createUnauthorizedResponse(failedStatusCode, e);
    else if ("WSM-27850".equals(e.getErrorCode()))
      resp = RestUtil.createNotFoundResponse(failedStatusCode, e);
    else if (RestUtil.isExceptionCausedByBadRequest(e))
      resp = RestUtil.createBadRequestResponse(failedStatusCode, e);
    else
      resp = RestUtil.createInternalServerErrorResponse(failedStatusCode, e);

    return resp;
  }

  /**
   * Takes any Throwable, so errors that are not WSMRestException can still become a 500 body.
   */
  public static Response createInternalServerErrorResponse(String failedStatusCode, Throwable e) {
    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
    Response response =
      Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(statusObjNode.toString()).build();
    return response;
  }

  public static Response createNotFoundResponse(String failedStatusCode, WSMRestException e) {
    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
    Response response = Response.status(Response.Status.NOT_FOUND).entity(statusObjNode.toString()).build();
    return response;
  }

  public static Response createUnauthorizedResponse(String failedStatusCode, WSMRestException e) {
    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
    Response response = Response.status(Response.Status.FORBIDDEN).entity(statusObjNode.toString()).build();
    return response;
  }

  public static Response createBadRequestResponse(String failedStatusCode, WSMRestException e) {
    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
    Response response = Response.status(Response.Status.BAD_REQUEST).entity(statusObjNode.toString()).build();
    return response;
  }

  /**
   * Builds the JSON error body and also writes a severe API-level log entry, so every error
   * response built here is logged.
   */
  public static ObjectNode createResponseObjectNode(String failedStatusCode, Throwable e) {
    String rootCauseErrorCode = null;
    if (e instanceof WSMRestException)
      rootCauseErrorCode = ((WSMRestException) e).getErrorCode();

    // The root cause's error code replaces the top exception's code whenever the root is a
    // BaseException, so the innermost known code is reported.
    Throwable rootCause = getRootCause(e);
    if (rootCause != null && (rootCause instanceof BaseException))
      rootCauseErrorCode = ((BaseException) rootCause).getErrorCode();

    String topCauseMsg = e.getLocalizedMessage();
    String combinedMsg = topCauseMsg;

    // The root-cause text is appended only when the chain has more than one link. A lone exception
    // contributes its own message once.
    if (rootCause != e)
      combinedMsg +=
          ". There is a system internal error and the root cause is: " +
          rootCause.getLocalizedMessage();

    // Replace line separator with empty string.
    combinedMsg = combinedMsg.replaceAll("\\n|\\r", "").trim();

    ObjectNode statusObjNode =
      ResultStatusHelper.createStatusObjNodeFromExceptionMsg(failedStatusCode, rootCauseErrorCode,
                                                             combinedMsg);

    WSMRestMessageLogger.severeAPILevelLog(statusObjNode, e);
    return statusObjNode;
  }

  /**
   * Looks only at the top exception and the root cause. Codes on wrappers in between are not
   * checked.
   */
  public static boolean isExceptionCausedByBadRequest(WSMRestException e) {
    if (e == null)
      return false;

    if (userBadRequestErrors().contains(e.getErrorCode()))
      return true;

    Throwable rootCause = getRootCause(e);

    // Any Jackson parse or mapping failure at the bottom of the chain counts as a client error
    // (400).
    if (rootCause instanceof JsonProcessingException)
      return true;

    else if (rootCause instanceof WSMRestException) {
      WSMRestException wre = (WSMRestException) rootCause;

      if (userBadRequestErrors().contains(wre.getErrorCode()))
        return true;

      return false;
    } else
      return false;

  }

  /**
   * A new list is built on each call. Callers may change it without affecting others, but
   * contains() is a linear scan over about seventy entries.
   */
  public static List<String> userBadRequestErrors() {
    List<String> errors = new ArrayList<String>();

    errors.add("WSM-27802");
    errors.add("WSM-27810");
    errors.add("WSM-27812");
    errors.add("WSM-27823");
    errors.add("WSM-27821");
    errors.add("WSM-27820");
    errors.add("WSM-27822");
    errors.add("WSM-27824");
    errors.add("WSM-27825");
    errors.add("WSM-27816");
    errors.add("WSM-27893");
    errors.add("WSM-27835");
    errors.add("WSM-27836");
    errors.add("WSM-27827");
    errors.add("WSM-27828");
    errors.add("WSM-27831");
    errors.add("WSM-27832");
    errors.add("WSM-27843");
    errors.add("WSM-27844");
    errors.add("WSM-27849");
    errors.add("WSM-27850");
    errors.add("WSM-27894");
    errors.add("WSM-27853");
    errors.add("WSM-27854");
    errors.add("WSM-27855");
    errors.add("WSM-27856");
    errors.add("WSM-27857");
    errors.add("WSM-27858");
    errors.add("WSM-27859");
    errors.add("WSM-27904");
    errors.add("WSM-27897");
    errors.add("WSM-27898");
    errors.add("WSM-27899");
    errors.add("WSM-27900");
    errors.add("WSM-27860");
    errors.add("WSM-27861");
    errors.add("WSM-27862");
    errors.add("WSM-27863");
    errors.add("WSM-27864");
    errors.add("WSM-27865");
    errors.add("WSM-27866");
    errors.add("WSM-27867");
    errors.add("WSM-27868");
    errors.add("WSM-27871");
    errors.add("WSM-27873");
    errors.add("WSM-27869");
    errors.add("WSM-27870");
    errors.add("WSM-27872");
    errors.add("WSM-27895");
    errors.add("WSM-27876");
    errors.add("WSM-27874");
    errors.add("WSM-27875");
    errors.add("WSM-27877");
    errors.add("WSM-27889");
    errors.add("WSM-27891");
    errors.add("WSM-27890");
    errors.add("WSM-27882");
    errors.add("WSM-27881");
    errors.add("WSM-27883");
    errors.add("WSM-27879");
    errors.add("WSM-27878");
    errors.add("WSM-27880");
    errors.add("WSM-27886");
    errors.add("WSM-27885");
    errors.add("WSM-27884");
    errors.add("WSM-27887");
    errors.add("WSM-27902");
    errors.add("WSM-27901");
    errors.add("WSM-27903");
    return errors;
  }

  /**
   * Follows getCause() until it returns null or the exception itself. The argument must be
   * non-null. The result is e when e has no cause.
   */
  public static Throwable getRootCause(Throwable e) {
    Throwable cause = null;
    Throwable result = e;
    while (null != (cause = result.getCause()) && (result != cause))
      result = cause;
    return result;
  }

  /**
   * The ObjectNode is passed as the entity itself, not as a string, so the JAX-RS provider
   * serializes it. A null node gives a response with no body.
   */
  public static Response createResponse(Response.Status responseStatus, ObjectNode jsonResultObj) {
    Response response = null; 

    if (jsonResultObj != null) {
      response = Response.status(responseStatus).entity(jsonResultObj).build();
    } else {
      response = Response.status(responseStatus).build();
    }
    return response;
  }

  public static Response createSuccResponsePolicySetCreated(List<String> names) {
    ObjectNode statusObjNode =
      ResultStatusHelper.createStatusObjNode("20001", "POLICYSET_MSG_SUCCEEDED_POST", names);

    Response response = Response.status(Response.Status.CREATED).entity(statusObjNode.toString()).build();

    return response;
  }

  public static Response createSuccResponsePolicySetDeleted(Set<String> names) {
    ObjectNode statusObjNode =
      ResultStatusHelper.createStatusObjNode("20004", "POLICYSET_MSG_SUCCEEDED_DELETE", names);

    Response response = Response.status(Response.Status.OK).entity(statusObjNode.toString()).build();

    return response;
  }


  /**
   * Create an empty array node.
   *
   * @return
   */
  public static ArrayNode createArrayNode() {
    ObjectMapper mapper = new ObjectMapper();
    return mapper.createArrayNode();
  }

  /**
   * Generate JsonNode from string.
   *
   * @param jsonStr
   * @return
   */
  public static JsonNode constructJsonNodeFromStr(String jsonStr) throws WSMRestException {
    JsonNode jsonNode = null;
    try {
      ObjectMapper mapper = new ObjectMapper();
      // JsonProcessingException extends IOException, so it is caught first. Both paths report the
      // same code with the input text.
      jsonNode = mapper.readTree(jsonStr);
    } catch (JsonProcessingException e) {
      throw new WSMRestException("WSM-27823",
                                 new Object[] { jsonStr }, e);
    } catch (IOException e) {
      throw new WSMRestException("WSM-27823",
                                 new Object[] { jsonStr }, e);
    }
    return jsonNode;
  }

  /**
   * Get the string of JsonNode by Key.
   *
   * @param jsonNode
   * @param key
   * @return
   * @throws WSMRestException
   */
  public static String getString(JsonNode jsonNode, String key) throws WSMRestException {
    // A null key is rejected, a missing key yields null, and a key that is present must hold
    // non-empty text. For example, {} gives null, while {"k":""}, {"k":5} and {"k":null} all throw
    // WSM-27820.
    if (key == null) {
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });
    }

    // has() is true for an explicit JSON null, so {"k":null} passes this check and throws below
    // instead of returning null.
    if (!jsonNode.has(key))
      return null;

    JsonNode valNode = jsonNode.path(key);
    if ((valNode.isMissingNode()) || (!valNode.isValueNode()) || (!valNode.isTextual()) ||
        valNode.isNull() ||
        valNode.textValue().isEmpty()) {
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });
    }

    return valNode.asText();
  }

  /**
   * Get the string of JsonNode by Key. For some cases, empty string is ok.
   *
   * @param jsonNode
   * @param key
   * @return
   * @throws WSMRestException
   */
  public static String getStringAcceptEmpty(JsonNode jsonNode,
                                            String key) throws WSMRestException {
    if (key == null) {
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });
    }

    if (!jsonNode.has(key))
      return null;

    JsonNode valNode = jsonNode.path(key);
    if ((valNode.isMissingNode()) || (!valNode.isValueNode()) || (!valNode.isTextual()) ||
        valNode.isNull()) {
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });
    }

    return valNode.asText();
  }

  /**
   * Whether the value of JsonNode by Key is an empty string.
   *
   * @param jsonNode
   * @param key
   * @return
   * @throws WSMRestException
   */
  public static boolean hasEmptyTextValue(JsonNode jsonNode, String key) throws WSMRestException {
    if (key == null) {
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });
    }

    if (!jsonNode.has(key))
      return false;

    JsonNode valNode = jsonNode.path(key);
    if ((valNode.isTextual() && valNode.textValue().isEmpty()))
      return true;

    return false;
  }

  /**
   * Get the JsonArray of JsonNode by Key.
   *
   * @param jsonNode
   * @param key
   * @return
   * @throws WSMRestException
   */
  public static ArrayNode getArrayNode(JsonNode jsonNode, String key) throws WSMRestException {
    if (key == null) {
      throw new WSMRestException("WSM-27821",
                                 new Object[] { jsonNode, key });
    }

    if (!jsonNode.has(key))
      return null;
    JsonNode valNode = jsonNode.path(key);
    if ((valNode.isMissingNode()) || (!valNode.isArray()))
      throw new WSMRestException("WSM-27821",
                                 new Object[] { jsonNode, key });

    return (ArrayNode) valNode;
  }

  /**
   * Unlike getArrayNode, an explicit JSON null is returned as a NullNode, not as Java null.
   * Callers can therefore tell an absent key (null) from {"k":null} (a node whose isNull() is
   * true).
   */
  public static JsonNode getArrayNodeAllowNull(JsonNode jsonNode,
                                               String key) throws WSMRestException {
    if (key == null) {
      throw new WSMRestException("WSM-27821",
                                 new Object[] { jsonNode, key });
    }

    if (!jsonNode.has(key))
      return null;
    JsonNode valNode = jsonNode.path(key);
    if ((valNode.isMissingNode()) || ((!valNode.isNull()) && (!valNode.isArray())))
      throw new WSMRestException("WSM-27821",
                                 new Object[] { jsonNode, key });

    return valNode;
  }

  /**
   * Get the JsonObject of JsonNode by Index.
   *
   * @param arrayNode
   * @param index
   * @return
   * @throws WSMRestException
   */
  public static ObjectNode getObjectNodeOfArray(ArrayNode arrayNode, int index) throws WSMRestException {
    JsonNode valNode = arrayNode.get(index);
    if ((valNode.isNull()) || (valNode.isMissingNode()) || (!valNode.isObject())) {
      throw new WSMRestException("WSM-27822",
                                 new Object[] { arrayNode, index });
    }
    return (ObjectNode) valNode;
  }


  public static ObjectNode getObjectNode(JsonNode jsonNode, String key) throws WSMRestException {
    if (key == null) {
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });
    }

    if (!jsonNode.has(key))
      return null;
    JsonNode valNode = jsonNode.path(key);
    if ((valNode.isMissingNode()) || (!valNode.isObject()))
      throw new WSMRestException("WSM-27820",
                                 new Object[] { key, jsonNode });

    return (ObjectNode) valNode;
  }

  /**
   * Get the string of JsonNode by Index.
   *
   * @param arrayNode
   * @param index
   * @return
   * @throws WSMRestException
   */
  public static String getValueNodeOfArray(ArrayNode arrayNode, int index) throws WSMRestException {
    JsonNode valNode = arrayNode.get(index);
    if ((valNode.isNull()) || (valNode.isMissingNode()) || (!valNode.isValueNode()) ||
        (!valNode.isTextual())) {
      throw new WSMRestException("WSM-27822",
                                 new Object[] { arrayNode, index });
    }

    return valNode.asText();
  }

  /**
   * Convert the DTO Object to a json string.
   *
   * @param dtoObj
   * @return
   */
  public static String converDTOObjToJsonString(Object dtoObj) throws WSMRestException {
    String jsonStr = null;
    ObjectMapper mapper = new ObjectMapper();
    try {
      jsonStr = mapper.writeValueAsString(dtoObj);
    } catch (JsonProcessingException e) {
      throw new WSMRestException("WSM-27823",
                                 new Object[] { dtoObj }, e);
    }
    return jsonStr;
  }

  /**
   * Convert JSON Node to DTO Object.
   *
   * @param jsonNode
   * @param tr
   * @return
   */
  public static BaseDTO convertObjectNodeToDTOObj(JsonNode jsonNode,
                                                  TypeReference tr) throws WSMRestException {
    ObjectMapper mapper = new ObjectMapper();
    BaseDTO dtoObj = null;
    try {
      // Catches Exception, so both convertValue's IllegalArgumentException and a
      // ClassCastException from the BaseDTO cast become WSM-27906.
      dtoObj = (BaseDTO) mapper.convertValue(jsonNode, tr);
    } catch (Exception e) {
      throw new WSMRestException("WSM-27906",
                                 new Object[] { jsonNode }, e);
    }
    return dtoObj;
  }

  /**
   * Convert JSON Array to DTO Object.
   *
   * @param jsonArray
   * @param tr
   * @return
   */
  public static List<BaseDTO> convertArrayNodeToDTOList(ArrayNode jsonArray,
                                                        TypeReference tr) throws WSMRestException {
    ObjectMapper mapper = new ObjectMapper();
    List<BaseDTO> dtoList = null;
    try {
      // The list cast is unchecked. Elements whose type does not match tr surface only when a
      // caller reads them, not here.
      dtoList = (List<BaseDTO>) mapper.convertValue(jsonArray, tr);
    } catch (RuntimeException e) {
      throw new WSMRestException("WSM-27906",
                                 new Object[] { jsonArray }, e);
    }
    return dtoList;
  }

  /**
   * Return the localized message of resource bundle.
   *
   * @param code
   * @param logCode
   * @return
   */
  public static String getLocalizedMessage(String code, boolean logCode) {
    return CommonUtil.getLocalizedMessage("wsmrest", null, code,
                                          false, new Object[0]);
  }

  /**
   * construct the domain context info.
   *
   * @param platform
   * @param domain
   * @return
   * @throws WSMRestException
   */
  public static String buildDomainContext(String platform,
                                          String domain) throws WSMRestException {
    // A null platform or domain is filled in from the server platform support. For example,
    // platform "p" and domain "d" give "/p/d". The platform support is obtained even when both
    // arguments are given, so PlatformSupportException can still occur.
    String thePlatform = null;
    String theDomain = null;
    String theDomainCtx = null;
    LOGGER.entering(CLASSNAME, "buildDomainContext", new Object[] { platform, domain });
    try {
      IPlatformSupport support =
        ServiceSupportFactory.getServerPlatformSupportFactory();

      if (platform == null) {
        thePlatform = support.getPlatformName();
        if (domain == null)
          theDomain = support.getDomainName();
        else
          theDomain = domain;
      } else {
        thePlatform = platform;
        if (domain == null)
          theDomain = support.getDomainName();
        else
          theDomain = domain;
      }

      theDomainCtx = "/" + thePlatform + "/" + theDomain;
    } catch (PlatformSupportException e) {
      LOGGER.log(Level.FINE, "Unable to get information about current platform and domain context");
      throw new WSMRestException(e);
    } finally {
      LOGGER.exiting(CLASSNAME, "buildDomainContext", theDomainCtx);
    }
    return theDomainCtx;
  }

  /**
   * Expects "/platform/domain". For example, "/p/d" splits into ["", "p", "d"], which gives "p".
   * Without the leading slash, the wrong term is returned.
   */
  public static String getPlatformFromDomainContext(String domainCtx) {
    String[] terms = domainCtx.split("/");

    // The first term is EMPTY, because domainCtx always has the format "/platform/domain"
    return terms[1];
  }

  /**
   * For "/p/d" this returns "d". Anything after a third slash is dropped, so "/p/d/x" also gives
   * "d".
   */
  public static String getDomainFromDomainContext(String domainCtx) {
    String[] terms = domainCtx.split("/");

    // The first term is EMPTY, because domainCtx always has the format "/platform/domain"
    return terms[2];
  }

  public static String getLocalizedMessage(String code, boolean logCode, Object... params) {
    return CommonUtil.getLocalizedMessage("wsmrest", null, code,
                                          logCode, params);
  }


  /**
   * A null type selects the global policy sets. An unknown type gives WSM-27835, and a type whose
   * resource type is not a SubjectResourceType gives WSM-27836. Both codes map to 400.
   */
  public static SearchExpression formPolicySetsExpressionByType(String type) throws WSMRestException {
    SearchExpression polsetsExp = null;
    if (null == type)
      polsetsExp = new SearchExpression().add(SearchFactory.getGlobalPolicySets());
    else {
      ResourcePattern.SubjectType subjectType = ResourcePattern.SubjectType.getSubjectType(type);
      if (null == subjectType)
        throw new WSMRestException("WSM-27835",
                                   new Object[] { type });
      if (!(subjectType.getResourceType() instanceof SubjectResourceType))
        throw new WSMRestException("WSM-27836",
                                   new Object[] { type });
      polsetsExp =
          ((SubjectResourceType) subjectType.getResourceType()).getPolicySetExpression();
    }
    return polsetsExp;
  }


  /**
   * Whether two JsonNode Objects are equal.
   * 
   * @param ob1
   * @param ob2
   * @return
   */
  public static boolean jsonsAreEqual(JsonNode ob1, JsonNode ob2) {
    Object obj1Converted = convertJsonElement(ob1);
    Object obj2Converted = convertJsonElement(ob2);
    return obj1Converted.equals(obj2Converted);

  }

  /**
   * Convert JsonNode to java map or set.
   * 
   * @param elem
   * @return
   */
  public static Object convertJsonElement(Object elem) {
    if (elem instanceof ObjectNode) {
      ObjectNode obj = (ObjectNode) elem;
      Iterator<String> keys = obj.fieldNames();
      Map<String, Object> jsonMap = new HashMap<String, Object>();
      while (keys.hasNext()) {
        String key = keys.next();
        jsonMap.put(key, convertJsonElement(obj.get(key)));
      }
      return jsonMap;
    } else if (elem instanceof ArrayNode) {
      ArrayNode arr = (ArrayNode) elem;
      Set<Object> jsonSet = new HashSet<Object>();
      for (int i = 0; i < arr.size(); i++) {
        jsonSet.add(convertJsonElement(arr.get(i)));
      }
      return jsonSet;
    } else {
      return elem;
    }
  }

  /**
   * Create validation context for runtime validation purpose.
   */
  public static IValidationContext createValidationContext(String processingCtx) {
    // The validation level is always the fixed policy level. Only the processing context varies.
    Map<String, Object> ctxCfg = new HashMap<String, Object>();
    ctxCfg.put("level",
               "ORACLE_WSPOLICY_LEVEL");
    IValidationContext vdCtx = new ValidationContext(ctxCfg);
    vdCtx.setProcessingContext(processingCtx);
    return vdCtx;
  }

  /**
   * Replace "/" with another string.
   * 
   * @param name
   * @return
   */
  public static String replaceSlash(String name) {
    // replaceAll takes a regex, but "/" and "@@" contain no metacharacters, so the replacement is
    // literal. For example, "a/b" becomes "a@@b".
    String newName = new String(name);
    return newName.replaceAll("/", SLASH_REPLACER);
  }

  /**
   * Restore "/" which is replaced by another string.
   * 
   * @param name
   * @return
   */
  public static String restoreSlash(String name) {
    String newName = new String(name);
    // Every "@@" becomes "/", including any that were in the name before replaceSlash was applied.
    // For example, "x@@y" comes back as "x/y".
    return newName.replaceAll(SLASH_REPLACER, "/");
  }

  /**
   * Escape "/" to "%2F".
   * 
   * @param name
   * @return
   */
  public static String escapeSlash(String name) {
    String newName = new String(name);
    // Only "/" is escaped, so "a/b" becomes "a%2Fb". The replacement has no "$" or "\", so
    // replaceAll inserts it literally.
    return newName.replaceAll("/", SLASH_ESCAPECHAR);
  }

  /**
   * Parse a DN string to LdapName object.
   * 
   * @param fieldName
   * @param dn
   * @return
   * @throws WSMRestException
   */
  public static LdapName parseToLdapName(String fieldName, String dn) throws WSMRestException {
    // An unparsable DN gives WSM-27894, which maps to 400. The field name is included for the
    // message.
    LdapName ldapName = null;

    try {
      ldapName = new LdapName(dn);
    } catch (InvalidNameException e) {
      throw new WSMRestException("WSM-27894",
                                 new Object[] { fieldName, dn }, e);
    }

    return ldapName;
  }
  
  /**
   * Check whether a string is a legal DN.
   * 
   * @param dn
   * @return
   */
  public static boolean isDN(String dn) throws WSMRestException {
    LdapName ldapName = null;

    // Reports parse failure as false instead of throwing.
    try {
      ldapName = new LdapName(dn);
      return true;
    } catch (InvalidNameException e) {
      return false;
    }
  }

  /**
   * Parse a string to URL object.
   * 
   * @param fieldName
   * @param strValue
   * @return
   * @throws WSMRestException
   */
  public static URL parseToURL(String fieldName, String strValue) throws WSMRestException {
    // A malformed URL or unknown protocol gives WSM-27895, which maps to 400.
    URL url = null;

    try {
      url = new URL(strValue);
    } catch (MalformedURLException e) {
      throw new WSMRestException("WSM-27895",
                                 new Object[] { fieldName, strValue }, e);
    }

    return url;
  }

}
