package oracle.wsm.policymanager.rest.logging;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the REST application. Its resource bundle is "wsmrest", so a record whose message
 * is a message id is shown with the id's text.
 */
public class WSMRestMessageLogger {
  private static final Logger LOGGER = Logger.getLogger("oracle.wsm.policymanager.rest", "wsmrest");

  public static Logger getLogger() {
    return LOGGER;
  }

  /**
   * Logs the error body of a failed call at SEVERE; the exception's stack goes with it when FINE is
   * logged too.
   */
  public static void severeAPILevelLog(ObjectNode status, Throwable e) {
    LOGGER.log(Level.SEVERE, status.toString(), LOGGER.isLoggable(Level.FINE) ? e : null);
  }
}
