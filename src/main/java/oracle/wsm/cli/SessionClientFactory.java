/*
 * Holds one process-wide session client: getInstance always returns the same object,
 * getSessionClient returns null until setSessionClient stores one, and each later set replaces it.
 */
package oracle.wsm.cli;

/**
 * Holds the one current session of the command layer.
 */
class SessionClientFactory {

  private static final SessionClientFactory INSTANCE = new SessionClientFactory();

  private ISessionClient sessionClient = null;

  private SessionClientFactory() {
  }

  static SessionClientFactory getInstance() {
    return INSTANCE;
  }

  ISessionClient getSessionClient() {
    return sessionClient;
  }

  void setSessionClient(ISessionClient sessionClient) {
    this.sessionClient = sessionClient;
  }
}
