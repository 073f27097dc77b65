/*
 * Combines the generic Service contract with the text-message handling operation.
 */
package com.brivelio.ta.services.proprietary.services;

import com.brivelio.ta.services.Service;

public interface ProprietaryIntegrationService
        extends
        Service,
        ProprietaryIntegrationService_Operations

{
}
