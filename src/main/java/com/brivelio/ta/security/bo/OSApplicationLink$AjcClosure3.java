/*
 * Lets advice on OSApplicationLink's userId setter call the real write; the String value is read
 * from args[0] and the target from args[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSApplicationLink$AjcClosure3
  extends AroundClosure
{
  public OSApplicationLink$AjcClosure3(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The join point is read from the captured state at index 2.
    OSApplicationLink.setUserId_aroundBody2((OSApplicationLink)args[1], (String)args[0], (JoinPoint)state[2]);
    return null;
  }
}
