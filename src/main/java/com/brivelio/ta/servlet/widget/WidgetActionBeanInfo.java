/*
 * Describes WidgetAction to JavaBeans introspection: a bean descriptor with a display name, one
 * event set built from the listener add and remove methods, seven editable properties with
 * actionType edited through WidgetActionTypeEditor, and icon lookups. Each descriptor is rebuilt
 * on every call. When building descriptors throws IntrospectionException, the methods return null,
 * which the Introspector takes as a cue to fall back to reflection on WidgetAction.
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

public class WidgetActionBeanInfo extends SimpleBeanInfo
{
static final Logger logger = Logger.getLogger(LogUtils.loggerName(WidgetActionBeanInfo.class.getName()));

protected static final Class beanClass=WidgetAction.class;
protected static final String beanDisplayName="Widget Action";
protected static final String iconColor16x16Filename=null;
protected static final String iconColor32x32Filename=null;
protected static final String iconMono16x16Filename=null;
protected static final String iconMono32x32Filename=null;

public BeanDescriptor getBeanDescriptor()
{
	// The display name comes from getDisplayName rather than the beanDisplayName field, so a
	// subclass overriding it changes what builders show.
	BeanDescriptor bd = new BeanDescriptor(beanClass);
	bd.setDisplayName(getDisplayName());
	return bd;
}

public BeanInfo[] getAdditionalBeanInfo()
{
	// Null means no other BeanInfo objects are merged into this one.
	return null;
}

public EventSetDescriptor[] getEventSetDescriptors()
{
	try
	{
		String[] listenerMethodNames={"widgetEventOccured"};
		// Methods are looked up by name, so renaming the add or remove method in WidgetAction, or
		// widgetEventOccured in the listener interface, makes this throw.
		EventSetDescriptor widgetEventDescriptor=new EventSetDescriptor(beanClass,"widgetEvent",IWidgetEventListener.class,listenerMethodNames,"addWidgetEventListener","removeWidgetEventListener");
		EventSetDescriptor[] esd = {widgetEventDescriptor};
		return esd;
	}
	catch(IntrospectionException ex)
	{
		// Unlike the property branch, this failure is not written to the log file.
		return null;
	}
}

public PropertyDescriptor[] getPropertyDescriptors()
{
	try
	{
		// Only these seven properties are exposed; size, rows, style and the rest stay hidden from
		// builders. A missing getter or setter name throws and drops the whole list.
		PropertyDescriptor _actionName = new PropertyDescriptor("actionName", beanClass,"getActionName","setActionName");
		PropertyDescriptor _actionType = new PropertyDescriptor("actionType", beanClass,"getActionType","setActionType");
		// Lets the property sheet show the int as one of the names from the editor's tag list.
		_actionType.setPropertyEditorClass(WidgetActionTypeEditor.class);
		PropertyDescriptor _fontColour = new PropertyDescriptor("fontColour", beanClass,"getFontColour","setFontColour");
		PropertyDescriptor _fontFace = new PropertyDescriptor("fontFace", beanClass,"getFontFace","setFontFace");
		PropertyDescriptor _fontSize = new PropertyDescriptor("fontSize", beanClass,"getFontSize","setFontSize");
		PropertyDescriptor _imageSource = new PropertyDescriptor("imageSource", beanClass,"getImageSource","setImageSource");
		PropertyDescriptor _text = new PropertyDescriptor("text", beanClass,"getText","setText");

		PropertyDescriptor[] pds = {_actionName,_actionType,_fontColour,_fontFace,_fontSize,_imageSource,_text};
		return pds;
	}
	catch(IntrospectionException ex)
	{
		logException(ex);
		return null;
	}
}

private void logException(Exception ex)
{
	try
	{
		// The path is relative to the working directory, and each call overwrites the file rather
		// than appending.
		FileOutputStream fos = new FileOutputStream("out.log");
		PrintWriter out = new PrintWriter(fos);
		out.println(ex.toString());
		ex.printStackTrace(out);
		out.close();
		fos.close();
	}
	catch(IOException io){}
}

public Image getIcon(int iconKind)
{
	// All four filename constants are null, so every case, like an unknown kind, ends up returning
	// null.
	switch (iconKind)
	{
	case BeanInfo.ICON_COLOR_16x16:
		return iconColor16x16Filename!=null ? loadImage(iconColor16x16Filename) : null;
	case BeanInfo.ICON_COLOR_32x32:
		return iconColor32x32Filename!=null ? loadImage(iconColor32x32Filename) : null;
	case BeanInfo.ICON_MONO_16x16:
		return iconMono16x16Filename!=null ? loadImage(iconMono16x16Filename) : null;
	case BeanInfo.ICON_MONO_32x32:
		return iconMono32x32Filename!=null ? loadImage(iconMono32x32Filename) : null;
	}
	return null;
}

protected String getDisplayName()
{
	return "Widget Action";
}
}
