/*
 * Around-advice closure for getWorkflowEnabled: run reads the flag of the profile at args[0] and
 * boxes it, since run must return an Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUserProfile$AjcClosure9 extends AroundClosure
{
	public
	OSUserProfile$AjcClosure9(Object[] args)
	{
		super(args);
	}

	public Object
	run(Object[] args)
	{
		Object[] state = super.state;
		return
		Conversions.booleanObject(OSUserProfile.getWorkflowEnabled_aroundBody8
		((OSUserProfile)args[0], (JoinPoint)state[1]));
	}
}
