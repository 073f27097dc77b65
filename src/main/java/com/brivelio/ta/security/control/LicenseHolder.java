/*
 * Acts as a single process-wide licensing gate: callers record through setLicenseReadOk whether
 * the license file was read, and most queries forward to static LicenseTool methods only when that
 * flag is true. Otherwise they return restrictive fallbacks such as zero counts, empty strings and
 * lists, true for the expired, exceeded and warning checks, and false for validity. Until the flag
 * is set true, nothing here reads license data.
 */
package com.brivelio.ta.security.control;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Description: This class holds all to do with licensing. Using this class guarantees that only a single instance of
 * the LicenseHolder will exist within the VM.
 */

public class LicenseHolder {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(LicenseHolder.class.getName()));

	/**
	 * Starts false, so each LicenseTool call in this class is skipped until a caller sets it to
	 * true.
	 */
	private boolean licenseReadOk = false;
	//single shared instance
	private static LicenseHolder licenseHolder = new LicenseHolder();

	/**
	 * Private so that instance() hands out the one eagerly created object.
	 */
	private LicenseHolder() {
		licenseReadOk = false;
	}

	public static LicenseHolder instance() {
		return licenseHolder;
	}

	public void setLicenseReadOk(boolean licenseReadOk) {
		this.licenseReadOk = licenseReadOk;
	}

	public boolean isLicenseReadOk() {
		return licenseReadOk;
	}


	public void initialise() {
	}

	/**
	 * API to access the properties read from the license file.
	 */
	public long getNumberUsersEnabled() {
		if (licenseReadOk) {
			return LicenseTool.getNumberEnabledUsers();
		} else {
			return 0;
		}
	}

	public String getLicensee() {
		if (licenseReadOk) {
			return LicenseTool.getLicensee();
		} else {
			return "";
		}
	}

	public long getNumberUsersLicensed() {
		if (licenseReadOk) {
			return LicenseTool.getNumberLicensedUsers();
		} else {
			return 0;
		}
	}

	public long getNumberAvailableUserLicenses() {
		if (licenseReadOk) {
			// Nothing clamps the result: with 10 licensed and 12 enabled users it returns -2.
			return LicenseTool.getNumberLicensedUsers() -
					LicenseTool.getNumberEnabledUsers();
		} else {
			return 0;
		}
	}


	public boolean isUserLimitExceeded() {
		if (licenseReadOk) {
			return LicenseTool.isUserLimitExceeded();
		} else {
			return true;
		}
	}

	public boolean disableLicensedFunctionality() {
		return isUserLimitExceeded();
	}


	public DateTime getExpiration() {
		if (licenseReadOk) {
			return LicenseTool.getLicenseInfo().getExpiration();
		} else {
			// The current time is the fallback, so an unread license looks as if it expires now.
			return new DateTime();
		}
	}

	public long getDaysToLicenseExpiration() {
		if (licenseReadOk) {
			return LicenseTool.getDaysToLicenseExpiration();
		} else {
			return 0;
		}
	}

	public boolean isLicenseExpirationWarningNeeded() {
		if (licenseReadOk) {
			return LicenseTool.isLicenseExpirationWarningNeeded();
		} else {
			return true;
		}
	}

	public boolean isUserLimitWarningExceeded() {
		if (licenseReadOk) {
			return LicenseTool.isUserLimitWarningExceeded();
		} else {
			return true;
		}
	}

	public boolean hasLicenseExpired() {
		if (licenseReadOk) {
			return LicenseTool.hasLicenseExpired();
		} else {
			return true;
		}
	}

	public boolean isLicenseValid() {
		if (licenseReadOk) {
			return LicenseTool.isLicenseValid();
		} else {
			return false;
		}
	}

	public boolean isUserLimitReached() {
		// With no license read both getters return 0, and 0 >= 0 means the limit counts as
		// reached.
		if (getNumberUsersEnabled() >= getNumberUsersLicensed()) {
			return true;
		} else {
			return false;
		}
	}

	public List getComponentLicenses() {
		if (licenseReadOk) {
			return LicenseTool.getLicenseInfo().getLicenseGroup().
					getComponentLicenses();
		} else {
			// A new empty list is built on each call.
			return new ArrayList();
		}
	}

	public String toXmlString() {
		if (licenseReadOk) {
			return LicenseTool.getLicenseInfo().toXmlString();
		} else {
			return "";
		}
	}

}
