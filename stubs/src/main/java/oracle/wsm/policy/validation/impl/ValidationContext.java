package oracle.wsm.policy.validation.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.IValidationError;

/**
 * Stand-in for the policy manager's validation context: the settings it is made with (e.g.
 * "level" = "ORACLE_WSPOLICY_LEVEL"), the processing context and the errors recorded.
 */
public class ValidationContext implements IValidationContext {

  private final Map<String, Object> configuration;
  private final List<IValidationError> errors = new ArrayList<IValidationError>();
  private String processingContext;

  public ValidationContext(Map<String, Object> configuration) {
    this.configuration = (null == configuration) ? new HashMap<String, Object>() :
                         new HashMap<String, Object>(configuration);
  }

  @Override
  public void setProcessingContext(String processingContext) {
    this.processingContext = processingContext;
  }

  @Override
  public String getProcessingContext() {
    return processingContext;
  }

  @Override
  public void addError(IValidationError error) {
    if (null != error) {
      errors.add(error);
    }
  }

  /** A read-only view of the errors recorded so far. */
  @Override
  public List<IValidationError> getValidationErrors() {
    return Collections.unmodifiableList(errors);
  }

  @Override
  public String toString() {
    return "ValidationContext [" + processingContext + ", " + configuration + ", errors=" + errors + "]";
  }
}
