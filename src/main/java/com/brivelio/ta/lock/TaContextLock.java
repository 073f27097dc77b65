package com.brivelio.ta.lock;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * The encapsulating class that handles the TaContext Lock.
 *
 */
final class TaContextLock implements Lock {

    // The map that guarantees the TaContext-thread sequencing.
    private static final Map<String, ReentrantLock> SEQUENCER =
            new ConcurrentHashMap<String, ReentrantLock>(1024, 0.8f, 1);
    // The shared lock that is used for the synchronized acces to the map which handles the TaContext-thread sequencing.
    private static final ReentrantLock SHARED_LOCK = new ReentrantLock(true);
    // Number of attempts by this thread to acquire the TaContext Lock.
    private static final ThreadLocal<Integer> ATTEMPTS = new ThreadLocal<Integer>();

    private static final String APPLICATION_CATEGORY_TACONTEXTLOCK = "TaContextLock";

    // Timeout used for acquiral of the shared Lock while this thread tries to acquire the actual TaContext lock.
    private static final String PROPERTY_TIMEOUT_SHAREDLOCK_WHEN_LOCKING = "TimeoutSharedlockWhenLocking";
    private static final int DEFAULT_TIMEOUT_SHAREDLOCK_WHEN_LOCKING = 5;
    private static final int MINIMUM_TIMEOUT_SHAREDLOCK_WHEN_LOCKING = 1;
    private static final int MAXIMUM_TIMEOUT_SHAREDLOCK_WHEN_LOCKING = 100;
    private static volatile int timeoutSharedLockWhenLocking = DEFAULT_TIMEOUT_SHAREDLOCK_WHEN_LOCKING;

    // Timeout used for acquiral of the shared Lock while this thread tries to release the actual TaContext lock.
    private static final String PROPERTY_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING = "TimeoutSharedlockWhenUnlocking";
    private static final int DEFAULT_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING = 5;
    private static final int MINIMUM_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING = 1;
    private static final int MAXIMUM_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING = 100;
    private static volatile int timeoutSharedLockWhenUnlocking = DEFAULT_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING;

    // Number of attempts before giving up trying to acquire the actual TaContext lock.
    private static final String PROPERTY_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK = "NumOfAttemptsForTaContextLock";
    private static final int DEFAULT_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK = 300;
    private static final int MINIMUM_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK = 50;
    private static final int MAXIMUM_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK = 25000;
    private static volatile int numOfAttemptsForTaContextLock = DEFAULT_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK;

    // Amount of time (in milliseconds) the thread is sleeping before re-enqueueing for acquiral of the actual TaContext
    // lock.
    private static final String PROPERTY_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK =
            "SleepTimeBeforeReenqueuingForTaContextLock";
    private static final int DEFAULT_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK = 100;
    private static final int MINIMUM_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK = 10;
    private static final int MAXIMUM_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK = 1000;
    private static volatile int sleepTimeBeforeReenqueuingForTaContextLock =
            DEFAULT_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK;

    // The TaContext lock sleep time grows according to the formula:   calculatedSleepTime =
    // sleepTime + (sleepTime * logarithmicPrecalculation) * growthFactor
    private static final String PROPERTY_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TA_CONTEXT_LOCK_GROWTH_FACTOR =
            "SleepTimeBeforeReenqueuingForTaContextLockGrowthFactor";
    private static final double DEFAULT_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TA_CONTEXT_LOCK_GROWTH_FACTOR = 0d;
    /**
     * Unlike the other settings this field is not volatile, so a change made on one thread might
     * not be seen by others.
     */
    private static double sleepTimeBeforeReenqueuingForTaContextLockGrowthFactor =
            DEFAULT_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TA_CONTEXT_LOCK_GROWTH_FACTOR;
    // The collection used for pre-calculation of the logarithmic values needed when calculating the TaContext Lock
    // sleep time.
    private static final Map<Integer, Double> LOG_PRECALCULATION =
            new ConcurrentHashMap<Integer, Double>(300, 0.8f, 1);

