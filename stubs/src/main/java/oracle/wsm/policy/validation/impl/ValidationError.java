package oracle.wsm.policy.validation.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.wsm.policy.validation.IValidationError;

/**
 * Stand-in for the policy manager's validation error: a message id with its arguments, the object
 * in error and the processing context. The text comes from the bundle
 * oracle.wsm.policy.validation.impl.ValidationMessages; an id the bundle does not hold is shown
 * with its arguments. Ids of the form WSM-nnnnn are shown in front of the text.
 */
public class ValidationError implements IValidationError {

  private static final String BUNDLE = "oracle.wsm.policy.validation.impl.ValidationMessages";

  private final String id;
  private final Object source;
  private final String processingContext;
  private final Object[] arguments;

  /**
   * @param id the message id
   * @param source the object in error, or null
   * @param processingContext the processing context of the validation, or null
   * @param arguments the message arguments, or null
   */
  public ValidationError(String id, Object source, String processingContext, Object[] arguments) {
    this.id = id;
    this.source = source;
    this.processingContext = processingContext;
    this.arguments = (null == arguments) ? new Object[0] : arguments.clone();
  }

  @Override
  public String getErrorMessage() {
    String text;
    try {
      String pattern = ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(id);
      text = new MessageFormat(pattern, Locale.getDefault()).format(arguments);
    } catch (MissingResourceException e) {
      text = (arguments.length == 0) ? null : Arrays.toString(arguments);
    }
    if (null == text) {
      return id;
    }
    return (null != id && id.startsWith("WSM-")) ? id + ": " + text : text;
  }

  @Override
  public String toString() {
    return "ValidationError [" + id + ", context=" + processingContext + ", source=" + source + ", message=" +
      getErrorMessage() + "]";
  }
}
