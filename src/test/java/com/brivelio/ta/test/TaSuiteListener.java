package com.brivelio.ta.test;

import org.testng.ISuite;
import org.testng.ISuiteListener;

/**
 * Starts TA (as TATestRunner does) for a suite whose classes do not extend TATestRunner: the
 * *IT classes, run with src/test/resources/testng-it.xml. The test user is logged on on the
 * thread that runs the suite.
 */
public class TaSuiteListener extends TATestRunner implements ISuiteListener {

    @Override
    public void onStart(ISuite suite) {
        // Starts TA if needed and puts the test user on this thread's TaContext.
        logOnTestUser();
    }

    @Override
    public void onFinish(ISuite suite) {
        // Terminates TA once; any repeat call returns early.
        stopTa();
    }
}
