package com.brivelio.ta.datamove.exp;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.datamove.event.BusinessEntityExportEvent;
import com.brivelio.ta.datamove.event.BusinessEntityExportListener;

import java.lang.reflect.Field;

import org.apache.commons.lang3.CharUtils;
import org.apache.log4j.Logger;

/**
 * Export listener that only logs problems: it never vetoes and never changes the BO being
 * exported.
 */
public class CheckStringAttributesForNonPrintableCharacterListener implements
		BusinessEntityExportListener {

	private static final Logger LOGGER = Logger
			.getLogger(CheckStringAttributesForNonPrintableCharacterListener.class);

	private static final int CARRIAGE_RETURN = 0x0D;
	private static final int LINE_FEED = 0x0A;

	/**
	 * Iterates through the BO's declared attributes looking for String fields
	 * and logs an error for every character outside printable ASCII (as it may
	 * corrupt Unicode).
	 */
	@Override
	public void beforeExport(
			BusinessEntityExportEvent businessEntityExportEvent) {
		BusinessEntityRef beRef = (BusinessEntityRef) businessEntityExportEvent
				.getExportBusinessEntity();
		// Reflection runs on the implementation object behind the ref, because its declared String
		// fields hold the values.
		BusinessEntity be = BusinessEntityInternal.getBoImpl(beRef);
		Class cls = be.getClass();
		// getDeclaredFields covers only fields declared on this exact class, so String fields
		// inherited from a superclass are not checked.
		Field[] fieldArray = cls.getDeclaredFields();
		for (int i = 0; i < fieldArray.length; i++) {
			Field field = fieldArray[i];
			if (field.getType() == String.class) {
				try {
					field.setAccessible(true);
					String value = (String) field.get(be);
					// Null strings are skipped; every offending char is logged on its own, so one
					// field can produce several errors.
					if (value != null) {
						for (int j = 0; j < value.length(); j++) {
							char c = value.charAt(j);
							if (isNonPrintableUnicodeCharacter(c)) {
								StringBuffer sb = new StringBuffer();
								stringToHex(c, sb);
								LOGGER.error("String attribute '" + field.getName()
										+ "' on Business Object ClassId '" + be.getOid() + 
										"' contains non printable character value '" + c + 
										"', integer value = '" + (int) c + 
										"', hex value '" + sb.toString() +
										"', and therefore potentially invalid Unicode.");
							}
						}
					}

				} catch (Exception e) {
					// Any failure in reading a field is logged and the loop carries on with the
					// next field, so export is never stopped by this check.
					LOGGER.error("Problem trying to check String contents for invalid data");
				}
			}
		}

	}

	@Override
	public boolean vetoOnExport(
			BusinessEntityExportEvent businessEntityExportEvent) {
		return false;
	}

	@Override
	public void afterExport(
			BusinessEntityExportEvent businessEntityExportEvent) {
	}

	/**
	 * Returns true for any character outside printable ASCII, except carriage
	 * return and line feed.
	 */
	public static boolean isNonPrintableUnicodeCharacter(char c) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("isNonPrintableUnicodeCharacter(char=" + c + ") - start");
		}

		boolean returnVal = false;
		int intVal = c;
        // Tab and every char above 0x7E count as non-printable; only LF and CR are exempted among
        // control chars.
        if(!CharUtils.isAsciiPrintable(c) && intVal != LINE_FEED && intVal != CARRIAGE_RETURN) {
			returnVal = true;
		}
        

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("isNonPrintableUnicodeCharacter(char) - end - return value=" + returnVal);
		}
		return returnVal;
	}

	/**
	 * Appends the char as four lowercase hex digits to the buffer.
	 */
	public static final void stringToHex(char character, StringBuffer out) {
		// Works on the 16-bit char value, so each char gives exactly four digits, for example 'é'
		// (0xE9) gives "00e9".
		int remaining = character;
		for (int position = 0; position < 4; position++) {
			// Masks off the top nibble and then shifts the value left, so the next nibble moves
			// into the top position on each pass.
			int digit = (remaining & 0xf000);
			remaining = remaining << 4;
			digit = digit >> 12;
			if (digit >= 10) {
				out.append((char) (digit + 0x57)); // 0x61 is 'a', need 'a'
													// to have value 0xa,
													// so 0x61 - 0xa = 0x57
			} else {
				out.append((char) (digit + '0')); // 0x30 is '0', and 1 will
													// be '0'+1 hence we
													// need to start after
													// 0
			}
		}
	}

}
