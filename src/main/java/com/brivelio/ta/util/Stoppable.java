package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**      

 * This class is used as the superclass for objects that will run as thread in
 * which you want to be able externally to start and stop the thread.
 * <br>
 * The basic idea is to force a subthread to check, after each method execution (the
 * 'repeat' method), if the reference to itself has been nulled out.  If it
 * has been nulled out, then the thread will exit after the execution of
 * the 'repeat' method.
 * <br><br>
 */


public abstract class Stoppable implements Runnable {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(Stoppable.class.getName()));
	private boolean isDaemon = false;
	private int priority;
	/**
	 * This has a return type, so it is an ordinary method, not a constructor, and never runs
	 * automatically.
	 */
	public void Stoppable () {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>Stoppable()");
      }
    }

	public void setDaemon(boolean b) {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>setDaemon(boolean" + b + ")");
      }
      isDaemon = b;
    }

	/**
	 * The stored priority is never applied to the thread created in start().
	 */
	public void setPriority(int priority){
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>setPriority(int" + priority + ")");
      }
	  this.priority = priority;
	}

    /**
     * Start the thread
     */
    public final void start () {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>start()");
      }
      // Calling start again replaces the thread reference, so the earlier thread sees the change
      // and exits after its current repeat().
      thread = createThread();
      if (isDaemon) thread.setDaemon(this.isDaemon);
      thread.start();
    }

    /**
     * Stop the thread
     */
    public final void stop () {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>stop() - Signal to stop: thread: " + thread);
      }
      thread = null;
    }

    /**
     * Calls repeat() until stop() has been called for this thread.
     */
 
  public final void run() {
    if (logger != null && logger.isInfoEnabled()) {
      logger.info(">>run()");
    }
    Thread t = Thread.currentThread();
      if (logger != null && logger.isInfoEnabled()) {
        logger.info("Started running thread: "+t.toString());
      }
      // Compares against the volatile field on every pass, so a nulled or replaced thread
      // reference ends this loop.
      while (t == thread) {
        repeat();
        // Give a chance for other threads to be executing.
        Thread.yield();
      }
      if (logger != null && logger.isInfoEnabled()) {
        logger.info("<<run() - Completed running thread: "+t.toString());
      }
    }

	/**
	 * Override this method to implement your repeating logic
 */
public abstract void repeat();

	/**
	 * Override the default method if necessary to create a thread of a
	 * different type, or to set parameters on the new thread.
	 */
protected Thread createThread() {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>createThread()");
      }
      return new Thread(this);
    }


    /**
     * Volatile so that the change made by stop() on another thread is seen by the loop in run().
     */
    private volatile Thread thread;
}
