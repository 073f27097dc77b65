package com.brivelio.ta.util.timer;

import com.brivelio.ta.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Utility class to measure elapsed time, give the timer a name (typically <code>
public void someMethod() {
  Logger logger = Logger.getLogger("a.b.c.all");
  try {
    Timer.start("myTimer", logger, "Start method timer");
    doSomething();
    doSomethingElse();
    Timer.stop("myTimer", logger, "Stop method timer");
  } catch (Exception e) {
    Timer.stop("myTimer", logger, "Stop method timer (exception)");
    throw e;
  }
}
</code>
 */
public class Timer 
{ 
   final static Logger logger = Logger.getLogger(LogUtils.loggerName(Timer.class.getName())); 
   /**
    * Key and value are the same object so a lookup with a fresh key returns the stored, running
    * instance.
    */
   private static Map<TimerUnit, TimerUnit> timers = new ConcurrentHashMap<TimerUnit, TimerUnit>();

   private Timer() {
      throw new UnsupportedOperationException("Can't invoke private constructor");
   }
   
   /**
    * Unused; the other constructor makes the class non-instantiable.
    */
   private Timer(String timerName, Thread currentThread) {}
   
   /**
    * Starts a timer with the supplied timerName and logs
    * info begin timing message.
    * <p/>
    * See Timer class JavaDoc for example usage.
    * @param timerName name of timer
    * @param logger_ log4j logger
    * @param logMessage log4j message to be logged
    * @return the timer start time in milliseconds
    */
   public static long start(String timerName, Logger logger_, String logMessage) 
   {
      return start(timerName, logger_, logMessage, true);   
   }

   /**
    * Starts a timer with the supplied timerName and logs
    * info begin timing message.
    * <p/>
    * See Timer class JavaDoc for example usage.
    * @param timerName name of timer
    * @param logger_ log4j logger
    * @param logMessage log4j message to be logged
    * @return the timer start time in milliseconds
    */
   public static long start(String timerName, Logger logger_, String logMessage, boolean restart)       
   {
      // Named timers without a thread are shared across all threads, so concurrent calls with the
      // same name overwrite each other.
      long startTime = start(timerName, restart);
      if (logger_.isInfoEnabled()) {
          logger_.info("Start.Timer." + timerName + "," + logMessage);
      }
      return startTime;
   }

   /**
    * Starts the thread-specific timer with the supplied timerName and name
    * For example:  
   * 
   *   public void myMethod() throws Exception
    *   {
    *       try {
    *          Timer.start("MyTimer", Thread.currentThread());
    *          ...
    *          Timer.stop("MyTimer", Thread.currentThread());
    *       } catch (Exception e) {
    *          Timer.stop("MyTimer", Thread.currentThread());
    *       }
    *   }
    *   
    * @param timerName name of timer
    * @param currentThread, the current running thread
    */
   public static long start(String timerName, Thread currentThread) 
   {
      return start(timerName, currentThread, true);
   }
   
   public static long start(String timerName, Thread currentThread, boolean restart) 
   {
      TimerUnit timeObject = new TimerUnit(timerName, currentThread);
      // The containsKey then put is not atomic; two threads racing on a new name may both start
      // and the later put wins.
      if ( timers.containsKey(timeObject) == false ) {
         timers.put(timeObject, timeObject);
         timeObject.start();
         if (logger.isDebugEnabled()) {
            logger.debug("Start.Timer." + timerName + "," );
         }
      } else {
         timeObject = timers.get(timeObject);
         // With restart false an existing timer keeps its original start time, so nested starts
         // measure from the first one.
         if (restart == true) {
             timeObject.start();
             if (logger.isDebugEnabled()) {
                logger.debug("Start.Timer." + timerName + "," );
             }
         }
      }
      return timeObject.getStartTimeMillis();
   }

   /**
    * Starts a timer with the supplied timerName
    * <p/>
    * See Timer class JavaDoc for example usage.
    * @param timerName name of timer
    * @return the timer start time in milliseconds
    */
   public static long start(String timerName) {
       return start(timerName, true);
   }

   public static long start(String timerName, boolean restart) {
      TimerUnit timeObject = new TimerUnit(timerName);
      if ( timers.containsKey(timeObject) == false ) {
          timers.put(timeObject, timeObject);
          timeObject.start();
          if (logger.isDebugEnabled()) {
             logger.debug("Start.Timer." + timerName + "," );
          }
      } else {
          timeObject = timers.get(timeObject);
          if (restart == true) {
              timeObject.start();
              if (logger.isDebugEnabled()) {
                 logger.debug("Start.Timer." + timerName + "," );
              }
          }
      }
      return timeObject.getStartTimeMillis();
   }

  /**
    * Stops a timer and logs the elapsed time
    * <p/>
    * See Timer class JavaDoc for example usage.
    * @param timerName
    * @return the stopped timer
    */
   public static TimerUnit stop(String timerName, Logger logger_, String logMessage) 
   {
      TimerUnit timerUnit = stopHelper(timerName);
      if (logger_.isInfoEnabled()) {
         logger_.info("Stop.Timer." + timerName + "," + logMessage + ", elapsed time (hh:mm:ss and millis)," + timerUnit.getElapsedTimeString() + "," + timerUnit.getElapsedTimeMillis());
      }

      return timerUnit;
   }
   /**
    * Stops a timer
    * <p/>
    * See Timer class JavaDoc for example usage.
    * @param timerName
    * @return the stopped timer
    */
   public static TimerUnit stop(String timerName) {
      return stopHelper(timerName);
   }
   
   private static TimerUnit stopHelper(String timerName) {
      // A nameless-thread key matches any stored timer of that name, including thread-specific
      // ones, because equals falls back to the name when either thread is null.
      TimerUnit timerObject = new TimerUnit(timerName);
      TimerUnit timerUnit = timers.get(timerObject);
      if (timerUnit == null) {
         logger.error("Tried to stop timer that doesn't exist: " + timerName);
      } else if (timerUnit.isRunning() == false) {
         logger.error("Tried to stop timer that isn't running: " + timerName);
      } else {
          timerUnit.stop();
          if (logger.isDebugEnabled()) {
             logger.debug("Stop.Timer." + timerName + ",," + ", elapsed time (hh:mm:ss and millis)," + timerUnit.getElapsedTimeString() + "," + timerUnit.getElapsedTimeMillis());
          }
      }
      // A missing timer yields a freshly started and stopped unit with about zero elapsed time, so
      // callers never get null.
      if (timerUnit == null) {
          timerUnit = new TimerUnit(timerName);
          timerUnit.start();
          if (logger.isDebugEnabled()) {
             logger.debug("Start.Timer." + timerName + "," );
          }
          timerUnit.stop();
          if (logger.isDebugEnabled()) {
             logger.debug("Stop.Timer." + timerName + ",," + ", elapsed time (hh:mm:ss and millis)," + timerUnit.getElapsedTimeString() + "," + timerUnit.getElapsedTimeMillis());
          }
      } else {
          // A timer found but not running is still removed, so the next start creates a new one.
          timers.remove(timerObject);
      }
      return timerUnit;
   }

   /**
    * Stop a thread-specific timer
    */
   public static TimerUnit stop(String timerName, Thread thread) 
   {
      TimerUnit timerObject = new TimerUnit(timerName, thread);
      TimerUnit timerUnit = timers.get(timerObject);
      if (timerUnit == null) {
         logger.error("Tried to stop timer that doesn't exist: " + timerName);
      } else if (timerUnit.isRunning() == false) {
         logger.error("Tried to stop timer that isn't running: " + timerName);
      } else {
          timerUnit.stop();
          if (logger.isDebugEnabled()) {
             logger.debug("Stop.Timer." + timerName + ",," + ", elapsed time (hh:mm:ss and millis)," + timerUnit.getElapsedTimeString() + "," + timerUnit.getElapsedTimeMillis());
          }
      }
      if (timerUnit == null) {
          timerUnit = new TimerUnit(timerName, thread);
          timerUnit.start();
          if (logger.isDebugEnabled()) {
             logger.debug("Start.Timer." + timerName + "," );
          }
          timerUnit.stop();
          if (logger.isDebugEnabled()) {
             logger.debug("Stop.Timer." + timerName + ",," + ", elapsed time (hh:mm:ss and millis)," + timerUnit.getElapsedTimeString() + ","  + timerUnit.getElapsedTimeMillis());
          }
      } else {
          timers.remove(timerObject);
      }
      return timerUnit;
   }
   
   /**
    * Find a timer in the map. If it is not present then place it there and start it.
    */
   public static TimerUnit findTimerUnit(String timerName, Thread currentThread) {
      TimerUnit timerObject = new TimerUnit(timerName, currentThread);
      TimerUnit timerUnit = timers.get(timerObject);
      if(timerUnit == null){
         timerUnit = timerObject;
         timers.put(timerUnit, timerUnit);
         timerObject.start();
         if (logger.isDebugEnabled()) {
            logger.debug("Start.Timer." + timerName + "," );
         }
      }
      
      return timerUnit;
   }
}
