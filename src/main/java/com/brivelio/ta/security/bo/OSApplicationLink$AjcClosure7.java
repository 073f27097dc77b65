/*
 * Lets advice on OSApplicationLink's uniqueId setter call the real write; the String value is in
 * args[0] and the target in args[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSApplicationLink$AjcClosure7
  extends AroundClosure
{
  public OSApplicationLink$AjcClosure7(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The join point is read from the captured state at index 2.
    OSApplicationLink.setUniqueId_aroundBody6((OSApplicationLink)args[1], (String)args[0], (JoinPoint)state[2]);
    return null;
  }
}
