package com.brivelio.ta.transactionevents;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the priority of a listener class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Listener {
    /**
     * Priority value a listener class declares through this annotation; it is required.
     */
    public int priority();
}
