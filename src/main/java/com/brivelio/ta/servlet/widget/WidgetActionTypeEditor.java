package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.beans.PropertyEditorSupport;

import org.apache.log4j.Logger;

/**
 * PropertyEditor for the WidgetAction bean.
 */
public class WidgetActionTypeEditor extends PropertyEditorSupport
{
static final Logger logger = Logger.getLogger(LogUtils.loggerName(WidgetActionTypeEditor.class.getName()));

protected int type;

public void setValue(Object o)
{
	// A non-Integer value throws ClassCastException and null throws NullPointerException.
	type=((Integer)o).intValue();
}

public Object getValue()
{
	return new Integer(type);
}

public String getAsText()
{
	if(type==WidgetAction.BUTTON) return "BUTTON";
	else if(type==WidgetAction.IMAGE) return "IMAGE";
	// Any type other than BUTTON or IMAGE is shown as TEXT, including TEXTAREA, HIDDEN and the
	// other types.
	return "TEXT";
}

public void setAsText(String s)
{
	if(s.equals("BUTTON")) type=WidgetAction.BUTTON;
	else if(s.equals("IMAGE")) type=WidgetAction.IMAGE;
	else type=WidgetAction.TEXT;
	firePropertyChange();
}

public String[] getTags()
{
	String[] s={"BUTTON","IMAGE","TEXT"};
	return s;
}
}
