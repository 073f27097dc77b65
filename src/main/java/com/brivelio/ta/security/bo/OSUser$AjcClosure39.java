package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure39
  extends AroundClosure
{
  public OSUser$AjcClosure39(Object[] args)
  {
    super(args);
  }
  
  /**
   * Closure for setPwChanged. The DateTime and user come from args, the JoinPoint from state[2],
   * and it returns null.
   */
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args holds the new value first and the target user second
    OSUser.setPwChanged_aroundBody38((OSUser)args[1], (DateTime)args[0], (JoinPoint)savedState[2]);
    return null;
  }
}
