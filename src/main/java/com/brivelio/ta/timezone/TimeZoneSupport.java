package com.brivelio.ta.timezone;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for all the business functionality related to
 * TimeZone
 * 
 * 
 */

public class TimeZoneSupport {
	/** logger for the class */
	private static final Logger LOGGER = Logger
			.getLogger(TimeZoneSupport.class);

	/**
	 * This method calculates the TimeZone Offset between FROM TimeZone and TO
	 * TimeZone in milliseconds.It takes into account the DST for both the
	 * FROM/TO TimeZones.
	 * 
	 * @param fromTimeZone
	 *            - TimeZone from where the the offset is calculated.
	 * @param toTimeZone
	 *            - TimeZone upto where the the offset is calculated.
	 * @param onDate
	 *            - The calculation of offset is very sensible to the DST
	 *            offset. This date is used to check whether DST is active or
	 *            not. If the date comes in DST, DST offset is accounted for
	 *            offset calculation. e.g. If user selects the date - 01-May-09
	 *            10.20.00 AM PST Time, The Time Zone adjusted time should
	 *            consider DST offset Else if Time is 11-Sep-09 09:00 AM PST
	 *            Time. The Time Zone adjusted time should not consider DST
	 *            offset
	 * 
	 * @return The offset in milli seconds.
	 * 
	 */
	public static long getTimeZoneOffset(TimeZone fromTimeZone,
			TimeZone toTimeZone, Date onDate) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>getTimeZoneOffset(TimeZone fromTimeZone, TimeZone toTimeZone)");
		}

		int tzOffsetUser = toTimeZone.getRawOffset();

		int tzOffsetSystem = fromTimeZone.getRawOffset();

		// The DST check uses the same instant for both zones. Near a transition the result can
		// therefore differ from the offset that applies at the converted time.
		int dstOffsetUser = (toTimeZone.inDaylightTime(onDate)) ? toTimeZone
				.getDSTSavings() : 0;

		int dstOffsetSystem = (fromTimeZone.inDaylightTime(onDate)) ? fromTimeZone
				.getDSTSavings()
				: 0;

		// Gives the target zone's wall-clock offset minus the source zone's on onDate. For
		// example, from UTC to a zone at -8h that is in DST (+1h): (-8h - 0) + 1h - 0 = -7h, or
		// -25200000 ms.
		long timeZoneOffset = (tzOffsetUser - tzOffsetSystem) + dstOffsetUser
				- dstOffsetSystem;

		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug("getTimeZoneOffset()" + "fromTimeZone = "
					+ fromTimeZone + "toTimeZone = " + toTimeZone
					+ "timeZoneOffset = " + timeZoneOffset);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info("<<getTimeZoneOffset(TimeZone fromTimeZone, TimeZone toTimeZone)");
		}
		return timeZoneOffset;
	}

	/**
	 * This method converts the System TimeZone DateTime to Current User's
	 * TimeZone DateTime.
	 * 
	 * @param systemTimeZoneDateTimeToBeConverted
	 *            : any mail/Action DateTime which is in System TimeZone, The
	 *            value should be stored in UTC Milliseconds.
	 * @return : Current User's TimeZone Adjusted DateTime, and should be
	 *         displayed to the USERS
	 */
	public static DateTime getTimeZoneAdjustedDateToCurrentUserTimeZone(
			DateTime systemTimeZoneDateTimeToBeConverted) {
		// The source is the JVM default zone and the target is the session user's zone, which is
		// the reverse of getTimeZoneAdjustedDateToSystemTimeZone.
		return getTimeZoneAdjustedDate(systemTimeZoneDateTimeToBeConverted,
				getSystemTimeZone(), getCurrentUserTimeZone());
	}

	/**
	 * This method converts the current User's TimeZone DateTime to System
	 * TimeZone DateTime.
	 * 
	 * @param userTimeZoneDateTimeToBeConverted
	 *            : any mail/Action DateTime which is in Current User's
	 *            TimeZone,User would input in his TimeZone. The value should be
	 *            stored in UTC Milliseconds.
	 * @return : System TimeZone Adjusted DateTime, which should be stored in
	 *         DataBase the value will be in UTC milliseconds.The clients can
	 *         call this method to convert the User's DateTime to System
	 *         TimeZone, and calls getTimeInMillis() to get the UTC milliseocnds
	 *         for getting stored in DB.
	 */
	public static DateTime getTimeZoneAdjustedDateToSystemTimeZone(
			DateTime userTimeZoneDateTimeToBeConverted) {
		return getTimeZoneAdjustedDate(userTimeZoneDateTimeToBeConverted,
				getCurrentUserTimeZone(), getSystemTimeZone());
	}

	/**
	 * This method converts the timeToBeConverted from fromTimeZone to
	 * toTimeZone.The TimeZone adjusted date is calculated by using
	 * getTimeZoneOffset(TimeZone, TimeZone, Date).
	 * 
	 * @param timeToBeConverted
	 *            : any mail/Action DateTime, Should be stored in UTC in DB.The
	 *            Input value should always be UTC
	 * @param fromTimeZone
	 *            : TimeZone from where the converstion is carried forward e.g.
	 *            SystemTimeZone
	 * @param toTimeZone
	 *            ; TimeZone upto where the conversion is carried forward e.g.
	 *            CurrentUserTimeZone
	 * @return The TimeZone Adjusted Date into TIME_ZONE_TO.Should be stored in
	 *         DataBase, the return value is in UTC Milliseconds.
	 */
	public static DateTime getTimeZoneAdjustedDate(DateTime timeToBeConverted,
			TimeZone fromTimeZone, TimeZone toTimeZone) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>getTimeZoneAdjustedDate(DateTime timeToBeConverted, TimeZone fromTimeZone, TimeZone toTimeZone)");
		}

		DateTime adjustedTime = null;

		// A null input gives null, and the offset is not computed.
		if (timeToBeConverted != null) {
			long timeZoneOffset = getTimeZoneOffset(fromTimeZone, toTimeZone,
					timeToBeConverted.getTime());

			// The offset is added to the UTC millis, so the returned DateTime holds a shifted
			// instant and not the same instant. Converting the result back with the zones swapped
			// undoes the shift, apart from DST-boundary cases.
			long timeToBeConvertedinMillis = timeToBeConverted.getTimeInMillis();

			long adjustedTimeInMillis = timeToBeConvertedinMillis
					+ timeZoneOffset;

			adjustedTime = new DateTime(adjustedTimeInMillis);
		}

		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug("getTimeZoneAdjustedDate()" + "timeToBeConverted = "
					+ timeToBeConverted + "fromTimeZone = " + fromTimeZone
					+ "adjustedTime = " + adjustedTime + "toTimeZone = "
					+ toTimeZone);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info("<<getTimeZoneAdjustedDate(DateTime timeToBeConverted, TimeZone fromTimeZone, TimeZone toTimeZone)");
		}

		return adjustedTime;

	}

	/**
	 * @return Session stored TimeZone Object
	 */
	public static TimeZone getSessionTimeZone() {
		return TaContext.getSessionTimeZone();
	}

	/**
	 * @return Current User's TimeZone Object
	 */
	public static TimeZone getCurrentUserTimeZone() {
		return TaContext.getCurrentTimeZoneForUser();
	}

	/**
	 * @return Default JVM System's TimeZone Object
	 */
	public static TimeZone getSystemTimeZone() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getSystemTimeZone(), return = "
					+ TimeZone.getDefault());
		}
		// The zone is read on every call, so a change to the JVM default takes effect immediately.
		return TimeZone.getDefault();
	}

	/**
	 * @return List of Configurable time zone Ids.
	 */
	public static List<String> getAllowableTimeZones() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getAllowableTimeZones()");
		}

		List<String> allowableTimeZones = new ArrayList<String>();

		// get the available Time Zone Ids
		List<String> timeZones = Arrays.asList(TimeZone.getAvailableIDs());

		// get configured time zones Ids
		List<String> configuredTimeZones = TimeZoneConfigManager.getInstance()
				.getAllowableTimeZones();

		// With no configured zones the result is empty and the system zone is not added either.
		// Otherwise the system zone always comes first.
		if (configuredTimeZones != null && configuredTimeZones.size() > 0) {

			// First Time Zone should be always Default (System Time Zone)
			allowableTimeZones.add(TimeZone.getDefault().getID());

			// iterate through the list of configured time zones and add it only
			// to
			// allowableTimeZones list, if it is a available time zone id.
			Iterator<String> configuredTimeZonesIterator = configuredTimeZones
					.iterator();

			while (configuredTimeZonesIterator.hasNext()) {

				String configuredTimeZone = configuredTimeZonesIterator
						.next();

				// Ids that TimeZone does not recognise are skipped. A configured id equal to the
				// system zone appears a second time.
				if (timeZones.contains(configuredTimeZone)) {
					allowableTimeZones.add(configuredTimeZone);
				}
			}

		}
		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug("getConfiguredTimeZones()" + "allowableTimeZones = "
					+ allowableTimeZones);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getConfiguredTimeZones()");
		}
		return allowableTimeZones;
	}

}
