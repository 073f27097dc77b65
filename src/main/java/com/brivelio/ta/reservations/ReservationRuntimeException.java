/*
 * Unchecked exception whose constructors pass a message, a cause and flags straight to
 * RuntimeException. Any cause given must be a ReservationException.
 */
package com.brivelio.ta.reservations;

public class ReservationRuntimeException extends RuntimeException
{

    private static final long serialVersionUID = -8129141637512607831L;

    public ReservationRuntimeException() {
    }

    
    /**
     * The flags follow RuntimeException's four-argument constructor: false turns off suppressed
     * exceptions or stack trace capture.
     */
    public ReservationRuntimeException(String message, ReservationException cause, boolean enableSuppression, boolean writableStackTrace ){   
        super(message, cause, enableSuppression, writableStackTrace);
    }
    
    public ReservationRuntimeException(String message, ReservationException cause){   
        super(message, cause);
    }
    
    public ReservationRuntimeException(String message){
        super(message);
    }
    
    public ReservationRuntimeException(ReservationException ex){
        super(ex);
    }
}
