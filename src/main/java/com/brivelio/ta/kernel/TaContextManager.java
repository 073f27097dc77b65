/*
 * Keeps one manager per HTTP session, holding that session's TaContexts keyed by a "vsid" id that
 * each request carries as a parameter, or as an attribute after a forward or include. Each new
 * manager gets a sequential id and registers itself in a static map, where it stays until
 * removeTaContextManager is called. getTaContextManager reads the manager from the session
 * attribute named by VALUE_TACONTEXTMANAGER; putting it there is left to the caller. Request
 * handling follows getVSIDFromRequest to look up, store or drop contexts. The session activation
 * callbacks strip other session attributes and, on activation, mark the session as failed over.
 */
package com.brivelio.ta.kernel;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for the creation and maintenance of TaContexts in a web application.
 * Each web tab would have a separate TaContext, and it is upto the Application Programmer to remove the
 * TaContext after use when requested by the User. Removal can be done through the removeVSession
 * method, otherwise the cleanupVSessions() method will take care of the finished TaContexts 
 * after a session timeout
 */
public final class TaContextManager 
	implements Serializable, HttpSessionActivationListener {
    
    public static final String FAILOVER_PAGE_VALUE  = "FAILOVER";
    
    public static final String VALUE_TACONTEXTMANAGER = "ta.TaContextManager"; 
    public static final String VALUE_TAUSERID = "ta.UserId";
    public static final String VALUE_VSID = "vsid";
    public static final String VALUE_POSTCOUNTER = "postcounter";
    public static final String FAILOVER = "ta.failover";
    

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaContextManager.class.getName()));
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * The literal a page script sends when its vsid variable was never set; getVSIDFromRequest
	 * treats it like a missing id.
	 */
	private static final String JAVASCRIPT_UNDEFINED = "undefined"; //$NON-NLS-1$
	
    /**
     * Registry of every live manager keyed by its id, so code without an HttpSession can reach all
     * managers through getTaContextManagers.
     */
    public static ConcurrentHashMap<Integer, TaContextManager> taContextManagerMap = new ConcurrentHashMap<Integer, TaContextManager>();
    private static int uniqueIDCounter = 0;
    
    /**
     * Contexts of this session keyed by their context id, the same string that travels in the vsid
     * parameter.
     */
    private ConcurrentHashMap<String, TaContext> vSessionMap = new ConcurrentHashMap<String, TaContext>();
    /**
     * Last non-null user seen in putVSession.
     */
    private String currentUserID;
    private final int taContextManagerID;
    
    /**
     * Registers the instance in the static map, so it stays reachable until removeTaContextManager
     * is called with its id.
     */
    private TaContextManager() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>TaContextManager()");
		}
		
		this.taContextManagerID = TaContextManager.nextUniqueID();
		TaContextManager.taContextManagerMap.put(this.taContextManagerID, this);
    }

    /**
     * A null session yields a new manager only when createNewIfNull is true, and null otherwise.
     */
    public static TaContextManager getTaContextManager(HttpSession httpSession, boolean createNewIfNull) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getTaContextManager(HttpSession httpSession = " + httpSession + ")");
		}
		TaContextManager retVal = null;
		if (httpSession != null) {
			retVal = (TaContextManager) httpSession.getAttribute(TaContextManager.VALUE_TACONTEXTMANAGER);
		}
		
		// The new manager is not stored in the session here, so a second call on the same session
		// creates another one unless the caller stores it.
		if (retVal == null && createNewIfNull) {
		    retVal = new TaContextManager();
		}

	    if (LOGGER.isInfoEnabled()) {
	        LOGGER.info("<<getTaContextManager(), return = " + retVal);
	    }
		return retVal;
    }

    /**
     * sessionTimeout and the idle time are both in milliseconds; removing entries while looping is
     * allowed because ConcurrentHashMap iterators tolerate concurrent changes.
     */
    public void cleanupVSessions(long sessionTimeout) { // remove TaContexts after a session timeout
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info(">>cleanupVSessions(long sessionTimeout = " + sessionTimeout +")");
    	}
    	
        for (TaContext vSession : this.vSessionMap.values()) {
        	// A context with no last-accessed time keeps 0 here, so a non-negative timeout never
        	// removes it.
        	long lastAccessed = 0;
        	
        	if (vSession.getLastAccessedTime() != null) {
        		lastAccessed = (new Date()).getTime() - vSession.getLastAccessedTime().getTimeInMillis();
        	}
        	if (LOGGER.isDebugEnabled()) {
        		LOGGER.debug(">>cleanupVSessions() - VSession-"+vSession.getContextID()+" lastAccessed = " + lastAccessed +", isActive = " + TaContext.isActive(vSession));
        	}
            // Example: last access 40 minutes ago gives 2,400,000 ms, which exceeds a 1,800,000 ms
            // timeout, so the context is removed unless TaContext.isActive reports it busy.
            if (lastAccessed > sessionTimeout && !TaContext.isActive(vSession)) {
            	if (LOGGER.isDebugEnabled()) {
            		LOGGER.debug(">>cleanupVSessions() - VSession-" + vSession.getContextID() +" invalid - removing");
            	}
            	this.vSessionMap.remove(vSession.getContextID());
            	TaContext.removeTaContext(vSession);
            } else {
            	if (LOGGER.isDebugEnabled()) {
            		LOGGER.debug(">>cleanupVSessions() - VSession-" + vSession.getContextID() +" valid - not removing");
            	}
            }
        }
        
        if (LOGGER.isInfoEnabled()) {
        	LOGGER.info("<<cleanupVSessions()");
        }
    }
        
    /**
     * The context is keyed by its own id, so storing a context with an existing id replaces the
     * earlier one.
     */
    public void putVSession(ServletRequest request, TaContext taContext) {
   		if (LOGGER.isInfoEnabled()) {
   			LOGGER.info(">>putVSession(ServletRequest request = " + request +", TaContext taContext = "+ taContext +")");
    	}
    	this.vSessionMap.put(taContext.getContextID(), taContext);
    	// Setting the attribute lets a forwarded or included request in the same call find the id
    	// through getVSIDFromRequest.
    	request.setAttribute(VALUE_VSID, taContext.getContextID());
        if (taContext.getUser() != null) { 
        	this.setCurrentUserID(taContext.getUser().getUserId());
        }
        if (LOGGER.isInfoEnabled())
        LOGGER.info("<<getVSession()");
    }
    
    /**
     * Returns null when the request carries no usable vsid or the id is not in this manager.
     */
    public TaContext getVSession(ServletRequest request) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getVSession(ServletRequest request = " + request +")");
		}
    	TaContext retVal = null;
        
		String vSessionID = getVSIDFromRequest(request);
        if (vSessionID != null) { 
			retVal = this.vSessionMap.get(vSessionID);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getVSession(), return = " + retVal);
		}
        return retVal;
    }
    
    /**
     * Unlike cleanupVSessions, only drops the map entry and does not call
     * TaContext.removeTaContext.
     */
    public void removeVSession(ServletRequest request) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeVSession(ServletRequest request = " + request +")");
		}
		String vSessionID = getVSIDFromRequest(request);
        if (vSessionID != null) { 
            this.vSessionMap.remove(vSessionID);
		}
    }
    
    /**
     * Returns a copy, so later puts and removals do not show in the list.
     */
    public List<TaContext> getAllVSessions() {
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info(">>getAllVSessions()");
    	}
        List<TaContext> vSessionList = new ArrayList<TaContext>();
        for (TaContext taContext : this.vSessionMap.values()) {
            vSessionList.add(taContext);
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getAllVSessions(), return=" + vSessionList);
        }
        return vSessionList;
    }
    
    public int getTaContextManagerID() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getTaContextManagerID(), return = " + this.taContextManagerID);
        }
    	return this.taContextManagerID;
    }
    
    public String getCurrentUserID() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getCurrentUserID(), return = " + this.currentUserID);
        }
    	return this.currentUserID;
    }
    
    /**
     * Only drops the registry entry; the session attribute is left as it is.
     */
    public static void removeTaContextManager(int taContextManagerID) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>removeTaContextManager(int taContextManagerID = " + taContextManagerID +")");
        }
        TaContextManager.taContextManagerMap.remove(Integer.valueOf(taContextManagerID));
    }

    /**
     * Warns when a different non-null user replaces an existing one or when the user becomes null,
     * but assigns the new value in every case.
     */
    private void setCurrentUserID(String currentUserID) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setCurrentUserID(String currentUserID = " + currentUserID +")");
        }
        if (this.currentUserID != null && currentUserID != null && !this.currentUserID.equals(currentUserID)) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Setting user " + currentUserID + " on existing TaContextManager [" + this.taContextManagerID + "] which already has a user " + this.currentUserID);
                LOGGER.warn("method stack:" + LogUtils.getMethodStack());
            }
        } else if (currentUserID == null) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("User set to null for TaContextManager " + this.taContextManagerID);
                LOGGER.warn("method stack:" + LogUtils.getMethodStack());
            }
        }
    	this.currentUserID = currentUserID;
    }
    
	/**
	 * Synchronized so that managers built at the same time get distinct ids; the first id is 0.
	 */
	private synchronized static int nextUniqueID() {
		return uniqueIDCounter++;
	}
    
	/**
	 * The parameter wins over the attribute; null, "undefined" and empty values fall through to
	 * the attribute, and null is returned when neither holds an id.
	 */
	public static String getVSIDFromRequest(ServletRequest request) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getVSIDFromRequest(ServletRequest request = " + request +")");
		}
		String retVal = null;
		// VSID should always be set as a request parameter in the HTML/JS.
		// In that case it could be stored as a request attribute, but not always.
		// If the request is forwarded or included then the VSID will be stored as a request attribute.
		if (request.getParameter(VALUE_VSID) != null && !request.getParameter(VALUE_VSID).equals(JAVASCRIPT_UNDEFINED)
    			&& !request.getParameter(VALUE_VSID).equals(EMPTY_STRING)) {
            retVal = request.getParameter(VALUE_VSID);
            // Copying the parameter into an attribute keeps the id available after the request is
            // forwarded or included.
            request.setAttribute(VALUE_VSID, retVal);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(">>getVSIDFromRequest(), VSID as request parameter = " + retVal);
            }
        } else if (request.getAttribute(VALUE_VSID) != null && !request.getAttribute(VALUE_VSID).equals(EMPTY_STRING)) {
            retVal = (String) request.getAttribute(VALUE_VSID);
            if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(">>getVSIDFromRequest(), VSID as request attribute = " + retVal);
			}
        }
            
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getVSIDFromRequest(), return = " + retVal);
		}
		
		return retVal;
	}
	
	/**
	 * Returns 0 when the counter is neither a parameter nor an attribute; a non-numeric value
	 * makes Integer.parseInt throw NumberFormatException. Example: postcounter=7 returns 7.
	 */
	public static int getPostCounterFromRequest(ServletRequest request) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getPostCounterFromRequest(ServletRequest request = " + request +")");
        }
		int retVal = 0;
		
        if (request.getParameter(VALUE_POSTCOUNTER) != null) {
            retVal = Integer.parseInt(request.getParameter(VALUE_POSTCOUNTER));
            // Stored as a boxed Integer from the parsed value.
            request.setAttribute(VALUE_POSTCOUNTER, retVal);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(">>getPostCounterFromRequest(), post counter as request parameter = " + retVal);
            }
        } else if (request.getAttribute(VALUE_POSTCOUNTER) != null) {
            // Reads the attribute as a String before parsing.
            retVal = Integer.parseInt((String) request.getAttribute(VALUE_POSTCOUNTER));
        	if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(">>getPostCounterFromRequest(), post counter as request attribute = " + retVal);
        	}            
        }
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPostCounterFromRequest(), return = " + retVal);
        }
        return retVal;
	}
    
	/**
	 * @see javax.servlet.http.HttpSessionActivationListener#sessionWillPassivate(HttpSessionEvent) 
	 */
	public void sessionWillPassivate(HttpSessionEvent hse) {
	    if(LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info(">>sessionWillPassivate(HttpSessionEvent hse=" + hse);
	    }
	    // Runs before the session is written out, so only the attributes kept by
	    // updateSessionDataForSerializaton are serialized.
	    updateSessionDataForSerializaton(hse.getSession());
	}
	
	/**
	 * @see javax.servlet.http.HttpSessionActivationListener#sessionDidActivate(HttpSessionEvent) 
	 */
	public void sessionDidActivate(HttpSessionEvent hse) {
	    if(LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info(">>sessionDidActivate(HttpSessionEvent hse=" + hse);
	    }
	    HttpSession session = hse.getSession();
	    // Clearing runs first, so the failover marker set next is not removed with the other
	    // attributes.
	    updateSessionDataForSerializaton(session);
	    
	    // Marks the session as having been failed over.
		session.setAttribute(FAILOVER, FAILOVER_PAGE_VALUE);
        if(LOGGER.isEnabledFor(Level.INFO)) {
    	    LOGGER.info("Set " + FAILOVER + " on session with value " + FAILOVER_PAGE_VALUE);
    	}
	}
	
	/**
	 * Removes every session attribute except the login target and this manager, so the manager and
	 * its contexts are what survive passivation.
	 */
	private void updateSessionDataForSerializaton(HttpSession session) {
	    if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info(">>updateSessionDataForSerializaton(HttpSession session=" + session);
	    }
	    if (session != null) {
	        Enumeration attributeNames = session.getAttributeNames();
	        while (attributeNames.hasMoreElements()) {
	            String name = (String) attributeNames.nextElement();
	            // Both kept names must match exactly; any other attribute, including the failover
	            // marker from an earlier activation, is removed.
	            if (!name.equals("ta.login.target") && !name.equals(VALUE_TACONTEXTMANAGER)) {
            	    if (LOGGER.isEnabledFor(Level.INFO)) {
            	        LOGGER.info(">>setting session attribute '" + name + "' to null");
            	    }
		            session.removeAttribute(name);
	            }
	        }
    	    if (LOGGER.isEnabledFor(Level.INFO)) {
    	        LOGGER.info(">> session is now: " + session + "");
    	    }
	    }
	}
	
	/**
	 * A live view of the registry, so managers added or removed later show through it.
	 */
	public static Collection<TaContextManager> getTaContextManagers() {
	    return TaContextManager.taContextManagerMap.values();
	}
}
