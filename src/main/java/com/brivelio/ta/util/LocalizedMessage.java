package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Holds a message key of the form "[<i>bundle</i>.]<i>key</i>" together
 * with optional arguments for formatting it, and resolves it to a
 * localized String.
 * <P>
 * The bundle name is the part before the last period and the key the part
 * after it; without a period DEFAULT_BUNDLE is used. If the bundle cannot be
 * found DEFAULT_BUNDLE is tried, and if the key cannot be found the key
 * itself is used as the message. When arguments are present the resolved
 * text is formatted with MessageFormat.
 * <P>
 * This class is serializable so that localized exceptions holding it
 * can be serialized.
 */
public final class LocalizedMessage implements Serializable
{
    /** destination for standard logging and/or exception tracing */
    final static Logger logger =
        Logger.getLogger(
            CommonLogUtils.loggerName(LocalizedMessage.class.getName()));

	/** default logical bundle name used if none is given */
    public static final String DEFAULT_BUNDLE = "Messages";

    /**
     * key to property by which to get localized message for a LocalizedException
     * @see LocalizedException
     */
    public static final String LOCALIZED_MESSAGE_PROPERTY = "Localized message";

    /**
     * Resolve a "[bundle.]key" token in the default locale.
     *
     * @param   key             the token to resolve
     *
     * @return  the message
     */
    public static String getLocalizedMessage(String key)
    {
    	if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage(String " + key + ")");
        }

    	String ret = getLocalizedMessage(key, Locale.getDefault());

