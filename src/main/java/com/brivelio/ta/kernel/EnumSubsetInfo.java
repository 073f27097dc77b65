package com.brivelio.ta.kernel;

import java.io.Serializable;

/**
 * Name, description and editable flag of one subset of an enum domain, as held by TaEnum.
 */
@SuppressWarnings("serial")
public class EnumSubsetInfo implements Serializable {

	/**
	 * All fields are final and set only in the constructor, so an instance never changes.
	 */
	private final String name;

	private final String description;

	private final boolean editable;

	/**
	 * Without an explicit serialVersionUID the JVM computes one from the class, so changing its
	 * fields breaks reading older serialized forms.
	 */
	public EnumSubsetInfo(String name, String description, boolean editable) {
		this.name = name;
		this.description = description;
		this.editable = editable;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isEditable() {
		return editable;
	}
}
