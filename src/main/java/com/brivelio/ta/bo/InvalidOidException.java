package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * InvalidOidException is thrown if TA runtime detects a bad OID object. 
 */

public class InvalidOidException extends BOException {
    /**
     * Plain or localized message forms only; no cause is carried.
     */
    public InvalidOidException() {}
    
    public InvalidOidException( String s ) {
        super( s );
    }

    public InvalidOidException(LocalizedMessage msg) {
        super( msg );
    }
    
}
