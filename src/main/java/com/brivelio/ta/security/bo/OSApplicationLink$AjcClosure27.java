/*
 * Lets advice on OSApplicationLink's usedCount getter call the real read; run takes the target
 * from args[0] and the join point from the captured state, and returns the int boxed.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSApplicationLink$AjcClosure27
  extends AroundClosure
{
  public OSApplicationLink$AjcClosure27(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The join point comes from the captured state at index 1, not from the run arguments.
    int usedCount = OSApplicationLink.getUsedCount_aroundBody26((OSApplicationLink)args[0], (JoinPoint)state[1]);
    return Conversions.intObject(usedCount);
  }
}
