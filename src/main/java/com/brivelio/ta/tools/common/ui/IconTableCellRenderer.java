package com.brivelio.ta.tools.common.ui;

import com.brivelio.ta.util.LogUtils;

import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This class is a table cell renderer that is able to render both labels with
 * icons and pure text labels (this is accomplished by overriding setValue()).
 * 
 * 
 */

public class IconTableCellRenderer extends DefaultTableCellRenderer {

	static final Logger logger = Logger.getLogger(LogUtils.loggerName(IconTableCellRenderer.class
			.getName()));

	protected void setValue(Object value) {
		if (value instanceof IconData) {
			IconData ivalue = (IconData) value;
			// IconData cells show the icon and the text of their data.
			setIcon(ivalue.icon);
			super.setValue(ivalue.m_data);
		} else {
			setIcon(null);
			super.setValue(value);
		}
	}

}
