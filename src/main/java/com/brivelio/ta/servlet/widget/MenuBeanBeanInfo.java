/*
 * Describes MenuBean to JavaBeans introspection for a bean builder tool. It gives a bean
 * descriptor labelled with a fixed display name, the list of properties that can be edited, and an
 * orientation editor for one of those properties. It offers no icons.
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

import org.apache.log4j.Logger;

public class MenuBeanBeanInfo extends SimpleBeanInfo
{
   static final Logger logger = Logger.getLogger(LogUtils.loggerName(MenuBeanBeanInfo.class.getName()));

   /**
    *  Bean descriptor
    */
   @Override
   public BeanDescriptor getBeanDescriptor()
   {
      // The descriptor is built anew on every call from the static bean class and the display
      // name.
      BeanDescriptor bd = new BeanDescriptor(beanClass);

      bd.setDisplayName(getDisplayName());
      return bd;
   }


   /**
    *  No additional bean info
    */
   @Override
   public BeanInfo[] getAdditionalBeanInfo()
   {
      // Returning null means no other BeanInfo objects are merged into this one.
      return null;
   }

   /**
    *  Property Descriptors
    */
   @Override
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      try
      {
         PropertyDescriptor beanName = new PropertyDescriptor("beanName", beanClass);

         PropertyDescriptor backgroundColour = new PropertyDescriptor("backgroundColour", beanClass);

         PropertyDescriptor fontColour = new PropertyDescriptor("fontColour", beanClass);

         PropertyDescriptor fontFace = new PropertyDescriptor("fontFace", beanClass);

         PropertyDescriptor fontSize = new PropertyDescriptor("fontSize", beanClass);

         PropertyDescriptor JSPPage = new PropertyDescriptor("JSPPage", beanClass);

         // Each two-argument descriptor above looks for the default is/get and set accessor names.
         // This one names its read method directly as useParentStyle.
         PropertyDescriptor useParentStyle = new PropertyDescriptor("useParentStyle", beanClass, "useParentStyle", "setUseParentStyle");

         PropertyDescriptor collapsedImageSource = new PropertyDescriptor("collapsedImageSource", beanClass);

         PropertyDescriptor expandedImageSource = new PropertyDescriptor("expandedImageSource", beanClass);

         PropertyDescriptor menuOrientation = new PropertyDescriptor("menuOrientation", beanClass);
         // A builder edits menuOrientation through the tags HORIZONTAL and VERTICAL rather than as
         // a raw int.
         menuOrientation.setPropertyEditorClass(MenuOrientationEditor.class);


         // Only these ten properties are exposed. The scroll counts and arrow images of MenuBean
         // are not in the list.
         PropertyDescriptor [] pd = {beanName, backgroundColour, fontColour, fontFace, fontSize, JSPPage, useParentStyle, collapsedImageSource, expandedImageSource, menuOrientation};

         return pd;
      }
      catch (IntrospectionException e)
      {
         // If any single accessor is missing, the whole array is lost. Under SimpleBeanInfo, a
         // null return makes the Introspector fall back to plain reflection.
         logException(e);
         return null;
      }
   }


   private void logException(Exception ex)
   {
      try
      {
         // The file name is relative to the working directory, and each failure overwrites the
         // previous log.
         FileOutputStream fos = new FileOutputStream("out.log");

         PrintWriter out = new PrintWriter(fos);

         out.println(ex.toString());

         ex.printStackTrace(out);

         out.close();

         fos.close();
      }
      catch (IOException io)
      {}
   }


   /**
    *  Returns the icon images.
    */
   @Override
   public Image getIcon(int iconKind)
   {
      // All four icon file names are null, so every iconKind, known or not, returns null.
      switch ( iconKind )
      {
         case BeanInfo.ICON_COLOR_16x16:

            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;

         case BeanInfo.ICON_COLOR_32x32:

            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;

         case BeanInfo.ICON_MONO_16x16:

            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;

         case BeanInfo.ICON_MONO_32x32:

            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;

         default:

            return null;
      }
   }

   // This method returns the display name
   protected String getDisplayName()
   {
      return beanDisplayName;
   }

   // This is the class of the bean
   protected static final Class beanClass = MenuBean.class;
   // This is the name of the bean
   protected static final String beanDisplayName = "Menu Bean";

   // The icon file names (none are set)
   protected static final String iconColor16x16Filename = null;
   protected static final String iconColor32x32Filename = null;
   protected static final String iconMono16x16Filename = null;
   protected static final String iconMono32x32Filename = null;
}
