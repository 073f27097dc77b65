package com.brivelio.ta.config;

import com.brivelio.ta.kernel.TaCheckedException;

/**
 * Thrown when a configuration snapshot cannot be saved or rolled back.
 */
public class ConfigSnapshotException extends TaCheckedException {
    /**
     * Carries only a message; callers pass the reason the snapshot failed.
     */
    public ConfigSnapshotException(String reason) {
        super(reason);
    }
}
