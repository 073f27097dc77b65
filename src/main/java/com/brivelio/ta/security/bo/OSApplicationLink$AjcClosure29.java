/*
 * Lets advice on OSApplicationLink's usedCount setter call the real write; run unboxes the value
 * from args[0] and takes the target from args[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSApplicationLink$AjcClosure29
  extends AroundClosure
{
  public OSApplicationLink$AjcClosure29(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    int usedCount = Conversions.intValue(args[0]);
    // The join point comes from captured state index 2, and null is returned because the setter
    // returns nothing.
    OSApplicationLink.setUsedCount_aroundBody28((OSApplicationLink)args[1], usedCount, (JoinPoint)state[2]);
    return null;
  }
}
