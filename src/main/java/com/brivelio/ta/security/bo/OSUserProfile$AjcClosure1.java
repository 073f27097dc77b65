/*
 * Around-advice closure for getDescription: run passes the profile at args[0] and the join point
 * in state[1] to getDescription_aroundBody0.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUserProfile$AjcClosure1 extends AroundClosure
{
	public
	OSUserProfile$AjcClosure1(Object[] args)
	{
		super(args);
	}

	public Object
	run(Object[] args)
	{
		Object[] state = super.state;
		return
		OSUserProfile.getDescription_aroundBody0
		((OSUserProfile)args[0], (JoinPoint)state[1]);
	}
}
