package com.brivelio.ta.events;

/**
 * A class which implements this interface can be obtained from the
 * {@link EventInvokerFactory} and is used to invoke configured events via the
 * {@link #invokeEvent(String, Object...)} method.<br/>
 * <br/>
 */
public interface EventInvoker {

    /**
     * Key under which a failed event invocation can be reported; no implementation shown here
     * refers to it, so a rename needs a search of callers.
     */
    public static final String EVENT_ERROR = "CFG_EVENT_INVOCATION_ERROR";
    
    /**
     * Invokes the event with the given eventId and the given parameters.
     * 
     * @param eventId
     *            the Id of the event to invoke
     * @param eventParameters
     *            parameters to this event.
     * @return Object the value returned by the event.
     */
    Object invokeEvent(String eventId, Object... eventParameters);

    /**
     * This method returns the java.lang.Class type to which the value
     * returned by an event evaluates to.
     * 
     * @param eventId
     *            the Id of the event to return the return type for.
     * @return Class the java.lang.Class to which the event's return type
     *         corresponds.
     */
    Class getReturnTypeForEvent(String eventId);

}
