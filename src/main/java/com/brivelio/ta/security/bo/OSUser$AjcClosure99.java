package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure99 extends AroundClosure {
    public OSUser$AjcClosure99(Object[] _args) {
        super(_args);
    }

    /**
     * Unlike the other closures, _in is ignored here, so arguments passed when the advice proceeds
     * do not change the user, action name or role checked.
     */
    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // all arguments of this join point come from the captured state, not from the run arguments
        return Conversions.booleanObject(OSUser.accessToAction_aroundBody98((OSUser) _state[0], (String) _state[1], (OSRole) _state[2], (JoinPoint) _state[3]));
    }
}
