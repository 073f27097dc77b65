package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringReplace;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.jsp.PageContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class implements the common functionality to all the widget beans.
 * <p>
 * It is used by the servlet framework to paint the web pages. To add new application widget to this framework, a new WidgetBean should be created by extending this class.
 * The methods widgetEventOccured and paint should be implemented by the new WidgetBeans.
 */
abstract public class WidgetBean implements IWidgetBean, Serializable
{
	public WidgetBean()
	{
	}

	/**
	 * Return the full bean name which is a concatenation of all its parent's names separated by '.'
	 * @return the full bean name
	 */
	public final String getFullBeanName()
	{
		// Built by walking up the parent chain, for example "page.form.ok". A root bean, with no
		// parent, returns just its own name.
		if (parent != null)
			return parent.getFullBeanName() + "." + beanName;
		else
			return beanName;
	}

	/**
	 * Get the name of this bean
	 * @return the name of this bean.
	 */
	public final String getBeanName()
	{
		return beanName;
	}

	/**
	 * Set the name of this bean
	 * @param name
	 */
	public final void setBeanName(String name)
	{
		String tempName = name;
		// Dots are replaced because getFullBeanName joins names with '.' and
		// WidgetBeanHolder.getWidgetBean splits on it. A dot inside one name would read as an
		// extra nesting level.
		if(tempName.indexOf(".") > 0)
			tempName = StringReplace.replace(tempName, ".", "_");
		// The name ends up in HTML name attributes and request parameter keys, so spaces become
		// '_'.
		if(tempName.indexOf(" ") > 0)
			tempName = StringReplace.replace(tempName, " ", "_");
		this.beanName = tempName;
	}

	/**
	 * Gets the fontcolour attribute of a TWidgetBean.
	 * This attribute can be overridden by its parent attributes.
	 * @return The fontcolour attribute.
	 */
	public final String getFontColourAsString()
	{
		// With useParentStyle set (the default) and a parent present, the value comes from the
		// nearest ancestor that does not defer, or from the root. This bean's own field is then
		// ignored.
		if (useParentStyle() && parent != null)
			return parent.getFontColourAsString();
		else
			if (fontColour == null)
				return "";
			else
			{
				String rgba = Integer.toHexString(fontColour.getRGB());
				// getRGB packs the colour as ARGB, and substring(2, 8) drops the alpha byte. For
				// opaque Color.red this gives "ffff0000", then "#ff0000". A null colour gives ""
				// instead.
				return "#" + rgba.substring(2, 8);
			}
	}

	/**
	 * Gets the font colour attribute of a TWidgetBean.
	 * This attribute can be overridden by its parent attributes.
	 * @return The font colour attribute.
	 */
	public final Color getFontColour()
	{
		if (useParentStyle() && parent != null)
			return parent.getFontColour();
		else
			return fontColour;
	}

	/**
	 * Sets the font colour attribute of a TWidgetBean.
	 * @param fc The new font colour.
	 */
	public final void setFontColour(Color fc)
	{
		fontColour = fc;
	}

	/**
	 * Gets the font face to use for the render of this TWidgetBean.
	 * The font face is a name such as Arial for instance.
	 * This attribute can be overridden by its parent font face attributes.
	 * @return The font face to use for the render of this TWidgetBean.
	 */
	public final String getFontFace()
	{
		if (useParentStyle() && parent != null)
			return parent.getFontFace();
		else
		{
			// A null or blank font face is stored as "", so callers get an empty string and never
			// null.
			if (fontFace == null || fontFace.trim().equals(""))
				setFontFace("");
			return fontFace;
		}
	}

	/**
	 * Sets the font face to use for the render of this TWidgetBean.
	 * @param ff The new font face to use for the render of this TWidgetBean.
	 */
	public final void setFontFace(String ff)
	{
		fontFace = ff;
	}

