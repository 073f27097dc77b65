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
	// Expects an Integer; any other type throws ClassCastException, and null throws
	// NullPointerException on unboxing.
	type=((Integer)o).intValue();
	firePropertyChange();
}

public Object getValue()
{
	return new Integer(type);
}

public String getAsText()
{
	if(type==WidgetAction.BUTTON) return "BUTTON";
	else if(type==WidgetAction.IMAGE) return "IMAGE";
	else if(type==WidgetAction.HIDDEN) return "HIDDEN";
	else if(type==WidgetAction.TEXTAREA) return "TEXTAREA";
	else if(type==WidgetAction.COMBOBOX) return "COMBOBOX";
	else if(type==WidgetAction.CHECKBOX) return "CHECKBOX";
	else if(type==WidgetAction.TEXTBOX) return "TEXTBOX";
	else if(type==WidgetAction.PASSWORD) return "PASSWORD";
	else if(type==WidgetAction.ICON) return "ICON";
	// TEXT and any value that is no type constant are shown as TEXT.
	return "TEXT";
}

public void setAsText(String s)
{
	// Matching is exact and case-sensitive, so "button" or any unknown text sets TEXT (2); a null
	// string throws NullPointerException.
	if(s.equals("BUTTON")) type=WidgetAction.BUTTON;
	else if(s.equals("IMAGE")) type=WidgetAction.IMAGE;
	else if(s.equals("HIDDEN")) type=WidgetAction.HIDDEN;
	else if(s.equals("TEXTAREA")) type=WidgetAction.TEXTAREA;
	else if(s.equals("COMBOBOX")) type=WidgetAction.COMBOBOX;
	else if(s.equals("CHECKBOX")) type=WidgetAction.CHECKBOX;
	else if(s.equals("TEXTBOX")) type=WidgetAction.TEXTBOX;
	else if(s.equals("PASSWORD")) type=WidgetAction.PASSWORD;
	else if(s.equals("ICON")) type=WidgetAction.ICON;
	else type=WidgetAction.TEXT;
	// Lets the property sheet push the new type into the bean through setActionType.
	firePropertyChange();
}

public String[] getTags()
{
	// Names are in constant order 0 to 9, and each one maps back to its constant through
	// setAsText.
	String[] s={"BUTTON","IMAGE","TEXT","HIDDEN","TEXTAREA","COMBOBOX","CHECKBOX","TEXTBOX","PASSWORD","ICON"};
	return s;
}
}
