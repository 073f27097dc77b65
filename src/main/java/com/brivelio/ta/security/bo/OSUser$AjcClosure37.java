/*
 * Lets around advice proceed into OSUser.getPwChanged_aroundBody36 and passes back its result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure37
  extends AroundClosure
{
  public OSUser$AjcClosure37(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The OSUser comes from run's args[0], so advice can swap the target; the JoinPoint comes from
    // state index 1.
    return OSUser.getPwChanged_aroundBody36((OSUser)args[0], (JoinPoint)savedState[1]);
  }
}
