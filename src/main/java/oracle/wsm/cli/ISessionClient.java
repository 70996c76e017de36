package oracle.wsm.cli;

import java.util.List;

import oracle.wsm.cli.modifier.Modifier;

/**
 * A session of the command layer: the changes that commands make are held until commit or abort.
 * One session at a time is registered in the SessionClientFactory.
 */
public interface ISessionClient {

  /**
   * The kind of change a session holds for a document.
   */
  public enum Operation {
    CREATE,
    DELETE,
    UPDATE
  }

  List<String> abort();

  List<String> commit() throws CommandLineException;

  List<String> commit(boolean isRaiseError) throws CommandLineException;

  List<String> describe();

  Modifier getActiveModifier() throws CommandLineException;

  String getContext();

  boolean isActive();
}
