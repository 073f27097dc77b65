package com.brivelio.ta.security.userregistry;

import java.util.Calendar;

/**
 * An account access key held by a Security User Registry: the key and the time it expires. Either
 * may be null (no key set, or no expiry).
 */
public class AccessKey {

	private String key;
	private Calendar expiry;

	public AccessKey(String key, Calendar expiry) {
		this.key = key;
		this.expiry = expiry;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Calendar getExpiry() {
		return expiry;
	}

	public void setExpiry(Calendar expiry) {
		this.expiry = expiry;
	}

	@Override
	public String toString() {
		// The expiry is printed as a Date, since Calendar's own toString lists every field. A
		// missing expiry prints as "null".
		return "AccessKey [key=" + key + ", expiry=" + (expiry == null ? null : expiry.getTime()) + "]";
	}
}
