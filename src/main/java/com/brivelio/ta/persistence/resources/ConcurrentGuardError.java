package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedError;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is here to hold relevant information when concurrent update exception occurs.
 * This holds DBUpdateTime  from Persistence
 * CG last update time from BO
 * lastMemoryRefresh  from BO
 */
public class ConcurrentGuardError extends LocalizedError {
	
	/**
	 * Constructing the error logs at ERROR level, even if the caller handles it later.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConcurrentGuardError.class.getName()));
	
	private DateTime dbUpdateTime;					//stamp in the CG from Persistence
	
	private DateTime concurrentGuardLastUpdateSession;	//stamp in the CG from BO
	
	private DateTime lastMemoryRefresh;				// Highest DBUpdateTime when the View was loaded
	
	private TaBusinessEntity concurrentGuard;		// The BO that has conflicting concurrent guard time stamp
	
	/**
	 * This form leaves dbUpdateTime and concurrentGuardLastUpdateSession null, so callers of their
	 * getters must allow for null.
	 */
	public ConcurrentGuardError(LocalizedMessage lsm, DateTime lastMemoryRefresh, TaBusinessEntity concurrentGuard) {
		super(lsm);
		
		if (LOGGER.isEnabledFor(Level.ERROR)) {
			LOGGER.error("lastMemoryRefresh="+lastMemoryRefresh + ", concurrentGuard"+concurrentGuard);
		}
		
		this.lastMemoryRefresh = lastMemoryRefresh;
		this.concurrentGuard = concurrentGuard;
	}
	
	/**
	 * @param lsm				-localised static message. How it is to be retrieved.
	 * @param dbUpdateTime - new concurrent guard value from DB
	 * @param concurrentGuardLastUpdateSession - concurrent guard value from BO
	 * @param lastMemoryRefresh - last update datetime
	 * @param concurrentGuard - BO itself
	 */
	public ConcurrentGuardError(LocalizedMessage lsm, DateTime dbUpdateTime,DateTime concurrentGuardLastUpdateSession, DateTime lastMemoryRefresh, TaBusinessEntity concurrentGuard) {
		// Chaining through the shorter constructor logs lastMemoryRefresh and the guard twice,
		// once in each constructor.
		this(lsm, lastMemoryRefresh, concurrentGuard);
		
		if (LOGGER.isEnabledFor(Level.ERROR)) {
			LOGGER.error("dbUpdateTime="+dbUpdateTime+", concurrentGuardLastUpdateBySession="+concurrentGuardLastUpdateSession+ ", lastMemoryRefresh="+lastMemoryRefresh+ ", concurrentGuard"+concurrentGuard);
		}
		
		this.dbUpdateTime = dbUpdateTime;
		this.concurrentGuardLastUpdateSession = concurrentGuardLastUpdateSession;
	}
	
	public DateTime getDBUpdateTime() {
		return dbUpdateTime;
	}

	public DateTime getConcurrentGuardLastUpdateSession() {
		return concurrentGuardLastUpdateSession;
	}
	
	public TaBusinessEntity getConcurrentGuard() {
		return concurrentGuard;
	}

	public DateTime getLastMemoryRefresh() {
		return lastMemoryRefresh;
	}

}
