package oracle.wsm.common.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.wsm.resources.ResourceManager;

/**
 * Stand-in for the policy manager's common utilities: the text of a message id from a message
 * bundle.
 */
public class CommonUtil {

  /**
   * @param bundle the bundle's name, e.g. "wsmrest"
   * @param locale the locale (null: the default one)
   * @param code the message id
   * @param logCode whether the id leads the text ("WSM-27858: ...")
   * @param params the MessageFormat arguments, or null
   * @return the text; an id the bundle lacks gives the id and the arguments
   */
  public static String getLocalizedMessage(String bundle, Locale locale, String code, boolean logCode,
                                           Object[] params) {
    Locale theLocale = (locale == null) ? Locale.getDefault() : locale;
    Object[] args = (params == null) ? new Object[0] : params;
    String text;
    try {
      text = new MessageFormat(ResourceManager.getBundle(bundle, theLocale).getString(code), theLocale).format(args);
    } catch (MissingResourceException e) {
      return code + " " + Arrays.toString(args);
    }
    return logCode ? code + ": " + text : text;
  }
}
