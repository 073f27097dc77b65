/*
 * Names four kinds of dangling reference among limits, secured actions and privilege holders, each
 * carrying a fixed English description that message() returns.
 */
package com.brivelio.ta.security;

public enum InconsistencyType {
	OSLIMIT_WITH_REL_TO_NON_EXISTANT_SECURED_ACTION("A limit has a rel to an non-existant secured action"),
	PRIVILEGEHOLDER_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER("A privelegeholder has a rel to a non-existant privelegeholder"),
	OSLIMIT_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER("A limit has a rel to a non existant privelegeholder"),
	PRIVELEGEHOLDER_WITH_REL_TO_NON_EXISTANT_OSLIMIT("A privelegeholder has a rel to a non existant OSLimit");
	
	private InconsistencyType(String m){
		this.message = m;
	}
	/**
	 * Set only by the constructor.
	 */
	private String message;
	
	public String message(){
		return message;
	}
}
