/*
 * Writes a new name onto an entity when the entity aspect proceeds from setName.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

class SetNameClosure extends AroundClosure {
	public SetNameClosure(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		Object target = args[1];
		String in = (String)args[0];
		{
		// The join point is state[2], after the entity and value setName packed.
		ODomainInstance.setNameImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
		}
		return null;
	}
}
