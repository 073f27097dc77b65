package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

/**
 * The ListViewColumn represents a single column in a ListViewBean.
 * 
 * @see ListViewBean
 * @see WidgetAction
 */
public class ListViewColumn extends WidgetAction implements java.io.Serializable {

	/**
	 * Logger instance for this class.
	 * 
	 */	
  static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(ListViewColumn.class.getName()));

	/**
	 * The default constructor (non-modifiable Sort Button Column).
	 */
	public ListViewColumn() {
		super();
		// Columns always carry the SORT action, so a click on a header is dispatched as a sort
		// event.
		setActionName("SORT");
		// 0: button action type
		setActionType(WidgetAction.BUTTON);
	}
	
 	/**
	 * Create a new ListViewBeanColumnm with a label and the default width.
	 *
	 * @param name - the new of this ListViewBeanColumn that appears at the top of each data list.
	 */
	public ListViewColumn(String name) {
		// Goes through the implicit super() call just as the no-argument constructor does.
		setText(name);
		setActionName("SORT");
		setActionType(WidgetAction.BUTTON);
	}
	
	/**
	 * Create a new ListViewBeanColumnm with the label and width passed in.
	 *
	 * @param name - the new of this ListViewBeanColumn that appears at the top of each data list.
	 * @param colWidth  - the default width of this ListViewBeanColumn.
	 */
	public ListViewColumn(String name, int colWidth) {
		setText(name);
		setWidth(colWidth);
		setActionName("SORT");
		setActionType(WidgetAction.BUTTON);
	
	}
	
	 /**
		Override the setActionName because all ListViewBeanColumns share the action SORT.
		
		@param name - the actionName of this ListViewColumn.  This value will always be SORT.
		
		 **/
	public final void setActionName(String name) {
		// The argument is ignored, so the name can never differ from SORT.
		super.setActionName("SORT");
	}

	/**
	 * Return whether this column is sortable or not.
	 *
	 * @return true if this ListViewBeanColumn is sortable, false if not.
	 */	
	public boolean isSortable() {return sortable;}
	
	/**
	 * Set whether or not this ListViewBeanColumn is sortable.
	 * 
	 * @param sort - boolean value that determines the sortability of this ListViewColumnBean.
	 *
	 */
	public void setSortable(boolean sort) {
		sortable = sort;
	}
	
	/**
	 * Get the width of this ListViewBeanColumn.
	 * 
	 * @return width of this ListViewBeanColumn.
	 */
	public int getWidth() {return width;}
	
	/**
	 * Set the width of this ListViewBeanColumn.
	 *
	 * @param columnWidth - the new width in pixels of this ListViewBeanColumn.
	 * @see #getWidth()
	 */
	public void setWidth(int columnWidth) {
		// No range check is made; the value is written directly into the HTML width attribute.
		width = columnWidth;
	}
	
	//Records whether this ListViewBeanColumn is sortable.
	private boolean sortable = false;
	
	//Records the width of the ListViewColumn.
	private int width = 100;

}
