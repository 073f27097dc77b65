/*
 * Holds one finding of a security data integrity check: the table row with a dangling foreign key,
 * the kind of inconsistency, and optional extra text. It renders them for reports either with the
 * inconsistency message (toString) or without it (toShorterString), where the caller prints the
 * type itself.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.persistence.TableRowWithDanglingFK;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class SecurityDataIntegrityCheckEntry {
	private static final Logger logger = Logger
			.getLogger(LogUtils.loggerName(SecurityDataIntegrityCheckEntry.class
					.getName()));

	public TableRowWithDanglingFK getTableRow() {
		return tableRow;
	}

	public SecurityDataIntegrityCheckEntry(TableRowWithDanglingFK tableRow,
			InconsistencyType it) {
		if (logger.isInfoEnabled()) {
			logger.info(">> SecurityDataIntegritycheckEntry(tableRow="
					+ tableRow + ",it=" + it);
		}
		this.tableRow = tableRow;
		this.it = it;

	}

	/**
	 * Runs the two-argument constructor first, so with info logging on both log lines are written,
	 * and only then stores the extra text.
	 */
	public SecurityDataIntegrityCheckEntry(TableRowWithDanglingFK tableRow,
			InconsistencyType it, String info) {
		this(tableRow, it);
		if (logger.isInfoEnabled()) {
			logger.info(">> SecurityDataIntegritycheckEntry(tableRow="
					+ tableRow + ",it=" + it + ",info=" + info);
		}
		this.info = info;
	}

	private TableRowWithDanglingFK tableRow;
	private InconsistencyType it;

	private String info = "";

	public InconsistencyType getInconsistencyType() {
		return it;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("InconsistenceType=" + it.message());

		sb.append("," + tableRow);

		// Extra text is appended only when it is non-null and non-empty, so the default empty
		// string keeps it out of the output.
		if (info != null && info.length() > 0) {
			sb.append(",extrainfo=" + info);
		}

		return sb.toString();
	}

	/**
	 * To string without the Inconsistency Type - caller should provide it.
	 * 
	 * @return the table row and any extra info
	 */
	public String toShorterString() {
		StringBuffer sb = new StringBuffer();

		sb.append(tableRow);

		if (info != null && info.length() > 0) {
			sb.append(",extrainfo=" + info);
		}

		return sb.toString();
	}

}
