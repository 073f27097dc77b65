package com.brivelio.ta.config;

import com.brivelio.ta.kernel.TaCheckedException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Thrown when there is an error in saving out configuration to a repository
 */
public class ConfigUpdateException extends TaCheckedException {
    /**
     * Plain message form, for failures that need no localisation.
     */
    public ConfigUpdateException(String reason) {
        super(reason);
    }

    /**
     * Localised form, so the reason can be shown in the user's language.
     */
    public ConfigUpdateException(LocalizedMessage msg) {
        super(msg);
    }
}
