package com.brivelio.ta.config;

/**
 * A MethodOverride allows intercepting calls at the Facade level in order
 * to send and receive methods in an asynchronous fashion.
 */
public interface MethodOverride {

    /**
     * Get the name of the MethodOverride
     * @return the name
     */
    public String getName();

    /**
     * Get the request queue that this method override will send messages to.
     * @return the queue.
     */
    public String getRequestQueue();

    /**
     * Get the response queue that this method override will receive messages from.
     * @return the queue.
     */
    public String getResponseQueue();

    /**
     * Whether this method override uses asynchronous messaging
     * @return true if a real java call, false otherwise (i.e. an emulated fire and forget)
     */
    public boolean isAsynchMessaging();

    /**
     * Get the number of listener threads that will listen to the message queue.
     * Set to 0 to turn off message listening.
     * @return number of listener threads.
     */
    public int getNumberQueueListeners();

    /**
     * Supports proprietary message injection i.e. if a message is received on
     * queue, will it be passed direct to the default queue provider (for
     * example the Deep method queue provider if the application is Deep)?
     * @return true if it supports
     */
    public boolean supportsProprietaryMessages();



    /**
     * Get if a fault (that is caught) contains the
     * original request object
     * @return true if original request sent back with a fault
     */
    public boolean sendOriginalRequestWithFault();

}
