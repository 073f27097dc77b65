package com.brivelio.ta.lock;

import java.util.concurrent.locks.Lock;

/**
 * Helper providing Lock implementations for the TA framework.
 */
public final class TaLocks {

    private TaLocks() {
    }

    /**
     * Always hands back the single shared TaContextLock instance.
     */
    public static Lock getTaContextLock() {
        return TaContextLock.getInstance();
    }
}
