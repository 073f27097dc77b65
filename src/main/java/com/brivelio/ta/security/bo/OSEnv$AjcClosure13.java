/*
 * Reads securityKey when run, taking the OSEnv from args[0] of the run call and the join point
 * from the constructor's state[1], and returning that String.
 */
package com.brivelio.ta.security.bo;

public class OSEnv$AjcClosure13
 extends org.aspectj.runtime.internal.AroundClosure {

	public OSEnv$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		java.lang.String ret = OSEnv.getSecurityKeyBody(((com.brivelio.ta.security.bo.OSEnv) args[0]), ((org.aspectj.lang.JoinPoint) state[1]));
		return ret;
	}

}
