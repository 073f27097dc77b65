/*
 * Lets around advice proceed into OSUser.issuePasswordWarning_aroundBody134 and returns its
 * boolean answer boxed.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ShortHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure135
  extends AroundClosure
{
  public OSUser$AjcClosure135(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State order is OSUser, ShortHolder, OSSysParameters, then JoinPoint, and a mismatch throws
    // ClassCastException. The args passed to run are unused.
    return Conversions.booleanObject(OSUser.issuePasswordWarning_aroundBody134((OSUser)savedState[0], (ShortHolder)savedState[1], (OSSysParameters)savedState[2], (JoinPoint)savedState[3]));
  }
}
