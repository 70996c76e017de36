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
 * Utility class provide the methods for Rest module.
 * <p>
 * All of the REST util functions.
 */
public class RestUtil {
	//slash format is a trick for @pathparam, the original name is restored afterwards
	// The substitute for "/" in names.
	private static final String SLASH_REPLACER = "@@";			//slash change to @@ to support pathparam
	// Escape string of slash.
	private static final String SLASH_ESCAPECHAR = "%2F";		//escaped form of slash

    private static final String CLASSNAME = RestUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	
	/**
	 * Create response based on the exception for target resource Policyset
	 * <p>
	 * Maps a policy-set failure to an HTTP response. The checks run in order and the first match
	 * wins. WSM-27816 is also in userBadRequestErrors(), so here it gives 404, while
	 * createResponseFromException gives 400 for it.
	 * @param failedStatusCode, the failed status code.
	 * @param e, WSMRestException
	 * @return the result <code>Response</code>.
	 */
	public static Response createResponseForPSFromException(String failedStatusCode, WSMRestException e) {
		Response resp = null;
		// The guard skips building the message string unless FINEST is enabled.
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, "PolicySet failedStatusCode:" + failedStatusCode + ", exception:" + e);
		}
		
		// Order matters here. WSM-27816 is also in userBadRequestErrors(), so the NOT_FOUND branch
		// must come before isExceptionCausedByBadRequest, or that code would be answered as 400.
		// WSM-27892 is checked before every other code and always produces 403 Forbidden.
		if ("WSM-27892".equals(e.getErrorCode())) {
			resp =  createUnauthorizedResponse(failedStatusCode, e);
		} else if ("WSM-27816".equals(e.getErrorCode()) ||
					"WSM-27905".equals(e.getErrorCode()) ) { 
			//these error codes are reported as NOT_FOUND
			// If error code is not found, return 404.
			resp = createNotFoundResponse(failedStatusCode, e);
		} else if (isExceptionCausedByBadRequest(e)) {
			resp = createBadRequestResponse(failedStatusCode, e);
		}  else {
			resp = createInternalServerErrorResponse(failedStatusCode, e);
		}
		
		return resp;
	}

	/**
	 * Create response based on the exception .
	 * <p>
	 * General mapping: 403 for WSM-27892, 400 for bad-request codes or JSON parse failures, and 500
	 * for everything else. It has no 404 case.
	 * @param failedStatusCode, the failed status code.
	 * @param e, WSMRestException
	 * @return the result <code>Response</code>.
	 */
	public static Response createResponseFromException(String failedStatusCode, WSMRestException e) {
		Response resp = null;
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, "failedStatusCode:" + failedStatusCode + ", exception:" + e);
		}						
		// if we catch WSM-27892, then return Response.Status.FORBIDDEN
		if ("WSM-27892".equals(e.getErrorCode())) {
			resp =  createUnauthorizedResponse(failedStatusCode, e);
		} else if (isExceptionCausedByBadRequest(e)) {
			resp = createBadRequestResponse(failedStatusCode, e);
		} else { //other cases return Response.Status.INTERNAL_SERVER_ERROR
			resp = createInternalServerErrorResponse(failedStatusCode, e);
		}
		
		return resp;
	}
	
	/**
	 * Create response based on the exception for Trust resource.
	 * <p>
	 * WSM-27850 is in userBadRequestErrors() too, but it is tested first here, so trust calls answer
	 * 404 for it instead of 400.
	 * @param failedStatusCode, the failed status code.
	 * @param e, WSMRestException
	 * @return the result <code>Response</code>.
	 */
	public static Response createResponseForTrustFromException(String failedStatusCode, WSMRestException e) {
		Response resp = null;
		
		// WSM-27850 is also in the bad-request list. Testing it first gives 404 here, while
		// createResponseFromException reports the same code as 400.
		if ("WSM-27892".equals(e.getErrorCode()) ) {
			resp = createUnauthorizedResponse(failedStatusCode, e);
		} else if ("WSM-27850".equals(e.getErrorCode())) {
			resp = createNotFoundResponse(failedStatusCode, e);
		} else if (isExceptionCausedByBadRequest(e)) {
			resp = createBadRequestResponse(failedStatusCode, e);
		} else {
			resp = createInternalServerErrorResponse(failedStatusCode, e);
		}
		return resp;
	}
		
   
	/**
    *  create response for INTERNAL_SERVER_ERROR
    * <p>
    * Takes any Throwable, so errors that are not WSMRestException can still become a 500 body.
    * @param failedStatusCode, the failed status code.
    * @param e, Throwable object, could be WSMRestException or something else
    * @return the result <code>Response</code>.
    */
	public static Response createInternalServerErrorResponse(String failedStatusCode, Throwable e) {
	    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
	    // The body is the node's JSON text from toString().
	    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(statusObjNode.toString()).build();
	}
	
   /**
    *  create response for Not found error
    * @param failedStatusCode, the failed status code.
    * @param e, WSMRestException
    * @return the result <code>Response</code>.
    */
	public static Response createNotFoundResponse(String failedStatusCode, WSMRestException e) {
	    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
	    return Response.status(Response.Status.NOT_FOUND).entity(statusObjNode.toString()).build();
	}
	
   /**
    *  create response for Unauthorized error
    * @param failedStatusCode, the failed status code.
    * @param e, WSMRestException
    * @return the result <code>Response</code>.
    */
	public static Response createUnauthorizedResponse(String failedStatusCode, WSMRestException e) {
	    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
	    // Despite the method name, the status sent is 403 FORBIDDEN, not 401.
	    return Response.status(Response.Status.FORBIDDEN).entity(statusObjNode.toString()).build();
	}
	
   /**
    *  create response for BAD REQUEST error
    * @param failedStatusCode, the failed status code.
    * @param e, WSMRestException
    * @return the result <code>Response</code>.
    */
	public static Response createBadRequestResponse(String failedStatusCode, WSMRestException e) {
	    ObjectNode statusObjNode = createResponseObjectNode(failedStatusCode, e);
	    return Response.status(Response.Status.BAD_REQUEST).entity(statusObjNode.toString()).build();
	}
	
	   /**
     *  create response ObjectNode
     * we need to pull rootcause error code from inner WSMRestException,
     *       and the message is composed by top Exception.getMessage+ rootCause.getMessage
     * <p>
     * Builds the JSON error body and also writes a severe API-level log entry, so every error
     * response built here is logged.
     * @param e, Throwable could be WSMRestException or other
     * @return the result <code>ObjectNode</code>.
     */
	public static ObjectNode createResponseObjectNode(String failedStatusCode, Throwable e) {
		String rootCauseErrorCode = null;		
		if (e instanceof WSMRestException) {
			rootCauseErrorCode = ((WSMRestException)e).getErrorCode();
		}
		
		// getRootCause returns e itself when it has no cause. So rootCause equals e for an
		// unwrapped exception, and the combined message below is used only for a real chain.
		Throwable rootCause  = getRootCause(e);
		// the BaseException has an error code.
		// The root cause's error code replaces the top exception's code whenever the root is a
		// BaseException, so the innermost known code is reported.
		if (rootCause != null && rootCause instanceof BaseException) {  
			rootCauseErrorCode = ((BaseException)rootCause).getErrorCode();  //use the target error code from downstream
		}
		
		String topCauseMsg = e.getLocalizedMessage();
		String combinedMsg = topCauseMsg;
		// The root-cause text is appended only when the chain has more than one link. A lone exception
		// contributes its own message once.
		// Example: top message "Save failed" with root message "disk full" gives "Save failed.
		// There is a system internal error and the root cause is: disk full".
		if (rootCause != e) { //root cause differs from the top exception
			combinedMsg = topCauseMsg + ". There is a system internal error and the root cause is: " + rootCause.getLocalizedMessage();
		}
			
		// Replace line separator with empty string.
		// Every CR and LF is dropped rather than replaced by a space, so "line1\nline2" becomes
		// "line1line2". Outer whitespace is trimmed afterwards.
		if (combinedMsg != null)
			combinedMsg = combinedMsg.replaceAll("\\n|\\r", "").trim();  //remove the line endings

		ObjectNode statusObjNode = ResultStatusHelper.createStatusObjNodeFromExceptionMsg(failedStatusCode, rootCauseErrorCode, combinedMsg);
		//log API worthy exception
		WSMRestMessageLogger.severeAPILevelLog(statusObjNode, e);
		
		return statusObjNode;
	}
	
	/**
	 * It is caused by user's bad requests, like bad payload, bad domain, etc.
	 * <p>
	 * Looks only at the top exception and the root cause. Codes on wrappers in between are not
	 * checked.
	 * @param e
	 * @return
	 */
	public static boolean isExceptionCausedByBadRequest(WSMRestException e) {
		if (e==null) {
			return false;
		}
		
		if (userBadRequestErrors().contains(e.getErrorCode())) {
			return true;
		}
		
		// Only the top exception and the innermost cause are checked. Codes on intermediate
		// wrappers are ignored. A JsonProcessingException at the root, such as malformed input
		// wrapped by constructJsonNodeFromStr, always counts as a bad request.
		Throwable rootCause  = getRootCause(e);
		// Any Jackson parse or mapping failure at the bottom of the chain counts as a client error
		// (400).
		if (rootCause instanceof JsonProcessingException) {  //json related exception, bad request
			return true;
		} else if (rootCause instanceof WSMRestException) {
			WSMRestException wre = (WSMRestException)rootCause;
			if (userBadRequestErrors().contains(wre.getErrorCode())) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;		
	}
	
	/**
	 * List of the errors due to bad user input 
	 * <p>
	 * A new list is built on each call. Callers may change it without affecting others, but
	 * contains() is a linear scan over about seventy entries.
	 * @return
	 */
	public static List<String> userBadRequestErrors() {
		// A fresh list is built on every call, so a caller may modify it without affecting others.
		// Each contains() is a linear scan.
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
	 * Get the innermost cause of the given throwable
	 * <p>
	 * Follows getCause() until it returns null or the exception itself. The argument must be
	 * non-null. The result is e when e has no cause.
	 * @param e
	 * @return
	 */
	public static Throwable getRootCause(Throwable e) {
		Throwable cause = null; 
		Throwable result = e;
		
		// The walk stops at a null cause or at a cause that points to itself. With no cause, e is
		// returned unchanged; e must not be null.
		while(null != (cause = result.getCause())  && (result != cause) ) {
			result = cause;
		}
		return result;
	}
	
   /**
    *  create response
    * <p>
    * The ObjectNode is passed as the entity itself, not as a string, so the JAX-RS provider
    * serializes it. A null node gives a response with no body.
    * @param responseStatus, responseStatus.
    * @param jsonResultObj, json result object used as the response entity.
    * @return the result <code>Response</code>.
    */
	public static Response createResponse(Response.Status responseStatus, ObjectNode jsonResultObj) {
		Response response = null;
		if (jsonResultObj != null) {
			// The node itself is the entity here, whereas the error and success helpers pass its
			// toString() text.
			response = Response.status(responseStatus).entity(jsonResultObj).build(); 
		} else {
			response = Response.status(responseStatus).build(); 
		}
		return response;
	}
	
    /**
     * Create success response for post policyset
     * @param names - names of the policy sets
     * @return response
     */
	public static Response createSuccResponsePolicySetCreated(List<String> names) {
	    ObjectNode statusObjNode = ResultStatusHelper.createStatusObjNode("20001", "POLICYSET_MSG_SUCCEEDED_POST", names);		
	    return Response.status(Response.Status.CREATED).entity(statusObjNode.toString()).build();
	}
	
    /**
     * Create success response for delete policyset
     * @param names - names of the policy sets that were deleted
     * @return response
     */
	public static Response createSuccResponsePolicySetDeleted(Set<String> names) {
	    ObjectNode statusObjNode =
	      ResultStatusHelper.createStatusObjNode("20004", "POLICYSET_MSG_SUCCEEDED_DELETE", names);
	    return Response.status(Response.Status.OK).entity(statusObjNode.toString()).build();
	}

   /**
    * Create Arrary node for json.
    * <p>
    * Create an empty array node.
    * @return arrayNode
    */	
	public static ArrayNode createArrayNode() {
    	ObjectMapper mapper = new ObjectMapper();
    	return mapper.createArrayNode();
	}
	
	/**
	 * Construct the json node with the given json String.
	 * <p>
	 * Generate JsonNode from string.
	 * @param jsonStr
	 * @return JsonNode
	 * @throws WSMRestException, bad json string
	 */
	public static JsonNode constructJsonNodeFromStr(String jsonStr) throws WSMRestException {
		JsonNode jsonNode = null;    
		// JsonProcessingException is a subclass of IOException, so it has to be caught first. Both
		// map to WSM-27823, which is in the bad-request list.
		try {
	    	ObjectMapper mapper = new ObjectMapper();
			// JsonProcessingException extends IOException, so it is caught first. Both paths report the
			// same code with the input text.
			jsonNode = mapper.readTree(jsonStr);
		} catch (JsonProcessingException e) {
			throw new WSMRestException("WSM-27823", new Object[] {jsonStr}, e);
		} catch (IOException e) {
			throw new WSMRestException("WSM-27823", new Object[] {jsonStr}, e);
		}
		
		return jsonNode;
	}
	
	/**
	 *  Get the string for given key.
	 * <p>
	 * Get the string of JsonNode by Key.
	 * @param jsonNode
	 * @param key
	 * @return the string. If key not exists, return null
	 * @throws WSMRestException, if key exists but not valid String type or null(not allowed in our case)
	 */
    public static String getString(JsonNode jsonNode, String key) throws WSMRestException {
    	// A null key is rejected, a missing key yields null, and a key that is present must hold
    	// non-empty text. For example, {} gives null, while {"k":""}, {"k":5} and {"k":null} all throw
    	// WSM-27820.
    	if (key==null) {
    		throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
    	}
    	// has() is true for a field present with JSON null. So an explicit null reaches the check
    	// below and throws instead of returning null.
    	// has() is true for an explicit JSON null, so {"k":null} passes this check and throws below
    	// instead of returning null.
    	if (!jsonNode.has(key)) {
    		return null;
    	}
    	JsonNode valNode = jsonNode.path(key);  
    	// Only a non-empty JSON string passes. Numbers, booleans, null, objects, arrays and "" all
    	// throw WSM-27820.
    	if (valNode.isMissingNode() || !valNode.isValueNode() || !valNode.isTextual() || valNode.isNull() ||
                valNode.textValue().isEmpty()) {
            throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
        }
    	
    	return valNode.asText();
    }
  
    /**
	 *  Get the string for given key; an empty string is accepted
	 * <p>
	 * Get the string of JsonNode by Key. For some cases, empty string is ok.
	 * @param jsonNode
	 * @param key
	 * @return the string. If key not exists, return null
	 * @throws WSMRestException, if key exists but not valid String type
	 */
    public static String getStringAcceptEmpty(JsonNode jsonNode, String key) throws WSMRestException {
    	if (key==null) {
    		throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
    	}
    	if (!jsonNode.has(key)) {
    		return null;
    	}
    	JsonNode valNode = jsonNode.path(key);
    	// This is the same check as getString except that "" is returned. An explicit JSON null
    	// still throws.
    	if (valNode.isMissingNode() || !valNode.isValueNode() || !valNode.isTextual() || valNode.isNull()) {
            throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
        }
    	return valNode.asText();
    }
    
	/**
	 *  Get true if the value for a key is an empty text.
	 * <p>
	 * Whether the value of JsonNode by Key is an empty string.
	 * @param jsonNode
	 * @param key
	 * @return true if the value is an empty text. If key not exists, return false
	 * @throws WSMRestException, if key is null.
	 */
    public static boolean hasEmptyTextValue(JsonNode jsonNode, String key) throws WSMRestException {
    	if (key==null) {
    		throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
    	}
    	if (!jsonNode.has(key)) {
    		return false;
    	}
    	JsonNode valNode = jsonNode.path(key);
    	// Only a textual "" counts. A single space, JSON null, a number or a missing key all give
    	// false.
    	if (valNode.isTextual() && valNode.textValue().isEmpty() ) {
            return true;
    	}
    	return false;
    }

    
    /**
     * Get the array node for given key
     * <p>
     * Get the JsonArray of JsonNode by Key.
     * @param jsonNode
     * @param key
     * @return ArrayNode
     * @throws WSMRestException, if key exists but not valid Array type
     */
    public static ArrayNode getArrayNode(JsonNode jsonNode, String key) throws WSMRestException {
    	if (key==null) {
    		throw new WSMRestException("WSM-27821", new Object[] {jsonNode, key});
    	}
    	
    	if (!jsonNode.has(key)) {
    		return null;
    	}
    	JsonNode valNode = jsonNode.path(key);
    	// An explicit JSON null is not an array and throws here; getArrayNodeAllowNull accepts it.
    	if (valNode.isMissingNode() || !valNode.isArray()) {
            throw new WSMRestException("WSM-27821", new Object[] {jsonNode, key});
        }
    	
    	return (ArrayNode)valNode;
    }
  
    /**
     * Get the array node for given key but allow null 
     * <p>
     * Unlike getArrayNode, an explicit JSON null is returned as a NullNode, not as Java null.
     * Callers can therefore tell an absent key (null) from {"k":null} (a node whose isNull() is
     * true).
     * @param jsonNode
     * @param key
     * @return jsonNode for array node or null node
     * @throws WSMRestException, if key exists but not valid Array type
     */
    public static JsonNode getArrayNodeAllowNull(JsonNode jsonNode, String key) throws WSMRestException {
    	if (key==null) {
    		throw new WSMRestException("WSM-27821", new Object[] {jsonNode, key});
    	}
    	
    	if (!jsonNode.has(key)) {
    		return null;
    	}
    	JsonNode valNode = jsonNode.path(key);
    	// An absent key returns Java null, while an explicit JSON null returns the NullNode
    	// itself, so callers can tell the two apart.
    	if ( valNode.isMissingNode() || (!valNode.isNull() && !valNode.isArray()) ) {
            throw new WSMRestException("WSM-27821", new Object[] {jsonNode, key});
        }
    	
    	return valNode;
    }

  
    /**
     * Get object node under an array node
     * <p>
     * Get the JsonObject of JsonNode by Index.
     * @param arrayNode
     * @param index
     * @return ObjectNode
     * @throws WSMRestException, if index is bad or not valid Object node type
     */
    public static ObjectNode getObjectNodeOfArray(ArrayNode arrayNode, int index) throws WSMRestException {
    	JsonNode valNode = arrayNode.get(index);
    	// Only object elements pass. Strings, numbers, arrays and JSON null throw WSM-27822.
    	if ( valNode.isNull() || valNode.isMissingNode() || !valNode.isObject()) {
            throw new WSMRestException("WSM-27822", new Object[] {arrayNode, index});
        }
    	
    	return (ObjectNode)valNode;
    }

    /**
     * Get object node for given key
     * @param jsonNode
     * @param key
     * @return ObjectNode, could be NULL if key not exists
     * @throws WSMRestException, if key exists but not valid Object node type
     */
    public static ObjectNode getObjectNode(JsonNode jsonNode, String key) throws WSMRestException {
    	if (key==null) {
    		throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
    	}
    	
    	if (!jsonNode.has(key)) {
    		return null;
    	}
    	JsonNode valNode = jsonNode.path(key);
    	
    	// An explicit JSON null fails isObject() and throws, unlike an absent key, which returns
    	// null.
    	if ( valNode.isMissingNode() || !valNode.isObject()) {
    		throw new WSMRestException("WSM-27820", new Object[] {key, jsonNode});
    	}
    	
    	return (ObjectNode)valNode;
    }
      
    /**
     * Get value node of an array.   (we support array of string atm)
     * <p>
     * Get the string of JsonNode by Index.
     * @param arrayNode
     * @param index
     * @return String
     * @throws WSMRestException, if index is bad or not valid Object node type
     */
    public static String getValueNodeOfArray(ArrayNode arrayNode, int index) throws WSMRestException {
    	JsonNode valNode = arrayNode.get(index);
    	// Only string elements are accepted. A number such as 5 is rejected rather than turned
    	// into "5".
    	if ( valNode.isNull() || valNode.isMissingNode() || !valNode.isValueNode() || !valNode.isTextual()) {
            throw new WSMRestException("WSM-27822", new Object[] {arrayNode, index});
        }
    	
    	return valNode.asText();
    }
    
	/**
	 * covert each dto object to json string
	 * <p>
	 * Convert the DTO Object to a json string.
	 * @param dtoObj, dto object
	 * @return  result json string
	 * @throws WSMRestException 
	 */
	public static String converDTOObjToJsonString(Object dtoObj) throws WSMRestException {
		String jsonStr = null;
    	ObjectMapper mapper = new ObjectMapper();
    	
    	try {
			jsonStr = mapper.writeValueAsString(dtoObj);
		} catch (JsonProcessingException e) {
			throw new WSMRestException("WSM-27823", new Object[] {dtoObj}, e);
		}
		
		return jsonStr;
	}
	
	/**
	 * convert json object into concrete dto object
	 * <p>
	 * Convert JSON Node to DTO Object.
	 * @param jsonNode, json object
	 * @param tr
	 * @return the converted dto java object
	 */	
	public static BaseDTO convertObjectNodeToDTOObj(JsonNode jsonNode, TypeReference tr) throws WSMRestException {
    	ObjectMapper mapper = new ObjectMapper();
    	BaseDTO dtoObj = null;
    	try {
    		// Any failure becomes WSM-27906, including a ClassCastException when the TypeReference
    		// names a type that is not a BaseDTO.
    		// Catches Exception, so both convertValue's IllegalArgumentException and a
    		// ClassCastException from the BaseDTO cast become WSM-27906.
    		dtoObj = (BaseDTO)mapper.convertValue(jsonNode, tr);
    	}catch (Exception e) {
    		throw new WSMRestException("WSM-27906", new Object[] {jsonNode}, e);
    	}
    	return dtoObj;
	}
	
	/**
	 * convert json array into  dto object list
	 * <p>
	 * Convert JSON Array to DTO Object.
	 * @param jsonArray, json Array
	 * @param tr
	 * @return the converted dto list
	 */	
	public static List<BaseDTO> convertArrayNodeToDTOList(ArrayNode jsonArray, TypeReference tr) throws WSMRestException {
    	ObjectMapper mapper = new ObjectMapper();
    	List<BaseDTO> dtoList = null;
    	try {
    		// Only runtime exceptions from convertValue are mapped to WSM-27906. That code is not
    		// in the bad-request list, so the status then rests on the root cause check.
    		// The list cast is unchecked. Elements whose type does not match tr surface only when a
    		// caller reads them, not here.
    		dtoList = (List<BaseDTO>) mapper.convertValue(jsonArray, tr);
    	}catch (RuntimeException e) {  //IllegalArgument or Deserialization Fail
    		throw new WSMRestException("WSM-27906", new Object[] {jsonArray}, e);
    	}
    	return dtoList;
	}
	
	 /**
	   * Retrieve Message for given code from resource bundle for WSM Rest module.
	   * <p>
	   * Return the localized message of resource bundle.
	   * @param code, message code
	   * @param logCode
	   * @return value@see String
	   */
	public static String getLocalizedMessage(String code, boolean logCode){
		// A call with just a code and a flag binds here rather than to the varargs overload. This
		// one fills in no parameters.
		return CommonUtil.getLocalizedMessage("wsmrest", null, code, logCode, new Object[0]);
	}

    /**
     * Construct domain context from platform & domain name.
     * <p>
     * construct the domain context info.
     *
     * Platform default to{@code IPlatformSupport#getPlatformName()}.
    *
     * @param platform
     * @param domain
     * @return domain context
     * @throws WSMRestException
     */
    public static String buildDomainContext(String platform, String domain)  throws WSMRestException {
      // A null platform or domain is filled in from the server platform support. For example,
      // platform "p" and domain "d" give "/p/d". The platform support is obtained even when both
      // arguments are given, so PlatformSupportException can still occur.
      String thePlatform = null;
      String theDomain = null;
      String theDomainCtx = null; // default
      LOGGER.entering(CLASSNAME, "buildDomainContext", new Object[]{platform, domain});
      try {
        IPlatformSupport support = ServiceSupportFactory.getServerPlatformSupportFactory();
        // Each null argument is filled in from the platform support on its own. For example,
        // platform null, domain "d1" and platform name "p1" give "/p1/d1".
        if (platform == null) {
          thePlatform = support.getPlatformName();
          if (domain == null) {
            theDomain = support.getDomainName();
          } else {
            theDomain = domain;
          }
        } else {
          thePlatform = platform;
          if (domain == null) {
            theDomain = support.getDomainName();
          } else {
            theDomain = domain;
          }
        }

        // The leading slash means split("/") yields ["", platform, domain], and the two getters
        // below rely on that layout.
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
     * 
     * Extract platform value from domain context.
     * <p>
     * Expects "/platform/domain". For example, "/p/d" splits into ["", "p", "d"], which gives "p".
     * Without the leading slash, the wrong term is returned.
     * 
     * @param domainCtx
     */
    public static String getPlatformFromDomainContext(String domainCtx) {
    	 // For "/p1/d1", split gives ["", "p1", "d1"], hence index 1. A context without the
    	 // leading slash would shift the indexes.
    	 String[] terms = domainCtx.split("/");
    	 // The first term is EMPTY, because domainCtx always has the format "/platform/domain"
    	 return terms[1];
    }  

   /**
    * 
    * Extract domain value from domain context.
    * <p>
    * For "/p/d" this returns "d". Anything after a third slash is dropped, so "/p/d/x" also gives
    * "d".
    * 
    * @param domainCtx
    */
    public static String getDomainFromDomainContext(String domainCtx) {
    	 // Index 2 is the domain, "d1" in "/p1/d1".
    	 String[] terms = domainCtx.split("/");
    	 // The first term is EMPTY, because domainCtx always has the format "/platform/domain"
    	 return terms[2];
    }  

	
    /**
     * Retrieve Message for given code from resource bundle for WSM module and add parameters to the messsage.
     * @param code message code
     * @param logCode the flag of whether to log the key or not.
     * @param params message parameters
     * @return value the value of the key
     */
    public static String getLocalizedMessage(String code, boolean logCode, Object... params){
        return CommonUtil.getLocalizedMessage("wsmrest", null, code, logCode, params);
    }

	/**
	 * Form Global PolicySets Search Expression based on the user specified type
	 * <p>
	 * A null type selects the global policy sets. An unknown type gives WSM-27835, and a type whose
	 * resource type is not a SubjectResourceType gives WSM-27836. Both codes map to 400.
	 * @param type, the subject type
	 * @return
	 */
	public static SearchExpression formPolicySetsExpressionByType(String type) throws WSMRestException {
		SearchExpression polsetsExp = null;
		
		if (null == type) {
			// No type means all global policy sets.
			polsetsExp = new SearchExpression().add(SearchFactory.getGlobalPolicySets());
		} else {
			ResourcePattern.SubjectType subjectType= ResourcePattern.SubjectType.getSubjectType(type);  
			if (null == subjectType) {
				// Both WSM-27835 and WSM-27836 are in the bad-request list, so through
				// isExceptionCausedByBadRequest an unknown or non-subject type is answered as 400.
				throw new WSMRestException("WSM-27835", new Object[] {type});
			} else if ( !(subjectType.getResourceType() instanceof  SubjectResourceType) ) {
				throw new WSMRestException("WSM-27836", new Object[] {type});
			} else {
				polsetsExp = ((SubjectResourceType)subjectType.getResourceType()).getPolicySetExpression();
			}
		}
		return polsetsExp;
	}	

	/**
	 * Compare two jsons, ignoring the order of object fields and array elements
	 * <p>
	 * Whether two JsonNode Objects are equal.
	 * @param ob1
	 * @param ob2
	 * @return
	 */
	public static boolean jsonsAreEqual(JsonNode ob1, JsonNode ob2){
		// Arrays become sets, so element order and repeats are ignored: [1,1,2] equals [2,1].
		// Objects become maps, and scalar nodes compare with their own equals.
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
			// A set drops repeated elements, which is what makes both order and multiplicity
			// irrelevant.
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
	 * Create validation context.
	 * <p>
	 * Create validation context for runtime validation purpose.
	 * @param processingCtx The processingContext.
	 */
	public static IValidationContext createValidationContext(String processingCtx) {
		// The validation level is always the fixed policy level. Only the processing context varies.
		Map<String, Object> ctxCfg = new HashMap<String, Object>();
		ctxCfg.put("level", "ORACLE_WSPOLICY_LEVEL");
		IValidationContext vdCtx = new ValidationContext(ctxCfg);
		vdCtx.setProcessingContext(processingCtx);
		return vdCtx;
	}
	
	/**
	 * Replace the "/" in string into the "@@". This is for @PATHPARAM role name with slash.
	 * <p>
	 * Replace "/" with another string.
	 * @param name String need replace
	 * @return the return name
	 */
	public static String replaceSlash(String name) {
		// replaceAll takes a regex, but "/" and "@@" have no special meaning, so the swap is
		// literal: "a/b" becomes "a@@b". The round trip with restoreSlash holds only when the name
		// has no "@@" of its own.
		return name.replaceAll("/", SLASH_REPLACER);
	}

	/**
	 * Replace the "@@" in string into the "/".
	 * <p>
	 * Restore "/" which is replaced by another string.
	 * @param name String need restore
	 * @return the return name
	 */
	public static String restoreSlash(String name) {
		// Every "@@" becomes "/", including any that were in the name before replaceSlash was applied.
		// For example, "x@@y" comes back as "x/y".
		return name.replaceAll(SLASH_REPLACER, "/");
	}
	
	/**
	 * escape  the "/" in string 
	 * <p>
	 * Escape "/" to "%2F".
	 * @param name String need escape "/"
	 * @return the return name
	 */
	public static String escapeSlash(String name) {
		// Only "/" is escaped, so "a/b" becomes "a%2Fb". The replacement has no "$" or "\", so
		// replaceAll inserts it literally.
		return name.replaceAll("/", SLASH_ESCAPECHAR);
	}
	
	/**
	 * Parse given String to LDAP Name.
	 * <p>
	 * Parse a DN string to LdapName object.
	 * @param fieldName
	 * @param dn the dn string.
	 * @return the return LdapName
	 * @throws WSMRestException
	 */
	public static LdapName parseToLdapName (String fieldName, String dn)  throws WSMRestException {
		// An unparsable DN gives WSM-27894, which maps to 400. The field name is included for the
		// message.
		LdapName ldapName = null;
		try {
			ldapName = new LdapName(dn);
		}catch (InvalidNameException e) {
			throw new WSMRestException("WSM-27894", new Object[] {fieldName, dn}, e);
		}
		return ldapName;
	}
		
	/**
	 * check whether a given string is valid dn string 
	 * <p>
	 * Check whether a string is a legal DN.
	 * @param dn String
	 * @return boolean
	 */
	public static boolean isDN(String dn) throws WSMRestException {
		// Reports parse failure as false instead of throwing.
		try {
			// Only whether parsing succeeds matters; the parsed name is discarded.
			new LdapName(dn);
		}catch (InvalidNameException e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Parse given String to URL object
	 * <p>
	 * Parse a string to URL object.
	 * @param fieldName
	 * @param strValue the url string.
	 * @return the return URL
	 * @throws WSMRestException
	 */
	public static URL parseToURL(String fieldName, String strValue)  throws WSMRestException {
		// A malformed URL or unknown protocol gives WSM-27895, which maps to 400.
		URL url = null;
		try {
			url = new URL(strValue);
		}catch (MalformedURLException e) {
			// WSM-27895 is in the bad-request list, as is WSM-27894 used for DN parsing, so both
			// reach the client as 400 through isExceptionCausedByBadRequest.
			throw new WSMRestException("WSM-27895", new Object[] {fieldName, strValue}, e);
		}
		return url;
	}
}
