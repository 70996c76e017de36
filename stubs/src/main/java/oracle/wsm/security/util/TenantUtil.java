package oracle.wsm.security.util;

import javax.ws.rs.client.Invocation;
import oracle.wsm.repository.IRepository;
import oracle.wsm.search.SearchCriterion;

/**
 * Stand-in for the security platform's tenant utilities: the current tenant of the calling thread
 * (the shell's tenant context, or the tenant of a request the server handles) and the tenant parts
 * of search criteria and HTTP requests.
 */
public class TenantUtil {

  /** The HTTP header that names the tenant of a request; absent: the global context. */
  public static final String TENANT_HEADER = "X-WSM-Tenant";

  private static final ThreadLocal<String> currentTenantContext = new ThreadLocal<String>();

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
  /**
   * Names the tenant in the request's {@link #TENANT_HEADER}; the global context sends none.
   */
  public static void setHttpHeaderInJerseyBuilder(Invocation.Builder builder, String tenant) {
    if (!isTenantGlobal(tenant))
      builder.header(TENANT_HEADER, tenant);
  }
  /**
   * Makes the named tenant the current one of the calling thread; null ends the tenant context.
   */
  public static void setCurrentTenantContext(String tenant) {
    currentTenantContext.set(tenant);
  }

  /**
   * The current tenant of the calling thread, or null outside a tenant context.
   */
  public static String getCurrentTenantContext() {
    return currentTenantContext.get();
  }
}
