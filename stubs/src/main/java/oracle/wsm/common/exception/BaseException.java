package oracle.wsm.common.exception;

import oracle.wsm.common.util.CommonUtil;

/**
 * Stand-in for the policy manager's base exception: a message id with its arguments, whose text
 * comes from the message bundle its subclass names ({@link #setBundleType}).
 */
public class BaseException extends Exception {
  private static final long serialVersionUID = 1L;

  protected String m_errorCode;
  protected Object[] m_arguments;
  private String bundleType;

  public BaseException(String errorCode) {
    this(errorCode, null, null);
  }

  public BaseException(String errorCode, Object[] arguments) {
    this(errorCode, arguments, null);
  }

  public BaseException(String errorCode, Object[] arguments, Throwable cause) {
    super(errorCode, cause);
    m_errorCode = errorCode;
    m_arguments = arguments;
  }

  public BaseException(String errorCode, Throwable cause) {
    this(errorCode, null, cause);
  }

  public BaseException(Throwable cause) {
    super(cause);
  }

  public String getErrorCode() {
    return m_errorCode;
  }

  /** Names the bundle that holds the texts of the message ids. */
  public void setBundleType(String bundleType) {
    this.bundleType = bundleType;
  }

  /** The bundle's text of the message id with the arguments, led by the id. */
  @Override
  public String getMessage() {
    if (m_errorCode == null || bundleType == null)
      return super.getMessage();
    return CommonUtil.getLocalizedMessage(bundleType, null, m_errorCode, true, m_arguments);
  }
}
