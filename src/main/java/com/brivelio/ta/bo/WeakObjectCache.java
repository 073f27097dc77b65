/*
 * Caches business entities by Oid through weak references, so the cache alone does not keep an
 * entity reachable. Each put wraps the entity in a reference registered with one static queue
 * shared by every cache instance. A single daemon thread, started when the class initializes,
 * blocks on that queue and deletes map entries whose entity the garbage collector has cleared.
 * Lookups unwrap the reference and return null when the key is absent or its entity is already
 * gone, and the getObjects variants copy the live entities into a new list.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.util.LogUtils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is a cache of {@link BusinessEntity} objects, held by weak references
 * and keyed by their {@link Oid}.
 */

public class WeakObjectCache {
	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(WeakObjectCache.class.getName()));

	/**
	 * ConcurrentHashMap lets the cleanup thread remove entries while callers read and write, with
	 * no outside locking.
	 */
	private final Map<Oid, WeakReference<BusinessEntity>> entries = new ConcurrentHashMap<Oid, WeakReference<BusinessEntity>>();

	/**
	 * Carries its key and owning map, so the cleanup thread, which sees only the dequeued
	 * reference, knows which entry to delete.
	 */
	private static class BusinessEntityWeakReference extends WeakReference<BusinessEntity> {
		private final Oid key;
		private final Map<Oid, WeakReference<BusinessEntity>> referencesMap;

		private BusinessEntityWeakReference(Oid key, BusinessEntity businessEntity, Map<Oid, WeakReference<BusinessEntity>> map) {
			// Registering with the shared queue is what lets the collector hand this reference to
			// CleanupTask once the entity is cleared.
			super(businessEntity, referenceQueue);
			assert key != null;
			assert businessEntity != null;
			assert map != null;

			this.key = key;
			this.referencesMap = map;
		}
	}

	private static final ReferenceQueue<BusinessEntity> referenceQueue = new ReferenceQueue<BusinessEntity>();
	private static final CleanupTask cleanupTask = new CleanupTask();
	/**
	 * Static fields initialize in textual order, so the queue and task already exist when the
	 * block below submits the task.
	 */
	private static final ExecutorService cleanupExecutorService = Executors.newSingleThreadExecutor(new WeakObjectCacheThreadFactory());

	static {
		cleanupExecutorService.execute(cleanupTask);
	}

	private static class WeakObjectCacheThreadFactory implements ThreadFactory {

		public Thread newThread(Runnable r) {
			Thread weakObjectCacheCleanupThread = new Thread(r, "WeakObjectCache-Cleanup-Task");
			// Daemon, so this endless loop does not keep the JVM alive.
			weakObjectCacheCleanupThread.setDaemon(true);
			return weakObjectCacheCleanupThread;
		}
	}

	/**
	 * Removes the map entries of garbage collected business entities.
	 */
	private static class CleanupTask implements Runnable {

		public void run() {
			for(;;) {
				try {
					// Blocks until the collector enqueues a reference; only put creates references
					// on this private queue, so the cast holds.
					BusinessEntityWeakReference reference = (BusinessEntityWeakReference) referenceQueue.remove();
					Oid oid = reference.key;
					if(oid != null) {
						// Removes the entry only while it still maps to this reference; a newer
						// reference put under the same key is kept.
						reference.referencesMap.remove(oid, reference);
					}
				} catch(InterruptedException ie) {
					if(logger.isEnabledFor(Level.INFO)) logger.info(Thread.currentThread().getName() + " has been interrupted");
					// Restores the interrupt flag before leaving the loop, which ends cleanup for
					// every cache instance.
					Thread.currentThread().interrupt();
					break;
				} catch(Throwable e) {
					// Any other failure is logged and the loop goes on, so one bad entry does not
					// stop cleanup.
					logger.error("Error processing reference removal, this situation needs to be reviewed", e);
				}
			}
		}
	}

	public WeakObjectCache() {
		if (logger.isEnabledFor(Level.INFO))
			logger.info(">>WeakObjectCache()");
	}

	public Object put(Oid oid, BusinessEntity boImpl) {
		// Returns the previous WeakReference, not the previous entity, or null if the key was new.
		return entries.put(oid, new BusinessEntityWeakReference(oid, boImpl, this.entries));
	}

	public Object remove(Object key) {
		WeakReference<BusinessEntity> weakReference = entries.remove(key);
		if(weakReference != null) {
			// May still be null when the entity was collected before its entry was cleaned up.
			return weakReference.get();
		} else {
			return null;
		}

	}

	public boolean containsKey(Object key) {
		// Also false for a key whose entity was collected but whose entry is still mapped.
		return get(key) != null;
	}

	public Object get(Object key) {
		WeakReference<BusinessEntity> weakReference = entries.get(key);
		if(weakReference != null) {
			return weakReference.get();
		} else {
			return null;
		}
	}

	/**
	 * Returns a <b>SYNCHRONIZED</b> list copy of all business objects in
	 * memory.
	 */
	public List getObjects() throws TaContextException, BOException {
		return getObjects(false, true);
	}

	/**
	 * Returns a <b>SYNCHRONIZED</b> list copy of all dirty business objects in
	 * memory.
	 */
	public List getDirtyObjects() throws TaContextException, BOException {
		return getObjects(true, true);
	}

	/* package */List getObjectsImpl() throws TaContextException, BOException {
		return getObjects(false, false);
	}

	private List getObjects(boolean dirtyOnly, boolean boRefs)
	throws TaContextException, BOException {

		if (logger.isEnabledFor(Level.INFO))
			logger.info(">>getObjects(boolean dirtyOnly=" + dirtyOnly
					+ ", boolean boRefs=" + boRefs + ")");

		List bosList = new ArrayList();

		Iterator iterator = entries.values().iterator();
		WeakReference<BusinessEntity> boImplWr;
		BusinessEntity boImpl;

		while (iterator.hasNext()) {
			boImplWr = (WeakReference<BusinessEntity>) iterator.next();

			boImpl = boImplWr.get();

			if (boImpl == null) {
				continue;
			}

			// Reduces to dirtyOnly and not isDirty(); with dirtyOnly false nothing is skipped
			// here.
			if (dirtyOnly && !(dirtyOnly && boImpl.isDirty())) {
				continue;
			}

			// Public callers get ref() results; package code asking with boRefs false gets the
			// entities themselves.
			if (boRefs) {
				bosList.add(boImpl.ref());
			} else {
				bosList.add(boImpl);
			}
		}

		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getObjects(boolean dirtyOnly=" + dirtyOnly
					+ ", boolean boRefs=" + boRefs + ")" + ", return="
					+ bosList);

		// Wraps a list built in this call, so later cache changes do not show in it.
		return Collections.synchronizedList(bosList);
	}

	public int size() {
		// Counts mapped entries, including collected ones not yet removed, so it can exceed
		// getObjects().size().
		return entries.size();
	}

	void clear() {
		if (logger.isEnabledFor(Level.INFO))
			logger.info(">>clear()");

		// References already queued still reach the cleanup thread, where remove(key, reference)
		// then finds nothing to delete.
		entries.clear();
	}
}
