package com.brivelio.ta.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for hiding java.util.GregorianCalendar.  It is just a wrapper around
 *  GregorianCalendar.  The constructors taking a TimeZone replace the given
 *  zone with the default TimeZone of the process and force a recompute of
 *  all calendar fields.
 *   
 * <p>Access to setTimeInMillis and getTimeInMillis is offered through the
 * setTimeInMillisWrapper and getTimeInMillisWrapper methods.
 * 
 * @see java.util.GregorianCalendar
 * 
 *
 */
class TaGregorianCalendar extends GregorianCalendar
{
    
    /**
     * Captured once at class load, so later changes to the JVM default zone do not affect
     * calendars built afterwards.
     */
    static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();
    
    /**
     * This constructor hides method in java.util.GregorianCalendar,
     * but we force this calendar to be in the default timezone. 
     */
    public TaGregorianCalendar(TimeZone zone)
    {
        super(zone);
        // Whatever zone is passed in, the calendar ends up in DEFAULT_TIMEZONE; the super call
        // only supplies the initial time.
        setDefaultTimeZoneAndRecompute();
    }

    /**
     * Constructs a GregorianCalendar based on the current time in the default 
     * time zone with the given locale.
     * @param aLocale the given locale.
     */
    public TaGregorianCalendar(Locale aLocale) 
    {
        super( aLocale);  
    }
    
    /**
    * Constructs a default GregorianCalendar using the current time
    * in the default time zone with the default locale.
    */
    public TaGregorianCalendar() {
        super();
    }
        
    /**
     * Constructs a GregorianCalendar based on the current 
     * time with the given locale; the given time zone is replaced
     * by the default time zone.
     *
     * @param zone the given time zone.
     * @param aLocale the given locale.
     */
    public TaGregorianCalendar(TimeZone zone, Locale aLocale)
    {
        super(zone, aLocale);
        // Same override as the single-argument zone constructor: the locale is kept, the zone is
        // replaced.
        setDefaultTimeZoneAndRecompute();
    }
    
    /**
     * Constructs a GregorianCalendar with the given date set in the default time zone
     * with the default locale.
     * @param year the value used to set the YEAR calendar field in the calendar.
     * @param month the value used to set the MONTH calendar field in the calendar. Month
     * value is 0-based. e.g., 0 for January.
     * @param date the value used to set the DATE calendar field in the calendar.
    */    
    public TaGregorianCalendar(int year, int month, int date)
    {
        // Month is 0-based, as in GregorianCalendar; the time of day is midnight in the default
        // zone.
        super(year, month, date);              
    }
    
    /**
     * Constructs a GregorianCalendar with the given date and time set for the default time zone
     * with the default locale.
     * @param year the value used to set the YEAR calendar field in the calendar.
     * @param month the value used to set the MONTH calendar field in the calendar. Month
     * value is 0-based. e.g., 0 for January.
     * @param date the value used to set the DATE calendar field in the calendar.
     * @param hour the value used to set the HOUR_OF_DAY calendar field in the calendar.
     * @param minute the value used to set the MINUTE calendar field in the calendar.
     */
    public TaGregorianCalendar(int year, int month, int date, int hour, int minute)
    {
        super(year, month, date, hour, minute);        
    }
    
    /**
     * Constructs a GregorianCalendar with the given date and time set for the default time zone
     * with the default locale.
     * @param year the value used to set the YEAR calendar field in the calendar.
     * @param month the value used to set the MONTH calendar field in the calendar. Month
     * value is 0-based. e.g., 0 for January.
     * @param date the value used to set the DATE calendar field in the calendar.
     * @param hour the value used to set the HOUR_OF_DAY calendar field in the calendar.
     * @param minute the value used to set the MINUTE calendar field in the calendar.
     * @param second the value used to set the SECOND calendar field in the calendar.
     */
    public TaGregorianCalendar(int year, int month, int date, int hour, int minute, int second)
    {
        super(year, month, date, hour, minute, second);        
    }
    
    /**
     * Constructs a GregorianCalendar with the given date and time set for the default time zone
     * with the default locale.  Unlike the other constructors in this class (and its super class)
     * this constructor allows the milliseconds to be set
     * @param year the value used to set the YEAR calendar field in the calendar.
     * @param month the value used to set the MONTH calendar field in the calendar. Month
     * value is 0-based. e.g., 0 for January.
     * @param date the value used to set the DATE calendar field in the calendar.
     * @param hour the value used to set the HOUR_OF_DAY calendar field in the calendar.
     * @param minute the value used to set the MINUTE calendar field in the calendar.
     * @param second the value used to set the SECOND calendar field in the calendar.
     * @param millis the milliseconds added to the calendar time.
     */
    public TaGregorianCalendar(int year, int month, int date, int hour, int minute, int second, int millis)
    {
        super(year, month, date, hour, minute, second);
        // Milliseconds are added to the computed instant rather than set as a field, so values
        // outside 0..999 roll into seconds; e.g. second 10 with millis 1500 gives 11.5 s.
        setTimeInMillisWrapper(getTimeInMillis()+millis);
    }
    
    /**
     * Wrapper around setTimeInMillis.
     * @param millis
     */
    public void setTimeInMillisWrapper(long millis)
    {
        setTimeInMillis(millis);
    }
    
    /**
     * This method is created as a wrapper around getTimeInMillis(),
     * the counterpart of setTimeInMillisWrapper.
     */
    public long getTimeInMillisWrapper()
    {
        return getTimeInMillis();
    }

    /**
     * Forces GregorianCalendar to use the default timezone and recompute all calendar 
     * fields.
     *
     */
    private void setDefaultTimeZoneAndRecompute()
    {
        // Setting the zone alone only marks fields stale; the following get forces all fields to
        // be recomputed in the new zone.
        this.setTimeZone(DEFAULT_TIMEZONE);

        // reading a field forces a recompute of all calendar fields
        get(Calendar.DATE);
    }       
}
