package oracle.wsm.security.util;

import javax.ws.rs.client.Invocation;
import oracle.wsm.repository.IRepository;
import oracle.wsm.search.SearchCriterion;

/**
 * Stand-in for the security platform's tenant utilities: the current tenant of the process and
 * the tenant parts of search criteria and HTTP requests.
 */
public class TenantUtil {

  private static volatile String currentTenantContext = null;

  /**
   * The criterion without the scope it is bound to; a criterion bound to no scope is its own
   * child.
   */
  public static SearchCriterion getChildCriterionForScopedExpression(SearchCriterion criterion) {
    return (criterion == null) ? null : criterion.getChildCriterion();
  }
  /**
   * True for the global context: no tenant, or the global scope itself.
   */
  public static boolean isTenantGlobal(String tenant) {
    return tenant == null || tenant.isEmpty() || IRepository.GLOBAL_SCOPE.equals(tenant);
  }
  public static void setHttpHeaderInJerseyBuilder(Invocation.Builder arg0, String arg1) {
    throw new UnsupportedOperationException("pending: Tenants: tenant administration and the tenant context");
  }
  /**
   * Makes the named tenant the current one of this process; null ends the tenant context.
   */
  public static void setCurrentTenantContext(String tenant) {
    currentTenantContext = tenant;
  }

  /**
   * The current tenant of this process, or null outside a tenant context.
   */
  public static String getCurrentTenantContext() {
    return currentTenantContext;
  }
}
