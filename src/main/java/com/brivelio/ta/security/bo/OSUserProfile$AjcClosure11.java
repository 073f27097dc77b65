/*
 * Around-advice closure for setWorkflowEnabled: run unboxes the value at args[0] and stores it on
 * the profile at args[1], then returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUserProfile$AjcClosure11 extends AroundClosure
{
	public
	OSUserProfile$AjcClosure11(Object[] args)
	{
		super(args);
	}

	public Object
	run(Object[] args)
	{
		Object[] state = super.state;
		OSUserProfile.setWorkflowEnabled_aroundBody10
		((OSUserProfile)args[1], Conversions.booleanValue(args[0]), (JoinPoint)state[2]);
		return null;
	}
}
