/*
 * Supplies JavaBeans introspection metadata for MenuWidgetAction: a bean descriptor carrying the
 * display name, one event set for widget listeners, and seven explicitly mapped properties. The
 * property actionType is edited with WidgetActionTypeEditor. Every icon filename constant is null,
 * so getIcon yields no image for any icon kind. If building descriptors fails, the failure is
 * written to a local log file and null is returned.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class MenuWidgetActionBeanInfo extends SimpleBeanInfo
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(MenuWidgetActionBeanInfo.class.getName()));

	public BeanDescriptor getBeanDescriptor()
	{
		// The descriptor's display name comes from getDisplayName, so a subclass overriding that
		// method also changes the descriptor.
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName(getDisplayName());
		return bd;
	}

	/**
	 * Returning null tells the Introspector that there is no additional BeanInfo to merge.
	 */
	public BeanInfo[] getAdditionalBeanInfo()
	{
		return null;
	}

	public EventSetDescriptor[] getEventSetDescriptors()
	{
		try
		{
			// The event set "widgetEvent" uses the single listener method widgetEventOccured. The
			// constructor throws IntrospectionException unless beanClass has matching add and
			// remove methods. In that case null is returned, and the Introspector then discovers
			// events by reflection.
			String[] listenerMethodNames = { "widgetEventOccured" };
			EventSetDescriptor widgetEventDescriptor =
				new EventSetDescriptor(beanClass, "widgetEvent", IWidgetEventListener.class, listenerMethodNames, "addWidgetEventListener", "removeWidgetEventListener");

			EventSetDescriptor[] esd = {widgetEventDescriptor};
			return esd;
		}
		catch(IntrospectionException ex)
		{
		    return null;
		}
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Each accessor is named explicitly. If any one getter or setter is missing on
			// beanClass, the whole array is lost, not just that property.
			PropertyDescriptor _actionName = new PropertyDescriptor("actionName", beanClass, "getActionName", "setActionName");

			PropertyDescriptor _actionType = new PropertyDescriptor("actionType", beanClass, "getActionType", "setActionType");
			_actionType.setPropertyEditorClass(WidgetActionTypeEditor.class);

			PropertyDescriptor _fontColour = new PropertyDescriptor("fontColour", beanClass, "getFontColour", "setFontColour");
			PropertyDescriptor _fontFace = new PropertyDescriptor("fontFace", beanClass, "getFontFace", "setFontFace");
			PropertyDescriptor _fontSize = new PropertyDescriptor("fontSize", beanClass, "getFontSize", "setFontSize");
			PropertyDescriptor _imageSource = new PropertyDescriptor("imageSource", beanClass, "getImageSource", "setImageSource");
			PropertyDescriptor _text = new PropertyDescriptor("text", beanClass, "getText", "setText");

			PropertyDescriptor[] pds = { _actionName, _actionType, _fontColour, _fontFace, _fontSize, _imageSource, _text };

			return pds;
		} catch(IntrospectionException ex)
		{
			// After logging, null leaves the Introspector to find properties by reflection.
			logException(ex);
			return null;
		}
	}

	private void logException(Exception ex)
	{
		try
		{
			// The relative path resolves against the process working directory, and
			// FileOutputStream truncates the file, so only the latest exception is kept. Any
			// IOException is ignored.
			FileOutputStream fos = new FileOutputStream("out.log");
			PrintWriter out = new PrintWriter(fos);
			out.println(ex.toString());
			ex.printStackTrace(out);
			out.close();
			fos.close();
		}
		catch(IOException io)
		{
			// no op
		}
	}

	public Image getIcon(int iconKind)
	{
		// All four filename constants are null, so each case returns null. An unknown iconKind
		// also falls through to null.
		switch(iconKind)
		{
			case BeanInfo.ICON_COLOR_16x16:
			     return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
			case BeanInfo.ICON_COLOR_32x32:
			     return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
			case BeanInfo.ICON_MONO_16x16:
			     return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
			case BeanInfo.ICON_MONO_32x32:
			     return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		}
		return null;
	}

	protected String getDisplayName()
	{
		return "Menu Widget Action";
	}

	protected static final Class beanClass = MenuWidgetAction.class;
	protected static final String beanDisplayName = "Menu Widget Action";
	protected static final String iconColor16x16Filename = null;
	protected static final String iconColor32x32Filename = null;
	protected static final String iconMono16x16Filename = null;
	protected static final String iconMono32x32Filename = null;
}
