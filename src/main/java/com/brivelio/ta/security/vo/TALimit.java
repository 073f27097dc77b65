package com.brivelio.ta.security.vo;

/**
 * TALimit value object: the type of a limit (one of the secured action types, e.g. O_BOOL) and
 * its value as text.
 */
public class TALimit {
	private String type = null;
	private String value = null;

	public TALimit() {
		super();
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "TALimit [type=" + type + ", value=" + value + "]";
	}
}
