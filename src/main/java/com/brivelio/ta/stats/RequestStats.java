package com.brivelio.ta.stats;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is a cache for stats for the current request. It first collects all the
 * stats from the SSIs and wrappers and proxies that are invoked.
 * 
 */
public class RequestStats {
	// logger
	final static Logger logger = Logger.getLogger(LogUtils
			.loggerName(RequestStats.class.getName()));
	final static Logger loggerStartUp = Logger.getLogger(LogUtils
			.loggerNameStartUp(RequestStats.class.getName()));

	private Map<String, Statistics> reqStatsMap = CollectionFactory
			.newConcurrentMap();
	/**
	 * Static, so every RequestStats instance shares one exception tally across all requests.
	 */
	private static Map<Statistics, Integer> exceptionMap = CollectionFactory
			.newConcurrentMap();

	private String TaData;
	private String AppData;
	private String serviceName = null;
	private String serviceMethod = null;
	private long clientRequestStartTime = 0;

	/**
	 * Used by StatsSnapshot class. It appends all the stats it gathered from
	 * the current request to the SnapShot.
	 */
	public List<Statistics> getStatsList() {
		// Returns a snapshot of the current values so callers iterate without holding the map
		// lock.
		return CollectionFactory.newImmutableList(this.reqStatsMap.values());
	}

	/**
	 * Used to add statistics to the appropriate Session SnapShot Cache
	 */
	Map<String, Statistics> getStatsMap() {
		// Hands out the live map; callers that iterate it should lock on it as add does.
		return this.reqStatsMap;
	}

	/**
	 * Returns the stats stored for the given request key.
	 * 
	 * @param key
	 */
	public Statistics getStats(String key) {
		return this.reqStatsMap.get(key);
	}

	/**
	 * Used by StatsSnapshot class. It appends all the exception stats it
	 * gathered from the current request to the SnapShot.
	 */
	public synchronized Map getExceptionsList() {
		return this.exceptionMap;
	}

	public synchronized void addException(Statistics Key, int value) {
		synchronized (exceptionMap) {
		// Keys are matched by reference, not equals(), so a different Statistics object with equal
		// fields starts its own count.
		Iterator it = this.exceptionMap.keySet().iterator();
		boolean found = false;

		/*
		 * Checks whether the Exception with the VMID and MessageName exists in
		 * the Map
		 */

		while (it.hasNext()) {
			Object oldkey = it.next();
			if (oldkey == Key) {
				Integer oldValue = this.exceptionMap.get(oldkey);
				this.exceptionMap.remove(oldkey);
				// Adds to the running count; for example, an existing 3 plus value 2 stores 5.
				Integer newValue = new Integer(oldValue.intValue() + value);
				this.exceptionMap.put(Key, newValue);
				found = true;
			}
		}
		if (!found) {
			Integer countValue = new Integer(value);
			this.exceptionMap.put(Key, countValue);
		}
		}
	}

	public void setTaData(String taData) {
		this.TaData = taData;
	}

	public void setAppData(String appData) {
		this.AppData = appData;
	}

	public String getTaData() {
		return this.TaData;
	}

	public String getAppData() {
		return this.AppData;
	}

	public void updateDataStats(Statistics newStats, Statistics oldStats) {
		// With no old stats the value is written back onto the same object, which leaves it
		// unchanged.
		if (newStats.appData != null) {
			if (oldStats != null)
				oldStats.setAppData(newStats.appData);
			else
				newStats.setAppData(newStats.appData);
		}
		if (newStats.taData != null) {
			if (oldStats != null)
				oldStats.setTaData(newStats.taData);
			else
				newStats.setTaData(newStats.taData);
		}
	}

	/**
	 * Copies counters only when the new stats recorded some persistence activity; the setters add,
	 * so counts accumulate rather than overwrite.
	 */
	public static void updatePersistenceStats(Statistics newStats,
			Statistics oldStats) {
		if (oldStats != null) {
			if (newStats.getCommits() != 0 || newStats.getCustomCommits() != 0
					|| newStats.getReads() != 0
					|| newStats.getReadRels() != 0
					|| newStats.getQueries() != 0
					|| newStats.getCustomQueries() != 0) {
				oldStats.setCommits(newStats.getCommits());
				oldStats.setCustomCommits(newStats.getCustomCommits());
				oldStats.setReads(newStats.getReads());
				oldStats.setReadRels(newStats.getReadRels());
				oldStats.setQueries(newStats.getQueries());
				oldStats.setCustomQueries(newStats.getCustomQueries());
			}
		}
	}

	public void add(Statistics stats) {

		// Fetching the key for the Request Stats Map
		TaContext tactx = TaContext.getCurrentTaContext();
		// Key is context name plus request id, e.g. "sess1_42", the same form
		// Statistics.updateStatistics uses to find it again.
		String key = tactx.getName() + "_" + tactx.getRequestId();
		this.add(key, stats, true);

	}

