/*
 * Reads tAVersion when run, taking the OSEnv from run's args[0] and the join point from the
 * constructor state[1], and returning getTAVersionBody's String.
 */
package com.brivelio.ta.security.bo;

public class OSEnv$AjcClosure17
 extends org.aspectj.runtime.internal.AroundClosure {

	public OSEnv$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		java.lang.String ret = OSEnv.getTAVersionBody(((com.brivelio.ta.security.bo.OSEnv) args[0]), ((org.aspectj.lang.JoinPoint) state[1]));
		return ret;
	}

}
