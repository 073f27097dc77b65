package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag to indicate that the annotated class and
 * its annotated ( aggregation ) attributes should not be exposed
 * to clients across the network.
 * 
 * All internal classes must have a fixed attribute value
 * unless there is a known use case for non-fixed value
 */

@Target ({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Internal
{
}
