/*
 * Mutable holder of a group profile's name, description and deleted flag; name and description
 * start null, deleted starts false, each is changed only through its setter, and toString prints
 * all three.
 */
package com.brivelio.ta.security.vo;

/**
 * TAGroupProfile value object.
 */
public class TAGroupProfile {
	private String name = null;
	private String description = null;
	private boolean deleted = false;

	public TAGroupProfile() {
		super();
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public String toString() {
		return "TAGroupProfile [name=" + name + ", description=" + description + ", deleted=" + deleted + "]";
	}
}
