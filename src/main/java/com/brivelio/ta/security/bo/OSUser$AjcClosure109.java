/*
 * Lets around advice proceed into OSUser.getFloatLimit_aroundBody108 and returns its boolean
 * answer boxed.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.FloatHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure109
  extends AroundClosure
{
  public OSUser$AjcClosure109(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State indexes 0 to 4 must hold the OSUser, String, FloatHolder, OSRole and JoinPoint in this
    // order, or a cast throws ClassCastException. The run args are unused.
    return Conversions.booleanObject(OSUser.getFloatLimit_aroundBody108((OSUser)savedState[0], (String)savedState[1], (FloatHolder)savedState[2], (OSRole)savedState[3], (JoinPoint)savedState[4]));
  }
}
