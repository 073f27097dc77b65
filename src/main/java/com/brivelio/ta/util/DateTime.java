package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A wrapper class around the Java <code>Calendar</code> class, backed by a
 * <code>TaGregorianCalendar</code>.
 * <p>
 * A LOW_DATE (01/01/1753) and a HIGH_DATE (31/12/2150) are provided to mark
 * the range of supported dates. Dates within 23 hours of either of them are
 * treated as equal to it by <code>isLowDate</code>, <code>isHighDate</code>
 * and <code>equals</code>.
 * <p>
 * <hr>
 * N.B. if you want the current time (now), use DateTime() with no parameters,
 * which initialises to the current time.
 * <hr>
 */
public class DateTime implements Comparable, Serializable {
	static final Logger logger = Logger.getLogger(CommonLogUtils.loggerName(DateTime.class.getName()));
    /** The actual date and time object */
    private Calendar dateTime = null;
    /** Date formatter used by toString function */
    private static FastDateFormat longFormatter = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss z");
    private static FastDateFormat shortFormatter = FastDateFormat.getInstance("dd/MM/yyyy");
    private static FastDateFormat shortMonthNameFormatter = FastDateFormat.getInstance("dd/MMM/yyyy");
    private static FastDateFormat longFormatterNoTimezone = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss");
    private static FastDateFormat longFormatterWithMillisecs = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss.SSS");    
    
    /**
     * 86,400,000 milliseconds. diff divides by this for whole days, so it assumes every day has
     * exactly 24 hours; diff offsets daylight saving separately.
     */
    public static final long MILLIS_IN_DAY = 24L * 60 * 60 * 1000;

    /** The lowest year in the range of supported years. */
    public static final short LOW_YEAR = 1753;
    /** The highest year in the range of years */
    public static final short HIGH_YEAR = 2150;

    /** Used to tell whether we should go back in day,month,etc */
    public static final int BACK = 1;
    /** Used to tell whether we should go forward in day,month,etc */
    public static final int FORWARD = 2;
    
    /**
     * Nanoseconds per millisecond (1,000,000), for moving between Timestamp nanos and millisecond
     * precision.
     */
    public static final int NANOS_DIVIDER = 1000 * 1000;
    
    /** The lowest (earliest) supported date. */
    private static DateTime LOW_DATE = null;
    /** The highest (latest) supported date. */
    private static DateTime HIGH_DATE = null;

    /* Static initializer for LOW_DATE & HIGH_DATE */
    static {
        // LOW_DATE and HIGH_DATE are built here, after logger and the formatters. The catch blocks
        // use logger, so the logger field must stay declared above this block. If a constructor
        // throws, the field stays null and getLowDate or getHighDate returns null. isLowDate,
        // isHighDate and equals would then fail on it.
        try {
            // Month is 0-based like Calendar, so 0 is January: 1 January 1753.
            LOW_DATE = new DateTime(LOW_YEAR, Calendar.JANUARY, 1);
        } catch (LocalizedRuntimeException de) {
            if ( logger.isEnabledFor(Level.ERROR) ) 
                logger.error("Unexpected exception setting LOW_DATE",de);
        }
        try {
            // Month 11 is December, so this is 31 December 2150.
            HIGH_DATE = new DateTime(HIGH_YEAR, Calendar.DECEMBER, 31);
        } catch (LocalizedRuntimeException de) {
            if ( logger.isEnabledFor(Level.ERROR) ) 
                logger.error("Unexpected exception setting HIGH_DATE",de);
        }
    }

    /* (Identical to those of Calendar).*/
    /** month of JANUARY */
    public static final int JANUARY = Calendar.JANUARY;
    /** month of FEBRUARY */
    public static final int FEBRUARY = Calendar.FEBRUARY;
    /** month of MARCH */
    public static final int MARCH = Calendar.MARCH;
    /** month of APRIL */
    public static final int APRIL = Calendar.APRIL;
    /** month of MAY */
    public static final int MAY = Calendar.MAY;
    /** month of JUNE */
    public static final int JUNE = Calendar.JUNE;
    /** month of JULY */
    public static final int JULY = Calendar.JULY;
    /** month of AUGUST */
    public static final int AUGUST = Calendar.AUGUST;
    /** month of SEPTEMBER */
    public static final int SEPTEMBER = Calendar.SEPTEMBER;
    /** month of OCTOBER */
    public static final int OCTOBER = Calendar.OCTOBER;
    /** month of NOVEMBER */
    public static final int NOVEMBER = Calendar.NOVEMBER;
    /** month of DECEMBER */
    public static final int DECEMBER = Calendar.DECEMBER;

    /**
     * Field number for get and set indicating the millisecond within the second.
     * In a GregorianCalendar, this field specifies the millisecond within the
     * second specified by SECOND; it ranges from 0 to 999.
     * 
     */
    public static final int MILLISECOND = Calendar.MILLISECOND;

    /**
     * Field number for get and set indicating the second within the minute. In a
     * GregorianCalendar, this field specifies the second within the minute
     * specified by MINUTE; it ranges from 0 to 59.
     * 
     */
    public static final int SECOND = Calendar.SECOND;

    /**
     * Field number for get and set indicating the minute within the hour. In a
     * GregorianCalendar, this field specifies the minute within the hour specified
     * by HOUR or HOUR_OF_DAY; it ranges from 0 to 59.
     * 
     */
    public static final int MINUTE = Calendar.MINUTE;

    /**
     * Field number for get and set indicating the hour of the morning or
     * afternoon. HOUR is used for the 12-hour clock (0 - 11).
     * 
     */
    public static final int HOUR = Calendar.HOUR;

    /**
     * Field number for get and set indicating the day of the month. DATE is a
     * synonym for DAY_OF_MONTH. In a GregorianCalendar, this field specifies the
     * day of the month, and the DAY_OF_YEAR field specifies the day of the year.
     * 
     */
    public static final int DATE = Calendar.DATE;

