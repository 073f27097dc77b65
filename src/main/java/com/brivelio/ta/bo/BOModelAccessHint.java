package com.brivelio.ta.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the access log: a CSV header, one CSV line per hint, and the class chosen as main.
 */
public class BOModelAccessHint {
	private String boHintHeaders;
	private String mainBOClass;
	private List<String> boHints = new ArrayList<String> ();

	public BOModelAccessHint() {
		
	}
	
	/**
	 * Returns the boHintHeaders.
	 * @return String
	 */
	public String getBOHintHeaders() {
		return boHintHeaders;
	}
	
	/**
	 * Sets the boHintHeaders.
	 * @param boHintHeaders The boHintHeaders to set
	 */
	public void setBOHintHeaders(String boHintHeaders) {
		this.boHintHeaders = boHintHeaders;
	}
	/**
	 * Returns the boHints.
	 * @return List
	 */
	public List<String> getBOHints() {
		// The live list is returned, so callers that change it change this hint.
		return boHints;
	}
	
	public void addBOHint(String boHint) {
		boHints.add(boHint);
	}

	/**
	 * Returns the mainBOClass.
	 * @return String
	 */
	public String getMainBOClass() {
		return mainBOClass;
	}

	/**
	 * Sets the mainBOClass.
	 * @param mainBOClass The mainBOClass to set
	 */
	public void setMainBOClass(String mainBOClass) {
		this.mainBOClass = mainBOClass;
	}

}
