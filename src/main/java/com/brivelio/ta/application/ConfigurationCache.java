package com.brivelio.ta.application;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.ConfigUpdateException;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.IPersistenceConfig;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.IReadWriteLock;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ReaderPriorityReadWriteLock;
import com.brivelio.ta.xmlTypes.castor.ApplicationSpecificModelAssociation;
import com.brivelio.ta.xmlTypes.castor.BaseServiceInstance;
import com.brivelio.ta.xmlTypes.castor.BaseServiceType;
import com.brivelio.ta.xmlTypes.castor.UserPersistence;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Caches the application configuration data in the application.
 * 
 */
public final class ConfigurationCache implements IConfigurationManager {
    /** Diagnostics logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConfigurationCache.class.getName()));
    /** Diagnostics logger for system start up message logging. */
    private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(ConfigurationCache.class
            .getName()));

    /**
     * A table of Application configurations indexed by the application name.
     */
    private static final Map<String, ConfigurationCache> APPLICATION_CONFIGS = CollectionFactory.newConcurrentMap();

    // The application name.
    private String appName;

    // The persistence service names.
    private String[] persistenceName;

    // The user persistence service names.
    private String[] userPersistenceNames;

    /**
     * Each persistence service keeps the first policy put for it; later puts for the same service
     * are ignored until the cache is cleared.
     */
    private final Map<String, Integer> lockingPolicies = Collections.synchronizedMap(new TreeMap<String, Integer>());

    /** Read-write lock guarding the cached state. */
    private final IReadWriteLock xrwLock = new ReaderPriorityReadWriteLock();

    /**
     * Creates a new ConfigurationCache instance.
     */
    private ConfigurationCache() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>ApplicationCache()"); //$NON-NLS-1$
        }
    }

    /**
     * Factory method of application configuration instances.
     * 
     * @return the application configuration instance.
     */
    public static ConfigurationCache instance(String appName, String env) {
        // Two threads can both miss here and each put a new instance, so one caller may keep an
        // instance that the map no longer holds.
        if (APPLICATION_CONFIGS.containsKey(appName)) {
            return APPLICATION_CONFIGS.get(appName);
        }
        // A null name yields null and nothing is stored, so callers must check the result.
        ConfigurationCache newInst = null;
        if (null != appName) {
            newInst = new ConfigurationCache();
            newInst.setApplciationName(appName);
            APPLICATION_CONFIGS.put(appName, newInst);
        }
        return newInst;
    }

    /**
     * Application startup initialisation.
     */
    public void init() {
        // for inspection during startup so read directly
        logPerfStatsConfigValues();
        logPersistenceCongfigValues();
    }

    /**
     * Logs the performance warning limits once at startup, reading them directly from the property
     * reader rather than through this cache.
     */
    private void logPerfStatsConfigValues() {
        ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
        StringBuilder strb = new StringBuilder(70);
        strb.append(TextUtils.LS).append("Configuration values for: ");
        strb.append(TextUtils.LS).append("    ").append("Ta.Performance.WarningLimits");
        // warnings enabled key
        boolean enabledKey = reader.getBoolean("Ta.Performance.WarningLimits", "Enabled");
        strb.append(TextUtils.LS).append("        ").append("Enabled").append('=').append(enabledKey);
        // SqlTimeLimit
        int timeLimit = reader.getInteger("Ta.Performance.WarningLimits", "SqlTimeLimit");
        strb.append(TextUtils.LS).append("        ").append("SqlTimeLimit").append('=')
                .append(timeLimit);
        // NumberObjectsReturned
        int objects = reader.getInteger("Ta.Performance.WarningLimits", "NumberObjectsReturned");
        strb.append(TextUtils.LS).append("        ").append("NumberObjectsReturned").append('=')
                .append(objects);
        // stack trace
        boolean stackTrace = reader.getBoolean("Ta.Performance.WarningLimits", "GeneratedStackTrace");
        strb.append(TextUtils.LS).append("        ").append("GeneratedStackTrace").append('=')
                .append(stackTrace);
        // WebTimeLimit
        int servletTimeLimit = reader.getInteger("Ta.Performance.WarningLimits", "WebTimeLimit");
        strb.append(TextUtils.LS).append("        ").append("WebTimeLimit").append('=')
                .append(servletTimeLimit);

        // Falls back to 500 when MaxStatementsToLog is not configured.
        int maxStatementsLogged = reader.getInteger("Ta.Performance.WarningLimits",
                "MaxStatementsToLog", Integer.valueOf("500")
                        .intValue());
        strb.append(TextUtils.LS).append("        ").append("MaxStatementsToLog").append("=")
                .append(maxStatementsLogged);

        // Falls back to 1000 when NumStatementsLimit is not configured.
        int statatementsTransactionLimit = reader.getInteger("Ta.Performance.WarningLimits",
                "NumStatementsLimit",
                Integer.valueOf("1000").intValue());
        strb.append(TextUtils.LS).append("        ").append("NumStatementsLimit").append("=")
                .append(statatementsTransactionLimit);

        LOGGER_STARTUP.info(strb.toString());
    }

    /**
     * Logs the persistence settings on one line, for example "ResultCountInSql=true,
     * FetchSizeInSql=false, Persistence.Workspace.CommitBatchSize=50, DefaultFetchSize=100".
     */
    private void logPersistenceCongfigValues() {
        ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
        StringBuilder strb = new StringBuilder(70);
        strb.append(TextUtils.LS).append("Persistence config values - ");
        // result set count in SQL?
        strb.append("ResultCountInSql");
        boolean enabledKey = reader.getBoolean("SqlStatment", "ResultCountInSql");
        strb.append('=').append(enabledKey);
        // fetch size set in SQL?
        enabledKey = reader.getBoolean("SqlStatment",
                "FetchSizeInSql");
        strb.append(", ").append("FetchSizeInSql").append('=').append(enabledKey);
        // commit batch size
        strb.append(", ");
        strb.append("Persistence.Workspace");
        strb.append(".");
        strb.append("CommitBatchSize");
        strb.append('=');
        strb.append(reader.getInteger("Persistence.Workspace", "CommitBatchSize"));
        // Default fetch size
        strb.append(", ");
        strb.append("DefaultFetchSize");
        // Falls back to a fetch size of 100 when none is configured.
        Integer fetchSize = reader.getInteger("InitPersistenceData",
                "DefaultFetchSize", IPersistenceConfig.DEFAULT_FETCH_SIZE);
        strb.append('=').append(fetchSize);

        LOGGER_STARTUP.info(strb.toString());
    }

    /**
     * Sets the Application Name.
     * 
     * @param name the Application name
     */
    private void setApplciationName(String name) {
        this.appName = name;
    }

    /**
     * Returns the Application Name.
     * 
     * @return the Application name
     */
    @Override
    public String getApplicationName() {
        return appName;
    }

    /**
     * Returns the location of the Application File.
     * 
     * @return the location of the Application File.
     */
    @Override
    public File getApplicationFileLocation() throws TaException, ConfigurationException {
            return Config.getInstance().getApplicationFileLocation();
    }

    /**
     * Sets the Persistence Services container for the application.
     * 
     * @param pers
     */
    protected void setPersistenceServiceNames(String[] pers) {
        // The lock is released in the finally block even when acquiring it was interrupted, so
        // done() must tolerate a call without a matching acquire.
        try {
            // Lock against concurrent writes.
            getCacheLock().writeLock();

            // Copies the caller's array so later changes to it do not reach the cache.
            this.persistenceName = new String[pers.length];
            System.arraycopy(pers, 0, persistenceName, 0, pers.length);
        } catch (InterruptedException e) {

            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_WRITE");
        } finally {
            getCacheLock().done();
        }

    }

    /**
     * Sets the User Persistence Services container for the application.
     * 
     * @param pers
     */
    protected void setUserPersistenceServiceNames(String[] pers) {

        try {
            // Lock against concurrent writes.
            getCacheLock().writeLock();

            this.userPersistenceNames = new String[pers.length];
            System.arraycopy(pers, 0, userPersistenceNames, 0, pers.length);
        } catch (InterruptedException e) {
            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_WRITE");
        } finally {
            getCacheLock().done();
        }

    }

    /**
     * Returns an array of the model association definitions.
     * 
     * @return an array of the model association definitions.
     * 
     */
    @Override
    public String[] getPersistenceServiceNames() {

        // Rebuilds the names from the live configuration on every call, so the stored copy only
        // reflects the most recent call.
        ApplicationSpecificModelAssociation[] appModels = Config.getInstance().getConfigCache()
                .getModelAssociation();
        // The loop is bounded by the reported count rather than the array length, so the two must
        // agree or the loop fails on a short array.
        int numModels = Config.getInstance().getConfigCache().getModelAssociationCount();

        String[] persistenceNames = new String[numModels];

        for (int i = 0; i < numModels; i++) {
            persistenceNames[i] = appModels[i].getName();
        }

        setPersistenceServiceNames(persistenceNames);
        // Returns the internal array itself, read after the write lock is released, so a caller or
        // a concurrent call can change what another caller sees.
        return persistenceName;
    }

    /**
     * Returns an array of the user persistence definitions.
     * 
     * @return an array of the user persistence names.
     * 
     */
    @Override
    public String[] getUserPersistenceServiceNames() {

        // Same rebuild as for the model associations, taken from the user persistence entries.
        UserPersistence[] userPers = Config.getInstance().getConfigCache().getUserPersistence();
        int numUsrPers = Config.getInstance().getConfigCache().getUserPersistenceCount();

        String[] persistenceNames = new String[numUsrPers];

        for (int i = 0; i < numUsrPers; i++) {
            persistenceNames[i] = userPers[i].getName();
        }

        setUserPersistenceServiceNames(persistenceNames);
        return userPersistenceNames;
    }

    /**
     * Sets the Locking Policy for the Persistence Service.
     * 
     * @param persistence the relevant Persistence Service.
     * @param policy the locking policy.
     */
    protected void putLockingPolicy(String persistence, int policy) {

        // The write lock excludes both readers and other writers while the map is checked and
        // updated.
        try {
            // No need to lock against reads as reads can be done concurrently:
            // we only want to mutual exclude concurrent read-writes
            // and concurrent write-writes.
            getCacheLock().writeLock();

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(">>setLockingPolicy(" + //$NON-NLS-1$
                        "String persistenceService=" + persistence + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                        "int policy=" + policy + ")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (!lockingPolicies.containsKey(persistence)) {
                lockingPolicies.put(persistence, policy);
            }
        } catch (InterruptedException e) {
            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_WRITE");
        } finally {
            getCacheLock().done();
        }
    }

    /**
     * Returns the Locking Policy for the Persistence Service.
     * 
     * @param persistence the relevant Persistence Service.
     * @return the locking policy.
     */
    public int getLockingPolicy(String persistence) {

        // Null from the map means no policy was registered; it is reported as -1, never as 0.
        Integer ret = 0;
        try {
            // Lock against concurrent writes.
            getCacheLock().readLock();

            ret = lockingPolicies.get(persistence);
            if (LOGGER.isEnabledFor(Level.WARN) && ret == null) {
                LOGGER.warn("No lockingPolicies entry for persistenceService:" + persistence);
            }

        } catch (InterruptedException e) {
            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_READ");
        } finally {
            getCacheLock().done();
        }

        // Missing policy maps to -1, for example an unknown service name returns -1.
        int retValue = (ret == null ? -1 : ret.intValue());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getLockingPolicy(" + //$NON-NLS-1$
                    "String persistenceService=" + persistence + ") return=" + retValue); //$NON-NLS-1$ //$NON-NLS-2$

        }
        return retValue;
    }

    /**
     * Clears the locking policies and the persistence service names.
     */
    protected void clearApplicationCache() {

        try {
            getCacheLock().writeLock();

            lockingPolicies.clear();
            // User persistence names are left in place; only the locking policies and model
            // association names are reset.
            persistenceName = null;
        } catch (InterruptedException e) {
            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_WRITE");
        } finally {
            getCacheLock().done();
        }

    }

    /**
     * Purges the category ConfigurationCache.
     */
    protected void purgeCategoryCache() {
        // Takes and releases the write lock with nothing between, which only waits for current
        // readers and writers to finish.
        try {
            getCacheLock().writeLock();
        } catch (InterruptedException e) {
            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_WRITE");
        } finally {
            getCacheLock().done();
        }
    }

    @Override
    public String[] getApplicationCategories() {

        // Reads the categories straight from the configuration on every call; nothing is held in
        // this cache.
        Category[] categories = Config.getInstance().getApplicationCategoryArray();
        int numCats = categories.length;
        String[] categoryNames = new String[numCats];

        for (int i = 0; i < numCats; i++) {
            categoryNames[i] = categories[i].getName();
        }
        return categoryNames;
    }

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public String[] getApplicationCategories(String name) throws ConfigurationException, ServiceException, TaException {
        return getApplicationCategories();
    }

    /**
     * Returns an array of the property names for a given category.
     * 
     * @param category the application category.
     * @return an array of the property names.
     */
    @Override
    public String[] getApplicationProperties(String category) throws ConfigurationException, ServiceException,
            TaException {
        Category cat = Config.getInstance().getApplicationCategory(category);
        String[] propertyNames;
        if (cat != null) {
            Property[] properties = cat.getProperties();

            int numProps = properties.length;

            propertyNames = new String[numProps];

            for (int i = 0; i < numProps; i++) {
                propertyNames[i] = properties[i].getName();
            }
            return propertyNames;
        }
        // An unknown category gives an empty array, not null.
        return new String[0];
    }

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public String[] getApplicationProperties(String name, String category) throws ConfigurationException,
            ServiceException, TaException {
        return getApplicationProperties(category);
    }

    /**
     * Return the value of an application property; the name is ignored.
     */
    @Override
    public String getApplicationProperty(String name, String category, String property) throws ConfigurationException,
            ServiceException, TaException {
        return getApplicationProperty(category, property);
    }

    /**
     * Return the value of an application property.
     */
    @Override
    @Deprecated
    public String getApplicationProperty(String category, String property) throws ConfigurationException,
            ServiceException, TaException {
        String value = null;

        // The first lookup runs under the read lock so it cannot overlap a write through this
        // cache.
        try {
            // Lock against concurrent update.
            getCacheLock().readLock();
            // First, try to get from cache
            Category cat = Config.getInstance().getApplicationCategory(category);

            if (cat != null) {
                Property prop = cat.getProperty(property);

                if (prop != null) {
                    value = prop.getValueAsString();
                }
            }

            if (value != null) {

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("<<getApplicationProperty() return=" + value + "{ConfigurationCache}"); //$NON-NLS-1$
                }
                // Returning inside try still runs the finally block, so the lock is released.
                return value;
            }

        } catch (InterruptedException e) {
            throw new ConfigurationException(e, "CFG_CACHE_INTERRUPTED_DURING_READ");
        } finally {
            getCacheLock().done();
        }
        // Not found under the lock, read the category again
        Category cat = Config.getInstance().getApplicationCategory(category);

        if (cat != null) {
            Property prop = cat.getProperty(property);
            if (prop != null) {
                // The cast assumes every property handed out by the configuration is the
                // repository implementation; any other type throws ClassCastException.
                value = ((com.brivelio.ta.config.repository.Property) prop).getValueAsString();
            }
        }
        return value;

    }

    /**
     * Reads every property of every application category.
     */
    public void updateApplicationCategories() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("updateApplicationCategories()");
        }
        // Reads each property once; the values are discarded, so the only effect is the lookups
        // and their logging.
        String[] categories = getApplicationCategories();

        for (int i = 0; i < categories.length; i++) {
            String[] properties = getApplicationProperties(categories[i]);
            for (int j = 0; j < properties.length; j++) {
                getApplicationProperty(categories[i], properties[j]);
            }
        }
    }

    /**
     * @deprecated not passing name of property belongs to category which belongs
     *             to parent
     */
    @Override
    @Deprecated
    public String getApplicationPropertyDescription(String name, String category, String property)
            throws ConfigurationException, ServiceException, TaException {
        // Throws NullPointerException if either the category or the property does not exist.
        return Config.getInstance().getApplicationCategory(category).getProperty(property).getDescription();
    }

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public String[] getApplicationModelAssociations(String name) throws ConfigurationException, ServiceException,
            TaException {
        return Config.getInstance().getPersistenceResourceNames();
    }

    /**
     * @deprecated not passing name of Persistence Resource which belongs to
     *             parent
     */
    @Override
    @Deprecated
    public String[] getModelAssociationModels(String name) throws ConfigurationException, ServiceException, TaException {
        return Config.getInstance().getPersistenceResource(name).getAssociatedModels();
    }

    /**
     * @deprecated no resource encryption check is performed
     */
    @Override
    @Deprecated
    public void checkResourceEncryption(String appName) throws ConfigurationException, TaException {}

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public void setApplicationProperty(String category, String property, String value) throws ConfigurationException,
            ServiceException, TaException {
        Category cat = Config.getInstance().getApplicationCategory(category);
        // A missing category throws NullPointerException here instead of ConfigurationException.
        if (cat.writtable()) {
            // Replaces the property by removing it and creating a new one, so an unknown property
            // is silently ignored.
            if (cat.hasProperty(property)) {
                cat.removeWrittableProperty(cat.getProperty(property));
                Property prop = cat.createProperty(property);
                prop.setString(value);
            }
        } else {
            throw new ConfigurationException(" Can't change a non-writtable property");
        }
    }

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public void setApplicationProperty(String name, String category, String property, String value)
            throws ConfigurationException, ServiceException, TaException {

        setApplicationProperty(category, property, value);
    }

    /**
     * Sets the description of an existing property of a writable category; the
     * name is ignored.
     */
    @Override
    public void setApplicationPropertyDescription(String name, String category, String property, String description)
            throws ConfigurationException, ServiceException, TaException {
        Category cat = Config.getInstance().getApplicationCategory(category);
        // Non-writable categories and unknown properties are ignored without an error.
        if (cat.writtable()) {
            if (cat.hasProperty(property)) {
                Property prop = cat.getProperty(property);
                prop.setDescription(description);
            }
        }
    }

    @Override
    @Deprecated
    public String[] getServiceTypes() throws ConfigurationException, ServiceException, TaException {
        BaseServiceType[] services = Config.getInstance().getConfigCache().getService();

        int numServices = Config.getInstance().getConfigCache().getServiceCount();

        String[] serviceTypeNames = new String[numServices];

        for (int i = 0; i < numServices; i++) {
            // Assumes every service entry's choice value is a BaseServiceInstance; any other type
            // throws ClassCastException.
            serviceTypeNames[i] = ((BaseServiceInstance) services[i].getChoiceValue()).getServiceType();
        }
        return serviceTypeNames;
    }

    @Override
    @Deprecated
    public void save(boolean force) throws ConfigurationException, ServiceException, TaException {
        try {
            // Only the message of the update failure is kept; its cause and stack trace are not
            // passed on.
            Config.getInstance().commitConfigUpdates();
        } catch (ConfigUpdateException cue) {

            throw new ConfigurationException(cue.getLocalizedMessage());
        }
    }

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public String getUserProperty(String category, String property) throws ConfigurationException, ServiceException,
            TaException {
        return getApplicationProperty(category, property);
    }

    /**
     * @deprecated not passing name of category which belongs to parent
     */
    @Override
    @Deprecated
    public String getUserProperty(String name, String category, String property) throws ConfigurationException,
            ServiceException, TaException {
        // Forwards to the three-argument form, which ignores the name.
        return getApplicationProperty(name, category, property);
    }

    /**
     * All reads and writes of the cached state go through this single lock.
     */
    protected IReadWriteLock getCacheLock() {
        return xrwLock;
    }
}
