/*
 * Lets around advice proceed into OSUser.getMoneyLimit_aroundBody112 and returns its boolean
 * answer boxed.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.MoneyHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure113
  extends AroundClosure
{
  public OSUser$AjcClosure113(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State indexes 0 to 4 must hold the OSUser, String, MoneyHolder, OSRole and JoinPoint in this
    // order, or a cast throws ClassCastException. The run args are unused.
    return Conversions.booleanObject(OSUser.getMoneyLimit_aroundBody112((OSUser)savedState[0], (String)savedState[1], (MoneyHolder)savedState[2], (OSRole)savedState[3], (JoinPoint)savedState[4]));
  }
}
