/*
 * Lets around advice proceed into ODomainInstance's start-date setter body.
 */
package com.brivelio.ta.enums.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ODomainInstance$AjcClosure19 extends AroundClosure {
	public ODomainInstance$AjcClosure19(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The new date is read from args[0], the instance from args[1] and the join point from
		// state[2].
		ODomainInstance.setStartDate_aroundBody18((ODomainInstance)args[1],(DateTime)args[0],(JoinPoint)state[2]);
		// The setter yields nothing, so run returns null.
		return null;
	}
}
