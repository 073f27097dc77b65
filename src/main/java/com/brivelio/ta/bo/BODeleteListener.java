package com.brivelio.ta.bo;

//interface for notifying BO Removal from Memory
interface BODeleteListener {
	/**
	 * Called with the reference of a BO that is being removed from memory.
	 */
	public void boDelete(BusinessEntityRef boRef);
}
