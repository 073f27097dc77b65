/*
 * Adds empty preCommit and postCommit hooks taking an entity, for subclasses to override; both
 * constructors only pass the optional priority up.
 */
package com.brivelio.ta.transactionevents;

import com.brivelio.ta.bo.BusinessEntity;

public abstract class EntityListener<T extends BusinessEntity> extends AbstractListener {
    public void preCommit(T entity) {

    }
    
    public void postCommit(T entity) {

    }

    public EntityListener(int priority) {
        super(priority);
    }

    public EntityListener() {
        super();
    }
}
