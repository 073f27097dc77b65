package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Short name to use for the FK relationship owner field
 * where the full field name is too long.
 */
@Target ({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FKShortName
{
    // Required; with no default, the compiler rejects a use that leaves it out.
    String value();
}
