/*
 * Plain mutable holder: every field is set and read through its own accessor with no checks, and
 * all start null after the no-argument constructor. toString prints the three Calendar fields
 * through time, which turns each into its Date or leaves it null.
 */
package com.brivelio.ta.security.userregistry;

import java.util.Calendar;

/**
 * The details a Security User Registry keeps about a user: name, email address, the period the
 * account is effective in and the last logon.
 */
public class ExternalUserDetails {

	private String firstName;
	private String lastName;
	private String emailAddress;
	/**
	 * effectiveFrom and effectiveTo mark the account's effective period; nothing here checks that
	 * one comes before the other, and either may be null.
	 */
	private Calendar effectiveFrom;
	private Calendar effectiveTo;
	private Calendar lastLogon;

	public ExternalUserDetails() {
		super();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public Calendar getEffectiveFrom() {
		return effectiveFrom;
	}

	public void setEffectiveFrom(Calendar effectiveFrom) {
		this.effectiveFrom = effectiveFrom;
	}

	public Calendar getEffectiveTo() {
		return effectiveTo;
	}

	public void setEffectiveTo(Calendar effectiveTo) {
		this.effectiveTo = effectiveTo;
	}

	public Calendar getLastLogon() {
		return lastLogon;
	}

	public void setLastLogon(Calendar lastLogon) {
		this.lastLogon = lastLogon;
	}

	@Override
	public String toString() {
		return "ExternalUserDetails [firstName=" + firstName + ", lastName=" + lastName + ", emailAddress="
				+ emailAddress + ", effectiveFrom=" + time(effectiveFrom) + ", effectiveTo=" + time(effectiveTo)
				+ ", lastLogon=" + time(lastLogon) + "]";
	}

	/**
	 * Keeps toString from failing on unset dates: a null Calendar prints as null instead of
	 * calling getTime.
	 */
	private static Object time(Calendar calendar) {
		return calendar == null ? null : calendar.getTime();
	}
}
