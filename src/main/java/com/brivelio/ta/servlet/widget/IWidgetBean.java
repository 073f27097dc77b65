package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.LogUtils;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

/**
 * <p>Classes implementing this interface may be used to bridge a Form to the Http Servlet.</p>
 * <p>The Widget interface should be used by widgets that use multiple HTML controls</p>
 */

public interface IWidgetBean extends IWidgetEventListener, Serializable
{
	/** Used for logging */
	 public static final Logger logger = Logger.getLogger(LogUtils.loggerName(IWidgetBean.class.getName()));

	 /** DOT literal */
	 public static final String DOT = ".";
	 /** SPACE literal */
	 public static final String SPACE = " ";
	 /** UNDERSCOTE literal */
	 public static final String UNDERSCORE = "_";
	 /** DASH literal */
	 public static final String DASH = "-";
	 /** Parameter name representing the user locale  */
	 public static final String USER_LOCALE = "userLocale";
	 /** HTTP request parameter name for commands   */
	 public static final String COMMAND_PARAM_NAME = "command";
	 /** HTTP request parameter name for the widget   */
	 public static final String WIDGET_PARAM_NAME = "widget";

	 // C L A S S  F U N C T I O N S

	 // Accessors
	 
    /**
     * Function used to get the name of the bean including
     * all parents divided by dots
     * 
     * @return String
     */
    String getFullBeanName();
              
	 /**
	 * Function used to get the name of this WidgetBean. The bean's name is used to differentiate between
	 * different beans of the same type on one JSP/HTML page.
	 *  
	 * @return String
	 */
	 String getBeanName();
	 
	 /**
	 * Used to set the name of this WidgetBean. The bean's name is used to differentiate between
	 * different beans of the same type on one JSP/HTML page.
	 *
	 * @param name The name of this WidgetBean
	 */
	void setBeanName(String name);
    							   
	/**
	 * Gives the font colour as a string placed straight into an inline CSS color value by the
	 * beans' paint methods.
	 */
	String getFontColourAsString();
    /**
     * Method to return the current font colour of the bean.
     * 
     * @return Color
     */
    Color getFontColour();

    /**
     * Function to set the font colour of the bean.
     * 
     * @param colour
     */
    void setFontColour(Color colour);    
       											   
	/**
	 * Used to return the font face for this WidgetBean (e.g. "Arial")
	 *  
	 * @return String
	 */
	 String getFontFace();

	/**
	 * Used to set the font face for this WidgetBean (e.g. "Arial")
	 *
	 * @param fontFace The new font face to use for this WidgetBean
	 */
	void setFontFace(String fontFace);
														   
	/**
	 * Used to return the base font size for this WidgetBean
	 *
	 * @return int
	 */
	 int getFontSize();

	/**
	 * Used to set the base font size for this WidgetBean
	 *
	 * @param fontSize The new font size to use for this WidgetBean
	 */
	void setFontSize(int fontSize);
														   
	/**
	 * Gives the background colour as a string placed straight into HTML bgcolor attributes.
	 */
	String getBackgroundColourAsString();
    /**
    * Function to return the background colour of the bean.
    */
    Color getBackgroundColour();

    /**
    * Function to set the background colour of the bean.
    */
    void setBackgroundColour(Color colour);

	// Action functions
	
	 /**
	 * Used to get an enumeration of the actions available for this WidgetBean
	 *
	 * @return Enumeration An enumeration of actions
	 */
	 Enumeration getActions();

	 /**
	 * Used to get the WidgetAction corresponding to the name passed
	 *
	 * @return WidgetAction The WidgetAction corresponding to the name passed
	 */
	 WidgetAction getAction(String name);

	 /**
	 * Used to add a WidgetAction to this WidgetBean
	 *
	 * @param wa The WidgetAction to add
	 */
	 void addAction(WidgetAction wa);

	 /**
	 * Used to remove a WidgetAction from this WidgetBean
	 *
	 * @param wa The WidgetAction to remove
	 */
	 void removeAction(WidgetAction wa);

	 /**
	  * Is a helper method for retrieving the values of parameters.
	  * 
	  * @param name
	  * @param props
	  * @return String
	  */
	 String getParameterValue(String name, Properties props);
	 
	 
	 /**
	 * Resets the WidgetBean's state back to a known state.
	 */
	 void reset();
	 
	 /**
	  * May throw any exception; callers must handle failed initialisation.
	  */
	 void initialise() throws Exception;



	 /**
	 * Method to be used to render the content of the bean
	 * 
	 * @return String Returns the html representation of the bean
	  */
	String paint();
    
    
    /**
     * Method to disply content for a bean.
     * 
     * @param pageContext
     * @param tab
     */
        
    void paint(PageContext pageContext, String tab);

	// parent-child widget relationships
	
	/**
	 * Adds a child WidgetBean to this WidgetBean.
	 *
	 * @param wb The child WidgetBean
	 */
	void addWidgetBean(IWidgetBean wb);


    /**
     * Get whether this paints JSP or Applet
     */
    boolean isJSPPage();
	
    /**
     * Set whether this paints JSP or applet
     */
    void setJSPPage(boolean jspPage);
	 
	/**
	 * Returns whether this is using the parent's style or not.
	 * @return boolean
	 */
	boolean useParentStyle();
	
	/**
	 * Sets whether this widget should use the parent's style or not.
	 * @param useParentStyle
	 */
	void setUseParentStyle(boolean useParentStyle);
	
	/**
	 * Can the user edit the bean?
	 * @return A boolean stating whether or not this bean is editable
	 */
	boolean isEditable();

	/**
	 * Is the bean visible?
	 * @return A boolean stating whether or not this bean is visible
	 */
	boolean isVisible();

	/**
	 * Was the WidgetBean clicked?
	 * @return A boolean stating whether or not this bean was clicked
	 */
	boolean isClicked();
	
	/**
	 * Sets whether the WidgetBean was clicked
	 * @param clicked A boolean stating whether or not this bean was clicked
	 */
	void setClicked(boolean clicked);	
	
	/**
	 * Sets whether this bean is editable by the user.
	 * @param editable A boolean stating whether or not this bean is editable
	 */
	void setEditable(boolean editable);

	/**
	 * Sets whether this bean is visible to the user.
	 * @param visible A boolean stating whether or not this bean is visible
	 */
	void setVisible(boolean visible);

	/**
	 * Function to return the WidgetBeanHolder instance associated with this WidgetBean.
	 */
	WidgetBeanHolder getWidgetBeanHolder();
	/**
	 * Adds a widget event listener given its class definition.
	 * @param classDefinition
	 * @return String
	 */
	String addWidgetEventListener(String classDefinition);
	/**
	 * Saves data to the bean object based on form parameters
	 */
	boolean saveAndValidateFormParameters(Properties props, TaServletContext ctx);
}
