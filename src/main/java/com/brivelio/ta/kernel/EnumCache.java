package com.brivelio.ta.kernel;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p><code>EnumCache</code> is a singleton that caches {@link TaEnum}s,<br />
 * both ENUM Domains and ENUM Instances.</p>
 */
public final class EnumCache {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(EnumCache.class
			.getName()));

	/**
	 * Created eagerly when the class loads, so instance() needs no locking and every caller shares
	 * one set of maps.
	 */
	private static EnumCache enumCache = new EnumCache();
	/**
	 * This constant is used to calculate the fullId => domainId mapping
	 */
	public static final int DOMAIN_LIMIT = 32000;

	/*
	 * KEY = Integer (domainId)
	 */
	private final ConcurrentHashMap domains = new ConcurrentHashMap();

	/*
	 * key = Long integer (fullId)
	 */
	private final ConcurrentHashMap instances = new ConcurrentHashMap();

	/**
	 * Holds one lock object per domain id, so reloads of different domains do not block each
	 * other.
	 */
	private final ConcurrentHashMap domainLocks = new ConcurrentHashMap();

	private final ConcurrentHashMap instanceLocks = new ConcurrentHashMap();

	/**
	 * Records when each domain was put; a domain stamped on an earlier system day counts as stale
	 * and is read again.
	 */
	private final ConcurrentHashMap domainsLastUpdate = new ConcurrentHashMap();

	private EnumCache() {
		super();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>EnumCache()");
		}
	}

	/**
	 * <p>
	 * Returns the <code>EnumCache</code> singleton.
	 * </p>
	 * 
	 * @return <code>EnumCache</code>
	 */
	public static EnumCache instance() {
		return enumCache;
	}

	/**
	 * <p>
	 * Places a domain in the cache.
	 * </p>
	 * 
	 * @param domainId
	 *            <code>int</code> DomainId
	 * @param taEnum
	 *            <code>TaEnum</code> domain.
	 * @throws BOException 
	 */
	public void putDomain(int domainId, TaEnum taEnum) throws BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>putDomain(int " + domainId + ", Enum enum.fullId="
					+ taEnum.getFullId() + ")");
		}
		// The same boxed key goes into both maps so that the domain and its timestamp always
		// appear and disappear together.
		Integer domainKey = domainId;
		domains.put(domainKey, taEnum);
		domainsLastUpdate.put(domainKey, Ta.getSystemDate());
	}

	/**
	 * <p>
	 * Returns a domain from the cache.
	 * </p>
	 * 
	 * @param domainId
	 *            <code>int</code> DomainId
	 * @return <code>Enum</code> or <code>null</code> if the domain is not in
	 *         the cache.
	 */
	public TaEnum getDomain(int domainId) throws BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getDomain(domainId = " + domainId + ")");
		}

		TaEnum taEnum = null;
		// A domain not stamped today gives null even if it is still in the map, so callers fall
		// back to a read.
		if (!requiresDBRead(domainId)) {
			taEnum = (TaEnum) domains.get(domainId);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDomain(domainId), return = " + taEnum);
		}
		return taEnum;
	}

	/**
	 * <p>
	 * Returns an <code>Enum</code> domain from the cache. If it is not in the
	 * cache it reads it from the database.
	 * </p>
	 * 
	 * @param domainId
	 *            <code>int</code> domainId.
	 * @return <code>TaEnum</code> domain.
	 * @throws BOException
	 *             if the domain does not exist.
	 *             <p>
	 *             <msg>BO_ENUMCACHE_READ</msg>
	 *             </p>
	 *             <p>
	 *             <code>DomainId</code>
	 *             </p>
	 */
	public TaEnum getPersistentDomain(int domainId) throws BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getEnumDomain(int key=" + domainId + ")");
		}

		// This may read the domain from persistence first; the map is consulted only after that,
		// and the result can still be null.
		reloadIfRequired(domainId);
		TaEnum taEnum = (TaEnum) domains.get(domainId);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getEnumDomain(), return=" + taEnum);
		}
		return taEnum;

	}

	/**
	 * <p>
	 * Places an instance in the cache.
	 * </p>
	 * 
	 * @param key
	 *            <code>long</code> TopId.
	 * 
	 * @param taEnum
	 *            <code>Enum</code> instance.
	 * @throws TaException 
	 */
	public void putInstance(long key, TaEnum taEnum) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>putInstances(long " + key + ", Enum enum.fullId="
					+ taEnum.getFullId() + ")");
		}
		Long longVal = key;
		instances.put(longVal, taEnum);

	}

	/**
	 * <p>
	 * Returns an <code>Enum</code> instance from the cache. If it is not in the
	 * cache it reads it from the database.
	 * </p>
	 * 
	 * @param fullId
	 *            <code>long</code> fullId.
	 * @return <code>TaEnum</code> instance.
	 * @throws BOException
	 *             if the instance does not exist.
	 */
	public TaEnum getInstance(long fullId) throws BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getInstance(long " + fullId + ")");
		}

		// The domain is derived from the full id, so a full id outside its domain's block finds
		// the wrong domain.
		int domainId = getDomainId(fullId);
		Long instanceKey = fullId;

		// A reload reports true even when another thread did the read, and then the direct
		// partition read below is skipped.
		boolean domainReloaded = reloadIfRequired(domainId);

		// first attempt: get instance from instances hashtable
		TaEnum taEnum = (TaEnum) instances.get(instanceKey);

		// second attempt: get instance directly from relevant partition
		if (taEnum == null && !domainReloaded) {
			try {
				IPersistence persistence = PersistenceUtils
						.getEnumPersistenceService(domainId);
				if (persistence == null) {
					throw new BOException(new LocalizedMessage(
							"CLSINFO_DOMAINID_NOT_MAPPED", Integer
									.valueOf(domainId)));
				}
				// Two threads can both see the key missing and put different lock objects, so for
				// a moment they may lock on different objects.
				if (!instanceLocks.containsKey(instanceKey)) {
					instanceLocks.put(instanceKey, instanceKey);
				}
				synchronized (instanceLocks.get(instanceKey)) {
					// Checked again under the lock because another thread may have filled the
					// entry while this one waited.
					taEnum = (TaEnum) instances.get(instanceKey);
					if (taEnum == null) {
						taEnum = persistence.readEnumInstance(fullId);
					}
				} // end synchronized
			} catch (TaException ex) {
				LOGGER.error(ex);
				throw new BOException(ex, ex.getKey());
			}
		}

		if (taEnum == null) {
			throw new BOException(new LocalizedMessage(
					"BO_CANNOT_CREATE_ENUM_FULLID", instanceKey));
		}

		return taEnum;
	}

	/**
	 * Get the enum based on the domainId and instanceName not fullId given
	 * This is useful for drop downs where fullId might change over time
	 * @param domainId - domain id to which this instance belongs.
	 * @param instName - look for the instance having this name
	 * @return Enum that matches the name (case insensitive) for the domainId. 
	 * If there are multiple matches the last one is returned.
	 * @throws BOException
	 */
	public TaEnum getInstance(int domainId, String instName) throws BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getInstance(domainId" + domainId
					+ ", instanceName " + instName);
		}
		try {

			TaEnum value = null;
			// Retired instances are included; with several name matches the last one in the list
			// wins.
			List theInstances = getPersistentDomain(
					domainId).getInstances(true);
			for (int i = 0; i < theInstances.size(); i++) {
				TaEnum inst = (TaEnum) theInstances.get(i);
				// Get the name of the instance
				if (inst.getName().equalsIgnoreCase(instName))
					value = inst;
			}
			if (value == null) {
				int domainValue = domainId;
				// If enum was found in Domain cache then the enum instance does
				// not exist in DB
				if (domains.containsKey(domainValue)) {
					if (LOGGER.isEnabledFor(Level.INFO))
						LOGGER.info("Found Domain in Cache but Not the "
								+ "Instance => Check DB ");
				}

				// Read the enum from DB
				Integer domID = new Integer(domainId);
				// contains() on ConcurrentHashMap tests values, not keys; since each value equals
				// its key here it gives the same answer as containsKey.
				if (!domainLocks.contains(domID)) {
					domainLocks.put(domID, domID);
				}
				synchronized (domainLocks.get(domID)) {
					// Reads the domain straight from persistence under the domain lock; the result
					// is not put into the cache here.
					TaEnum tmpEnum = EnumCache.this.readEnum(domID);
					if (tmpEnum == null) {
						throw new BOException(new LocalizedMessage(
								"BO Can't create Enum" + " with DomainID "
										+ domainId + " and Name " + instName));
					}
					List enumInstances = tmpEnum.getInstances(true);
					for (int i = 0; i < enumInstances.size(); i++) {
						TaEnum enumInst = (TaEnum) enumInstances.get(i);
						if (enumInst.getName().equalsIgnoreCase(instName))
							value = enumInst;
					}
				}
			}

			if (value == null) {
				// unable to find this enum even in DB
				throw new BOException(new LocalizedMessage(
						"BO Can't create Enum" + " with DomainID " + domainId
								+ " and Name " + instName));
			}
			return value;
		} catch (BOException e) {
			throw e;			
		}
	}

	/**
	 * <p>
	 * Returns an <code>Enum</code> domain/instance from persistent storage
	 * requiring a valid connection to persistent storage.
	 * </p>
	 * 
	 * @param key
	 *            <code>int</code> DomainId or FullId.
	 * @return <code>TaEnum</code> domain or instance.
	 * @throws BOException
	 *             if enum cannot be read.
	 */
	public static TaEnum readEnum(int key) throws BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>readEnum(int key=" + key + ")");
		}
		TaEnum tmpEnum = null;

		IPersistence persistence = null;
		try {
			// A mapped service is tried alone and its null result becomes BO_ENUMCACHE_READ; only
			// an unmapped key walks all configured services.
			persistence = PersistenceUtils.getEnumPersistenceService(key);
			if (persistence != null) {
				tmpEnum = persistence.readEnum(key);
			} else {
				IConfigurationManager config = Ta.getInstance().getApplication()
				.getConfiguration();
				String[] perNames = config.getPersistenceServiceNames();
				for (int i = 0; i < perNames.length; i++) {
					String pers = perNames[i];
					persistence = PersistenceUtils.getPersistenceService(pers);
					try {
						if (persistence != null) {
							// The first non-null service returns at once, even if its read gave
							// null; a TaException moves on to the next service.
							tmpEnum = persistence.readEnum(key);
							if (LOGGER.isEnabledFor(Level.INFO)) {
								LOGGER.info("<<readEnum(), return=" + tmpEnum);
							}
							return tmpEnum;
						}
					} catch (TaException e) {
						if (LOGGER.isEnabledFor(Level.INFO)) {
							LOGGER.info("<<readEnum() reading Enum" + key + " from "
									+ pers + " service, but Enum not found. Try another service");
						}
					}
				}
				// Builds the comma list of tried services for the message, with no comma after the
				// last name.
				StringBuffer triedPersistence = new StringBuffer();
				for (int i = 0; i < perNames.length; i++) {
					triedPersistence.append(perNames[i]);
					if (i != perNames.length - 1) {
						triedPersistence.append(",");
					}
				}
				
				LocalizedMessage localizedMessage = new LocalizedMessage("BO_ENUMCACHE_UNABLE_TO_LOCATE_DOMAINID", new Object[] {
						key, triedPersistence.toString() });
				
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<readEnum() Unable to read Enum" + key + " from any of the persistence service configured : " + triedPersistence.toString());
				}
				throw new BOException(localizedMessage);
			}

			if (tmpEnum == null) {
				throw new BOException(new LocalizedMessage("BO_ENUMCACHE_READ",
						Integer.toString(key)));
			}
		} catch (BOException e) {
			throw e;
		} catch (TaException e) {
			throw new BOException(e, e.getKey());
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<readEnum(), return=" + tmpEnum);
		}
		return tmpEnum;
	}

	/**
	 * Clear enum cache.
	 */
	public void clear() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>clear()");
		}
		// Lock maps are kept, so lock objects stay stable across a clear.
		instances.clear();
		domains.clear();
		domainsLastUpdate.clear();

	}

	/**
	 * Clear enum instance.
	 * 
	 * @param fullId
	 *            <code>long</code> fullId.
	 */
	public void clearInstance(long fullId) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>clearInstance(long fullId = " + fullId + ")");
		}

		Long hashKey = fullId;
		instances.remove(hashKey);
	}

	/**
	 * Clear enum domain.
	 * 
	 * @param domainId
	 *            <code>int</code> domainId
	 */

	public void clearDomain(int domainId) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>clearDomain(int domainId = " + domainId + ")");
		}

		Integer hashKey = domainId;
		if (domains.containsKey(hashKey)) {
			TaEnum taEnum = (TaEnum) domains.get(hashKey);

			// remove the instances in the domain
			List value = taEnum.getInstances();
			if (value != null) {
				int numInsts = value.size();
				for (int i = 0; i < numInsts; i++) {
					TaEnum instEnum = (TaEnum) value.get(i);
					clearInstance(instEnum.getFullId());
				}
			}

			// remove the domain
			domains.remove(hashKey);
			domainsLastUpdate.remove(hashKey);

		}
	}

	/**
	 * Removes a domain and all of its instances from the cache.
	 * 
	 * @param domainId
	 *            <code>int</code> domainId
	 */
	public void remove(int domainId) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>clear(int domainId=" + domainId + ")");
		}
		Integer key = domainId;
		domains.remove(key);
		domainsLastUpdate.remove(key);

		// domainId is widened to long before the multiplication, so large domain ids do not
		// overflow.
		long longKey = (long) domainId * DOMAIN_LIMIT;
		long domainBound = longKey + DOMAIN_LIMIT;
		// Loop through all the enums
		// If based on the full id of the enum we can find the range of domain
		// id in which it falls in , then remove from the cache

		ArrayList values = new ArrayList(instances.values());
		// Sorting relies on TaEnum being Comparable and does not change which entries are removed.
		Collections.sort(values);
		for (long i = 0, valuesSize = values.size(); i < valuesSize; i++) {
			TaEnum entry = (TaEnum) values.get((int)i);
			long fullId = entry.getFullId();
			// Removes every full id in the half-open block [domainId*32000, domainId*32000+32000).
			if (fullId >= longKey && fullId < domainBound) {
				instances.remove(Long.valueOf(fullId));
			}
		}

	}

	/**
	 * @return true if the EnumCache is empty.
	 */
	public boolean isEmpty() {
		return instances.isEmpty() && domains.isEmpty();
	}

	/**
	 * <p>
	 * Checks if a particular enum instance exists in the cache.
	 * </p>
	 * 
	 * @param domainId
	 *            <code>int</code> domainId.
	 * @return a boolean value indicating the presence of the instance in the
	 *         <code>EnumCache<code>.
	 */
	public boolean checkInstance(int domainId) {
		Integer domainValue = domainId;
		// Only the full id with instance id 0 is checked, not the other instances of the domain.
		Long longValue = (long) domainId * DOMAIN_LIMIT;

		// if it's in the domain hashtable then it's definitely in there
		boolean isInCache = domains.containsKey(domainValue);

		if (isInCache == false) {
			// if it's not in the domain hashtable then check the instances
			// for the domain
			isInCache = instances.containsKey(longValue);
		}
		return isInCache;
	}

	// ------------------------- Private Methods
	// -------------------------------

	private int getDomainId(long fullId) {
		// For non-negative ids this equals fullId / DOMAIN_LIMIT; for example 96005 gives 3.
		long mod = fullId % DOMAIN_LIMIT;
		long preDomainId = fullId - mod;
		long domainId = preDomainId / DOMAIN_LIMIT;
		return (int) domainId;
	}

	/**
	 * Checks whether the cached domain was loaded on the current system day.
	 * 
	 * @param domainId
	 *            <code>int</code> Domain to verify.
	 * @return boolean, true if the domain was not loaded on the current
	 *         system day.
	 */
	private boolean requiresDBRead(int domainId) {
		boolean requiresDBRead = true;

		DateTime lastUpdate = (DateTime) domainsLastUpdate.get(domainId);
		if (lastUpdate != null) {
			// Same day is compared on day-of-year and year only, so time of day and time zone do
			// not matter.
			if (areSameDay(lastUpdate, Ta.getSystemDate())) {
				requiresDBRead = false;
			}
		}
		return requiresDBRead;
	}

	/**
	 * If the domain is invalid the domain is forced to reload its enums.
	 * 
	 * @param domainId
	 *            <code>int</code> domain to reload if information is out of
	 *            date.
	 * @return boolean value representing whether the reload process was
	 *         performed.
	 * @throws BOException
	 */
	private boolean reloadIfRequired(int domainId) throws BOException {
		boolean domainReset = false;

		Integer domainKey = domainId;
		if (requiresDBRead(domainId)) {
			if (!domainLocks.containsKey(domainKey)) {
				domainLocks.put(domainKey, domainKey);
			}
			// The lock is taken only when a read looks needed, and the check is repeated inside so
			// only one thread reads.
			synchronized (domainLocks.get(domainKey)) {
				if (requiresDBRead(domainId)) {
					// The value read is thrown away; this method never calls putDomain, so the
					// freshness stamp changes only if readEnum or persistence puts the domain.
					readEnum(domainId);
				}
				domainReset = true;
			} // end synchronized

		}
		return domainReset;
	}

	private boolean areSameDay(DateTime dayA, DateTime dayB) {
		boolean areSameDay = false;
		if (dayA.get(Calendar.DAY_OF_YEAR) == dayB.get(Calendar.DAY_OF_YEAR)) {
			if (dayA.get(Calendar.YEAR) == dayB.get(Calendar.YEAR)) {
				areSameDay = true;
			}
		}
		return areSameDay;
	}

	/**
	 * Returns an enum (instance of TaEnum) based on
	 * domain name and instance name.
	 * 
	 * @param domainName
	 * @param instanceName
	 * @return
	 */
	public TaEnum getEnumDomainNameInstanceName(String domainName,
			String instanceName) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getEnumDomainNameInstanceName(" + domainName + ","
					+ instanceName + ")");
		}

		int domainId = 0;
		TaEnum enumInstance = null;

		// 1. Get the domain id
		IPersistence persistence = null;

		IConfigurationManager config = Ta.getInstance().getApplication()
				.getConfiguration();
		String[] perNames = config.getPersistenceServiceNames();
		for (int i = 0; i < perNames.length; i++) {
			String pers = perNames[i];
			persistence = PersistenceUtils.getPersistenceService(pers);
			if (persistence != null) {
				domainId = persistence.readDomainId(domainName);
			}
			// Zero means not found, so the first service that returns a non-zero id wins.
			if (domainId != 0) {
				break;
			}
		}

		if (domainId == 0) {
			LocalizedMessage message = new LocalizedMessage(
					"BO_CANNOT_FIND_DOMAINID_FOR_DOMAIN_NAME",
					new Object[] { domainName });
			// BOException escapes a method with no throws clause, so it must be an unchecked
			// exception.
			throw new BOException(message);
		}

		// 2. Get the enum instance using the domain id and instance name.
		if (domainId != 0)
			enumInstance = getInstance(domainId,
					instanceName);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getEnumDomainNameInstanceName(String, String) return value = " + enumInstance);
		}

		return enumInstance;
	}

	/**
	 * Returns an Enum (instance of TaEnum) based
	 * on domain name and instance name.
	 * 
	 * @param domainName
	 * @param instanceName
	 * @return TaEnum
	 */
	public TaEnum getEnumDomainNameByInstanceName(String domainName,
			String instanceName) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getEnumDomainNameInstanceName(" + domainName + ","
					+ instanceName + ")");
		}

		List<Integer> domainsId = null;
		ArrayList<Integer> arrDomainsId = new ArrayList<Integer>();
		TaEnum enumInstance = null;

		IPersistence persistence = null;

		IConfigurationManager config = Ta.getInstance().getApplication()
				.getConfiguration();
		String[] perNames = config.getPersistenceServiceNames();
		for (String pers : perNames) {
			persistence = PersistenceUtils.getPersistenceService(pers);
			if (persistence != null) {
				// Ids from all services are gathered, duplicates included, and are tried in
				// service order.
				domainsId = persistence.readDomainsId(domainName);
				if(domainsId!=null) {
					arrDomainsId.addAll(domainsId);
				}
			}
		}
		
		int sizeDomains = arrDomainsId.size() ; 
		if(sizeDomains == 0) {
			LocalizedMessage message = new LocalizedMessage(
					"BO_CANNOT_FIND_DOMAINID_FOR_DOMAIN_NAME",
					new Object[] { domainName });
			throw new BOException(message);		
		}
		
		BOException lastError = null;
		for (Integer domId : arrDomainsId) {
			// getInstance throws instead of returning null, so a miss is caught and the next
			// domain is tried.
			try {
				enumInstance = getInstance(domId.intValue(),instanceName);
			} catch (BOException e) {
				lastError = e;
			}
			if(enumInstance != null) {
				break;
			}
		}
		if (enumInstance == null && lastError != null) {
			throw lastError;
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getEnumDomainNameInstanceName(String, String) return value = " + enumInstance);
		}		

		return enumInstance;
	}

}
