/*
 * Around-advice closure for getTimeZone: run passes the profile at args[0] and the join point in
 * state[1] to getTimeZone_aroundBody4.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUserProfile$AjcClosure5 extends AroundClosure
{
	public
	OSUserProfile$AjcClosure5(Object[] args)
	{
		super(args);
	}

	public Object
	run(Object[] args)
	{
		Object[] state = super.state;
		return
		OSUserProfile.getTimeZone_aroundBody4
		((OSUserProfile)args[0], (JoinPoint)state[1]);
	}
}
