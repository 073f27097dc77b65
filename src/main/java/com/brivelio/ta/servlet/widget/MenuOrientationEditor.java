/*
 * Maps MenuBean's int orientation to the text HORIZONTAL or VERTICAL, and back, for a JavaBeans
 * builder. Each setter notifies listeners.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.beans.PropertyEditorSupport;

import org.apache.log4j.Logger;

public class MenuOrientationEditor extends PropertyEditorSupport
{
   static final Logger logger = Logger.getLogger(LogUtils.loggerName(MenuOrientationEditor.class.getName()));

   public MenuOrientationEditor() {}

   @Override
   public void setValue(Object o)
   {
      // Any object that is not an Integer fails this cast.
      orientation = ((Integer)o).intValue();
      firePropertyChange();
   }
   @Override
   public Object getValue() { return new Integer(orientation); }
   @Override
   public String getAsText()
   {
      // Any stored value other than HORIZONTAL, including unknown ints, shows as VERTICAL.
      if (orientation == MenuBean.HORIZONTAL) return "HORIZONTAL";
      return "VERTICAL";
   }
   @Override
   public void setAsText(String s)
   {
      // Any text other than exactly HORIZONTAL falls back to VERTICAL.
      if (s.equals("HORIZONTAL"))
         orientation = MenuBean.HORIZONTAL;
      else
         orientation = MenuBean.VERTICAL;
      firePropertyChange();
   }
   @Override
   public String[] getTags()
   {
      String[] s = {"HORIZONTAL", "VERTICAL"};
      return s;
   }

   protected int orientation;
}
