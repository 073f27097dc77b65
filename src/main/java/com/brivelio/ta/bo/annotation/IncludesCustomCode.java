package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags BOs so that bean information is not to be auto generated.
 * In addition it indicates that <ClassType>_Impl contains additional,
 *  custom Java source.
 */

@Target ({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IncludesCustomCode
{
}
