package com.brivelio.ta.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SessionScoped annotation
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE } )
public @interface SessionScoped {
	// Empty
}
