package oracle.wsm.common.util;

import javax.naming.Context;

/**
 * Stand-in for the policy manager's application server helpers: whether the code runs inside a
 * Java EE application server.
 */
public class AppServerUtil {

  private AppServerUtil() {
  }

  /** True when the process is an application server, i.e. it names a JNDI initial context factory. */
  public static boolean isJ2EE() {
    return System.getProperty(Context.INITIAL_CONTEXT_FACTORY) != null;
  }
}
