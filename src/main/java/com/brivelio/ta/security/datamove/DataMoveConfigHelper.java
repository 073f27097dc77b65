package com.brivelio.ta.security.datamove;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.security.bo.OSEnv;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSGroupProfile;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.bo.OSUserProfile;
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
        if (!dataMoveConfig.hasBOKeyAttribute(OSUser.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSUser.CLASSID)) {
            // Each key is set only when neither an attribute nor a plugin class is already
            // configured for that class id, so values chosen by the caller are never overwritten.
            dataMoveConfig.setBOKeyAttribute(OSUser.CLASSID, "UserID");
        }

        // Same guard as above: an existing attribute or plugin for this class id takes precedence
        // over the default "Name".
        if (!dataMoveConfig.hasBOKeyAttribute(OSSecuredAction.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSSecuredAction.CLASSID)) {
            dataMoveConfig.setBOKeyAttribute(OSSecuredAction.CLASSID, "Name");
        }

        if (!dataMoveConfig.hasBOKeyAttribute(OSUserProfile.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSUserProfile.CLASSID)) {
            dataMoveConfig.setBOKeyAttribute(OSUserProfile.CLASSID, "Name");
        }

        if (!dataMoveConfig.hasBOKeyAttribute(OSGroupProfile.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSGroupProfile.CLASSID)) {
            dataMoveConfig.setBOKeyAttribute(OSGroupProfile.CLASSID, "Name");
        }
        
        if (!dataMoveConfig.hasBOKeyAttribute(OSEnv.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSEnv.CLASSID)) {
            dataMoveConfig.setBOKeyAttribute(OSEnv.CLASSID, "Name");
        }

        // OSGroup:
        if (!dataMoveConfig.hasBOKeyAttribute(OSGroup.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSGroup.CLASSID)) {
            // Groups are matched on "uniqueID", the same value the import listener uses as its key
            // when restoring department links.
            dataMoveConfig.setBOKeyAttribute(OSGroup.CLASSID, "uniqueID");
        }

        if (!dataMoveConfig.hasBOKeyAttribute(OSPartition.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSPartition.CLASSID)) {
            dataMoveConfig.setBOKeyAttribute(OSPartition.CLASSID, "Id");
        }

        // OSLimit
        if (!dataMoveConfig.hasBOKeyAttribute(OSLimit.CLASSID)
                && !dataMoveConfig.hasBOKeyPluginClass(OSLimit.CLASSID)) {
            // Limits get a finder plugin rather than a single attribute; the import listener calls
            // the same finder to match limits in the file against stored ones.
            dataMoveConfig.setBOKeyPluginClass(OSLimit.CLASSID, SurrogateOSLimitFinder.class.getName());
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