    /**
     * Field number for get and set indicating the month. In a GregorianCalendar,
     * this field specifies the month of the year, and the DATE or DAY_OF_MONTH
     * field specifies the day of the month.
     * 
     */
    public static final int MONTH = Calendar.MONTH;

    /**
     * Field number for get and set indicating the year.
     * 
     */
    public static final int YEAR = Calendar.YEAR;

    /**
     * Field number for get and set indicating the week number within the current
     * year. In a GregorianCalendar, this field specifies the week number within
     * the current year.
     * 
     */
    public static final int WEEK_OF_YEAR = Calendar.WEEK_OF_YEAR;

    /**
     * Field number for get and set indicating the day number within the current
     * year. In a GregorianCalendar, this field specifies the day number within the
     * current year.
     * 
     */
    public static final int DAY_OF_YEAR = Calendar.DAY_OF_YEAR;

    /**
     * Field number for get and set indicating the day of the month. DATE is a
     * synonym for DAY_OF_MONTH. In a GregorianCalendar, this field specifies the day
     * of the month, and the DAY_OF_YEAR field specifies the day of the current
     * year. The first day of the month has the value 1.
     * 
     */
    public static final int DAY_OF_MONTH = Calendar.DAY_OF_MONTH;

    /**
     * Field number for get and set indicating the hour of the day. HOUR_OF_DAY is
     * used for the 24-hour clock. E.g., at 10:04:15.250 PM the HOUR_OF_DAY is 22.
     */
    public static final int HOUR_OF_DAY = Calendar.HOUR_OF_DAY;

    /******************************************************************************************************
     * Constructor from a <code>GregorianCalendar</code>.
     * 
     * @param gCalendar
     *          description of the parameter gCalendar.
     */
    public DateTime(GregorianCalendar gCalendar) throws DateException {

        // Copy the time of the given calendar into a new calendar.
        TaGregorianCalendar ta = new TaGregorianCalendar();
        // Only the instant is copied. The new calendar uses TaGregorianCalendar's default zone and
        // locale, not those of gCalendar. Later changes to gCalendar do not affect this object.
        ta.setTimeInMillisWrapper( gCalendar.getTimeInMillis() );
        dateTime = ta;

    } // DateTime(GregorianCalendar)

    /***
     * Constructs a <code>GregorianCalendar</code> based on the current time in
     * the default time zone with the default locale.
     */
    public DateTime() {
        // Set the underlying calendar.
        dateTime = (Calendar)(new TaGregorianCalendar());
    } // DateTime()

    /**
     * Constructs a <code>GregorianCalendar</code> based on the current time in
     * the given time zone with the default locale.
     * 
     * @param zone
     *          the given time zone.
     */
    public DateTime(TimeZone zone) {
        // Set the underlying calendar.
        dateTime = new TaGregorianCalendar(zone);
    } // DateTime(TimeZone)

    /**
     * Constructs a <code>GregorianCalendar</code> based on the current time in
     * the default time zone with the given locale.
     * 
     * @param aLocale
     *          the given locale.
     */
    public DateTime(Locale aLocale) {
        // Set the underlying calendar.
        dateTime = new TaGregorianCalendar(aLocale);
    } // DateTime(Locale)

    /**
     * Constructs a <code>GregorianCalendar</code> based on the current time in
     * the given time zone with the given locale.
     * 
     * @param zone
     *          the given time zone.
     * @param aLocale
     *          the given locale.
     */
    public DateTime(TimeZone zone, Locale aLocale) {
        // Set the underlying calendar.
        dateTime = new TaGregorianCalendar(zone, aLocale);    
    } // DateTime(TimeZone,Locale)

    /*******************************************************************************************************
     * Constructor for date / time value
     * 
     * @param year
     *          description of the parameter year.
     * @param month
     *          description of the parameter month.
     * @param date
     *          description of the parameter date.
     */
    public DateTime(int year, int month, int date) throws DateException {
        // Create the underlying calendar.
        dateTime = (Calendar)(new TaGregorianCalendar(year, month, date));
        // The calendar is built first and the parts are checked afterwards. Month is 0-based, so
        // (2024, 1, 30) is rejected as 30 February even if the calendar would roll it over to
        // March.
        if (!datePartsOK(date, month, year)) {
            throw new DateException(new LocalizedMessage("UTIL_INVALID_DATE"));
        }
    } // DateTime(int,int,int)

    /*******************************************************************************************************
     * Constructor for date / time value
     * 
     * @param year
     *          description of the parameter year.
     * @param month
     *          description of the parameter month.
     * @param date
     *          description of the parameter date.
     * @param hour
     *          description of the parameter hour.
     * @param minute
     *          description of the parameter minute.
     */
    public DateTime(int year, int month, int date, int hour, int minute)
            throws DateException {
        dateTime = (Calendar)(new TaGregorianCalendar(year, month, date, hour, minute));
        // The time check accepts hour 24. The calendar then holds midnight of the following day.
        if (!datePartsOK(date, month, year) || !timePartsOK(hour, minute, 0)) {
            throw new DateException(new LocalizedMessage("UTIL_INVALID_DATE"));
        }
    } // DateTime(int,int,int,int,int)

    /*******************************************************************************************************
     * Constructor for date / time value
     * 
     * @param year
     *          description of the parameter year.
     * @param month
     *          description of the parameter month.
     * @param date
     *          description of the parameter date.
     * @param hour
     *          description of the parameter hour.
     * @param minute
     *          description of the parameter minute.
     * @param second
     *          description of the parameter second.
     */
    public DateTime(int year, int month, int date, int hour, int minute,
            int second) throws DateException {
        dateTime = (Calendar)(new TaGregorianCalendar(year, month, date, hour, minute, second));
        if (!datePartsOK(date, month, year) || !timePartsOK(hour, minute, second)) {
            throw new DateException(new LocalizedMessage("UTIL_INVALID_DATE"));
        }

    } // DateTime(int,int,int,int,int,int)

