package com.brivelio.ta.tools.common.ui;

import com.brivelio.ta.util.LogUtils;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * This class represents a table cell value It holds an imageIcon and an Object
 * value
 * 
 * 
 */

public class IconData {
	static final Logger logger = Logger
			.getLogger(LogUtils.loggerName(IconData.class.getName()));
	public ImageIcon icon;
	public Object m_data;

	/**
	 * @param i
	 *            ImageIcon object of the cell, it can be blank
	 * @param data
	 *            Object indicates the actual column datas
	 */
	public IconData(ImageIcon i, Object data) {
		icon = i;
		m_data = data;
	}

	public String toString() {
		// Throws NullPointerException when m_data is null. The icon is not part of the text.
		return m_data.toString();
	}
}
