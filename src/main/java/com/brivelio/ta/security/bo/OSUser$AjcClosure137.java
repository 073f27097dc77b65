/*
 * Lets around advice proceed into OSUser.getGroups_aroundBody136 and passes its result back
 * unboxed.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure137
  extends AroundClosure
{
  public OSUser$AjcClosure137(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target is taken from run's args[0], not from captured state, and the JoinPoint from
    // state index 1.
    return OSUser.getGroups_aroundBody136((OSUser)args[0], (JoinPoint)savedState[1]);
  }
}
