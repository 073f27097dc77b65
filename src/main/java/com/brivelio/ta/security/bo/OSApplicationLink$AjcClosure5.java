/*
 * Lets advice on OSApplicationLink's uniqueId getter call the real read, taking the target from
 * args[0] and returning its String.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSApplicationLink$AjcClosure5
  extends AroundClosure
{
  public OSApplicationLink$AjcClosure5(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The join point is read from the captured state at index 1.
    String uniqueId = OSApplicationLink.getUniqueId_aroundBody4((OSApplicationLink)args[0], (JoinPoint)state[1]);
    return uniqueId;
  }
}