	/**
	 * Clears all statistic currently stored in this holder.
	 */
	public void clearAllStats() {
		reqStatsMap.clear();
	}

	public void clearStats(String key) {
		this.reqStatsMap.remove(key);
	}

	/**
	 * Adds stats and increments count (when necessary) within the saved context
	 * memory cache.
	 * 
	 * @param key
	 * @param stats
	 * @param update
	 */
	public void add(String key, Statistics stats, boolean update) {
		this.add(key, stats, update, false);
	}

	/**
	 * Adds stats and increments count (when necessary) within the saved context
	 * memory cache.
	 * 
	 * @param key
	 * @param stats
	 * @param update
	 * @param clientResponseTimeIncluded
	 */
	public void add(String key, Statistics stats, boolean update,
			boolean clientResponseTimeIncluded) {
		long serverTime = 0, clientTime = 0;
		long marshallingTime;

		serverTime = stats.getServerResponseTime();
		clientTime = stats.getClientResponseTime();
		marshallingTime = stats.getMarshallingTime();

		if (logger.isInfoEnabled()) {
			logger.info(">>RequestStats.add:  ClientRespTimesIncluded="
					+ clientResponseTimeIncluded + ", Key=" + key
					+ ", ServiceName=" + stats.getServiceName() + ",ServerTime="
					+ serverTime + "ClientRespTime=" + clientTime + ",update="
					+ update + "Current request map size ="
					+ reqStatsMap.size());
		}

		try {

			// Locks the map itself so updateClientResponseStats, which locks the same map, cannot
			// interleave with this check-then-put.
			synchronized (reqStatsMap) {

				// An existing entry under the key is updated in place and the passed stats object
				// is discarded; only the first object for a key is stored.
				if (reqStatsMap.containsKey(key)) {
					Statistics oldStats = reqStatsMap.get(key);

					// With update set, the call count is not incremented; marshalling time and
					// persistence counters accumulate onto the stored stats.
					if (update) {
						oldStats.setMarshallingTime(marshallingTime);
						updatePersistenceStats(stats, oldStats); // stats
																	// rec'ed
																	// during
																	// marshal
																	// (ie
																	// invoke).
						oldStats.updateTotalServerResponseTime(serverTime);// cumulative

					} else {
						oldStats.incNoCalls();
						oldStats.updateTotalServerResponseTime(serverTime);
					}

					this.updateDataStats(stats, oldStats);
					if (logger.isInfoEnabled())
						logger.info("Stats Exist, No Calls After="
								+ oldStats.noCalls + ",ServiceName="
								+ oldStats.getServiceName()
								+ ",TotalServiceResponseTime="
								+ oldStats.getTotalServerResponseTime());
				} else {
					// A new entry counts its first call here, so a stats object built with calls
					// already set ends up one higher.
					stats.incNoCalls();
					// Unmarshalling time in case of "updated" stats is recorded
					// within "stats".
					stats.updateTotalServerResponseTime(serverTime);
					// Client times are recorded only when the caller says they are part of this
					// sample; otherwise they stay at zero.
					if (clientResponseTimeIncluded) {
						stats.incNoClientResponses();
						stats.updateTotalClientResponseTime(clientTime);
					}

					this.updateDataStats(stats, null);

					if (logger.isInfoEnabled())
						logger.info("No Stats Exist, No Calls After "
								+ stats.noCalls + ",ServiceName="
								+ stats.getServiceName() + ",ServerTime"
								+ serverTime);

					reqStatsMap.put(key, stats);
				}
			} // end of synchronized

		} // end of try block
		catch (Exception e) {
			e.printStackTrace();
			if (logger.isEnabledFor(Level.FATAL))
				logger.fatal("Exception caught in ServantHelper", e);
		}
	}

	/**
	 * Resets the Client Request Start Time to 0.
	 */
	public void resetClientRequestStartTime() {
		clientRequestStartTime = 0;
	}

	/**
	 * Stores the Client Request Start Time as the start of the redirects, and
	 * not the later ajax calls.
	 */
	public void setClientRequestStartTime(long startTime) {
		if (clientRequestStartTime == 0 || startTime < clientRequestStartTime) {
			clientRequestStartTime = startTime;
		}
	}

	/**
	 * The Start time of the request i.e. when the client connection was
	 * established
	 */
	public long getClientRequestStartTime() {

		// Lazily fixes the start to the first read when nothing was set, so repeated calls return
		// the same value until reset.
		if (clientRequestStartTime == 0) {
			clientRequestStartTime = System.currentTimeMillis();
		}
		return clientRequestStartTime;
	}

}
