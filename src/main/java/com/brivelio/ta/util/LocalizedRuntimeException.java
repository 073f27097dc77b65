package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used to handle runtime exceptions that have localized messages.
 * It is created with a LocalizedMessage, and when RuntimeException.getMessage
 * is called, the text returned will be in the default locale.
 * This class also identifies the individual instance of
 * the exception (which host and which id it was created with).
 */
public class LocalizedRuntimeException extends RuntimeException
    implements ExceptionIdentity
{

	private Throwable cause = null;
	private LocalizedMessage msg = null;

    /**
     * Get the localized message for the passed in Throwable,
     * using the default Locale.
     */
    public static String getLocalizedMessage(Throwable t)
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getLocalizedMessage(Throwable t" + t + ")");
        }

        String ret = getLocalizedMessage(t, Locale.getDefault());

        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getLocalizedMessage() ret=" + ret);
        }
        return ret;
    }

    /**
     * Get the localized message for the passed in
     * Throwable and Locale.
     */
    public static String getLocalizedMessage(
                            Throwable t
                            ,Locale l
                            )
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getLocalizedMessage(Throwable t=" + t + ", Locale l=" + l + ")");
        }

        String ret =
            LocalizedMessage.getLocalizedMessage(t.getMessage(), l);
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getLocalizedMessage() ret=" + ret);
        }
        return ret;
    }

    /** logging support */
    final static Logger logger =
        Logger.getLogger(
            CommonLogUtils.loggerName(LocalizedRuntimeException.class.getName()));

    /**
     * Holds id for the stack trace that is created for this exception.
     * When an exception is created that isn't a chained exception, it
     * assigns a new id, and saves it here.  A chained exception takes
     * the id of its cause.
     */
    private int rootCauseID = -1;
    /**
     * The counter starts at 0 and steps by 2, giving ids 2, 4, 6. These stay apart from the odd
     * ids of LocalizedException.
     */
    private static int rootCauseIDCounter = 0;

    /**
     * The IP Address of the application server that was running
     * when the exception was created
     */
    private String rootCauseHost = null;

    public LocalizedRuntimeException()
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedRuntimeException() ");
        }
        initRootCause();
    }


    public LocalizedRuntimeException(
                            String key
                            )
    {
        super(key);
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedRuntimeException(String key=" + key + ")");
        }
        msg = new LocalizedMessage(key);

        // Text containing the marker is treated as a toString result. Its id, host and message are
        // restored from it instead of a new id being drawn.
        if ( key.indexOf("Ta Exception info") > 0 )
        {
            initFromInfoString(key);
        }
        else
        {
            msg = new LocalizedMessage(key);
            initRootCause();
        }
    }


    public LocalizedRuntimeException(
                            LocalizedMessage msg
                            )
    {
        super(msg.getKey());
        this.msg = msg;
        initRootCause();
    }


    public LocalizedRuntimeException(
                            Throwable e
                            ,LocalizedMessage msg
                            )
    {
        super(msg.getKey());

        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedRuntimeException(Throwable e=" + e
            + "LocalizedMessage msg=" + msg + ")");
        }

        cause = e;
        this.msg = msg;
        // A chained exception takes the id and host of its cause, so wrappers of one failure share
        // an identity.
        if ( e instanceof ExceptionIdentity )
        {
            initChainedException((ExceptionIdentity) e);
        }
        else
        {
            initRootCause();
        }
    }

    public LocalizedRuntimeException(
                            Throwable e
                            ,String key
                            )
    {
        super(key);
        msg = new LocalizedMessage(key);

        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedRuntimeException(Throwable e=" + e
                                                        + "String key=" + key + ")");
        }
        cause = e;

        // When the cause carries an identity, it wins over any info string embedded in the key.
        if ( e instanceof ExceptionIdentity )
        {
            initChainedException((ExceptionIdentity) e);
            msg = new LocalizedMessage(key);
        }
        else if ( key.indexOf("Ta Exception info") > 0 )
        {
            initFromInfoString(key);
        }
        else
        {
            msg = new LocalizedMessage(key);
            initRootCause();
        }
    }

	private void initFromInfoString(String info)
	{
	    HashMap props = ExceptionUtilities.getExceptionDetails(info);
        msg = new LocalizedMessage(
            (String) props.get("Localized message"));

        // The whole info string is stored as the formatted message. A localized message whose
        // pattern still has a "{0}" placeholder is then shown as that string rather than with the
        // raw placeholder.
        msg.setFormattedMessage(info);
        // A missing or non-numeric "Root cause ID" makes Integer.parseInt throw
        // NumberFormatException from the constructor.
        rootCauseID =
            Integer.parseInt((String) props.get("Root cause ID"));
        rootCauseHost = (String) props.get("Root cause host");
	}

    private void initChainedException(ExceptionIdentity e)
    {
        rootCauseID = e.getRootCauseID();
        rootCauseHost = e.getRootCauseHost();
    }

    private void initRootCause()
    {
        rootCauseID = incrementRootCauseCounter();

        try
        {
            // The local address comes from InetAddress. If it cannot be resolved, "unknown_host"
            // is recorded and a warning is logged, so the exception is still created.
            rootCauseHost =
                InetAddress.getLocalHost().getHostAddress();
        }
        catch(UnknownHostException ee )
        {
            if ( logger.isEnabledFor(Level.WARN) )
            {
                logger.warn("Unable to get local host address", ee);
            }

            rootCauseHost = "unknown_host";
        }
    }

    /**
     * return the key of the message this exception was created with,
     * or null if there is none.
     */
    public String getKey()
    {
        if (null != msg)
        {
            return msg.getKey();
        }

        return null;
    }


    public Throwable getCause()
    {
        return cause;
    }

    /**
     * return the full message for this exception, that is, the detail message
     * of the outermost exception and each nested Throwable cause (if present),
     * concatenated (with formatting applied), using the default Locale.
     * This method will return
     * detail messages for exceptions nested within this exception.
     */
    public String getMessage()
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getMessage()");
        }
        return getMessage(Locale.getDefault());
    }


    /**
     * return the full message for this exception, that is, the detail message
     * of the outermost exception and each nested Throwable cause (if present),
     * concatenated (with formatting applied), using the passed in Locale.
     * This method will return
     * detail messages for exceptions nested within this exception.
     */
    public String getMessage(
                            Locale l
                            )
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getMessage(Locale l=" + l + ")");
        }

        // Subclasses choose the bundle by overriding getMessageBundleName. That bundle is used for
        // this level and for the caused-by pattern.
        return getMessage(getMessageBundleName(), l);
    }

    /**
     * return the full message for this exception, that is, the detail message
     * of the outermost exception and each nested Throwable cause (if present),
     * concatenated (with formatting applied), using the passed in Locale.
     * This method will return
     * detail messages for exceptions nested within this exception.
     * <P>
     *
     * @param bundleName        the bundle in which to look up messages.
     * @param l                 the Locale for which to look up messages.
     * @return                  the full message
     */
    public String getMessage(
                            String bundleName,
                            Locale l
                            )
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getMessage(String bundleName=" + bundleName + ",Locale l=" + l + ")");
        }

        String thisMsg = msg == null ?
                          "" :
                          msg.getMessage(bundleName, l);

        String ret;

        if ( cause != null )
        {
            String causeMsg;
            // Only LocalizedRuntimeException causes are localized with the caller's locale. A
            // LocalizedException cause goes through its getLocalizedMessage.
            if ( cause instanceof LocalizedRuntimeException )
            {
                LocalizedRuntimeException le = (LocalizedRuntimeException) cause;
                causeMsg = le.getMessage(l);
            }
            else
            {
                causeMsg = cause.getLocalizedMessage();
            }

            // Argument 0 is this level's text and argument 1 is the cause's text, filling
            // GEN_EXCEPTION_CAUSED_BY from the same bundle.
            Object []args = new Object[2];
            args[0] = thisMsg;
            args[1] = causeMsg;

            LocalizedMessage compound =
                new LocalizedMessage("GEN_EXCEPTION_CAUSED_BY", args);

            ret = compound.getMessage(bundleName, l);
        }
        else
        {
            ret = thisMsg;
        }

        if ( logger.isInfoEnabled() )
        {
            logger.info(">>getMessage() ret=" + ret);
        }
        return ret;
    }


    public void printStackTrace()
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>printStackTrace()");
        }

        // The cause's trace is printed before this exception's own trace.
        if( getCause() != null )
        {
            getCause().printStackTrace();
        }

        super.printStackTrace();
    }


    public void printStackTrace(PrintStream s)
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>printStackTrace(java.io.PrintStream s)");
        }
        if( getCause() != null )
        {
            getCause().printStackTrace(s);
        }

        super.printStackTrace(s);
    }


    public void printStackTrace(PrintWriter s)
    {
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>printStackTrace(java.io.PrintWriter s)");
        }

        if( getCause() != null )
        {
            getCause().printStackTrace(s);
        }

        super.printStackTrace(s);
    }

    /**
     * Get the rootCauseID, which identifies the exception
     */
    public int getRootCauseID()
    {
        return rootCauseID;
    }

    /**
     * Get the host (IP address) that the root cause exception
     * was created on.
     */
    public String getRootCauseHost()
    {
        return rootCauseHost;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        // The info string in toString lets the String constructors rebuild the same id and host
        // from this text.
        sb.append(", " + getExceptionInfo());

        if ( msg != null )
        {
            sb.append(",Localized message=" + msg.getMessage());
        }

        return sb.toString();
    }

    public String getExceptionInfo()
    {
        StringBuffer exceptionInfo = new StringBuffer();
        exceptionInfo.append("Ta Exception info");
        exceptionInfo.append(",Exception Class=" + getClass());
        exceptionInfo.append(",Root cause ID=" + getRootCauseID());
        exceptionInfo.append(",Root cause host=" + getRootCauseHost());
        return exceptionInfo.toString();
    }

    /**
     * Get the name of the message bundle to be used when generating
     * exception messages.
     *
     * @return  this class always returns Messages
     */
    protected String getMessageBundleName()
	{
	    String ret = "Messages";

		if ( logger.isInfoEnabled() )
        {
            logger.info(">>getMessageBundleName() ret=" + ret);
        }

		return ret;
	}


    /**
     * Returns the next id for identifying this exception.
     *
     * @return The counter for the exception id's
     */
    private int incrementRootCauseCounter()
    {
        rootCauseIDCounter += 2;

        return rootCauseIDCounter;
    }
}
