/*
 * Labels a table row as a normal data row or as an M:M row holding the from key or the to key.
 */
package com.brivelio.ta.persistence;

public enum TableRowType
{
	NORMAL_ROW("Stanard data row"),
    MM_TABLE_ROW_WITH_FROM_KEY("M:M row"), 
	MM_TABLE_ROW_WITH_TO_KEY("M:M row");
	
	
	private String rowDescription;
	
	TableRowType(String rowDescription) {
		this.rowDescription = rowDescription;
	}
	
	public String rowDescription() {
		return rowDescription;
	}


}
