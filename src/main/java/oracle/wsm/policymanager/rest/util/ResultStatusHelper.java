/*
 * Builds the small JSON status objects that REST operations return, as Jackson ObjectNodes holding
 * a STATUSCODE and a MESSAGE. The delete helpers choose a status code and message key, then hand
 * any names on to createStatusObjNode, which localizes the message through RestUtil. Failure nodes
 * also carry an ERRORCODE, and their message is stored exactly as given. All nodes come from one
 * shared static mapper.
 */
package oracle.wsm.policymanager.rest.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Set;

/**
 * The result status of REST API.
 *
 */
public class ResultStatusHelper {
  public static final String KEY_MESSAGE = "MESSAGE";
  public static final String KEY_ERRORCODE = "ERRORCODE";
  public static final String KEY_STATUSCODE = "STATUSCODE";

  private static ObjectMapper mapper = new ObjectMapper();


  public static ObjectNode createSUCCStatusObjNodeForPolicySetDelete(Set<String> names) {
    return createStatusObjNode("20004", "POLICYSET_MSG_SUCCEEDED_DELETE", names);
  }

  public static ObjectNode createSUCCStatusObjNodeForConfigurationDelete(String domainCtx) {
    // A null context selects status 20035 and a message with no arguments; any other value yields
    // 20034 with the context as its argument.
    if (domainCtx == null)
      return createStatusObjNode("20035", "CONFIGURATION_MSG_SUCCEEDED_DELETENONE");
    else
      return createStatusObjNode("20034", "CONFIGURATION_MSG_SUCCEEDED_DELETE", domainCtx);
  }

  /**
   * The success status for trust delete.
   *
   * @param trustName
   * @return
   */
  public static ObjectNode createSUCCStatusObjNodeForTrustDelete(Set<String> trustName) {
    // Both null and empty sets fall back to the 20055 message that names nothing.
    if ((trustName == null) || (trustName.isEmpty()))
      return createStatusObjNode("20055", "TRUST_MSG_SUCCEEDED_DELETENONE");

    // The Set is not an Object[], so it is passed as one argument holding the whole set.
    return createStatusObjNode("20054", "TRUST_MSG_SUCCEEDED_DELETE", trustName);
  }


  public static ObjectNode createStatusObjNode(String statusCode, String msgCode,
                                               Object... args) {
    ObjectNode successJO = mapper.createObjectNode();
    String msg = null;
    // The array is null only when a caller passes null explicitly as the array; an ordinary call
    // gives an array, possibly empty.
    if (args == null)
      msg = RestUtil.getLocalizedMessage(msgCode, false);
    else
      msg = RestUtil.getLocalizedMessage(msgCode, false, args);

    successJO.put(KEY_STATUSCODE, statusCode);
    successJO.put(KEY_MESSAGE, msg);
    return successJO;
  }

  public static ObjectNode createStatusObjNode(String statusCode, String msgCode) {
    // The explicit array makes this call resolve to the varargs overload instead of calling
    // itself. The args check then sees a one-element array holding null.
    return createStatusObjNode(statusCode, msgCode, new Object[] { null });
  }

  public static ObjectNode createStatusObjNodeFromExceptionMsg(String failedStatusCode,
                                                        String rootCauseErrorCode,
                                                        String combinedMsg) {
    ObjectNode errorStatusJO = mapper.createObjectNode();
    errorStatusJO.put(KEY_STATUSCODE, failedStatusCode);
    errorStatusJO.put(KEY_ERRORCODE, rootCauseErrorCode);
    errorStatusJO.put(KEY_MESSAGE, combinedMsg);
    return errorStatusJO;
  }

}
