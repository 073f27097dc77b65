/*
 * Lets around advice proceed into OSUser.encrypt_aroundBody102 with the OSUser and String captured
 * at construction, and passes its result through unchanged.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure103
  extends AroundClosure
{
  public OSUser$AjcClosure103(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Nothing is boxed here because the body already returns a reference.
    return OSUser.encrypt_aroundBody102((OSUser)savedState[0], (String)savedState[1], (JoinPoint)savedState[2]);
  }
}