    // This thread-local is used in order to log the time taken to acquire the TaContext Lock
    private static final ThreadLocal<Long> START_TIME_TILL_CONTEXT_LOCK = new ThreadLocal<Long>();
    // This thread-local is used in order to log the time spent holding the TaContext
    private static final ThreadLocal<Long> START_TIME_TILL_UNLOCK = new ThreadLocal<Long>();
    // The following variables are used for the Usage Metrics function of this class
    private static volatile long totalNumOfAttemptsOnTaContextLock = 0;
    private static volatile long totalNumOfThreadsThatTriedToAcquireTaContextLock = 0;
    private static volatile long totalTimeOfThreadsWaitingForTaContextLock = 0;
    private static volatile long totalNumOfThreadsThatUnlockedTaContextLock = 0;
    private static volatile long totalTimeOfThreadsKeepingTaContextLockLocked = 0;

    // Private logger of this class
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaContextLock.class.getName()));

    // Private enum used for passing metrics information to the logger
    private enum Metrics {
        TRYLOCK,
        UNLOCK
    };

    /** Private constructor - part of the singleton pattern implementation for this class. */
    private TaContextLock() {
        Config cfg = Config.getInstance();
        Category appCategory = null;
        // Without a configuration or a category, every setting keeps its default.
        if (cfg != null) {
            appCategory = cfg.getApplicationCategory(APPLICATION_CATEGORY_TACONTEXTLOCK);
        }

        if (appCategory != null) {
            // get the properties with the following names
            Property propTimeoutLocking = appCategory.getProperty(PROPERTY_TIMEOUT_SHAREDLOCK_WHEN_LOCKING);
            Property propTimeoutUnlocking = appCategory.getProperty(PROPERTY_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING);
            Property propNumAttemptsOnTaContextLock = appCategory.getProperty(PROPERTY_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK);
            Property propSleepTime = appCategory.getProperty(PROPERTY_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK);
            Property propGrowthFactor =
                    appCategory.getProperty(PROPERTY_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TA_CONTEXT_LOCK_GROWTH_FACTOR);

            if (propTimeoutLocking != null) {
                setTimeoutSharedLockWhenLocking(propTimeoutLocking.getInt());
            }
            if (propTimeoutUnlocking != null) {
                setTimeoutSharedLockWhenUnlocking(propTimeoutUnlocking.getInt());
            }
            if (propNumAttemptsOnTaContextLock != null) {
                setNumOfAttemptsForTaContextLock(propNumAttemptsOnTaContextLock.getInt());
            }
            if (propSleepTime != null) {
                setSleepTimeBeforeReenqueuingForTaContextLock(propSleepTime.getInt());
            }
            if (propGrowthFactor != null) {
                setSleepTimeBeforeReenqueuingForTaContextLockGrowthFactor(propGrowthFactor.getDouble());
            }
        }
        // once all buolt-in variables are set, pre-calculate the values for the logarithms which will be later used when
        // calculating the sleep time for the TaContext Lock
        recomputeLogarithmicPrecalculation();
    }

    /** The holder of the singleton implementation of the TaContext Lock which will be used within the application */
    private static class SingletonHolder {
        /** Singleton instance of the TaContext Lock */
        private static final Lock INSTANCE = new TaContextLock();
    }

    /**
     * Gets the singleton instance of the TaContext Lock
     * 
     * @return The singleton instance of TaContext Lock
     */
    static Lock getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Tries to acquire the TaContext Lock only when it is available.
     * 
     * @return <code>true</code> if TaContext Lock is acquired, <code>false</code> otherwise
     */
    @Override
    public boolean tryLock() {
        boolean result = false;

        try {
            // The configured locking timeout is in seconds, which matches the 1 to 100 range its
            // setter accepts.
            result = tryLockInternal(timeoutSharedLockWhenLocking, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt status, because the no-argument Lock.tryLock cannot declare
            // InterruptedException.
            Thread.currentThread().interrupt();
            throw new TaException(ex, new LocalizedMessage("TACONTEXT_LOCK_LOCK_1"));
        }

        return result;
    }

    /**
     * Tries to acquire the TaContext Lock within the given wait time, provided the TaContext Lock is available. The
     * method returns immediately if TaContext Lock is available.
     * 
     * @param duration
     *            the maximum time to wait for lock
     * @param unit
     *            the time unit of the time argument
     * @return <code>true</code> if TaContext Lock is acquired and <code>false</code> if the lock could not be acquired
     *         within waiting time specified which is being used for the acquisition of the shared lock.
     * @throws InterruptedException
     *             if the current thread is interrupted
     * @throws TaException
     *             if the duration is negative or the time unit is null
     */
    @Override
    public boolean tryLock(long duration, TimeUnit unit) throws InterruptedException {
        // check if any of the parameters is null or if the timeout period is less than zero
        if (duration < 0L) {
            throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_GENERAL_2", new Object[] { "duration",
                    duration }));
        } else if (unit == null) {
            throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_GENERAL_2", new Object[] { "unit", "null" }));
        }

        return tryLockInternal(duration, unit);
    }

    /**
     * Helper method for trying to acquire the TaContext Lock
     * 
     * @param duration
     *            which is being used for waiting to obtain the shared Lock.
     * @param unit
     *            the time unit of the time argument for the shared lock
     * @return <code>true</code> if the TaContext Lock is obtained, <code>false</code> otherwise
     * @throws InterruptedException
     *             if the current thread is interrupted
     */
    private boolean tryLockInternal(long duration, TimeUnit unit) throws InterruptedException {
        // start the time tracking and set the thread local variable for the number of attempts
        if (START_TIME_TILL_UNLOCK.get() == null) {
            START_TIME_TILL_UNLOCK.set(System.currentTimeMillis());
        }
        START_TIME_TILL_CONTEXT_LOCK.set(System.currentTimeMillis());
        // The attempt counter is reset on every call, so each tryLock gets its own attempt budget,
        // including reentrant calls.
        ATTEMPTS.set(0);

        try {
            while (true) {
                logDebug("tryLock - Thread: " + Thread.currentThread().getId() + "   attempting to acquire the shared lock");
                // The duration bounds each wait for the shared lock, not the total time. If any
                // single wait times out, the call returns false, even between retries.
                if (SHARED_LOCK.tryLock(duration, unit)) {
                    logDebug("tryLock - Thread: " + Thread.currentThread().getId() + "   acquired the shared lock");
                    try {
                        TaContext tac = TaContext.getCurrentTaContext(false);
                        // A missing context or context id returns false without counting an
                        // attempt. ATTEMPTS stays at 0, so no sleep follows.
                        if (tac == null) {
                            return false;
                        }

                        String taContextId = tac.getContextID();
                        if (taContextId == null) {
                            return false;
                        }

                        // get the TaContext lock for the given TaContext id
                        ReentrantLock taContextLock = getTaContextLockForTaContextId(taContextId);
                        logDebug("tryLock - TaContext lock for TaContext: " + taContextId + " exists: " + (taContextLock != null));

                        // get the number of attempts for this thread to obtain the TaContext lock
                        Integer numOfAttempts = incrementAndGetNumberOfAttemptsOnTaContextLockForThread();
                        logDebug("tryLock - Thread: " + Thread.currentThread().getId() + " Number of attempts on TaContext lock: " + numOfAttempts);

                        // Each pass through the loop counts one attempt, so the failure result
                        // comes once the per-thread count reaches numOfAttemptsForTaContextLock.
                        // With the default 300, that is 299 tries of the per-context lock. Each
                        // failed try is followed by a sleep, so with the defaults the give-up
                        // point is about 299 * 100 ms.
                        if (numOfAttempts < numOfAttemptsForTaContextLock) {
                            // This is a non-blocking try on the per-context lock. It is fair and
                            // reentrant, so a thread that already holds it succeeds at once and
                            // raises its hold count. unlock must then be called once per
                            // successful tryLock before the map entry is removed.
                            if (taContextLock.tryLock()) {
                                // The thread-locals are cleared while the shared lock is still
                                // held. The check in cleanTryLockThreadLocal requires this. It
                                // also means ATTEMPTS is null in the finally block, so a
                                // successful acquisition does not sleep.
                                cleanTryLockThreadLocal();
                                break;
                            }
                            // if the attempt to acquire the TaContext lock is unsuccessful, return to the loop and
                            // start trying again - the only reason to exit the loop from this case is if there is an
                            // exception thrown.
                        }
                        // if the number of attempts on TaContext lock for this thread exceeded the limit specified, then
                        // return false
                        else {
                            cleanTryLockThreadLocal();
                            return false;
                        }
                    }
                    finally {
                        logDebug("tryLock - Thread: " + Thread.currentThread().getId() + "   attempting to unlock the shared lock");
                        // The shared lock is released on every exit from the guarded block,
                        // including return and exception, so it is never held while sleeping.
                        SHARED_LOCK.unlock();
                        // if the attempt for obtaining the TaContext lock is not successful and the thread visited the
                        // synchronized code, then put the thread to sleep for the specified amount of time
                        if (ATTEMPTS.get() != null && ATTEMPTS.get() > 0) {
                            try {
                                // The sleep is the base time scaled by log10 of the attempt count
                                // and by the growth factor. For example, with base 100, attempt 10
                                // and factor 2: 100 + 100 * 1 * 2 = 300 ms. With the default
                                // factor of 0, every sleep equals the base time.
                                long sleepTime = calculateSleepTime(sleepTimeBeforeReenqueuingForTaContextLock);
                                logDebug("tryLock - Thread: " + Thread.currentThread().getId() + " starts to sleep for " + sleepTime + " milliseconds");
                                Thread.sleep(sleepTime);
                                logDebug("tryLock - Thread: " + Thread.currentThread().getId() + " ends sleeping");
                            } catch (InterruptedException ex) {
                                LOGGER.warn("tryTaContextLock - Thread: " + Thread.currentThread().getId() + " interrupted during sleep");
                                throw ex;
                            }
                        }
                        logDebug("tryLock - Thread: " + Thread.currentThread().getId() + "   released (unlocked) the shared lock");
                    }
                } else { // if the shared lock could not be acquired in the
                         // specified timeout, exit the loop and return false
                    LOGGER.warn("tryLock - Thread: " + Thread.currentThread().getId() + "   failed to acquire the shared lock");
                    return false;
                }
            }
        } catch (InterruptedException ex) {
            LOGGER.warn("tryLock - Thread: " + Thread.currentThread().getId() + "   interrupted during attempting to acquire the shared lock");
            throw ex;
        }

        logInfo("tryLock - Thread: " + Thread.currentThread().getId() + " successfuly acquired TaContext lock");
        logMetrics(Metrics.TRYLOCK);

        return true;
    }

    /**
     * Calculates the sleep time for the base sleep time, the number of attempts and the growth factor
     * 
     * @param sleepTime
     *            The base sleep time from which the calculated sleep time will be calculated
     * @return The calculated sleep time
     */
    private long calculateSleepTime(int sleepTime) {
        // The attempt count read here is always between 1 and numOfAttemptsForTaContextLock - 1,
        // because the sleep only follows a failed attempt below the limit. The precalculation map
        // covers 0 through numOfAttemptsForTaContextLock, so the lookup finds a value.
        return (long) (sleepTime + (sleepTime * LOG_PRECALCULATION.get(ATTEMPTS.get()) * sleepTimeBeforeReenqueuingForTaContextLockGrowthFactor));
    }

    /**
     * Releases (unlocks) the TaContext lock, if possible.
     */
    @Override
    public void unlock() {
        unlockInternal();
    }

    /**
     * The private helper method for releasing(unlocking) the TaContext Lock
     */
    private void unlockInternal() {
        try { // Try to acquire the shared lock in the
              // timeout set for this operation
            if (SHARED_LOCK.tryLock(timeoutSharedLockWhenUnlocking, TimeUnit.SECONDS)) {
                try {
                    TaContext tac = TaContext.getCurrentTaContext(false);
                    if (tac == null) {
                        throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_UNLOCK_1"));
                    }

                    String taContextId = tac.getContextID();
                    if (taContextId == null) {
                        throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_UNLOCK_2"));
                    }

                    ReentrantLock taContextLock = SEQUENCER.get(taContextId);
                    if (taContextLock == null) {
                        throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_UNLOCK_3"));
                    }

                    // ReentrantLock.unlock throws IllegalMonitorStateException if this thread does
                    // not hold the per-context lock. The shared lock is still released by the
                    // finally block.
                    taContextLock.unlock();
                    // The map entry is removed only once the outermost hold is released. A thread
                    // that acquired reentrantly keeps the entry until its last unlock.
                    if (taContextLock.getHoldCount() == 0) {
                        SEQUENCER.remove(taContextId);
                        cleanUnlockThreadLocal();
                    }
                }
                finally {
                    SHARED_LOCK.unlock();
                }
            } else { // else throw exception indicating that the
                     // TaContext lock could not be released within
                     // the timeout of the shared lock specified
                throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_UNLOCK_4"));
            }
        } catch (InterruptedException ex) {
            // The interrupt flag is restored before wrapping the exception, so callers still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new TaException(ex, new LocalizedMessage("TACONTEXT_LOCK_UNLOCK_5"));
        }

        logInfo("unlock - Thread: " + Thread.currentThread().getId() + " successfuly released TaContext lock");
        logMetrics(Metrics.UNLOCK);
    }

    /**
     * Logs the Metrics collected
     * 
     * @param metric
     *            The metric for which it is being logged
     */
    private void logMetrics(Metrics metric) {
        if (LOGGER.isDebugEnabled()) {
            if (metric == Metrics.TRYLOCK) {
                LOGGER.debug("tryLock - Average num of attempts on TaContextLock per thread: "
                        + getAverageNumOfAttemptsForTaContextLock());
                LOGGER.debug("tryLock - Average time (in milliseconds) a thread waits for acquiral of TaContextLock: "
                        + getAverageTimeForAcquiringTaContextLock());
            } else if (metric == Metrics.UNLOCK) {
                LOGGER.debug("unlock - Average time (in milliseconds) a thread keeps the TaContextLock: "
                        + getAverageTimeAThreadIsKeepingTaContextLockLocked());
            }
        }
    }

    /**
     * Logs the messages to the log appender
     * 
     * @param message
     *            The message to be logged
     */
    private void logInfo(String message) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(message);
        }
    }

    private void logDebug(String message) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(message);
        }
    }

    /**
     * Helper method for obtaining the sequencer for a given TaContext
     * 
     * @param taContextId
     *            For which the lock is given
     * @return The Reentrant lock used for handling the sequencing in the TaContext, created if it was not found
     */
    private ReentrantLock getTaContextLockForTaContextId(String taContextId) {

        // The sequencer map must only be read and changed while the shared lock is held. Callers
        // that break this get a TaException.
        if (!SHARED_LOCK.isHeldByCurrentThread()) {
            throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_GENERAL_1"));
        }

        ReentrantLock taContextLock = SEQUENCER.get(taContextId);
        if (taContextLock == null) {
            taContextLock = new ReentrantLock(true);
            SEQUENCER.put(taContextId, taContextLock);
        }

        return taContextLock;
    }

    /**
     * @return Returns the incremented number of attempts from the thread local variable for this Thread
     */
    private Integer incrementAndGetNumberOfAttemptsOnTaContextLockForThread() {
        if (!SHARED_LOCK.isHeldByCurrentThread()) {
            throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_GENERAL_1"));
        }

        Integer numOfAttempts = ATTEMPTS.get();
        // Unboxing assumes ATTEMPTS was set earlier in this call. tryLockInternal sets it to 0
        // before the loop.
        ATTEMPTS.set(++numOfAttempts);
        totalNumOfAttemptsOnTaContextLock++;

        // check if the total number of attempts from this JVM on the TaContextLock has overflowed the max value of the
        // long. If so, reset the usage metrics to their original values.
        if (totalNumOfAttemptsOnTaContextLock < 0L) {
            resetUsageMetricsVariables();
        }

        return numOfAttempts;
    }

    /**
     * Helper method for removing the thread-local variables used for try-lock function
     */
    private void cleanTryLockThreadLocal() {
        if (!SHARED_LOCK.isHeldByCurrentThread()) {
            throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_GENERAL_1"));
        }

        totalNumOfThreadsThatTriedToAcquireTaContextLock++;
        // The wait time runs from the start of this tryLock call to the successful acquisition or
        // the attempt-limit failure. Both of those paths call this method.
        totalTimeOfThreadsWaitingForTaContextLock += (System.currentTimeMillis() - START_TIME_TILL_CONTEXT_LOCK.get());
        ATTEMPTS.remove();
        START_TIME_TILL_CONTEXT_LOCK.remove();

        // check if the total number of threads from this JVM that ever tried to lock the TaContextLock has overflowed
        // the max value of the long. If so, reset the usage metrics to their original values.
        // Also check if the sum of the total waiting time for TaContextLock for the JVM has not reached its limit
        if (totalNumOfThreadsThatTriedToAcquireTaContextLock < 0L || totalTimeOfThreadsWaitingForTaContextLock < 0L) {
            resetUsageMetricsVariables();
        }
    }

    /**
     * Helper method for removing the thread-local variables used for unlocking of the TaContextLock
     */
    private void cleanUnlockThreadLocal() {
        if (!SHARED_LOCK.isHeldByCurrentThread()) {
            throw new TaException(new LocalizedMessage("TACONTEXT_LOCK_GENERAL_1"));
        }

        totalNumOfThreadsThatUnlockedTaContextLock++;
        // START_TIME_TILL_UNLOCK is set by the first tryLock. An unlock without a prior
        // acquisition on this thread never gets here, because unlock throws first.
        totalTimeOfThreadsKeepingTaContextLockLocked += (System.currentTimeMillis() - START_TIME_TILL_UNLOCK.get());
        START_TIME_TILL_UNLOCK.remove();

        // check if the total number of threads from this JVM that unlocked the TaContextLock has overflowed the max
        // value of the long. If so, reset the usage metrics to their original values.
        // Also check if the sum of the total of keeping TaContextLock locked has not reached its limit
        if (totalNumOfThreadsThatUnlockedTaContextLock < 0L || totalTimeOfThreadsKeepingTaContextLockLocked < 0L) {
            resetUsageMetricsVariables();
        }
    }

    /**
     * Sets the values of all of the variables used for Usage metrics of this class to their initial value
     */
    private synchronized void resetUsageMetricsVariables() {
        totalNumOfAttemptsOnTaContextLock = 0;
        totalNumOfThreadsThatTriedToAcquireTaContextLock = 0;
        totalTimeOfThreadsWaitingForTaContextLock = 0;
        totalNumOfThreadsThatUnlockedTaContextLock = 0;
        totalTimeOfThreadsKeepingTaContextLockLocked = 0;
    }

    public long getAverageNumOfAttemptsForTaContextLock() {
        // Returns -1 when no data has been collected yet, for example right after a reset, so
        // there is never a division by zero.
        if ((totalNumOfAttemptsOnTaContextLock > 0) && (totalNumOfThreadsThatTriedToAcquireTaContextLock > 0)) {
            return totalNumOfAttemptsOnTaContextLock / totalNumOfThreadsThatTriedToAcquireTaContextLock;
        }

        return -1;
    }

    public long getAverageTimeForAcquiringTaContextLock() {
        if ((totalTimeOfThreadsWaitingForTaContextLock > 0) && (totalNumOfThreadsThatTriedToAcquireTaContextLock > 0)) {
            return totalTimeOfThreadsWaitingForTaContextLock / totalNumOfThreadsThatTriedToAcquireTaContextLock;
        }

        return -1;
    }

    public long getAverageTimeAThreadIsKeepingTaContextLockLocked() {
        if ((totalTimeOfThreadsKeepingTaContextLockLocked > 0) && (totalNumOfThreadsThatUnlockedTaContextLock > 0)) {
            return totalTimeOfThreadsKeepingTaContextLockLocked / totalNumOfThreadsThatUnlockedTaContextLock;
        }

        return -1;
    }

    /**
     * @return the timeoutSharedLockWhenLocking
     */
    public int getTimeoutSharedLockWhenLocking() {
        return timeoutSharedLockWhenLocking;
    }

    /**
     * @param newValue
     *            the timeoutSharedLockWhenLocking to be set
     */
    public void setTimeoutSharedLockWhenLocking(int newValue) {
        // validate the new value of the timeout
        if (validateTimeoutSharedLockWhenLocking(newValue)) {
            timeoutSharedLockWhenLocking = newValue;
            resetUsageMetricsVariables();
            logInfo("setTimeoutSharedLockWhenLocking - Thread: " + Thread.currentThread().getId() + " set "
                    + "timeoutSharedLockWhenLocking to value: " + newValue);
        }
    }

    /**
     * Validates if the given value is in in the interval set by
     * MINIMUM_TIMEOUT_SHAREDLOCK_WHEN_LOCKING and MAXIMUM_TIMEOUT_SHAREDLOCK_WHEN_LOCKING constants
     * 
     * @param value
     *            The value to be validated
     * @return Return true if the value is valid, false otherwise
     */
    private boolean validateTimeoutSharedLockWhenLocking(int value) {
        // Values outside 1 to 100 seconds are ignored and the previous timeout stays in place.
        if (value < MINIMUM_TIMEOUT_SHAREDLOCK_WHEN_LOCKING || value > MAXIMUM_TIMEOUT_SHAREDLOCK_WHEN_LOCKING) {
            return false;
        }

        return true;
    }

    /**
     * @return the timeoutSharedLockWhenUnlocking
     */
    public int getTimeoutSharedLockWhenUnlocking() {
        return timeoutSharedLockWhenUnlocking;
    }

    /**
     * @param newValue
     *            the timeoutSharedLockWhenUnlocking to set
     */
    public void setTimeoutSharedLockWhenUnlocking(int newValue) {
        // validate the new value of the timeout
        if (validateTimeoutSharedLockWhenUnlocking(newValue)) {
            timeoutSharedLockWhenUnlocking = newValue;
            resetUsageMetricsVariables();
            logInfo("setTimeoutSharedLockWhenUnlocking - Thread: " + Thread.currentThread().getId() + " set "
                    + "timeoutSharedLockWhenUnlocking to value: " + newValue);
        }
    }

    /**
     * Validates if the given value is in in the interval set by MINIMUM_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING and
     * MAXIMUM_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING constants
     * 
     * @param value
     *            The value to be validated
     * @return Return true if the value is valid, false otherwise
     */
    private boolean validateTimeoutSharedLockWhenUnlocking(int value) {
        // Values outside 1 to 100 seconds are ignored and the previous timeout stays in place.
        if (value < MINIMUM_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING || value > MAXIMUM_TIMEOUT_SHAREDLOCK_WHEN_UNLOCKING) {
            return false;
        }

        return true;
    }

    /**
     * @return the numOfAttemptsForTaContextLock
     */
    public int getNumOfAttemptsForTaContextLock() {
        return numOfAttemptsForTaContextLock;
    }

    /**
     * @param newValue
     *            the numOfAttemptsForTaContextLock to set
     */
    public void setNumOfAttemptsForTaContextLock(int newValue) {
        // validate the new value
        if (validateNumOfAttemptsForTaContextLock(newValue)) {
            numOfAttemptsForTaContextLock = newValue;
            // extend the log calculation up to the new number of attempts if it is not yet covered
            recomputeLogarithmicPrecalculation();
            resetUsageMetricsVariables();
            logInfo("setNumOfAttemptsForTaContextLock - Thread: " + Thread.currentThread().getId() + " set "
                    + "numOfAttemptsForTaContextLock to value: " + newValue);
        }
    }

    /**
     * Validates if the given value is in in the interval set by MINIMUM_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK and
     * MAXIMUM_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK constants
     * 
     * @param value
     *            The value to be validated
     * @return Return true if the value is valid, false otherwise
     */
    private boolean validateNumOfAttemptsForTaContextLock(int value) {
        if (value < MINIMUM_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK || value > MAXIMUM_NUM_OF_ATTEMPTS_FOR_TACONTEXT_LOCK) {
            return false;
        }

        return true;
    }

    /**
     * @return the sleepTimeBeforeReenqueuingForTaContextLock
     */
    public int getSleepTimeBeforeReenqueuingForTaContextLock() {
        return sleepTimeBeforeReenqueuingForTaContextLock;
    }

    /**
     * @param newValue
     *            the sleepTimeBeforeReenqueuingForTaContextLock to set
     */
    public void setSleepTimeBeforeReenqueuingForTaContextLock(int newValue) {
        // validate the new value of the sleep time
        if (validateSleepTimeBeforeReenqueuingForTaContextLock(newValue)) {
            sleepTimeBeforeReenqueuingForTaContextLock = newValue;
            resetUsageMetricsVariables();
            logInfo("setSleepTimeBeforeReenqueuingForTaContextLock - Thread: " + Thread.currentThread().getId()
                    + " set sleepTimeBeforeReenqueuingForTaContextLock to value: " + newValue);
        }
    }

    /**
     * Validates if the given value is in in the interval set by
     * MINIMUM_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK and
     * MAXIMUM_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK constants
     * 
     * @param value
     *            The value to be validated
     * @return Return true if the value is valid, false otherwise
     */
    private boolean validateSleepTimeBeforeReenqueuingForTaContextLock(int value) {
        // Values outside 10 to 1000 ms are ignored and the previous sleep time stays in place.
        if (value < MINIMUM_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK
                || value > MAXIMUM_SLEEP_TIME_BEFORE_REENQUEUING_FOR_TACONTEXT_LOCK) {
            return false;
        }

        return true;
    }

    /**
     * @param newValue
     *            the sleepTimeBeforeReenqueuingForTaContextLockGrowthFactor to set
     */
    public void setSleepTimeBeforeReenqueuingForTaContextLockGrowthFactor(double newValue) {
        // validate the new value of the growth factor
        if (validateSleepTimeBeforeReenqueuingForTaContextLockGrowthFactor(newValue)) {
            sleepTimeBeforeReenqueuingForTaContextLockGrowthFactor = newValue;
            resetUsageMetricsVariables();
            logInfo("setSleepTimeBeforeReenqueuingForTaContextLockGrowthFactor - Thread: "
                    + Thread.currentThread().getId()
                    + " set sleepTimeBeforeReenqueuingForTaContextLockGrowthFactor to value: " + newValue);
        }
    }

    /**
     * Validates if the given value is a non-negative double value
     * 
     * @param value
     *            The value to be validated
     * @return Return true if the value is valid, false otherwise
     */
    private boolean validateSleepTimeBeforeReenqueuingForTaContextLockGrowthFactor(double value) {
        // Only negative values are rejected. There is no upper bound, and NaN passes this check.
        if (value < 0d) {
            return false;
        }

        return true;
    }

    /**
     * Recalculates the Logarithmic sleep time precalculation for the given number of attempts for the TaContext lock
     */
    private void recomputeLogarithmicPrecalculation() {
        // if the precalculation for the number of attempts selected already exists, then do nothing
        if (LOG_PRECALCULATION.containsKey(numOfAttemptsForTaContextLock)) {
            return;
        }

        // else, calculate the lof10 for every number of attempts from the previous number of attempts on, up to the
        // number of attempts on which the limit was set
        for (int index = LOG_PRECALCULATION.size(); index < (numOfAttemptsForTaContextLock + 1); index++) {
            LOG_PRECALCULATION.put(index, Math.log10(index));
        }
    }

    /*
     * Returns the logarithmic precalculation map
     */
    Map<Integer, Double> getLogPrecalculation() {
        return LOG_PRECALCULATION;
    }

    @Override
    public void lock() {
        // Blocking acquisition is not supported. Callers must use tryLock and check its result.
        throw new UnsupportedOperationException("This method is not implemented.");
    }

    @Override
    public void lockInterruptibly() {
        throw new UnsupportedOperationException("This method is not implemented.");
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException("This method is not implemented.");
    }
}
