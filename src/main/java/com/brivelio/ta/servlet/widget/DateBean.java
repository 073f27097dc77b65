package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.UtilException;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * DateBean class - handles/creates date HTML components in the form of
 * drop down and text menus.
 */
public class DateBean extends WidgetBean implements Serializable
{
    /** Log4j Logger */
    final static Logger logger = Logger.getLogger(LogUtils.loggerName(DateBean.class.getName()));
        
    /** True if the date field should be editable */
    private boolean editable = true;
    /** True if the time portion is neither shown nor edited */
    private boolean ignoreTime = false;
    /** The date and/or time held in this bean */
    private DateTime date = null;
    /** The locale of the user currently viewing the webpage using this bean */
    private Locale userLocale = Locale.getDefault();
    /** The format to display the date */
    private int dateFormat = 1;
        
    /** Format constants */
    public static final int SHORT_FORMAT  = java.text.DateFormat.SHORT;
    /**
     * These match java.text.DateFormat styles so they can be passed directly to DateFormat
     * factories.
     */
    public static final int MEDIUM_FORMAT = java.text.DateFormat.MEDIUM;
    public static final int LONG_FORMAT   = java.text.DateFormat.LONG;
    public static final int FULL_FORMAT   = java.text.DateFormat.FULL;    
        

    /**
     * Default Constructor
     */
    public DateBean()
    {
       date = new DateTime();
    }

    /**
     * Consturctor
     */
    public DateBean(String name)
    {
       setBeanName(name);
       date = new DateTime();
    }

    /**
     * Consturctor
     */
    public DateBean(String name, DateTime dt) throws TaException
    {
       setBeanName(name);
       // Copied from the timestamp so later changes to the caller's DateTime do not affect this
       // bean.
       date = new DateTime(dt.getTimestamp());
    }

