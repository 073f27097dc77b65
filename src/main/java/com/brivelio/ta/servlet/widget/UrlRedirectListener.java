package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The <code>UrlRedirectListener</code> class sets the
 * current url of the page stack to a target url
 * when a widget event occurs.
 */
public class UrlRedirectListener implements IWidgetEventListener, Serializable
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(UrlRedirectListener.class.getName()));

	/**
	 * Initializes a new <code>UrlRedirectListener</code>.
	 */
	public UrlRedirectListener()
	{
		// default constructor
	}

	/**
	 * Initializes a new <code>UrlRedirectListener</code>.
	 *
	 * @param url The url to redirect client.
	 */
	public UrlRedirectListener(String url)
	{
		targetUrl = url;
	}

	/**
	 * Sets the current url of the event's page stack to the target url,
	 * if both are present.
	 *
	 * @param evt The widget event with the associated page stack.
	 * @param targetUrl The url to redirect to.
	 * @throws TaException If the redirect fails.
	 */
	public static final void redirectToUrl(WidgetEvent evt, String targetUrl) throws TaException
	{
		try
		{
			PageStack ps = evt.getPageStack();
			if(ps != null && targetUrl != null && !targetUrl.trim().equals(""))
			{
				ps.setCurrentUrl(targetUrl);
			}
		}
		catch(Exception e)
		{
			throw new TaException(e, e.getMessage());
		}
	}

	/**
	 * Appends the properties as name=value pairs with no URL encoding, using '&' if the URL
	 * already has a query string. For example, "a.jsp?x=1" with p=2 gives "a.jsp?x=1&p=2".
	 */
	public static final String encodeParameters(Properties props, String url)
	{
		if(logger.isEnabledFor(Level.INFO))logger.info(">>"+"encodeParameters(Properties props = "+props+",String url = "+url+")");
		if(props == null || props.isEmpty())
		{
			if(logger.isEnabledFor(Level.INFO))logger.info("<<"+"encodeParameters() - no props specified, return = "+url);
			return url;
		}

		StringBuffer sb = new StringBuffer(url);
		// A '?' at index 0 is not treated as an existing query.
		if(url.indexOf("?") > 0)
		{
			sb.append("&");
		}
		else
		{
			sb.append("?");
		}


		for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
		{
			String param = (String)e.nextElement();
			sb.append(param);
			sb.append("=");
			sb.append(props.getProperty(param));
			if(e.hasMoreElements())
			{
				sb.append("&");
			}
		}

		if(logger.isEnabledFor(Level.INFO))logger.info("<<"+"encodeParameters(), return = "+sb.toString());

		return sb.toString();
	}

	/**
	 * On a widget event redirect to the associated url.
	 *
	 * @param evt The widget event with the associated page stack.
	 */
	public final void widgetEventOccured(WidgetEvent evt) throws TaException
	{
		redirectToUrl(evt, targetUrl);
	}


	//**************************
	//** Property Accessors   **//
	//**************************

	/**
	 * Return the url being redirected to.
	 *
	 * @return The url being redirected to.
	 */
	public final String getTargetUrl()
	{
		return targetUrl;
	}

	/**
	 * Sets the url being redirected to.
	 *
	 * @param url The url being redirected to.
	 */
	public final void setTargetUrl(String url)
	{
		// Null or blank values are ignored, so an existing target cannot be cleared this way.
		if(url != null && !url.trim().equals(""))
		{
			targetUrl = url;
		}
	}

	private String targetUrl = null;
}
