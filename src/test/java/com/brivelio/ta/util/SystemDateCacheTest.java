package com.brivelio.ta.util;

import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.testng.annotations.Test;

/**
 * A caller that finds the cached date stale, and gets the timer's lock only after another caller refreshed it.
 */
public class SystemDateCacheTest {

    @Test(timeOut = 20000)
    public void aCallerThatWaitedForTheRefreshGetsTheRefreshedDate() throws Exception {
        ElapsedTimer timer = new ElapsedTimer();
        // The private static map is filled directly so that getSystemDate finds this timer under
        // "store".
        Field timers = SystemDateCache.class.getDeclaredField("persistenceServiceTimers");
        timers.setAccessible(true);
        ((Map) timers.get(null)).put("store", timer);

        AtomicReference<DateTime> date = new AtomicReference<>();
        timer.getLock().lock(); // the first caller, refreshing
        Thread second = new Thread(() -> date.set(SystemDateCache.getSystemDate("store")));
        second.setDaemon(true);
        second.start();
        // Until the second caller is in a timed wait, the refresh below could run before it ever
        // found the date stale.
        while (second.isAlive() && second.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        // One minute behind the clock, so a date taken from the clock rather than from the timer
        // fails the check.
        long dbMillis = System.currentTimeMillis() - 60000;
        timer.setLastDBMillis(dbMillis);
        timer.start();
        timer.getLock().unlock();
        second.join();

        assertNotNull(date.get());
        long millis = date.get().getTimeInMillis();
        // The upper bound is read after the call: the DB time plus at most the time elapsed since
        // the refresh started.
        assertTrue(millis >= dbMillis && millis <= dbMillis + timer.getElapsedTimeInMillis(), "date " + millis);
    }
}
