/*
 * An ordered holder of enum instances that only grows. getInstances returns a new array each time,
 * so replacing entries in that array never changes the list.
 */
package com.brivelio.ta.xmlTypes.castor;

import java.util.ArrayList;
import java.util.List;

/**
 * The instances of an enum domain.
 */
public class EnumInstances {
    private final List<EnumInstance> instances = new ArrayList<EnumInstance>();

    public EnumInstance[] getInstances() { return instances.toArray(new EnumInstance[0]); }
    public void addInstances(EnumInstance value) { instances.add(value); }
}
