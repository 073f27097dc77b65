package com.brivelio.ta.config.repository;

import com.brivelio.ta.util.CollectionFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This looks after the mapping of categories to profiles. Lookups are make within
 * the current profile and root if it exists. Otherwise just within root.
 */
class CategoryCache {

    /** the profile name used for root categories, where no profile exists */
    private static final String DEFAULT_PROFILE = "";

    /** Map that works like this:
     * profile name of "" is for the root objects where no profile exists
     * "XX" is for profile XX
     * ProfileName maps to another map that should hold overidden category objects
     * only for that profile.
     */
    private final Map<String, Map<String, com.brivelio.ta.config.Category>> cache = CollectionFactory.newConcurrentMap();

    /**
     * A null profile maps to root (""). Missing profile maps are created on demand, so a lookup
     * can add an empty entry. The get-then-put is not atomic, so two threads racing on a new
     * profile could each install a map, and one map would be lost.
     */
    private Map<String, com.brivelio.ta.config.Category> getProfileMap(String profileName) {
        if (profileName == null) {
            profileName = "";
        }

        Map<String, com.brivelio.ta.config.Category> profileMap = cache.get(profileName);

        if (profileMap == null) {
            profileMap = CollectionFactory.newConcurrentMap();
            cache.put(profileName, profileMap);
        }

        return profileMap;
    }

    private com.brivelio.ta.config.Category getCategoryInProfile(String categoryName, String profileName) {
        return getProfileMap(profileName).get(categoryName);
    }

    private com.brivelio.ta.config.Category putCategoryInProfile(com.brivelio.ta.config.Category category, String profileName) {
        return getProfileMap(profileName).put(category.getName(), category);
    }

    private com.brivelio.ta.config.Category getBaseConfig(String categoryName) {
        return getCategoryInProfile(categoryName, DEFAULT_PROFILE);
    }

    /**
     * With no session cache there is no active profile, and null then resolves to root.
     */
    private String getConfigurationProfile() {
        SessionConfigCache cache = SessionConfigCache.getSessionConfigCache();
        return cache != null ? cache.getProfile() : null;
    }

    /**
     * Retrieve a category by name
     * @param categoryName
     * @return the named category
     */
    public com.brivelio.ta.config.Category get(String categoryName) {
        return get(categoryName, false);
    }

    /**
     * Retrieve a category by name
     * @param categoryName
     * @param ignoreActiveProfile if true, the active profile is ignored
     * @return the named category if found
     */
    com.brivelio.ta.config.Category get(String categoryName, boolean ignoreActiveProfile) {
        // don't use active profile?
        if (ignoreActiveProfile) {
            return getBaseConfig(categoryName);
        }

        // otherwise look for profiled category first, if not exists, fall back to base catgory (root)
        String profileName = getConfigurationProfile();
        // Profile-first lookup: the profile's override wins, and otherwise root is used. With no
        // profile, both lookups hit root.
        com.brivelio.ta.config.Category category = getCategoryInProfile(categoryName, profileName);
        return category != null
                ? category
                : getBaseConfig(categoryName);
    }

    /**
     * Put a category in the cache
     * @param category
     * @return the previous object if any for that name, otherwise null
     */
    public com.brivelio.ta.config.Category put(com.brivelio.ta.config.Category category) {
        // A profiled category is stored under its own location name. A root category is stored
        // under the active profile, or under root when no profile is active.
        String profileName = category.isInProfile()
                ? category.getLocation().getName()
                : getConfigurationProfile();
        return putCategoryInProfile(category, profileName);
    }

    /**
     * Check if the category is held under its own profile, or under root if it is not in a profile.
     *
     * @param category
     * @return true if it is held
     */
    public boolean contains(com.brivelio.ta.config.Category category) {
        // Unlike put, a non-profile category is always checked under root, not under the active
        // profile.
        String profileName = category.isInProfile()
                ? category.getLocation().getName()
                : DEFAULT_PROFILE;
        return getProfileMap(profileName).containsKey(category.getName());
    }

    /**
     * Check if this category <b>IN ADDITION</b> has a profile version under it in this cache.
     *
     * @param name
     * @return true if it is held under the active profile
     */
    public boolean contains(String name) {
        String profile = getConfigurationProfile();
        return getProfileMap(profile).containsKey(name);
    }

    /**
     * Remove the category from the active profile.
     *
     * @param category
     * @return the removed category, otherwise null
     */
    public com.brivelio.ta.config.Category remove(com.brivelio.ta.config.Category category) {
        // This removes only from the active profile, or from root when no profile is active,
        // whatever the category's own location.
        return getProfileMap(getConfigurationProfile()).remove(category.getName());
    }

    /**
     * @return the names of the profiles held in this cache
     */
    public Set<String> getProfileNames() {
        // These are wrapped views of live keys, not copies, so they reflect later changes.
        return CollectionFactory.newSynchronizedSet(cache.keySet());
    }

    /**
     * Get the composite view of the categories saved to the named profile.
     *
     * @param profileName
     * @return the names, will be empty if none
     */
    public Set<String> getCategoryNamesInProfile(String profileName) {
        return CollectionFactory.newSynchronizedSet(getProfileMap(profileName).keySet());
    }

    /**
     * Get the composite view of the categories saved to the named profile.
     *
     * @param profileName
     * @return the categories, will be empty if none
     */
    public Map<String, com.brivelio.ta.config.Category> getCategoriesInProfile(String profileName) {
        return CollectionFactory.newSynchronizedMap(getProfileMap(profileName));
    }

    /**
     * Counts entries across all profiles, so a category that exists in root and in a profile is
     * counted twice.
     */
    public long size() {
        long size = 0;
        Iterator scans = cache.values().iterator();
        while (scans.hasNext()) {
            size += ((Map) scans.next()).size();
        }
        return size;
    }

    public void clear() {
        cache.clear();
    }
}
