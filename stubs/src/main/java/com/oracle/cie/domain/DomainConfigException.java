package com.oracle.cie.domain;

/**
 * Stand-in for the domain tooling's configuration exception: a domain folder or one of its settings
 * files cannot be read.
 */
public class DomainConfigException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message what is wrong, in words a user can act on
   */
  public DomainConfigException(String message) {
    super(message);
  }

  /**
   * @param message what is wrong, in words a user can act on
   * @param cause the underlying failure
   */
  public DomainConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
