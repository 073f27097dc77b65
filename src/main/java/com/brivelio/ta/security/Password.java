/*
 * Provides a reversible string transform, a one-way encoding of a user id and password, and checks
 * for a password change. The static encrypt reverses the string and XORs each character, and
 * decrypt just applies it again. The instance encrypt(u, p) derives a seed from both strings and
 * draws bytes from my_rand, whose counter and old_seed fields carry state between calls. It then
 * hex-encodes a 25-character block. validateChangePassword uses isPasswordValid and compares a
 * stored encoding with a fresh encrypt(u, p).
 */
package com.brivelio.ta.security;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Password {
	static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(Password.class.getName()));

	/**
	 * Advanced by my_rand on each draw with an unchanged seed, and set back to the seed when the
	 * seed changes or a reset is asked for.
	 */
	private long counter = 0;

	private long old_seed = 0;

	/**
	 * Number of characters hex-encoded by encrypt(u, p), so its result has 50 hex digits.
	 */
	private static final int PASSWD_SIZE = 25;

	/**
	 * Reverses the string and XORs each character with 0xff; applying it
	 * twice restores the original string.
	 */
	public static String encrypt(String password) {

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>encrypt(String password=XXX)");
		}

		StringBuffer encrypted = new StringBuffer(password);

		int length = password.length();

		for (int i = 0; i < length; i++) {
			char c = (char)(password.charAt(length - i - 1) ^ 0xff);

			encrypted.setCharAt(i, c);
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<encrypt(), return=XXX");
		}

		return encrypted.toString();
	}

	public static String decrypt(String encryptedPassword) {

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>decrypt(String password=XXX)");
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<decrypt(), return=XXX");
		}

		return (encrypt(encryptedPassword));
	}

	public String encrypt(String u, String p) {

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>encrypt(String u=XXX, String p=XXX)");
		}

		char[] userid = u.toCharArray();

		char[] passwd = p.toCharArray();

		// Each character adds its signed byte value times 2^index; because xToPowerY wraps, index
		// 31 weighs -2147483648 and indexes from 32 on add nothing.
		long size = 0L;

		int length = userid.length;

		for (int i = 0; i < length; i++) {
			byte c = (byte)userid[i];

			size += xToPowerY(2, i) * c;
		}

		length = passwd.length;

		for (int i = 0; i < length; i++) {
			byte c = (byte)passwd[i];

			size += xToPowerY(2, i) * c;
		}

		// The reset call restarts my_rand's counter at size, so the output depends only on u and p
		// even on a reused instance; later draws use counter size+1, size+2 and so on.
		char c = (char)((size + my_rand(size, 1)) % 256L);

		char[] result = new char[PASSWD_SIZE * 2];

		result[0] = c;

		int resultIndex = 1;

		// Adds zero to two filler bytes; a negative size gives a negative remainder and no filler.
		for (int i = 0; i < size % 3L; i++) {
			char tmp = ((char)my_rand(size));

			result[resultIndex++] = tmp;
		}

		// length now holds the password length; at most 20 characters (the isPasswordValid limit)
		// plus 3 bytes still fits within the 25 encoded.
		for (int i = 0; i < length; i++) {
			char c1 = passwd[i];

			long value = ((long)c1 + my_rand(size));

			result[resultIndex++] = ((char)(value % 256L));
		}

		// Only the first 25 entries are encoded, so characters placed beyond that are dropped.
		while (resultIndex < PASSWD_SIZE) {
			result[resultIndex++] = ((char)(my_rand(size) % 256));
		}

		StringBuffer epass = new StringBuffer();

		for (int i = 0; i < PASSWD_SIZE; i++) {
			int x = result[i];

			String hx = Integer.toHexString(x);

			// Pads so that values 0 to 255 always take two hex digits.
			if (hx.length() == 1) {
				epass.append("0");
			}

			epass.append(hx);
		}

		String strResult = epass.toString().toUpperCase();

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>encrypt(), return=XXX");
		}

		return (strResult);
	}

	private long xToPowerY(int x, int y) {

		if (logger.isEnabledFor(Level.DEBUG)) {
			logger.info(">> xToPowerY(int x= " + x + ", int y=" + y + ")");
		}

		long result = 1L;

		for (int counter = 0; counter < y; counter++) {
			// multiplied in int arithmetic, so large powers wrap around
			result = x * (int)result;
		}

		if (logger.isEnabledFor(Level.DEBUG)) {
			logger.info("<< xToPowerY(), return=" + result);
		}

		return result;
	}

	private int my_rand(long seed) {

		if (logger.isEnabledFor(Level.DEBUG)) {
			logger.info(">>my_rand(long seed=XXX)");
		}

		return my_rand(seed, 0);
	}

	private int my_rand(long seed, int reset) {

		if (logger.isEnabledFor(Level.DEBUG)) {
			logger.info(">>my_rand(long seed=XXX, int reset=XXX)");
		}

		if ((seed == old_seed) && (reset != 1)) {
			counter += 1L;
		} else {
			old_seed = seed;

			counter = seed;
		}

		// Example: seed 100 and counter 100 give mask 13^100 = 105, product 10500, remainder 4,
		// result 4; abs keeps results in 0 to 255.
		int seedInt = (int)seed;

		int mask = 0xd ^ (int)counter;

		double product = seedInt * mask;

		int remainder = ((int)product) % 256;

		return Math.abs(remainder);
	}

	public static boolean isPasswordValid(String passwd) {

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>isPasswordValid(String passwd=XXX)");
		}

		StringBuffer sb = new StringBuffer(passwd);

		int length = sb.length();

		if ((length < 6) || (length > 20)) {
			return false;
		}

		// A password is valid only if it has 6 to 20 characters and at least one is not an ASCII
		// letter; an all-letter password falls through to false.
		for (int i = 0; i < length; i++) {
			char c = sb.charAt(i);

			if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
				continue;
			}

			return true;
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>isPasswordValid(), return=false");
		}

		return false;
	}

	public static short validateChangePassword(String userId,
			String oldPasswdEncrypted, String oldPasswdGiven, String newPasswd,
			String newPasswdConfirm) {

		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info(">>validateChangePassword(String userId="
							+ userId
							+ ", String oldPasswdEncrypted=XXX,"
							+ "String oldPasswdGiven=XXX, String newPasswd=XXX, String newPasswdConfirm=XXX)");
		}

		// The order decides which code is returned when several checks fail.
		if (!newPasswd.equals(newPasswdConfirm)) {
			return ISecurity.PASSWORD_NEW_NOTSAME;
		}

		if (!isPasswordValid(oldPasswdGiven)) {
			return ISecurity.PASSWORD_INVALID;
		}

		if (!isPasswordValid(newPasswd)) {
			return ISecurity.PASSWORD_INVALID;
		}

		if (oldPasswdGiven.equals(newPasswd)) {
			return ISecurity.PASSWORD_PREVIOUS;
		}

		// A null stored value skips the old-password check; the reset in encrypt makes the fresh
		// encoding depend only on userId and oldPasswdGiven.
		if (oldPasswdEncrypted != null) {
			Password pwUtil = new Password();

			String oldPasswdGivenEncrypted = pwUtil.encrypt(userId,
					oldPasswdGiven);

			if (!oldPasswdEncrypted.equals(oldPasswdGivenEncrypted)) {
				return ISecurity.LOGIN_INVALID;
			}
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<validateChangePassword(), return=0");
		}

		return ISecurity.SUCCESS;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" Password");
		return sb.toString();
	}

}
