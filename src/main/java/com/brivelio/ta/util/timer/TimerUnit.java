/*
 * Holds one named timer's start and stop times in milliseconds and derives the elapsed time from
 * them. Timer keeps these units in a map keyed by the units themselves. It finds a stored unit by
 * probing with a fresh unit of the same name, and optionally the same thread, so equals and
 * hashCode decide which unit each call reaches.
 */
package com.brivelio.ta.util.timer;

import com.brivelio.ta.util.DateTime;

public class TimerUnit {
    private String name = null;
    private long startTimeMillis = 0;
    private long stopTimeMillis = 0;
    private boolean running = false;
    private long elapsedTime = 0;
    private String elapsedTimeString = "unknown";
    private Thread thread = null;
    
    TimerUnit(String name) {
        this.name = name;
    }

    public TimerUnit(String name, Thread thread) {
        this.name = name;
        this.thread = thread;
    }
    
       
    /**
     * Resetting first clears any earlier stop time, so the elapsed getters measure live again
     * rather than returning the old result.
     */
    long start() {
        reset();
        startTimeMillis = System.currentTimeMillis();
        running = true;
        return startTimeMillis;
    }
    
    long stop() {
        stopTimeMillis = System.currentTimeMillis();
        elapsedTime = getElapsedTimeMillis();
        elapsedTimeString = DateTime.getElapsedTime(new DateTime(startTimeMillis));
        running = false;
        return stopTimeMillis;
    }
    
    void reset(){
        running =  false;
        stopTimeMillis = 0;
        startTimeMillis = 0;
    }
        
    boolean isRunning() {
        return running;
    }
    
    private Thread getThread() {
        return thread;
    }
    
    private String getTimerName() {
        return name;
    }
    
    public long getStartTimeMillis() {
        return startTimeMillis;
    }
    
    public long getStopTimeMillis() {
        return stopTimeMillis;
    }
    
    public long getElapsedTimeMillis() {
        long result = 0;
        // A zero stop time means the timer has not stopped since the last start, so elapsed time
        // is measured against now. After a start at 1000 and a stop at 1500, the result stays at
        // 500.
        if(stopTimeMillis == 0){
            result = getElapsedTimeMillis(System.currentTimeMillis());
        } else {
            result = stopTimeMillis - startTimeMillis;
        }
        return result;
    }
    
    public long getElapsedTimeMillis(long currentTimeMillis){
        return (currentTimeMillis - startTimeMillis);
    }
    
    public String getElapsedTimeString() {
        String result = null;
        if ( stopTimeMillis == 0 ) {
            result = DateTime.getElapsedTime(new DateTime(startTimeMillis));
        } else {
            result = elapsedTimeString;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof TimerUnit) == false) {
            return false;
        }
        TimerUnit key = (TimerUnit)obj;
        // Threads are compared only when both units have one; otherwise the names alone decide, so
        // a name-only probe matches a thread-bound unit with that name.
        if (key.getThread() != null && getThread() != null) {
           if (getThread().equals(key.getThread())) {
              if (getTimerName().equals(key.getTimerName())) {
                 return true;
              }
           }
        } else {
           if (getTimerName().equals(key.getTimerName())) {
              return true;
           }
        }
        return false;
     }
    
    @Override
    public int hashCode(){
        // Hashing the name alone keeps every unit that equals can match, with or without a thread,
        // in the same bucket.
        String name = getTimerName();
        return name.hashCode();
    }
    
}
