/*
 * Holds one session's uncommitted configuration edits: categories added or replaced, categories
 * marked for deletion, deep-cloned snapshots for rollback, and a text log of each change. One
 * instance is kept per session id in a static map. The static lookups read the session from the
 * current TaContext, and createSessionConfigCache first attaches a session when the context has
 * none. Category entries are keyed by the current profile plus the category name, so lookups only
 * see entries stored under that profile, while snapshots are keyed by name alone. The static
 * writtable location, shared by every instance, decides whether a category that is not in the
 * cache may be marked deleted.
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.config.ConfigSnapshotException;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SessionConfigCache {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(Config.class.getName()));
    static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(Config.class.getName()));

    //Reference to the writtable location, so that a category which is not in the
    //cache can still be marked as deleted when it lives in that location.
    private static Location writtableLocation;

    /**
     * Maps a session id string to its cache and is shared by all threads. Nothing in this class
     * removes an entry; a later createSessionConfigCache for the same id replaces it.
     */
    static private Map<String, SessionConfigCache> sessionCacheMap = CollectionFactory.newConcurrentMap();
    /**
     * Read once when the cache is built; setProfile and resetProfile change it later, and every
     * ConfigKey below is built from its value at the time of the call.
     */
    private String profile = PartitionFacade.getDefaultConfigurationProfile();

    //Store Categories and Snapshots in Session Cache
    private Map<ConfigKey, com.brivelio.ta.config.Category> categories = CollectionFactory.newSynchronizedMap();
    /**
     * Keyed by the bare category name, not by ConfigKey, so a snapshot taken under one profile is
     * still found by that name after the profile changes.
     */
    private Map<String, com.brivelio.ta.config.Category> snapshots = CollectionFactory.newSynchronizedMap();

    /**
     * Categories not held in categories but marked for deletion. addCategory and snapshotRollback
     * remove the matching entry here before they store the category.
     */
    private Map<ConfigKey, com.brivelio.ta.config.Category> deletedCategories = CollectionFactory.newSynchronizedMap();

    /**
     * A log of readable change messages. clear() appends to it but never empties it, so it runs
     * across commits for the whole life of the cache.
     */
    private List<String> changeHistory = CollectionFactory.newSynchronizedList();

    private String sessionId;

    /**
     * Milliseconds since the epoch, set at creation and on each clear(); adding or removing
     * categories does not change it.
     */
    private long sessionCacheUpdateTime;

    /**
     * Private, so instances come only from createSessionConfigCache, which also registers each one
     * under a session id.
     */
    private SessionConfigCache() {
        changeHistory.add(">>> SessionConfigCache Created");
        sessionCacheUpdateTime = System.currentTimeMillis();
        loggerStartUp.info(" New SessionConfigCache Created at " + sessionCacheUpdateTime);
    }

    /**
     * Register a TaContext with a new SessionConfigCache
     * @return the new cache, registered under the current session id
     */
    public static SessionConfigCache createSessionConfigCache() {
        SessionConfigCache sessionConfigCache = new SessionConfigCache();
        Session session = TaContext.getCurrentTaContext().getSession();
        if (session != null) {
            sessionConfigCache.sessionId = session.getSessionId().getId();
            // put overwrites any cache already registered for this session id, so a second create
            // for the same session drops the first cache, with its pending edits, from the map.
            sessionCacheMap.put(sessionConfigCache.sessionId, sessionConfigCache);
        } else {
            //There is no TaSession inside the TaContext, so one is obtained here
            //to make sure the new Cache Object is held by a valid TaSession
            TaContext.getCurrentTaContext().setSession(SessionManager.getInstance().getSession(TaContext.getCurrentSessionId(), true));
            // The id is read back from the context after setSession, so the cache is registered
            // under the id that the session was requested with.
            SessionId sesId = TaContext.getCurrentSessionId();
            if (logger.isInfoEnabled()) {
                logger.info("Created New TaSession for ConfigCache new SessionID:" + sesId);
            }
            sessionConfigCache.sessionId = sesId.getId();
            sessionCacheMap.put(sessionConfigCache.sessionId, sessionConfigCache);
        }
        return sessionConfigCache;
    }

    /**
     * Looks the cache up by the session id of the current context. It returns null when there is
     * no session or no registered cache, unless createIfNull is true, in which case a new cache is
     * created and registered, and a session is obtained if the context lacks one.
     */
    public static SessionConfigCache getSessionConfigCache(boolean createIfNull) {
        SessionConfigCache sessionCache = null;
        Session session = TaContext.getCurrentTaContext().getSession();
        if (session != null) {
            String sid = session.getSessionId().getId();
            sessionCache = sessionCacheMap.get(sid);
        }
        if (sessionCache == null && createIfNull) {
            sessionCache = createSessionConfigCache();
        }
        return sessionCache;
    }

    
    /**
     * Returns the SessionConfigCache associated with the current thread.  The
     * session config cache may be null if none was found.
    */
    public static SessionConfigCache getSessionConfigCache() {
    	return getSessionConfigCache(false);
    }
     


    public long getSessionCacheUpdateTime() {
        return this.sessionCacheUpdateTime;
    }

    public com.brivelio.ta.config.Category[] getApplicationCategories() {
        if (logger.isInfoEnabled()) {
            logger.info(">> getApplicationCategories() ");
        }
        // The values are copied into a new array, so the caller can keep or reorder it without
        // touching the map; the Category objects are shared, not cloned.
        Object[] ret = categories.values().toArray();
        com.brivelio.ta.config.Category[] retCategoryArray = new com.brivelio.ta.config.Category[ret.length];
        System.arraycopy(ret, 0, retCategoryArray, 0, ret.length);

        if (logger.isInfoEnabled()) {
            logger.info("<< getApplicationCategories() -" + retCategoryArray);
        }

        return retCategoryArray;
    }

    
    public com.brivelio.ta.config.Category getApplicationCategory(String categoryName) {

        // Returns null when no category of that name is stored under the current profile.
        return categories.get(new ConfigKey(profile, categoryName));
    }

    public boolean containsCategory(String categoryName) {

        // The empty check only skips building a key; the result matches what containsKey alone
        // would return.
        if (categories.isEmpty()) {
            return false;
        } else {
            return categories.containsKey(new ConfigKey(profile, categoryName));
        }
    }

    public boolean containsCategory(com.brivelio.ta.config.Category category) {

        return categories.containsKey(new ConfigKey(profile, category.getName()));
    }

    /**
     * A cached category is simply dropped, which discards its pending change. One that is not
     * cached goes into deletedCategories only when canRemove allows it; otherwise the call changes
     * nothing. canRemove may throw ConfigurationException when the profiles differ.
     */
    public void removeCategory(com.brivelio.ta.config.Category category) {
        if (categories.containsKey(new ConfigKey(profile, category.getName()))) {
            if (logger.isInfoEnabled()) {
                logger.info("Remove new Category from sessionCache " + category + ")");
            }
            categories.remove(new ConfigKey(profile, category.getName()));
            changeHistory.add(">>> Removed Category [" + category + "] from sessionCache ");
        } else {
            //The category is not in the Session Cache. 
            //Add a DeleteCategory entry if its Location allows removal
            if (canRemove(category)) {
                deletedCategories.put(new ConfigKey(profile, category.getName()), category);
                changeHistory.add(">>> Removed Category [" + category + "] from Writtable Location (not in cache)");
            }

        }
    }

    public com.brivelio.ta.config.Category[] getDeletedCategories() {
        if (logger.isInfoEnabled()) {
            logger.info(">> getDeletedCategories() ");
        }
        Object[] ret = deletedCategories.values().toArray();
        com.brivelio.ta.config.Category[] retCategoryArray = new com.brivelio.ta.config.Category[ret.length];
        System.arraycopy(ret, 0, retCategoryArray, 0, ret.length);

        if (logger.isInfoEnabled()) {
            logger.info("<< getDeletedCategories() -" + retCategoryArray);
        }

        return retCategoryArray;

    }

    public boolean containsDeletedCategory(String categoryName) {

        if (deletedCategories.isEmpty()) {
            return false;
        } else {
            return deletedCategories.containsKey(new ConfigKey(profile, categoryName));
        }
    }

    public void addCategory(com.brivelio.ta.config.Category category) {
        if (logger.isInfoEnabled()) {
            logger.info("addCategory(com.brivelio.ta.config.repository.Category) - start");
        }

        // Adding a category again cancels any pending deletion of the same name under the current
        // profile.
        if (deletedCategories.containsKey(new ConfigKey(profile, category.getName()))) {
            deletedCategories.remove(new ConfigKey(profile, category.getName()));
        }

        if (!categories.containsKey(new ConfigKey(profile, category.getName()))) {
            categories.put(new ConfigKey(profile, category.getName()), category);
            changeHistory.add(">>> Added Category [" + category + "] to cache");
        } else {
            // When a category is replaced, the old entry is removed first and the map then holds
            // the new Category object. Only the history message differs from the plain add.
            categories.remove(new ConfigKey(profile, category.getName()));
            categories.put(new ConfigKey(profile, category.getName()), category);
            changeHistory.add(">>> Replaced Category [" + category + "] in cache");
        }

        if (logger.isInfoEnabled()) {
            logger.info("addCategory(com.brivelio.ta.config.repository.Category) - end");
        }
    }

    /**
     * Snapshots are not counted, so a cache that holds only snapshots reports no pending updates.
     */
    public boolean updatesPending() {

        if (categories.isEmpty() && deletedCategories.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the lookup that does not create a cache, so the message is dropped when the current
     * session has no cache.
     */
    public static void addChangeHistory(String details) {

        SessionConfigCache cache = getSessionConfigCache();
        if (cache != null) {
            cache.updateChangeHistory(details);
        }
    }

    public void updateChangeHistory(String details) {
        changeHistory.add(details);
    }

    /**
     * Returns the live list, not a copy; anything a caller adds appears in the cache's history.
     */
    public List<String> getChangeHistory() {
        return changeHistory;
    }

    /*
     *  Removes all the data in the cache and snapshots
     */
    public void clear() {

        if (logger.isInfoEnabled()) {
            logger.info(">> Clear Session Cache");
        }
        // Empties all three maps but keeps changeHistory, then stamps a new update time.
        categories.clear();
        deletedCategories.clear();
        snapshots.clear();

        changeHistory.add(">>> Clear Session Cache");
        sessionCacheUpdateTime = System.currentTimeMillis();

    }

    /*
     *  This API will mark the cache as being committed 
     *  to the persistent store
     */
    public void markSessionCommited() {

        // The commit message is logged before clear(), so the history reads commit first and then
        // clear.
        changeHistory.add(">>> Session Cache Commited <<<");
        clear();
    }

    /**
     * This API will save a snapshot of the Category for future reference
     *
     * @param categoryToSnapshot - Category class
     * @throws ConfigSnapshotException 
     */
    public void snapshotSave(com.brivelio.ta.config.Category categoryToSnapshot) throws ConfigSnapshotException {
        if (logger.isInfoEnabled()) {
            logger.info(">>snapshotSave(Category categoryToSnapshot = " + categoryToSnapshot + ")");
        }

        //Need to check if that the category is writtable over here
        if (!(categoryToSnapshot.writtable())) {
            throw new ConfigSnapshotException("Cannot take a snapshot of Non-Writtable Category [" + categoryToSnapshot.getName() + "]");
        }

        // Only one snapshot is allowed per name. A second save fails until snapshotClear or
        // snapshotRollback removes the first.
        if (snapshots.containsKey(categoryToSnapshot.getName())) {
            throw new ConfigSnapshotException("A SnapShot of Category [" + categoryToSnapshot.getName() + "] already exists in session cache. You must first call snapshotClear(" + categoryToSnapshot.getName() + ")");
        }

        // A deep clone is stored so later edits to the live category leave the saved copy
        // unchanged. For example, save category A, change a value in A, then roll A back, and the
        // cached entry holds the old value.
        snapshots.put(categoryToSnapshot.getName(), categoryToSnapshot.deepClone());
        changeHistory.add(">>> ShapShot taken of Category [" + categoryToSnapshot + "] in cache");

        if (logger.isInfoEnabled()) {
            logger.info(
                    "<<snapshotSave(Category categoryToSnapshot = " + categoryToSnapshot + ")" + " - successfull");
        }
    }

    /**
     * This API will copy the Snapshot back to the Category
     * 
     * @param categoryName - String
     * @throws ConfigSnapshotException
     */
    public void snapshotRollback(String categoryName) throws ConfigSnapshotException {

        if (logger.isInfoEnabled()) {
            logger.info(">>snapshotRollback(String categoryName = " + categoryName + ")");
        }
        if (snapshots.containsKey(categoryName)) {
            com.brivelio.ta.config.Category snapshot = snapshots.get(categoryName);

            // Rollback cancels any pending deletion of the name, then stores the saved clone
            // itself as the cached category under the current profile, replacing any entry there.
            // The snapshot is removed afterwards, so each save can be rolled back only once.
            if (deletedCategories.containsKey(new ConfigKey(profile, categoryName))) {
                deletedCategories.remove(new ConfigKey(profile, categoryName));
            }

            categories.put(new ConfigKey(profile, categoryName), snapshot);

            snapshots.remove(categoryName);
            changeHistory.add(">>> ShapShot rolled back in cache for Category [" + categoryName + "]");
            if (logger.isInfoEnabled()) {
                logger.info(
                        "<<snapshotRollback(String categoryName = " + categoryName + ") - successfull");
            }
        } else {
            throw new ConfigSnapshotException("No SnapShot for Category [" + categoryName + "] exists in session cache.)");
        }

    }

    /**
     * Unlike snapshotRollback, a missing snapshot is not an error here; the call just does
     * nothing.
     */
    public void snapshotClear(String categoryName) {
        if (logger.isInfoEnabled()) {
            logger.info(">>snapshotClear(Category categoryName = " + categoryName + ")");
        }

        if (snapshots.containsKey(categoryName)) {
            snapshots.remove(categoryName);
            changeHistory.add(">>> ShapShot cleared from cache for Category [" + categoryName + "]");
            if (logger.isInfoEnabled()) {
                logger.info(
                        "<<snapshotClear(String categoryName = " + categoryName + ") - successfull");
            }
        }

    }

    public boolean snapshotExists(String categoryName) {
        boolean snapshotExists;

        if (logger.isInfoEnabled()) {
            logger.info(">>snapshotExists(Category categoryName = " + categoryName + ")");
        }
        snapshotExists = snapshots.containsKey(categoryName);
        if (logger.isInfoEnabled()) {
            logger.info(">>snapshotExists(), return = " + snapshotExists);
        }
        return snapshotExists;
    }

    
    /**
     * Returns to the default profile and discards every cached category, deletion and snapshot,
     * whose keys were built from the old profile.
     */
    public void resetProfile() {
        profile = PartitionFacade.getDefaultConfigurationProfile();
        clear();
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Only the profile changes. Entries stored under the previous profile stay in the maps and
     * still count in getApplicationCategories and updatesPending, but name lookups miss them until
     * that profile is set again.
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * A category that is in a profile must sit in a location named like the current profile: with
     * profile p1 and location p2 this throws. Otherwise removal is allowed when the location
     * equals the shared writtable location, or when the category is in a profile, its location is
     * writtable and the profile is non-empty. Because && binds tighter than ||, the location match
     * alone is enough.
     */
    private boolean canRemove(com.brivelio.ta.config.Category category) {
        com.brivelio.ta.config.Location loc = category.getLocation();
        String name = loc.getName();

        if (category.isInProfile() && profile != null && !(name.equals(profile))) {
            throw new ConfigurationException("current profile '" + profile + "' and profile of category being deleted '" + name + "' are different!");
        }

        return loc.equals(writtableLocation) || category.isInProfile() && loc.writtable() && profile != null && profile.length() > 0;
    }
    
    public static Location getWrittableLocation() {
        return writtableLocation;
    }

    /**
     * Static, so setting it changes removal decisions for every session's cache at once.
     */
    public static void setWrittableLocation(Location writtableLocation) {
        SessionConfigCache.writtableLocation = writtableLocation;
    }
}
