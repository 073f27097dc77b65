package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringReplace;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Basic action that can be used by a widget (button or hyperlink).
 * This class is serializable, that is; it can be stored in a file and later be read back.
 * It is also a bean which means it is reused within a framework or kit (graphic interface that can be used
 * to change the properties of the bean).
 */
public class WidgetAction implements Serializable, Comparable
{
static final Logger logger = Logger.getLogger(LogUtils.loggerName(WidgetAction.class.getName()));
private Vector listeners=new Vector();

// Action type
private int actionType = BUTTON;
// Name of the action
private String actionName = null;
// If an actionType IMAGE or ICON is used ant the path to the ressource
private String imageSource = "";
// Colour of the text of the action
private Color fontColour = null;
// Size of the font
private int fontSize = 12;
// Type of the font
private String fontFace = "";
// Text associated to the action
private String text = "";
//Disabled
private String disabled = "";
//Read only
private String readOnly = "";
// size for the text boxes
private int size = 0;
// number of rows for textareas
private int rows = 10;
// number of columns for textareas
private int cols = 20;
// number of options in list of values
private int nbOptions = 0;
// Maximum number of characters for textbox
private int maxLength = 120;
// is the action clicked
private boolean clicked = false;
// Is the text underlined
private boolean underlined = false;
// Access key
private char accessKey = ' ';
private boolean hasAccessKey = false;
// Tab index
private int tabIndex = 0;
private boolean hasTabIndex = false;

private String fontClass = "";
// Object kept by the developper so that he can know what to do when we have the action back
private Object actionInfo = null;
//Style for the buttons
private String style = new String();
private String selectedStyle = new String();
private String notSelectedStyle = new String();
private boolean hasStyle = false;
//Is the action visible
private boolean visible = true;
//List of options for the widget
private WidgetAction[] listOptions = new WidgetAction[50];


public String getActionName()
{
	return this.actionName;
}

public String toString()
{
	return "[actionName=\""+this.actionName+"\"]";
}

/**
* Used to verify if the widget is disabled.
* @return the value of the disabled attribute of the widget.
*/
public String isDisabled() {
	return disabled;
}

/**
* Used to set the visibility of a widget (true or false).
*/
public void setVisible(boolean v) {
	visible = v;
}

/**
* Used to verify if the widget is visible.
*/
public boolean isVisible() {
	return visible;
}

/**
* Used to set the disabled attribute of a widget.
*/
public void setDisabled(boolean disabled) {
	// Holds the HTML attribute word, "disabled" or "", rather than a boolean.
	if (disabled)
		this.disabled = "disabled";
	else
		this.disabled = "";
}

/**
* Return the readOnly value of the WidgetAction.
*/
public String isReadOnly() {
	return readOnly;
}

/**
* Used to set the readOnly attribute of a widget.
*/
public void setReadOnly(boolean b) {
	// Holds the attribute word "readonly" or "".
	if (b)
		readOnly = "readonly";
	else
		readOnly = "";
}

/**
 * Used to verify if the action is clicked.
 * @return if the widget is clicked
 */
public boolean isClicked() {
	return clicked;
}

/**
 * Used to set the action clicked.
 */
public void setClicked(boolean b) {
	clicked = b;
}

/**
 * Used to get the access key of the widget.
 */
public char getAccessKey()
{
	return accessKey;
}

/**
 * Used to set the access key of the widget.
 */
public void setAccessKey(char c) {
	accessKey = c;
	// The flag separates a key that was set from the default blank, which is itself a valid char.
	hasAccessKey = true;
}

/**
 * Used to know if an access key has been set for the widget.
 */
public boolean hasAccessKey() {
	return hasAccessKey;
}

/**
 * Used to get the tab index of the widget.
 */
public int getTabIndex() {
	return tabIndex;
}

/**
 * Used to set the tab index of the widget.
 */
public void setTabIndex(int ind) {
	tabIndex = ind;
	// The flag separates a set index from the default 0.
	hasTabIndex = true;
}

/**
 * Used to know if a tab index has been set for the widget.
 */
public boolean hasTabIndex() {
	return hasTabIndex;
}

public void setActionInfo(Object info) {
	actionInfo = info;
}

public Object getActionInfo() {
	return actionInfo;
}


public int getSize() {
	return size;
}

public int getColumns() {
	return cols;
}

public int getRows() {
	return rows;
}

/**
 * Used to set the name of a widget.
 */
public void setActionName(String name)
{
	String tempName = name;
	// Each replacement runs only when the character appears after the first position, so a name
	// starting with '.', ' ' or '-' keeps every occurrence of it unchanged; "a.b c" becomes
	// "a_b_c".
	if (tempName.indexOf(".") > 0)
		tempName = StringReplace.replace(tempName, ".", "_");

	if (tempName.indexOf(" ") > 0)
		tempName = StringReplace.replace(tempName, " ", "_");

	if (tempName.indexOf("-") > 0)
		tempName = StringReplace.replace(tempName, "-", "_");

	this.actionName = tempName;
}

/**
 * Stores the name as given, skipping the character replacement done by setActionName.
 */
public void setIconActionName(String name)
{
	this.actionName = name;
}

public String getText()
{
	return text;
}

public void setText(String t)
{
	this.text = t;
}

public void setUnderlined(boolean b) {
	underlined = b;
}

public boolean getUnderlined() {
	return underlined;
}

public void addOption(WidgetAction wa) {
	// Options go into a fixed array of 50, so a 51st addOption throws
	// ArrayIndexOutOfBoundsException; setNbOptions also moves the slot the next option is written
	// to.
	listOptions[getNbOptions()] = wa;
	nbOptions++;
}

/**
 * Called when you want to use buttons.  Style of the buttons.
 * Ex: CLASS="actionButton" ~ "ACTIONBUTTON.activ  propertiesButton_activ, propertiesButton_unactiv"
 */
public void setStyle(String style) {
	this.style = style;
	// Any of the three style setters marks the style as set.
	this.hasStyle = true;
}

/**
 * Called to know if the style has been set.
 * @return if the style has been set
 */
public boolean hasStyle() {
	return hasStyle;
}

/**
 * Used to get the style of the buttons.
 * @return the style of the buttons
 */
public String getStyle() {
	return style;
}

/**
 * Used to get the style of the buttons (used for the unactivated style).
 * @return the style of the buttons (unactivated style)
 */
public String getNotSelectedStyle() {
	return notSelectedStyle;
}

/**
 * Used to set the style for a button (unactivated style).
 * @param style the style for a button
 */
public void setNotSelectedStyle(String style) {
	notSelectedStyle = style;
	hasStyle = true;
}

/**
 * Used to get the style of the buttons (used for the activated style).
 * @return the style of the buttons (activated style)
 */
public String getSelectedStyle() {
	return selectedStyle;
}

/**
 * Used to set the style for a button (activated style).
 * @param style the style for a button
 */
public void setSelectedStyle(String style) {
	selectedStyle = style;
	hasStyle = true;
}

/**
 * The number of option in the list of options of the WidgetAction.
 * @param i the number of options
 */
public void setNbOptions(int i) {
	nbOptions = i;
}

/**
 * Used to get the number of options of the WidgetAction.
 * @return the number of options
 */
public int getNbOptions() {
	return nbOptions;
}

/**
 * Used to get one of the options of the WidgetAction.
 * @param n the number of the option
 */
public WidgetAction getOption(int n) {
	// Index n is not checked against the option count; it returns whatever slot n holds, null for
	// unused slots below 50.
	if (getNbOptions() == 0)
		return null;
	return listOptions[n];
}


public String getFontColourAsString() {
	if(fontColour==null){
	  return "";
	}
	// force the alpha byte so the hex string always has 8 digits
	String rgba=Integer.toHexString(fontColour.getRGB() | 0xFF000000);
	// With alpha forced to FF the hex string is always 8 digits, so dropping the first two leaves
	// RRGGBB; opaque red gives "ff0000" and "#ff0000".
	return "#"+rgba.substring(2,8);
}

public java.awt.Color getFontColour()
{
	return this.fontColour;
}

public void setFontColour(java.awt.Color fc)
{
	this.fontColour=fc;
}

public void setSize(int size)
{
	this.size=size;
}

public void setColumns(int cols)
{
	this.cols=cols;
}

public void setRows(int rows)
{
	this.rows=rows;
}

/**
 * Used to set the maximum number of characters displayed in the text/password field.
 * @param length the maximum number of characters displayed
 */
public void setMaxLength(int length) {
	this.maxLength = length;
}

/**
 * Used to get the maximum number of characters displayed in the text/password field.
 * @return the maximum number of characters displayed
 */
public int getMaxLength() {
	return maxLength;
}

public String getFontFace()
{
	// A null or blank face is replaced by "", so callers never get null back.
	if(fontFace==null || fontFace.trim().equals("")){
	setFontFace("");
	}
	return this.fontFace;
}

public void setFontFace(String ff)
{
	this.fontFace=ff;
}

public int getFontSize()
{
	return this.fontSize;
}

public void setFontSize(int fs)
{
	this.fontSize=fs;
}

public int getActionType()
{
	return this.actionType;
}

public String getFontClass()
{
	return this.fontClass;
}

public void setFontClass(String s)
{
	this.fontClass=s;
}

public void setActionType(int type)
{
	// Values other than the ten type constants are ignored and the current type is kept.
	if (type!=WidgetAction.BUTTON && type!=WidgetAction.IMAGE && type!=WidgetAction.TEXT
		&& type!=WidgetAction.HIDDEN && type!=WidgetAction.TEXTAREA && type!=WidgetAction.CHECKBOX
		&& type!=WidgetAction.COMBOBOX && type!=WidgetAction.TEXTBOX && type!=WidgetAction.PASSWORD
		&& type!=WidgetAction.ICON)
		return;
	this.actionType=type;
}

public String getImageSource()
{
	return this.imageSource;
}

public void setImageSource(String source)
{
	// Giving an image source to any type other than IMAGE or ICON turns the action into IMAGE.
	if (getActionType()!=WidgetAction.IMAGE && getActionType()!=WidgetAction.ICON)
		this.setActionType(WidgetAction.IMAGE);
	this.imageSource=source;
}

public final synchronized void addWidgetEventListener(IWidgetEventListener iwel)
{
	// Duplicates are refused, so a listener is notified at most once per event.
	if(!listeners.contains(iwel))
		listeners.add(iwel);
}

/**
 * Returns the live vector, not a copy; changing it bypasses the lock used by add and remove.
 */
public final synchronized Vector getWidgetEventListeners()
{
	return this.listeners;
}

public final synchronized void removeWidgetEventListener(IWidgetEventListener iwel)
{
	if(listeners.contains(iwel))
	listeners.remove(iwel);
}

public final void notifyWidgetEventListeners(WidgetEvent evt) throws TaException
{
	// The listeners are copied under the lock and called outside it, so a listener may add or
	// remove listeners during notification without disturbing this loop or holding the lock.
	Vector v; synchronized(this) {v = (Vector)listeners.clone();}
	StringBuffer sb=new StringBuffer();
	sb.append(getActionName()+" notifying "+v.size()+" listener(s):");
	for(int i=0;i<v.size();++i)
	{
		IWidgetEventListener iwel=(IWidgetEventListener)v.elementAt(i);
		// If a listener throws, the remaining listeners are not called and nothing is logged.
		iwel.widgetEventOccured(evt);
		sb.append("\n\t- "+iwel);
	}
	// The message lists only the listeners that ran without throwing.
	if(logger.isEnabledFor(Level.INFO)) logger.info(sb.toString());
}

/**
 * Actions have no ordering: every action compares as equal.
 * @return always 0
 */
public int compareTo(Object o)
{
	// Every action compares equal, so sorting keeps insertion order only if the sort is stable.
	return 0;
}

/* ****************** STATIC VALUES FOR WIDGET TYPE **************** */
public static final int BUTTON=0;
public static final int IMAGE=1;
public static final int TEXT=2;
public static final int HIDDEN=3;
public static final int TEXTAREA=4;
public static final int COMBOBOX=5;
public static final int CHECKBOX=6;
public static final int TEXTBOX=7;
public static final int PASSWORD=8;
public static final int ICON=9;
}
