package oracle.j2ee.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's message-id logger: logs a message id with its arguments (at SEVERE)
 * through a logger whose resource bundle, when it has one, gives the id's text.
 */
public class AnnotatedLogger {
  private final Logger logger;

  public AnnotatedLogger(Logger logger) {
    this.logger = logger;
  }

  public void log(String id, Object[] arguments) {
    logger.log(Level.SEVERE, id, arguments);
  }

  public void logWithThrowable(String id, Throwable thrown, Object[] arguments) {
    if (logger.isLoggable(Level.SEVERE)) {
      LogRecord record = new LogRecord(Level.SEVERE, id);
      record.setParameters(arguments);
      record.setThrown(thrown);
      record.setLoggerName(logger.getName());
      record.setResourceBundle(logger.getResourceBundle());
      logger.log(record);
    }
  }
}
