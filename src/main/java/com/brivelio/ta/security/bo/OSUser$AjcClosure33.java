/*
 * Lets around advice proceed into OSUser.getPassword_aroundBody32 and passes back its result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure33
  extends AroundClosure
{
  public OSUser$AjcClosure33(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The OSUser comes from run's args[0], so advice can swap the target; the JoinPoint comes from
    // state index 1.
    return OSUser.getPassword_aroundBody32((OSUser)args[0], (JoinPoint)savedState[1]);
  }
}
