package com.brivelio.ta.config.resources;

import java.util.Calendar;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.config.repository.SessionConfigCache;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.security.bo.OSConfigData;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * ConfigUpdatePoller is a singleton thread that polls the databases configuration table 
 * assess if any of the configuration files have been updated.
 * 
 * Polling is initiaised by calling ConfigUpdatePoller.instance().  Polling occurs at the frequency
 * specified in the Ta.ConfigLoadingPolicy.RefreshInterval value.  
 * 
 * Configuration changes include records in the TOSCONFIGDATA table whose LASTUPDATEDATE value is newer
 * than the value the tool possesses.  When a last update date for a config record is newer than 
 * the tool's that config is reloaded into the config repository 
 *
 */
public class ConfigUpdatePoller extends Thread
{
    final static Logger logger = Logger.getLogger(LogUtils.loggerName(ConfigUpdatePoller.class.getName()));
    final static Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(ConfigUpdatePoller.class.getName()));
    
    // Time between checks
    public static int SLEEP_TIME = 1; // In Mins
    
    /**
     * This holds the one poller per JVM. It is only assigned inside the synchronized instance()
     * method and cleared when run() ends.
     */
    private static ConfigUpdatePoller configUpdateThread = null;
    
    Config config;
    static final String TA_CONFIG_POLLING_FREQUENCEY  = "RefreshInterval";

    private String LAST_UPDATEDATE_QUERY;
    private String CUSTOM_CONFIG_LAST_UPDATEDATE_QUERY;
    private String ALL_CONFIG_LAST_UPDATEDATE_QUERY;
    
    // The last time the repository synchronised with the DB
    private DateTime lastConfigUpdateTime;
    
    // The latest update time found in the DB config, copied to
    // lastConfigUpdateTime once a resynch has been applied
    private DateTime dbConfigMaxLastUpdateTime;

    // Quit Polling Flag
    private boolean pollForUpdates = false;
    
    // Pause Polling Flag
    private boolean pausePolling = false;
    
    
    //default constructor
    private ConfigUpdatePoller()
    {
        super("ConfigUpdatePoller");
        if (logger.isInfoEnabled()) {logger.info(">>ConfigUpdatePoller()");}
        config = Config.getInstance();
        
        try
        {
            pollForUpdates = true;
                        
            Category configPolicyCat = config.getApplicationCategory("Ta.ConfigLoadingPolicy");
            if ( configPolicyCat != null) {
                Property prop =  configPolicyCat.getProperty(TA_CONFIG_POLLING_FREQUENCEY);
                if ( prop != null ) {
                    // This overwrites the static default for the whole JVM, and the same value is
                    // used for every later wait calculation.
                    SLEEP_TIME = prop.getInt();
                    
                    loggerStartUp.info(" Config Update Polling Frequency is "   + SLEEP_TIME + " mins");
                }
            }
            
            // Each instance has its own location for Writtable Config
            
            CUSTOM_CONFIG_LAST_UPDATEDATE_QUERY =
                "select LASTUPDATEDATE from TOSCONFIGDATA where " 
                    + "ENV='"+config.getCurrentEnvironment()+"' and APPNAME='" 
                    + config.getApplicationName() + "' and NAME='"
                    + SessionConfigCache.getWrittableLocation().getName()+"'";
            
            // Update for all the config files
            LAST_UPDATEDATE_QUERY =
                "select LASTUPDATEDATE,NAME from TOSCONFIGDATA where " 
                    + "ENV='"+config.getCurrentEnvironment()+"' and APPNAME='" 
                    + config.getApplicationName() +"'";
                        
            ALL_CONFIG_LAST_UPDATEDATE_QUERY =
                "select max(LASTUPDATEDATE) LASTUPDATEDATE from TOSCONFIGDATA where " 
                    + "ENV='"+config.getCurrentEnvironment()+"' and APPNAME='" 
                    + config.getApplicationName() +"'";

            initialiseLastUpdateTime();
        }
        catch (Exception e)
        {
            if (logger.isInfoEnabled()) {logger.info(" Failed to refresh custom config: Location is " + SessionConfigCache.getWrittableLocation().getName());}
            logger.warn(" Couldn't set custom Config Refresh Period using default of 1 min ",e); 
        }
        if (logger.isInfoEnabled()) {logger.info(" Config Refresh Period : " + SLEEP_TIME + " Mins");}
    }
    
    /**
     * Returns a preconfigured instance of the ConfigUpdatePoller, only a single instance will be
     * created per JVM
     * @return the poller instance
     */
    public static synchronized ConfigUpdatePoller instance()
    {
        Config config = Config.getInstance();
        if (configUpdateThread == null)
        {
            configUpdateThread = new ConfigUpdatePoller();
            // The poller is always created, but the thread only starts when the interval is
            // non-zero and config is writable. Otherwise callers get an instance that never polls
            // by itself.
            if (SLEEP_TIME != 0 && config.configWrittable()) {
                configUpdateThread.start();
                if(loggerStartUp.isEnabledFor(org.apache.log4j.Level.INFO)) {
                    loggerStartUp.info("STARTED TA Config Update Poll Thread :" +configUpdateThread);}
            }
            else  {
                logger.warn(" TA Config Update Poll Frequency set to 0 or production mode set to false");
            }
        }
        else
        {
            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {logger.info("TA Config Update Poll Thread is running :" +configUpdateThread);}
        }
        return configUpdateThread;
    }
    
    /**
     * When the thread is run it will going to sleep and then wake up at the predetermined times checking
     * the DB for updates
     */
    public void run()
    {
        try
        {
            // Get the DB Synchronised
            sleep(calcSynchStartTime());
            
            //
            // resynch on start so all config is the same age
            
            // Synchronise all config
            resynchConfig();
        }
        catch (InterruptedException ioe)
        {
            // no-op
        }
        
        if (logger.isInfoEnabled()) {logger.info(" CACLULATING NEW SLEEP TIME"); }
        // The wait is recalculated after each resync so that time spent reloading does not push
        // later polls off the minute grid.
        long pollSleepPeriod = calcSynchStartTime();
        
        while (pollForUpdates)
        {
            try
            {
                //
                // Wait for Next Synch
                
                sleep(pollSleepPeriod);
            }
            catch (InterruptedException ioe)
            {
                // no op
            }
            
            //
            // Poll for updates - If Required
            if ( !pausePolling ) 
            {
                resynchConfig();
            }
            
            //
            // calc sleep time
            if (logger.isInfoEnabled()) {logger.info(" CACLULATING NEW SLEEP TIME"); }
            pollSleepPeriod = calcSynchStartTime();
        }
        // The singleton is cleared once the loop ends, so a later instance() call builds and
        // starts a fresh poller.
        configUpdateThread = null;
    }
    
    /**
     * Force the config to synch immediately
     *
     */
    public void forceResych()
    {
        logger.info(" Forcing DB Config Resynch ");
        // This runs on the caller's thread and ignores the pause flag.
        resynchConfig();
    }
    
    /**
     * Calculate the number of millis until the next synch, based on the DB time
     * @return millis to wait
     */
    private long calcSynchStartTime()
    {
        
        //
        // Wait up to an hour to the next synch
        
        DateTime dbDateTime = PersistenceUtils.getSystemDate(OSConfigData.CLASSID);
        int minDiff=0;
        // With a one-minute interval the minute offset stays 0 and the wait only runs to the next
        // minute boundary. run() only starts when SLEEP_TIME is non-zero, so the modulo never
        // divides by zero here.
        if (SLEEP_TIME != 1) {
            int minPastHour = dbDateTime.get(Calendar.MINUTE);
            minDiff = minPastHour %SLEEP_TIME;  //if 0 exect on hour else at minute "n"  
        }
        
        int secPastMin = dbDateTime.get(Calendar.SECOND);
        // At exactly :00 seconds this gives 60, so the wait always reaches past the next minute
        // marker rather than firing immediately.
        int secDiff    = 60 - secPastMin; // Miss second marker run task on subsecond
        
        int milisPastSec = dbDateTime.get(Calendar.MILLISECOND);
        int milisDiff = 1000 - milisPastSec;
        
        // For example, with SLEEP_TIME=5 and a DB time of 10:07:42.300, minDiff=7%5=2, secDiff=18
        // and milisDiff=700. That gives 700+18000+120000=138700 millis.
        long synchDiff = (long) (milisDiff + (secDiff * 1000) + (minDiff * 60 *1000));

        if (logger.isInfoEnabled()) {logger.info(" Started Poller at "+ dbDateTime +" : Next Config Synch in " + synchDiff + " millis"); }
        
        return synchDiff ;
    }
        
    /**
     * Reset the last config update time to the latest update time in the DB
     */
    public void resetLastUpdateTime()
    {
       // The last sync time is moved to the newest LASTUPDATEDATE in the DB, so only changes made
       // after this call trigger a reload.
       lastConfigUpdateTime=getAllConfigLastUpdateTime();
    }
      
    public void initialiseLastUpdateTime()
    {
        String explanation=null;
        
        //
        // Single Config Value initialisation
        DateTime customConfigLastUpdateTime = getCustomConfigLastUpdateTime();
        // The custom config date is preferred. The product-wide maximum is only queried when the
        // writable location has no row.
        if ( customConfigLastUpdateTime == null )
        {
            //
            // Product Config initialisation
            DateTime allConfigLastUpdateTime = getAllConfigLastUpdateTime();
            if ( allConfigLastUpdateTime == null )
            {
                // The current time
                lastConfigUpdateTime=new DateTime();
                explanation = "No Config lastupdatedate Found, using Current Time";
            }
            else
            {
                explanation = "No Custom Config lastupdatedate Found, using Product Config lastupdatedate";
            }
        }
        else
        {
            explanation = "Custom Config lastupdatedate found";
        }
        
        loggerStartUp.info(" initialiseLastUpdateTime value ["+lastConfigUpdateTime+"] reason ["+explanation+"] ");
    }
    
    
    private DateTime getCustomConfigLastUpdateTime()
    {
        DateTime customConfigLastUpdateTime = null;
        SqlResultSet rSet = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(OSConfigData.CLASSID).executeQuery(
                CUSTOM_CONFIG_LAST_UPDATEDATE_QUERY, 1);
        
        if(rSet.next())
        {
            if(logger.isInfoEnabled()){logger.info(" Last Custom Config DB update was "+rSet.getDateTime("lastupdatedate"));}
            customConfigLastUpdateTime = rSet.getDateTime("lastupdatedate");
        }
        return customConfigLastUpdateTime;
    }
    
    private DateTime getAllConfigLastUpdateTime()
    {
        DateTime allConfigLastUpdateTime = null;
        SqlResultSet rSet = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(OSConfigData.CLASSID).executeQuery(
                ALL_CONFIG_LAST_UPDATEDATE_QUERY, 1);
        
        if(rSet.next())
        {
            if(logger.isInfoEnabled()){logger.info(" Last Config DB update was "+rSet.getDateTime("lastupdatedate"));}
            allConfigLastUpdateTime = rSet.getDateTime("lastupdatedate");
            //resultset they don't like returning null so this may actually be a null value
            //we need to set to null if we've been passed a null value
            if(rSet.wasNull())
            {
                allConfigLastUpdateTime = null;
            }
        } 
        return allConfigLastUpdateTime;
    }
    
    /**
     * Checks the DB last update dates of the config files against the last synchronised time.
     *         
     * @return - UPDATE_CUSTOM_CONFIG if writtable config is stale
     * @return - UPDATE_ALL_CONFIG if any config is stale;
     * 
     * @throws Exception
     */
    public Config.ConfigUpdateType isResynchRequired() throws Exception
    {
        if (logger.isInfoEnabled()) {logger.info(">> isResynchRequired() : LastConfigUpdate" + lastConfigUpdateTime);}
        //
        // Assume not required until out of date config is found
        Config.ConfigUpdateType requiredResynch = Config.ConfigUpdateType.NO_UPDATE;

        //
        // Now get the lastupdatedate for all config, if it is after the last recorded update date
        // a change has occured
        
        SqlResultSet rSetLastUpdate = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(OSConfigData.CLASSID).executeQuery(
                LAST_UPDATEDATE_QUERY, -1);
        
        while (rSetLastUpdate.next()) 
        {
            
            DateTime lastUpdateDate = rSetLastUpdate.getDateTime("lastupdatedate");
            String fileName = rSetLastUpdate.getString("name");
            
            if ( logger.isInfoEnabled()) {logger.info(" Filename " + fileName + " last updated " + lastUpdateDate);}
            
            // A null last sync time makes every row count as changed, so the first check always
            // asks for a resync.
            if ( lastConfigUpdateTime == null || lastUpdateDate.after( lastConfigUpdateTime ))
            {
                // The writable location name is matched case-insensitively against NAME.
                if (fileName.equalsIgnoreCase(SessionConfigCache.getWrittableLocation().getName())) 
                {
                    //
                    // Only update Writtable Config
                    if ( requiredResynch != Config.ConfigUpdateType.UPDATE_ALL_CONFIG )
                    {
                        requiredResynch = Config.ConfigUpdateType.UPDATE_CUSTOM_CONFIG;    
                    }
                }
                else
                {
                    requiredResynch = Config.ConfigUpdateType.UPDATE_ALL_CONFIG;
                }
                //
                // keep track of the latest update date
                if ( dbConfigMaxLastUpdateTime == null ) 
                {
                    dbConfigMaxLastUpdateTime=lastUpdateDate;
                }
                else if ( lastUpdateDate.after( dbConfigMaxLastUpdateTime ) )
                {
                    dbConfigMaxLastUpdateTime = lastUpdateDate;
                }
            }
        }
        if (logger.isInfoEnabled()) {logger.info("<< isResynchRequired() : " + requiredResynch);}
        return requiredResynch;
    }
    
    /**
     * Update the cache if the config file has change in the database
     *
     */
    private void resynchConfig()
    {
        if (logger.isInfoEnabled()) {logger.info(" Resynchronising Configuration ");}
        try
        {
            Config.ConfigUpdateType requiredResynch = isResynchRequired();
            
            switch ( requiredResynch ) 
            {
                // There is deliberately no break here. A custom update reloads the writable config
                // and then falls through into the full application reload.
                case UPDATE_CUSTOM_CONFIG: 
                    // Update writtable config, then continue into the full update
                    loggerStartUp.info(" PERFORM UPDATE TO WRITTABLE CONFIG LOCATION");
                    Config.getInstance().reinitialiseCustomConfig();
                    // same max value used when update applied
                    //
                    lastConfigUpdateTime = dbConfigMaxLastUpdateTime;
                    //
                case UPDATE_ALL_CONFIG:
                    //
                    // No test for updated here if resync of config required it must be resynched
                    // loads, all config files
                    loggerStartUp.info(" PERFORM UPDATE TO ALL APPLICATION CONFIG");
                    Config.getInstance().reInitialiseApplicationConfig();                       
                    //
                    // same max value used when update applied
                    //
                    lastConfigUpdateTime = dbConfigMaxLastUpdateTime;
                    break;
                default:
                    // no update needed no op
            }
            
            if ( logger.isInfoEnabled() ) {logger.info("After Config Resynch, type "+ requiredResynch+", LastConfigUpdateTime set to "+lastConfigUpdateTime);}
        }
        catch (Exception cue)
        {
            //
            // Report configuration exceptions, including wrapped ones, prominently
            ConfigurationException configEx = null;
            // The wrapped cause is checked before the exception itself, so a
            // ConfigurationException wrapped by the reload path is still reported.
            if (cue.getCause() instanceof ConfigurationException)
            {
                configEx = (ConfigurationException) cue.getCause();
            }
            else if (cue instanceof ConfigurationException)
            {
                configEx = (ConfigurationException) cue;
            }
            
            if (configEx != null)
            {
                // The banner is only logged for environment-substitution failures. Every failure
                // still gets the single error line below, and the next poll retries.
                if (configEx.isEnvsubstitutionException() && configEx.isEnvsubstitutionException() && logger.isEnabledFor(org.apache.log4j.Level.ERROR))
                {
                    logger.error("********************************************************************************");
                    logger.error("********************************************************************************");
                    logger.error("A ConfigurationException was thrown during a Resync. This can be due to a corrupt configuration.  Please check your configuration and ensure all configuration is correct");
                    logger.error("It is extremly important this is resolved as incorrect or corrupt configration can cause unforseen problems");
                    logger.error("********************************************************************************");
                }
            }
            if (logger.isEnabledFor(org.apache.log4j.Level.ERROR))  { 
                // Errors are swallowed here so the polling thread survives a failed resync and
                // tries again on the next interval.
                logger.error(" Unable to resynch configuration, will retry in " + SLEEP_TIME +" mins, Error: " + cue);
            }
            cue.printStackTrace();
        }
    }
    
    /**
     * Stop the polling thread
     */
    public void stopPolling()
    {
        if ( logger.isInfoEnabled()) {logger.info(" Stop Polling for Config Updates");}
        // This only clears the flag. The thread exits after its current sleep and resync finish.
        pollForUpdates = false;
    }
    
    /**
     * Pause polling for updates
     */
    public void pausePolling(boolean pause)
    {
        if ( logger.isInfoEnabled()) { logger.info(" >> pausePolling(pause="+pause+")");}
    
        // This leaves the thread running and the wait schedule unchanged. It only controls whether
        // resyncs run.
        pausePolling = pause;
    }
}
