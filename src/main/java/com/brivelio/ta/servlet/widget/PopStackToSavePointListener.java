/*
 * On a widget event, unwinds the event's page stack to its nearest save point. When one is found,
 * the stack's current url is set to that page's servlet url. Any failure is rethrown as a
 * TaException.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class PopStackToSavePointListener implements IWidgetEventListener, Serializable
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(PopStackToSavePointListener.class.getName()));

	public final void widgetEventOccured(WidgetEvent evt) throws TaException
	{
		try
		{
			PageStack ps = evt.getPageStack();
			PageSpace pageSpace = ps.popToSavePoint();
			// With no save point, the stack and its current url are left unchanged.
			if(pageSpace != null)
			{
				ps.setCurrentUrl(pageSpace.getServletUrl());
			}

			return;
		}
		catch(Exception e)
		{
			throw new TaException(e, e.getMessage());
		}
	}
}
