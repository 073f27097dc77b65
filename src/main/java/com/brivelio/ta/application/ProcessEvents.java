package com.brivelio.ta.application;

/**
 * This is an interface enables classes to process events passed to it from an event handler.
 *
 */
public interface ProcessEvents extends java.lang.Runnable
{
    /**
     * This must be implemented such that it returns true is there is work pending.
     * @return true the implementing class has work pending.
     */
    public boolean workPending();

    /**
     * This must be implemented in the client such that all pending work is processed.
     */
    public void performWork();
    /**
     * This must be implemented in the client such that all pending work is processed.
     */
    public void run();
}
