/*
 * StatsSnapshot gathers per-request Statistics into static collections that every caller shares.
 * The list merges entries that compare equal, the exception map sums counts per VMID and exception
 * type, and the alert map sums counts per VMID and alert type. addStatisticsFromTaContext moves a
 * context's RequestStats into the list one add at a time and then clears them. The getters return
 * the live collections, not copies.
 */
package com.brivelio.ta.stats;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the current snapshot of statistics to be sent to the database.
 *
 */
public class StatsSnapshot {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(StatsSnapshot.class.getName()));
	private static List<Statistics> list = new ArrayList<Statistics>();
	private static Map<Statistics, Integer> exceptionMap = new HashMap<Statistics, Integer>();
	private static ConcurrentHashMap<Statistics, Integer> alertsMap = new ConcurrentHashMap<Statistics, Integer>();
        private static List persistenceList = new ArrayList();
        
	public static synchronized Map<Statistics, Integer> getExceptionsList() {
		return exceptionMap;
	}
    
	public static synchronized List<Statistics> getList() {
		return list;
	}

	public static synchronized ConcurrentHashMap<Statistics, Integer> getAlerts() {
		return alertsMap;
	}

        public static synchronized List getPersistenceList() {
                return persistenceList;
        }
        
        /**
         * A stored key with the same VMID and alert type takes the summed count. For example, an
         * old count of 3 plus a value of 2 gives 5. A null old count counts as 0. With no match,
         * the given object becomes a new key.
         */
        public static synchronized void addAlerts(Statistics statistics, int value) {
		Iterator it = getAlerts().keySet().iterator();
		boolean containsAlert = false;
		while (it.hasNext()) {
			Statistics oldkey = (Statistics) it.next();
			if (oldkey.getVMID() == statistics.getVMID()
					&& oldkey.getAlertType() == statistics.getAlertType()) {

				Integer oldValue = getAlerts().get(oldkey);
				if (oldValue == null) {
					oldValue = 0;
				}
				value += oldValue;

				getAlerts().put(oldkey, value);
				containsAlert = true;

			}
		}
		if (containsAlert == false) {
			Integer countValue = new Integer(value);
			getAlerts().put(statistics, countValue);
		}

	}
    
	/**
	 * A matching key is one with the same VMID and a case-insensitive equal exception type. Each
	 * matching key is removed through the iterator, and its count is folded into value. The sum is
	 * then stored under the new Key. For example, an old count of 4 plus a value of 1 leaves Key
	 * mapped to 5.
	 */
	public static synchronized void addException(Statistics Key, int value) {
		Iterator it = exceptionMap.keySet().iterator();
		Integer oldValue = new Integer(0);
        
		while(it.hasNext()) {
			Statistics oldkey = (Statistics) it.next();
			if (oldkey.getVMID() == Key.getVMID()
					&& oldkey.getExceptionType().equalsIgnoreCase(Key.getExceptionType())) {
				oldValue = exceptionMap.get(oldkey);
				value += oldValue;
				it.remove();
			}
		}
		Integer countValue = new Integer(value);
		exceptionMap.put(Key, countValue);
	}
    
	/**
	 * Matching relies on Statistics.equals. A match is merged into the stored entry: the data
	 * strings are joined with a comma, and the counters and times are combined. Marshalling time
	 * is replaced only when the new value is nonzero. Persistence counts are merged only if any of
	 * them is nonzero.
	 */
	public static synchronized void add(Statistics stats) {
		if (logger.isInfoEnabled())
			logger.info(">> add(stats=" + stats + ")");
		Statistics oldStats = null;
        
		try {
			if (getList().contains(stats)) {
				int index = list.indexOf(stats);
				oldStats = list.get(index);
				if (stats.taData != null) {
					oldStats.taData +=	 "," + stats.taData;
				}
				if(stats.appData != null) {
					oldStats.appData += "," + stats.appData;
				}
		        
				oldStats.appendNoCalls(stats.noCalls);
				oldStats.updateTotalServerResponseTime(stats.getTotalServerResponseTime());
				oldStats.appendNoClientResponses(stats.noClientResponses);
				oldStats.updateTotalClientResponseTime(stats.getTotalClientResponseTime());
				if (stats.getMarshallingTime() != 0) {
					oldStats.setMarshallingTime(stats.getMarshallingTime());
				}
				if(stats.getCommits() != 0 || stats.getCustomCommits() != 0 ||
						stats.getReads() != 0 || stats.getReadRels() != 0 ||
						stats.getQueries() != 0 || stats.getCustomQueries() != 0) {
					RequestStats.updatePersistenceStats(stats, oldStats);
				}
			}
			else {                  
				// The stored entry no longer refers to the thread that recorded it.
				stats.setThread(null);
				getList().add(stats);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isEnabledFor(Level.FATAL)) {
				logger.fatal("Exception caught trying to add stats to StatsSnapshot", e);
			}
		}
		if (logger.isInfoEnabled())
			logger.info("<< add()");
	}

	/**
	 * Appends any stats contained in the TaContext to the local list.
	 * @param tacontext
	 */
	public static void addStatisticsFromTaContext(TaContext tacontext) {         
		RequestStats serviceStats = tacontext.getServiceStats();
		List<Statistics> list = serviceStats.getStatsList();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Statistics stats = (Statistics)it.next();
			add(stats);
		}
		// Clearing happens after every entry has been added. This stops a later call from adding
		// the same stats again.
		serviceStats.clearAllStats();
	}
}
