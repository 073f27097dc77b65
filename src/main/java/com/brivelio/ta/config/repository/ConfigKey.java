package com.brivelio.ta.config.repository;

/**
 * Key of a category in the session config cache: the configuration profile (may be null) and the
 * category name.
 */
public class ConfigKey {

	private final String profile;

	private final String categoryName;

	public ConfigKey(String profile, String categoryName) {
		this.profile = profile;
		this.categoryName = categoryName;
	}

	/**
	 * Null profiles hash and compare equal to each other. The fields are final, so a key's hash
	 * never changes while it is in the cache.
	 */
	@Override
	public int hashCode() {
		return java.util.Objects.hash(profile, categoryName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigKey)) {
			return false;
		}
		ConfigKey other = (ConfigKey) obj;
		return java.util.Objects.equals(profile, other.profile)
				&& java.util.Objects.equals(categoryName, other.categoryName);
	}
}
