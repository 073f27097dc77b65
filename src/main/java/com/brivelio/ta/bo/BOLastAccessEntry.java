package com.brivelio.ta.bo;

import java.util.Objects;

/**
 * Key for one accessed attribute of a BO class, used for de-duplication in the access log.
 */
public class BOLastAccessEntry {
	private int classId;
	private String attributeName;
	
	BOLastAccessEntry(int classId, String attributeName) {
		this.classId = classId;
		this.attributeName = attributeName;
	}

	/**
	 * Returns the classId.
	 * @return int
	 */
	public int getClassId() {
		return classId;
	}
	/**
	 * Returns the attributeName.
	 * @return String
	 */
	public String getAttributeName() {
		return attributeName;
	}
	/**
	 * Sets the classId.
	 * @param classId The classId to set
	 */
	public void setClassId(int classId) {
		this.classId = classId;
	}
	/**
	 * Sets the attributeName.
	 * @param attributeName The attributeName to set
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	
	public boolean equals (Object obj) {
		boolean boolEquals = false;
		
		// Equality uses classId and attributeName, matching hashCode; the other entry's attribute
		// name must be non-null.
		if (obj instanceof BOLastAccessEntry) {
			BOLastAccessEntry boEntry = (BOLastAccessEntry) obj;
			
			if ((boEntry.getClassId() == this.getClassId())
				&& (boEntry.getAttributeName().equals(this.attributeName))) {
				boolEquals = true;
			}
		}			
		return boolEquals;		
	}
	
	public int hashCode() {
	    return Objects.hash(attributeName, classId);
	}
}
