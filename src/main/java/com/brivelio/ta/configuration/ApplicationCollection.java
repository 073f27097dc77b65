package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A set of application in the Configuration.
 * 
 */
class ApplicationCollection extends HashMap {
    /** Used to write log. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(ApplicationCollection.class.getName()));

    /**
	 * The configuration this collection is attached to.
	 * 
	 */
    private Configuration config;

    /**
	 * Constructs a HashMap with the default initial capacity(16) and the
	 * default load factor(0.75).
	 */
    ApplicationCollection(Configuration configuration) {
        // A plain HashMap keyed by application name; a null key is accepted by HashMap.
        super();
        this.config = configuration;
    }

    /**Returns the error key used when an application has no category.*/
    String getNoCategoryErrorKey() {
        return "CFG_NO_APP_CATEGORY";
    }

    /**
	 * Returns the named application as a category container.
	 * 
	 * @return the named application, or null if it is not in the collection.
	 */
    ICategoryContainer getCategoryContainer(String name) {
        return getApplication(name);
    }

    /**
     * Adds the specified <code>Application</code> 
     * with the specified key to this map.
     * If the map previously contained a mapping for this key, 
     * the old value is replaced.
     * 
     * @param element The <code>Application<code> be added to the collection of applications.
     *     
     * @throws Configuration exception when trying to add the application
     */
    void addApplication(Application element) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addApplication(Application element= " + element
                    + ")");
        }

        // A second application with the same name quietly replaces the first; the adding error key
        // is not used here.
        put(element.getName(), element);
    }

    /**
	 * Removes a named <code>Application</code> from this map, the remove
	 * operation is ignored, if this map not contains a mapping for the
	 * <code>Application</code>.
	 * 
	 * @param element The <code>Application<code> to remove from the application collection.
	 * @throws ConfigurationException -if there was a problem removing the application
	 *             from the configuration.
	 */
    void removeApplication(Application element) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeApplication(Application element = " + element
                    + ")");
        }

        // Removes by name, so any application that has the same name is removed, even a different
        // object.
        remove(element.getName());
    }

    /**
     * Returns a named <code>Application</code>.
     * 
     * @param name is the name of the <code>Application<code> to be returned
     * 
     * @return the named <code>Application<code>.
     */
    Application getApplication(String name) {
        // Returns null for an unknown name; the cast fails only when a non-Application value was
        // put into the map directly.
        Application user = (Application) get(name);

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getApplication(String name = " + name
                    + "), return = " + user);
        }

        return user;
    }

    /**Return the class of the configuration element managed by the collection.*/
    Class getMemberClassType() {
        return Application.class;
    }

    /**
     * Returns the key for using as error message while adding an Application to collection.
     */
    String getAddingErrorKey() {
        return "CFG_APP_ALREADY_IN_CONFIG";
    }

    /**
     * Returns the key for using as error message while no such Application in the collection.
     */
    String getNoSuchMemberErrorKey() {
        return "CFG_NO_SUCH_APP";
    }

    /**
     * Returns the key for using as error message while the Application in a group.
     */
    String getMemberInAGroupErrorKey() {
        return "CFG_RM_APP_IN_GROUP";
    }

    /**
     * Change the name of an Application.
     * @param element The Application to modify
     * @param newName The new name of the Application
     */
    void setApplicationName(Application element, String newName)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setApplicationName(Application element= " + element
                    + ", String newName = " + newName + ")");
        }

        // A rename to the current name counts as taken, so it throws even though nothing would
        // change.
        boolean elementExists = containsKey(newName);

        if (!elementExists) {
            //Firstly, remove the data from the old.
            remove(element.getName());

            element.setName(newName);
            // Re-keys under the new name; if element was never in the map, this still adds it.
            put(element.getName(), element);
        } else {
            String extraInfo = "Exception while updating configuration element to Map.";
            String errorKey = getAddingErrorKey();

            // Uses the element's current name, not newName, in the error text.
            Object[] args = { element.getName(), extraInfo };

            throw new ConfigurationException(new LocalizedMessage(errorKey,
                    args));
        }
    }
}
