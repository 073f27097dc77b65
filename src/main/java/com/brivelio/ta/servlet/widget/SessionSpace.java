package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The SessionSpace holds a HashTable of unique application
 * names. Each HashTable entry holds a HashTable of unique request ids.
 * Each of those entries holds a stack of pages.
 */
public class SessionSpace implements Serializable, HttpSessionBindingListener
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(SessionSpace.class.getName()));

	/**
	 * Instantiates a new <code>SessionSpace</code> object with the associated session id,
	 * and allocates storage for the application names.
	 *
	 * @param id The session id.
	 */
	public SessionSpace(String id)
	{
		applicationHash = new Hashtable();
		sessionID = id;
	}

	/**
	 * Instantiates a new <code>SessionSpace</code> object,
	 * and allocates storage for the application names.
	 */
	public SessionSpace()
	{
		applicationHash = new Hashtable();
	}

	/**
	 * Called on bind of a <code>SessionSpace</code> object
	 * to the session context.
	 *
	 * @param event
	 */
	public void valueBound(HttpSessionBindingEvent event)
	{
		if(logger.isEnabledFor(Level.INFO))logger.info("Binding session space as: "+event.getName());
	}

	/**
	 * Called on unbind of a <code>SessionSpace</code> object
	 * from the session context.
	 *
	 * @param event
	 */
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		if(logger.isEnabledFor(Level.INFO))logger.info("Unbinding session space: "+event.getName());

		// empty out all the page stacks
		if(applicationHash != null)
		{
			// Removing entries while enumerating a Hashtable's keys is tolerated here, because
			// Hashtable key enumerations do not fail fast.
			for(Enumeration e = applicationHash.keys(); e.hasMoreElements(); )
			{
				String appName = (String)e.nextElement();
				Hashtable ht = (Hashtable)applicationHash.get(appName);
				if(ht != null)
				{
					for(Enumeration en = ht.keys(); en.hasMoreElements(); )
					{
						String id = (String)en.nextElement();
						PageStack ps = (PageStack)ht.get(id);
						// Each stack is emptied and dropped so that no page state outlives the
						// session binding.
						ps.clearStack();
						ht.remove(id);
					}

					applicationHash.remove(appName);
				}
			}
		}
	}

	/**
	 * Get the session particular page stack related to the application name.
	 *
	 * @param application The name of the application.
	 *
	 * @param id The servlet request id, or token, which binds the client HTTP requests to the session.
	 *
	 * @return The page stack for the associated application name and servlet request id.
	 */
	public final PageStack getPageStack(String application, String id)
	{
		Hashtable ht = null;
		PageStack ps = null;

		// applicationHash is transient, so it is null after deserialization. It is recreated empty
		// here, which means stacks are lost across serialization.
		if(applicationHash == null)
		{
			applicationHash = new Hashtable();
		}

		ht = (Hashtable)applicationHash.get(application);
		// Creates the application table and the stack on first use. This method never returns
		// null.
		if(ht == null)
		{
			ht = new Hashtable();
			ps = new PageStack();
			ht.put(id, ps);
			applicationHash.put(application, ht);
		}
		else
		{
			ps = (PageStack)ht.get(id);
			if(ps == null)
			{
				ps = new PageStack();
				ht.put(id, ps);
			}
		}

		return ps;
	}

	/**
	 * Resets the servlet request id for a particular page stack.
	 *
	 * @param application The name of the application.
	 *
	 * @param oldID The old servlet request id.
	 *
	 * @param newID The new servlet request id.
	 */
	public final void resetRequestID(String application, String oldID, String newID)
	{
		Hashtable ht = null;

		if(applicationHash != null)
		{
			ht = (Hashtable)applicationHash.get(application);
			if(ht != null)
			{
				// Moves the same stack object under the new ID. An unknown old ID does nothing.
				PageStack ps = (PageStack)ht.remove(oldID);
				if(ps != null)
				{
					ht.put(newID, ps);
				}
			}
		}
	}

	/**
	 * Return a value indicating whether
	 * there is a page stack associated with the specified application
	 * and servlet id.
	 *
	 * @param application The name of the application.
	 *
	 * @param id The servlet request id, or token, which binds the client HTTP requests to the session.
	 *
	 * @return True or false depending on if a page stack exists within the session
	 * for the associated parameters.
	 */
	public final boolean containsPageStack(String application, String id)
	{
		Hashtable ht = null;

		if(applicationHash == null)
		{
			applicationHash = new Hashtable();
		}

		ht = (Hashtable)applicationHash.get(application);
		if(ht != null)
		{
			return ht.containsKey(id);
		}
		else
		{
			return false;
		}
	}

	private transient Hashtable applicationHash = null;
	private String sessionID = null;
}
