package com.brivelio.ta.util;

/**
 * Interface for doing some actions in the case of an error
 * This interface can be added to the Ta as part of the Error handling routines.
 * The Error code can be processed by the interface to decide which actions to perform.
 *
 * see example implementations:
 * 	ErrorActionMailer 
 * 	ErrorActionDosCommand
 *
 */
public interface ErrorAction
{

    /**
     * passes in an error code, and also the exception, so the action can process it however it
     * needs to perform an action
     *
     * @param ex - the Throwable
     * @param errorCode - the error Code
     *
     */
    public abstract void performAction(Throwable ex, String errorCode);
}
