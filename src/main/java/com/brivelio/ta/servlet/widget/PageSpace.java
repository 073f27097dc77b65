/*
 * Holds one page entry kept on a PageStack: the page's widgets, its url and servlet url, its
 * save-point and modal flags, and its posted form parameters. Its id is assigned from the owning
 * stack's counter.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PageSpace implements Serializable
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(PageSpace.class.getName()));

	public PageSpace(WidgetBeanHolder wbHolder, String url)
	{
		// A null holder is replaced by an empty one, so getWidgetBeanHolder never returns null.
		if(wbHolder == null)
		{
			this.wbHolder = new WidgetBeanHolder();
		}
		else
		{
			this.wbHolder = wbHolder;
		}

		this.url = url;
	}

	public final WidgetBeanHolder getWidgetBeanHolder()
	{
		return wbHolder;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final boolean isSavePoint()
	{
		return savePoint;
	}

	public final void setSavePoint(boolean point)
	{
		savePoint = point;
	}

	public final boolean isModal()
	{
		return modal;
	}

	public final void setModal(boolean mod)
	{
		modal = mod;
	}

	public final void setServletUrl(String url)
	{
		servletUrl = url;
	}

	public final String getServletUrl()
	{
		return servletUrl;
	}

	public String getPageID()
	{
		return pageID;
	}

	public void setPageID(PageStack ps)
	{
		// The id is taken from the given stack's counter. PageStack.pushStack calls this, so ids
		// are unique within the stack that pushed the page.
		pageID = ps.getNextID();
	}

	public Properties getFormParameters()
	{
		return props;
	}

	public void setFormParameters(Properties props)
	{
		this.props = props;
	}

	/**
	 * Holds the post parameters for this page.
	 */
	private Properties props = new Properties();

	private WidgetBeanHolder wbHolder = null;
	private String url = null;
	private boolean savePoint = false;
	private boolean modal = false;
	private String servletUrl = null;
	private String pageID = null;
}
