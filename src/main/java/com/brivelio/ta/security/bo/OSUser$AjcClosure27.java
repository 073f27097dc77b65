package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure27
  extends AroundClosure
{
  public OSUser$AjcClosure27(Object[] args)
  {
    super(args);
  }
  
  /**
   * Closure for setLastLogon. The DateTime and user come from args, the JoinPoint from state[2],
   * and it returns null.
   */
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args holds the new value first and the target user second
    OSUser.setLastLogon_aroundBody26((OSUser)args[1], (DateTime)args[0], (JoinPoint)savedState[2]);
    return null;
  }
}
