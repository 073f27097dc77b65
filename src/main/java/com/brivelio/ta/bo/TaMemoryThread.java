package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.jmx.SystemInfoLogger;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Process-wide singleton daemon thread that wakes every sleepInterval milliseconds and applies the
 * memory policy of every registered ObjectCache that is still reachable.
 */
public final class TaMemoryThread extends Thread {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(TaMemoryThread.class.getName()));

	/**
	 * 20 * 1000 milliseconds, twenty seconds; the int product is widened to long.
	 */
	public static final long DEFAULT_SLEEP_INTERVAL = 20 * 1000;

	private static TaMemoryThread taMemoryThread;

	private List objectCaches;
	private long sleepInterval = DEFAULT_SLEEP_INTERVAL; // twenty seconds by default
	private SystemInfoLogger systemInfoLogger = null;

	/**
	 * Blocks construction without an interval; the only working constructor is the private one
	 * taking a sleep interval.
	 */
	private TaMemoryThread() {
		throw new InternalError();
	}

	private TaMemoryThread(long sleepInterval) {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info(">>TaMemoryThread(long sleepInterval= " + sleepInterval);

		/*
		 * Set the name of the thread.
		 */
		setName("TASystemThread");

		/*
		 * this sets thread to run in the background, without this the java
		 * program would wait for this thread to 'finish'
		 */
		setDaemon(true);

		/*
		 * when running, the thread shouldn't take much processor and should
		 * sleep for most of its life. Therefore we set the priority to the
		 * standard Java thread priority, this should avoid any possibility of
		 * problems with other threads due to a low priority setting.
		 */
		setPriority(NORM_PRIORITY);

		objectCaches = new ArrayList();

		systemInfoLogger = new SystemInfoLogger();

		this.sleepInterval = sleepInterval;

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<TaMemoryThread(), value=" + this);
	}

	public String toString() {
		return super.toString() + ", priority=" + getPriority()
				+ ", sleepInterval=" + sleepInterval + ", objectCaches.size()="
				+ objectCaches.size();
	}

	/**
	 * Synchronized so that concurrent first callers create and start exactly one thread; the
	 * interval is read from the business entity manager only on that first call.
	 */
	public synchronized static TaMemoryThread instance() {
		if (taMemoryThread == null) {
			taMemoryThread = new TaMemoryThread(Factory
					.getBusinessEntityManager().getMemoryThreadSleepInterval());

			if (LOGGER.isEnabledFor(Level.INFO))
				LOGGER.info("TA System Thread is running :" + taMemoryThread);

			taMemoryThread.start();

			/*
			 * Note carefully that we do NOT call join() on the thread that we
			 * have just started up. If we did that then the thread calling this
			 * static method would first wait until the SystemThread returned
			 * from its run() method, and then it would get the value from
			 * instance() method - this would be a waste of time, and would have
			 * the effect of making this method and all those calling this
			 * method wait for ever, because SystemThread must always be
			 * asleep().
			 */
		}

		return taMemoryThread;
	}

	public void registerObjectCache(ObjectCache objectCache) {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info(">>registerObjectCache(ObjectCache)");

		synchronized (objectCaches) {
			// Caches are held weakly so that registering here never keeps an ObjectCache alive;
			// cleared references are dropped by the garbager loop.
			objectCaches.add(new WeakReference(objectCache));
		}
	}

	public void setSleepInterval(long sleepInterval) {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info(">>setSleepInterval(long sleepInterval="
					+ sleepInterval + ")");
		// Not synchronized; a sleep already in progress keeps the old interval, and the new value
		// is picked up on a later cycle.
		this.sleepInterval = sleepInterval;
	}

	public long getSleepInterval() {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info(">>getSleepInterval(), return=" + sleepInterval + ")");
		return this.sleepInterval;
	}

	/**
	 * Tell our thread (we are an instance of Thread) to run our method for us.
	 * Don't call the run method directly.
	 */
	public void run() {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info(">>run()");

		// Loops forever in this daemon thread; the loop only ends when the thread is interrupted
		// outside of sleep.
		runTaGarbager(true);
	}

	/**
	 * This method can be used to explicitly garbage collect all the
	 * {@link ObjectCache} instances. You never need to call this but it does
	 * give you the apportunity to apply the {@link MemoryPolicy}
	 * programatically. Running this method is equivalent to waiting for the
	 * {@link TaMemoryThread} to cycle. The difference here is that this method
	 * calls code directly in the calling thread. The other approach uses a
	 * seperate daemon thread.
	 */
	public void runTaGarbager() {
		// Runs a single pass in the caller's thread with no sleep, then returns.
		runTaGarbager(false);
	}

	void runTaGarbager(boolean daemonThread) {

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info(">>runTaGarbager(boolean daemonThread="
					+ daemonThread + ")" + ", TaSystemThread=" + this);

		long st = 0L;
		long ft = 0L;

		List objectCachesCopy = null;
		WeakReference wr = null;
		ObjectCache oc = null;

		while (true) {
			try {

				// System info is logged at the start of every cycle, before sleeping, so the first
				// log happens as soon as the thread starts.
				systemInfoLogger.run();

				if (daemonThread) {
					try {
						if (LOGGER.isEnabledFor(Level.INFO))
							LOGGER.info("TaSystemThread sleeping for:"
									+ sleepInterval);

						// An interrupt during sleep is swallowed and the cycle proceeds at once,
						// so interrupting only shortens one wait.
						sleep(sleepInterval);
					} catch (InterruptedException e) {
						// I don't expect to be interrupted,
						// but just in case we are, we will continue on and
						// perform our cache flushing task.
					}
				}

				if (LOGGER.isEnabledFor(Level.DEBUG))
					com.brivelio.ta.util.LogUtils
							.logBOC(LOGGER, Level.DEBUG, false, false);

				// Checks INFO but logs at DEBUG; the start time is only needed for the INFO timing
				// message later.
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.debug("TaSystemThread awoke from sleeping");
					st = System.currentTimeMillis();
				}

				synchronized (objectCaches) {
					// Iterates over a snapshot so that registrations and removals from other
					// threads cannot cause a ConcurrentModificationException mid-loop.
					objectCachesCopy = new ArrayList(objectCaches);
				}

				int size = objectCachesCopy.size();
				for (int i = 0; i < size; i++) {
					wr = (WeakReference) objectCachesCopy.get(i);
					oc = (ObjectCache) wr.get();
					if (oc != null) {
						oc.applyMemoryPolicy();
					} else {
						// keeps the list to a reasonable size
						// entries are GC'd ObjectCaches that can be removed
						// from the
						// list, i.e. not the contained BusinessEntityImpl
						// instances
						synchronized (objectCaches) {
							// Removes from the live list, not the snapshot; remove() matches by
							// WeakReference identity, so only this dead entry goes.
							objectCaches.remove(wr);
						}
					}
				}

				if (LOGGER.isEnabledFor(Level.INFO)) {
					ft = System.currentTimeMillis();

					LOGGER
							.info("TaSystemThread finished run cycle, took ["
									+ (ft - st)
									+ "] miliseconds to run - this is ELAPSED time, not CPU time and includes any debug logging turned on."
									+ Ta.LS + "\tTaSystemThread=" + this + Ta.LS
									+ "\tBusinessEntityImpl count: "
									+ TaContext
											.getNumberBusinessObjectsInMemory());
				}

				// Drops the snapshot so it does not keep the list contents reachable while the
				// thread sleeps.
				objectCachesCopy = null;

			} catch (Exception e) {
				// Catching the exception will keep the thread alive.
				// No exception should stop us cleaning up our system.
				if (LOGGER.isEnabledFor(Level.INFO))
					LOGGER.info("TaSystemThread caught exception:", e);
			}

			// A non-daemon call does exactly one pass, even when that pass threw an exception.
			if (!daemonThread) {
				break;
			}
		}

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<runTaGarbager(boolean daemonThread="
					+ daemonThread + ")");

	}

	public SystemInfoLogger getSystemInfoLogger() {
		return systemInfoLogger;
	}
}
