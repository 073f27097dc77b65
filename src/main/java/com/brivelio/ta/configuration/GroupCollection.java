package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Maintains a collection of <code>Group</code> objects.
 * 
 */
class GroupCollection extends CategoryContainerMap {

   /*
    * Initialize Logging.
    */
   private static final Logger LOGGER = Logger.getLogger(
        LogUtils.loggerName(GroupCollection.class.getName()));

  

    /**
     * Cache of groups that can be returned by <code>getGroupArray()</code>
     * quickly and easily.
     */
    private Group[] groupArray;

    /**
     * @param configuration the owning configuration
     */
    public GroupCollection(final Configuration configuration) {
        // Starts with an empty cache so that getGroupArray() never returns null.
        super(configuration);
        this.groupArray = new Group[0];
    }
    /**
     * get the groups from the map.
     * @return the map of groups
     */
    public Map getGroups() {
        // A read-only view: writes through it throw UnsupportedOperationException, but changes to
        // the collection still show through it.
        return Collections.unmodifiableMap(getMap());
    }

    /**
     * Return the array of groups that belong to this configuration.
     * @return the array of groups.
     */
    public Group[] getGroupArray() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, this.groupArray);
            LOGGER.debug("<<getGroupArray(), returning = " + sb.toString());
        }
      // The cached array itself is returned, so editing its entries alters what later callers see
      // until the next add, remove or clear.
      return this.groupArray;
    }

    /**
     * Get the key for the error message when adding a duplicate key to the
     * collection.
     * @return The localized message key string.
     */
    @Override
    String getAddingErrorKey() {
        return "CFG_GRP_ALREADY_IN_CONFIG";
    }
    /**
     * Key for error message if the named member does not exist in the 
     * collection.
     * @return The resource key.
     */
    @Override
    String getNoSuchMemberErrorKey() {
        return "CFG_NO_SUCH_GRP";
    }

    /**
     * Key for error message if the member to be removed is a member of
     * another group.
     * @return The resource key.
     */
    @Override
    String getMemberInAGroupErrorKey() {
        return "CFG_RM_GRP_IN_GROUP";
    }

   /**
     * Returns a string array with all group property names of a category.
     * @param name the name of the group
     * @param category the name of the category
     * @return a String[] with all group property names of a category.
     * @throws ConfigurationException the group or category is not in
     * the configuration
     */
    @Override
    String[] getProperties(final String name, final String category)
        throws ConfigurationException {
        // Throws if the group is missing, so group is never null below.
        Group group = checkGroup(name);
        Category categoryObj = group.getCategory(category);
        // A missing category is reported with the category, the group and the context text.
        if (categoryObj == null) {
            String[] msgObjects = new String[3];
            msgObjects[0] = category;
            msgObjects[1] = name;
            msgObjects[2] = "Exception while trying"
                    + " to get group properties";
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
            throw new ConfigurationException(lm);
        }
        String[] propertyNames = categoryObj.getPropertyNames();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getGroupProperties("
            + "String name = " + name + ", String category = " + category
            + "), return = "
            + propertyNames); 
        }
        return propertyNames;
    }

    /**
     * Returns a string array with all group category names.
     * @param name the name of the group
     * @return a String[] with all group category names 
     * @throws ConfigurationException the group is not in the configuration
     */
    @Override
    String[] getCategories(final String name)
        throws ConfigurationException {
        Group group = checkGroup(name);
        int count = group.numberOfCategories();
        String[] categoryNames = new String[count];
        // The order follows the group's internal category order (see getCategory(int)).
        for (int i = 0; i < count; i++) {
            categoryNames[i] = group.getCategory(i).getName();
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getGroupCategories("
                    + "String name = " + name
                    + "), return = "
                    + categoryNames); 
        }
        return categoryNames;
    }

    /**
     * Checks if a property with a given category and property
     * name exists for the named member; if not, creates it.
     * @param name the name of the Member or Group
     * @param categoryName the category of the property name
     * @param propertyName the property at issue
     * @return the searched property for the category, or a newly created one
     * @throws ConfigurationException  the category is not in the group
     */
    @Override
    Property checkMemberProperty(
            final String name, final String categoryName,
            final String propertyName)
        throws ConfigurationException {
        // A null result from findCategory means the category is not in the named member; that
        // throws below rather than creating it.
        Category category = findCategory(name, categoryName);
        if (null != category) {
            Property prop = category.getProperty(propertyName);
            if (prop == null) {
                // Only the property is created on demand; the category must already exist.
                prop = this.createProperty(category, propertyName);
            }
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<checkMemberProperty("
                    + "String name = " + name + ", String categoryName = "
                    + category + ", String propertyName = " + propertyName
                    + "), return = "
                    + prop); 
            }
            return prop;
        } else {
            String extraInfo = "Exception while trying to check Member Property.";
            Object[] objs = { categoryName, name, extraInfo};
            throw new ConfigurationException(new LocalizedMessage(
                     "CFG_CATEGORY_NOT_IN_CONTAINER", objs));
        }
    }

    /**
     * Returns the group property at the given category.
     * @param name The name of the group
     * @param category The name of the category
     * @param property The name of the property
     * @return The property named by property.
     * @throws ConfigurationException the group category is not in the group,
     * or the group property is not in the category
     */
    @Override
    final Property findMemberProperty(final String name,
            final String category, final String property)
        throws ConfigurationException {
        // Throws if either the group or the category is missing, so categoryObj is never null
        // here.
        Category categoryObj = findGroupCategory(name, category);
        Property propertyObj  = categoryObj.getProperty(property);
        if (propertyObj != null) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getGroupProperty("
                    + "String name = " + name + ", String property = " + property
                    + "), return = "
                    + propertyObj); 
            }
            return propertyObj;
        } else {
            Object[] args = {property, category,
                    "Exception while trying to get group property" };
            LocalizedMessage lm =
                new LocalizedMessage("CFG_PROPERTY_NOT_IN_CATEGORY",
                    args);
        throw new ConfigurationException(lm);
        }
    }

    /**
     * Retrieve the <code>Group</code> object with the given name.
     * @param name The name of the group to retrieve.
     * @return The <code>Group</code> object with the given name.
     */
    Group getGroup(final String name) {
        // Looked up by name as the map key; null if absent, with no exception.
        Group group = (Group) this.getMap().get(name); 
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getGroup("
                    + "String name = " + name + "), return = "
                    + group); 
        }
        return group;
    }

    /**
     * Adds a group to the collection. Adds the group in the list and caches it.
     * @param group the group
     * @throws ConfigurationException adding the group produces an error
     */
    public void addGroup(final Group group) throws ConfigurationException {
        // The cache is rebuilt only after add() succeeds; a duplicate throws before the cache is
        // touched.
        this.add(group);
        // The array is sized to the map, e.g. 3 groups give new Group[3], so toArray fills it in
        // place.
        int size = getMap().size();
        // The order in the array is the map's values() order.
        this.groupArray =
            (Group[]) values().toArray(new Group[size]);
    }


    /**
     * Removes a Group from the configuration.
     * @param group the group to remove
     * @throws ConfigurationException the group is not in the configuration
     */
    public void removeGroup(final Group group) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeGroup("
                    + "Group group = "
                    + group + ")");
        }
        // If remove() throws, the old cache stays as it was.
        this.remove(group);
        int size = getMap().size();
        this.groupArray =
            (Group[]) values().toArray(new Group[size]);
    }


    /**cached value also cleared.
     * Removes all groups.
     */
    @Override
    public void clear() {
        // The cache must be reset here as well, or getGroupArray() would still return the removed
        // groups.
        super.clear();
        this.groupArray = new Group[0];
    }



    /**
     * Called by other methods in the class, if the group
     * doesn't exist in the configuration, throws an exception since
     * other methods won't be able to work..
     * @param name the group name, not null
     * @return a valid group, not null
     * @throws ConfigurationException the group is not in the configuration
     */
    private Group checkGroup(final String name)
        throws ConfigurationException {
        Group group = getGroup(name);
        // Turns a missing group into a ConfigurationException so that callers can rely on a
        // non-null result.
        if (group == null) {
            Object[] args = { name, "Exception while trying to check group." };
            LocalizedMessage lm =
                new LocalizedMessage("CFG_NO_SUCH_GRP", args);
            throw new ConfigurationException(lm);
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<checkGroup("
                    + "String name = " + name + "), return = "
                    + group); 
        }
        return group;
    }
    /**
     * returns the given category of the given group.
     * @param name The name of the group
     * @param category The name of the category
     * @return The category of the group with the given name.
     * @throws ConfigurationException the group category is not in the group
     */
    private Category findGroupCategory(final String name,
            final String category)
        throws ConfigurationException {
        Group group = checkGroup(name);
        Category categoryObj  = group.getCategory(category);
        // Same check and message key as getProperties(), with different context text.
        if (categoryObj == null) {
            String[] msgObjects = new String[3];
            msgObjects[0] = category;
            msgObjects[1] = name;
            msgObjects[2] = "Exception while trying to find group category.";
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
            throw new ConfigurationException(lm); 
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<findGroupCategory("
                    + "String name = " + name + "String category = "
                    + category + "), return = "
                    + categoryObj); 
        }
        return categoryObj;
    }
}
