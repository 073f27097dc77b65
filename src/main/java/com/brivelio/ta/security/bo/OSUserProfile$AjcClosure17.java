/*
 * Around-advice closure for getTelephoneNo: run passes the profile at args[0] and the join point
 * in state[1] to getTelephoneNo_aroundBody16.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUserProfile$AjcClosure17 extends AroundClosure
{
	public
	OSUserProfile$AjcClosure17(Object[] args)
	{
		super(args);
	}

	public Object
	run(Object[] args)
	{
		Object[] state = super.state;
		return
		OSUserProfile.getTelephoneNo_aroundBody16
		((OSUserProfile)args[0], (JoinPoint)state[1]);
	}
}
