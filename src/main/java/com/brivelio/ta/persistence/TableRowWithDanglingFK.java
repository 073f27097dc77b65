/*
 * Holds one row found with a bad foreign-key value: the table name, a row type, the row's own c/i
 * key pair and the corrupt c/i pair it points at, all set once in the constructor and exposed
 * through getters. The row type only affects the string forms, where it picks the labels printed
 * for the c/i pair. Both string methods call equals on rowType, so it must be non-null before
 * either is used.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class TableRowWithDanglingFK {

	static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(TableRowWithDanglingFK.class.getName()));

	private String tableName;

	private TableRowType rowType = null;

	private Integer c = null;

	private Integer corrupt_FK_c = null;

	private Long i = null;

	private Long corrupt_FK_I = null;

	public TableRowWithDanglingFK(String tableName, TableRowType rowType,
			Integer c, Long i, Integer corrupt_FK_C, Long corrupt_FK_I) {

		// The check keeps the concatenation from being built unless info logging is on; the values
		// are logged before any field is assigned.
		if (logger.isInfoEnabled()) {
			logger.info(">> TableRow(tableName=" + tableName + ", rowType="
					+ rowType + ",c=" + c + ",i=" + i + "corrupt_FK_C="
					+ corrupt_FK_C + "corrupt_FK_I=" + corrupt_FK_I);
		}

		this.tableName = tableName;
		this.rowType = rowType;
		this.c = c;
		this.i = i;

		// The constructor parameter corrupt_FK_C is stored in the lower-case field corrupt_FK_c,
		// which getCorruptFK_C returns.
		this.corrupt_FK_c = corrupt_FK_C;
		this.corrupt_FK_I = corrupt_FK_I;

	}

	public String getTableName() {
		return tableName;
	}

	public TableRowType getRowType() {
		return rowType;
	}

	public Integer getC() {
		return c;
	}

	public Long getI() {
		return i;
	}

	public Integer getCorruptFK_C() {
		return corrupt_FK_c;
	}

	public Long getCorruptFK_I() {
		return corrupt_FK_I;
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("table=" + tableName);
		sb.append(",row type=" + rowType.rowDescription());

		// The row type selects the labels: NORMAL_ROW prints C/I, the from-key type prints
		// C_FROM/I_FROM, and the to-key type prints C_TO/I_TO. Any other type prints no key pair
		// at all, only the corrupt values. For example, NORMAL_ROW with table T, c=5, i=9 gives
		// "table=T,row type=...,C=5,I=9,corrupt_FK_c=...,corrupt_FK_I=...".
		if (rowType.equals(TableRowType.NORMAL_ROW)) {
			sb.append(",C=" + c);
			sb.append(",I=" + i);
		} else if (rowType.equals(TableRowType.MM_TABLE_ROW_WITH_FROM_KEY)) {
			sb.append(",C_FROM=" + c);
			sb.append(",I_FROM=" + i);
		} else if (rowType.equals(TableRowType.MM_TABLE_ROW_WITH_TO_KEY)) {
			sb.append(",C_TO=" + c);
			sb.append(",I_TO=" + i);
		}

		sb.append(",corrupt_FK_c=" + corrupt_FK_c);
		sb.append(",corrupt_FK_I=" + corrupt_FK_I);

		return sb.toString();

	}

	/**
	 * Uses the same label choice as toString but leaves out the row type description.
	 */
	public String toShorterString() {

		StringBuffer sb = new StringBuffer();

		sb.append("table=" + tableName);

		if (rowType.equals(TableRowType.NORMAL_ROW)) {
			sb.append(",C=" + c);
			sb.append(",I=" + i);
		} else if (rowType.equals(TableRowType.MM_TABLE_ROW_WITH_FROM_KEY)) {
			sb.append(",C_FROM=" + c);
			sb.append(",I_FROM=" + i);
		} else if (rowType.equals(TableRowType.MM_TABLE_ROW_WITH_TO_KEY)) {
			sb.append(",C_TO=" + c);
			sb.append(",I_TO=" + i);
		}

		sb.append(",corrupt_FK_c=" + corrupt_FK_c);
		sb.append(",corrupt_FK_I=" + corrupt_FK_I);

		return sb.toString();
	}
}
