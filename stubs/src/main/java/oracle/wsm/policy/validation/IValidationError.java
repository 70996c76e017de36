package oracle.wsm.policy.validation;

/**
 * Stand-in for the policy manager's validation error: one problem found by a validator.
 */
public interface IValidationError {

  /** The text of the error, ready to show. */
  String getErrorMessage();
}
