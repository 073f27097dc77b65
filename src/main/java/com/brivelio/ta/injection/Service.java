package com.brivelio.ta.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is to remark a class as being a Service and should be treated
 * as such by the framework.
 * <p/>
 * Classes with this annotation are managed by the
 * TA framework.  This means:-
 * - A single instance of the object is created and placed in a cache.
 * - Subsequent lookups to ask for a registered Class return
 * this sole instance.
 *
 * If instances are managed this way then there is no need for these class
 * to be Singleton-ised.
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME )
@Target(ElementType.TYPE)
public @interface Service {
}
