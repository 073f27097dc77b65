/*
 * Represents one configuration location named by environment, application and location name, with
 * a writability flag and a profile flag. Equality and hashing use the three names and the profile
 * flag. getCategories relies on that equality to pick this location's entries out of the shared
 * Config instance's application category array. For profile locations, writability is not fixed at
 * construction but is recomputed against Config's current configuration profile on each call to
 * writtable().
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Location implements com.brivelio.ta.config.Location {
	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(Location.class.getName()));
	private String name;
	private String applicationName;
	private String environmentName;
	/**
	 * Stays false when built with the three-argument constructor; for profile locations
	 * writtable() overwrites it on each call.
	 */
	private boolean writtable = false;
	private boolean isProfile;

	public Location(String envName, String appName, String name) {
		if (logger.isInfoEnabled())
			logger.info(">> Ctr envName -" + envName + " appName -" + appName
					+ " name - " + name);
		this.environmentName = envName;
		this.applicationName = appName;
		this.name = name;
	}

	public Location(String envName, String appName, String name,
			boolean isWrittable) {
		if (logger.isInfoEnabled())
			logger.info(">> Ctr envName -" + envName + " appName -" + appName
					+ " name - " + name + " isWrittable - " + isWrittable);
		this.environmentName = envName;
		this.applicationName = appName;
		this.name = name;
		this.writtable = isWrittable;
	}

	public Location(String envName, String appName, String name,
			boolean isWrittable, boolean isProfile) {
		if (logger.isInfoEnabled()) {
			logger.info(">> Ctr envName -" + envName + " appName -" + appName
					+ " name - " + name + " isWrittable - " + isWrittable
					+ " isProfile - " + isProfile);
		}
		this.environmentName = envName;
		this.applicationName = appName;
		this.name = name;
		this.writtable = isWrittable;
		this.isProfile = isProfile;
	}

	public String getName() {
		if (logger.isInfoEnabled())
			logger.info("<< getName() - " + name);
		return name;
	}

	public String getEnvironmentName() {
		if (logger.isInfoEnabled())
			logger.info("<< getEnvironmentName() - " + environmentName);
		return environmentName;
	}

	public String getApplicationName() {
		if (logger.isInfoEnabled())
			logger.info("<< getApplicationName() - " + applicationName);
		return applicationName;
	}

	public boolean writtable() {
		if (logger.isInfoEnabled())
			logger.info("<< writtable() - " + writtable);

		// The logged value above is the stored flag from before this update. Example: name
		// "default" with configuration profile "DEFAULT" yields true, because the comparison
		// ignores case.
		if (isProfile()) {
			String profile = Config.getInstance().getConfigurationProfile();
			writtable = name.equalsIgnoreCase(profile);
		}

		return writtable;
	}

	public com.brivelio.ta.config.Category[] getCategories() {
		com.brivelio.ta.config.Category[] allCategories = Config.getInstance()
				.getApplicationCategoryArray();
		ArrayList locationCats = new ArrayList();
		for (int i = 0; i < allCategories.length; i++) {
			// Uses equals below, so matching depends on environment, application and name plus the
			// profile flag, not on writability.
			if (allCategories[i].getLocation().equals(this)) {
				locationCats.add(allCategories[i]);
			}
		}

		// toArray gives Object[], so the elements are copied into a Category[] of the same length;
		// each element was taken from a Category array, so the copy fits the typed array.
		Object[] ret = locationCats.toArray();
		com.brivelio.ta.config.Category[] returnCategoryArray = new com.brivelio.ta.config.Category[ret.length];
		System.arraycopy(ret, 0, returnCategoryArray, 0, ret.length);
		if (logger.isInfoEnabled())
			logger.info("<< getCategories() - " + returnCategoryArray);

		return returnCategoryArray;
	}

	public String toString() {
		// Calling writtable() here can update the stored flag of a profile location as a side
		// effect of printing.
		return super.toString() + ":" + getEnvironmentName() + "."
				+ this.getApplicationName() + "." + this.getName() + "."
				+ this.writtable() + "." + this.isProfile();
	}

	/*
	 * @see com.brivelio.ta.config.Location#isProfile()
	 */
	public boolean isProfile() {
		return this.isProfile;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Location))
			return false;
		Location other = (Location) obj;
		// The writable flag is left out of equality because writtable() can change it between
		// calls.
		if (applicationName == null) {
			if (other.applicationName != null)
				return false;
		} else if (!applicationName.equals(other.applicationName))
			return false;
		if (environmentName == null) {
			if (other.environmentName != null)
				return false;
		} else if (!environmentName.equals(other.environmentName))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		else {
			if (this.isProfile != other.isProfile) {
				return false;
			}
		}
		return true;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((applicationName == null) ? 0 : applicationName.hashCode());
		result = prime
				* result
				+ ((environmentName == null) ? 0 : environmentName.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so this line
		// mixes in the profile flag that equals also compares.
		result = prime * result + (isProfile ? 1231 : 1237);
		return result;
	}

}
