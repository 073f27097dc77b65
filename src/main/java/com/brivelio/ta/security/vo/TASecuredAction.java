/*
 * A mutable bean holding a secured action's name, description and type as strings, each null until
 * its setter is called; toString prints all three fields.
 */
package com.brivelio.ta.security.vo;

/**
 * TASecuredAction value object.
 */
public class TASecuredAction {
	private String name = null;
	private String description = null;
	/**
	 * Free text; nothing here checks the value against a set of allowed types.
	 */
	private String type = null;

	public TASecuredAction() {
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

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "TASecuredAction [name=" + name + ", description=" + description + ", type=" + type + "]";
	}
}
