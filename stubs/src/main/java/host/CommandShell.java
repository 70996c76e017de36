package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;

/**
 * Stand-in for the administration scripting shell that calls the command layer in production.
 * It reads lines from standard input, or from the script file given as argument, each
 * <code>command arg arg ...</code>, and calls the public static method of ManagementCommands of
 * that name whose parameters take the arguments. An argument is a word or a "quoted string";
 * <code>none</code> is null, <code>true</code>/<code>false</code> a boolean, <code>[a,b]</code> a
 * String[] or List, <code>{k=v,...}</code> a Map, a number an int, a path a File; a parameter of
 * another type takes its enum constant, a type with a public one-String constructor, or
 * <code>$</code>, the previous command's result. It prints each line of a list or set, a string,
 * a map's entries, and the message of a CommandLineException. Its own words are
 * <code>connect &lt;JMX service URL&gt;</code>, <code>disconnect</code> and <code>exit</code>.
 */
public class CommandShell {

  private final PrintStream out;
  private JMXConnector connector;
  private Object previous;

  public CommandShell(PrintStream out) {
    this.out = out;
  }

  public static void main(String[] args) throws IOException {
    Reader reader = (args.length > 0) ? new FileReader(args[0]) : new InputStreamReader(System.in);
    boolean prompt = (args.length == 0) && (System.console() != null);
    new CommandShell(System.out).run(new BufferedReader(reader), prompt);
  }

  /**
   * Runs the lines of the reader until its end or <code>exit</code>.
   */
  public void run(BufferedReader reader, boolean prompt) throws IOException {
    while (true) {
      if (prompt) {
        out.print("wsm> ");
        out.flush();
      }
      String line = reader.readLine();
      if (line == null || !execute(line)) {
        break;
      }
    }
    disconnect();
  }

  /**
   * Runs one line; false after <code>exit</code>.
   */
  public boolean execute(String line) {
    List<String> words = split(line.trim(), ' ');
    if (words.isEmpty() || words.get(0).startsWith("#")) {
      return true;
    }
    String command = words.get(0);
    List<String> args = words.subList(1, words.size());
    try {
      switch (command) {
      case "exit":
        return false;
      case "connect":
        connect(args.get(0));
        break;
      case "disconnect":
        disconnect();
        ManagementCommands.setServerConnection(null);
        break;
      default:
        Object result = call(command, args);
        print(result);
        previous = result;
      }
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      out.println((cause instanceof CommandLineException) ? cause.getMessage() : "Error: " + cause);
    }
    catch (CommandLineException e) {
      out.println(e.getMessage());
    }
    catch (Exception e) {
      out.println("Error: " + e);
    }
    return true;
  }

  private void connect(String url) throws Exception {
    disconnect();
    connector = JMXConnectorFactory.connect(new JMXServiceURL(url));
    previous = connector.getMBeanServerConnection();
    print(ManagementCommands.setServerConnection(connector.getMBeanServerConnection()));
  }

  private void disconnect() throws IOException {
    if (connector != null) {
      connector.close();
      connector = null;
    }
  }

  private Object call(String command, List<String> args) throws Exception {
    boolean named = false;
    for (Method method : ManagementCommands.class.getMethods()) {
      if (!method.getName().equals(command) || !Modifier.isStatic(method.getModifiers())) {
        continue;
      }
      named = true;
      if (method.getParameterCount() != args.size()) {
        continue;
      }
      Object[] values = convertAll(method.getParameterTypes(), args);
      if (values != null) {
        return method.invoke(null, values);
      }
    }
    throw new IllegalArgumentException(named ? "no form of " + command + " takes " + args
                                             : "unknown command " + command);
  }

  private Object[] convertAll(Class<?>[] types, List<String> args) {
    Object[] values = new Object[types.length];
    for (int index = 0; index < types.length; index++) {
      try {
        values[index] = convert(types[index], args.get(index));
      }
      catch (RuntimeException e) {
        return null;
      }
    }
    return values;
  }

