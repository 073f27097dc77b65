package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class holds the list of TWidgetBeans this TWidgetBean is holding.
 * <p>
 * It is used by the servlet framework to perform useful tasks on the WidgetBeans.
 */
public class WidgetBeanHolder implements IWidgetBeanHolder, Serializable
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(WidgetBeanHolder.class.getName()));

	/**
	 * Creates a new instance of a WidgetBeanHolder.
	 */
	public WidgetBeanHolder()
	{
		widgetBeanList = new Hashtable(5);
		serveList = new Hashtable(types.length);
		for (int i = 0; i < types.length; i++)
		{
			Vector temp = new Vector(1);
			// Element 0 of each list is the serve cursor, and bean names start at index 1.
			temp.add(0, new Integer(0));
			serveList.put(types[i], temp);
		}
	}

	/**
	 * Resets the serve list index of every type to 0,
	 * and does the same for all the contained widgets.
	 */
	public final void resetServeList()
	{
		// Every cursor, here and in each nested holder, goes back to 0, so the next pass serves
		// widgets from the first one again.
		Enumeration en = serveList.elements();
		while (en.hasMoreElements())
		{
			Vector temp = (Vector) en.nextElement();
			temp.set(0, new Integer(0));
		}
		Enumeration e = widgetBeanList.elements();
		while (e.hasMoreElements())
		{
			IWidgetBean iwb = (IWidgetBean) e.nextElement();
			iwb.getWidgetBeanHolder().resetServeList();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final IWidgetBean getWidgetBean(String name)
	{
		// A dotted path is resolved one level at a time: for "form.ok", "form" is looked up here
		// and "ok" in its holder. A single name is a direct lookup that returns null if absent.
		StringTokenizer st = new StringTokenizer(name, ".");
		if (st.countTokens() == 1)
		{
			return (IWidgetBean) widgetBeanList.get(name);
		}
		else
		{
			IWidgetBean sourceBean = null;
			String widgetName = st.nextToken();
			sourceBean = (IWidgetBean) widgetBeanList.get(widgetName);
			return sourceBean.getWidgetBeanHolder().getWidgetBean(name.substring(widgetName.length() + 1, name.length()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final IWidgetBean getNextWidgetBean(String type)
	{
		String nn = getNextBeanName(type);
		if (nn != null)
		{
			return (IWidgetBean) widgetBeanList.get(nn);
		}
		else
			return null;
	}

	private String getNextBeanName(String type)
	{
		Vector beanTypeList = (Vector) serveList.get(type);
		if (beanTypeList == null)
		{
			// Types with no entry of their own are served from the "unknown" list.
			beanTypeList = (Vector) serveList.get("unknown");
		}
		// The cursor holds the index of the last name served. For [0, "a", "b"], successive calls
		// return "a", then "b", then null, and the cursor stays at 2.
		int index = ((Integer) beanTypeList.get(0)).intValue();
		index = index + 1;
		if (index >= beanTypeList.size())
			return null;
		else
		{
			beanTypeList.set(0, new Integer(index));
			return (String) beanTypeList.get(index);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean containsWidget(String name)
	{
		return widgetBeanList.containsKey(name);
	}

	/**
	 * {@inheritDoc}
	 */
	public final Enumeration getWidgetNames()
	{
		// Hashtable key order is not insertion order. Use getNextWidgetBean to get beans in the
		// order they were added.
		return widgetBeanList.keys();
	}

	/**
	 * {@inheritDoc}
	 */
	public final void addWidgetBean(IWidgetBean wb)
	{
		String name = wb.getBeanName();
		// The fully qualified class name keys the serve list, so getNextWidgetBean must be given
		// that same class name as its type.
		String className = ((WidgetBean) wb).getClass().getName();
		// A bean whose name is already taken is ignored, and the first bean with that name is
		// kept.
		if (!widgetBeanList.containsKey(name))
		{
			widgetBeanList.put(name, wb);
			Vector beanTypeList = (Vector) serveList.get(className);
			if (beanTypeList == null)
			{
				Vector temp = new Vector(1);
				temp.add(0, new Integer(0));
				serveList.put(className, temp);
				beanTypeList = (Vector) serveList.get(className);
			}
			beanTypeList.add(name);
		}
	}

	// Key is the name of a contained TWidgetBean, value is the TWidgetBean.
	private Hashtable widgetBeanList = null;
	/**
	 * The served widget list of each widget type.
	 * Key is the type or class name, value is a Vector.
	 * <p>
	 * The vector first value indicates the index at which we are serving the widget of the given type.
	 * Next elts are the widget names as they are added to this holder.
	 */
	private Hashtable serveList = null;
}
