package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.LogUtils;

import java.util.EventObject;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This is the event given to listeners when an action is selected. Its source is the bean owning
 * the action.
 */
public class WidgetEvent extends EventObject
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(WidgetEvent.class.getName()));

	/**
	 * Construct a WidgetEvent object to be passed to all the listeners when an action has been selected.
	 * @param source The source of the action, that is the widget the user selected.
	 * @param ps The stack of page this user has been on.
	 * @param propertiesBundle The name value pairs of parameters: name is the name of the form item the user has clicked on,
	 * value is its value (i.e. title of button, text entered in textfield) if available and empty string otherwise.
	 * @param context The context of the web application server.
	 */
	public WidgetEvent(Object source, PageStack ps, Properties propertiesBundle, TaServletContext context)
	{
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		pageStack = ps;
		properties = propertiesBundle;
		osContext = context;
	}

	/**
	 * Returns the stack of pages the web user has been on.
	 * @return The stack of pages the web user has been on.
	 */
	public PageStack getPageStack()
	{
		return pageStack;
	}

	/**
	 * Returns the source bean of the event. That is the bean that owns the action on which listeners have been called upon.
	 * @return The source bean of the event.
	 * @see #getSource()
	 */
	public IWidgetBean getSourceBean()
	{
		// The source must be an IWidgetBean, or this cast throws ClassCastException.
		return (IWidgetBean) getSource();
	}

	/**
	 * Returns the properties bundle. It is the name value pairs of parameters: name is the name of the form item the user has clicked on,
	 * value is its value (i.e. title of button, text entered in textfield) if available and empty string otherwise.
	 * @return The properties bundle. It is the name value pairs of parameters: name is the name of the form item the user has clicked on,
	 * value is its value (i.e. title of button, text entered in textfield) if available and empty string otherwise.
	 */
	public Properties getEventProperties()
	{
		// This returns the bundle passed to the constructor, so changes made through it are
		// visible to every holder of that object.
		return properties;
	}

	/**
	 * Returns the context of the web application.
	 * @return The context of the web application.
	 */
	public TaServletContext getContext()
	{
		return osContext;
	}

	private PageStack pageStack = null;
	/**
	 * The constructor always overwrites this, so it is null when a null bundle is passed.
	 */
	private Properties properties = new Properties();
	private TaServletContext osContext = null;
}
