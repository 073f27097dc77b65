/*
 * Exception subtype of BusinessEntityException that adds no fields or logic of its own: each
 * constructor passes its arguments unchanged to the superclass constructor with the same
 * signature, so messages, entity references and causes are stored there.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

public class EntityIsDeletedException extends BusinessEntityException {

    public EntityIsDeletedException() {
        super();
    }

    public EntityIsDeletedException( String message ) {
        super( message );
    }

    public EntityIsDeletedException( BusinessEntityRef boRef, String message ) {
        super( boRef, message );
    }

    public EntityIsDeletedException( BusinessEntityRef boRef, LocalizedMessage message ) {
        super( boRef, message );
    }

    public EntityIsDeletedException( BusinessEntity boImpl, String message ) {
        super( boImpl, message );
    }

    public EntityIsDeletedException( BusinessEntity boImpl, LocalizedMessage message ) {
        super( boImpl, message );
    }

    /**
     * The String here is named key and passed on as a key, unlike the message of the other
     * constructors; how the superclass treats it decides the final text.
     */
    public EntityIsDeletedException(Exception e, String key) {
        super(e, key);
    }

    public EntityIsDeletedException(Exception e, LocalizedMessage msg) {
        super(e, msg);
    }

}
