package oracle.wsm.policymanager.client.rest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.type.TypeReference;

import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.PolicyManagerException;

/**
 * Stand-in for the policy manager's document manager client over HTTP: each call runs on the
 * policy manager's document manager in one tenant (see {@link PolicyManagerCall}).
 */
public class DocumentManagerRESTDelegate implements IDocumentManager {
  private final PolicyManagerCall pm;

  /**
   * @param url the policy manager's base URL
   * @param tenant the tenant; null: the tenant current now
   * @param ignored not used
   * @throws PolicyManagerException when the URL is not one
   */
  public DocumentManagerRESTDelegate(String url, String user, String password, String tenant, Object ignored)
    throws PolicyManagerException {
    pm = new PolicyManagerCall(url, user, password, tenant, "documents");
  }
  public void deleteDocuments(String expression) throws Exception {
    pm.call("deleteDocuments", null, "expression", expression);
  }
  public void writeDocuments(String ignored, List<String> documents, String mode) throws Exception {
    pm.call("writeDocuments", null, "documents", documents, "mode", mode);
  }
  public Map<String,String> retrieveDocuments(String expression, Map<String,String> flags) throws Exception {
    return pm.call("retrieveDocuments", new TypeReference<Map<String, String>>() { }, "expression", expression, "flags", flags);
  }
  public Map<String,Set<String>> retrieveDocumentNameScopesMapping(String expression, String ignored) throws Exception {
    return pm.call("retrieveDocumentNameScopesMapping", new TypeReference<Map<String, Set<String>>>() { }, "expression", expression);
  }
  public Set<String> retrieveDocumentNames(String expression) throws Exception {
    return pm.call("retrieveDocumentNames", new TypeReference<Set<String>>() { }, "expression", expression);
  }
}
