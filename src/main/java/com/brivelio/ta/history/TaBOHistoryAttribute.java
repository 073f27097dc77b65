/*
 * Contract for a history attribute that only exposes setting its value.
 */
package com.brivelio.ta.history;

public interface TaBOHistoryAttribute {

	public void setValue(Object value);

}
