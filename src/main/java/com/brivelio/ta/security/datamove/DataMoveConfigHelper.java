package com.brivelio.ta.security.datamove;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.security.datamove.plugin.surrogatebofinder.SurrogateOSLimitFinder;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/** 
 * @brief Helper class for data export/import 
 */
public class DataMoveConfigHelper {

    /**
     * Diagnostic logger for the configuration steps; the start-up logger below carries only the
     * warning about a listener class that cannot be loaded.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(DataMoveConfigHelper.class.getName()));
    static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(DataMoveConfigHelper.class
            .getName()));
    /**
     * Compared by exact string against the requested listener name, so a renamed or moved listener
     * class would no longer be recognised here.
     */
    private static final String MC_PROGRESS_LISTENER_CLASS_NAME = "com.brivelio.ta.mc.datamove.ManagementConsoleProgressListener";
    /**
     * Compared against the running application's concrete class name; a subclass of that
     * application does not match.
     */
    private static final String MC_APP_NAME = "com.brivelio.ta.mc.ui.MCApplication";

    /**
     * Will add the appropriate attributes, and plugin classes to the
     * DataMoveConfig, as appropriate. This method should only be used in
     * security contexts.
     *
     * @param dataMoveConfig
     */
    public static void configureSecurityBOSurrogateKeys(DataMoveConfig dataMoveConfig) {
    	if (logger.isInfoEnabled()) {
    		logger.info(">>addSecurityBOSurrogateKeys(DataMoveConfig=" + dataMoveConfig + ")");
    	}

        // Surrogate keys for security:

        // User:
        if (!dataMoveConfig.hasBOKeyAttribute(1000)
                && !dataMoveConfig.hasBOKeyPluginClass(1000)) {
            // Each key is set only when neither an attribute nor a plugin class is already
            // configured for that class id, so values chosen by the caller are never overwritten.
            dataMoveConfig.setBOKeyAttribute(1000, "UserID");
        }

        // Same guard as above: an existing attribute or plugin for this class id takes precedence
        // over the default "Name".
        if (!dataMoveConfig.hasBOKeyAttribute(1007)
                && !dataMoveConfig.hasBOKeyPluginClass(1007)) {
            dataMoveConfig.setBOKeyAttribute(1007, "Name");
        }

        if (!dataMoveConfig.hasBOKeyAttribute(1027)
                && !dataMoveConfig.hasBOKeyPluginClass(1027)) {
            dataMoveConfig.setBOKeyAttribute(1027, "Name");
        }

        if (!dataMoveConfig.hasBOKeyAttribute(1026)
                && !dataMoveConfig.hasBOKeyPluginClass(1026)) {
            dataMoveConfig.setBOKeyAttribute(1026, "Name");
        }
        
        if (!dataMoveConfig.hasBOKeyAttribute(1001)
                && !dataMoveConfig.hasBOKeyPluginClass(1001)) {
            dataMoveConfig.setBOKeyAttribute(1001, "Name");
        }

        // OSGroup:
        if (!dataMoveConfig.hasBOKeyAttribute(1009)
                && !dataMoveConfig.hasBOKeyPluginClass(1009)) {
            // Groups are matched on "uniqueID", the same value the import listener uses as its key
            // when restoring department links.
            dataMoveConfig.setBOKeyAttribute(1009, "uniqueID");
        }

        if (!dataMoveConfig.hasBOKeyAttribute(1030)
                && !dataMoveConfig.hasBOKeyPluginClass(1030)) {
            dataMoveConfig.setBOKeyAttribute(1030, "Id");
        }

        // OSLimit
        if (!dataMoveConfig.hasBOKeyAttribute(1015)
                && !dataMoveConfig.hasBOKeyPluginClass(1015)) {
            // Limits get a finder plugin rather than a single attribute; the import listener calls
            // the same finder to match limits in the file against stored ones.
            dataMoveConfig.setBOKeyPluginClass(1015, SurrogateOSLimitFinder.class.getName());
        }

    	if (logger.isInfoEnabled()) {
    		logger.info("<<addSecurityBOSurrogateKeys(DataMoveConfig=" + dataMoveConfig + ")");
    	}
    }

    /**
     * Returns false if the listener class can be loaded, is the MC progress
     * listener and we are not running in the MC.
     *
     * Returns true otherwise.
     *
     * @param listenerClassName
     * @return boolean
     */
    public static boolean validateProgressListener(String listenerClassName) {
        // Returns true both for a loadable listener that is allowed here and for a class that
        // cannot be loaded at all; only the case below returns false.
        if(logger.isInfoEnabled()){
            logger.info("validateProgressListener(String listenerClassName=" +listenerClassName+") - start");
        }

        // A listener class that cannot be loaded is reported as valid.
        if(canInstantiateListenerClass(listenerClassName)){
            // If its the MC progress listener, and the application is not MC
            if(listenerClassName.equals(MC_PROGRESS_LISTENER_CLASS_NAME) &&
                    !Ta.getInstance().getApplication().getClass().getName().equals(MC_APP_NAME)){
                if(logger.isInfoEnabled()){
                    logger.info("validateProgressListener(String) - end - return value=false");
                }
                // The console progress listener can be loaded but is rejected outside the console
                // application.
                return false;
            }
        }

        if(logger.isInfoEnabled()){
            logger.info("validateProgressListener(String) - end - return value=true");
        }
        return true;
    }

    /**
     * Checks if a class can be instantiated for use as a data move listener.
     * @param className
     * @return boolean
     * @throws DataMoveException
     */
    public static boolean canInstantiateListenerClass(String className) throws DataMoveException {
        if(logger.isInfoEnabled()){
            logger.info("canInstantiateListenerClass(String className=" +className+") - start");
        }

        // Stays false unless the class loads without an exception.
        boolean canInstantiate = false;
        try{
            // Only loads the class, without initializing it; failures are logged as a warning.
            final ClassLoader cloader = DataMoveConfigHelper.class.getClassLoader();
            // Passing false means the class is loaded but not initialised, so its static
            // initialisers do not run; nothing is actually instantiated.
            Class.forName(className, false, cloader);
            canInstantiate = true;
        }catch(Exception e){
            // Any exception, including a null or unknown name, is swallowed and only logged, so
            // this method never throws despite its declared exception.
            loggerStartUp.warn("Listener class [" + className+"] could not be instantiated, continuing...");
        }

        if(logger.isInfoEnabled()){
            logger.info("canInstantiateListenerClass(String) - end - return value=" + canInstantiate);
        }

        return canInstantiate;
    }
}