    /**
     * Method which processes an event
     * 
     * @param evt The widget event
     */
    @Override
    public void widgetEventOccured(WidgetEvent evt) throws TaException
    {
       try
       {
          // The properties are read and discarded; only exceptions from reading them have an
          // effect, being rethrown as TaException.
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
       
       int dd, mon, yy, hh, mm, ss;
       int uscore;
        
       // The locale parameter is used without a null check, so a request lacking it throws
       // NullPointerException here.
       String locale = getParameterValue(WidgetBean.USER_LOCALE, props);
                
       // The date/time parameters are named beanname.<field number>
        
       // Set the users locale
       Locale tempLocale;
       // "en" gives Locale("en",""); "en_GB" splits at the first underscore into language "en" and
       // country "GB".
       if((uscore = locale.indexOf("_")) == -1)
       {
          tempLocale = new Locale(locale,"");
       }
       else
       {
          tempLocale = new Locale(locale.substring(0,uscore), locale.substring(uscore + 1));
       }

       // Validate the locale by cycling through the list of available
       // locales and checking for equality
       if(!userLocale.equals(tempLocale))
       {
          Locale[] availableLocales = DateFormat.getAvailableLocales();
          boolean unavailable = true;
          for(int i = 0; unavailable && i < availableLocales.length; i++)
          {
             if(tempLocale.equals(availableLocales[i]))
             {
                unavailable = false;
                userLocale = tempLocale;
             }
          }
       }
       
       // A non-editable bean still takes the locale but never changes the date.
       if (!isEditable())
       {
          return true;
       }
       
       try
       {
          // Get the day, month and year

          String dds,mons,yys;
          // Parameter suffixes match the field ids used by paint(): 5 day, 2 month, 1 year, 10
          // hour, 12 minute, 13 second.
          dds = getParameterValue(Integer.toString(DateTime.DATE), props);
          mons = getParameterValue(Integer.toString(DateTime.MONTH),props);
          yys = getParameterValue(Integer.toString(DateTime.YEAR),props);
          // If any of day, month or year is missing the date is left unchanged and the call still
          // succeeds.
          if(dds != null && mons != null && yys != null)
          {
             dd = Integer.parseInt(dds);
             // The month posted by the drop-down is its option index, starting at 0 for the first
             // month; the short format's text box shows and posts it from 1, as the formatter does.
             mon = Integer.parseInt(mons) - (getDateFormat()==DateBean.SHORT_FORMAT ? 1 : 0);
             yy = Integer.parseInt(yys);
             // The short format may show the year in two digits; such a year is read in the hundred
             // years from 80 before the year held (DateFormat's window around today), so an
             // unchanged box keeps the year.
             if(getDateFormat()==DateBean.SHORT_FORMAT && yys.matches("\\d\\d"))
             {
                int start = date.get(DateTime.YEAR) - 80;
                yy += start - start % 100 + (yy < start % 100 ? 100 : 0);
             }

             // Check if time was also set
             if(!getIgnoreTime())
             {
                // Get the hour, minute and second
                String hhs, mms, sss;
                hhs = getParameterValue(Integer.toString(DateTime.HOUR),props);
                mms = getParameterValue(Integer.toString(DateTime.MINUTE),props);
                // The short format paints no seconds box, so the seconds held are kept.
                sss = getDateFormat()==DateBean.SHORT_FORMAT ? Integer.toString(date.get(DateTime.SECOND))
                                                            : getParameterValue(Integer.toString(DateTime.SECOND),props);
                // In time mode, a missing time part leaves the whole date unchanged, even though
                // day, month and year were given.
                if(hhs!=null&&mms!=null&&sss!=null)
                {
                   hh = Integer.parseInt(hhs);
                   mm = Integer.parseInt(mms);
                   ss = Integer.parseInt(sss);
                   
                   date = new DateTime(yy, mon, dd, hh, mm, ss);
                }
             }
             else
             {
                date = new DateTime(yy, mon, dd);
             }
          }
       }
       catch(NumberFormatException nfe)
       {
          if (logger.isEnabledFor(Level.ERROR))
          {
             logger.error(nfe.toString());
          }
          // Non-numeric input or a rejected date makes validation fail and leaves the previous
          // date in place.
          return false;
       }
       catch(UtilException oe)
       {
          if (logger.isEnabledFor(Level.ERROR))
          {
             logger.error(oe.toString());
          }
          return false;
       }
       
       return true;
    }
        
    /**
    *  Method used to paint the related HTML elements
    */
    @Override
    public String paint()
    {
       StringBuffer sb = new StringBuffer();
       DateFormat output;
             
       // Setup the format
       if(getIgnoreTime())
       {
          // Use the date only format
          output = DateFormat.getDateInstance(getDateFormat(),userLocale);
       }
       else
       {
          // Use the date & time format
          output = DateFormat.getDateTimeInstance(getDateFormat(), getDateFormat(), userLocale);
       }

          // if not editable, just create a string with date(time) in it.
       if(!isEditable())
       {
          sb.append("<a style=\"font-size: ");
          sb.append(getFontSize());
          sb.append("pt; color: ");
          sb.append(getFontColourAsString());
          sb.append("; font-face: ");
          sb.append(getFontFace());
          sb.append("\">");
          sb.append(output.format(date.getTime()));
          sb.append("</a>");
       }
       else
       {
             // Day
          sb.append(paintDateField(output, DateTime.DATE,
                                   new FieldPosition(DateFormat.DATE_FIELD)));

             // Month
          if(getDateFormat()==DateBean.SHORT_FORMAT)
          {
             sb.append(paintDateField(output, DateTime.MONTH,
                                      new FieldPosition(DateFormat.MONTH_FIELD)));
          }
          else
          {
             sb.append(paintDropDownMonth(output, DateTime.MONTH,
                                          new FieldPosition(DateFormat.MONTH_FIELD)));
          }
             // Year
          sb.append(paintDateField(output, DateTime.YEAR, 
                                   new FieldPosition(DateFormat.YEAR_FIELD)));

             // Time
          if(!getIgnoreTime())
          {
             sb.append("&#160;");
                // Hour, on the 24-hour clock that saveAndValidateFormParameters reads back; a
                // pattern on the 12-hour clock (en_US) has no such field, so its hour is painted
                // from the same pattern with the 24-hour letter.
             DateFormat hourFormat = output;
             if(output instanceof SimpleDateFormat && ((SimpleDateFormat)output).toPattern().indexOf('H') == -1)
             {
                hourFormat = new SimpleDateFormat(((SimpleDateFormat)output).toPattern().replace('h', 'H'), userLocale);
             }
             sb.append(paintDateField(hourFormat, DateTime.HOUR,
                                      new FieldPosition(DateFormat.HOUR_OF_DAY0_FIELD)));
                // Minute
             sb.append(paintDateField(output, DateTime.MINUTE,
                                      new FieldPosition(DateFormat.MINUTE_FIELD)));
                // Show seconds unless short format
             if(getDateFormat()!=DateBean.SHORT_FORMAT)
             {
                sb.append(paintDateField(output, DateTime.SECOND,
                                         new FieldPosition(DateFormat.SECOND_FIELD)));
             }
          }

       }
       return sb.toString();
    }
        
    /**
     * Method used to paint a date field
     * 
     * @param df The DateFormat object used to format the date
     * @param field the id of the field to paint
     * @param fieldPos the position of the field within the format
     */
    private String paintDateField(DateFormat df, int field, FieldPosition fieldPos)
    {
       StringBuffer sb = new StringBuffer();
       StringBuffer temp = new StringBuffer();
        
       sb.append("<input type=\"text\" name=\"");
       sb.append(getFullBeanName());
       sb.append(WidgetBean.DOT);
       sb.append(field);
       sb.append("\" style=\"font-size: ");
       sb.append(getFontSize());
       sb.append("pt; color: ");
       sb.append(getFontColourAsString());
       sb.append("; font-face: ");
       sb.append(getFontFace());
       sb.append("\" value=\"");
       // Formatting the whole date fills fieldPos with the field's span in temp; the box size
       // equals that span's length.
       df.format(date.getTime(), temp, fieldPos);
       sb.append(temp.substring(fieldPos.getBeginIndex(), fieldPos.getEndIndex()));
       sb.append("\" size=\"");
       sb.append(fieldPos.getEndIndex() - fieldPos.getBeginIndex());
       sb.append("\">");
       // Appends only one character after the field, so multi-character separators are cut to
       // their first character.
       if(fieldPos.getEndIndex() < temp.length())
       {
          sb.append(temp.substring(fieldPos.getEndIndex(), fieldPos.getEndIndex() + 1));
       }
       sb.append("\n");
       return sb.toString();
    }
        
    /**
     * Method used to paint a dropdown menu with month entries
     * 
     * @param df The DateFormat object used to format the date
     * @param field the id of the field to paint
     * @param fieldPos the position of the field within the format
     */
    private String paintDropDownMonth(DateFormat df, int field, FieldPosition fieldPos)
    {
       StringBuffer sb = new StringBuffer();
       StringBuffer temp = new StringBuffer();

       DateFormatSymbols dfs = new DateFormatSymbols(userLocale);
       df.format(date.getTime(),temp,fieldPos);
       String[] months;
       
       // MEDIUM lists abbreviated names and LONG/FULL full names.
       if(dateFormat == MEDIUM_FORMAT)
       {
          months = dfs.getShortMonths();
       }
       else
       {
          months = dfs.getMonths();
       }
       sb.append("<select style=\"font-size: ");
       sb.append(getFontSize());
       sb.append("pt; color: ");
       sb.append(getFontColourAsString());
       sb.append("; font-face: ");
       sb.append(getFontFace());
       sb.append("\" name=\"");
       sb.append(getFullBeanName());
       sb.append(WidgetBean.DOT);
       sb.append(field);
       sb.append("\" size=\"1\">\n");
        
       // Skips the last symbol, which DateFormatSymbols supplies as an extra thirteenth (often
       // empty) month; options are valued 0 to 11.
       for(int i = 0; i < months.length - 1; i++)
       {
          String tempMonth = months[i];
          sb.append("<option value=\"");
          sb.append(i);
          sb.append("\"");
          // The month held is selected by its index, as the formatter may write it as a number
          // (ja_JP, de_DE medium) and then matches no name.
          if(i == date.get(DateTime.MONTH))
          {
             sb.append(" selected");
          }
          sb.append(">");
          sb.append(tempMonth);
          sb.append("</option>\n");
       }
       sb.append("</select>");
       if(fieldPos.getEndIndex() < temp.length())
       {
          sb.append(temp.substring(fieldPos.getEndIndex(), fieldPos.getEndIndex() + 1));
       }
       sb.append("\n");
        
       return sb.toString();
    }        

    /**
     * Returns true if the bean is not to edit the time portion of the DateTime class
     * 
     * @return boolean
     */
    public boolean getIgnoreTime()
    {
       return ignoreTime;
    }
        
    /**
     * Set to true if the bean is not to edit the time portion of the DateTime class
     * 
     * @param ignore
     */
    public void setIgnoreTime(boolean ignore)
    {
       ignoreTime = ignore;
    }
        
    /**
     * @return DateTime - A deep copy of the date object being used in the Date bean
     */
    public DateTime getDateTime()
    {
       return new DateTime(date.getTimestamp());
    }
        
    /**
     * @param dt - The DateTime object to display and allow editing of
     */
    public void setDateTime(DateTime dt)
    {
       date = new DateTime(dt.getTimestamp());
    }
        
    /**
     * Returns the date format
     */
    public int getDateFormat()
    {
       return this.dateFormat;
    }
        
    /**
     * Sets the date format
     * @param format
     */
    public void setDateFormat(int format)
    {
       // Values other than the four styles are silently ignored and the current format kept.
       if (format == SHORT_FORMAT || 
           format == MEDIUM_FORMAT ||
           format == LONG_FORMAT || 
           format == FULL_FORMAT)
       {
          this.dateFormat = format;
       }
    }              
}
