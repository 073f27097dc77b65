/*
 * Lets around advice proceed into OSUser.changePassword_aroundBody100, feeding it the OSUser,
 * String and JoinPoint held in the closure state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure101
  extends AroundClosure
{
  public OSUser$AjcClosure101(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The args passed to run are ignored; state indexes 0 to 2 are fixed when the closure is
    // built.
    OSUser.changePassword_aroundBody100((OSUser)savedState[0], (String)savedState[1], (JoinPoint)savedState[2]);
    // The body returns nothing, so null goes back to the advice.
    return null;
  }
}
