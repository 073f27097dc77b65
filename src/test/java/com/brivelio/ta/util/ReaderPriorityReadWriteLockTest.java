package com.brivelio.ta.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.testng.annotations.Test;

/**
 * The write lock holder that also takes a read lock keeps other readers and writers out until it is done with both.
 */
public class ReaderPriorityReadWriteLockTest {

    @Test(timeOut = 20000)
    public void aWriterThatAlsoReadsKeepsOthersOutUntilItReleasesBoth() throws Exception {
        ReaderPriorityReadWriteLock lock = new ReaderPriorityReadWriteLock();
        lock.writeLock();
        lock.readLock();
        CountDownLatch read = new CountDownLatch(1);
        CountDownLatch written = new CountDownLatch(1);
        Thread reader = start(() -> { lock.readLock(); read.countDown(); lock.done(); });
        Thread writer = start(() -> { lock.writeLock(); written.countDown(); lock.done(); });
        // Waits until both threads are parked on the lock, so the failed awaits below show blocked
        // threads, not threads that have not started yet.
        waitUntilWaiting(reader);
        waitUntilWaiting(writer);
        assertFalse(read.await(200, TimeUnit.MILLISECONDS), "read while the write lock is held");

        lock.done(); // the read lock
        assertFalse(written.await(200, TimeUnit.MILLISECONDS), "second writer while the write lock is held");
        assertFalse(read.await(200, TimeUnit.MILLISECONDS), "read while the write lock is held");
        lock.done(); // the write lock

        // Joins are bounded; a thread still blocked afterwards leaves its latch at 1 and fails the
        // sum check.
        reader.join(5000);
        writer.join(5000);
        assertEquals(read.getCount() + written.getCount(), 0L);
    }

    private interface Step {
        void run() throws InterruptedException;
    }

    private static Thread start(Step step) {
        Thread t = new Thread(() -> {
            try {
                step.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Daemon, so a thread left blocked by a failing lock cannot keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void waitUntilWaiting(Thread t) throws InterruptedException {
        // A thread that has already ended never reaches WAITING; the isAlive check stops the loop
        // then.
        while (t.isAlive() && t.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
    }
}
