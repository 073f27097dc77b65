/*
 * Writes an OSEnv's secured flag when run: the boxed boolean at args[0] is unboxed, the instance
 * is taken from args[1], the join point from state[2], and null is returned.
 */
package com.brivelio.ta.security.bo;

public class OSEnv$AjcClosure11
 extends org.aspectj.runtime.internal.AroundClosure {

	public OSEnv$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		OSEnv.setSecuredBody(((com.brivelio.ta.security.bo.OSEnv) args[1]), org.aspectj.runtime.internal.Conversions.booleanValue(args[0]), ((org.aspectj.lang.JoinPoint) state[2]));
		return null;
	}

}
