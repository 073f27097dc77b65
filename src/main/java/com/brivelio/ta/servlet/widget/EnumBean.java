package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * EnumBean class - handles/creates enumeration HTML components in the form of
 * drop down and radio menus.
 */
public class EnumBean extends WidgetBean implements Serializable
{
   /** Log4j Logger */
   final static Logger logger = Logger.getLogger(LogUtils.loggerName(EnumBean.class.getName()));

   /** HTTP request parameter name holding the selected enum instance  */
   public static final String SELECTED_INSTANCE = "selectedInstance";
   
   /** Persistent services */
   private IPersistence ipers = null;
   
   /** Paint the menu as a drop down menu? (if false a radio menu is used) */
   private boolean dropDown = true;
   
   /** The TaEnum to paint */
   private TaEnum taEnum = null;
   
   /** The name of the selected TaEnum instance */
   private String selected = null;
   
   /** The domain ID of the enumeration */
   private int domainID = -1;
   
   /** Should this bean generate a menu option for all of the instances? */
   private boolean useAll = true;

   /** The key of the subset of elements to paint */
   private String subSetKey = null;      

   /**
    * Default Constructor
    */
   public EnumBean() {}

   /**
    * Constructor
    */
   public EnumBean(String name, int id)
   {
      setBeanName(name);
      setDomainID(id);
   }

   /**
    * Method which processes an incoming event (Widget Event)
    * 
    * @param evt The widget event
    */
   @Override
   public void widgetEventOccured(WidgetEvent evt) throws TaException
   {
      try
      {
         evt.getEventProperties();
      }
      catch(Exception e)
      {
         throw new TaException(e, e.getMessage());
      }
   }
        
   /**
    * Saves data to the bean object based on form parameters
    */
   @Override
   public boolean saveAndValidateFormParameters(Properties props, TaServletContext ctx)
   {
      String selectedValue = getParameterValue(EnumBean.SELECTED_INSTANCE, props);
      // Don't uncheck if this bean wasn't serviced
      if (selectedValue != null && !selectedValue.trim().equals(""))
      {
         setSelected(selectedValue);
      }                    
      return true;
   }
        
   /**
   *  Method used to paint the related HTML elements
   */
   @Override
   public String paint()
   {
      String ret = null;

      try
      {
         if(isJSPPage())
         {
            ret = paintJSP();
         }
         else
         {
            ret = paintApplet();
         }
      }
      catch(BOException e)
      {
         if (logger.isEnabledFor(Level.ERROR))
         {
            logger.error(e.toString());
         }
      }
      
      // A BOException is logged and paint returns null rather than HTML.
      return ret;
   }
        
   /**
    * Private Method to use an applet to handle events
    */
   private String paintApplet()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("<applet code=\"com.brivelio.ta.servlet.widget.applet.EnumApplet\">\n");
      sb.append("<param name=\"BEANNAME\" value=\"");
      sb.append(getFullBeanName());
      sb.append("\">\n");
      sb.append("</applet>\n");

