package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.kernel.TaException;

/**
 * Creates prepared statement for appropriate internal or external DB table.
 *
 */
interface SaveStatement {
    /**
     * 
     * @param uowState uowState
     * @param perEntity perEntity
     * @param persistenceMode persistenceMode
     * @return SQLStatement statement
     * @throws TaException TaException
     */
    SQLStatement saveBO(int uowState,PersistentEntity perEntity,int persistenceMode) throws TaException;

}
