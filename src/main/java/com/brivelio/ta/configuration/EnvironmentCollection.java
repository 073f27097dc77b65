package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class to hold <code>Environment</code>s.
 *
 */
class EnvironmentCollection extends ConfigurationElementList {

    /**
     * Initialize Logging.
     */
    private static final Logger LOGGER = Logger.getLogger(
            LogUtils.loggerName(EnvironmentCollection.class.getName()));


    /**
     * Retrieves the environment with the given name.
     * @param name The name of the environment to retrieve.
     * @return The environment called name or null if 
     * there is no such environment.
     */
    Environment getEnvironment(final String name) {
        // Stays null when no environment has the given name.
        Environment environment = null;
        List list = getList();
        for (int i = 0; i < list.size(); i++) {
            Environment candidate = (Environment) list.get(i);
            // equals() is called on the candidate's name, so a null argument simply matches
            // nothing, but every stored environment must have a name.
            if (candidate.getName().equals(name)) {
                environment = candidate;
                break;
            } 
        }
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getEnvironment("
                + "String name = " + name + "), return = "
                + environment);
        }
        return environment;
    }


    /**
     * Adds the given environment to this environment collection.
     * @param environment The envronment to add.
     * @throws ConfigurationException Thrown if this environment collection
     * already contains an environment with the same name.
     */
     void addEnvironment(final Environment environment)
        throws ConfigurationException {
        // Duplicates are detected by the superclass, which reports them with getAddingErrorKey();
        // false is passed to add() as its second argument.
        add(environment, false);
    }

 

    /**
     * Remove the given environment from the configuration.
     * @param environment the environment to remove from the configuration.
     * @throws ConfigurationException if the environment does not exist
     * in the configuration.
     */
    void removeEnvironment(final Environment environment)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeEnvironment( "
                + "Environment environment = "
                + environment + ")");
        }
        List environments = getList();
        // Removal goes by equals() against the stored environments, not by name lookup.
        int index = environments.indexOf(environment);
        if (index >= 0 && environments.get(index) != null) {
            environments.remove(index);
        } else {
            String extraInfo = "Exception while trying to remove environment"
                + " from configuration";
            // The name comes from the argument, so a null environment throws NullPointerException
            // here and not a ConfigurationException.
            Object[] args = {environment.getName(), extraInfo };
            LocalizedMessage lm =
                    new LocalizedMessage("CFG_NO_SUCH_ENV",
                    args);
            throw new ConfigurationException(lm);
        }
    }

    /**
     * Get the key for the error message when adding a duplicate key to the
     * collection.
     * @return The localized message key string.
     */
    @Override
    String getAddingErrorKey() {
        // Message key used when an environment with the same name is already in the collection.
        return "CFG_ENV_ALREADY_IN_CONFIG";
    }


}
