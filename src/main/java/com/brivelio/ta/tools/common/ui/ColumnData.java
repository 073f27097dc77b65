package com.brivelio.ta.tools.common.ui;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * This class represents a column object It encapsulates column title, width,
 * alignment, and preferred width boolean variables
 * 
 * 
 */

public class ColumnData

{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(ColumnData.class.getName()));
	public String m_title;
	public int m_width;
	public int m_alignment;
	public boolean m_max;

	/**
	 * @param title
	 *            - Users defining the title
	 * @param width
	 *            - Width of the column
	 * @param alignment
	 *            - Alignment of the column
	 * @param max
	 *            - The preferred width of the column is expected to set to
	 *            maximum or not
	 */
	public ColumnData(String title, int width, int alignment, boolean max) {
		// The values are stored without checks, and the fields stay public and mutable afterwards.
		m_title = title;
		m_width = width;
		m_alignment = alignment;
		m_max = max;
	}
}
