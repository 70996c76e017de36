package oracle.wsm.common.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the policy manager's call logger: logs (at FINE) each call made to a manager, with
 * its arguments, result and duration.
 */
public class CallLogger {
  private final Logger logger;
  private long start;

  public CallLogger(Logger logger) {
    this.logger = logger;
  }

  /** The logger of that name. */
  public static Logger getLogger(String name) {
    return Logger.getLogger(name);
  }

  /** Marks the start of a call. */
  public void start() {
    start = System.nanoTime();
  }

  /** Logs a call that returned a result. */
  public void finish(Object result, Object target, String method, Object[] arguments) {
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, "{0}.{1}{2} returned {3} in {4} ms",
                 new Object[] { target, method, Arrays.deepToString(arguments), result, elapsed() });
  }

  /** Logs a call without result. */
  public void finish(Object target, String method, Object[] arguments) {
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, "{0}.{1}{2} done in {3} ms",
                 new Object[] { target, method, Arrays.deepToString(arguments), elapsed() });
  }

  private long elapsed() {
    return (System.nanoTime() - start) / 1000000L;
  }
}
