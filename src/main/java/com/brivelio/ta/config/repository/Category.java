package com.brivelio.ta.config.repository;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringUtils;
import com.brivelio.ta.xmlTypes.castor.Propertytypes;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Category
 */
public class Category implements com.brivelio.ta.config.Category {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(Category.class.getName()));
    private com.brivelio.ta.xmlTypes.castor.Category cachedCat;
    private com.brivelio.ta.config.Location location;
    private HashMap properties = new HashMap();

    /**
     * Construct an empty category with the given name
     * @param catName name of the category
     * @param loc location of the category
     */
    public Category(String catName, com.brivelio.ta.config.Location loc) {
        // A new castor object starts with no properties, so the properties map and cachedCat stay
        // consistent while both are empty.
        cachedCat = new com.brivelio.ta.xmlTypes.castor.Category();
        cachedCat.setName(catName);
        this.location = loc;
    }

    /**
     * Construct a category from a castor cache repository representation
     * @param reposCat the remote castor representation
     */
    public Category(com.brivelio.ta.xmlTypes.castor.Category reposCat, com.brivelio.ta.config.Location loc) {
        this(reposCat, loc, false);
    }

    /**
     * Construct a category from a castor cache repository representation, the concept of resynch
     * is so that things do not fail to re-create category when property data failed validation
     * when data inside the cache already contains the offending data.
     * @param reposCat  category data representation
     * @param loc location / objectModel of category
     * @param resynchronising true if this is part of FE to DB resync process
     */
    public Category(com.brivelio.ta.xmlTypes.castor.Category reposCat, com.brivelio.ta.config.Location loc, boolean resynchronising) {
        // Logging is guarded so the string concatenation is only paid when info logging is on,
        // since this constructor runs for every category loaded.
        if (logger.isInfoEnabled()) {
            logger.info("Ctr Category -" + reposCat + " location - " + loc);
        }
        this.cachedCat = reposCat;
        this.location = loc;
        // The castor object is adopted, not copied, so later edits through this Category change
        // reposCat too. Every castor property gets a wrapper keyed by name, and a duplicate name
        // in the source keeps only the last one. The resynchronising flag is passed on so that
        // property validation can tolerate data already in the cache.
        Propertytypes[] props = cachedCat.getProperty();
        int numProps = cachedCat.getPropertyCount();
        for (int i = 0; i < numProps; i++) {
            com.brivelio.ta.config.Property prop = new Property(props[i], this, resynchronising);
            properties.put(prop.getName(), prop);
        }
    }
    
    /**
     * Convenience method to get the name of the category
     *
     * @return the name.
     */
    public String getName() {
        String returnString = cachedCat.getName();
        if (logger.isInfoEnabled()) {
            logger.info("<< getName() -" + returnString);
        }
        return returnString;
    }

    /**
     * Creates a copy of this category and adds it to the session cache.
     *
     * @return the copied category.
     */
    public com.brivelio.ta.config.Category copy() {
        if (logger.isInfoEnabled()) {
            logger.info(">> copy() ");
        }
        // The true argument asks for a session cache to be created if none exists yet. A category
        // already held there cannot be copied again, which keeps one editable copy per session.
        SessionConfigCache sessionCache = SessionConfigCache.getSessionConfigCache(true);
        if (sessionCache.containsCategory(this)) {
            throw new com.brivelio.ta.configuration.ConfigurationException(" Can't Copy Application Category [" + this + "] since it already exists in session cache");
        }
        // The copy is registered in the session cache only after deepClone succeeds, so a failed
        // clone leaves the cache unchanged.
        Category clone = deepClone();
        if (logger.isInfoEnabled()) {
            logger.info("Add new Category to sessionCache " + clone + ")");
        }
        sessionCache.addCategory(clone);
        if (logger.isInfoEnabled()) {
            logger.info("<< copy() ");
        }
        return clone;
    }

    /**
     * Creates a deep (i.e. full object model of the category should be cloned) copy
     * of a category.
     *
     * @return the category
     */
    public Category deepClone() {
        if (logger.isInfoEnabled()) {
            logger.info(">>deepClone()");
        }
        // fileName of cloned Category depends whether we are working
        // with a profiled Category or a root override one
        String locationNameForClone;
        boolean isProfileForClone;

        // The clone's location depends on the active profile. With a profile set and this category
        // in root, the clone goes into that profile. Otherwise a profiled category keeps its own
        // location name, and a root one takes the writable location's name. Either way the clone
        // location is built writable, so the clone can be edited.
        String profile = Config.getInstance().getConfigurationProfile();
        if (!StringUtils.isEmpty(profile) && !isInProfile()) {
            // working with profiled Category and the initial request is not to clone
            // a profiled category (clone more overrules)
            if (logger.isInfoEnabled()) {
                logger.info(">>deepClone() category clone will have location of active profile: "+ profile);
            }
            locationNameForClone = profile;
            isProfileForClone = true;
        } else {
            if (logger.isInfoEnabled()) {
                logger.info(">>deepClone() category clone will have location of: "+ location.getName());
            }
            // working with Category in the root config or Category for request clone a Category in profile
            // (latter is unusual but can happen, if this Category is edited, it would force a new category to be created)
            locationNameForClone = isInProfile() ? location.getName() : SessionConfigCache.getWrittableLocation().getName();
            isProfileForClone = location.isProfile();
        }
        com.brivelio.ta.config.Location loc = new Location(location.getEnvironmentName(),
                location.getApplicationName(), locationNameForClone, true, isProfileForClone);
        // Each property copy is bound to the clone before it is added, because addProperty rejects
        // properties whose category is not this one.
        Category clone = new Category(getName(), loc);
        com.brivelio.ta.config.Property[] props = getProperties();
        int numProps = props.length;
        for ( int i = 0 ; i < numProps ; i++) {
            clone.addProperty(props[i].copy(clone));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<deepClone(), return = " + clone);
        }
        return clone;
    }

    /**
     * Convenience method to get the Location for this category - Category must have an
     * Location in order to be persisted.
     *
     * @return The location.
     */
    public com.brivelio.ta.config.Location getLocation() {
        if (logger.isInfoEnabled()) {
            logger.info("<< getLocation() " + location);
        }
        return location;
    }

    public com.brivelio.ta.config.Property[] getProperties() {
        // A snapshot array is returned, so callers can iterate while properties are added or
        // removed. Order follows the HashMap and is not stable.
        Object[] ret = properties.values().toArray();
        com.brivelio.ta.config.Property[] retProp = new com.brivelio.ta.config.Property[ret.length];
        System.arraycopy(ret, 0, retProp, 0, ret.length);
        if (logger.isInfoEnabled()) {
            logger.info("<< getProperties() - " + retProp);
        }
        return retProp;
    }

    /**
     * Get Property from this category
     * @param   propertyName name of the property to be get
     */
    public com.brivelio.ta.config.Property getProperty(String propertyName) {
        com.brivelio.ta.config.Property returnProperty = (com.brivelio.ta.config.Property)properties.get(propertyName);
        if (logger.isInfoEnabled()) {
            logger.info("<< getProperty(propertyName " + propertyName +") - "+returnProperty);
        }
        return returnProperty;
    }

    /**
     * Add property to this category
     * @param   property  property which will be added
     * @throws  ConfigurationException  thrown if Property already
     * exists
     */
    public void addProperty(com.brivelio.ta.config.Property property) {
        if (logger.isInfoEnabled()) {
            logger.info(">> addProperty(Property "+ property +") ");
        }
        // The property must already point at this category, which keeps the map, the castor object
        // and getCategory in agreement.
        if (!this.equals(property.getCategory())) {
            throw new com.brivelio.ta.configuration.ConfigurationException("Property must be associated with category before it can be added ");
        }
        // Names are unique within a category. The map and cachedCat are both updated so that
        // persistence sees the new property. The cast requires the repository Property
        // implementation.
        if (properties.containsKey(property.getName())) {
            throw new com.brivelio.ta.configuration.ConfigurationException("Property already exists in this category");
        }
        properties.put(property.getName(), property);
        cachedCat.addProperty(((Property) property).getInternalPropertyType());
        SessionConfigCache.addChangeHistory(">>> Added Property [" + property.getName() + "] to Category [" + this.getName() + "]");
        if (logger.isInfoEnabled()) {
            logger.info("<< addProperty(Property) ");
        }
    }

    /**
     * Create property in this category
     * @param   propertyName  name of the property to be added
     */
    public com.brivelio.ta.config.Property createProperty(String propertyName) {
        // Creation is refused unless the location is writable, whereas addProperty itself does not
        // check this.
        if (!writtable()) {
            throw new com.brivelio.ta.configuration.ConfigurationException("Can't modify Category : Reason Category is not writtable");
        }
        com.brivelio.ta.config.Property prop = new Property(this, propertyName);
        addProperty(prop);
        return prop;
    }

    /**
     * Check if this category has property or not.
     * @param propertyName  name of the property,
	 * Returns true if property exists otherwise false
     */
    public boolean hasProperty(String propertyName) {
        boolean returnboolean = properties.containsKey(propertyName);
        if (logger.isInfoEnabled()) {
            logger.info("<< hasProperty(propertyName " + propertyName +") - "+returnboolean);
        }
        return returnboolean;
    }

    /**
     * Remove a property from this category
     * @param property  property to be removed
     * @throws  ConfigurationException  thrown if Property does not
     * exist or new Property instance is passed, Property should be only
     * obtained from Category, through getProperty method.
     */
    public void removeWrittableProperty(com.brivelio.ta.config.Property property) {
        if (logger.isInfoEnabled()) {
            logger.info(">> removeWrittableProperty(Property "+ property +") - ");
        }
        // validate
        if (!writtable()) {
            throw new com.brivelio.ta.configuration.ConfigurationException("Can't modify Category : Reason Category is not writable");
        }
        // The castor list is the authority here. The map entry is dropped only if the castor
        // removal succeeded, so a foreign or freshly built Property instance raises an error
        // instead of removing by name.
        boolean removed = cachedCat.removeProperty(((Property)property).getInternalPropertyType());
        if (removed) {
            properties.remove(property.getName());
        } else {
            // property does not belong to category
            throw new com.brivelio.ta.configuration.ConfigurationException(" Property " + property.getName() + " does not exist or incorrect property instance, use property from Writable Category");
        }
        SessionConfigCache.addChangeHistory(">>> Removed Property [" + property.getName() + "] from Category [" + this.getName() + "]");
        if (logger.isInfoEnabled()) {
            logger.info("<< removeWrittableProperty(Property) ");
        }
    }

    /**
     * Allows the End Client to see if a category is writtable or not.
     * Categories are not writtable unless a particular method has been called.
     *
     * @return true if writtable
     */
    public boolean writtable() {
        if (logger.isInfoEnabled()) {
            logger.info("<< writtable() Currently returns:"+ location.writtable() );
        }
        // Writability belongs to the location, not to the category, so swapping the location
        // changes it.
        return location.writtable();
    }

    /**
     * Allow the category to be unwrittable (used when different environments
     * work on the same category within a single session.
     */
    protected void unsetWrittable() {
        // Location is treated as immutable. A new read-only location with the same names and
        // profile flag replaces the old one, and nothing changes if the location is already
        // read-only.
        if (writtable()) {
            Location newLoc = new Location(location.getEnvironmentName(),
                    location.getApplicationName(), location.getName(), false,
                    isInProfile());
            this.location = newLoc;
        }
    }

    /**
     * Castor object accessor for editor/cache
     *
     * @return the castor category
     */
    public com.brivelio.ta.xmlTypes.castor.Category getCachedCategory() {
        return cachedCat;
    }

    /**
     * @return the category name prefixed with "Category:"
     */
    public String toString() {
        // Used in log and exception messages.
        return "Category:" + getName();
    }

    /**
     * Does the category exist in the form that is held in a profile?
     **/
    public boolean isInProfile() {
        // if not in profile category is considered one that is in root
        return (this.location != null && this.location.isProfile());
    }

    /**
     * create a property in category , passing either primitive wrapper classes String/boolean/int/boolean and
     * TAEnum/ TAMoney object value ,
     *
     * @param propertyName name of property
     * @param value        property value
     */
    public void createProperty(String propertyName, Object value) {
        // An empty or null name is silently ignored and no property is created.
        if (StringUtils.isEmpty(propertyName)) return;

        com.brivelio.ta.config.Property propertyCreated = createProperty(propertyName);
        // Only the listed types set a value. Any other type, including Short or null, leaves the
        // created property with its default value. The unboxing casts rely on the instanceof
        // checks just above them.
        if (value instanceof String) {
            propertyCreated.setString((String) value);
        } else if (value instanceof Integer) {
            propertyCreated.setInt((Integer) value);
        } else if (value instanceof Boolean) {
            propertyCreated.setBoolean((Boolean) value);
        } else if (value instanceof BigDecimal) {
            propertyCreated.setBigDecimal((BigDecimal) value);
        } else if (value instanceof Double) {
            propertyCreated.setDouble((Double) value);
        } else if (value instanceof TaEnum) {
            propertyCreated.setEnum((TaEnum) value);
        } else if (value instanceof Float) {
            propertyCreated.setFloat((Float) value);
        } else if (value instanceof Long) {
            propertyCreated.setLong((Long) value);
        } else if (value instanceof Money) {
            propertyCreated.setMoney((Money) value);
        }
    }
}
