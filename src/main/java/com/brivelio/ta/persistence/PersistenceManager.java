package com.brivelio.ta.persistence;

import com.brivelio.ta.persistence.services.PersistenceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal static factory object for managing persistence services.
 * 
 */
public final class PersistenceManager {

    /** The singleton instance of PersistenceManager. */
    private static final PersistenceManager INSTANCE = new PersistenceManager();

    /** Map to hold all the persistence services (keyed by persistence unit name). */
    private final Map<String, IPersistence> persistenceServices = new ConcurrentHashMap<String, IPersistence>();

    /**
     * Preventing outside objects from instantiating this class.
     */
    private PersistenceManager() {

    }

    /**
     * Returns the single instance of this class.
     * 
     * @return PersistenceManager The single instance of this class.
     */
    public static PersistenceManager getInstance() {
        // The instance is created when the class is initialised, so every caller shares one
        // service map.
        return INSTANCE;
    }

    /**
     * Returns the persistence service object for a given selection key.
     * 
     * Will return null if the selection key is unknown.
     * 
     * @param persistenceUnitName Key into the map of persistence services.
     * @return IPersistence Instance of the IPersistence service.
     */
    public IPersistence getPersistenceService(final String persistenceUnitName) {
        // Unknown names return null, so callers must check the result. A null name throws, because
        // ConcurrentHashMap does not accept null keys.
        return this.persistenceServices.get(persistenceUnitName);
    }

    /**
     * Loads all of the persistence services specified.
     * 
     * @param persistenceUnits an array of strings representing the persistence units to manage.
     */
    public void loadPersistenceServices(String[] persistenceUnits) {
        for (String persistenceUnit: persistenceUnits) {
            // put replaces any service already registered under the same unit name, so loading
            // again discards the old instance. A null array throws, and so does a null element,
            // because ConcurrentHashMap rejects null keys.
            this.persistenceServices.put(persistenceUnit, new PersistenceImpl(persistenceUnit));
        }
    }

}
