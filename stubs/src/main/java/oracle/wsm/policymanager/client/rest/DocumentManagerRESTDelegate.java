package oracle.wsm.policymanager.client.rest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.PolicyManagerException;

/**
 * Stand-in for the platform type oracle.wsm.policymanager.client.rest.DocumentManagerRESTDelegate: only the members that this program calls.
 */
public class DocumentManagerRESTDelegate implements IDocumentManager {
  public DocumentManagerRESTDelegate(String arg0, String arg1, String arg2, Object arg3, Object arg4) throws PolicyManagerException {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public void deleteDocuments(String arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public void writeDocuments(String arg0, List<String> arg1, String arg2) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Map<String,String> retrieveDocuments(String arg0, Map<String,String> arg1) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Map<String,Set<String>> retrieveDocumentNameScopesMapping(String arg0, String arg1) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  public Set<String> retrieveDocumentNames(String arg0) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
}
