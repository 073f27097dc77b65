/*
 * Describes ListViewBean to visual bean builders. It supplies a bean descriptor with a fixed
 * display name, an explicit list of twelve editable properties, and no icons. The actionLocation
 * property is tied to ListViewActionLocationEditor so a builder shows a choice of locations rather
 * than a raw int. Introspection failures are written to a local file instead of being thrown.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * BeanInfo class for the ListViewBean JavaBean component.  The methods in this class are used by IDE's to determine the properties and icon to display for each Bean.  There is no manual reference for this class as it is an inheritance of SimpleBeanInfo
 * 
 * @see ListViewColumn
 * @see ListViewBean
 * @see ListViewActionLocationEditor
*/
public class ListViewBeanBeanInfo extends SimpleBeanInfo {

	/**
	 * Logger instance for this class.
	 * 
	 */	
  static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(ListViewBeanBeanInfo.class.getName()));

  /**
   * The label comes from getDisplayName rather than the beanDisplayName constant, so a subclass
   * that overrides getDisplayName changes what the builder shows.
   */
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd=new BeanDescriptor(beanClass);
    bd.setDisplayName(getDisplayName());
    return bd;
  }
  
  public BeanInfo[] getAdditionalBeanInfo() {
    return null;
  }
  
  /**
   * Each constructor finds the accessors on ListViewBean or its superclasses by naming convention.
   * One missing getter or setter throws IntrospectionException and loses the whole array. The
   * method then returns null, which tells the Introspector to fall back to its own analysis.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try{
      PropertyDescriptor beanName = new PropertyDescriptor("beanName", beanClass);
      PropertyDescriptor backgroundColour = new PropertyDescriptor("backgroundColour", beanClass);
      PropertyDescriptor fontColour = new PropertyDescriptor("fontColour", beanClass);
      PropertyDescriptor fontFace = new PropertyDescriptor("fontFace", beanClass);
      PropertyDescriptor fontSize = new PropertyDescriptor("fontSize", beanClass);
      PropertyDescriptor JSPPage = new PropertyDescriptor("JSPPage", beanClass);
      PropertyDescriptor useParentStyle = new PropertyDescriptor("useParentStyle", beanClass, "useParentStyle","setUseParentStyle");
	  PropertyDescriptor borderSize = new PropertyDescriptor("borderSize", beanClass);
      PropertyDescriptor displayRowCount = new PropertyDescriptor("displayRowCount", beanClass);
	  PropertyDescriptor displayAllRows = new PropertyDescriptor("displayAllRows", beanClass);
      // The accessor names are passed explicitly for this property.
      PropertyDescriptor rows = new PropertyDescriptor("rows", beanClass, "getRows", "setRows");
      PropertyDescriptor actionLocation = new PropertyDescriptor("actionLocation", beanClass);
	  // The editor offers the tags TOP, BOTTOM, LEFT and RIGHT, and converts each one to the
	  // matching ListViewBean int constant.
	  actionLocation.setPropertyEditorClass(ListViewActionLocationEditor.class);
      
      // The array order is the order in which the descriptors are handed to the builder.
      PropertyDescriptor[] pd = {beanName, backgroundColour, fontColour, fontFace, fontSize, JSPPage, useParentStyle, borderSize, displayRowCount, displayAllRows, rows, actionLocation };
      return pd;
    }
    catch (IntrospectionException e) {
      logException(e);
      return null;
    }
  }
  
  /**
   * Opens out.log in the working directory without append, so each call replaces the previous
   * trace. Any IOException is swallowed, so a failure to log never reaches the caller.
   */
  private void logException(Exception ex) {
    try {
      FileOutputStream fos = new FileOutputStream("out.log");
      PrintWriter out = new PrintWriter(fos);
      out.println(ex.toString());
      ex.printStackTrace(out);
      out.close();
      fos.close();
    }
    catch (IOException io) {}
  }

  /**
   * All four filename constants are null, so every case currently returns null. Setting a filename
   * would make loadImage resolve it as a resource relative to this class.
   */
  public Image getIcon(int iconKind) {
    switch ( iconKind ) {
    case BeanInfo.ICON_COLOR_16x16:
      return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
      
    case BeanInfo.ICON_COLOR_32x32:
      return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
      
    case BeanInfo.ICON_MONO_16x16:
      return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
      
    case BeanInfo.ICON_MONO_32x32:
      return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
      
    default: return null;
    }
  }

  protected String getDisplayName() {
    return "ListView Bean";
  }
  
  protected final static Class beanClass = com.brivelio.ta.servlet.widget.ListViewBean.class;
  protected final static String beanDisplayName="ListView Bean";
  protected final static String iconColor16x16Filename = null;
  protected final static String iconColor32x32Filename = null;
  protected final static String iconMono16x16Filename = null;
  protected final static String iconMono32x32Filename = null;
}
