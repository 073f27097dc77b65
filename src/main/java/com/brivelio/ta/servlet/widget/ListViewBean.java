package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * The ListViewBean component will enable developers to add ListView style displays to their HTML pages.  Users of the ListViewBean can use standard model-view-controller interaction mechanisms such as the IWidgetEventListener interface to bind unique functionality.
 *
 * @see IWidgetEventListener
 * @see ListViewColumn
 * @see ListViewBeanBeanInfo
 * @see ListViewActionLocationEditor
 */
public class ListViewBean extends WidgetBean implements java.io.Serializable {

	/**
	 * Logger instance for this class.
	 * 
	 */	
  static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(ListViewBean.class.getName()));

	/**
	 * String form of the ListViewBean radio button select mode.
	 */
 	private static final String RADIO = "radio"; 
  
	/**
	 * String form of the ListViewBean checkbox select mode.
	 */
  private static final String CHECKBOX = "checkbox";
  
  /** 
   * Location of the Actions in this ListViewBean.
   * @see ListViewBeanBeanInfo
   */
  public static final int TOP=0;
  
  /** 
   * Location of the Actions in this ListViewBean.
   * @see ListViewBeanBeanInfo
   */
  public static final int BOTTOM=1;
  
  /** 
   * Location of the Actions in this ListViewBean.
   * @see ListViewBeanBeanInfo
   */
  public static final int LEFT=2;
  
  /** 
   * Location of the Actions in this ListViewBean.
   * @see ListViewBeanBeanInfo
   */
  public static final int RIGHT=3;
  
	/**
	 * "command" string for SortEvents that are notified.  A SortEvent occurs when Column heading is selected (e.g. Client Name)
	 * @see WidgetEvent
	 */
	public static final java.lang.String SORT="SORT";

	/**
	 * "command" string for NextEvents that are notified.  A NextEvent occurs when the next button displaying adjacent records is selected.
	 * @see WidgetEvent
	 */
	public static final String NEXT="NEXT";
	
	/**
	 * "command" string for PreviousEvents that are notified.  A "Previous" event occurs when the "previous" button for displaying prior records is selected.
 	 * @see WidgetEvent
 	 */
	public static final java.lang.String PREVIOUS="PREVIOUS";
	
 	/** 
 	 * "command" string for DisplayAllEvents that are notified.  This occurs when the "Display All" button is selected.
	 * @see WidgetEvent
	 */
	public static final java.lang.String DISPLAYALL="DISPLAYALL";
	
	/**
	 * "Parameter" name for the selected row(s).
	 */
	public final static String SELECTED_ROW="selectedRow";
	
	/**
	 * "Parameter" name for the index of the column to sort by.
	 */
	public final static String COLUMN_SORT_INDEX="columnSortIndex";
	
  
  
	/**
	 * Default constructor for the ListViewBean component.
	 */
	public ListViewBean() {
		columns = new Vector();
		rows = new Vector();
	}
	
	/** 
	 * Constructor that sets the BeanName.
	 * 	
	 * @param beanname - a String reference to the name of this component.
	 *
	 */
	public ListViewBean(String beanname) {
		setBeanName(beanname);
		columns = new Vector();
		rows = new Vector();
	}
	
	/**
	 * Sort the rows in order of the value in the seleted column.
	 *
	 */
	private void sort() {
		ArrayList al = new ArrayList();
		Vector sortedRows = new Vector();
		Vector v = null;
		// With no sort column chosen (-1), column 1 is used, because column 0 holds the primary
		// key and is never displayed.
		int si = (getColumnSortIndex() == -1) ? 1 : getColumnSortIndex() + 1;
		synchronized (this) {
			// Works on a clone so that removing rows below does not alter the live rows while they
			// are being reordered.
			v = (Vector)getRows().clone();
		}
		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector)v.elementAt(i);
			// Every row must have at least si+1 elements, and the values must be mutually
			// Comparable, or Collections.sort throws.
			al.add(row.elementAt(si));
		}
		
		ArrayList orig = new ArrayList(al);
		Collections.sort(al);
		Iterator it = al.iterator();
		while (it.hasNext()) {
			// Each sorted value is matched to its row by indexOf on an unsorted copy. Removing the
			// match from orig and v together keeps both lists aligned, so duplicate values still
			// map to distinct rows in their original order. For example, values [b, a, b] give
			// rows in the order 2, 1, 3.
			int curr = orig.indexOf(it.next());			
			if (curr != -1) {
				orig.remove(curr);
				sortedRows.add((Vector)v.remove(curr));
			}
		}
		// setRows stores clones of the sorted rows, so later edits to the caller's row vectors are
		// not seen here.
		setRows(sortedRows);
	}
	
	/**
	 * Display the next rows of this ListViewBean.  
	 */ 
	public void displayNextRows() {
			// Advances by one page only when the next page starts before the end. With 15 per page
			// and 30 rows, index 15 moves no further.
			if ((!getDisplayAllRows()) && ((getRelativeIndex() + getDisplayRowCount()) < rows.size())) setRelativeIndex(getRelativeIndex() + getDisplayRowCount());
	}
	
	/**
	 * Display the previous rows of this ListViewBean.  
	 */ 
	public void displayPreviousRows() {
		// Never moves before index 0, so from index 10 with 15 per page nothing changes.
		if ((!getDisplayAllRows()) && ((getRelativeIndex() - getDisplayRowCount()) >=0 )) setRelativeIndex(getRelativeIndex() - getDisplayRowCount());
	}
	
	
	/**
	 * When a WidgetEvent occurs this method can read the command type and perform the correct action (e.g. Sort Client Name).
	 *
	 * @see IWidgetEventListener
	 * @see WidgetEvent
	 */
	public void widgetEventOccured(WidgetEvent we) throws TaException {
		Properties paramBundle = we.getEventProperties();		
		// The selection is refreshed from every event, whatever its command.
		setSelectedRowIndex(getParameterValue(SELECTED_ROW, paramBundle));		
		// A missing command parameter gives null; the resulting NullPointerException is caught and
		// rethrown as a TaException.
		String command = getParameterValue("command", paramBundle);
		try {
			if (command.equalsIgnoreCase(NEXT)) {
				displayNextRows();
			}
			else if (command.equalsIgnoreCase(PREVIOUS)) {
				displayPreviousRows();
			}
			else if (command.equalsIgnoreCase(DISPLAYALL)) {
				// DISPLAYALL toggles the mode rather than setting it, so two events restore
				// paging.
				setDisplayAllRows(!getDisplayAllRows());
			}
			else if (command.equalsIgnoreCase(SORT)) {
				// An unparseable index becomes -1, which sort() treats as column 1.
				setColumnSortIndex(getParameterValue(COLUMN_SORT_INDEX, paramBundle));
				sort();
			}
		}
		catch (Exception e) {
			// Every failure, including runtime exceptions from sort or parsing, leaves this method
			// as a TaException.
			throw new TaException(e, e.getMessage());
		}
	}
	
	/**
	 * This method notifies the ListViewBean that it is time to Save and Validate Parameters.
	 */
	public boolean saveAndValidateFormParameters(Properties props, TaServletContext context) {
	  
	  String rowIndex = getParameterValue(SELECTED_ROW, props);
	  // Missing parameters keep the previous selection and sort column; this method always reports
	  // success.
	  if (rowIndex != null) setSelectedRowIndex(rowIndex);
	  String colIndex = getParameterValue(COLUMN_SORT_INDEX, props);
	  if (colIndex != null) setColumnSortIndex(colIndex);
	  return true;
	}
	
	/**
	 * Get the value of relativeIndex.
	 * @return Value of relativeIndex.
	 */
	public int getRelativeIndex() {return relativeIndex;}
	
	/**
	 * Set the value of relativeIndex.
	 * @param v  Value to assign to relativeIndex.
	 */
	public void setRelativeIndex(int  v) {this.relativeIndex = v;}
	
	/**
	 * Get the value of borderSize.
	 * @return Value of borderSize.
	 */
	public int getBorderSize() {return borderSize;}
	
	/**
	 * Set the value of borderSize.
	 * @param v  Value to assign to borderSize.
	 */
	public void setBorderSize(int  v) {this.borderSize = v;}
	
	/**
	 * Get the value of columnSortIndex.
	 * @return Value of columnSortIndex.
	 */
	public int getColumnSortIndex() {
	   return columnSortIndex;
	}
	
	/**
	 * Set the value of columnSortIndex.
	 * @param v  Value to assign to columnSortIndex.
	 */
	public void setColumnSortIndex(String v) {
		try {
			this.columnSortIndex = Integer.parseInt(v);
		}
		catch (NumberFormatException ne) {
			// -1 marks "no sort column" and is also the value for a null or non-numeric string.
			this.columnSortIndex = -1;
		}
	}
	
	/**
	 * Get the value of selectedRowIndex.
	 * @return Value of selectedRowIndex.
	 */
	public int[] getSelectedRowIndexes() {return selectedRowIndex;}
	
	public ArrayList getStoredRows() { return storedRows; }
	
	public void setStoredRows(ArrayList sr) { storedRows = sr; }
	
	/**
	 * Get the value of selectedRowIndex.
	 * @return Value of selectedRowIndex.
	 */
	public int getSelectedRowIndex() {return selectedRowIndex[0];}
	
	/**
	 * Set the value of selectedRowIndex.
	 * @param v  Value to assign to selectedRowIndex.
	 */
	public void setSelectedRowIndex(String v) {
		try {
		  if (v != null) {
			java.util.StringTokenizer st = new java.util.StringTokenizer(v, ",");
			// An empty string gives a zero-length array, after which getSelectedRowIndex and
			// getSelectedRowPrimaryKeys throw ArrayIndexOutOfBoundsException.
			selectedRowIndex = new int[st.countTokens()];
			for (int i = 0; i < selectedRowIndex.length; i++) {
			  selectedRowIndex[i] = Integer.parseInt(st.nextToken());
			}
		  }
		}
		catch (NumberFormatException ne) {
			 // Any bad token resets the whole selection to the single "none" value -1.
			 selectedRowIndex = new int[1];
			 selectedRowIndex[0] = -1;
		}
	}
	
	/**
	 * Get the selectedRowPrimaryKey.
	 * @return Object selectedRowPrimaryKey.
	 */
	public final Object[] getSelectedRowPrimaryKeys() {
	  Object[] obj = new Object[selectedRowIndex.length];
	  // Only the first entry is checked for -1; the result then has one null element.
	  if (selectedRowIndex[0] == -1) obj[0] = null;
	  else {
		for (int i = 0; i < selectedRowIndex.length; i++) {
		  // Element 0 of a row is treated as its primary key. Indexes refer to the current row
		  // order, which a sort changes.
		  obj[i] = getRow(selectedRowIndex[i]).elementAt(0);
		}
	  }
	  return obj;
	}
	
	/**
	 * Get the selectedRowPrimaryKey.
	 * @return Object selectedRowPrimaryKey.
	 */
	public final Object getSelectedRowPrimaryKey() {
		return getSelectedRowPrimaryKeys()[0];
	}
	
	/**
	 * Get the value of displayRowCount.
	 * @return Value of displayRowCount.
	 */
	public int getDisplayRowCount() {return displayRowCount;}
	
	/**
	 * Set the value of displayRowCount.
	 * @param v  Value to assign to displayRowCount.
	 */
	public void setDisplayRowCount(int  v) {this.displayRowCount = v;}
	
	/**
	 * Get the value of columnCount.
	 * @return Value of columnCount.
	 */
	public int getColumnCount() {
		// Derived from the columns added, not from the columnCount field.
		return columns.size();
	}
	
	/**
	 * Get the value of displayAllRows.
	 * @return Value of displayAllRows.
	 */
	public boolean getDisplayAllRows() {return displayAllRows;}
	
	/**
	 * Set the value of displayAllRows.
	 * @param v  Value to assign to displayAllRows.
	 */
	public void setDisplayAllRows(boolean  v) {this.displayAllRows = v;}
	
	/**
	 * Remove this ListViewColumn of the ListViewBean.
	 * 
	 * @param index - the index of the ListViewColumn to remove from the ListViewBean.
	 *
	 */
	public void removeColumn(int index) {
		ListViewColumn lvc  = (ListViewColumn)columns.elementAt(index);
		// Detaching the listener and the action keeps the column's SORT events from reaching this
		// bean after removal.
		lvc.removeWidgetEventListener(this);
		columns.remove(lvc);
		removeAction(lvc);
	}
	
	/**
	 * Get the ListViewBeanColumm  that is at index.
	 *
	 * @param index - the position of the ListViewColumn.
	 * @return ListViewColumn - the ListViewColumn at position index.
	 */
	public ListViewColumn getColumn(int index) {
		return (ListViewColumn)columns.elementAt(index);
	}
	
	/**
	 * Insert a specified ListViewColumn at index into this ListViewBean.
	 *
	 * @param index - the position of the ListViewColumn.
	 * @param newColumn  - the new ListViewBeanColumn to insert.
	 */
	public void addColumn(int index, ListViewColumn newColumn) {
		columns.add(index, newColumn);
		// Each column is also registered as an action so that its SORT event is routed back here;
		// paintActions skips columns so they are not drawn twice.
		addAction(newColumn);
		newColumn.addWidgetEventListener(this);
	}
	
	/**
	 * Add a ListViewBeanColumm  to this ListViewBean at the last index.
	 *
	 * @param newColumn  - the new ListViewBeanColumn to insert.
	 */
	public void addColumn(ListViewColumn newColumn) {
		columns.add(newColumn);
		addAction(newColumn);
		newColumn.addWidgetEventListener(this);
	}
	
	/**
	 * Get the rows of this ListViewBeanColumm.  A row is a set of objects (e.g. Strings) that formulate a single line of data in a list.  In the case of a many-to-many relationship (e.g. Client Name vs. Claim Number) the row In a ListViewBean a row will display a single row of information where each column represents the result for one relation.
 	 *
	 * @return Vector the rows that are displayed in this ListViewBean.
	 */
	public Vector getRows() {return rows;}
	
	/**
	 * Set the rows that are displayed in this ListViewBeanColumm.  It is important to note that the .clone() of these rows is being set, because a ConcurrentModificationException could occur if a Vector that was added to this ListViewBean is modified.
	 * 
	 * @param newRows - the new rows to set in the ListViewBean.
	 * @see #getRows
	 *
	 */
	public void setRows(Vector newRows) {
		Vector v = new Vector();
		Enumeration en = newRows.elements();
		while (en.hasMoreElements()) {
			Vector temp = (Vector)en.nextElement();
			// Only the outer row vectors are cloned; the cell objects themselves are shared.
			v.addElement((Vector)temp.clone());
		}
		rows = v;
		
	}
	
	/**
	 * Get the row at index within the set of rows in this ListViewBeanColumnm.  This row is a new Vector so any changes will not be reflected in this ListViewColumnBean to preserve consistency.  A ConcurrentModificationException could occur if a row from this ListViewBeanColumn was accessed directly in non-synchronized method calls.
	 *
	 * @param index - the index of the row to get.
	 * @return Vector - the row specified by index.
	 * @see ConcurrentModificationException
	 */
	public Vector getRow(int index) {
		//Return a copy of the row.
		return new Vector((Vector)getRows().elementAt(index));	
	}
	
	
	/**
	 * Insert the row at index within the set of rows in this ListViewBeanColumnm.
	 *
	 * @param index - the index of the row to get.
	 * @param row - the new Vector of data to be added to the rows of this ListViewBean.
	 */
	public void addRow(int index, Vector row) {
		rows.add(index, row);
		// Adding a row re-sorts every row, so the given index does not keep its position.
		sort();
	}
	
	/**
	 * Add the row at the last index within the set of rows in this ListViewBeanColumnm.
	 *
	 * @param row - the new Vector of data to be added to the rows of this ListViewBean.
	 */
	public void addRow(Vector row) {
		rows.add(row);
		sort();
	}
	
	public void removeRow(int index) {
		// Does not re-sort or adjust relativeIndex or the selection.
		rows.remove(index);
	}
	
	
	/**
	 * Set the queryObject that is associated with this ListViewBean.  This can be used by event listeners.
	 *
	 * @param query - the queryObject to be associated with this ListViewBean (e.g. a Vector in the ListFormatter).
	 */
	public void setQuery(Object query) {
		queryObject = query;
	}
	
	/**
	 * Get the queryObject that is associated with this ListViewBean.  This is the same object added by setQuery()
	 *
	 * @return Object - the queryObject associated with this ListViewBean.
	 */
	public Object getQuery() {
		return queryObject;
	}
	
	/**
	 * Get the location that Actions associated with this ListViewBean will appear in.
	 *
	 * @see ListViewBeanBeanInfo
	 */
	public int getActionLocation() {return actionLocation;}
	
	/**
	 * Set the location that the Actions associated with this ListViewBean will appear in.
	 *
	 * @param loc - int actionLocation (e.g. TOP, BOTTOM)
	 * @see ListViewBeanBeanInfo
	 */
	public void setActionLocation(int loc) {actionLocation = loc;}
	
	public boolean hasRowsStyle() { return hasRowsStyle; }
	public boolean hasColumnsStyle() { return hasColumnsStyle; }
	public String getRowsStyle() { return rowsStyle; }
	/**
	 * Any call, even with an empty string, switches painting to the raw <font> attribute form.
	 */
	public void setRowsStyle(String style) { rowsStyle = style; hasRowsStyle = true; }
	public String getColumnsStyle() { return columnsStyle; }
	public void setColumnsStyle(String style) { columnsStyle = style; hasColumnsStyle = true; }
	
	/**
	 * Paint a new ListViewBeanColumn.
	 * 
	 * @return String - the HTML output for this ListViewBeanColumn. 
	 */
	public final String paint() {
		// Output is an applet tag unless the bean is marked as a JSP page.
		if (!isJSPPage()) return paintApplet();
		return paintJSP();
	}
	
	/**
	 * Paint the Applet for this Listview Bean.
	 *
	 * @return String - the HTML output for this ListViewBeanApplet.
	 */
	private final String paintApplet() {
		StringBuffer sb = new StringBuffer();
		sb.append("<applet code=\"com.brivelio.ta.servlet.widget.applet.ListViewApplet\">\n");
		sb.append("<param name=\"BEANNAME\" value=\"" + getFullBeanName() + "\">\n");
		sb.append("</applet>\n");
		return sb.toString();
	}
	
	/**
	 * Paint the HTML for this ListView Bean, if JSP.
	 *
	 * @return Painted string.
	 */
	private final String paintJSP() {
		StringBuffer sb = new StringBuffer();
		sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"" + getBackgroundColourAsString() + "\">\n");
		// For LEFT, the actions and the list share one row, so the <tr> opens before the actions
		// are painted.
		if (getActionLocation() == LEFT) sb.append("<tr>\n");
		if ((getActionLocation() == TOP) || (getActionLocation() == LEFT)) {
			sb.append(paintActions());
		}
		if (getActionLocation() != LEFT) sb.append("<tr>\n");
		sb.append("<td valign=\"top\">\n");
		sb.append("<table border=\"" + getBorderSize() + "\" bgcolor=\"" + getBackgroundColourAsString() + "\">\n");
		if (isEditable()) sb.append("<td width=\"4%\">&nbsp;</td>\n");
		for (int i = 0; i < getColumnCount(); i++) {
			ListViewColumn col = getColumn(i);
			sb.append("<td width=\"" + col.getWidth() + "\">\n");
			if (col.isSortable()) {
				// 0: button action type
				if (col.getActionType() == WidgetAction.BUTTON) {
					// The column position i is sent as the sort index, so the column order must
					// match the row element order.
					sb.append("<input type=\"button\" style=\"font-size: " + col.getFontSize() + "pt; color: " + col.getFontColourAsString() + "; font-face: " + col.getFontFace() + "\" value=\"" + col.getText() + "\" onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + SORT + "', '" + i + "')\">\n");
				}
				// 1: image action type
				else if (col.getActionType() == WidgetAction.IMAGE) {
					sb.append("<input type=\"image\" style=\"font-size: " + col.getFontSize() + "pt; color: " + col.getFontColourAsString() + "; font-face: " + col.getFontFace() + "\"" + " onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + SORT + "', '" + i + "')\" alt=\"" + col.getText() + "\" src=\"" + col.getImageSource() + "\">\n");
				}
				else {
					sb.append("<a style=\"font-size: " + col.getFontSize() + "pt; color: " + col.getFontColourAsString() + "; font-face: " + col.getFontFace() + "\" onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + SORT + "', '" + i + "')\">" + escapeHtml(String.valueOf(col.getText())) + "</a>\n");
				}
			}
			else {
				if (hasColumnsStyle()) {
					sb.append("<a>");
					sb.append("<font " + getColumnsStyle() + ">");
				}
				else sb.append("<a style=\"font-size: " + col.getFontSize() + "pt; color: " + col.getFontColourAsString() + "; font-face: " + col.getFontFace() + "\">");
				sb.append(col.getText());
                                // Closes the <font> opened only in the style branch above.
                                if(hasColumnsStyle()) sb.append("</font>");				
				sb.append("</a>\n");
			}
			sb.append("</td>\n");
		}
		//Add the rows using relativeIndex.	
		if (getRows().size() > 0) {
			// The page end is capped at the row count: with index 30, 15 per page and 40 rows,
			// rows 30 to 39 are shown.
			int show = (!getDisplayAllRows() && getRelativeIndex() + getDisplayRowCount() < getRows().size()) ? getRelativeIndex() + getDisplayRowCount() : getRows().size();
			ArrayList sr = getStoredRows();
			for (int i = getDisplayAllRows() ? 0 : getRelativeIndex(); i < show; i++) {
				sb.append("<tr>\n");
				if (isEditable()) {
					boolean checked = false;
					if (i == getSelectedRowIndex()) checked = true;
					Integer ind = new Integer(i);
					// A row is checked if it is the first selected index or is listed in
					// storedRows as an Integer.
					if (sr.contains(ind)) checked = true;
					sb.append("<td><input type=\"" + getSelectType() + "\" name=\"" + getFullBeanName() + "." + SELECTED_ROW + "\"" + " value=\"" + i  + "\"");
					if (checked) {
						sb.append(" checked>");
						sb.append("</td>\n");
					}
					else {
						sb.append(">");
						sb.append("</td>\n");
					}
				}
				Vector row = getRow(i);
				// j = 1 here to avoid the primary key column, must change if this column is to be displayed!
				for (int j = 1; j < row.size(); j++) {
					sb.append("<td>\n");
					if(hasRowsStyle()) {
					  sb.append("<a>");
					  sb.append("<font "+ getRowsStyle() +">");
					}
					else sb.append("<a style=\"font-size: " + getFontSize() + "pt;" + "pt; color: " + getFontColourAsString() + ";" + "; font-face: " + getFontFace() + "\">");
					Object obj = row.get(j);
					if (obj instanceof WidgetAction) {
						WidgetAction wa = (WidgetAction)obj;
						// Cell actions are painted disabled, which changes the shared action
						// object itself.
						wa.setDisabled(true);
						sb.append(paintAction(wa));
					}
					else sb.append(escapeHtml(String.valueOf(obj)));
					if(hasRowsStyle()) sb.append("</font>");
					sb.append("</a>\n");
					sb.append("</td>\n");
				}
				sb.append("</tr>\n");
			}
		}
		//End table.
		sb.append("</table>\n");
		sb.append("</td>\n");
		// For RIGHT, the row stays open so the actions are placed beside the list; line 721 closes
		// it.
		if (getActionLocation() != RIGHT) sb.append("</tr>\n");
		if ((getActionLocation() == BOTTOM) || (getActionLocation() == RIGHT)) {
			if (getActionLocation() == BOTTOM) sb.append("<tr>\n");
			sb.append(paintActions());
			if (getActionLocation() == BOTTOM) sb.append("</tr>\n");
		}
		if (getActionLocation() == RIGHT) sb.append("</tr>\n");
		sb.append("</table>\n");
		return sb.toString();
	
	}
		
	/**
	 * Paint the actions associated with this ListViewBean.
	 *
	 * @return - String painted actions.
	 */
	private String paintActions() {
		StringBuffer sb = new StringBuffer();
		sb.append("<td valign=\"top\">\n");
		sb.append("<table>\n");
		Enumeration e= getActions();
		while (e.hasMoreElements()) {
			WidgetAction wa = (WidgetAction)e.nextElement();
			// Columns are registered as actions but are painted as headings, so they are skipped
			// here by exact class name.
			if (!wa.getClass().getName().equals("com.brivelio.ta.servlet.widget.ListViewColumn")) {
				sb.append("<tr>\n");
				sb.append("<td>\n");
				if (wa.isVisible()) {
					sb.append(paintAction(wa));
				}
				else sb.append("&nbsp;");
	
				sb.append("</td>\n");
				sb.append("</tr>\n");
			}
		}
		sb.append("</table>\n");
		sb.append("</td>\n");
		return sb.toString();
	}

	public boolean isMultiSelect() {
	  return multiSelect;
	}
	
	public void setMultiSelect(boolean value) {
		multiSelect = value;
	}
	
	private String getSelectType() {
	  if (isMultiSelect()) return CHECKBOX;
	  else return RADIO;
	}

	/**
	 * Encode a cell value so that it is shown as text in the HTML output.
	 *
	 * @param s - the text to encode.
	 * @return String - the HTML encoded text.
	 */
	private static String escapeHtml(String s) {
		// Replaces the five HTML-significant characters so cell text cannot open tags or break out
		// of attribute quotes.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	//The border size of the ListViewBean table.
	private int borderSize = 1;
		
	//Records the relative index for the data displayed in this ListViewBean.
	private int relativeIndex = 0;
	
	//The number of rows to display.
	private int displayRowCount = 15;
	
	//The number of columns to display.
	private int columnCount = 4;
	
	//Records whether this ListViewBean display all the rows at a time.
	private boolean displayAllRows = false;
	
	//Contains the visible ListViewColumns.
	private Vector columns = null;
	
	//Contains the actual data values.
	private Vector rows = null;
	
	//Records the index of the column that this ListViewBean is sorted by.
	private int columnSortIndex = -1;
	
	//Records the indexes of the selected rows.
	private int[] selectedRowIndex = { -1 };
	
	//Records the object that is associated with the ListViewBean.
	private Object queryObject = null;
	
	//The location of the Actions in this ListViewBean.
	private int actionLocation = RIGHT;
	
	//Records if the ListViewBean allows multiple selection.
	private boolean multiSelect = false;
	
	private boolean hasRowsStyle = false;
	private String rowsStyle = new String();
	private boolean hasColumnsStyle = false;
	private String columnsStyle = new String();
	
	private ArrayList storedRows = new ArrayList();
}
