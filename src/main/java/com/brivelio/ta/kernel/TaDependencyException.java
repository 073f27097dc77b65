package com.brivelio.ta.kernel;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * Error signalling a dependency problem. It extends StackOverflowError and carries
 * a TaException describing the failure.
 */
public class TaDependencyException extends StackOverflowError {
    
    /**
     * Built in every constructor, so creating this error also runs TaException's logging and
     * counting.
     */
    private final TaException taException;
    
    
    /**
     * @param errorMessage message of the exception
     */
    public TaDependencyException(final String errorMessage) {
        super(errorMessage);
        this.taException = new TaException(errorMessage);
    }
    
    /**
     * @param message The Message object associated with this exception
     */
    public TaDependencyException(final LocalizedMessage message) {
        // A null message throws NullPointerException here.
        super(message.getMessage());
        this.taException = new TaException(message);
    }
    
    /**
     * @param eThrow Ancestral Throwable object
     * @param errorMessage message of the caused exception
     */
    public TaDependencyException(final Throwable eThrow, final String errorMessage) {
        // The cause is recorded only on the wrapped TaException, not on this error, so getCause()
        // here stays unset.
        super(errorMessage);
        this.taException = new TaException(eThrow, errorMessage);
    }
    
    /**
     * @return the wrapped TaException
     */
    public TaException getTaException() {
        return this.taException;
    }

}
