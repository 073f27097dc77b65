package com.brivelio.ta.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is to remark a class as extending or Specialises
 * a Service class.  This is similar to the Java override mechanism.
 * <p/>
 * Classes with this annotation should be a sub-class of a
 * class that is annotated with the @Service annotation.
 * <p/>
 * The presence of this annotation on a sub-class should cause the
 * container to drop the @Service annotation from the parent class, to
 * ensure that only an instance of this sub-class is added to the
 * manager.
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME )
@Target(ElementType.TYPE)
public @interface Specializes {
}
