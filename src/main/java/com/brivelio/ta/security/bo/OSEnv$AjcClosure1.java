/*
 * Reads an OSEnv's description when run: the instance comes from run's own args[0], the join point
 * from the constructor array at state[1], and getDescriptionBody's String is returned.
 */
package com.brivelio.ta.security.bo;

public class OSEnv$AjcClosure1
 extends org.aspectj.runtime.internal.AroundClosure {

	public OSEnv$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		java.lang.String ret = OSEnv.getDescriptionBody(((com.brivelio.ta.security.bo.OSEnv) args[0]), ((org.aspectj.lang.JoinPoint) state[1]));
		return ret;
	}

}
