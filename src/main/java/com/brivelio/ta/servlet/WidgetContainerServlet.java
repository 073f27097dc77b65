package com.brivelio.ta.servlet;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.servlet.widget.IWidgetBean;
import com.brivelio.ta.servlet.widget.PageSpace;
import com.brivelio.ta.servlet.widget.PageStack;
import com.brivelio.ta.servlet.widget.SessionSpace;
import com.brivelio.ta.servlet.widget.UrlRedirectListener;
import com.brivelio.ta.servlet.widget.WidgetAction;
import com.brivelio.ta.servlet.widget.WidgetBeanHolder;
import com.brivelio.ta.servlet.widget.WidgetEvent;
import com.brivelio.ta.util.ObjectCopier;

import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;

/**
 * This class leaves its subclasses just one abstract method.
 * 
 * <p>The above method returns a PageSpace object which typically has the 
 * WidgetBeanHolders inserted into it. One method has to be implemented:
 * <ul>
 * <li>load configuration</li>
 * </ul>
 */
public abstract class WidgetContainerServlet extends TaServlet
																						implements Serializable {

	/** Session id */
	public static final String SESSION_ID = "sessionID";
	/** Request id */
	public static final String REQUEST_ID = "requestID";
	/** a page space */
	protected transient PageSpace servletPageSpace = null;
		
	/**
	 * Loads the page configuration.
	 * @return a PageSpace with Widgetbeanholders and layout components
	 * configured.
	 * @throws Exception if load of configuration failed
	 */
	protected abstract PageSpace loadConfiguration() throws Exception;
	
	/**
	 * @see com.brivelio.ta.servlet.TaServlet#handle(com.brivelio.ta.servlet.TaServletContext)
	 */
	@Override
	protected final void handle(final TaServletContext context) throws ServletException {
		// Every exception here is logged and passed on to the container as a ServletException.
		try {
			WidgetBeanHolder wbHolder = null;
			String currentStackUrl = null;//used to compare GUI with servlet
			HttpSession hs = context.getSession();
			SessionSpace sessionSpace = null;
			String requestID = null;
			if (this.servletPageSpace == null) {
				//load the master configuration only once, synchronized so
				//that only one thread executes it the first time around
				synchronized (this) {
					// Second null check inside the lock: a thread that waited on the monitor must
					// not load the configuration again once another thread has set it.
					if (this.servletPageSpace == null) {
						this.servletPageSpace = loadConfiguration();
					}
				}	
			}
			String appName = Ta.getInstance().getApplication().getName();
			requestID = context.getRequest().getParameter(REQUEST_ID);
			// With no request ID, the request is treated as the first visit, and a fresh
			// SessionSpace replaces whatever the session held before.
			if (requestID == null) {
				//first time in
				sessionSpace = new SessionSpace(hs.getId());
				// The request ID is the current time in milliseconds, for example "1700000000123".
				// Two requests in the same millisecond get the same ID.
				String sid = Long.toString(System.currentTimeMillis());
				hs.setAttribute("SessionSpace", sessionSpace);
				requestID = sid;
			}
			else {
				sessionSpace = (SessionSpace)hs.getAttribute("SessionSpace");
				String currentTime = Long.toString(System.currentTimeMillis());
				if (sessionSpace == null) {
					sessionSpace = new SessionSpace(hs.getId());
					hs.setAttribute("SessionSpace", sessionSpace);
				}
				else {
					// An existing stack is re-keyed under the new time-based ID, so each round
					// trip moves the stack to a fresh request ID.
					if (sessionSpace.containsPageStack(appName, requestID)) {
						sessionSpace.resetRequestID(appName, 
																				requestID,
																				currentTime);
					}
				}
				// The request ID is always replaced by the current time, so the ID sent back to
				// the client differs from the one it sent.
				requestID = currentTime;
			}
			PageStack pageStack = sessionSpace.getPageStack(appName, requestID);

			PageSpace pageSpace = null;
			//new session, no top page on a modal stack, or this page not yet
			//on the stack - make new one from master
			if (pageStack.isEmpty()
					|| this.servletPageSpace.isModal() && (pageSpace = pageStack.peekStack()) == null
					|| (pageSpace = pageStack.peekStackByUrl(
																					 this.servletPageSpace.getUrl()
																					 )) == null) {
				// Each stack gets its own copy of the master PageSpace, so per-session state never
				// leaks into the shared configuration.
				try {
					pageSpace = (PageSpace) ObjectCopier.copy(
																			this.servletPageSpace
																			);
				}
				catch (NotSerializableException nse) {
					if (logger.isEnabledFor(Level.ERROR)) {
						logger.error("Exception in Servlet:", nse);
					}
					//partly deep copy, but will be session destroyed
					pageSpace = loadConfiguration();
				}
				// If the copy comes back null, a freshly loaded configuration is used instead of
				// the master, because the master must stay unshared.
				if (pageSpace != null) {
					pageSpace.setServletUrl(context.getRequest().getRequestURI());
					pageStack.pushStack(pageSpace);
				}
				else { //partly deep copy, but will be session destroyed
					pageSpace = loadConfiguration();
					pageSpace.setServletUrl(context.getRequest().getRequestURI());
					pageStack.pushStack(pageSpace);
				}
			}
			
			// The URL recorded here is what display() compares against after processing. If a
			// listener changes the current URL, the response becomes a redirect.
			pageStack.setCurrentUrl(pageSpace.getUrl());
			currentStackUrl = pageStack.getCurrentUrl();
			wbHolder = pageSpace.getWidgetBeanHolder();
			// The serve list is reset before processing, so state left over from the previous
			// request on this cached PageSpace is not carried into this one.
			wbHolder.resetServeList();
			//process all inbound requests
			//process method includes save and validate section
			if (process(context, wbHolder, pageStack)) { //return means we are about to
				//display
				display(context, wbHolder, pageStack, currentStackUrl, requestID);
			}
			//otherwise what is requested has been served and the servlet 
			//output is complete as-is
		}
		catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Exception in Servlet:", e);
			}
			throw new ServletException("Exception in Servlet:", e);
		}
	}
	
	/**
	 * Displays the data.
	 * @param context the TaServletContext
	 * @param wbHolder the applet holder bean
	 * @param pageStack the page stack
	 * @param currentUrl current URL
	 * @param reqID the requestID
	 * @throws Exception if writing the response fails
	 */
	private void display(final TaServletContext context,
    										 final WidgetBeanHolder wbHolder,
    										 final PageStack pageStack,
    										 final String currentUrl,
    										 final String reqID
											) throws Exception {
		String newUrl = null;
		String scheme = null;
		String serverName = null;
		String port = null;
		int p;
		context.getResponse().setContentType("text/html");
		// The writer is obtained before any redirect or include, which fixes character output for
		// the response. The binary stream path in process() returns before this point.
		context.getResponse().getWriter();
		
		// When event handling has moved the stack to another URL, the client is redirected instead
		// of the current page being rendered.
		if (! currentUrl.equals(pageStack.getCurrentUrl())) {
			//redirect
			newUrl = pageStack.getCurrentUrl();
			//check to see if it is absolute or relative
			if (newUrl.startsWith("/")) {//absolute
				scheme = context.getRequest().getScheme();
				serverName = context.getRequest().getServerName();
				p = context.getRequest().getServerPort();
				// The port is omitted only for 80, so an HTTPS request on 443 still logs ":443".
				// This value is used only in the log line.
				port = (p == 80) ? "" : ":" + p;
				if (this.logger.isEnabledFor(Level.INFO)) {
					this.logger.info("=====> redirecting to: " +
													scheme + "://" +
													serverName +
													port +
													newUrl);
				}	
			}
			else {
				if (this.logger.isEnabledFor(Level.INFO)) {
					this.logger.info("=====> redirecting to: " +
													newUrl
													);
				}
			}
			
			// The new request ID goes with the redirect so that the next request finds the
			// re-keyed page stack.
			Properties p2 = new Properties();
			p2.setProperty(WidgetContainerServlet.REQUEST_ID, reqID);
			context.getResponse().sendRedirect(
												 UrlRedirectListener.encodeParameters(p2, 
														 newUrl)
												);
		}
		else {
			// The included view reads the holder and the request ID from these request attributes.
			context.getRequest().setAttribute("widgetBeanHolder", wbHolder);
			context.getRequest().setAttribute(WidgetContainerServlet.REQUEST_ID, reqID);
			
			RequestDispatcher rd = 
										getRequestDispatcher(
																				 pageStack.getCurrentUrl()
																				 );
			if (rd != null) {
				TaServletUtils.requestDispatchInclude(rd, context);
			}
			else {//try a redirect
				// With no dispatcher for the URL, a client redirect is the fallback, and it
				// carries no request ID.
				context.getResponse().sendRedirect(
																					pageStack.getCurrentUrl()
																					);
			}
		} //end of else redirect otherwise
	}
	
	/**
	 * Determines if an event occured.
	 * @param context the TaServletContext
	 * @return true if an event has occured
	 */
	static final boolean eventOccured(final TaServletContext context) {
		// This returns true as soon as the request has any parameter at all, whatever its name or
		// value.
		boolean event = false;
		Enumeration enu = context.getRequest().getParameterNames();
		while (enu.hasMoreElements()) {
			enu.nextElement();
			event = true;
		}
		
		return event;
	}
	
	/**
	 * Saves the data to the given PageSpace and processes the command.
	 * @param context the TaServletContext
	 * @param wbHolder the applet bean holder
	 * @param pageStack the page stack
	 * @return true to continue processing or false if complete
	 * @throws Exception if writing the response fails
	 */
	private boolean process(final TaServletContext context,
													final WidgetBeanHolder wbHolder,
													final PageStack pageStack
											) throws Exception {
		String widgetBeanGet = null; //applet client getting bean
		// An applet request for a bean is answered with the serialized bean as a binary body, and
		// display is skipped. An unknown name writes a null object.
		if ((widgetBeanGet = context.getRequest()
															.getParameter("getWidgetBean")) 
																											!= null) {
			ObjectOutputStream oos = 
							new ObjectOutputStream(
																 context.getResponse()
																 .getOutputStream()
																);
			IWidgetBean appletBean = 
							wbHolder.getWidgetBean(widgetBeanGet);
			oos.writeObject(appletBean);
			oos.flush();
			oos.close();
			return false;
		}
		//bagging the form parameters that were grouped/grabbed by widgets
		//from the user's response 
		Properties props = bagFormParameters(context);
		
		// The parameters are stored on the page at the stack's current position, which may differ
		// from the PageSpace whose holder is passed in.
		pageStack.peekStack(pageStack.getCurrentPosition()).setFormParameters(props);
		
		try {
			// Commands run only when every widget, nested ones included, has saved and validated.
			// Validation failure still leads to a display.
			if (saveAndValidateFormParameters(wbHolder, props, context)) {
				preProcessCommand(context, wbHolder, pageStack);
				WidgetContainerServlet.processCommand(context, wbHolder, pageStack);
				postProcessCommand(context, wbHolder, pageStack);
			}
		}
		catch (TaException oe) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Exception in Servlet:", oe);
			}
		}
		// This always returns true, even after a TaException, so the page is redisplayed.
		return true;
	}

	/**
	 * Override this if you need these.
	 * @param context the TaServletContext
	 * @param wbHolder the applet bean holder
	 * @param ps the page stack
	 * @throws TaException TA specific exception
	 */
	public void postProcessCommand(final TaServletContext context, 
													final WidgetBeanHolder wbHolder, 
													final PageStack ps
													) 
																			throws TaException {}

	/**
	 *Override this if you need it.
	 *@param context the TaServletContext
	 *@param wbHolder the applet bean holder
	 *@param ps the page stack
	 *@throws TaException TA specific exception 
	 */
	public void preProcessCommand(final TaServletContext context, 
													final WidgetBeanHolder wbHolder, 
													final PageStack ps
													) 
																			throws TaException {}

	/**
	 * Processes the command.
	 * @param context the TaServletContext
	 * @param wbHolder the applet bean holder
	 * @param ps the page stack
	 * @throws TaException TA specific exception 
	 */
	protected static final void processCommand(final TaServletContext context, 
													final WidgetBeanHolder wbHolder, 
													final PageStack ps
													) 
																			throws TaException {
		String command = context.getRequest().getParameter("command");
		if (command != null && !command.trim().equals("")) {
			// The command has the form "widget.action" and splits at the last dot, so
			// "form.sub.save" gives widget "form.sub" and action "save". A command with no dot
			// throws StringIndexOutOfBoundsException.
			String widget = command.substring(0, command.lastIndexOf("."));
			command = command.substring(command.lastIndexOf(".")+1, 
																	command.length());
			if (widget != null && ! widget.trim().equals("")) {
				IWidgetBean sourceBean = wbHolder.getWidgetBean(widget);
				if (sourceBean != null) {
					WidgetAction widgetActionSource = sourceBean.getAction(command);//get source
					if (widgetActionSource != null) {
						// The parameters are gathered again so that "widget" and "command" can be
						// added without changing the bundle already stored on the page.
						Properties paramBundle = bagFormParameters(context);
						paramBundle.setProperty("widget", widget);
						paramBundle.setProperty("command", command);
						logFormParameters(paramBundle);
						WidgetEvent evt = new WidgetEvent(sourceBean, 
																							ps,
																							paramBundle,
																							context);
					widgetActionSource.notifyWidgetEventListeners(evt);					
					}
				}
			}
		}
	}


	/**
	 * Gathers all parameters from the triggering html object to save.
	 * @param context the TaServletContext
	 * @return a Properties object filled with relevant data.
	 */
	static final Properties bagFormParameters(final TaServletContext context) {
		Properties paramBundle = new Properties();
		Enumeration enu = context.getRequest().getParameterNames();
		while (enu.hasMoreElements()) {
			String param = (String)enu.nextElement();
			String[] values = context.getRequest().getParameterValues(param);
			StringBuffer value = new StringBuffer();
			// Several values for one name are joined with commas, so ["a","b"] becomes "a,b".
			// Values that contain commas cannot be told apart afterwards.
			for (int i = 0; i < values.length; i++) {
				value.append(values[i]);
				if (i < values.length - 1) {
					value.append(",");
				}
			}
			paramBundle.setProperty(param, value.toString());
		}
		//hi-jack a few more parameters -- for session state historic-ness,
		//necessary to save the sessionID in case the form bean needs to know 
		//who he is
		paramBundle.setProperty(WidgetContainerServlet.SESSION_ID, 
							context.getSession().getId() );
		// add the locale negotiated from the browser headers
		LocaleNegotiator ln = new LocaleNegotiator(context.getRequest().getHeader("Accept-Language"),context.getRequest().getHeader("Accept-Charset"));
		paramBundle.setProperty("userLocale", ln.getLocale().toString());
		return paramBundle;
	}

	/**
	 * Logs the given parameters.
	 * @param parameters the Properties inbound parameters
	 */
	static final void logFormParameters(final Properties parameters) {	
		if (logger.isEnabledFor(Level.INFO)) {
			StringBuffer sb = new StringBuffer();
			sb.append("Request Parameters:\n");
			Enumeration enu = parameters.propertyNames();
			while (enu.hasMoreElements()) {
				String param = (String)enu.nextElement();
				String value = parameters.getProperty(param);
				sb.append("\t\t- "+param+" = "+value+"\n");
			}
			logger.info(sb.toString());
		}		
	}
	
	/**
	 * Saves and validates the form parameters in all widgets, recursively.
	 * @param wbHolder the applet container
	 * @param props the Properties inbound parameters
	 * @param context the TaServletContext.
	 * @return true if all validations succeeded
	 */
	static final boolean saveAndValidateFormParameters(
																											final WidgetBeanHolder wbHolder, 
																											final Properties props,
																											final TaServletContext context
																										) {
		boolean saveOK = true;
		Enumeration en = wbHolder.getWidgetNames();
		while (en.hasMoreElements()) {
			IWidgetBean iwb = 
									wbHolder
													.getWidgetBean((String)en.nextElement());
			// Children are validated only when their parent passes. The loop still visits every
			// top-level widget, so all of them get a chance to report errors.
			if (iwb.saveAndValidateFormParameters(props, context)) {
				if (! WidgetContainerServlet.saveAndValidateFormParameters(
																			iwb.getWidgetBeanHolder(), 
																			props,
																			context)
						) {
					saveOK = false;
				}
			}
			else {
				saveOK = false;
			}
		}
		
		return saveOK;
	}
	
	/**
	 * @see javax.servlet.Servlet#getServletInfo()
	 * @return String the servletInfo field
	 */
	@Override
	public String getServletInfo() {
		return "Widget Container Servlet version 2.0";
	}
	
}
