package oracle.wsm.cli;

import java.util.ArrayList;
import java.util.List;

import oracle.wsm.cli.util.Formatter;

/**
 * A failed command. It carries a key of the cli message bundle and the arguments of that message;
 * its message is the bundle's text for the key, formatted with the arguments. A key that the
 * bundle does not hold is shown as it is. The client that raises the exception may be named; it is
 * not a message argument, but the messages it has written and not yet returned go with the
 * exception, before its own text, so that they are neither lost nor returned by the next command.
 */
public class CommandLineException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String key;
  private final Object[] arguments;
  private final List<String> clientMessages;

  public CommandLineException(String key, Object... arguments) {
    this(key, null, (CommandLineClient)null, arguments);
  }

  public CommandLineException(String key, Throwable cause, Object... arguments) {
    this(key, cause, (CommandLineClient)null, arguments);
  }

  public CommandLineException(String key, CommandLineClient client, Object... arguments) {
    this(key, null, client, arguments);
  }

  public CommandLineException(String key, Throwable cause, CommandLineClient client, Object... arguments) {
    super(key, cause);
    this.key = key;
    this.arguments = (arguments == null) ? new Object[0] : arguments;
    this.clientMessages = (client == null) ? new ArrayList<String>() : client.flushMessages();
  }

  /**
   * The key of the message, e.g. WSM-15015.
   */
  public String getKey() {
    return key;
  }

  /**
   * Numbered keys are shown with the key in front, e.g. "WSM-15015: ...".
   */
  @Override
  public String getMessage() {
    String text = Formatter.formatMessage(key, arguments);
    StringBuilder message = new StringBuilder();
    for (String clientMessage : clientMessages) {
      message.append(clientMessage).append(System.lineSeparator());
    }
    return message.append((key.startsWith("WSM-") && !text.equals(key)) ? key + ": " + text : text).toString();
  }
}