    /*******************************************************************************************************
     * Constructor for date / time value
     * 
     * @param year
     *          description of the parameter year.
     * @param month
     *          description of the parameter month.
     * @param date
     *          description of the parameter date.
     * @param hour
     *          description of the parameter hour.
     * @param minute
     *          description of the parameter minute.
     * @param second
     *          description of the parameter second.
     * @param miliseconds
     *          description of the parameter miliseconds.
     */
    public DateTime(int year, int month, int date, int hour, int minute,
            int second, int miliseconds) throws DateException {
        dateTime = (Calendar)(new TaGregorianCalendar(year, month, date, hour, minute, second, miliseconds));
        // Only the date, hour, minute and second are checked. The millisecond argument is passed
        // on unchecked.
        if (!datePartsOK(date, month, year) || !timePartsOK(hour, minute, second)) {
            throw new DateException(new LocalizedMessage("UTIL_INVALID_DATE"));
        }
    } // DateTime(int,int,int,int,int,int,int)

    /*******************************************************************************************************
     * Constructor for date/time value.
     * 
     * @param millis
     *          date/time to convert, in milliseconds since "epoch".
     */
    public DateTime(long millis) {
        // Replaces the calendar field with a new TaGregorianCalendar in the default zone. The
        // field is never set before this call.
        setTimeInMillis(millis);
    } // DateTime(long)

    /*******************************************************************************************************
     * Constructor for date/time value.
     * 
     * @param dt
     *          date/time to convert
     */
    public DateTime(Date dt) {
        long millis = dt.getTime();
        setTimeInMillis(millis);
    } // DateTime(Date)

    /**
     * Constructor for date/time value.
     * 
     * @param t
     *          time to convert.
     */
    public DateTime(Time t) {
        long millis = t.getTime();
        setTimeInMillis(millis);
    } // DateTime(Time)

    /******************************************************************************************************
     * Constructor for date/time value.
     * 
     * @param ts
     *          timestamp to convert.
     */
    public DateTime(Timestamp ts) {
        long millis = ts.getTime();
        setTimeInMillis(millis);
    } // DateTime(Timestamp)

    /**
     * Tells whether the underlying calendar is lenient.
     * 
     * @return true if the calendar is lenient.
     */
    public boolean isLenient() {
        return dateTime.isLenient();
    } // isLenient()

    /*******************************************************************************************************
     * Checks whether the time values are OK.
     * 
     * @param hour
     *          description of the parameter hour.
     * @param minute
     *          description of the parameter minute.
     * @param second
     *          description of the parameter second.
     * @return return value.
     */
    private boolean timePartsOK(int hour, int minute, int second) {
        boolean ok = false;
        // Hour may be 0 to 24 inclusive. Minute and second must be 0 to 59. A value of 60 for
        // either is rejected.
        if ((hour >= 0) && (hour <= 24)) {
            if ((minute >= 0) && (minute < 60)) {
                if ((second >= 0) && (second < 60)) {
                    ok = true;
                } // if
            } // if
        } // if
        return ok;
    } // timePartsOK

    /*******************************************************************************************************
     * Checks whether the date components are OK.
     * 
     * @param day
     *          description of the parameter day.
     * @param month
     *          description of the parameter month.
     * @param year
     *          description of the parameter year.
     * @return return value.
     */
    public boolean datePartsOK(int day, int month, int year) {
        boolean ok = false;
        // Month is 0-based (0 to 11). Day limits are written as exclusive bounds: day < 30 allows
        // up to 29, and day < 32 allows up to 31.
        if ((month >= 0) && (month < 12)) {
            if (month == FEBRUARY) {
                // Century years allow 29 February only when divisible by 400. For example, 2000
                // allows day 29, while 1900 and 2100 allow only up to 28.
                if (year % 100 == 0) {
                    if (year % 400 == 0) {
                        if ((day > 0) && (day < 30)) {
                            ok = true;
                        } // if
                    } else {
                        if ((day > 0) && (day < 29)) {
                            ok = true;
                        } // if
                    } // if
                } else if ((year % 4 == 0) && (day > 0) && (day < 30)) {
                    ok = true;
                } // if
                // This is a separate if, not an else, so it runs for every February year. Century
                // years are all divisible by 4, so it cannot widen their limit. Years such as 2023
                // get a maximum of 28.
                if ((year % 4 != 0) && (day > 0) && (day < 29)) {
                    ok = true;
                } // if
            } else if ((month == APRIL) || (month == JUNE) || (month == SEPTEMBER)
                    || (month == NOVEMBER)) {
                if ((day > 0) && (day < 31)) {
                    ok = true;
                } // if
            } else {
                if ((day > 0) && (day < 32)) {
                    ok = true;
                } // if
            } // if
        } // if
        return ok;
    } // datePartsOK

