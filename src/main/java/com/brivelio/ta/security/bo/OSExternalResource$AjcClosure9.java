/*
 * Closure for proceeding into the external BO getter body; run reads the target from args[0] and
 * the join point from state[1], and boxes the long result because run returns Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSExternalResource$AjcClosure9 extends AroundClosure {
    public OSExternalResource$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.longObject(OSExternalResource.getI_ExternalBO_aroundBody8((OSExternalResource) args[0], (JoinPoint) state[1]));
    }
}
