package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * <p>Classes implementing this interface may be used to hold IWidgetBean instances
 * that correspond to HTML components.
 */

public interface IWidgetBeanHolder
{
    /** Used for logging */
    public static final Logger logger = Logger.getLogger(LogUtils.loggerName(IWidgetBeanHolder.class.getName()));
    /** Index position */
    public static final int INDEX_POSITION = 0;

    /**
     * Marks a bean type that is not one of the known classes; it is the last entry of types.
     */
    public static final String UNKNOWN = "unknown";

    /** Type of possible Beans supported */
    public static final String[] types = {"com.brivelio.ta.servlet.widget.ListViewBean", "com.brivelio.ta.servlet.widget.MenuBean",
                                          "com.brivelio.ta.servlet.widget.EnumBean", "com.brivelio.ta.servlet.widget.MoneyBean",
                                           "com.brivelio.ta.servlet.widget.DateBean", "unknown"};

/*********************************************************************************************************
    C L A S S  F U N C T I O N S
**********************************************************************************************************/

    /**
     * Function to be used to request instances of IWidgetBean based on its name
     * 
     * @param beanName
     * @return IWidgetBean
     */
    IWidgetBean getWidgetBean(String beanName);

    /**
     * Function used to get the next widgetBean supporting a particular Widget.
     * 
     * @param widgetName
     * @return IWidgetBean
     */
    IWidgetBean getNextWidgetBean(String widgetName);
    
    /**
     * Returns whether or not this Holder contains a widget with the specified name.
     * @param name
     * @return boolean
     */
    boolean containsWidget(String name);
    
    /**
     * Function used to get the list of serviced Widgets.
     * 
     * @return Enumeration
     */
     Enumeration getWidgetNames();

    /**
     * Function used to reset the list of serviced widgets.
     */
    void resetServeList();

    /**
     * Method which adds a widget bean to the holder's list
     * 
     * @param wBean
     */
    void addWidgetBean(IWidgetBean wBean);

}
