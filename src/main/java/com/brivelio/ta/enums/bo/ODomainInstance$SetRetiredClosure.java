/*
 * Writes an entity's retired flag when the entity aspect proceeds from setRetired, returning null
 * for the void setter.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

class SetRetiredClosure extends AroundClosure {
	public SetRetiredClosure(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		Object target = args[1];
		// The value arrives as a boxed Boolean and is unwrapped here.
		boolean in = Conversions.booleanValue(args[0]);
		{
		ODomainInstance.setRetiredImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
		}
		return null;
	}
}
