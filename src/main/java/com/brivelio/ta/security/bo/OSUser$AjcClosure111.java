/*
 * Lets around advice proceed into OSUser.getLongLimit_aroundBody110 and returns its boolean answer
 * boxed.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.LongHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure111
  extends AroundClosure
{
  public OSUser$AjcClosure111(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State indexes 0 to 4 must hold the OSUser, String, LongHolder, OSRole and JoinPoint in this
    // order, or a cast throws ClassCastException. The run args are unused.
    return Conversions.booleanObject(OSUser.getLongLimit_aroundBody110((OSUser)savedState[0], (String)savedState[1], (LongHolder)savedState[2], (OSRole)savedState[3], (JoinPoint)savedState[4]));
  }
}