      return sb.toString();
   }        
        
   /**
    * Private Method to paint JSP HTML code
    */
   private String paintJSP() throws BOException
   {

      StringBuffer sb = new StringBuffer();

      sb.append("<table cellspacing=\"0\" border=\"0\" bgcolor=\"");
      sb.append(getBackgroundColourAsString());
      sb.append("\">\n");
      sb.append("<td valign=\"top\">\n");

      // get the enum objects
      List al = null;
      if(taEnum == null)
      {
         al = new ArrayList();
      }
      else
      {
         al = taEnum.getSubset(getSubSetKey());	
         if(al == null)
         {
            try
            {
               al = taEnum.getInstances();
            }
            catch(TaException err)
            {
               if (logger.isEnabledFor(Level.ERROR))
               {
                  logger.error(err.toString());
               }
               al = new ArrayList();
            }
         }
      }

      // paint it
      if(isDropDown())
      {
         sb.append("<select name=\"");
         sb.append(getFullBeanName());
         sb.append(WidgetBean.DOT);
         sb.append(SELECTED_INSTANCE);
         sb.append("\" size=\"1\">\n");
   	
         // add the all option if necessary
         if(getUseAll())
         {
            sb.append("<option");
      	   	
            // "All" is selected when nothing is selected or "All" was chosen explicitly.
            if(getSelected() == null || getSelected().equals("All"))
            {
               sb.append(" selected");
            }
      	   	
            sb.append(" value=\"All\">All</option>\n");
         }

         for(int i = 0; i < al.size(); i++)
         {
            String displayName = null;
            try
            {
               // Option values are instance names, so the selection is matched and posted back by
               // name; a name that fails to load becomes "" and still gets an option.
               displayName = ((TaEnum)al.get(i)).getName();
            }
            catch(TaException err)
            {
               if (logger.isEnabledFor(Level.ERROR))
               {
                  logger.error(err.toString());
               }
               displayName = "";
            }
	   	
            sb.append("<option value=\"");
            sb.append(displayName);
            sb.append("\"");
			
            if(getSelected()!=null && getSelected().equals(displayName))
            {
               sb.append(" selected");
            }
			
            sb.append(">");
            sb.append(displayName);
            
            sb.append("</option>\n");
         }
   		
         sb.append("</select>\n");
      }
      else // is radio
      {
         sb.append("<table border=\"0\" bgcolor=\"");
         sb.append(getBackgroundColourAsString());
         sb.append("\">\n");
   	
         if(getUseAll())
         {
            sb.append("<td valign=\"top\">\n");
            sb.append("<input type=\"radio\"");		
            if(getSelected() == null || getSelected().equals("All"))
            {
               sb.append(" checked");
            }
            sb.append(" name=\"");
            sb.append(getFullBeanName());
            sb.append(WidgetBean.DOT);
            sb.append(SELECTED_INSTANCE);
            sb.append("\" value=\"All\">\n");
            sb.append("<a style=\"font-size: ");
            sb.append(getFontSize());
            sb.append("pt; color: ");
            sb.append(getFontColourAsString());
            sb.append("; font-face: ");
            sb.append(getFontFace());
            sb.append("\">All</a>\n");
            sb.append("</td><tr>\n");
         }

         for(int i = 0; i < al.size(); i++)
         {
            String displayName=null;
   		   	
            try
            {
               displayName = ((TaEnum)al.get(i)).getName();
            }
            catch(TaException err)
            {
               if (logger.isEnabledFor(Level.ERROR))
               {
                  logger.error(err.toString());
               }
               displayName = "";
            }
	   		
            sb.append("<td valign=\"top\">\n");
            sb.append("<input type=\"radio\" name=\"");
            sb.append(getFullBeanName());
            sb.append(WidgetBean.DOT);
            sb.append(SELECTED_INSTANCE);
            sb.append("\"");
			
            if(getSelected() != null && getSelected().equals(displayName))
            {
               sb.append(" checked");
            }
			
            sb.append(" value=\"");
            sb.append(displayName);
            sb.append("\">\n");
            sb.append("<a style=\"font-size: ");
            sb.append(getFontSize());
            sb.append("pt; color: ");
            sb.append(getFontColourAsString());
            sb.append("; font-face: ");
            sb.append(getFontFace());
            sb.append("\">");
            sb.append(displayName);
            sb.append("</a>\n");
            sb.append("</td><tr>\n");
         }
         sb.append("</table>\n");
      }
        
      sb.append("</td>\n");
		
      sb.append("<td>&#160;&#160;</td>\n");
        
      // TaEnum Actions
      sb.append("<td valign=\"top\">\n");
      sb.append("<table border=\"0\" bgcolor=\"");
      sb.append(getBackgroundColourAsString());
      sb.append("\">\n");
		
      Enumeration e = getActions();
      while(e.hasMoreElements())
      {
         WidgetAction wa = (WidgetAction)e.nextElement();
         sb.append("<td>");
         sb.append(paintAction(wa));
         sb.append("</td>");
         sb.append("<tr>\n");
      }
		
      sb.append("</table>\n");
      sb.append("</td>\n");
      sb.append("</table>\n");

      // The selection is cleared after each JSP paint, so it must be set again before the next
      // paint to show as selected.
      setSelected(null);
        
      return sb.toString();        
   }
        
    public boolean getUseAll()
    {
        return useAll;   
    }
    
    public void setUseAll(boolean use)
    {
        useAll = use; 
    }
    
    public String getSelected()
    {
        return selected;
    }
    
    public void setSelected(String taEnum)
    {
        selected = taEnum;
    }
    
    
    /**
     * The key referencing a subset of elements
     * @return String
     */
    public String getSubSetKey() {
		return subSetKey;
	}

    /**
     * Sets the key referencing a subset of elements
     * @param key
     */
	public void setSubSetKey(String key) {
		subSetKey = key;
	}

	/**
	 * @return int
	 */
	public int getDomainID()
	{
	   return domainID;
	}

	/**
	 * Sets the Domain ID
	 * @param id
	 */
	public void setDomainID(int id)
	{
	   this.domainID = id;
	}
	
	public boolean isDropDown()
	{
	   return dropDown;
	}
	
	/**
	 * @param dd Whether or not to paint as a dropdown list
	 */
	public void setDropDown(boolean dd)
	{
	   dropDown = dd;
	}
	
	public TaEnum getEnum()
	{
	   return taEnum;
	}

	/**
	 * @param e The enum to paint
	 */
	public void setEnum(TaEnum e)
	{
	   taEnum = e;
	}    
	
	/**
	 * Uses the domain id already set on this bean.
	 */
	public void loadInstancesFromDomainID(String persistenceName)
		throws TaException
	{
	   loadInstancesFromDomainID(getDomainID(),persistenceName);	
	}
	
	public void loadInstancesFromDomainID(int id, String persistenceName)
		throws TaException
	{
	   // The persistence service is looked up by name on each call and kept in ipers.
	   ipers = PersistenceUtils.getPersistenceService(persistenceName);
	   setDomainID(id);
	   taEnum = ipers.readEnum(id);
	}
}
