package oracle.wsm.policy.validation;

import java.util.List;

/**
 * Stand-in for the policy manager's validation context: it collects the errors that validators
 * find while checking one document (the processing context, e.g. "policySet").
 */
public interface IValidationContext {

  void setProcessingContext(String processingContext);

  String getProcessingContext();

  void addError(IValidationError error);

  /** The errors recorded so far, in order; never null. */
  List<IValidationError> getValidationErrors();
}
