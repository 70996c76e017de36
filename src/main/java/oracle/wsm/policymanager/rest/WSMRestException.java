package oracle.wsm.policymanager.rest;

import oracle.j2ee.util.AnnotatedLogger;
import oracle.wsm.common.exception.BaseException;
import oracle.wsm.policymanager.rest.logging.WSMRestMessageLogger;
import oracle.wsm.resources.rest.RestMessageID;

/**
 * WSM REST service specific Exception class.
 *
 */
public class WSMRestException
    extends BaseException
    implements RestMessageID
{
    /**
     * Fixed serialVersionUID, so the serialized form stays readable as long as the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Internal annotated logger.
     */
    private final transient AnnotatedLogger logger = new AnnotatedLogger(WSMRestMessageLogger.getLogger());

    /**
     * The WSM REST service specific exception constructor with error code.
     * 
     * @param   errorCode
     */
    public WSMRestException(String errorCode)
    {
        super(errorCode);
        // Every constructor sets the same bundle type after calling super. A new constructor must
        // repeat this, or its instances will differ from the rest.
        setBundleType("wsmrest");
    }

    /**
     * The WSM REST service specific exception constructor with error code and associated data.
     * 
     * @param   errorCode
     * @param   arguments
     */
    public WSMRestException(String errorCode, Object[] arguments)
    {
        super(errorCode, arguments);
        setBundleType("wsmrest");
    }

    /**
     * The WSM REST service specific exception constructor with root cause, error code and associated data.
     * 
     * @param   errorCode
     * @param   arguments
     * @param   cause
     */
    public WSMRestException(String errorCode,  Object[] arguments, Throwable cause)
    {
        super(errorCode, arguments, cause);
        setBundleType("wsmrest");
    }

    /**
     * The WSM REST service specific exception constructor with root cause and error code.
     * 
     * @param   errorCode
     * @param   cause
     */
    public WSMRestException(String errorCode, Throwable cause)
    {
        super(errorCode, cause);
        setBundleType("wsmrest");
    }

    /**
     * The WSM REST service specific exception constructor with root cause.
     * 
     * @param   cause
     */
    public WSMRestException(Throwable cause)
    {
        super(cause);
        setBundleType("wsmrest");
    }

    /**
     * Logs the error code and arguments with this exception as the throwable. It returns this, so
     * it can be chained in a throw statement.
     */
    public WSMRestException log()
    {
        logger.logWithThrowable(m_errorCode, this, m_arguments);
        return this;
    }
 
    /**
     * Logs this exception's cause's stack trace rather than its own. When there is no cause, it
     * logs only the code and arguments, with no throwable.
     */
    public WSMRestException logMessage()
    {
        if (null == this.getCause()) {
            logger.log(m_errorCode, m_arguments);
        } else {
            logger.logWithThrowable(m_errorCode, this.getCause(), m_arguments);
        }
        return this;
    }
 }
