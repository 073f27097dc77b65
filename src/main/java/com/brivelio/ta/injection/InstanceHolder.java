package com.brivelio.ta.injection;

/**
 * One instance created by the InstanceManager, with the name it is registered under and the
 * service class it was created for.
 */
public class InstanceHolder {

    private final String name;

    private final Class<?> type;

    private final Object instance;

    /**
     * No argument is checked; a null type makes toString throw.
     */
    public InstanceHolder(String name, Class<?> type, Object instance) {
        this.name = name;
        this.type = type;
        this.instance = instance;
    }

    public Object getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return name + " (" + type.getName() + ")";
    }
}
