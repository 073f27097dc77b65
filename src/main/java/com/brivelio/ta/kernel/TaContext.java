package com.brivelio.ta.kernel;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOModelAccessLog;
import com.brivelio.ta.bo.BusinessEntityContextImpl;
import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.persistence.PartitionInfo;
import com.brivelio.ta.persistence.resources.PersistenceThreadContext;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.session.SessionImpl;
import com.brivelio.ta.stats.RequestStats;
import com.brivelio.ta.stats.StatsSnapshot;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.SystemDateCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class TaContext implements Serializable {

	public static final String SESSION_TIME_ZONE = "SESSION_TIME_ZONE";
	private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaContext.class.getName()));
	private final static Logger LOGGER_ALWAYS_LOG = Logger.getLogger(LogUtils.loggerNameAlwaysOn(TaContext.class
			.getName()));

	/**
	 * Running total number of requests for the whole life of the system.
	 */
	private static long totalNumberOfRequests = 0;

	/**
	 * Our single thread lock for requestIdCounter increments.
	 */
	private static Object requestIdLock = new Object();

	private static ConcurrentHashMap<Thread, TaContext> activeThreadsToTaContexts = new ConcurrentHashMap<Thread, TaContext>();

	/**
	 * Cache of all live TaContext's in the system using synchronized wrapping. The TaContext's are held as weak keys,
	 * so the garbage collector can reclaim those no longer referenced elsewhere.
	 */
	private static Map allTaContexts = Collections.synchronizedMap(new WeakHashMap());

	private static int taContextNumber = 0;

	/**
	 * The session the current request is in the context of.
	 */
	transient private Session session;

	transient private RequestStats stats;

	transient private BusinessEntityContextImpl boContext;

	transient private BusinessEntityRefresher businessEntityRefresher;

	transient private RequestContext requestContext;

	// The time the request started in millis (use System.currentTimeMillis() to get the current milli sec time format
	// (number of milliseconds since January 1, 1970, 00:00:00 GMT)).
	transient private long totalRequestStartTime;

	transient private ConcurrentHashMap<Long, TaRequestContext> taReqContextMap = new ConcurrentHashMap<Long, TaRequestContext>();

	/**
	 * State used across the request life by the persistence layer.
	 */
	transient private PersistenceThreadContext persistenceThreadContext = new PersistenceThreadContext();

	/**
	 * This flag represents whether this context was initialised by a normal HTTP request or a webDAV request.
	 */
	transient private boolean isWebDAV;

	private String name;

	/** Unique ID of this TaContext. */
	private String contextID;

	private User user;

	/**
	 * The timestamp representing when this TaContext was created.
	 */
	private DateTime createTime;

	/**
	 * The number of requests this TaContext has been mapped to.
	 */
	private long numberSessionRequests;

	/**
	 * The requestId is a unique ID containing a total count of requests since the system was started.
	 */
	private long requestId;

	private boolean modelAccessLoggerSwitchedOn;

	private PartitionInfo partitionInfo;

	private final FastDateFormat longDateFormatter = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss");

	private final FastDateFormat shortDateFormatter = FastDateFormat.getInstance("dd/MM/yyyy");

	private boolean concurrentSessionReq = false;

	private int sessionReqDepth;

	// setter and getter
	private DateTime taContextCreationTime;

	// if we cannot set date using Ta then set jvmCreaion time
	private long jvmTaContreationTime;

	private long postCounter;

	private String lastAccessedViaGET = "";

	private boolean active;

	private TaContext() {

	}

	/**
	 * Create a new TaContext. The TaContext created by this method is mapped to the current thread. A TaContext
	 * created via this route has a BOContext.
	 * 
	 * @param user
	 * @throws TaContextException
	 */
	private TaContext(User user) throws TaContextException {
		this(user, false);
	}

	private TaContext(User user, boolean webDAV) throws TaContextException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>TaContext(User=" + user + ",webDAV=" + webDAV + ")");
		}

		initHelper(true, webDAV);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<TaContext(User user), value=" + this);
		}
	}

	/**
	 * Create a TaContext with full, mapped, and optionally a BusinessEntity context.
	 * 
	 * @param createBoContext
	 *            Whether to create a BusinessEntity context or not
	 * @param user
	 *            The logged on user
	 * @throws TaContextException
	 */
	private TaContext(boolean createBoContext, User user) throws TaContextException {
		this(createBoContext, user, false);
	}

	private TaContext(boolean createBoContext, User user, boolean webDAV) throws TaContextException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>TaContext(boolean createBoContext=" + createBoContext + ",User=" + user + ",webDAV="
					+ webDAV + ")");
		}

		// Debug-only: logs where this context was created. The offset of 19 skips the
		// "java.lang.Exception" header of the trace.
		if (LOGGER.isDebugEnabled()) {
			StringBuilder errorBuffer = new StringBuilder();
			errorBuffer.append(TextUtils.LS).append("New TaContext Excution stack ");
			Exception eexcp = new Exception();
			OutputStream buf = new ByteArrayOutputStream();
			PrintStream pstream = new PrintStream(buf);
			eexcp.printStackTrace(pstream);
			String stackString = buf.toString();
			int offset = stackString.indexOf("java.lang.Exception");
			stackString = stackString.substring(offset + 19);
			errorBuffer.append(stackString);

			LOGGER.debug(" New TaContext Created at : " + errorBuffer.toString());
		}

		initHelper(createBoContext, webDAV);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<TaContext(boolean createBoContext, User user), value=" + this);
		}

	}

	public static long getTotalNumberOfRequests() {
		return totalNumberOfRequests;
	}

	/**
	 * This helper method consolidates the mutual functionality between the mapping Constructors (excluding the
	 * default constructor).
	 */
	private void initHelper(boolean createBoContext, boolean webDAV) throws TaContextException {

		initTaContext(this, webDAV);

		// A thread may be mapped to only one context at a time. This check runs after
		// initTaContext has already put this instance into allTaContexts, so a context rejected
		// here stays in that registry until it is garbage collected.
		if (activeThreadsToTaContexts.get(Thread.currentThread()) != null) {
			throw new TaContextException(new LocalizedMessage("DUPLICATE_TA_CONTEXT", Thread.currentThread()));
		}
		activateTaContext(Thread.currentThread(), this);
		if (createBoContext) {
			boContext = new BusinessEntityContextImpl();
			businessEntityRefresher = new BusinessEntityRefresher();
		}

		// Set the TaContextCreation time
		if (SystemDateCache.isInitialised()) {
			taContextCreationTime = Ta.getSystemDate();
		} else {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("TA not started not setting SystemDate time to something inaccurate");
				LOGGER.warn("will just set jvmCreationTime instead");
			}
			jvmTaContreationTime = System.currentTimeMillis();
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Set creation time for " + taContextCreationTime);
			LOGGER.info("Creation Stack for this TaContext:", new Throwable().fillInStackTrace());
		}
	}

	public static boolean isActive(TaContext taContext) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isActive(), taContext=" + taContext + ",return=" + taContext.active);
		}

		return taContext.active;
	}

	public boolean isTaContextCreationTimeSet() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> isTaContextCreationTimeSet()");
		}
		return taContextCreationTime != null;
	}

	public void setTaContextCreationTime(DateTime creationTime) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> setTaContextCreationTime(DateTime taContextCreationTime=" + taContextCreationTime + ")");
		}

		if (!isTaContextCreationTimeSet()) {
			// jvmTaContreationTime is non-zero only when initHelper ran before SystemDateCache was
			// initialised. In that case the creation time is back-dated by the time that has
			// passed since then. Example: a context created 5000 ms before this call with
			// creationTime 12:00:05.000 gets 12:00:00.000.
			if (jvmTaContreationTime > 0) {
				// Calculate the off set from the time we started until now
				long offsetTime = System.currentTimeMillis() - jvmTaContreationTime;

				// Take that off how they represent our current time
				long currentTime = creationTime.getTimeInMillis();

				// This is essentially a calculation used to work out the start of this TaContext had
				// our starting date been initialised at this point in time (but was not)
				taContextCreationTime = new DateTime(currentTime - offsetTime);
			} else {
				// Just set it...
				taContextCreationTime = creationTime;
			}
		} else if (LOGGER.isEnabledFor(Level.WARN)) {
			LOGGER.warn("TaContext for " + getName() + " creation time already set.");
		}
	}

	/**
	 * @return Returns the persistenceThreadContext.
	 */
	public PersistenceThreadContext getPersistenceThreadContext() {
		if (persistenceThreadContext == null) {
			LOGGER.info(" Null PersistenceThreadContext => Creating ");
			persistenceThreadContext = new PersistenceThreadContext();
		}
		return persistenceThreadContext;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		taReqContextMap = new ConcurrentHashMap<Long, TaRequestContext>();
	}

	/**
	 * Returns the unique ID of this TaContext.
	 * 
	 * @return the unique ID of this TaContext
	 */
	public String getContextID() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getContextID(), return=" + contextID);
		}

		return contextID;
	}

	/**
	 * Get the name of this context. The name essentially consists of the class name plus the contextID.
	 * 
	 * @return the name of this context
	 */
	public String getName() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getName(), return=" + name);
		}

		return name;
	}

	public void setName(String theName) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setName(String name=" + theName + ")");
		}

		this.name = theName;
	}

	/**
	 * Get the stats for the last/current service the TaContext was responsible for.
	 * 
	 * @return RequestStats for the current TaContext.
	 */
	public RequestStats getServiceStats() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("getServiceStats() - start");
		}

		if (stats == null) {
			stats = new RequestStats();
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("getServiceStats() - end -" + stats);
		}
		return stats;
	}

	/**
	 * Set the stats for this TaContext.It is passed a new or existing RequestStats object which represents the current
	 * request statistics.
	 * 
	 * @param stats
	 *            The request stats object to set for this TaContext.
	 */
	public void setServiceStats(RequestStats stats) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("setServiceStats(RequestStats=" + stats + ") - start");
		}

		// if we currently have a stats object then add these to the global stats.
		if (this.stats != null) {
			StatsSnapshot.addStatisticsFromTaContext(this);
		}

		// regardless replace the stats object with this one.
		this.stats = stats;

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("setServiceStats(RequestStats) - end");
		}

	}

	/**
	 * Returns the BO cache for this TaContext.
	 * 
	 * @return the BO cache for this TaContext
	 * @throws TaContextException
	 */
	public BusinessEntityContextImpl getBoContext() throws TaContextException {

		if (boContext == null) {
			boContext = new BusinessEntityContextImpl();
		}

		return boContext;
	}

	/**
	 * Returns the user of this TaContext
	 * 
	 * @return the user of this TaContext
	 * @throws TaContextException
	 */
	public User getUser() throws TaContextException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getUser(), return=" + user);
		}

		return user;
	}

	/**
	 * Sets the user of this TaContext.
	 * 
	 * @throws TaContextException
	 */
	public void setUser(User user) throws TaContextException {
		setUser(user, null);
	}

	/**
	 * Sets the user of this TaContext and, if given, the user domain. The user details on the RequestContext are kept
	 * in step.
	 */
	public void setUser(User theUser, String userDomain) throws TaContextException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setUser(User user=" + theUser + ", userDomain=" + userDomain + ")");
		}

		// Replacing one user with a different user, or setting null, is allowed but logged with
		// the call stack.
		if (user != null && theUser != null && !user.getOid().equals(theUser.getOid())) {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("Setting user " + theUser.getOid() + " on existing TaContext [" + this.toString()
						+ "] which already has a user " + user.getOid());
				LOGGER.warn("method stack:" + LogUtils.getMethodStack());
			}
		} else if (theUser == null) {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("User set to null for TaContext " + this.toString());
				LOGGER.warn("method stack:" + LogUtils.getMethodStack());
			}
		}
		this.user = theUser;

		// If a userDomain is given, theUser must not be null, because setUserDomain is called on
		// it.
		if (userDomain != null) {
			theUser.setUserDomain(userDomain);
		}

		// Keeps the RequestContext's user details matching this context's user. A null user clears
		// them.
		if (requestContext != null) {
			if (theUser == null) {
				requestContext.setUser(null);
			} else {
				if (requestContext.getUser() == null) {
					requestContext.setUser(new RequestContext.UserDetails());
				}
				requestContext.getUser().setOid(theUser.getOid());
				requestContext.getUser().setName(theUser.getUserId());
			}
		}
	}

	/**
	 * Returns a String representation of this object
	 * 
	 * @param showActiveContexts
	 * @return
	 */
	public String toString(boolean showActiveContexts) {
		StringBuilder strb = new StringBuilder(super.toString());
		strb.append(toStringCurrentTaContext());
		if (showActiveContexts) {
			strb.append(",");
			strb.append(toStringActiveTaContexts());
		}
		return strb.toString();
	}

	public String toString() {
		return toString(true);
	}

	protected String toStringCurrentTaContext() {
		StringBuilder strb = new StringBuilder(100);
		strb.append(super.toString());
		// getCurrentTaContext(false) never creates a context, so toString has no side effect on
		// the thread map.
		TaContext tacontext = getCurrentTaContext(false);
		strb.append(",name[").append(name).append(']');
		Session session = getSession();
		SessionId sessionId = null;
		if (session != null) {
			sessionId = session.getSessionId();
		} else if (tacontext != null) {
			sessionId = tacontext.getSessionId();
		}
		Oid userOid = null;
		if (user != null) {
			userOid = user.getOid();
		}
		strb.append(",").append("    userOID[").append(userOid).append(']');
		strb.append(",").append("    userId[").append((user == null) ? "without user" : user.getUserId()).append(']');
		strb.append(",").append("    createTime[").append(createTime).append(']');
		strb.append(",").append("    sessionId[").append(sessionId).append(']');
		strb.append(",").append("    request[").append(isWebDAV ? "webDAV" : "standard").append(']');
		return strb.toString();
	}

	protected String toStringActiveTaContexts() {
		StringBuilder strb = new StringBuilder("        Concurrently Active TaContexts:");
		Object[] threadsArray = activeThreadsToTaContexts.keySet().toArray();
		for (int i = 0; i < threadsArray.length; i++) {
			Thread thread = (Thread) threadsArray[i];
			TaContext taContext = activeThreadsToTaContexts.get(thread);
			if (taContext != null) {
				strb.append(Ta.LS).append("        Thread [").append(thread).append("] ");
				strb.append("TaContext details [").append(taContext.toStringCurrentTaContext()).append(']');
			}
		}
		return strb.toString();
	}

	public static String getHttpSessionAsString(HttpSession session) {
		StringBuffer strb = new StringBuffer("HttpSession[");
		if (session != null) {
			strb.append(Ta.LS).append("    id[").append(session.getId()).append(']');
			strb.append(Ta.LS).append("    isNew[").append(session.isNew()).append(']');
			strb.append(Ta.LS).append("    creationTime[").append(new DateTime(session.getCreationTime())).append(']');
			strb.append(Ta.LS).append("    lastAccessedTime[").append(new DateTime(session.getLastAccessedTime()))
					.append(']');
			strb.append(Ta.LS).append("    maxInactiveInterval[").append(session.getMaxInactiveInterval()).append(']');
			Enumeration attributeNames = session.getAttributeNames();
			strb.append(Ta.LS).append("    attributes[");
			while (attributeNames.hasMoreElements()) {
				String attributeName = (String) attributeNames.nextElement();
				Object attributeObject = session.getAttribute(attributeName);
				if (attributeObject instanceof String || attributeObject instanceof TaContext
						|| attributeObject instanceof Integer) {
					strb.append(Ta.LS).append("       attribute['").append(attributeName).append("'=")
							.append(attributeObject.toString()).append(']');
				} else {
					strb.append(Ta.LS).append("       attribute['").append(attributeName).append("']");
				}
			}
			strb.append(Ta.LS).append("   ]");
		} else {
			strb.append("NULL");
		}
		strb.append(Ta.LS).append("]");
		return strb.toString();
	}

	public static int size() {
		int size = allTaContexts.size();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<size(), return=" + size);
		}
		return size;
	}

	public static TaContext getCurrentTaContext() throws TaContextException {
		return getCurrentTaContext(true);
	}

	/**
	 * Creates a TaContext that is not mapped to the current thread. You should probably be using
	 * getCurrentTaContext().
	 * 
	 * @return TaContext
	 */
	public static TaContext createUnmappedTaContext() {
		return createUnmappedTaContext(false);
	}

	/**
	 * Creates a TaContext that is not mapped to the current thread, with a BusinessEntity context. You should probably
	 * be using getCurrentTaContext().
	 * 
	 * @return TaContext
	 */
	public static TaContext createUnmappedTaContext(boolean webDAV) {
		TaContext taContext = new TaContext();
		initTaContext(taContext, webDAV);
		taContext.boContext = new BusinessEntityContextImpl();
		taContext.businessEntityRefresher = new BusinessEntityRefresher();
		// Time stamp context here
		taContext.taContextCreationTime = Ta.getSystemDate();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<createUnMappedTaContext result = " + taContext);
		}
		return taContext;
	}

	private static void initTaContext(TaContext taContext, boolean webDav) {
		User user = Ta.getInstance().getApplication().getLoggedInUser();
		taContext.createTime = new DateTime();
		taContext.user = user;
		taContext.isWebDAV = webDav;
		setContextID(taContext);
		// Registered with its name as the value. The WeakHashMap key lets an unreferenced context
		// be collected without an explicit remove.
		allTaContexts.put(taContext, taContext.name);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">> initTaContext() " + taContext.toString());
		}
	}

	private static void setContextID(TaContext taContext) {
		taContext.contextID = String.valueOf(nextTaContextNum());
		taContext.name = "TaContext-" + taContext.contextID;
	}

	/**
	 * Synchronized so that concurrent constructions never share an id.
	 */
	private static synchronized int nextTaContextNum() {
		return taContextNumber++;
	}

	/**
	 * Removes this TaContext from the system.
	 * 
	 * @param tacontext
	 *            the TaContext to be removed.
	 */
	public static void removeTaContext(TaContext tacontext) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeTaContext(tacontext=" + tacontext + ")");
		}

		// Unmaps every thread using this context before dropping it from the registry.
		deactivateTaContext(tacontext);

		allTaContexts.remove(tacontext);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<removeTaContext(tacontext=" + tacontext + ")");
		}
	}

	/**
	 * Removes the mapping of the given thread to a TaContext and decrements the session request depth of the
	 * TaContext.
	 * 
	 * @param tacontext
	 *            the TaContext being unmapped.
	 * @param thread
	 *            the thread to unmap.
	 */
	public static void removeThreadMapping(TaContext tacontext, Thread thread) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeThreadMapping(tacontext=" + tacontext + ", thread =" + thread + ")");
		}

		// The depth is decremented even when the thread had no mapping.
		if (activeThreadsToTaContexts.get(thread) != null) {
			activeThreadsToTaContexts.remove(thread);
		}

		tacontext.decSessionReqDepth();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<removeThreadMapping(tacontext=" + tacontext + ", thread =" + thread + ")");
		}
	}

	/**
	 * Get the current TaContext which is mapped to the current thread. If none is found and create is true, a new
	 * TaContext is constructed. Use this method if you need a TaContext but do not specifically require one which will
	 * be hooked into a Session/equivalent middleware.
	 * 
	 * @return the current TAContext
	 * @throws TaContextException
	 */
	public static TaContext getCurrentTaContext(boolean create) throws TaContextException {
		return getCurrentTaContext(create, false);
	}

	public static TaContext getCurrentTaContext(boolean create, boolean webDAV) throws TaContextException {
		TaContext taContext = activeThreadsToTaContexts.get(Thread.currentThread());
		if (taContext == null && create) {
			User user = Ta.getInstance().getApplication().getLoggedInUser();
			taContext = new TaContext(false, user, webDAV);
		}
		return taContext;
	}

	/**
	 * 
	 * @param oc
	 *            the TAContext to set.
	 * @throws TaContextException
	 */
	public static void setTaContext(TaContext oc) throws TaContextException {
		setTaContext(oc, Thread.currentThread());
	}

	/**
	 * Method setTaContext.
	 * 
	 * @param oc
	 * @param thread
	 * @throws TaContextException
	 */
	public static void setTaContext(TaContext oc, Thread thread) throws TaContextException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setTaContext(TaContext oc=" + oc + ", Thread thread=" + thread + ")");
		}
		// check if the thread doesn't already have an TAContext setup.
		TaContext existOc = activeThreadsToTaContexts.get(thread);
		// Mapping the same context again is a no-op. A different existing mapping is an error, so
		// callers must unmap first.
		if (existOc == null) {
			activateTaContext(thread, oc);
			allTaContexts.put(oc, oc.getName());
		} else if (existOc == oc) {
			return;
		} else {
			throw new TaContextException(new LocalizedMessage("SET_TACONTEXT", new Object[] { thread, existOc }));
		}

	}

	private static void activateTaContext(Thread thread, TaContext taContext) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(">>activateTaContext(thread= " + thread + ", taContext=" + taContext + ")");
		}
		activeThreadsToTaContexts.put(thread, taContext);
		taContext.active = true;
	}

	private static boolean deactivateTaContext(Thread thread) {
		boolean removed = false;
		if (thread != null && activeThreadsToTaContexts.containsKey(thread)) {
			TaContext taContext = activeThreadsToTaContexts.remove(thread);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("activeThreadsToTaContexts count " + activeThreadsToTaContexts.size());
			}
			taContext.active = false;
			removed = true;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<deactivateTaContext(thread= " + thread + "), return = " + removed);
		}
		return removed;
	}

	private static boolean deactivateTaContext(TaContext taContext) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(">>deactivateTaContext(taContext= " + taContext + "), activeThreadsToTaContexts = "
					+ activeThreadsToTaContexts);
		}
		boolean removed = false;
		// Removes every thread mapped to this context, not just the current one. Removing through
		// the key-set iterator is allowed on a ConcurrentHashMap, and it removes the mapping
		// itself.
		if (taContext != null && activeThreadsToTaContexts.containsValue(taContext)) {
			Iterator<Thread> iter = activeThreadsToTaContexts.keySet().iterator();
			while (iter.hasNext()) {
				Thread keyTrd = iter.next();
				TaContext context = activeThreadsToTaContexts.get(keyTrd);
				if (context != null && context.equals(taContext)) {
					iter.remove();
					context.active = false;
					taContext.active = false;
					removed = true;
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("<<deactivateTaContext(taContext= " + taContext + "), return = " + removed);
		}
		return removed;
	}

	/**
	 * Returns the BusinessEntity context of the TaContext mapped to this thread
	 * 
	 * @return BusinessEntityContext
	 * @throws TaContextException
	 */
	public static BusinessEntityContextImpl getSessionBOContext() throws TaContextException {
		TaContext taContext = getCurrentTaContext();
		if (taContext == null) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("TaContext.getSessionBOContext() - current thread has no TaContext");
			}
			throw new TaContextException(new LocalizedMessage("NO_TACONTEXT", Thread.currentThread()));
		}
		return taContext.getBoContext();
	}

	/**
	 * Returns the user associated with the active TAContext
	 * 
	 * @return User
	 * @throws TaContextException
	 */
	public static User getCurrentUser() throws TaContextException {
		TaContext taContext = getCurrentTaContext();
		if (taContext == null) {
			throw new TaContextException(new LocalizedMessage("NO_TACONTEXT", Thread.currentThread()));
		}
		return taContext.getUser();
	}

	/**
	 * Returns true if there is a user associated with the active TAContext, false otherwise.
	 * 
	 * @return boolean
	 * @throws TaContextException
	 */
	public static boolean hasCurrentUser() throws TaContextException {
		boolean isUser = getCurrentUser() != null;
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<hasCurrentUser(), return=" + isUser);
		}

		return isUser;
	}

	/**
	 * This is a convenience method which returns the Session ID associated with the Session mapped to the TaContext
	 * mapped to this thread (if any). Falls back to the session ID held on the TaContext itself.
	 * 
	 * @return SessionId
	 * @throws TaContextException
	 */
	public static SessionId getCurrentSessionId() throws TaContextException {
		TaContext tacontext = getCurrentTaContext(false);
		SessionId currentSessionId = null;
		if (tacontext != null) {
			Session session = tacontext.getSession();
			if (null != session) {
				currentSessionId = session.getSessionId();
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(" SessionID from Session held on TAContext is " + currentSessionId);
			LOGGER.debug(" SessionID held on TAContext is " + (tacontext == null ? null : tacontext.getSessionId()));
		}
		if (currentSessionId == null && tacontext != null) {
			currentSessionId = tacontext.getSessionId();
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getCurrentSessionId(), return=" + currentSessionId);
		}

		return currentSessionId;
	}

	/**
	 * Copies the keys into a new list. The map is a synchronized wrapper, and iteration holds the
	 * map's lock.
	 */
	public static synchronized List getTaContexts() {
		List tacontextsList = new ArrayList();
		synchronized (allTaContexts) {
			Iterator iter = allTaContexts.keySet().iterator();
			while (iter.hasNext()) {
				tacontextsList.add(iter.next());
			}
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getTaContexts(), return=" + tacontextsList);
		}

		return tacontextsList;
	}

	/**
	 * Method mapCurrentThreadAndTaContext.
	 * 
	 * @param oContext
	 */
	private static synchronized void mapCurrentThreadAndTaContext(TaContext oContext) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>mapCurrentThreadAndTaContext(TaContext oc=" + oContext + "), Thread.currentThread()="
					+ Thread.currentThread() + ")");
		}
		if (LOGGER.isEnabledFor(Level.WARN)) {
			TaContext existingTaContext = activeThreadsToTaContexts.get(Thread.currentThread());
			if (existingTaContext != null) {
				LOGGER.warn("Current thread already mapped to TaContext (remapping anyway), existing mapping:"
						+ existingTaContext);
			}
		}

		activateTaContext(Thread.currentThread(), oContext);
		allTaContexts.put(oContext, oContext.getName());
	}

	/**
	 * Returns the RequestContext for the current Thread, if there is one associated with the current TaContext.
	 * 
	 * @return RequestContext
	 */
	public static RequestContext getCurrentRequestContext() throws ServiceException {
		TaContext taContext = null;
		RequestContext reqContext = null;
		try {
			taContext = getCurrentTaContext(false);
		} catch (TaContextException e) {
			throw new ServiceException(e, "no tacontext");
		}
		if (null != taContext) {
			reqContext = taContext.getRequestContext();
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getCurrentRequestContext(), return=" + reqContext);
		}

		return reqContext;
	}

	/**
	 * Returns the RequestContext of this TaContext.
	 * 
	 * @return RequestContext
	 */
	public RequestContext getRequestContext() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRequestContext(), return=" + requestContext);
		}

		return requestContext;
	}

	/**
	 * Method setRequestContext.
	 * 
	 * @param requestContext
	 */
	private void setRequestContext(RequestContext requestContext) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setRequestContext(RequestContext requestContext=" + requestContext + ")");
		}
		this.requestContext = requestContext;

		// Rebuilds the user from the RequestContext details, holding only the oid and user id. A
		// RequestContext with no user details leaves the current user unchanged.
		if (requestContext.getUser() != null) {
			user = new User(requestContext.getUser().getOid());
			user.setUserId(requestContext.getUser().getName());
		}
	}

	/**
	 * Returns the current SessionId, taken from the RequestContext if there is one. Otherwise a pseudo-SessionId is
	 * built from the current user's oid. If there is no valid user this method returns null.
	 * 
	 * @return SessionId
	 */
	public SessionId getSessionId() {
		SessionId sessionId = getSessionIdFromRequestContext();
		if (sessionId != null) {
			logGetSessionIdExit(sessionId);
			return sessionId;
		}

		// Falls back to the thread's current context user, not this instance's user, and creates a
		// context for the thread if none is mapped.
		User currentUser = getCurrentTaContext().getUser();
		if (isUserValid(currentUser)) {
			sessionId = SessionId.createSessionId(currentUser.getOid());
		}

		logGetSessionIdExit(sessionId);
		return sessionId;
	}

	private SessionId getSessionIdFromRequestContext() {
		RequestContext theRequestContext = getRequestContext();
		if (theRequestContext == null) {
			return null;
		}
		return theRequestContext.getSessionId();
	}

	private boolean isUserValid(User userInstance) {
		return userInstance != null && userInstance.getOid() != null;
	}

	private void logGetSessionIdExit(SessionId sessionId) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSessionId(), return=" + sessionId);
		}
	}

	/**
	 * Optionally update the "last accessed time" on this session.
	 * 
	 * @param updateLastAccessedTime
	 * @return Session
	 */
	public Session getSession(boolean updateLastAccessedTime) {
		if (session != null) {
			if (updateLastAccessedTime) {
				session.setLastAccessedTime();
			}
		}
		return session;
	}

	/**
	 * Returns the Session of this TaContext without updating its last accessed time.
	 * 
	 * @return Session
	 */
	public Session getSession() {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("<<getSession(), return=" + session);
		}

		boolean updateLastAccessedTime = false;
		return getSession(updateLastAccessedTime);
	}

	/**
	 * Static call to internal getSession(). Get the session for the current TaContext, creating the TaContext if none
	 * is mapped to the current thread.
	 * 
	 * @return Session that is currently mapped to this TaContext and this thread, or null.
	 */
	public static Session getCurrentSession() {
		TaContext taContext = getCurrentTaContext();
		Session session = null;
		if (taContext != null) {
			session = taContext.getSession();
		}
		return session;
	}

	/**
	 * Sets the SessionId on the RequestContext of this TaContext. Fails if there is no RequestContext.
	 */
	public void setSessionId(SessionId sessionId) throws TaContextException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setSessionId(SessionId sessionId=" + sessionId + ")");
		}

		setSessionId(sessionId, false);
	}

	public void setSessionId(SessionId sessionId, boolean createRequestContextIfNull) throws TaContextException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setSessionId(SessionId sessionId=" + sessionId + ", createRequestContextIfNull = "
					+ createRequestContextIfNull + ")");
		}

		// Without a RequestContext, the session id is dropped unless the caller asks for one to be
		// created.
		if (requestContext == null) {
			if (!createRequestContextIfNull) {
				throw new TaContextException(new LocalizedMessage("NO_REQUESTCONTEXT", Thread.currentThread()));
			} else {
				requestContext = new RequestContext();
			}
		}
		requestContext.setSessionId(sessionId);
	}

	/**
	 * Sets the Session for this TaContext. This will also set the session ID on RequestContext.
	 */
	public void setSession(Session theSession) throws TaContextException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setSession(Session session)=" + theSession + ")");
		}

		this.session = theSession;
		// theSession must not be null. setTaSessionId passes getSession() only when it is non-null.
		theSession.setLastAccessedTime();

		if (requestContext != null) {
			requestContext.setSessionId(theSession.getSessionId());
		}
	}

	/**
	 * Returns the last accessed time if there is a Session mapped to this TaContext
	 * 
	 * @return DateTime
	 */
	public DateTime getLastAccessedTime() {
		DateTime lastAccessedTime = null;
		if (session != null) {
			lastAccessedTime = session.getLastAccessedTime();
		}
		return lastAccessedTime;
	}

	/**
	 * Process the start of a request for this TaContext. This method will map the specified TAContext to the current
	 * Thread, creating a RequestContext if required.
	 * 
	 * @param taContext
	 *            the Session TAContext which this thread is to be associated with for the duration of this request
	 * @param user
	 *            the user to set as associated with this request
	 * @return boolean True if was context change for current thread
	 * @throws TaContextException
	 */
	public static boolean preProcessRequest(TaContext taContext, User user) throws TaContextException, ServiceException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>preProcessRequest(TaContext taContext=" + taContext + ", User user=" + user
					+ ") Thread.currentThread()=" + Thread.currentThread());
		}

		// The argument may be replaced: the context actually mapped to this thread is read back
		// from the thread map, not from the parameter.
		boolean newMappingContextToThread = preProcessRequestTaContext(taContext, user);
		taContext = getCurrentTaContext(false);
		if (taContext == null) {
			throw new TaContextException(new LocalizedMessage("NO_TACONTEXT", Thread.currentThread()));
		}
		// Set up the RequestContext including the user details
		taContext.setupRequestContext(true);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<preProcessRequest(), thread " + Thread.currentThread() + ", now mapped to TaContext: "
					+ taContext + ", return[newMappingContextToThread]=" + newMappingContextToThread);
		}

		return newMappingContextToThread;

	}

	/**
	 * Process the start of a request without a specific user.
	 * 
	 * @param taContext
	 *            the Session TAContext
	 * @return boolean True if was context change for current thread
	 * @throws TaContextException
	 */
	public static boolean preProcessRequest(TaContext taContext) throws TaContextException, ServiceException {
		return preProcessRequest(taContext, (User) null);
	}

	/**
	 * Process the start of a request based upon the passed requestContext. If no TaContext is given, the user is built
	 * from the user details in the RequestContext, looking up the user by name when no oid is present.
	 * 
	 * @param taContext
	 *            the Session TAContext
	 * @param requestContext
	 *            the RequestContext of this request
	 * @return boolean True if was context change for current thread
	 * @throws TaContextException
	 */
	public static boolean preProcessRequest(TaContext taContext, RequestContext requestContext)
			throws TaContextException, ServiceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>preProcessRequest(TaContext taContext=" + taContext + ", RequestContext requestContext="
					+ requestContext + ") Thread.currentThread()=" + Thread.currentThread());
		}

		User user = null;
		RequestContext.UserDetails userDetails = requestContext.getUser();
		if (taContext == null && userDetails != null) {

			Oid oid = userDetails.getOid();
			String userName = userDetails.getName();

			user = new User(oid);
			user.setUserId(userName);

			// With only a user name, the oid is resolved through the security service, and the oid
			// is written back onto the caller's UserDetails.
			if (oid == null && userName != null) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info(" RequestCtx did not contain an Oid therefore looking it up in DB UserName = "
							+ user.getUserId());
				}

				try {
					ISecurity securityService = Ta.getInstance().getApplication().getSecurityService();
					user = securityService.getUserById(userDetails.getName());
					userDetails.setOid(user.getOid());
				} catch (TaException tae) {
					throw new TaContextException(tae, new LocalizedMessage("ERROR_PRE_REQUEST"));
				}
			}
		}
		boolean newMappingContextToThread = preProcessRequestTaContext(taContext, user);
		taContext = getCurrentTaContext(false);
		if (taContext == null) {
			throw new TaContextException(new LocalizedMessage("NO_TACONTEXT", Thread.currentThread()));
		}
		taContext.setRequestContext(requestContext);
		return newMappingContextToThread;
	}

	/**
	 * Process the start of a request based upon the passed user ID. If the TaContext has no user, the user is looked
	 * up via the security service.
	 * 
	 * @param taContext
	 *            the Session TAContext
	 * @param userID
	 *            the user ID which needs to be looked up.
	 * @return newMappingContextToThread True if was context change for current thread
	 * @throws TaContextException
	 */
	public static boolean preProcessRequest(TaContext taContext, String userID) throws TaContextException,
			ServiceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>preProcessRequest(TaContext taContext=" + taContext + ", String userID=" + userID
					+ ") Thread.currentThread()=" + Thread.currentThread());
		}
		User user = null;

		if (taContext != null) {
			user = taContext.getUser();
		}

		if (user == null) {
			// Records whether a context already existed before the lookup. The security lookup may
			// itself create and map a context on this thread, and only such a newly created
			// context gets the user and the request bookkeeping here.
			boolean contextExistedBeforeUserCreated;

			if (getCurrentTaContext(false) == null) {
				contextExistedBeforeUserCreated = false;
			} else {
				contextExistedBeforeUserCreated = true;
			}
			// The user is not known yet, so work it out via security
			try {
				ISecurity securityService = Ta.getInstance().getApplication().getSecurityService();
				user = securityService.getUserById(userID);

				// If the lookup created a TaContext on this thread, set the user on it and run the
				// post-mapping administration for it.
				if (!contextExistedBeforeUserCreated) {
					TaContext currentTaContext = getCurrentTaContext(false);
					if (currentTaContext != null) {
						currentTaContext.setUser(user);
						afterMappingContext(currentTaContext);
					}
				}
			} catch (TaException tae) {
				throw new TaContextException(tae, new LocalizedMessage("ERROR_PRE_REQUEST"));
			}
		}

		return preProcessRequest(taContext, user);

	}

	/**
	 * Post-process the end of a stateless request. The current thread is treated as mapped to the TaContext for the
	 * duration of the call, so it is post-processed with a "true" boolean and the TaContext is then removed.
	 */
	public static void postProcessStatelessRequest() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>postProcessStatelessRequest()");
		}

		// Capture the context before postProcessRequest unmaps it, because
		// getCurrentTaContext(false) returns null afterwards.
		TaContext currentTaContext = getCurrentTaContext(false);

		postProcessRequest(true);

		removeTaContext(currentTaContext);

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<postProcessStatelessRequest()");
		}
	}

	/**
	 * Post-process the end of a request.
	 * 
	 * @param contextMappedToThreadByThisRequest
	 *            True if TA Context was initially mapped to current thread by this request
	 */
	public static void postProcessRequest(boolean contextMappedToThreadByThisRequest) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>postProcessRequest(boolean contextMappedToThreadByThisRequest="
					+ contextMappedToThreadByThisRequest + ") Thread.currentThread()=" + Thread.currentThread());
		}

		if (contextMappedToThreadByThisRequest) {
			// Unmapping happens only when this request did the mapping. Otherwise, a nested or
			// outer caller still owns the mapping and must undo it.
			TaContext currentTaContext = getCurrentTaContext(false);
			if (currentTaContext != null) {
				// Clean up the mapping of the BOModelAccessLog by removing this mapping for this request
				currentTaContext.taReqContextMap.remove(Thread.currentThread().getId());
			}

			// Unmap the current thread associated with the session context
			// Otherwise dormant thread might retain "hidden" context
			deactivateTaContext(Thread.currentThread());
			if (currentTaContext != null) {
				// Passing true updates the session's last accessed time at the end of the request.
				// This does nothing when no Session is set.
				currentTaContext.getSession(true);
			}
			LogUtils.removeNDC();
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<postProcessRequest(boolean contextMappedToThreadByThisRequest)");
		}

	}

	/**
	 * Do the adminstration to ensure the current thread is mapped to the correct TaContext. The TAContext passed by
	 * parameter is the Session's TaContext, but it may be null. If it is null, the TaContext already mapped to the
	 * current thread is used, or a new one is created and mapped.
	 * 
	 * @param taContext
	 *            the Session TAContext which this thread is to be associated with for the duration of this request
	 * @param user
	 *            Current user
	 * @return boolean if the context was just associated with the thread by this call (true) or not (false)
	 * @throws TaContextException
	 */
	private static boolean preProcessRequestTaContext(TaContext taContext, User user) throws TaContextException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>preProcessRequestTaContext(TaContext taContext=" + taContext + ",User user=" + user + ")");
		}

		boolean contextMappedToThread = false;
		// With no session context, the thread's existing context is reused if there is one.
		// Otherwise a new context is created, and its constructor maps it to this thread.
		if (taContext == null) { // create TAContext based on session and thread
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Session has no TaContext");
			}
			TaContext currentThreadContext = getCurrentTaContext(false);
			if (currentThreadContext != null) {
				if (LOGGER.isEnabledFor(Level.WARN)) {
					LOGGER.warn("No Session TaContext specified, but current thread already associated with TaContext: "
							+ currentThreadContext);
				}
				taContext = currentThreadContext;
				// should be ok to set here even if concurrent access due to race
				if (user != null && taContext != null) {
					taContext.setUser(user);
				}

			} else {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Session has no TaContext, thread has no TaContext, so create new TaContext; map to current thread.  User is "
							+ user);
				}
				// The constructor calls activateTaContext, so the new context is already mapped
				// when afterMappingContext runs.
				taContext = new TaContext(false, user);
				contextMappedToThread = true;
			}
		} else {
			// Step through all active TaContexts to see if this TaContext is "in use" by another thread. If it is then
			// note that the session is being called concurrently.

			if (isActive(taContext)) {
				Object[] keys = activeThreadsToTaContexts.keySet().toArray();
				for (int x = 0; x < keys.length; x++) {
					// Another thread already mapped to this same context means the session is in
					// use concurrently. The flag is cleared only when decSessionReqDepth brings
					// the depth back to 0.
					if (!Thread.currentThread().equals(keys[x])) {
						TaContext context = activeThreadsToTaContexts.get(keys[x]);
						if (context != null && context.equals(taContext)) {
							taContext.concurrentSessionReq = true;
						}
					}
				}
			}

			TaContext currentThreadContext = getCurrentTaContext(false);
			if (currentThreadContext == null) {
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("Session has TaContext [" + taContext.getName()
							+ "], current thread is not mapped to any TaContext."
							+ " Map current thread to Session TaContext");
				}
				mapCurrentThreadAndTaContext(taContext);

				// Take the most appropriate creation time date available and set this here since this is the first
				// opportunity to assign one
				if (!taContext.isTaContextCreationTimeSet()) {
					// A context first mapped here may have no creation time yet.
					// setTaContextCreationTime applies a JVM-time offset when one was recorded.
					taContext.setTaContextCreationTime(Ta.getSystemDate());
				}

				contextMappedToThread = true;
			} else {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Session has TaContext [" + taContext.getName()
							+ "], current thread already has TaContext [" + currentThreadContext.getName() + "]");
				}
				if (taContext != currentThreadContext) {
					if (LOGGER.isEnabledFor(Level.WARN)) {
						LOGGER.warn("Session TaContext specified, but current thread already associated with !DIFFERENT! TaContext: "
								+ currentThreadContext);
						LOGGER.warn("Re-mapping current thread to session TaContext[" + taContext.getName() + "]");
					}
					// Unmap the old one and map the new one we think the thread should be associated with
					mapCurrentThreadAndTaContext(taContext);
					contextMappedToThread = true;
				} else {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("Session has TaContext [" + taContext.getName()
								+ "], current thread already has TaContext [" + currentThreadContext.getName()
								+ "], which should be identical.");
					}
					contextMappedToThread = false;
				}
			}
		}

		// Request counting, the request-scope context and NDC push happen only when this call
		// created the thread mapping. This balances the NDC removal in postProcessRequest.
		if (contextMappedToThread) {
			afterMappingContext(taContext);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<preProcessRequestTaContext(), return[bContextMappedToThread]=" + contextMappedToThread);
		}

		return contextMappedToThread;
	}

	/**
	 * Post proccessing of the current TaContext. This is expected to be run after the current thread has been mapped to
	 * the current TaContext.
	 * 
	 * @param taContext
	 *            the TaContext just mapped to the current thread.
	 */
	private static void afterMappingContext(TaContext taContext) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("afterMappingContext(TaContext=" + taContext + ") - start");
		}

		// Both counters are incremented under one lock so that each mapped request gets a distinct
		// requestId. totalNumberOfRequests is also read without this lock in
		// getTotalNumberOfRequests.
		synchronized (requestIdLock) {
			taContext.numberSessionRequests++;
			// Pre-increment: the first request in the system gets requestId 1, not 0.
			taContext.requestId = ++totalNumberOfRequests;
		}

		TaRequestContext currentReqCtx = new TaRequestContext(taContext);
		taContext.taReqContextMap.put(Thread.currentThread().getId(), currentReqCtx);
		taContext.totalRequestStartTime = System.currentTimeMillis();
		LogUtils.pushNDC();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("afterMappingContext(TaContext) - end");
		}
	}

	/**
	 * Set up the RequestContext This is to be called as the start of processing a request where the TAContext is mapped
	 * on to the current request.
	 * 
	 * @return RequestContext
	 * @throws TaContextException
	 */
	public synchronized RequestContext setupRequestContext(boolean userDetails) throws TaContextException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setupRequestContext(boolean userDetails=" + userDetails + ")");
		}

		if (requestContext == null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("RequestContext is null, create new RequestContext");
			}
			// A newly created RequestContext gets application details, so getApplication() is
			// non-null below. A RequestContext supplied from elsewhere is used as it is.
			requestContext = new RequestContext();
			requestContext.setApplication(new RequestContext.ApplicationDetails());
		}

		IApplication app = Ta.getInstance().getApplication();
		if (app != null) {
			String theApp = app.getName();
			if (theApp == null) {
				requestContext.getApplication().setName("initialising");
			} else {
				requestContext.getApplication().setName(theApp);
			}
		}

		try {
			// A failed host lookup is only logged; the request continues without a host.
			requestContext.getApplication().setHost(InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException e) {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("Unable to get local host, got exception: " + e);
			}
		}

		if (userDetails) {
			User theUser = getUser();
			if (theUser != null) {
				// Always replaces the user details with fresh ones built from this context's user.
				requestContext.setUser(new RequestContext.UserDetails());
				RequestContext.UserDetails theUserDetails = requestContext.getUser();
				theUserDetails.setName(theUser.getUserId());
				theUserDetails.setOid(theUser.getOid());
			}
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<setupRequestContext(), return=" + requestContext);
		}

		return requestContext;
	}

	public DateTime getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long millis) {
		createTime = new DateTime(millis);
	}

	public void setCreateTime(DateTime createTime) {
		this.createTime = createTime;
	}

	public long getNumberSessionRequests() {
		return numberSessionRequests;
	}

	public long getTotalRequestStartTime() {
		return totalRequestStartTime;
	}

	/**
	 * Without a current context, a formatter is obtained per call instead of using a context's own
	 * instance.
	 */
	public static FastDateFormat getLongDateFormatter() {

		TaContext currentCtx = getCurrentTaContext(false);
		FastDateFormat longFormatter = null;
		if (currentCtx == null) {
			longFormatter = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss");
		} else {
			longFormatter = currentCtx.longDateFormatter;
		}
		return longFormatter;
	}

	public static FastDateFormat getShortDateFormatter() {

		TaContext currentCtx = getCurrentTaContext(false);
		FastDateFormat shortFormatter = null;
		if (currentCtx == null) {
			shortFormatter = FastDateFormat.getInstance("dd/MM/yyyy");
		} else {
			shortFormatter = currentCtx.shortDateFormatter;
		}
		return shortFormatter;
	}

	public void incSessionReqDepth() {
		sessionReqDepth++;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("<<incSessionReqDepth sessionReqDepth = " + sessionReqDepth);
		}
	}

	public void decSessionReqDepth() {
		sessionReqDepth--;
		// The concurrent flag is cleared only at exactly 0. Unbalanced inc/dec calls that push the
		// depth below zero leave the flag set.
		if (sessionReqDepth == 0) {
			this.concurrentSessionReq = false;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<decSessionReqDepth() returned with sessionReqDepth=" + sessionReqDepth
					+ ", concurrentSessionReq=" + this.concurrentSessionReq);
		}
	}

	public void setConcurrentSessionReq() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(">>setConcurrentSessionReq");
		}

		this.concurrentSessionReq = true;
	}

	public int getSessionReqDepth() {
		return sessionReqDepth;
	}

	public boolean isConcurrentRequest() {
		return this.concurrentSessionReq;
	}

	public long getRequestId() {
		return this.requestId;
	}

	public static long getNumberBusinessObjectsInMemory() {
		List taContexts = TaContext.getTaContexts();
		long numberBOsInMemory = 0;
		for (int i = 0, taContextsSize = taContexts.size(); i < taContextsSize; i++) {
			TaContext taContext = (TaContext) taContexts.get(i);
			// getBoContext creates an empty BO context for any context that lacks one, so counting
			// can allocate.
			numberBOsInMemory += taContext.getBoContext().size();
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getNumberBusinessObjectsInMemory() : " + numberBOsInMemory);
		}
		return numberBOsInMemory;
	}

	public static BusinessEntityRefresher getBusinessEntityRefresher() {
		return TaContext.getCurrentTaContext().getBusinessEntityRefresherLocal();
	}

	private BusinessEntityRefresher getBusinessEntityRefresherLocal() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> getBusinessEntityRefresherLocal()");
		}

		if (businessEntityRefresher == null) {
			businessEntityRefresher = new BusinessEntityRefresher();
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< getBusinessEntityRefresherLocal(), return = " + businessEntityRefresher);
		}

		return businessEntityRefresher;
	}

	public DateTime getTaContextCreationTime() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< getTaContextCreationTime()" + taContextCreationTime);
		}

		return taContextCreationTime;
	}

	public void setPostCounter(long postCounter) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setPostCounter(long postCounter = " + postCounter + ")");
		}
		this.postCounter = postCounter;
	}

	public long getPostCounter() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getPostCounter(), return = " + postCounter);
		}
		return this.postCounter;
	}

	public void setLastAccessedViaGET(String lastAccessedViaGET) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setLastAccessedViaGET(String lastAccessedViaGET = " + lastAccessedViaGET + ")");
		}
		this.lastAccessedViaGET = lastAccessedViaGET;
	}

	public String getLastAccessedViaGET() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getLastAccessedViaGET(), return = " + this.lastAccessedViaGET);
		}
		return this.lastAccessedViaGET;
	}

	public void setTaSessionId(HttpSession httpSession) {
		Session taSession = getSession();
		if (taSession != null) {
			// The Ta session ID is built from the HTTP session ID and the context ID
			taSession.setSessionId(new SessionId(httpSession.getId() + "_" + getContextID()));
			this.setSession(taSession);
		}
	}

	public static BOModelAccessLog getRequestScopeBOModelAccessLog() {
		TaContext taContext = getCurrentTaContext();
		if (taContext == null) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("TaContext.getSessionBOModelAccessLog() - current thread has no TaContext");
			}
			throw new TaContextException(new LocalizedMessage("NO_TACONTEXT", Thread.currentThread()));
		}
		return taContext.getTaRequestContext().getBOModelAccessLog();
	}

	/**
	 * Get the request context for this TA context.
	 * 
	 * @return
	 */
	public TaRequestContext getTaRequestContext() {
		// Each thread gets its own request context within this TaContext. One is created on demand
		// when the thread was not mapped via afterMappingContext.
		TaRequestContext currentReqCtx = taReqContextMap.get(Thread.currentThread().getId());
		if (currentReqCtx == null) {
			// If the current thread was not mapped by TaContext, create a new Req context.
			currentReqCtx = new TaRequestContext(this);
			taReqContextMap.put(Thread.currentThread().getId(), currentReqCtx);
		}
		return currentReqCtx;
	}

	/**
	 * Switch the model access logging on or off for this TaContext.
	 * 
	 * @param switchOn
	 *            Boolean True, to switch logging on; False to switch off.
	 */
	public void turnModelAccessLoggingOnOff(boolean switchOn) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> switchModelAccessLoggingOnOff(switch=" + switchOn + ")");
		}
		this.modelAccessLoggerSwitchedOn = switchOn;
	}

	public boolean isModelAccessLogginOn() {
		return this.modelAccessLoggerSwitchedOn;
	}

	public boolean isWebDAVVSession() {
		return this.isWebDAV;
	}

	public void updateTaSession(HttpSession httpSession) {
		Session taSession = getSession();
		if (taSession == null) {
			// A new Session is created only when none exists, and its id follows the same
			// HTTP-id_contextID pattern.
			taSession = new SessionImpl(new SessionId(httpSession.getId() + "_" + getContextID()));
		}
		this.setSession(taSession);
		this.setCreateTime(httpSession.getCreationTime());
	}

	public PartitionInfo getPartitionInfo() {
		return partitionInfo;
	}

	public void setPartitionInfo(PartitionInfo partitionInfo) {
		this.partitionInfo = partitionInfo;
	}

	public static void setSessionTimeZone(TimeZone timeZone) {
		getCurrentSession().setAttribute(SESSION_TIME_ZONE, timeZone.getID());
	}

	public static TimeZone getSessionTimeZone() {

		TimeZone timeZone = null;

		if (getCurrentSession() != null) {
			Object sessionTimeZoneId = getCurrentSession().getAttribute(SESSION_TIME_ZONE);
			if (sessionTimeZoneId != null) {
				// The attribute holds the time zone id string written by setSessionTimeZone.
				timeZone = TimeZone.getTimeZone((String) sessionTimeZoneId);
			}

		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSessionTimeZone(), timeZone = " + timeZone);
		}

		return timeZone;
	}

	public static TimeZone getCurrentTimeZoneForUser() {
		TimeZone currentTimeZone = getSessionTimeZone();
		if (currentTimeZone == null) {
			// With no session time zone, the user's time zone is used if it is non-empty,
			// otherwise the JVM default. The result is cached on the session.
			OSUser osuser = (OSUser) Factory.getObject(TaContext.getCurrentUser().getOid());

			if ((osuser.getTimeZone() != null) && !osuser.getTimeZone().equals("")) {
				currentTimeZone = TimeZone.getTimeZone(osuser.getTimeZone());
			}

			if (currentTimeZone == null) {
				currentTimeZone = getSystemTimeZone();
			}

			if (currentTimeZone != null && getCurrentSession() != null) {
				// setSessionTimeZone needs a current Session, because getCurrentSession() is
				// dereferenced directly.
				setSessionTimeZone(currentTimeZone);
			}

		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getCurrentTimeZoneForUser()currentTimeZone = " + currentTimeZone + "Session ID = "
					+ getCurrentSessionId());
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getCurrentTimeZoneForUser(), currentTimeZone = " + currentTimeZone);
		}

		return currentTimeZone;
	}

	public static TimeZone getSystemTimeZone() {

		TimeZone timeZone = TimeZone.getDefault();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getSystemTimeZone(), return = " + timeZone);
		}
		return timeZone;

	}

	public static void cleanupThreadContextMapping() {
		TaContext currentTaContext = getCurrentTaContext(false);
		if (currentTaContext != null) {
			Session session = currentTaContext.getSession();
			String userOid = null;
			User user = currentTaContext.getUser();
			if (user != null) {
				// A user with a null oid would throw here.
				userOid = user.getOid().toString();
			}

			// This thread has a TaContext mapped to it that should have been unmapped earlier.
			if (session == null && userOid == null) {
				// Without a Session or User Oid this only goes to the regular logger
				LOGGER.warn("A TaContext [" + currentTaContext + "] with user Oid [" + userOid
						+ "] is already mapped to this thread that should have been previously unmapped.");
			} else {
				// Otherwise the warning always goes to the always-on logger
				LOGGER_ALWAYS_LOG.warn("A TaContext [" + currentTaContext + "] with user Oid [" + userOid
						+ "] is already mapped to this thread that should have been previously unmapped.");
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Unmapping TaContext [" + currentTaContext.getName()
						+ "] from this thread as should not be mapped.");
			}
			// removeThreadMapping also decrements the session request depth.
			removeThreadMapping(currentTaContext, Thread.currentThread());
		}
	}

}
