package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This class is used to handle exceptions that have localized messages.
 * It is created with a LocalizedMessage, and when Exception.getMessage
 * is called, the text returned will be in the default locale.
 * This class also identifies the individual instance of
 * the exception (which host and which id it was created with).
 */
public abstract class LocalizedException extends Exception
                                         implements ExceptionIdentity
{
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
            LogUtils.loggerName(LocalizedException.class.getName()));

	private Throwable cause = null;
	private LocalizedMessage msg = null;

	/**
     * Holds id for the stack trace that is created for this exception.
     * When an exception is created that isn't a chained exception, it
     * assigns a new id, and saves it here.  A chained exception takes
     * the id of its cause.
     */
	private int rootCauseID = -1;
	private static int rootCauseIDCounter = 1;

	/**
	 * The IP Address of the application server that was running
	 * when the exception was created
	 */
	private String rootCauseHost = null;


	public LocalizedException()
	{
	    if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedException() ");
        }
		initRootCause();
	}


	public LocalizedException(
                            String key
                            )
	{
		super(key);
        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedException(String key=" + key + ")");
        }

        // Text containing the marker is taken to be a toString result, which embeds
        // getExceptionInfo after the class name. Its id, host and localized message are then
        // restored from that text, so no new id is drawn.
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


	public LocalizedException(
                            LocalizedMessage msg
                            )
	{
        super(msg.getKey());
		this.msg = msg;
		initRootCause();
	}


	public LocalizedException(
                            Throwable e
	                        ,LocalizedMessage msg
                            )
	{
	    super(msg.getKey());

        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedException(Throwable e=" + e
            + "LocalizedMessage msg=" + msg + ")");
        }

		cause = e;
		this.msg = msg;
		// A chained exception shares the root cause id and host of its cause, so every wrapper of
		// one failure reports the same identity.
		if ( e instanceof ExceptionIdentity )
		{
            initChainedException((ExceptionIdentity) e);
		}
		else
		{
		    initRootCause();
		}
	}

	public LocalizedException(
                            Throwable e
	                        ,String key
                            )
	{
		super(key);

        if ( logger.isInfoEnabled() )
        {
            logger.info(">>LocalizedException(Throwable e=" + e
                                                        + "String key=" + key + ")");
        }
		cause = e;

		// When the cause carries an identity, that identity wins even if the key itself holds an
		// info string. The key is then kept whole as the message.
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
	/**
	 * The properties come from ExceptionUtilities. A missing or non-numeric "Root cause ID" makes
	 * Integer.parseInt throw NumberFormatException out of the constructor.
	 */
	private void initFromInfoString(String info)
	{
	    HashMap props = ExceptionUtilities.getExceptionDetails(info);
        msg = new LocalizedMessage(
            (String) props.get("Localized message"));

        rootCauseID =
            Integer.parseInt((String) props.get("Root cause ID"));
        String rootCauseHostAsString =
            (String) props.get("Root cause host");
        rootCauseHost = rootCauseHostAsString;
	}

	private void initChainedException(ExceptionIdentity e)
	{
	    rootCauseID = e.getRootCauseID();
	    rootCauseHost = e.getRootCauseHost();
	}

	private void initRootCause()
	{
        // Each unchained exception draws a fresh id from the class-wide counter.
        rootCauseID = incrementRootCauseCounter();
        // The host is taken from the Ta application instance, so one must exist when this runs.
        rootCauseHost = Ta.getInstance().getHostIpAddress();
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

		// Without a message this level contributes empty text, but a cause is still appended.
		String thisMsg = msg == null ?
		             	  "" :
		             	  msg.getMessage(getMessageBundleName(), l);

        String ret;

		if ( cause != null )
		{
            String causeMsg;
		    if ( cause instanceof LocalizedException )
		    {
	            LocalizedException le = (LocalizedException) cause;
	            // Only LocalizedException causes are localized with the caller's locale. Other
	            // causes use their own getLocalizedMessage.
	            causeMsg = le.getMessage(l);
		    }
		    else
		    {
		    	causeMsg = cause.getLocalizedMessage();
		    }

		    // Argument 0 is this level's text and argument 1 is the cause's text. Both fill the
		    // GEN_EXCEPTION_CAUSED_BY pattern, so nesting repeats once per chained level.
		    Object []args = new Object[2];
		    args[0] = thisMsg;
		    args[1] = causeMsg;

		    LocalizedMessage compound =
		        new LocalizedMessage("GEN_EXCEPTION_CAUSED_BY", args);

			ret = compound.getMessage(getMessageBundleName(), l);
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

	public String toString()
	{
	    StringBuffer sb = new StringBuffer();
	    sb.append(super.toString());

	    // The info string is placed in toString so that passing that text back to the String
	    // constructors restores the same id and host.
	    sb.append(", " + getExceptionInfo());

	    if ( msg != null )
	    {
	        sb.append(",Localized message=" + msg.getMessage());
	    }

	    return sb.toString();
	}

	/**
	 * Describe this exception's class, root cause id and root cause host.
	 *
	 * @return the exception info string
	 */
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
	 * Returns the next id for identifying this exception.
	 *
	 * @return the new id
	 */
	private int incrementRootCauseCounter()
	{
	    // The step is 2 from a start of 1, so ids run 3, 5, 7. LocalizedRuntimeException starts at
	    // 0 and yields even ids, so ids of the two classes never coincide.
	    rootCauseIDCounter += 2;

	    return rootCauseIDCounter;
	}

}