	/**
	 * Gets the font size to use for the render of this TWidgetBean.
	 * The font size is a number such as 10 for instance.
	 * This attribute can be overridden by its parent font size attributes.
	 * @return The font size to use for the render of this TWidgetBean.
	 */
	public final int getFontSize()
	{
		if (useParentStyle() && parent != null)
			return parent.getFontSize();
		else
			return fontSize;
	}

	/**
	 * Sets the font size to use for the render of this TWidgetBean.
	 * @param fs The new font size to use for the render of this TWidgetBean.
	 */
	public final void setFontSize(int fs)
	{
		fontSize = fs;
	}

	/**
	 * Gets the background colour attribute of a TWidgetBean.
	 * This attribute can be overridden by its parent attributes.
	 * @return The background colour attribute.
	 */
	public final String getBackgroundColourAsString()
	{
		if (useParentStyle() && parent != null)
			return parent.getBackgroundColourAsString();
		else
			if (bgColour == null)
				return "";
			else
			{
				String rgba = Integer.toHexString(bgColour.getRGB());
				// Same ARGB-to-"#rrggbb" conversion as getFontColourAsString. For example, opaque
				// Color.white gives "#ffffff".
				return "#" + rgba.substring(2, 8);
			}
	}

	/**
	 * Gets the background colour attribute of a TWidgetBean.
	 * This attribute can be overridden by its parent attributes.
	 * @return The background colour attribute.
	 */
	public final Color getBackgroundColour()
	{
		if (useParentStyle() && parent != null)
			return parent.getBackgroundColour();
		else
			return bgColour;
	}

	/**
	 * Sets the background colour attribute of a TWidgetBean.
	 * @param c The new background colour.
	 */
	public final void setBackgroundColour(Color c)
	{
		bgColour = c;
	}

	/**
	 * Get an Enumeration of all the Actions of this Widget
	 * @return an Enumeration object
	 */
	public final Enumeration getActions()
	{
		return actionList.elements();
	}

	// Returns null if no action with this name has been added.
	/**
	 * @see com.brivelio.ta.servlet.widget.IWidgetBean#getAction(java.lang.String)
	 */
	public WidgetAction getAction(String actionName)
	{
		WidgetAction res = null;
		boolean found = false;
		Enumeration e = getActions();
		// The match ignores case, and the first action added wins when several names match.
		while (found == false && e.hasMoreElements())
		{
			WidgetAction a = (WidgetAction) e.nextElement();
			if (a.getActionName().equalsIgnoreCase(actionName))
			{
				found = true;
				res = a;
			}
		}
		return res;
	}

	/**
	 * Add a widgetAction to this Widget
	 * @param widgetAction The widgetAction to add.
	 */
	public void addAction(WidgetAction widgetAction)
	{
		widgetAction.getActionName();
		// An action equal to one already listed is not added again, so the list keeps insertion
		// order without duplicates.
		if (!actionList.contains(widgetAction))
			actionList.add(widgetAction);
	}

	/**
	 * Remove a widgetAction from this Widget
	 * @param widgetAction The widgetAction to remove.
	 */
	public final void removeAction(WidgetAction widgetAction)
	{
		// Vector.remove drops only the first equal element.
		if (actionList.contains(widgetAction))
			actionList.remove(widgetAction);
	}

	/**
	 * Get a web request parameter.
	 * Look for the parameter by its full name first and then by its simple name.
	 * For instance if we search for param mycheck, we first look for the value of
	 * getFullBeanName() + ".mycheck" and then for the value of mycheck.
	 * @param param The name of the parameter to look for.
	 * @param paramBundle The object which holds the parameters and their values.
	 * @return The parameter's value.
	 */
	public String getParameterValue(String param, Properties paramBundle)
	{
		String paramValue = null;
		// A name that already carries this bean's prefix is looked up as given, so the prefix is
		// never doubled. For bean "page.form" and param "ok", this tries "page.form.ok" and then
		// "ok".
		if (!param.startsWith(getFullBeanName() + "."))
			paramValue = paramBundle.getProperty(getFullBeanName() + "." + param);
		if (paramValue == null)
			paramValue = paramBundle.getProperty(param);
		return paramValue;
	}

