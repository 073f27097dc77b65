package com.brivelio.ta.events;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;

/**
 * The EventInvokerFactory is used to obtain an implementation of a
 * {@link EventInvoker}, so that events can be invoked from within the engine.
 * <P/>
 * <P/>
 * The way that the factory does this, is to check within the engine
 * configuration for a specific application class which has been configured to
 * act as an EventInvoker.
 * <P/>
 * If one has been configured, then this configured class will be returned by
 * the factory method, otherwise an 'empty' event invoker implementation is
 * returned.
 * <P/>
 */
public abstract class EventInvokerFactory {

    /**
     * The configured class must be public, have a no-argument constructor and implement
     * EventInvoker, otherwise loading, instantiation or the cast throws. A new instance is created
     * on every call; nothing is cached.
     */
    public static EventInvoker getEventInvoker() throws ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        EventInvoker invoker = null;
        String className = null;
        Category category = Config.getInstance().getApplicationCategory(
                "EventInvoker");
        // With no "EventInvoker" category the dummy invoker is returned. If the category exists,
        // its "ClassName" property must be present too, since its value is read without a null
        // check.
        if (category != null) {
            Property property = category.getProperty("ClassName");
            className = property.getString();
        }

        if (className != null) {
            Class invokerClass = Class.forName(className);
            invoker = (EventInvoker) invokerClass.newInstance();
        } else {
            invoker = new DummyEventInvoker();
        }

        return invoker;
    }

    /**
     * Fallback used when no class name is configured, so callers always receive a non-null
     * invoker. It ignores the event name and parameters.
     */
    private static class DummyEventInvoker implements EventInvoker {
        @Override
        public Class getReturnTypeForEvent(String eventName) {
            return String.class;
        }

        @Override
        public Object invokeEvent(String eventName, Object... eventParameters) {
            return "Dummy Event Invoker Implementation - No Return Value";
        }
    }

}
