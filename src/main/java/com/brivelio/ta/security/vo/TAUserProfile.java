/*
 * A mutable bean for a user profile: name, description, time zone, contact details and two flags.
 * Every string starts null and both flags start false until a setter changes them. toString prints
 * every field.
 */
package com.brivelio.ta.security.vo;

/**
 * TAUserProfile value object.
 */
public class TAUserProfile {
	private String name = null;
	private String description = null;
	/**
	 * Held as plain text; nothing here parses or validates it, so any zone id passes through
	 * unchanged.
	 */
	private String timezone = null;
	/**
	 * Starts false; the bean only stores the flag and acts on nothing.
	 */
	private boolean workflowEnabled = false;
	private String emailAddress = null;
	private String telephoneNo = null;
	/**
	 * A plain marker that starts false; setting it removes nothing, and the object stays fully
	 * readable.
	 */
	private boolean deleted = false;

	public TAUserProfile() {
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

	public String getTimezone() {
		return this.timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public boolean isWorkflowEnabled() {
		return this.workflowEnabled;
	}

	public void setWorkflowEnabled(boolean workflowEnabled) {
		this.workflowEnabled = workflowEnabled;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getTelephoneNo() {
		return this.telephoneNo;
	}

	public void setTelephoneNo(String telephoneNo) {
		this.telephoneNo = telephoneNo;
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public String toString() {
		return "TAUserProfile [name=" + name + ", description=" + description + ", timezone=" + timezone + ", workflowEnabled=" + workflowEnabled + ", emailAddress=" + emailAddress + ", telephoneNo=" + telephoneNo + ", deleted=" + deleted + "]";
	}
}
