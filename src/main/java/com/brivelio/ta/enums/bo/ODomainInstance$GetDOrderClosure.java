/*
 * Reads an entity's dOrder when the entity aspect proceeds from getDOrder, boxing the int so the
 * advice can return it.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

class GetDOrderClosure extends AroundClosure {
	public GetDOrderClosure(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		Object target = args[0];
		int retValue;
		{
		// state[1] holds the join point that getDOrder packed after the entity.
		retValue = ODomainInstance.getDOrderImpl((ODomainInstance) target,  (JoinPoint) state[1]);
		}
		return (Object)retValue;
	}
}
