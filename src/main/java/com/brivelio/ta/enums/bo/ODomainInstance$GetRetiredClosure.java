/*
 * Reads an entity's retired flag when the entity aspect proceeds from getRetired; getRetired
 * unboxes the result with Conversions.booleanValue.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

class GetRetiredClosure extends AroundClosure {
	public GetRetiredClosure(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		Object target = args[0];
		boolean retValue;
		{
		retValue = ODomainInstance.getRetiredImpl((ODomainInstance) target,  (JoinPoint) state[1]);
		}
		return (Object)retValue;
	}
}
