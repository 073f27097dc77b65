package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 *
 * Wrapper class for character primitive.
 *
 *
 */
public final class CharacterHolder
{

  /** character value. */
  private char value;

  /** character value for newline. */
  public static final char CHAR_NEWLINE = '\n';

	/**
	 * character initialization.
	 *
	 */
	public CharacterHolder () {
		if (logger.isInfoEnabled()) logger.info(">>CharacterHolder()");
	}

	/**
	 * character initialization with initial value.
	 *
	 * @param value initial value of the character.
	 */
	public CharacterHolder (char value) {
		if (logger.isInfoEnabled()) logger.info(">>CharacterHolder(character "+value+")");
		this.value = value;
	}

	/** Accessor method for member variable 'value'.  */
	public char getValue () {
		// The log label says setValue even though this is the getter.
		if (logger.isInfoEnabled()) logger.info(">>setValue(character ret "+value+")");
		return value;
	}
	/**
	 * Mutator method for member variable 'value'.
	 *
	 * @param value value to set
	 */
	public void setValue (char value) {
		if (logger.isInfoEnabled()) logger.info(">>setValue(char "+value+")");
		this.value = value;
	}

	/**
	 * String representation of CharacterHolder.
	 * @return String representation of CharacterHolder.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("toString [");
		// Appends the character itself rather than its numeric code, so CHAR_NEWLINE prints as a
		// line break.
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}

	static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(CharacterHolder.class.getName()));

}