    	if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage() ret=" + ret);
        }

        return ret;
    }

    /**
     * Resolve a "[bundle.]key" token in the given locale.
     *
     * @param   key             the token to resolve
     *
     * @param   l               the locale to use
     *
     * @return  the message
     */
    public static String getLocalizedMessage(
                                        String key,
                                        Locale l
                                        )
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage(String key=" + key + ", Locale l=" + l + ")");
        }

        String ret =
            getLocalizedMessage(
                getBundleNameFromString(key),
                getKeyFromString(key),
                l);

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage() ret=" + ret);
        }

        return ret;
    }

    /**
     * Resolve a "[bundle.]key" token in the default locale and format it
     * with the given arguments.
     *
     * @param   key             the token to resolve
     *
     * @param   args            Object arguments to fill pattern, if any.
     *
     * @return  the message
     */
    public static String getLocalizedMessage(
                                        String key,
                                        Object[] args
                                        )
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage(String key=" + key + ", Object args)");
        }

        String ret =
            getLocalizedMessage(
                    getBundleNameFromString(key),
                    getKeyFromString(key),
                    args,
                    Locale.getDefault());

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage() ret=" + ret);
        }

        return ret;
    }

    /**
     * Given a bundle name, key, and an array of objects representing
     * formatting arguments, return the localized version i.e. the
     * text appearing in that bundle keyed by that key, or the string
     * passed in the "key" parameter if the key lookup fails.
     * This method will also log a message if there are arguments
     * but no matching key in the bundle.
     *
     * @param   bundleName      the resource bundle name
     *
     * @param   key             the resource key to retrieve
     *
     * @param   args            Object arguments to fill pattern, if any.
     *
     * @param   l               the locale to use
     *
     * @return  the message
     */
    public static String getLocalizedMessage(
                            String bundleName,
                            String key,
                            Object[] args,
                            Locale l
                            )
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage(String bundleName=" + bundleName +
                                                            ", String " + key + ", Object args, Locale l)");
        }

        String msg = getLocalizedMessage(bundleName, key, l);
        StringBuffer result = new StringBuffer();
        if ( msg != null )
        {
	        // The pattern is formatted with the requested locale, so numbers and dates in the
	        // arguments follow that locale.
	        MessageFormat newmsgformat = new MessageFormat(msg);
	        newmsgformat.setLocale(l);
	        newmsgformat.applyPattern(msg);
	        newmsgformat.format(args, result, null);
        }

	    // When the lookup fell back to the key itself but arguments were given, the missing key
	    // and its arguments are logged at info level.
	    if ( args.length > 0 && msg != null && msg.equals(key) )
	    {
	        if ( logger.isInfoEnabled() )
	        {
	            //	List args
	            ArrayList sa = new ArrayList(args.length);
	            for (int i=0;i<args.length;i++) sa.add(args[i]);

	            logger.info("Missing key: " + key + "  Args: " + sa);
	        }
	    }

	    String ret = result.toString();

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage() ret=" + ret);
        }

        return ret;
    }

    /**
     * Given a resource bundle name and a key, return the localized version i.e. the text appearing
     * in that bundle keyed by that key, or the string
     * passed in the "key" parameter if the bundle or the key is not found.
     * If the named bundle is missing, DEFAULT_BUNDLE is tried instead.
     *
     * @param   bundleName      the resource bundle name
     *
     * @param   key             the resource key to retrieve
     *
     * @param   l               the locale to use
     *
     * @return  the message
     */
    public static String getLocalizedMessage(
                            String bundleName,
                            String key,
                            Locale l
                            )
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getLocalizedMessage(String bundleName=" + bundleName +
                    ", String key=" + key +
                        ", String l=" + l + ")");
        }
        // A null key resolves to null, and no bundle is loaded.
        if ( key == null )
        {
            return key;
        }

        ResourceBundle bundle;
        try
        {
            // Lookup order is the named bundle, then DEFAULT_BUNDLE. If both are missing, the key
            // itself is returned as the message.
            bundle = ResourceBundle.getBundle(bundleName, l);
        }
        catch( MissingResourceException e )
        {
            try
            {
                bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE, l);
            }
            catch( MissingResourceException ee )
            {
                return key;
            }
        }

        try
        {
            String msg = bundle.getString(key);
            if ( msg != null )
            {
                return(msg);
            }
            else
            {
                return key;
            }
        }
        catch( MissingResourceException e )
        {
            // A bundle that lacks the key also yields the key itself, so callers always get some
            // text for a non-null key.
            return key;
        }
    }

    /**
     * Separate and return a logical bundle name prefix from
     * a String, by taking the part before its last period
     * (e.g. ti.ta.common.messages in ti.ta.common.messages.KEY).
     * Returns DEFAULT_BUNDLE if there is no period or the period is last.
     *
     * @param   str             the complete resource name (pathname.key)
     *
     * @return  the logical bundle name
     */
    public static String getBundleNameFromString(String str)
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getBundleNameFromString(String " + str + ")");
        }

        String ret;

        if ( str == null )
        {
        	ret = null;
        }
        else
        {
	        // For example, "a.b.KEY" gives bundle "a.b", while "KEY" and "KEY." both give
	        // DEFAULT_BUNDLE.
	        int ind = str.lastIndexOf(".");
	        if (ind == -1)
	        {
	        	ret = DEFAULT_BUNDLE;
	        }
	        else
	        {
		        if (ind == str.length() - 1)
		        {
		        	ret = DEFAULT_BUNDLE;
		        }
		        else
		        {
		        	ret = str.substring(0, ind);
		        }
		    }
	    }

        return ret;
    }

    /**
     * Separate and return the resource key portion of a String,
     * that is, the part after its last period (e.g. KEY in
     * ti.ta.common.messages.KEY). Without a period the whole String is
     * returned; if the period is last, the String without it is returned.
     *
     * @param   str             the resource name
     *
     * @return  the key
     */
    public static String getKeyFromString(String str)
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getKeyFromString(String " + str + ")");
        }

        String ret;
        if ( str == null )
        {
        	ret = null;
        }
        else
        {
	        // For example, "a.b.KEY" gives "KEY", "KEY" stays "KEY", and "KEY." gives "KEY".
	        int ind = str.lastIndexOf(".");
	        if ( ind == -1 )
	        {
	        	ret = str;
	        }
	        else
	        {
		        if ( ind == str.length() - 1 )
		        {
		        	ret = str.substring(0, str.length() - 1);
		        }
		        else
		        {
		        	ret = str.substring(ind + 1);
		        }
		    }
	    }

		return ret;
    }

	/**
	 * Message object containing key property and arguments for constructing the message
	 */
	private Object []args = null;
	private String key = null;
	private String formattedMessage = null;

	/**
	 * Object holding a resource key (one of:
	 * complete bundle name, bundle key, or message) without
	 * formatting arguments
	 *
	 * @param   key             the resource property to retrieve, and
	 *                          if no other parameters are present
	 *                          the message itself.
	 *
	 */
    public LocalizedMessage(String key)
    {
    	// Args stay null here, so getMessage takes the unformatted path and may substitute a
    	// stored formatted message.
    	this(key, null);

        if ( logger.isDebugEnabled() )
        {
            logger.debug(">>LocalizedMessage(String " + key + ")");
        }
    }

	/**
	 * Object wrapping a token (one of: complete bundle name,
	 * bundle key, or message) and an Object
	 * array of arguments for filling the resource, if any
	 *
	 * @param   key             the resource property to retrieve, and
	 *                          if no other parameters are present
	 *                          the message itself.
	 *
	 * @param   args            Object array of arguments to fill token
	 *
	 */
    public LocalizedMessage(
                        String key
                        ,Object []args
                        )
    {
    	this.key = key;
        this.args = args;

        if ( logger.isDebugEnabled() )
        {
            logger.debug(">>LocalizedMessage(String " + key + "Object[] args)");
        }
    }

	/**
	 * Object wrapping a token (one of: complete bundle name,
	 * bundle key, or message) and a one Object array of arguments for
	 * filling the resource, if any
	 *
	 * @param   key             the resource property to retrieve, and
	 *                          if no other parameters are present
	 *                          the message itself.
	 *
	 * @param   arg             single object to use in building message;
	 *                          to use a single array as argument, use
	 *                          the appropriate constructor.
	 *
	 */
    public LocalizedMessage(
                        String key
	                    ,Object arg
                        )
    {
    	this.key = key;
        // The single argument is always wrapped in a one-element array, so an array passed here
        // becomes one argument.
        args = new Object[1];
        args[0] = arg;

        if ( logger.isDebugEnabled() )
        {
            logger.debug(">>LocalizedMessage(String " + key + "Object arg)");
        }
    }

    /**
     * return the message key (i.e. one of:
     * complete bundle name, bundle key, or message) to be recast.
     *
     * @return          the key composed of one of: complete bundle name, bundle key, or message
     */
	public String getKey()
    {
    	return key;
    }

	/**
	 * Find and return the localized message object in the default locale
	 * corresponding to a key and a list of arguments, using the semantics
	 * of this class.
	 *
	 * @return the formatted resource corresponding to the key and arguments
	 */
	public String getMessage()
	{
	    String ret = getMessage(Locale.getDefault());

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage() ret=" + ret);
        }
	    return ret;
	}

	/**
	 * Retain a version of the message that has come from an exception.
	 * @param formattedMessage the already formatted message
	 */
	public void setFormattedMessage(String formattedMessage)
	{
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>setFormattedMessage(String formattedMessage=" + formattedMessage);
        }

	    this.formattedMessage = formattedMessage;
	}
	/**
	 * Given a message bundle and a key and a list of arguments,
	 * return the formatted resource as String.
	 *
	 * @param   bundleName    the resource bundle name
	 *
	 * @return  the formatted resource corresponding to the key and arguments
	 */
    public String getMessage(String bundleName)
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage(String bundleName=" + bundleName + ")");
        }
	    String ret = getMessage(bundleName, Locale.getDefault());

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage() ret=" + ret);
        }
	    return ret;
	}

	/**
	 * Given a key and a list of arguments,
	 * return the formatted resource as String in a given locale.
	 *
	 * @param   l               the locale to use in building message
	 *
	 * @return  the formatted resource corresponding to the key and arguments
	 */
    public String getMessage(Locale l)
    {
	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage(String Locale=" + l + ")");
        }

	    String ret = getMessage(null, l);

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage() ret=" + ret);
        }
	    return ret;
	}

	/**
	 * Given a bundle name, and locale,
	 * return the formatted resource as String in a given locale.
	 *
	 * @param   bundleName    the resource bundle name
	 *
	 * @param   l               the locale to use in building message
	 *
	 * @return  the formatted resource corresponding to the key and arguments
	 */
    public String getMessage(
                            String bundleName,
                            Locale l)
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage(String bundleName=" + bundleName +
                                                ", String Locale=" + l + ")");
        }

        String key = getKey();

	    if ( bundleName == null )
	    {
	        // The token is split into bundle and key only when no bundle is supplied. With an
	        // explicit bundle the whole token is used as the resource key.
	        bundleName = getBundleNameFromString(key);
	        key = getKeyFromString(key);
	    }

        String ret;

        if ( args != null )
        {
	        ret =
	            getLocalizedMessage(bundleName, key, args, l);
        }
        else
        {
	    	ret =
	    		getLocalizedMessage(bundleName, key, l);


		    // Without arguments, a resolved pattern that still contains "{0}" after its first
		    // character would show a raw placeholder. A previously stored formatted text is
		    // returned instead, when one exists.
		    if (
		            ret != null
		            && ret.indexOf("{0}") > 0
		            && formattedMessage != null )
		    {
		        ret = formattedMessage;
		    }
	    }

	    if ( logger.isDebugEnabled() )
        {
            logger.debug(">>getMessage() ret=" + ret);
        }
	    return ret;
	}

}
