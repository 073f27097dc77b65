/*
 * Lets around advice proceed into OSUser.travRelatedGroups_aroundBody126 and boxes its boolean
 * result.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ListHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure127
  extends AroundClosure
{
  public OSUser$AjcClosure127(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State index 1 holds a boxed long that Conversions.longValue unwraps into the primitive
    // parameter. Indexes 0, 2 and 3 hold the OSUser, ListHolder and JoinPoint, and the run args
    // are not read.
    return Conversions.booleanObject(OSUser.travRelatedGroups_aroundBody126((OSUser)savedState[0], Conversions.longValue(savedState[1]), (ListHolder)savedState[2], (JoinPoint)savedState[3]));
  }
}
