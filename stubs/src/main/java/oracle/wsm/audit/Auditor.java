package oracle.wsm.audit;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the policy manager's auditor: records each change of the policy repository (what
 * was done to which documents, in which context) in the log {@code oracle.wsm.audit}.
 */
public class Auditor {
  private static final Logger LOGGER = Logger.getLogger("oracle.wsm.audit");

  /** The contexts an auditor records for. */
  public enum ContextType {
    /** The policy manager library, used in the caller's own process. */
    PM_LIB;
  }

  private final ContextType contextType;

  private Auditor(ContextType contextType) {
    this.contextType = contextType;
  }

  /**
   * @param contextType the context
   * @param ignored accepted for the callers' sake and not used
   * @return a new auditor
   */
  public static Auditor createAuditor(Auditor.ContextType contextType, Object ignored) {
    return new Auditor((contextType == null) ? ContextType.PM_LIB : contextType);
  }

  /**
   * Records one change.
   *
   * @param action what was done, e.g. "write"
   * @param scope the scope (partition) changed
   * @param documents the names of the documents changed
   */
  public void record(String action, String scope, Collection<String> documents) {
    if (!documents.isEmpty() && LOGGER.isLoggable(Level.FINE))
      LOGGER.fine("[" + contextType + "] " + action + " in scope " + scope + ": " + documents);
  }
}
