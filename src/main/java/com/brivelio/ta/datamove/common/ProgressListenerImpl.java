/*
 * Turns data-move progress callbacks into timestamped, localized log lines, each written to a
 * data-move logger and a startup logger.
 */
package com.brivelio.ta.datamove.common;

import com.brivelio.ta.datamove.event.ProgressListener;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Locale;

import org.apache.log4j.Logger;

public class ProgressListenerImpl implements ProgressListener {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ProgressListenerImpl.class.getName()));
	
	private static final Logger LOGGER_DATA_MOVE = Logger.getLogger(LogUtils.loggerNameDatamove(ProgressListenerImpl.class.getName()));
	
	private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(ProgressListenerImpl.class.getName()));

	/**
	 * Appended right after the percentage number, so 40 is rendered as "40%.".
	 */
	private static final String PERCENTAGE = "%.";
	

	@Override
	public void progressMessage(String messageKey, Object[] messageParameters, int progressPercent) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("progressMessage(String messageKey=" + messageKey + ", Object[] messageParameters=" + messageParameters + ", int progressPercent=" + progressPercent + ") - start");
		}
		
		// Resolves the key from the DataMove bundle in the JVM default locale, giving lines like
		// "[<now>]: <text> Completion progress: 40%.".
		String logMessage = "[" + new DateTime().toString() + "]: " +
				LocalizedMessage.getLocalizedMessage("com.brivelio.ta.datamove.DataMove", messageKey, messageParameters, Locale.getDefault())
				+ " Completion progress: " + progressPercent + PERCENTAGE;
		
		// The same line goes at warn level to the data-move logger and at info level to the
		// startup logger, so each logger's level filters it separately.
		LOGGER_DATA_MOVE.warn(logMessage);
		LOGGER_STARTUP.info(logMessage);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("progressMessage(String, Object[], int) - end");
		}
	}
	
}