  /**
   * The value of one argument for a parameter type; IllegalArgumentException when it does not
   * fit.
   */
  private Object convert(Class<?> type, String arg) {
    if ("$".equals(arg)) {
      if (previous == null || type.isInstance(previous)) {
        return previous;
      }
      throw new IllegalArgumentException();
    }
    if ("none".equals(arg)) {
      if (type.isPrimitive()) {
        throw new IllegalArgumentException();
      }
      return null;
    }
    if (type == String.class) {
      return unquote(arg);
    }
    if (type == boolean.class || type == Boolean.class) {
      if (!arg.equals("true") && !arg.equals("false")) {
        throw new IllegalArgumentException();
      }
      return Boolean.valueOf(arg);
    }
    if (type == int.class || type == Integer.class) {
      return Integer.valueOf(arg);
    }
    if (type == char[].class) {
      return unquote(arg).toCharArray();
    }
    if (type == File.class) {
      return new File(unquote(arg));
    }
    if (type == String[].class || type == List.class) {
      List<String> items = list(arg);
      return (type == List.class) ? items : items.toArray(new String[0]);
    }
    if (type == Map.class) {
      return map(arg);
    }
    if (type.isEnum()) {
      for (Object constant : type.getEnumConstants()) {
        if (((Enum<?>)constant).name().equalsIgnoreCase(arg)) {
          return constant;
        }
      }
      throw new IllegalArgumentException();
    }
    try {
      Constructor<?> constructor = type.getConstructor(String.class);
      return constructor.newInstance(unquote(arg));
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private List<String> list(String arg) {
    if (!arg.startsWith("[") || !arg.endsWith("]")) {
      throw new IllegalArgumentException();
    }
    List<String> items = new ArrayList<String>();
    for (String item : split(arg.substring(1, arg.length() - 1), ',')) {
      items.add(unquote(item));
    }
    return items;
  }

  private Map<String, String> map(String arg) {
    if (!arg.startsWith("{") || !arg.endsWith("}")) {
      throw new IllegalArgumentException();
    }
    Map<String, String> map = new LinkedHashMap<String, String>();
    for (String entry : split(arg.substring(1, arg.length() - 1), ',')) {
      int equals = entry.indexOf('=');
      map.put(unquote(entry.substring(0, equals).trim()), unquote(entry.substring(equals + 1).trim()));
    }
    return map;
  }

  private static String unquote(String word) {
    if (word.length() >= 2 && word.startsWith("\"") && word.endsWith("\"")) {
      return word.substring(1, word.length() - 1).replace("\\\"", "\"");
    }
    return word;
  }

  /**
   * Splits at the separator (a blank stands for any white space) outside quotes, brackets,
   * braces and parentheses; empty pieces are dropped.
   */
  static List<String> split(String text, char separator) {
    List<String> pieces = new ArrayList<String>();
    StringBuilder piece = new StringBuilder();
    boolean quoted = false;
    int depth = 0;
    for (int index = 0; index < text.length(); index++) {
      char c = text.charAt(index);
      boolean separates = (separator == ' ') ? Character.isWhitespace(c) : c == separator;
      if (c == '\\' && quoted && index + 1 < text.length()) {
        piece.append(c).append(text.charAt(++index));
        continue;
      }
      if (c == '"') {
        quoted = !quoted;
      }
      else if (!quoted && "([{".indexOf(c) >= 0) {
        depth++;
      }
      else if (!quoted && ")]}".indexOf(c) >= 0) {
        depth--;
      }
      else if (separates && !quoted && depth == 0) {
        if (piece.toString().trim().length() > 0) {
          pieces.add(piece.toString().trim());
        }
        piece.setLength(0);
        continue;
      }
      piece.append(c);
    }
    if (piece.toString().trim().length() > 0) {
      pieces.add(piece.toString().trim());
    }
    return pieces;
  }

  private void print(Object result) {
    if (result instanceof Collection) {
      for (Object line : (Collection<?>)result) {
        out.println(line);
      }
    }
    else if (result instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)result).entrySet()) {
        out.println(entry.getKey() + " = " + entry.getValue());
      }
    }
    else if (result instanceof Object[]) {
      out.println(Arrays.toString((Object[])result));
    }
    else if (result != null) {
      out.println(result);
    }
  }
}
