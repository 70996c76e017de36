package oracle.wsm.cli;

import java.util.List;

import oracle.wsm.cli.modifier.Modifier;

/**
 * The session that beginSession registers. It holds no change and carries the context given to
 * beginSession; the first command that selects or creates a document replaces it with the
 * session client that does the work.
 */
class SessionClient extends CommandLineClient implements ISessionClient {

  private final String context;

  SessionClient(String context) {
    super(null);
    this.context = context;
  }

  @Override
  public List<String> abort() {
    writeMessage("NO_ACTION_TO_ABORT");
    return flushMessages();
  }

  @Override
  public List<String> commit() throws CommandLineException {
    return commit(true);
  }

  @Override
  public List<String> commit(boolean isRaiseError) throws CommandLineException {
    writeMessage("NO_ACTION_TO_COMMIT");
    return flushMessages();
  }

  @Override
  public List<String> describe() {
    writeMessage("NO_ACTION_IN_SESION");
    return flushMessages();
  }

  /**
   * Nothing is selected in a session that holds no change.
   */
  @Override
  public Modifier getActiveModifier() throws CommandLineException {
    throw new CommandLineException("WSM-15078");
  }

  @Override
  public String getContext() {
    return context;
  }

  @Override
  public boolean isActive() {
    return false;
  }
}
