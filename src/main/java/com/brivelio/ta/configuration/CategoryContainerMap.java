package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Shared code for map of categories. 
 */
abstract class CategoryContainerMap extends ConfigurationElementMap {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(CategoryContainerMap.class.getName()));
		
	/**
	 * The configuration is kept so that isInAGroup can scan its groups before any member is
	 * removed.
	 */
	CategoryContainerMap(Configuration configuration) {
		super(configuration);
	}
	
	@Override
	abstract String getNoSuchMemberErrorKey();
	
	/**
	 * Returns the names of all the properties
	 * 
	 * @param name The name of the client surface. 
	 * @param categoryName The name of the category.
	 * @return The names of all the properties 
	 */
	abstract String[] getProperties(String name, String categoryName) throws ConfigurationException;
	/**
	 * fetch all the categories known to the named client surface.
	 * 
	 * @param name The name of the client surface.
	 * @return The categories known to the named client surface.
	 */ 
	abstract String[]  getCategories(String name) throws ConfigurationException;

	/**
	 * Used by the setters. Any null it returns is ignored silently, so whether a missing property
	 * is created, reported or skipped is left to the subclass.
	 */
	abstract Property checkMemberProperty(String name, String categoryName, String propertyName) throws ConfigurationException;
	
	/**
	 * Used by the getters. When it returns null, getProperty and getPropertyDescription return
	 * null rather than throwing.
	 */
	abstract Property findMemberProperty(String name, String categoryName, String propertyName) throws ConfigurationException;

    /**
     * Return the description value for specified property name in specified category for the named set
     * 
     * @param name The name of the client surface.
     * @param category The name of the category.
     * @param property The name of the property
     * @return The property description, or null if the property is not found
     * @throws ConfigurationException
     */
    final String getPropertyDescription(String name, String category, String property) throws ConfigurationException {
        // Stays null when no property matches, so callers cannot tell a missing property from one
        // whose description is null.
        String description = null;
        try {
            Property prop = findMemberProperty(name, category, property);
            if (prop != null) { 
                description = prop.getDescription();
            }
            
            // The level check keeps the string concatenation from running when INFO is disabled.
            // The same guard is used throughout these classes.
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getMemberPropertyDescription(String name = " + name + ", String category = " + category + ", String property = " + property + "), return = " + description);
            }
            
            return description;
        } catch (ConfigurationException ce) {
            // The exception is logged here and rethrown unchanged. Callers that also log it will
            // record the same failure twice.
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getMessage(), ce);
            }
            throw ce;
        }
    }
    
	/**
	 * Sets the value of the named property in the named category for the named client surface, overwriting any existing value. 
	 *  
	 * @param name The name of the client surface.
	 * @param categoryName The name of the category.
	 * @param propertyName The name of the property.
	 * @param value The value of the property. 
	 */
	final void setProperty(String name, String categoryName, String propertyName, String value) throws ConfigurationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<setProperty(String name = " +name+ ", String categoryName = " +categoryName + ", String propertyName = " +propertyName + ", String value = " +value+ ")");
			}
			// Values are written only through checkMemberProperty, never findMemberProperty, so
			// the subclass decides what happens to an unknown property.
			Property prop = checkMemberProperty(name, categoryName, propertyName);
			if (prop != null) { 
			    prop.setValue(value);
			}
		} catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getMessage(), ce);
            }
			throw ce;
		}
	}
	
	/**
	 * Sets the description of the named property in the named category for the named client surface, overwriting any existing value. 
	 *  
	 * @param name The name of the client surface.
	 * @param categoryName The name of the category.
	 * @param propertyName The name of the property.
	 * @param description The description of the property. 
	 */
	final void setPropertyDescription(String name, String categoryName, String propertyName, String description) throws ConfigurationException {	
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<setPropertyDescription(String name = " +name+ ", String categoryName = " +categoryName + ", String propertyName = " +propertyName + ", String description = " +description);
            }
            Property prop = checkMemberProperty(name, categoryName, propertyName);
            if (prop != null) { 
                prop.setDescription(description);
            }
            
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
			    LOGGER.error(ce.getMessage(), ce);
			}
			throw ce;
		}
	}
	
    /**
     * Return the property value for specified property name in specified category for the named set
     * 
     * @param name The name of the client surface.
     * @param category The name of the category.
     * @param property The name of the property
     * @return The property value, or null if the property is not found
     * @throws ConfigurationException
     */
    final String getProperty(String name, String category, String property) throws ConfigurationException {
        // Stays null when the surface, category or property is missing, and also when the stored
        // value is null.
        String value = null;
        try {
            Property prop = findMemberProperty(name, category, property);
            if (prop != null) {
                value = prop.getValue();
            }

            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getProperty(String name = " + name + "String category = " + category + "String property = " + property + "), return = " + value);
            }
            
            return value;
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getMessage(), ce);
            }
            throw ce;
        }
    }
    
	/**
	 * Find a category, given a Set name.
	 * 
	 * @param name The name of the property set.
	 * @param categoryName The name of the category.
	 */
	final Category findCategory(String name, String categoryName) throws ConfigurationException {
		// The map is keyed by element name, so an unknown name gives null here and is reported
		// below as a missing member.
		ICategoryContainer categoryContainer = (ICategoryContainer) getMap().get(name);
		Category category = null;
		
		try {
			// Unlike findProperty, an unknown container name throws here instead of returning
			// null.
			if (null == categoryContainer) {
				String extraInfo = "Exception while trying to find category.";
				String errorKey = getNoSuchMemberErrorKey();
				Object[] args = new Object[] {name, extraInfo	};
	
				throw new ConfigurationException(new LocalizedMessage(errorKey, args));
			}
			
			// This can return null for an unknown category. It is returned as is and not treated
			// as an error.
			category = categoryContainer.getCategory(categoryName);

			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<findCategory(String name = " +name+ ", String categoryName = " +categoryName+ "), return = " +category);
			}
		} catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getMessage(), ce);
            }
            throw ce;
		}
		
		return category;
	}
	
	/**
	 * Find a property, given a Surface name. If the surface doesn't exist, return null.
	 * 
	 * @param name The name of the client surface.
	 * @param categoryName The name of the category.
	 * @param property The name of the property.
	 */
	Property findProperty(String name, String categoryName, String property) throws ConfigurationException {
		Property prop = null;

		try {
			ICategoryContainer categoryContainer = (ICategoryContainer) getMap().get(name);

            // A missing surface is not an error here. Null is returned, matching the documented
            // contract.
            if (categoryContainer == null) {
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    LOGGER.info("<<findProperty(String name = " +name+ ", String categoryName = " +categoryName+ ", String property = " +property+ "), return = null");
                }
                return null;
            }
            
			Category category = categoryContainer.getCategory(categoryName);
			
			// A missing category also gives a null result rather than an exception.
			if (null != category) {
				prop = category.getProperty(property);
			}

			if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<findProperty(String name = " +name+ ", String categoryName = " +categoryName+ ", String property = " +property+ "), return = "+prop);
            }
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
			    LOGGER.error(ce.getMessage(), ce);
			}
			throw ce;
		}
		
		return prop;
	}
	/**
	 * Create a property in the specified category
	 * 
	 * @param category Current category.
	 * @param property The name of the property to add.
	 * @return The newly added property.
	 */
	Property createProperty(Category category, String property) throws ConfigurationException {
		// This performs no duplicate check. Whether addProperty rejects an existing name depends
		// on Category.
		Property prop = new Property();

		prop.setName(property);
		// The property's name is set before it is added, so the category receives it already
		// named.
		category.addProperty(prop);

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<createProperty(Category category = " + category + ", String property = " + property + "), return = " + prop);
        }

		return prop;
	}

}
