package oracle.wsm.resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the platform's message resource manager: it loads a message bundle of the given
 * name from the class path.
 */
public class ResourceManager {

  public static ResourceBundle getBundle(String name, Locale locale) {
    return ResourceBundle.getBundle(name, locale);
  }
}
