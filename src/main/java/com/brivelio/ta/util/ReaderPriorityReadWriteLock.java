package com.brivelio.ta.util;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/** 
    This class implements an "Readers & Writers" synchronization
    primitive such that readers have priority over writer. This
    kind of synchronization primitive is suitable for a system
    where readers are in significant majority to writers and
    should be granted access as soon as possible.

    The state of the readers/writer locks is kept in this class
    and all access to it is synchronized at the monitor level.
*/

public class ReaderPriorityReadWriteLock implements IReadWriteLock
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ReaderPriorityReadWriteLock.class.getName()));
	
    /**  wait for the lock until granted */
    public synchronized void readLock() throws InterruptedException {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>readLock()");  
      }
      
      // The thread holding the write lock may also take a read lock, so it does not block on
      // itself.
      if (activeReaders == 0 || writerThread != null) {      		

          // There may be no active *readers*.  That may be because there
          // are no active *writers*, in which case we should start
          // immediately.  On the other hand, it may be case that there
          // *is* an active writer.  But if the current thread *is* that
          // active writer, than we need to enter the critical area, that
          // is, we must not wait.
          waitingReaders++;
          while (writerThread != null && Thread.currentThread() != writerThread) {
            wait();
          }
          waitingReaders--;
      }
      activeReaders++;
    }

    /**  wait for the lock to be granted */
    public void writeLock() throws InterruptedException {
    
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>writeLock()");  
      }
      
      Thread thisThread = Thread.currentThread();

      synchronized(this) {
        // Immediate grant only when nobody holds the lock; otherwise wait in the queue even if
        // other writers are waiting.
        if (writerThread == null && activeReaders == 0) {
          writerThread = Thread.currentThread();
          return;
        }
        // place ourselves in the queue and wait until done()
        // hands the lock to this thread.
        waitingWriters.add(thisThread);
        while (thisThread != writerThread) {
          this.wait();
        }
      }
    }

    /**  called when the reader or writer's work is done */
    public synchronized void done() {
        if (logger != null && logger.isInfoEnabled()) {
            logger.info(">>done()");
        }

        if (activeReaders > 0) {
            // Release one reader; if it was the last one, writers
            // may still be waiting in the queue.
            activeReaders--;
		
            if (activeReaders == 0 && writerThread == null && waitingWriters.size() > 0) {
                // No more readers: let the first waiting writer start.
                writerThread = (Thread)waitingWriters.remove(0);
                // notifyAll is required because all queued writers share this monitor and each
                // must recheck whether it was chosen.
                notifyAll();
            }
        }
        else { // activeReaders <= 0

            // Since there are no readers, the only valid caller is the
            // currently active writer.
            if (Thread.currentThread() == writerThread) {
                // Waiting readers beat queued writers when a writer releases the lock.
                if (waitingReaders == 0 && waitingWriters.size() > 0) {
                    // Hand the lock to the next writer in the queue.
                    writerThread = (Thread)waitingWriters.remove(0);
                    notifyAll();
                }
                else {
                    writerThread = null;
                    if (waitingReaders > 0) notifyAll();
                }
            }

            // Released by a thread holding neither a read nor the write lock.
            else throw new IllegalStateException("activeReaders <= 0 and no writer");
        }
    }

    private int waitingReaders = 0;
    private int activeReaders   = 0;
    /** Thread that holds the write lock, null otherwise. */
    private Thread writerThread = null;
    private ArrayList waitingWriters = new ArrayList();
}
