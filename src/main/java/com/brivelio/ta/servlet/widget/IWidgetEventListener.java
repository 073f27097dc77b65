package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

/**
 * Interface for notifying objects of widget events occuring (e.g. onmouseup).
 *
 * This interface needs to be explicitly implemented by any object that wishes to be notified that a specific widget event has occured.  Typically a widget will notifyWidgetEventListeners() when something happens (e.g. getNextRecord()) so that objects wishing to be made aware of that event (e.g. getNextFormatter()) can be notified.  When notified of an event the widgetEventOccured() method will be called, with the actual event (WidgetEvent) as a parameter.
 *
 * @see WidgetEvent
 * @see WidgetEventAdapter
 * @see BaseWidgetBean#notifyWidgetEventListeners(WidgetEvent)
 */
public abstract interface IWidgetEventListener extends java.util.EventListener {
  /**
   * Logger instance for this class.
   * 
   */	
	static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(IWidgetEventListener.class.getName()));

	/** 
	 * Notify this listener of the widget event having occured.
	 *
	 * @param we the widget event that has occured.
	 * @see WidgetEvent
	 */
	void widgetEventOccured(WidgetEvent we) throws TaException;	
}
