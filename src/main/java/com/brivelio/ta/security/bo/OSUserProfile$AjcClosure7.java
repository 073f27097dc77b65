/*
 * Around-advice closure for setTimeZone: run stores the String at args[0] on the profile at
 * args[1], using state[2] as join point.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUserProfile$AjcClosure7 extends AroundClosure
{
	public
	OSUserProfile$AjcClosure7(Object[] args)
	{
		super(args);
	}

	public Object
	run(Object[] args)
	{
		Object[] state = super.state;
		OSUserProfile.setTimeZone_aroundBody6
		((OSUserProfile)args[1], (String)args[0], (JoinPoint)state[2]);
		return null;
	}
}
