package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

/**
 * Displays the possible action locations for a ListViewBean component.  A drop down menu will allow the developer to select where the Actions associated with the ListViewBean will appear (e.g. left).
 *
 * @see com.brivelio.ta.servlet.widget.ListViewBean
 */
public class ListViewActionLocationEditor extends java.beans.PropertyEditorSupport {

	/**
	 * Logger instance for this class.
	 * 
	 */	
  static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(ListViewActionLocationEditor.class.getName()));

	/**
	 * The actionLocation to display in the ListViewActionLocationEditor.
	 */
  protected int actionLocation;

	/**
	 * Set a new value for this ListViewActionLocationEditor.
	 * 
	 * @param o -The new actionLocation value for this ListViewActionLocationEditor.
	 **/
  public void setValue(Object o) {
		// The value must be an Integer; any other type throws ClassCastException and null throws
		// NullPointerException.
		actionLocation = ((Integer)o).intValue();
		firePropertyChange();
	}

	/**
	 * Return the actionLocation value of this ListViewActionLocationEditor.
	 *
	 * @return Object The actionLocation of this ListViewActionLocationEditor.
	 **/
  public Object getValue() {
		return new Integer(actionLocation);
	}

	/**
	 * Return a text description of the actionLocation control.
	 *
	 * @return String Return a text description of the actionLocation control.
	 **/
  public String getAsText() {
		// Any value other than TOP, BOTTOM or LEFT, including out-of-range numbers, is shown as
		// RIGHT.
		if (actionLocation == ListViewBean.TOP) return "TOP";
		else if (actionLocation == ListViewBean.BOTTOM) return "BOTTOM";
		else if (actionLocation == ListViewBean.LEFT) return "LEFT";
		else return "RIGHT";
	}

	/**
	 * Set the actionLocation control of this ListViewActionLocationEditor.
	 *
	 * @param s -The new actionLocation of this ListViewActionLocationEditor
	 *
	 **/
  public void setAsText(java.lang.String s) throws java.lang.IllegalArgumentException {
		// Matching is case-sensitive and any unrecognised text, such as "top", silently becomes
		// RIGHT; a null argument throws NullPointerException.
		if (s.equals("TOP")) actionLocation = ListViewBean.TOP;
		else if (s.equals("BOTTOM")) actionLocation = ListViewBean.BOTTOM;
		else if (s.equals("LEFT")) actionLocation = ListViewBean.LEFT;
		else actionLocation = ListViewBean.RIGHT;
		firePropertyChange();

	}

	/**
	 * Get all possible actionLocation types for this ListViewActionLocationEditor.
	 *
	 * @return String The actionLocation types.
	 **/
  public String[] getTags() {
		// The order of these tags matches the numeric values TOP=0 through RIGHT=3.
		String result[] = {"TOP", "BOTTOM", "LEFT", "RIGHT"};

		return result;
	}
}