    /*******************************************************************************************************
     * Computes the difference between this DateTime object and a DateTime passed
     * parameter, in the field parameter passed, which is one of HOUR, MINUTE,
     * SECOND, MILLIS, DAY, MONTH and YEAR. In case of Months and Years it
     * returns the whole number of Months/Years(it doesn't compute the
     * fractions). A negative difference means otherDate is after the
     * current DateTime.
     * 
     * @param otherDate
     *          description of the parameter otherDate.
     * @param field
     *          description of the parameter field.
     * @return return value.
     */
    public long diff(DateTime otherDate, int field) throws DateException {
        // The sign follows this minus otherDate throughout. Every millisecond-based case truncates
        // toward zero with integer division. For example, -90 seconds gives -1 minute, not -2.
        long diffMillis = 0;
        long thisTime = 0;
        long otherTime = 0;
        int yearsDif = 0;
        int monthsDif = 0;
        int difInMonths = 0;
        switch (field) {
        case Calendar.MILLISECOND:
            thisTime = getTimeInMillis();
            otherTime = otherDate.getTimeInMillis();
            diffMillis = thisTime - otherTime;
            return diffMillis;
        case Calendar.SECOND:
            thisTime = getTimeInMillis();
            otherTime = otherDate.getTimeInMillis();
            diffMillis = thisTime - otherTime;
            return diffMillis / 1000;
        case Calendar.MINUTE:
            thisTime = getTimeInMillis();
            otherTime = otherDate.getTimeInMillis();
            diffMillis = thisTime - otherTime;
            return (diffMillis / 1000) / 60;
        // This is Calendar.HOUR, the 12-hour field number. It is used here only as a selector, and
        // the result is total elapsed hours with no 12-hour wrap. Passing HOUR_OF_DAY falls
        // through to the exception.
        case Calendar.HOUR:
            thisTime = getTimeInMillis();
            otherTime = otherDate.getTimeInMillis();
            diffMillis = thisTime - otherTime;
            return (diffMillis / 1000) / 60 / 60;
        // Two instants 23 hours apart give 0 days. 47 hours apart gives 1 day.
        case Calendar.DATE:
            thisTime = getTimeInMillis();
            otherTime = otherDate.getTimeInMillis();
            int dst1 = this.get(Calendar.DST_OFFSET);
            int dst2 = otherDate.get(Calendar.DST_OFFSET);
            // adjust for daylight savings time..
            if (dst1 != dst2) {
                thisTime += dst1;
                otherTime += dst2;
            }
            // end adjust
            diffMillis = thisTime - otherTime;
            return diffMillis / (MILLIS_IN_DAY);
        // Only year and month fields are used; the day is ignored. So 31 January minus 1 January
        // of the same year is 0 months, and 1 February minus 31 January is 1 month.
        case Calendar.MONTH:
            yearsDif = get(Calendar.YEAR) - otherDate.get(Calendar.YEAR);
            monthsDif = get(Calendar.MONTH) - otherDate.get(Calendar.MONTH);
            difInMonths = yearsDif * 12 + monthsDif;
            return difInMonths;
        // Only the year fields are compared, so 1 January 2025 minus 31 December 2024 is 1 year.
        case Calendar.YEAR:
            yearsDif = get(Calendar.YEAR) - otherDate.get(Calendar.YEAR);
            return yearsDif;
        default:
            // Any other field number, including Calendar.HOUR_OF_DAY and WEEK_OF_YEAR, is reported
            // as DATE_INVALID_DATEFIELD.
            Object[] info = new Object[1];
            info[0] = new Integer(field);
            LocalizedMessage lm = new LocalizedMessage("DATE_INVALID_DATEFIELD", info);
            throw new DateException(lm);
        } // switch
    } // diff(DateTime,field)

