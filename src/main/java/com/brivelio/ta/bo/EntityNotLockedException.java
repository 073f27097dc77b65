/*
 * Exception subtype of BusinessEntityException with no state or behaviour of its own: every
 * constructor forwards its arguments unchanged to the superclass constructor of the same shape, so
 * plain and localized messages, entity references and causes are all kept and formatted by
 * BusinessEntityException.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * EntityNotLockedException thrown when an entity cannot be locked
 */

public class EntityNotLockedException extends BusinessEntityException {

    public EntityNotLockedException() {
        super();
    }

    public EntityNotLockedException( String message ) {
        super( message );
    }
    
    public EntityNotLockedException( BusinessEntityRef boRef, String message ) {
        super( boRef, message );
    }
    
    public EntityNotLockedException( BusinessEntityRef boRef, LocalizedMessage message ) {
        super( boRef, message );
    }

    public EntityNotLockedException( BusinessEntity boImpl, String message ) {
        super( boImpl, message );
    }

    public EntityNotLockedException( BusinessEntity boImpl, LocalizedMessage message ) {
        super( boImpl, message );
    }
    
    /**
     * This String is named key rather than message; what becomes of it depends entirely on how the
     * superclass constructor treats its second argument.
     */
    public EntityNotLockedException(Exception e, String key) {
        super(e, key);
    }
    
    public EntityNotLockedException(Exception e, LocalizedMessage msg) {
        super(e, msg);
    }

}
