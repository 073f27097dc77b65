package com.brivelio.ta.persistence.event;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.OriginalAttributesTrackingConfig;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.WorkspaceStatus;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.WorkspaceCallbackException;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.ClassIdCollection;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The Class WorkspaceEventSourceImpl. This manages the Listeners
 * for callbacks during the Workspace lifecycle and commit.
 *
 * The class also manages the external configured listeners.
 *
 */
public class WorkspaceEventSourceImpl implements WorkspaceEventSource, WorkspaceEventController {

	//=================================================================
	// CLASS VARIABLES
	//=================================================================

	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(WorkspaceEventSourceImpl.class.getName()));

	/**
	 * Map [String, String[0..n]]. The WorkspacePreCommitListeners are special
	 * in the sense that they receive events on a specific name. They are
	 * loaded once and shared by all instances.
	 */
	private final static Map<String, String[]> configuredPreCommitListenersClassNames = CollectionFactory
			.newSynchronizedMap();

	/** The configured save listeners are Map<Integer,String[0..n]>. */
	private final static Map<Integer, String[]> configuredSaveListenersClassNames = CollectionFactory
			.newSynchronizedMap();

	/** The configured delete listeners are Map<Integer,String[0..n]>. */
	private final static Map<Integer, String[]> configuredDeleteListenersClassNames = CollectionFactory
			.newSynchronizedMap();

	/**
	 * The workspace post commit listeners are Map<Integer,List(WorkspacePostCommitListener)>.
	 */
	private final Map<Integer, List<WorkspacePostCommitListener>> postCommitListeners = Collections
			.synchronizedMap(new LinkedHashMap<Integer, List<WorkspacePostCommitListener>>());

	/** Whether the configured listener class names have been loaded. */
	private static boolean inited = false;

	//=============================================================
	// member attributes
	//=============================================================

	/** Keeps track of total time spent in save events processing for this Workspace. */
	private long totalSaveTime = 0;

	/** Keeps track of total time spent in delete events processing for this Workspace. */
	private long totalDeleteTime = 0;

	/** Keeps track of total time spent in pre commit processing for this Workspace. */
	private long totalPreCommitTime = 0;

	/**
	 * To prevent cyclical dependencies on calls to save the save event handler
	 * count gives a limit to the number of ping pong events on the same BEs.
	 * This list keeps count on how many times this is happening to the same BE.
	 */
	private final Map<Oid, Integer> saveEventsInProgress = CollectionFactory
			.newSynchronizedMap();

	/** Cyclical detection for deletes. */
	private final Map<Oid, Integer> deleteEventsInProgress = CollectionFactory
			.newSynchronizedMap();

	/** The workspace. */
	private Workspace workspace = null;

	/**
	 * The pre commit listeners are Map<String, WorkspacePreCommitListener>.
	 */
	private final Map<String, WorkspacePreCommitListener> preCommitListeners = Collections
			.synchronizedMap(new LinkedHashMap<String, WorkspacePreCommitListener>());

	/**
	 * The save listeners.
	 */
	private final Map<Integer, List<WorkspaceSaveListener>> saveListeners = CollectionFactory
			.newSynchronizedMap();

	/**
	 * The delete listeners.
	 */
	private final Map<Integer, List<WorkspaceDeleteListener>> deleteListeners = CollectionFactory
			.newSynchronizedMap();

	/** To prevent cyclical dependencies this is a tripwire.
	 * When the count for a given BE reaches this value the dependency is considered cyclical
	 */
	private final static Integer CYCLICAL_LIMIT = new Integer(10000);

	//======================================================================
	// CLASS METHODS
	//======================================================================

	/**
	 * Loads the configured listener class names once.
	 *
	 */
	static synchronized public void init() {
		if (logger.isInfoEnabled())
			logger.info(">> init, inited is" + inited);
		if (!inited) {
			parseOutListeners("Workspace.SaveListeners", Integer.class,
					configuredSaveListenersClassNames);
			parseOutListeners("Workspace.DeleteListeners", Integer.class,
					configuredDeleteListenersClassNames);
			parseOutListeners("Workspace.PreCommitListeners", String.class,
					configuredPreCommitListenersClassNames);
		}
		// Set even when the block above was skipped; if parsing throws, the flag stays false and
		// the next call retries on maps that may already be partly filled.
		inited = true;
	}

	/**
	 * Parses the outListeners. The Listeners are stored is a map
	 * [Integer classId, String[0..n]] or [String listenerId, String[0..n]]. The
	 * parser generates the class names and sets up the map on indexed by class
	 * or name as appropriate. As a side effect every class id used as a key is
	 * registered for original attribute tracking.
	 *
	 * @param listenerCategory
	 *            the listener category
	 * @param keyClass
	 *            the key class
	 * @throws TaException
	 *             the tA exception
	 * @param listenerMap
	 *            the map that receives the class names
	 *
	 */
	private static void parseOutListeners(String listenerCategory, Class keyClass,
			Map listenerMap) throws TaException {
		if (logger.isInfoEnabled())
			logger.info(">>parseOutListeners(" + "listenerCategory=" + listenerCategory
					+ ", keyClass=" + keyClass + ")");
		ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
		Object[] listenerClassIds = reader.getProperties(listenerCategory);
		for (Object listenerClassId : listenerClassIds) {
			String classId = (String) listenerClassId;
			String listenerString = reader.getString(listenerCategory, classId);
			List classNamesAsList = new ArrayList();
			// A comma at index 0 fails this test, so such a value is kept whole as one class name
			// and then fails the class check below.
			if (listenerString.indexOf(',') > 0) {
				StringTokenizer st = new StringTokenizer(listenerString, ",");
				while (st.hasMoreTokens()) {
					String listener = st.nextToken().trim();
					classNamesAsList.add(listener);
				}
			} else {
				classNamesAsList.add(listenerString.trim());
			}
			String[] classNamesAsArray = new String[classNamesAsList.size()];
			classNamesAsList.toArray(classNamesAsArray);
			/**
			 * Check that all the classes exist at configuration time to prevent
			 * failure after any save or delete events.
			 */
			String[] classNamesToCheck = classNamesAsArray;
			for (String cname : classNamesToCheck) {
				try {
					// The instance is discarded; this only proves the class loads and has a usable
					// no-argument constructor, so a bad name fails at startup rather than during a
					// save or delete.
					Object o = Class.forName(cname).newInstance();
				} catch (Exception e) {
					LocalizedMessage lm = new LocalizedMessage("WS_LISTENER_CLASS_NOT_FOUND",
							cname);
					throw new TaException(lm);
				}
			}
			if (keyClass.equals(Integer.class)) {
				// A configured class id expands to every id in its ClassIdCollection, and each
				// gets the same class-name array and original attribute tracking.
				ClassIdCollection coll = new ClassIdCollection(classId);
				Set allClassIds = coll.getAllClassIds();
				Iterator iter = allClassIds.iterator();
				while (iter.hasNext()) {
					String innerClassId = iter.next().toString();
					OriginalAttributesTrackingConfig.addClass(new Integer(innerClassId));
					listenerMap.put(Integer.valueOf(innerClassId), classNamesAsArray);
				}

			} else {
				// Pre-commit entries are stored under the raw property name with no expansion.
				listenerMap.put(classId, classNamesAsArray);
			}
		}
		if (logger.isInfoEnabled())
			logger.info("<<parseOutListeners(), return="
					+ mapToStringBuffer(listenerMap).toString() + ")");
	}

	//=============================================================================
	// constructor and initialization methods INSTANCE METHODS
	//=============================================================================

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#addWorkspacePreCommitListener(com.brivelio.ta.persistence.event.WorkspacePreCommitListener)
	 */
	@Override
	public boolean addWorkspacePreCommitListener(WorkspacePreCommitListener wcl) {
		if (logger.isInfoEnabled())
			logger.info(">> addWorkspacePreCommitListener(wcl=" + wcl + ")");
		WorkspaceStatus wsStatus = this.workspace.getStatus();
		// Listeners cannot be registered while pre-commit listeners are being fired.
		if (WorkspaceStatus.STATUS_PRECOMMITTING.equals(wsStatus)) {
			throw new WorkspaceCallbackException("WS_NOT_ALLOWED_PRECOMMITLISTENER");
		}
		// Keyed by pre-commit name, so a second listener with the same name replaces the first
		// instead of adding to it.
		preCommitListeners.put(wcl.getPreCommitName(), wcl);
		return true;
	}

	/**
	 * Creates the event source for the given workspace.
	 *
	 * @param ws the ws
	 */
	public WorkspaceEventSourceImpl(Workspace ws) {
		if (logger.isInfoEnabled())
			logger.info(">> WorkspaceEventSourceImpl(ws=" + ws + ")");
		workspace = ws;
		// This check is unsynchronized; init() itself is synchronized and checks the flag again,
		// so concurrent constructors load the configuration only once.
		if (!inited) {
			init();
		}
		addConfiguredListeners();
	}

	/**
	 * Creates the listener instances for the class names that were
	 * configured at start up.
	 */
	private void addConfiguredListeners() {
		if (logger.isInfoEnabled())
			logger.info(">> addConfiguredListeners()");
		addConfiguredListeners(configuredSaveListenersClassNames, saveListeners, true);
		addConfiguredListeners(configuredDeleteListenersClassNames, deleteListeners, true);
		addConfiguredListeners(configuredPreCommitListenersClassNames, preCommitListeners, false);
		if (logger.isInfoEnabled())
			logger.info("<< addConfiguredListeners()");
	}

	/**
	 * Instantiates the configured listener classes and stores them under their
	 * key, as a list when lists are allowed, otherwise only the first instance.
	 *
	 * @param mapConfiguredListenersClassNames the configured class names by key
	 * @param mapToSaveListenerInstances the map to save listener instances
	 * @param allowsList whether a list of instances is stored per key
	 */
	private void addConfiguredListeners(Map mapConfiguredListenersClassNames,
			Map mapToSaveListenerInstances, boolean allowsList) {
		// keySet() on a map is never null, so this test always passes.
		if (mapConfiguredListenersClassNames.keySet() != null) {
			Iterator keyIt = mapConfiguredListenersClassNames.keySet().iterator();
			while (keyIt.hasNext()) {
				Object key = keyIt.next();
				String[] classNames = (String[]) mapConfiguredListenersClassNames.get(key);
				EventListener[] subConfiguredObjects = new EventListener[classNames.length];
				for (int i = 0; i < classNames.length; i++) {
					String classname = classNames[i];
					try {
						// Instantiation needs a public no-argument constructor; any failure is
						// rethrown as WS_LISTENER_CLASS_NOT_FOUND with the cause attached.
						Object o = Class.forName(classname).newInstance();
						subConfiguredObjects[i] = (EventListener) o;
					} catch (Exception e) {
						LocalizedMessage lm = new LocalizedMessage(
								"WS_LISTENER_CLASS_NOT_FOUND", classname);
						throw new TaException(e, lm);
					}
				}
				if (allowsList) {
					List objects = new ArrayList();
					objects.addAll(Arrays.asList(subConfiguredObjects));
					// Each workspace gets new instances, so configured listeners hold no state
					// shared between workspaces.
					mapToSaveListenerInstances.put(key, objects);
				} else {
					// Pre-commit listeners are keyed by name and only one instance is kept per
					// name, so any further configured class names for that name are instantiated
					// but dropped.
					mapToSaveListenerInstances.put(key, subConfiguredObjects[0]);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#addWorkspaceSaveListener(com.brivelio.ta.persistence.event.WorkspaceSaveListener)
	 */
	@Override
	public boolean addWorkspaceSaveListener(WorkspaceSaveListener wsl) {
		if (logger.isInfoEnabled())
			logger.info(">> addWorkspaceSaveListener(wsl=" + wsl + ")");
		// Listeners are indexed by their business entity class id, so handleSave fires them only
		// for BOs whose getClassId() matches exactly.
		Integer classId = new Integer(wsl.getAssociatedBusinessEntityClassId());
		List<WorkspaceSaveListener> listeners = null;
		// A missing key gets a new list, so later listeners for the same class id add to that
		// list.
		if (saveListeners.containsKey(classId)) {
			listeners = saveListeners.get(classId);
		} else {
			listeners = new ArrayList<WorkspaceSaveListener>();
			saveListeners.put(classId, listeners);
		}
		listeners.add(wsl);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#addWorkspaceDeleteListener(com.brivelio.ta.persistence.event.WorkspaceDeleteListener)
	 */
	@Override
	public boolean addWorkspaceDeleteListener(WorkspaceDeleteListener wdl) {
		if (logger.isInfoEnabled())
			logger.info(">> addWorkspaceDeleteListener(wdl=" + wdl + ")");
		Integer classId = new Integer(wdl.getAssociatedBusinessEntityClassId());
		List<WorkspaceDeleteListener> listeners = null;
		if (deleteListeners.containsKey(classId)) {
			listeners = deleteListeners.get(classId);
		} else {
			listeners = new ArrayList<WorkspaceDeleteListener>();
			deleteListeners.put(classId, listeners);
		}
		listeners.add(wdl);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#containsWorkspacePreCommitListener(com.brivelio.ta.persistence.event.WorkspacePreCommitListener)
	 */
	@Override
	public boolean containsWorkspacePreCommitListener(WorkspacePreCommitListener wcl) {
		boolean returnValue = preCommitListeners.containsKey(wcl.getPreCommitName());
		if (logger.isInfoEnabled())
			logger.info("<< containsWorkspacePreCommitListener(wcl=" + wcl
					+ "), return=" + returnValue);
		return returnValue;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#containsWorkspaceSaveListener(java.lang.Integer)
	 */
	@Override
	public boolean containsWorkspaceSaveListener(Integer classId) {
		boolean returnValue = saveListeners.containsKey(classId);
		if (logger.isInfoEnabled())
			logger.info("<< containsWorkspaceSaveListener(classId=" + classId
					+ "), return=" + returnValue);
		return returnValue;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#containsWorkspaceDeleteListener(java.lang.Integer)
	 */
	@Override
	public boolean containsWorkspaceDeleteListener(Integer classId) {
		boolean returnValue = deleteListeners.containsKey(classId);
		if (logger.isInfoEnabled())
			logger.info("<< containsWorkspaceDeleteListener(classId=" + classId
					+ "), return=" + returnValue);
		return returnValue;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#containsWorkspacePreCommitListener(java.lang.String)
	 */
	@Override
	public boolean containsWorkspacePreCommitListener(String name) {
		boolean returnValue = preCommitListeners.containsKey(name);
		if (logger.isInfoEnabled())
			logger.info("<< containsWorkspacePreCommitListener(name=" + name
					+ "), return=" + returnValue);
		return returnValue;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspacePreCommitListener(com.brivelio.ta.persistence.event.WorkspacePreCommitListener)
	 */
	@Override
	public boolean removeWorkspacePreCommitListener(WorkspacePreCommitListener wcl) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspacePreCommitListener(wcl=" + wcl + ")");
		boolean removed = false;
		String type = wcl.getPreCommitName();
		if (preCommitListeners.containsKey(type)) {
			preCommitListeners.remove(type);
			removed = true;
		} else {
			removed = false;
		}

		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspacePreCommitListener() return=" + removed + ")");

		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspacePreCommitListener(java.lang.String)
	 */
	@Override
	public boolean removeWorkspacePreCommitListener(String name) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspacePreCommitListener(name=" + name + ")");
		boolean removed = false;
		if (preCommitListeners.containsKey(name)) {
			preCommitListeners.remove(name);
			removed = true;
		} else {
			removed = false;
		}

		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspacePreCommitListener() return=" + removed + ")");

		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspaceSaveListener(com.brivelio.ta.persistence.event.WorkspaceSaveListener)
	 */
	@Override
	public boolean removeWorkspaceSaveListener(WorkspaceSaveListener wsl) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspaceSaveListener(wsl=" + wsl + ")");
		boolean removed = false;
		Integer type = new Integer(wsl.getAssociatedBusinessEntityClassId());
		if (saveListeners.containsKey(type)) {
			List<WorkspaceSaveListener> listeners = saveListeners.get(type);
			// Returns true whenever the class id has an entry, even if this listener was not in
			// the list. An emptied list stays registered, so containsWorkspaceSaveListener still
			// reports true.
			listeners.remove(wsl);
			removed = true;
		} else {
			removed = false;
		}
		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspaceSaveListener(), return =" + removed);
		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspaceSaveListener(java.lang.Integer)
	 */
	@Override
	public boolean removeWorkspaceSaveListener(Integer classId) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspaceSaveListener(classId=" + classId + ")");
		boolean removed = false;
		if (saveListeners.containsKey(classId)) {
			// Removes every listener for the class id, including configured ones.
			saveListeners.remove(classId);
			removed = true;
		} else {
			removed = false;
		}
		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspaceSaveListener(), return =" + removed);
		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspaceDeleteListener(com.brivelio.ta.persistence.event.WorkspaceDeleteListener)
	 */
	@Override
	public boolean removeWorkspaceDeleteListener(WorkspaceDeleteListener wdl) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspaceDeleteListener(wdl=" + wdl + ")");
		boolean removed = false;
		Integer type = new Integer(wdl.getAssociatedBusinessEntityClassId());
		if (this.deleteListeners.containsKey(type)) {
			List<WorkspaceDeleteListener> listeners = deleteListeners.get(type);
			// Same rule as for save listeners: true whenever the class id has an entry, and an
			// emptied list stays.
			listeners.remove(wdl);
			removed = true;
		} else {
			removed = false;
		}
		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspaceSaveListener(), return =" + removed);
		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspaceDeleteListener(java.lang.Integer)
	 */
	@Override
	public boolean removeWorkspaceDeleteListener(Integer classId) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspaceDeleteListener(classId=" + classId + ")");
		boolean removed = false;
		if (deleteListeners.containsKey(classId)) {
			// Removes every delete listener for the class id, including configured ones.
			deleteListeners.remove(classId);
			removed = true;
		} else {
			removed = false;
		}
		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspaceSaveListener(), return =" + removed);
		return removed;
	}

	// ============================================================================
	// INSTANCE METHODS
	// ============================================================================

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventController#handlePreCommit()
	 */
	@Override
	public void handlePreCommit() {
		if (logger.isInfoEnabled())
			logger.info(">>handlePreCommit()");
		long startTime = System.currentTimeMillis();

		firePreCommitEventListeners();

		// No BOs may enter or change in the workspace while the BO
		// prePersist and preDelete callbacks run.
		workspace.setReadOnly(true);
		try {
			handleBOPrePersist();

			handleBOPreDelete();
		} finally {
			// The read-only flag is cleared on normal return and also when a prePersist or
			// preDelete callback throws.
			workspace.setReadOnly(false);
		}

		long lastCommitTime = System.currentTimeMillis() - startTime;
		totalPreCommitTime += lastCommitTime;
		if (logger.isInfoEnabled())
			logger.info("Total PreCommit =  " + totalPreCommitTime
					+ ", last PreCommite time = " + lastCommitTime + ", Total Save time = "
					+ totalSaveTime + ", Total Delete time = " + totalDeleteTime);

	}

	/**
	 * Gets the pre commit time.
	 *
	 * @return the pre commit time
	 */
	public long getPreCommitTime() {
		return totalPreCommitTime;
	}

	/**
	 * Gets the total save time.
	 *
	 * @return the total save time
	 */
	public long getTotalSavetime() {
		return totalSaveTime;
	}

	/**
	 * Gets the total delete time.
	 *
	 * @return the total delete time
	 */
	public long getTotalDeleteTime() {
		return totalDeleteTime;
	}

	/**
	 * Fire PreCommit listeners. Sorts the preCommitListeners so that
	 * configured listeners run last.
	 */
	private void firePreCommitEventListeners() {
		if (logger.isInfoEnabled())
			logger.info(">>firePreCommitEventForAddedListeners()");
		List<WorkspacePreCommitListener> listeners = new ArrayList(
				preCommitListeners.values());
		// Sorting a copy leaves the registration map untouched. Collections.sort is stable, so
		// listeners added at runtime run first in insertion order, and configured listeners run
		// after them in their own insertion order.
		Collections.sort(listeners, new Comparator<WorkspacePreCommitListener>() {
			@Override
			public int compare(WorkspacePreCommitListener o1, WorkspacePreCommitListener o2) {
				int compare = 0;
				// A listener counts as configured when its class name appears in the configuration
				// for its pre-commit name, so a runtime listener of the same class under that name
				// also sorts last.
				boolean iso1ConfiguredListener = isConfiguredPreCommitListener(o1);
				boolean iso2ConfiguredListener = isConfiguredPreCommitListener(o2);
				if (iso1ConfiguredListener && !iso2ConfiguredListener) {
					compare = 1;
				} else if (!iso1ConfiguredListener && iso2ConfiguredListener) {
					compare = -1;
				}
				return compare;
			}
		});
		WorkspacePreCommitEvent wspe = new WorkspacePreCommitEvent(
				this.workspace);
		for (WorkspacePreCommitListener listener : listeners) {
			listener.preCommitPerformed(wspe);
		}
	}

	/**
	 * Checks if the is a configured pre commit listener.
	 *
	 * @param listener            the listener
	 * @return true, if is configured pre commit listener
	 */
	private boolean isConfiguredPreCommitListener(WorkspacePreCommitListener listener) {
		boolean isConfiguredListener = false;
		String preCommitListenerName = listener.getPreCommitName();
		boolean isPreCommitNameContained = configuredPreCommitListenersClassNames
				.containsKey(listener.getPreCommitName());
		if (isPreCommitNameContained) {
			String[] configListenerClassNames = configuredPreCommitListenersClassNames
					.get(preCommitListenerName);
			if (configListenerClassNames != null) {
				List<String> configuredClassNames = Arrays.asList(configListenerClassNames);
				isConfiguredListener = configuredClassNames.contains(listener.getClass()
						.getName());
			}
		}
		return isConfiguredListener;
	}

	/**
	 * Removes all listeners from internal collections.
	 */
	@Override
	public void clearAllListeners() {
		// This empties every listener map, including the configured instances; only reset() adds
		// them back.
		deleteListeners.clear();
		preCommitListeners.clear();
		saveListeners.clear();
		this.postCommitListeners.clear();
	}

	/**
	 * Reset.
	 */
	@Override
	public void reset() {
		// Clearing the cycle counters means repeats counted before reset no longer count toward
		// the limit.
		clearAllListeners();
		deleteEventsInProgress.clear();
		saveEventsInProgress.clear();
		totalDeleteTime = 0;
		totalSaveTime = 0;
		totalPreCommitTime = 0;
		// Configured listeners are recreated with new instances after the clear; listeners added
		// at runtime are lost.
		addConfiguredListeners();
	}

	/**
	 * Handles save by firing all registered save listeners.
	 *
	 * @param be            the BO being saved
	 */
	@Override
	public void handleSave(TaBusinessEntity be) {
		if (logger.isInfoEnabled())
			logger.info(">>handleSave(be=" + be + ")");
		long startTime = System.currentTimeMillis();
		checkForCyclicalEvent(be, this.saveEventsInProgress);
		fireSavedListeners(be);
		long lastSaveTime = System.currentTimeMillis() - startTime;

		totalSaveTime += lastSaveTime;
		if (logger.isDebugEnabled())
			logger.info("Save event handling took" + lastSaveTime);
	}

	/**
	 * Fires the Listeners for the given Save object.
	 *
	 * @param be
	 *            TaBusinessEntity that generated this event.
	 */
	private void fireSavedListeners(TaBusinessEntity be) {
		if (logger.isInfoEnabled())
			logger.info(">>fireSaveEventForAddedListeners()");
		// Only listeners registered under this exact class id fire; ids covered by a configured
		// ClassIdCollection were expanded at load time.
		Integer key = new Integer(be.getClassId());
		if (saveListeners.containsKey(key)) {
			// Copying the list lets a listener add or remove save listeners for this class id
			// without disturbing the loop below.
			List<WorkspaceSaveListener> listeners = new ArrayList(this.saveListeners
					.get(key));
			// Same stable ordering as for pre-commit: runtime listeners first, configured ones
			// last.
			Collections.sort(listeners, new Comparator<WorkspaceSaveListener>() {
				@Override
				public int compare(WorkspaceSaveListener o1, WorkspaceSaveListener o2) {
					int compare = 0;
					boolean iso1Configured = isSavedConfiguredListener(o1);
					boolean iso2Configured = isSavedConfiguredListener(o2);

					if (iso1Configured && !iso2Configured) {
						compare = 1;
					} else if (!iso1Configured && iso2Configured) {
						compare = -1;
					}
					return compare;
				}
			});
			WorkspaceSaveEvent wseo = new WorkspaceSaveEvent(workspace, be);
			for (WorkspaceSaveListener listener : listeners) {
				listener.workspaceSavePerformed(wseo);
			}
		}
	}

	/**
	 * Indicates whether this is a preconfigured save listener instance.
	 *
	 * @param listener the listener
	 * @return true, if is saved configured listener
	 */
	private boolean isSavedConfiguredListener(WorkspaceSaveListener listener) {
		// The class id is looked up by value; an id with no configured names yields null and the
		// listener counts as not configured.
		String[] cofigClassNames = configuredSaveListenersClassNames.get(listener
				.getAssociatedBusinessEntityClassId());
		boolean isConfigured = false;
		if (cofigClassNames != null) {
			List<String> configListeners = Arrays.asList(cofigClassNames);
			String saveListenerClassName = listener.getClass().getName();
			isConfigured = configListeners.contains(saveListenerClassName);
		}
		return isConfigured;
	}

	/**
	 * Checks whether the infinite cyclical event detection has occurred. If so
	 * then an exception is thrown.
	 *
	 * @param be
	 *            the be that needs to be checked.
	 * @param eventsInProgress
	 *            the events in progress
	 * @throws TaException
	 *             the tA exception that gets thrown on the cyclical dependency
	 */
	private void checkForCyclicalEvent(TaBusinessEntity be,
			Map<Oid, Integer> eventsInProgress) {
		if (logger.isInfoEnabled())
			logger.info(">>checkForCyclicalEvent(be=" + be + "eventsInProgress="
					+ mapToStringBuffer(eventsInProgress).toString() + ")");
		Oid oid = be.getOid();
		if (eventsInProgress.containsKey(oid)) {
			/*
			 * The same BE is handled again; count the repeats and fail once
			 * the limit is reached.
			 */
			Integer counter = eventsInProgress.get(oid);
			// The counter starts at 0 on the first event and grows by one per repeat, so with a
			// limit of 10000 the exception is raised on the 10002nd event for the same Oid.
			// equals() compares values, so the fresh Integer instances still match the limit.
			if (counter.equals(CYCLICAL_LIMIT)) {
				LocalizedMessage lm = new LocalizedMessage("WS_CYCLICAL_DETECTION", oid
						.toString());
				throw new TaException(lm);
			} else {
				int i = counter.intValue();
				eventsInProgress.put(oid, new Integer(++i));
			}
		} else {
			// First event for this BE.
			eventsInProgress.put(oid, new Integer(0));
		}
	}

	/**
	 * Handle delete.
	 *
	 * @param be
	 *            TaBusinessEntity that was deleted.
	 */
	@Override
	public void handleDelete(TaBusinessEntity be) {
		if (logger.isInfoEnabled())
			logger.info(">>handleDelete(be=" + be + ")");
		long startTime = System.currentTimeMillis();
		checkForCyclicalEvent(be, this.deleteEventsInProgress);
		fireDeleteListeners(be);
		long lastDeleteTime = System.currentTimeMillis() - startTime;
		totalDeleteTime += lastDeleteTime;
		if (logger.isInfoEnabled())
			logger.debug("Delete event handling took" + lastDeleteTime);
	}

	/**
	 * Fire delete event for added listeners.
	 *
	 * @param be
	 *            the be that was deleted.
	 */
	private void fireDeleteListeners(TaBusinessEntity be) {
		if (logger.isInfoEnabled())
			logger.info(">>fireDeleteEventForAddedListeners(be=" + be + ")");
		Integer key = new Integer(be.getClassId());
		if (deleteListeners.containsKey(key)) {
			// Copied and ordered the same way as the save listeners.
			List<WorkspaceDeleteListener> listeners = new ArrayList(this.deleteListeners
					.get(key));
			Collections.sort(listeners, new Comparator<WorkspaceDeleteListener>() {
				@Override
				public int compare(WorkspaceDeleteListener o1, WorkspaceDeleteListener o2) {
					int compare = 0;
					boolean iso1ConfiguredListener = isDeleteConfiguredListener(o1);
					boolean iso2ConfiguredListener = isDeleteConfiguredListener(o2);
					if (iso1ConfiguredListener && !iso2ConfiguredListener) {
						compare = 1;
					} else if (!iso1ConfiguredListener && iso2ConfiguredListener) {
						compare = -1;
					}
					return compare;
				}
			});

			WorkspaceDeleteEvent wsde = new WorkspaceDeleteEvent(this.workspace, be);
			for (WorkspaceDeleteListener listener : listeners) {
				listener.workspaceDeletePerformed(wsde);
			}
		}

	}

	/**
	 * Indicates whether this is a preconfigured delete listener instance.
	 *
	 * @param listener the listener
	 * @return true, if is delete configured listener
	 */
	private boolean isDeleteConfiguredListener(WorkspaceDeleteListener listener) {
		String[] configuredClassNames = configuredDeleteListenersClassNames.get(listener
				.getAssociatedBusinessEntityClassId());
		boolean isConfigured = false;
		if (configuredClassNames != null) {
			List<String> configListeners = Arrays.asList(configuredClassNames);
			String saveListenerClassName = listener.getClass().getName();
			isConfigured = configListeners.contains(saveListenerClassName);
		}
		return isConfigured;
	}

	//=======================================================================================================
	//  PRIVATE UTILITY METHODS
	//=======================================================================================================
	/**
	 * Cheap and dirty way to view a listener map; String[] values are
	 * listed entry by entry.
	 *
	 * @param map
	 *            the map to stringify
	 * @return the string buffer
	 */
	private static StringBuffer mapToStringBuffer(Map map) {
		StringBuffer sb = new StringBuffer();
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			Object value = map.get(key);
			// String[] values have no readable toString, so they are listed element by element;
			// any other value uses its own toString.
			if (value instanceof String[]) {
				sb.append("key=" + key);
				String[] values = (String[]) value;
				for (int i = 0; i < values.length; i++) {
					sb.append(",value (" + i + ")=" + values[i]);
				}
			} else {
				sb.append("key=" + key + ", value=" + value);
			}
			if (keys.hasNext()) {
				sb.append(",");
			}
		}
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#addWorkspacePostCommitListener(com.brivelio.ta.persistence.event.WorkspacePostCommitListener)
	 */
	@Override
	public boolean addWorkspacePostCommitListener(WorkspacePostCommitListener wpcl) {
		if (logger.isInfoEnabled())
			logger.info(">> addWorkspacePostCommitListener(wpcl=" + wpcl + ")");
		// A null class id is also a valid key here, because the backing LinkedHashMap accepts null
		// keys.
		Integer key = wpcl.getAssociatedBusinessEntityClassId();
		if (!this.postCommitListeners.containsKey(key)) {
			List<WorkspacePostCommitListener> value = new ArrayList<WorkspacePostCommitListener>();
			this.postCommitListeners.put(key, value);
		}
		this.postCommitListeners.get(key).add(wpcl);

		return true;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#containsWorkspacePostCommitListener(java.lang.Integer)
	 */
	@Override
	public boolean containsWorkspacePostCommitListener(Integer classId) {
		boolean listenerContained = postCommitListeners.containsKey(classId);
		if (logger.isInfoEnabled())
			logger.info("<< containsWorkspacePostCommitListener(listenerName=" + classId
					+ "), return = " + listenerContained);
		return listenerContained;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspacePostCommitListener(java.lang.Integer)
	 */
	@Override
	public boolean removeWorkspacePostCommitListener(Integer listenerName) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspacePostCommitListener(listenerName=" + listenerName
					+ ")");
		boolean removed = false;
		if (containsWorkspacePostCommitListener(listenerName)) {
			// Removes the whole list of post-commit listeners for this class id.
			postCommitListeners.remove(listenerName);
			removed = true;
		}
		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspacePreCommitListener() return=" + removed + ")");

		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventSource#removeWorkspacePostCommitListener(com.brivelio.ta.persistence.event.WorkspacePostCommitListener)
	 */
	@Override
	public boolean removeWorkspacePostCommitListener(WorkspacePostCommitListener pcl) {
		if (logger.isInfoEnabled())
			logger.info(">> removeWorkspacePostCommitListener(pcl=" + pcl + ")");
		boolean removed = false;
		Integer type = pcl.getAssociatedBusinessEntityClassId();
		if (containsWorkspacePostCommitListener(type)) {
			List<WorkspacePostCommitListener> listeners = this.postCommitListeners
					.get(type);
			// Returns true whenever the class id has an entry, whether or not this listener was in
			// the list.
			listeners.remove(pcl);
			removed = true;
		}

		if (logger.isInfoEnabled())
			logger.info("<< removeWorkspacePreCommitListener() return=" + removed + ")");

		return removed;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.event.WorkspaceEventController#handlePostCommit()
	 */
	@Override
	public void handlePostCommit() {
		if (logger.isInfoEnabled())
			logger.info(">> handlePostCommit()");
		// The field is final and initialized, so this test always passes.
		if (postCommitListeners != null) {
			Iterator<List<WorkspacePostCommitListener>> pclValues = this.postCommitListeners
					.values().iterator();
			WorkspacePostCommitEvent postCommitEvent = new WorkspacePostCommitEvent(
					this.workspace);
			List<WorkspacePostCommitListener> pclList = null;
			while (pclValues.hasNext()) {
				pclList = pclValues.next();
				// Listeners are called in class-id insertion order, then in insertion order within
				// each id. Every listener gets the same event regardless of its class id. The live
				// list is iterated, so a listener that changes its own list during the call can
				// trigger a ConcurrentModificationException.
				for (WorkspacePostCommitListener listener : pclList) {
					listener.postCommitPerformed(postCommitEvent);
				}
			}
		}
		if (logger.isInfoEnabled())
			logger.info("<< handlePostCommit()");
	}

	/**
	 * Do bo pre persist.
	 *
	 * @throws WorkspaceCallbackException
	 *             the workspace callback exception
	 */
	private void handleBOPrePersist() throws WorkspaceCallbackException {
		if (logger.isInfoEnabled())
			logger.info(">>doBOPrePersist()");

		// Both lists span all savepoints. The delete list is read once here, so only deletes
		// already present before prePersist starts are taken into account.
		List<TaBusinessEntity> boToPrePersist = workspace.getAllSavesForAllSavepoints();
		List<TaBusinessEntity> boToPreDelete = workspace.getDeletesAllSavepoints();

		for (TaBusinessEntity bo : boToPrePersist) {
			try {
				BusinessEntity boImpl = PersistenceUtils.checkObject(bo);
				if (this.runPrePersist(bo, boToPreDelete)) {
					boImpl.prePersist();
				}
			} catch (Throwable e) {
				// Any Throwable, including Errors, stops the loop at the first failing BO and is
				// wrapped with that BO in the message.
				throw new WorkspaceCallbackException(e, "There was an error prePersisting "
						+ bo);
			}
		}
		if (logger.isInfoEnabled())
			logger.info(">>doBOPrePersist()");
	}

	/**
	 * Run the prePersist callback under certain conditions. Avoids running the
	 * prePersist callback for a new BO which was created and then deleted. The
	 * same for a detached BO.
	 *
	 * @return true, if run prePersist callback
	 */
	private boolean runPrePersist(TaBusinessEntity bo, List<TaBusinessEntity> boToPreDelete) {

		// New BOs that are also scheduled for delete are skipped, because they were created and
		// deleted in the same workspace. Detached BOs are always skipped.
		return (bo.isPersistent() || isTransientAndNotToBeDeleted(bo, boToPreDelete))
				&& !isDetached(bo);
	}

	/**
	 * Checks if the BO is transient and not be deleted.
	 *
	 * @return true, if is transient and not to be deleted
	 */
	private boolean isTransientAndNotToBeDeleted(TaBusinessEntity bo,
			List<TaBusinessEntity> boToPreDelete) {
		return bo.isTransient()
				&& !boToPreDelete.contains(bo);
	}

	/**
	 * Checks if the BO is Detached .
	 *
	 * @return true, if is detached
	 */
	private boolean isDetached(TaBusinessEntity bo) {
		// A BO counts as detached only while a transaction is on the stack; with depth 0 this is
		// always false.
		return TransactionManager.getTransactionStackDepth() > 0 && EntityHelper
				.isDetached(bo);
	}

	/**
	 * Do bo pre delete.
	 *
	 * @throws WorkspaceCallbackException
	 *             the workspace callback exception
	 */
	private void handleBOPreDelete() throws WorkspaceCallbackException {
		if (logger.isInfoEnabled())
			logger.info(">>doBOPreDelete()");

		List<TaBusinessEntity> deleteBOs = workspace.getDeletesAllSavepoints();

		for (TaBusinessEntity bo : deleteBOs) {
			try {
				BusinessEntity boImpl = PersistenceUtils.checkObject(bo);
				// Only persistent, non-detached BOs get preDelete, so a transient BO that is
				// deleted gets neither callback.
				if (boImpl.isPersistent() && !isDetached(bo))
					boImpl.preDelete();
			} catch (Throwable e) {
				throw new WorkspaceCallbackException(e, "There was an error preDeleting "
						+ bo);
			}
		}
		if (logger.isInfoEnabled())
			logger.info("<<doBOPreDelete()");
	}

}
