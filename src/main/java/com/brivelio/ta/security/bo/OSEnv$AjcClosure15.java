/*
 * Stores a new securityKey when run: the String comes from args[0], the OSEnv from args[1] and the
 * join point from state[2]; it returns null because the setter is void.
 */
package com.brivelio.ta.security.bo;

public class OSEnv$AjcClosure15
 extends org.aspectj.runtime.internal.AroundClosure {

	public OSEnv$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		OSEnv.setSecurityKeyBody(((com.brivelio.ta.security.bo.OSEnv) args[1]), ((java.lang.String) args[0]), ((org.aspectj.lang.JoinPoint) state[2]));
		return null;
	}

}