	/**
	 * This method is called for each widget holding the action on which the user has clicked.
	 * All the widgets containing a registered listener on the name of the action
	 * that has been clicked, will have this method called.
	 * @param wEvent : This contains a stack of pages the user has been on, a bundle containing parameters the user has clicked on
	 * and a reference to this widget
	 * @throws TaException
	*/
	public abstract void widgetEventOccured(WidgetEvent wEvent) throws TaException;

	/**
	 * This method has to be overriden in all page that are rendered to the user.
	 * Returns the html page
	 * @see #paint(PageContext, String)
	*/
	public abstract String paint();

	/**
	 * Paint the action
	 * @param wa The action to paint
	 */
	public String paintAction(WidgetAction wa)
	{
		// Builds one HTML fragment per action type. The control name is fullBeanName + "." +
		// actionName, the same key that getParameterValue and addWidgetEventListener use. A type
		// not listed here, such as HIDDEN, yields "".
		StringBuffer sb = new StringBuffer();
		if (wa.getActionType() == WidgetAction.BUTTON)
		{ //===================================BUTTON
			sb.append("<input type=\"button\" ");
			// isDisabled and isReadOnly return strings, and the attribute is written only when
			// they equal exactly "disabled" or "readonly".
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\" ");
			sb.append("value=\"");
			sb.append(escapeHtml(wa.getText()) + "\" ");
			if (!wa.hasAccessKey())
			{
				sb.append("onclick=\"submitWidgetForm('");
				sb.append(getFullBeanName());
				sb.append(".");
				sb.append(wa.getActionName());
				sb.append("', null)\">\n");
			}
			else
			{
				sb.append("onclick=\"submitWidgetForm('");
				sb.append(getFullBeanName());
				sb.append(".");
				sb.append(wa.getActionName());
				sb.append("', null)\">\n");
			}
		}
		else if (wa.getActionType() == WidgetAction.IMAGE) //==============IMAGEBUTTON
		{
			sb.append("<input type=\"image\" ");
			sb.append("color=\"");
			sb.append(wa.getFontColourAsString() + "\" ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\" ");
			sb.append("onmouseup=\"submitWidgetForm('");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName());
			sb.append("', null)\" ");
			sb.append("alt=\"");
			sb.append(escapeHtml(wa.getText()) + "\" ");
			sb.append("src=\"");
			sb.append(wa.getImageSource() + "\" ");
			sb.append("border=\"0\">\n");
		}
		 else if (wa.getActionType() == WidgetAction.ICON) //=======ONLYIMAGE
		{
			sb.append("<img ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\" ");
			if (wa.hasAccessKey())
				sb.append("accesskey=\"" + wa.getAccessKey() + "\" ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			// An img element has no disabled state in HTML, so the submit handler is left out to
			// keep a disabled icon from submitting.
			if (!(wa.isDisabled()).equals("disabled"))
			{
				sb.append("onmouseup=\"submitWidgetForm('");
				sb.append(getFullBeanName());
				sb.append(".");
				sb.append(wa.getActionName());
				sb.append("', null)\" ");
			}
			sb.append("alt=\"");
			sb.append(escapeHtml(wa.getText()) + "\" ");
			sb.append("src=\"");
			sb.append(wa.getImageSource() + "\" ");
			sb.append("border=\"0\">\n");
		}
		else if (wa.getActionType() == WidgetAction.TEXT) //================HREF
		{
			sb.append("<a ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\" ");
			sb.append("onmouseup=\"submitWidgetForm('");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName());
			sb.append("', null)\">");
			// getStyle is written as raw attributes inside a font tag, so it must already be valid
			// attribute markup.
			if (wa.hasStyle())
			{
				sb.append("<font ");
				sb.append(wa.getStyle() + ">");
			}
			if (wa.getUnderlined())
				sb.append("<u>");
			sb.append(escapeHtml(wa.getText()));
			if (wa.getUnderlined())
				sb.append("</u>");
			if (wa.hasStyle())
				sb.append("</font>");
			sb.append("</a>\n");
		}
		else if (wa.getActionType() == WidgetAction.TEXTBOX) //==========TEXT_FIELD
		{
			sb.append("<input type=\"text\" size=\"");
			sb.append(wa.getSize() + "\" ");
			sb.append("maxlength=\"");
			sb.append(wa.getMaxLength() + "\" ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\" ");
			sb.append("value=\"");
			sb.append(escapeHtml(wa.getText()) + "\">");
		}
		else if (wa.getActionType() == WidgetAction.PASSWORD) //===========PASSWORD_FIELD
		{
			sb.append("<input type=\"password\" size=\"");
			sb.append(wa.getSize() + "\" ");
			sb.append("maxlength=\"");
			sb.append(wa.getMaxLength() + "\" ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\" ");
			sb.append("value=\"");
			sb.append(escapeHtml(wa.getText()) + "\">");
		}
		else if (wa.getActionType() == WidgetAction.TEXTAREA) //=============AREA
		{
			sb.append("<textarea cols=\"");
			sb.append(wa.getColumns() + "\" ");
			sb.append("rows=\"");
			sb.append(wa.getRows() + "\" ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\">");
			sb.append(escapeHtml(wa.getText()));
			sb.append("</textarea>\n");
		}
		else if (wa.getActionType() == WidgetAction.COMBOBOX) //============LIST
		{
			sb.append("<select size=\"");
			sb.append(wa.getSize() + "\" ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\">\n");
			// Options carry no value attribute, so the browser submits the option's text. Options
			// whose isClicked is true are marked selected.
			for (int i = 0; i < wa.getNbOptions(); i++)
			{
				if (wa.getOption(i).isClicked())
				{
					sb.append("<option selected>");
				}
				else
				{
					sb.append("<option>");
				}
				String name = wa.getOption(i).getText();
				sb.append(escapeHtml(name));
				sb.append("</option>\n");
			}
			sb.append("</select>\n");
		}
		else if (wa.getActionType() == WidgetAction.CHECKBOX) //======CHECKBOX
		{
			sb.append("<input type=\"checkbox\" ");
			sb.append(wa.isDisabled() + " ");
			if (wa.isClicked())
				sb.append("checked ");
			if ((wa.isDisabled()).equals("disabled"))
				sb.append("disabled ");
			if ((wa.isReadOnly()).equals("readonly"))
				sb.append("readonly ");
			if (wa.hasTabIndex())
			{
				sb.append("tabindex=\"");
				sb.append(wa.getTabIndex() + "\" ");
			}
			if (wa.hasAccessKey())
			{
				sb.append("accesskey=\"");
				sb.append(wa.getAccessKey() + "\" ");
			}
			sb.append("name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(wa.getActionName() + "\">");
		}
		return sb.toString();
	}

	/**
	 * Escapes the five characters that matter in HTML text and quoted attributes, so a<"b" becomes
	 * a&lt;&quot;b&quot;. A null input is returned as null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Paint this widget using the include jsp page includePage.
	 * This method can only be called from the paint method of this, or one of its parent, jsp page.
	 * @param context The page context of the parent jsp page.
	 * @param includePage The include jsp page to use to paint this widget.
	 */
	public final void paint(PageContext context, String includePage)
	{
		try
		{
			// The included JSP reads the bean to render from this request attribute. A nested
			// paint overwrites it with the inner bean.
			context.getRequest().setAttribute("activewidget", this);
			// Flush the pending output before including the page.
			context.getOut().flush();
			context.include(includePage);
		}
		catch (Exception err)
		{
			// Any failure from flush or include, including IOException and ServletException, is
			// logged and never reaches the caller. The page is then produced without this widget.
			if (logger.isEnabledFor(Level.ERROR))
				logger.error(err.toString());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void addWidgetBean(IWidgetBean iwb)
	{
		((WidgetBean) iwb).parent = this;
		// The cast above requires a WidgetBean. The parent link is set first, so the child's full
		// name includes this bean's name.
		getWidgetBeanHolder().addWidgetBean(iwb);
	}

	/**
	 * Is this widget a jsp widget (i.e. rendered the JSP way) or html widget (i.e. using the Response object).
	 * @return true if this widget is a jsp widget.
	 */
	public final boolean isJSPPage()
	{
		return this.jspPage;
	}

	/**
	 * Flag this widget as a jsp widget or an html one.
	 * @param jsp Flag indicating of this widget is a jsp widget or not.
	 */
	public final void setJSPPage(boolean jsp)
	{
		this.jspPage = jsp;
	}

	/**
	 * If this widget uses its parent's font and background colour attributes instead of its own.
	 * @return true if this widget uses its parent's style attributes.
	 */
	public final boolean useParentStyle()
	{
		return useParentStyle;
	}

	/**
	 * @param use true if this widget uses its parent's style attributes.
	 * @see #useParentStyle()
	 */
	public final void setUseParentStyle(boolean use)
	{
		useParentStyle = use;
	}

	/**
	 * Is this widget editable.
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Is this widget visible.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Flag this widget editable or not.
	 */
	public void setEditable(boolean e)
	{
		editable = e;
	}

	/**
	 * Flag this widget visible or not.
	 */
	public void setVisible(boolean v)
	{
		visible = v;
	}

	/**
	 * Is this widget's action clicked upon or not.
	 * @return true if this widget's action is clicked upon.
	 */
	public boolean isClicked()
	{
		return clicked;
	}

	/**
	 * Flag this widget's action clicked upon or not.
	 * @param b true if this widget's action is clicked upon.
	 */
	public void setClicked(boolean b)
	{
		clicked = b;
	}

	/**
	 * Reset this widget to its initial state. Does nothing by default.
	 */
	public void reset()
	{
	}

	/**
	 * Initialise this bean. Does nothing by default.
	 * @throws Exception
	 */
	public void initialise() throws Exception
	{
	}

	/**
	 * Returns the widget holder of this widget bean.
	 * The widget holder is the object responsible for the group of widgets this bean contains.
	 * @return The widget holder of this widget bean.
	 */
	public final WidgetBeanHolder getWidgetBeanHolder()
	{
		return wbHolder;
	}

	/**
	 * Add the listener on the specified action.
	 * @param actionName The action we want the listener.
	 * @return The full action name which contains the bean name.
	 */
	public final String addWidgetEventListener(String actionName)
	{
		// A HIDDEN action is not rendered by paintAction, so it only registers this bean as a
		// listener. For bean "page.form" and action "save", this returns "page.form.save".
		WidgetAction wa = new WidgetAction();
		wa.setActionName(actionName);
		wa.setActionType(WidgetAction.HIDDEN);
		addAction(wa);
		wa.addWidgetEventListener(this);
		return getFullBeanName() + "." + actionName;
	}

	/**
	 * The default accepts every submission. Subclasses return false to reject the form parameters.
	 */
	public boolean saveAndValidateFormParameters(Properties props, TaServletContext osc)
	{
		return true;
	}

	private boolean editable = true;
	/**
	 * Widgets start invisible and editable.
	 */
	private boolean visible = false;
	/**
	 * This default makes every style getter defer to the parent.
	 */
	private boolean useParentStyle = true;
	private String beanName = null;
	private Color fontColour = Color.black;
	private String fontFace = "";
	private int fontSize = 10;
	/**
	 * A null background colour makes getBackgroundColourAsString return "".
	 */
	private Color bgColour = null;
	private boolean jspPage = true;
	private boolean clicked = false;

	private WidgetBeanHolder wbHolder = new WidgetBeanHolder();

	/**
	 * This holds WidgetAction objects in the order they were added, which is also the order used
	 * for lookup.
	 */
	protected Vector actionList = new Vector();
	/**
	 * This is null for a root bean and is set only by a parent's addWidgetBean.
	 */
	protected IWidgetBean parent = null;
	final static Logger logger = Logger.getLogger(LogUtils.loggerName(WidgetBean.class.getName()));
}