    /*******************************************************************************************************
     * Increases or decreases this <code>DateTime</code> object by amount units
     * according to specified field .It takes into consideration the case of LEAP
     * year and month.
     * 
     * @param field
     *          description of the parameter field.
     * @param amount
     *          description of the parameter amount.
     * @param action
     *          description of the parameter action.
     */
    public DateTime add(int field, int amount, int action) throws DateException {
        int nrDays = 0;
        TaGregorianCalendar newDate = null;

        // Works on a clone, so this object is never changed. The result is always a new DateTime.
        newDate = (TaGregorianCalendar) dateTime.clone();
        switch (field) {
        case Calendar.MILLISECOND:
            newDate.add(field, amount);
            break;
        case Calendar.SECOND:
            newDate.add(field, amount);
            break;
        case Calendar.MINUTE:
            newDate.add(field, amount);
            break;
        case Calendar.HOUR:
            newDate.add(field, amount);
            break;
        case Calendar.DATE:
            newDate.add(field, amount);
            break;
        // For FORWARD, the code first checks whether the current day exists in the target month.
        // If it does not, the date is pushed one day ahead before the months are added. For
        // example, 31 January + 1 month becomes 1 February, and adding the month then gives 1
        // March. With BACK, this check is skipped and Calendar.add clamps instead: 31 March - 1
        // month gives 28 or 29 February.
        case Calendar.MONTH:
            if (action==FORWARD) {
                // months is the target month on a 1-based scale (1 = January of the current year).
                // For example, November (10) + 1 gives 12, which is December.
                int months = get(field)+amount;
                months ++;
                int yearDiff, newMonth;
                // Exact multiples of 12 mean December. For example, 24 gives yearDiff 1 and
                // newMonth 12, which is December of the next year.
                if (months > 0 && months%12 == 0) {
                    yearDiff = (months/12) - 1;
                    newMonth = 12;
                }
                else if (months < 0) {
                    yearDiff = (months/12) - 1;
                    newMonth = 12 - Math.abs(months%12);
                }
                else if (months > 0) {
                    yearDiff = (months/12);
                    newMonth = months%12;
                }
                else { // months == 0
                    yearDiff = -1;
                    newMonth = 12;
                }
                int newYear = get(Calendar.YEAR)+yearDiff;
                // newMonth is 1-based, so 1 is subtracted to get the 0-based month that
                // daysInMonthYear expects.
                nrDays = daysInMonthYear(newMonth-1, newYear);
                if (get(Calendar.DAY_OF_MONTH)>nrDays){
                    newDate.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // The requested amount is always applied here, after any one-day shift. amount may be
            // negative whatever action says.
            newDate.add(field, amount);
            break;
        case Calendar.YEAR:
            // if the date is Feb 29 and the target year is not a leap year,
            // move one day forward or back before adding the years
            if (get(Calendar.MONTH)==FEBRUARY && get(Calendar.DATE)==29 && !isLeapYear(get(field)+amount)){
                if (action == FORWARD){
                    nrDays=1;
                }else { nrDays=-1; }
                newDate.add(Calendar.DATE, nrDays);
            }
            newDate.add(field, amount);
            break;

        // The HOUR_OF_DAY and DAY_OF_MONTH constants have their own field numbers in Calendar,
        // distinct from HOUR and DATE. They are rejected here even though add(int,int) accepts
        // them.
        default:
            Object[] info = new Object[1];
            info[0] = new Integer(field);
            LocalizedMessage lm = new LocalizedMessage("DATE_INVALID_DATEFIELD", info);
            throw new DateException(lm);
        } // switch
        return new DateTime( newDate );
    } // add(int,int,int)

    /*******************************************************************************************************
     * Increases or decreases a copy of this <code>DateTime</code> object by value
     * units of the specified field.
     * 
     * @param field
     *          description of the parameter field.
     * @param value
     *          description of the parameter value.
     */
    public DateTime add(int field, int value) throws DateException {
        // Plain Calendar.add on a clone, with no action-based adjustment. For example, 31 January
        // + 1 MONTH gives the last day of February.
        TaGregorianCalendar gc = null;
        gc = (TaGregorianCalendar) dateTime.clone();
        gc.add(field, value);
        return new DateTime(gc);
    } // add(int,int)

    /*******************************************************************************************************
     * Returns the number of days for a specific month and year. Takes into account
     * the fact that this is a leap year or not, and hence if this is a February,
     * then depending on the leap year status, it will return 29 or 28 days.
     * 
     * @param month
     *          description of the parameter month.
     * @param year
     *          description of the parameter year.
     * @return return value.
     */
    public int daysInMonthYear(int month, int year) throws DateException {
        int days = 0;
        // month is 0-based. For example, (1, 2024) gives 29 and (1, 2023) gives 28. Values outside
        // 0 to 11 throw DATE_INVALID_MONTH.
        switch (month) {
        case JANUARY:
            days = 31;
            break;
        case FEBRUARY:
            // The leap test is delegated to the underlying GregorianCalendar.
            days = isLeapYear(year) ? 29 : 28;
            break;
        case MARCH:
            days = 31;
            break;
        case APRIL:
            days = 30;
            break;
        case MAY:
            days = 31;
            break;
        case JUNE:
            days = 30;
            break;
        case JULY:
            days = 31;
            break;
        case AUGUST:
            days = 31;
            break;
        case SEPTEMBER:
            days = 30;
            break;
        case OCTOBER:
            days = 31;
            break;
        case NOVEMBER:
            days = 30;
            break;
        case DECEMBER:
            days = 31;
            break;
        default:
            Object[] info = new Object[1];
            info[0] = new Integer(month);
            LocalizedMessage lm = new LocalizedMessage("DATE_INVALID_MONTH", info);
            throw new DateException(lm);
        } // switch
        return days;
    } // daysInMonthYear(int,int)

    /******************************************************************************************************
     * Compares the time values represented by two objects.
     * 
     * @param when
     *          the Object to be compared.
     * @return return value.
     */
    public int compareTo(Object when) {
        // The argument must be a DateTime, or the cast inside before/after throws
        // ClassCastException. Equal instants give 0. This compares exact milliseconds, unlike
        // equals, which treats dates near LOW_DATE or HIGH_DATE as equal.
        int comparison = 0;
        if (before(when)) {
            comparison = -1;
        } else if (after(when)) {
            comparison = 1;
        } // if
        return (comparison);
    } // compareTo

    /*******************************************************************************************************
     * Check if all seconds fields of this date time and specified date time
     * conincides. In other words this method checks if
     * this.dt.getTimeInMillis() in seconds is equal to dt.getTimeInMillis() in
     * seconds.
     * 
     * @param dt
     *          the DateTime object with which this will be compared.
     * @return return equality flag.
     */
    public boolean areDateTimesEquals(DateTime dt) {
        if ( logger.isInfoEnabled() )
            logger.info(">> areDateTimesEquals(datetime ="+dt+")");
        boolean equals = false;
        // Seconds are compared only when leniency, first day of week, minimal days in first week
        // and zone ID all match. Two equal instants in different zones therefore return false.
        equals = ((this.isLenient() == dt.isLenient())
                && (this.getFirstDayOfWeek() == dt.getFirstDayOfWeek())
                && (this.getMinimalDaysInFirstWeek() == dt
                        .getMinimalDaysInFirstWeek()) 
                        && (this.getTimeZone().getID().equals( dt.getTimeZone().getID())));
        
        if (equals) {
        	if  ( logger.isInfoEnabled() )
        		logger.info("before rounding: thisTimeInMillisRounded="+getTimeInMillis()+",thatTimeInMillisRounded"+dt.getTimeInMillis());
            // Drops the milliseconds. For example, 12,345 and 12,999 both become 12,000 and
            // compare equal, while 12,999 and 13,000 do not.
            long thisTimeInMillisRounded = getTimeInMillis()
            	- (getTimeInMillis() % 1000);
            long thatTimeInMillisRounded = dt.getTimeInMillis()
            	- (dt.getTimeInMillis() % 1000);
    		if  ( logger.isInfoEnabled() )
        		logger.info("after roundingL thisTimeInMillisRounded="+thisTimeInMillisRounded+",thatTimeInMillisRounded="+thatTimeInMillisRounded);
            	equals = (thisTimeInMillisRounded == thatTimeInMillisRounded);
        }
        if ( logger.isInfoEnabled() )
        	logger.info("<< areDateTimesEquals() return="+equals);
        return (equals);
    } // areDateTimesEquals(DateTime)

    /**
     * Calculates the difference between now and the given DateTime, and returns it
     * in a human readable format that is days / hours / minutes / seconds.
     * 
     * @param fromTime
     *          The time to compare the current time to and therefore find the difference of
     * @return An extract of the difference between the two times in a "human
     *         readable format"
     */
    public static String getElapsedTime(DateTime fromTime) {
        DateTime now = new DateTime();
        // Each part comes from its own diff call against the same now. hours, mins and sec are the
        // total elapsed amounts reduced by % 24 and % 60. For example, 90,061 seconds gives days
        // 1, hours 25 % 24 = 1, mins 1501 % 60 = 1 and sec 1, which prints "1D 01:01:01".
        long days = now.diff(fromTime, DateTime.DATE);
        // diff(HOUR) has no daylight-saving adjustment, but diff(DATE) does. Across a DST change
        // the day and hour parts come from slightly different bases.
        long hours = (now.diff(fromTime, DateTime.HOUR)) % 24;
        long mins = (now.diff(fromTime, DateTime.MINUTE)) % 60;
        long sec = (now.diff(fromTime, DateTime.SECOND)) % 60;

        NumberFormat nf = NumberFormat.getInstance();
        // Pads each part to two digits, so 5 prints as 05.
        nf.setMinimumIntegerDigits(2);
        String elapsedTime = "";
        // The day part is left out when it is 0 or negative. If fromTime is in the future, the
        // remaining parts come out negative.
        if (days > 0)
            elapsedTime += "" + days + "D ";
        elapsedTime += nf.format(hours) + ":" + nf.format(mins) + ":"
                + nf.format(sec);
        return elapsedTime;
    }

    /************************************************************************************************
     * Checks whether this date is after or equal to date1 and before or equal
     * to date2.
     * 
     * @param date1
     *          DateTime description .
     * @param date2
     *          DateTime description.
     * @return true or false.
     */
    public boolean between(DateTime date1, DateTime date2) {
        // Both ends are inclusive. date1 is expected to be the earlier bound; if the bounds are
        // reversed, only an instant equal to both can pass.
        return (this.compareTo(date1) >= 0 && this.compareTo(date2) <= 0);
    } // between(DateTime,DateTime)

    /**
     * Gets a timestamp to represent the current object.
     * 
     * @return a timestamp representing the data held in the object.
     */
    public java.sql.Timestamp getTimestamp() {
        return new Timestamp(getTimeInMillis());
    } // getTimestamp()

    /*******************************************************************************************************
     * Determines if the given year is a leap year. Returns true if
     * the given year is a leap year.
     * 
     * @param field
     *          given year.
     * @return boolean value.
     */
    public boolean isLeapYear(int field) {
        // Uses the underlying calendar's leap rule for the given year number. This does not depend
        // on the year this object holds.
        return ((GregorianCalendar) dateTime).isLeapYear(field);
    } // isLeapYear(int)

    /**
     * Always builds a new TaGregorianCalendar in its default zone and locale. Any calendar held
     * before is discarded.
     */
    private void setTimeInMillis(long millis) {
        TaGregorianCalendar ta = new TaGregorianCalendar();
        ta.setTimeInMillisWrapper(millis);
        dateTime = ta;
    }

    public long getTimeInMillis(){
        // Goes through the TaGregorianCalendar wrapper, so the field must always hold a
        // TaGregorianCalendar. Every constructor here ensures this.
        return ((TaGregorianCalendar)dateTime).getTimeInMillisWrapper();
    }

    /**
     * @return the locales available to <code>GregorianCalendar</code>.
     */
    public static Locale[] getAvailableLocales() {
        return(GregorianCalendar.getAvailableLocales());
    } // getAvailableLocales

    /*******************************************************************************************************
     * Returns the value of the given calendar field.
     * 
     * @param field
     *          description of the parameter field.
     * @return return value.
     */
    public final int get(int field) {
        return dateTime.get(field);
    } // get(int)

    /*******************************************************************************************************
     * Returns the time as a <code>Date</code>.
     * 
     * @return value.
     */
    public final Date getTime() {
        return dateTime.getTime();
    } // getTime()

    /**
     * Returns <code>GregorianCalendar</code> object.
     */
    public static synchronized Calendar getInstance() {
        // The no-argument form uses TaGregorianCalendar.DEFAULT_TIMEZONE, not the JVM default
        // zone. Each call returns a new Calendar, not a DateTime.
        return GregorianCalendar.getInstance(
                TaGregorianCalendar.DEFAULT_TIMEZONE);
    }

    /**
     * Returns <code>GregorianCalendar</code> object.
     */
    public static synchronized Calendar getInstance(TimeZone zone) {
        return GregorianCalendar.getInstance(zone);
    }

    /**
     * Returns <code>GregorianCalendar</code> object.
     */
    public static synchronized Calendar getInstance(Locale aLocale) {
        return GregorianCalendar.getInstance(aLocale);
    }

    /**
     * Returns <code>GregorianCalendar</code> object.
     */
    public static synchronized Calendar getInstance(TimeZone zone, Locale aLocale) {
        return GregorianCalendar.getInstance(zone, aLocale);
    }

    /*******************************************************************************************************
     * Returns the time zone of the <code>GregorianCalendar</code>
     * 
     * @return Time Zone.
     */
    public TimeZone getTimeZone() {
        return dateTime.getTimeZone();
    } // getTimeZone()

    /*******************************************************************************************************
     * Retrieves the first day of the week of <code>GregorianCalendar</code>
     * according to its <code>Locale</code>
     * 
     * @return the first day of the week.
     */
    public int getFirstDayOfWeek() {
        return dateTime.getFirstDayOfWeek();
    }

    /**
     * Retrieves Minimum number of days in first week of <code>GregorianCalendar</code>.
     *
     * @return minimal number of days.
     */
    public int getMinimalDaysInFirstWeek() {
        return dateTime.getMinimalDaysInFirstWeek();
    }

    /**
     * Retrieves Minimum possible value of given field.
     *
     * @param field
     *          given field.
     * @return minimum possible value.
     * @see java.util.Calendar#getMinimum
     */
    public int getMinimum(int field) {
        return dateTime.getMinimum(field);
    }

    /**
     * Computes hash code for this object.
     *
     * @return hash code.
     */
    public int hashCode() {
        // Derived from the whole calendar (time, zone, settings). It does not apply the 23-hour
        // tolerance that equals uses.
        return dateTime.hashCode();
    }

    public boolean equals(Object obj) {
        boolean equals = false;
        try {
            // A null or non-DateTime argument makes the cast or field access throw. That is caught
            // and gives false.
            DateTime dt = (DateTime) obj;
            // if this is low date
            if (isLowDate(this)) {
                equals = isLowDate(dt);
            } // if this is high date
            else if (isHighDate(this)) {
                equals = isHighDate(dt);
            } // if
            else
                equals = dateTime.equals(dt.dateTime);
        } catch (Exception e) {
            equals = false;
        }
        return equals;
    }

    /**
     * Compares only the underlying times in milliseconds.
     */
    @Deprecated
    public boolean equivalent(Object obj) {
        boolean equals = false;
        try {
            DateTime dt = (DateTime) obj;
            // Only the instant is compared here. Zone and settings are ignored, unlike equals.
            equals = (dateTime.getTimeInMillis() 
            		== dt.dateTime.getTimeInMillis());
        }
        catch (Exception e) {
            equals = false;
        }
        return equals;
    }

    /**
     * Retrieves Maximum value of given field.
     *
     * @param field
     *          given field.
     * @return maximum value.
     * @see java.util.Calendar#getMaximum
     */
    public int getMaximum(int field) {
        return dateTime.getMaximum(field);
    }

    /**
     * Determines if the time held in this <code>GregorianCalendar</code> is before
     * the given <code>Object</code> parameter.
     *
     * @param when
     *          date and time.
     * @return true if the time held in this <code>GregorianCalendar</code> is
     *         before the given <code>Object</code> parameter.
     */
    public boolean before(Object when) {
        // when must be a DateTime; anything else throws ClassCastException. The comparison is
        // against a clone, so this object and when are not changed.
        return dateTime.before(((DateTime) when).getGregorianCalendar());
    }

    /**
     * Determines if the time held in this <code>GregorianCalendar</code> is after
     * the given <code>Object</code> parameter.
     *
     * @param when
     *          date and time.
     * @return true if the time held in this <code>GregorianCalendar</code> is
     *         after the given <code>Object</code> parameter.
     */
    public boolean after(Object when) {
        return dateTime.after(((DateTime) when).getGregorianCalendar());
    }

    /**
     * Determines if the time stored in this <code>DateTime</code> is after
     * the time of the given DateTime object. If this time is more than 3
     * milliseconds after the compared time, then a boolean true is returned.
     * 
     * @param comparedDateTime The DateTime to compare against.
     * @return True or False. Is false if this <code>DateTime</code> is not
     *         more than 3 milliseconds after comparedDateTime.
     */
    public boolean ensureAfter(DateTime comparedDateTime) {
		if ( logger.isInfoEnabled() )
			logger.info(">> ensureAfter(DateTime comparedDateTime="+comparedDateTime+")");
        boolean after = false;
        long compareTimeInMillis = comparedDateTime.getTimeInMillis();
        // Strictly greater than 3 ms. A gap of 3 ms gives false and a gap of 4 ms gives true. An
        // earlier or equal time always gives false.
        after = (getTimeInMillis() - compareTimeInMillis) > 3; // 3 millis
        if ( logger.isDebugEnabled() )
        	logger.debug("compareTimeInMillis="+compareTimeInMillis+",getTimeInMillis()="+getTimeInMillis());
        if ( logger.isInfoEnabled() )
        	logger.info(">> ensureAfter(), return="+after);
        return (after);
    }

    /**
     * Retrieves the highest minimum value of the given field.
     *
     * @param field
     *          calendar field.
     * @return highest minimum value of the field.
     * @see #getActualMinimum(int)
     */
    public int getGreatestMinimum(int field) {
        return dateTime.getGreatestMinimum(field);
    }

    /**
     * Retrieves the lowest maximum value of given field.
     *
     * @param field
     *          given field.
     * @return lowest maximum value of the field.
     * @see #getActualMaximum(int)
     */
    public int getLeastMaximum(int field) {
        return dateTime.getLeastMaximum(field);
    }

    /**
     * Retrieves Actual minimum value of given field.
     *
     * @param field
     *          given field.
     * @return actual minimum value of the field.
     */
    public int getActualMinimum(int field) {
        return dateTime.getActualMinimum(field);
    }

    /**
     * Retrieves Actual maximum value of given field.
     *
     * @param field
     *          given field.
     * @return actual maximum value of the field.
     */
    public int getActualMaximum(int field) {
        return dateTime.getActualMaximum(field);
    }

    /**
     * Gets the Gregorian/Julian change date for this
     * <code>GregorianCalendar</code>.
     *
     * @return the Gregorian change date.
     */
    public Date getGregorianChange() {
        return ((GregorianCalendar) dateTime).getGregorianChange();
    }

    /*******************************************************************************************************
     * Formats the date and time with the long date formatter.
     * 
     * @return value.
     */
    public String toString() {
        // Format is dd/MM/yyyy HH:mm:ss z. FastDateFormat is shared across threads by these static
        // fields.
        return getLongDateFormatter().format(getTime());
    } // toString

    /**
     * @param datePrecision
     *          description of the parameter datePrecision.
     */
    public String toString(int datePrecision) {
        FastDateFormat dbDateFormatter = null;
        // Only DATE and SECOND have special formats. Any other value, including MILLISECOND, falls
        // back to the long format with time zone.
        if (datePrecision == DateTime.DATE) {
            dbDateFormatter = DateTime.getShortDateFormatter();
        } else if (datePrecision == DateTime.SECOND) {
            dbDateFormatter = DateTime.getLongFormatterNoTimezone();
        } else {
            dbDateFormatter = getLongDateFormatter();
        }
        return dbDateFormatter.format(getTime());

    } // toString

    /**
     * Returns the string form of the underlying calendar.
     * 
     * @return value.
     */
    public String toDebugString() {
        return dateTime.toString();
    } // toDebugString()

    /**
     * Get lowest supported date.
     * 
     * @return lowest supported date.
     */
    public static DateTime getLowDate() {
        return LOW_DATE;
    }        // getLowDate()

    /**
     * Common convenience method to return the DateTime as a clone
     * of its underlying <code>GregorianCalendar</code>.
     * @return <code>GregorianCalendar</code> a copy of the underlying 
     *  <code>GregorianCalendar</code> object associated with 
     * this <code>DateTime</code>.
     */    
    public TaGregorianCalendar getGregorianCalendar() {
        // A clone, so callers can change the returned calendar without affecting this DateTime.
        return (TaGregorianCalendar)dateTime.clone();
    }


    /**
     * Get highest supported date.
     * 
     * @return highest supported date.
     */
    public static DateTime getHighDate() {
        return HIGH_DATE;
    }            // getHighDate()

    /**
     * Determine if the date held by a calendar is equal to the
     * <code>LOW_DATE</code>.
     * 
     * @param calendar
     *          description of the parameter calendar.
     * @return true if calendar date is equal to <code>LOW_DATE</code>.
     */
    public static boolean isLowDate(Calendar calendar) {
    	if (logger.isInfoEnabled())
    		logger.info(">> isLowDate(Calendar calendar = "+calendar+")");
        // Two separate clones are needed, because add changes them in place. Sharing one clone
        // would move both bounds.
        Calendar lowLowDate = getLowDate().getGregorianCalendar();
        Calendar highLowDate = getLowDate().getGregorianCalendar();

        // accept anything within 23 hours either side of the low date
        lowLowDate.add(Calendar.HOUR, -23);
        // The bounds are exclusive: exactly 23 hours before or after LOW_DATE is not a low date.
        // The window follows the instant, not the calendar day, so a different zone can fall
        // outside it.
        highLowDate.add(Calendar.HOUR, 23);

        return ((calendar.after(lowLowDate)) && (calendar.before(highLowDate)));
    } // isLowDate(Calendar)

    /**
     * Determine if the date held by a DateTime is equal to the
     * <code>LOW_DATE</code>.
     * 
     * @param dateTime
     *          description of the parameter dateTime.
     * @return true if calendar date is equal to <code>LOW_DATE</code>.
     */
    public static boolean isLowDate(DateTime dateTime) {
    	if (logger.isInfoEnabled())
    		logger.info(">> isLowDate(DateTime= "+dateTime+")");
        Calendar lowLowDate = getLowDate().getGregorianCalendar();
        Calendar highLowDate = getLowDate().getGregorianCalendar();

        // accept anything within 23 hours either side of the low date
        lowLowDate.add(Calendar.HOUR, -23);
        highLowDate.add(Calendar.HOUR, 23);

        // Reads the other object's calendar directly. A null argument throws NullPointerException.
        return ((dateTime.dateTime.after(lowLowDate)) &&
                (dateTime.dateTime.before(highLowDate)));
    } // isLowDate

    /*******************************************************************************************************
     * Determine if the date held by a DateTime is equal to the
     * <code>HIGH_DATE</code>.
     * 
     * @param dateTime
     *          description of the parameter dateTime.
     * @return true if calendar date is equal to <code>HIGH_DATE</code>.
     */
    public static boolean isHighDate(DateTime dateTime) {
    	if (logger.isInfoEnabled())
    		logger.info(">> isHighDate(DateTime= "+dateTime+")");
        Calendar lowHighDate = getHighDate().getGregorianCalendar();
        Calendar highHighDate = getHighDate().getGregorianCalendar();

        // Same exclusive 23-hour window as isLowDate, centred on the start of 31 December 2150.
        lowHighDate.add(Calendar.HOUR, -23);
        highHighDate.add(Calendar.HOUR, 23);

        return (dateTime.dateTime.after(lowHighDate) &&
                dateTime.dateTime.before(highHighDate));

    } // isHighDate

    /**
     * Common method to determine which is the maximum (last) date time in 
     * comparison to an other date time.
     * @param compareDateTime the date time to compare this one to.
     * @return DateTime DateTime representing the maximum date time, either 
     * this date time or the comparedDateTime.
     */    
    public DateTime max(DateTime compareDateTime) {
        if ( logger.isInfoEnabled() )
        	logger.info(">> max(DateTime compareDateTime= "+compareDateTime+")");
        DateTime max = null;
        // On equal instants the argument is returned, not this.
        if (this.after(compareDateTime)) max = this;
        else max = compareDateTime;
        if ( logger.isInfoEnabled() )
        	logger.info("<< return max= "+max);
        return max;
    }        // max(DateTime)

    /**
     * Get formatter for long dates, i.e. including a time.
     * 
     * @return formatter for long dates, i.e. including a time.
     */
    public static FastDateFormat getLongDateFormatter() {
        return longFormatter;
    } // getLongDateFormatter()

    /**
     * Get formatter for short dates, i.e. excluding a time.
     * 
     * @return formatter for short dates, i.e. excluding a time.
     */
    public static FastDateFormat getShortDateFormatter() {
        return shortFormatter;
    } // getShortDateFormatter

    /**
     * Get formatter for short dates, i.e. excluding a time with MMM instead of MM
     * 
     * @return formatter for short dates, i.e. excluding a time, with MMM instead of
     *         MM.
     */
    public static FastDateFormat getShortMonthNameDateFormatter() {
        return shortMonthNameFormatter;
    } // getShortMonthNameDateFormatter

    /**
     * Get formatter for long dates, withOUT a time zone.
     * 
     * @return formatter for long dates, withOUT a time zone.
     */
    public static FastDateFormat getLongFormatterNoTimezone() {
        return longFormatterNoTimezone;
    } // getLongFormatterNoTimezone
    
    /**
     * Get formatter for long dates, WITH millisecs.
     * 
     * @return formatter for long dates, with millisecs.
     */
    public static FastDateFormat getLongFormatterWithMillisecs() {
        return longFormatterWithMillisecs;
    } // getLongFormatterWithMillisecs

} // DateTime
