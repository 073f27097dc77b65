/*
 * A DateTime holding only a calendar date: the Timestamp and Date constructors rebuild the value
 * from year, month and day alone, and toString prints it through the short date formatter. The
 * shared LOW_DATE and HIGH_DATE bounds are built once, when the class loads.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DateOnly extends DateTime {
    static final Logger logger = Logger.getLogger(CommonLogUtils.loggerName(DateOnly.class.getName()));

    private static DateOnly LOW_DATE = null;
    private static DateOnly HIGH_DATE = null;

    static {

        // A failure here is only logged and leaves the bound null, so getLowDate and getHighDate
        // can return null.
        try {
            // The month is the zero-based Calendar constant, so JANUARY is 0 and DECEMBER is 11.
            LOW_DATE = new DateOnly(LOW_YEAR, Calendar.JANUARY, 1);
        } catch (LocalizedRuntimeException de) {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error("Unexpected exception setting LOW_DATE", de);
            }
        }
        try {
            HIGH_DATE = new DateOnly(HIGH_YEAR, Calendar.DECEMBER, 31);
        } catch (LocalizedRuntimeException de) {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error("Unexpected exception setting HIGH_DATE", de);
            }
        }
    }

    public DateOnly() {
        super();
    }

    public DateOnly(final GregorianCalendar gCalendar) throws DateException {
        // Only year, month and day of month are copied, so 14:30 on 5 March becomes DateOnly(year,
        // 2, 5).
        this(gCalendar.get(Calendar.YEAR), gCalendar.get(Calendar.MONTH), gCalendar.get(Calendar.DATE));
    }

    public DateOnly(int year, int month, int date) {
        super(year, month, date);
    }

    /**
     * Constructs a <code>DateOnly</code> object from a given <code>Timestamp</code>. 
     * <code>DateOnly</code> sets the hour, minute, second, and thousandth second parts to zero.
     *
     * @param stamp
     */
    public DateOnly(final Timestamp stamp) {
        // The deprecated getters return years since 1900 and a zero-based month, which the same
        // deprecated constructor takes back unchanged. Hour, minute, second and nanos are set to
        // zero.
        super(new Timestamp(
                   stamp.getYear(), 
                   stamp.getMonth(), 
                   stamp.getDate(), 
                   0, 0, 0, 0));
    }

    /**
     * Constructs a <code>DateOnly</code> object from a given <code>Date</code>.
     *
     * @param date
     */
    public DateOnly(final Date date) {
        // The three-argument Date constructor sets midnight in the default time zone.
        super(new Date(date.getYear(), 
                       date.getMonth(), 
                       date.getDate()));
    }

	public static DateOnly getLowDate()  { return LOW_DATE; }
    public static DateOnly getHighDate() { return HIGH_DATE; }

    public String toString() {
        return getShortDateFormatter().format(getTime());
    }

}
