package com.brivelio.ta.tools.common.ui;

import com.brivelio.ta.util.LogUtils;

import java.util.Comparator;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * This comparator class used to comparing two columns of a row and helps to
 * sort the column for dragging and dropping the rows from one table to other
 * table.
 * 
 * 
 */

public class TableComparator implements Comparator {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(TableComparator.class
			.getName()));
	protected int sortCol;
	protected boolean sortAsc;

	/**
	 * @param col
	 *            : The column number
	 * @param asc
	 *            (boolean) boolean value which states in ascending or
	 *            descending order
	 */

	public TableComparator(int col, boolean asc) {
		sortAsc = asc;
		sortCol = col;
	}

	public int compare(Object o1, Object o2) {

		// Any pair that is not AbstractTableData compares as equal.
		if ((o1 instanceof AbstractTableData) && (o2 instanceof AbstractTableData)) {
			AbstractTableData s1 = (AbstractTableData) o1;
			AbstractTableData s2 = (AbstractTableData) o2;
			int result = 0;
			// Column 0 and unknown columns leave the order unchanged. Columns 1 to 4 throw on a
			// null value, and column 1 also throws when m_data is not a String.
			switch (sortCol) {
			case 0:
				result = 0;
				break;
			case 1:
				String st1 = (String) s1.obj_Symbol.m_data;
				String st2 = (String) s2.obj_Symbol.m_data;
				result = st1.compareTo(st2);
				break;
			case 2:
				result = s1.obj_Type.compareTo(s2.obj_Type);
				break;
			case 3:
				result = s1.obj_Name.compareTo(s2.obj_Name);
				break;
			case 4:
				result = s1.obj_Desc.compareTo(s2.obj_Desc);
				break;
			default:
				break;
			}

			if (!sortAsc) {
				// Negating is safe here because String.compareTo returns a difference of chars or
				// lengths, never Integer.MIN_VALUE.
				result = -result;
			}
			return result;
		} else {
			return 0;
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TableComparator) {
			TableComparator t = (TableComparator) obj;
			// Two comparators are equal when the column and direction match, which keeps this
			// consistent with hashCode.
			return (t.sortCol == sortCol) && (t.sortAsc == sortAsc);
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		return Objects.hash(sortCol, sortAsc);
	}

}
