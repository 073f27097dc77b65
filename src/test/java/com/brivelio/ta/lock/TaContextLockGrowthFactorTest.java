/*
 * Checks the table of precomputed base-10 logarithms held by the lock that
 * TaLocks.getTaContextLock returns, cast to TaContextLock. The table should hold one entry for
 * each attempt count from 0 up to getNumOfAttemptsForTaContextLock inclusive, each entry equal to
 * Math.log10 of its key. A fourth test, disabled, expects the table to grow when the attempt count
 * is raised.
 */
package com.brivelio.ta.lock;

import com.brivelio.ta.test.TATestRunner;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TaContextLockGrowthFactorTest extends TATestRunner {

    @Test(groups = { "Functional2TierTests" })
    public void preCalculationLogarithmicHappensAtInitialise() {
        TaContextLock taLock = (TaContextLock) TaLocks.getTaContextLock();
        // Keys 0 through N inclusive give N + 1 entries.
        int expectedDefaultSize = taLock.getNumOfAttemptsForTaContextLock() + 1;
        int actualDefaultSize = taLock.getLogPrecalculation().size();
        Assert.assertEquals(actualDefaultSize, expectedDefaultSize, "Actual default size: " + actualDefaultSize
                + ", should be " + expectedDefaultSize);
    }

    @Test(groups = { "Functional2TierTests" })
    public void preCalculationLogarithmicLowerCaseComputed() {
        TaContextLock taLock = (TaContextLock) TaLocks.getTaContextLock();
        // The map value is unboxed to double, so a missing key fails here with
        // NullPointerException. The assertNotNull that follows cannot fail on a boxed primitive.
        double value = taLock.getLogPrecalculation().get(new Integer(0));
        Assert.assertNotNull(Double.valueOf(value));
        // Math.log10(0) is negative infinity, and Double.equals treats two such values as equal,
        // so the comparison holds.
        Assert.assertEquals(Double.valueOf(value), Double.valueOf(Math.log10(0)),
                "Logarithm for 0 attempts wrongly computed");
    }

    @Test(groups = { "Functional2TierTests" })
    public void preCalculationLogarithmicUpperCaseComputed() {
        TaContextLock taLock = (TaContextLock) TaLocks.getTaContextLock();
        int expectedDefaultSize = taLock.getNumOfAttemptsForTaContextLock();
        double value = taLock.getLogPrecalculation().get(expectedDefaultSize);
        Assert.assertNotNull(Double.valueOf(value));
        Assert.assertEquals(Double.valueOf(value), Double.valueOf(Math.log10(expectedDefaultSize)),
                "Logarithm for upper case: " + expectedDefaultSize + ", wrongly computed");
    }

    @Test(groups = { "Functional2TierTests" }, enabled=false)
    public void reCalculationLogarithmicValid() {
        TaContextLock taLock = (TaContextLock) TaLocks.getTaContextLock();
        int initialSize = taLock.getNumOfAttemptsForTaContextLock();
        int newSize = initialSize * 2;
        // this will force a re-precalculation
        taLock.setNumOfAttemptsForTaContextLock(newSize);
        Assert.assertEquals(taLock.getLogPrecalculation().size(), newSize + 1,
                "Problem increasing the logarithm precalculation: size should be " + (newSize + 1));
        // check the positions around the old limit
        for (int i = initialSize - 2; i <= initialSize + 2; i++) {
            // The loop covers keys from two below to two above the old limit, so it spans entries
            // that existed before the change and entries added by it.
            double value = taLock.getLogPrecalculation().get(i);
            Assert.assertNotNull(Double.valueOf(value), "Position: " + i + " should not be null");
        }
        Assert.assertEquals(taLock.getLogPrecalculation().size(), newSize + 1,
                "Problem decreasing number of attempts, new size: " + initialSize + " should be ignored");
    }
}
