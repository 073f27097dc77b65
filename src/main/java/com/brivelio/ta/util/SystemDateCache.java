package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.services.PersistenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class maintains a cache of the last date fetched from 
 * the persistence store to avoid too many roundtrips.
 * The date is taken from the workstation using the elapsed time
 * and the last db date.
 * 
 * Expects the configuration to have been set up before
 * initialise is called.
 *
 */
public class SystemDateCache
{
    /**
     * Logger used for the per-call INFO trace of returned dates and for lock warnings.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(SystemDateCache.class.getName()));
    /* timer for each persistent store.
     */
    private static Map persistenceServiceTimers = new HashMap();
    private static boolean isInitialised=false;
    /** the number of milliseconds to elapse until we hit the
     * database instead of using system time
     */
    private static final long REFRESH_MILLIS=300000;
    
    /*
     * NOTE: can only be called sequentially.
     * Before multithreading it up make sure the interface to the TaContext 
     * is threadsafe.
     */
    public static void initialise()
    {
        IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
        String persistenceNames[] = config.getPersistenceServiceNames();
        // Double-checked so the timer map is filled once; the check on isInitialised outside the
        // lock relies on sequential calls, as the note above says.
        if (!isInitialised) {
            synchronized( persistenceServiceTimers) {
                if (!isInitialised) {
                    for (int i=0; i < persistenceNames.length; i++) {
                        persistenceServiceTimers.put(persistenceNames[i], new ElapsedTimer());
                    }
                    isInitialised=true;
                }
            }
            // Runs only on the call that found the cache uninitialised, so the context creation
            // time is set from the first persistence store at most once per process.
            TaContext currentTaContext = TaContext.getCurrentTaContext();
            if (!(currentTaContext.isTaContextCreationTimeSet())) {
                if (logger.isInfoEnabled())
                    logger.info("TAcontext: " + currentTaContext.getName() + " is not set. Setting now");
                
                // the kernel holds one date per workspace so
                // to be consistent we need to hold the same date
                // for every workspace in this process.
                // we are using the first persistence store
                currentTaContext.setTaContextCreationTime(getSystemDate(persistenceNames[0]));
            }
        }
    }
    
    /**
     * Returns true if the cache is ready to service requests.
     * If it is then you can call getSystemDate.
     * 
     * 
     * @return true if the cache is initialised
     */
    public static boolean isInitialised() {
        return isInitialised;
    }
    /**
     * Returns as close as possible to the latest date from the database.
     * The database is only hit when there is no saved date or the
     * saved date is older than REFRESH_MILLIS.
     * 
     * returns null if the date cannot be found.
     * 
     */
    public static DateTime getSystemDate(String persistenceName)
    {
        DateTime dbDateTime=null;
        // Throws NullPointerException when persistenceName was not registered by initialise, or
        // initialise has not run.
        ElapsedTimer timer=(ElapsedTimer)persistenceServiceTimers.get(persistenceName);
        
        boolean greaterThanZero=false;
        
        // The cached value is trusted only when a database date has been stored (non-zero) and at
        // most REFRESH_MILLIS (300000 ms, five minutes) have passed since it was taken; e.g. last
        // DB time T plus 120000 ms elapsed yields T+120000.
        if((timer.getLastDBMillis()!=0)&&(timer.getElapsedTimeInMillis()<=REFRESH_MILLIS)){
            // there's a date which hasn't elapsed yet
            dbDateTime = new DateTime(timer.getLastDBMillis()+timer.getElapsedTimeInMillis());
        }else{
            try {
                // wait up to 5 seconds for the lock
                boolean gotLock = timer.getLock().tryLock(5000, TimeUnit.MILLISECONDS);
                if (gotLock)
                {
                    try {
                        // only refresh if no other thread has done so meanwhile
                        if ((timer.getLastDBMillis() == 0) || (timer.getElapsedTimeInMillis() > REFRESH_MILLIS))
                        {
                            dbDateTime = PersistenceUtils.getPersistenceService(persistenceName).getSystemDate();
                            timer.setLastDBMillis(dbDateTime.getTimeInMillis());
                            timer.start();
                        }
                        else {
                            dbDateTime = new DateTime(timer.getLastDBMillis()+timer.getElapsedTimeInMillis());
                        }
                    }
                    finally {
                        timer.getLock().unlock();
                    }
                }
                else { // not got lock in 5 secs so make up a date
                    // If the lock is not obtained within 5000 ms, the date is extrapolated from
                    // the stale value; when no database date was ever stored this is just the
                    // elapsed time since the epoch.
                    dbDateTime = new DateTime(timer.getLastDBMillis()+timer.getElapsedTimeInMillis());
                }
            } catch (InterruptedException iException) {
                // On interrupt the date is left null and only a warning is logged; the interrupt
                // flag is not restored.
                handleInterruptExceptionFromLock(iException);
            }
        }
            
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getSystemDate(), return:"+dbDateTime);
        }
        return dbDateTime;
    }

    private static void handleInterruptExceptionFromLock(
            InterruptedException iException) {
        if (logger.isEnabledFor(Level.WARN)) {
            logger.warn("System Date Cache thread lock interrupted");
        }
    }
    /**
     * Builds the whole current stack into one string, with no separator between frames, before
     * logging it as a warning.
     */
    private static void handleLockProblems(){
        if (logger.isEnabledFor(Level.WARN)) {
            StringBuffer stack=new StringBuffer();
            StackTraceElement[] elements=Thread.currentThread().getStackTrace();
            for(int i=0;i<elements.length;i++){
                stack.append(elements[i].toString());
            }
            logger.warn("Problem getting read lock. Stack="+stack);

        }

    }
}
