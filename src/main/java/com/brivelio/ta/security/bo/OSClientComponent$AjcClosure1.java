/*
 * Lets EntityAspect's around advice on getChecksum read the field through getChecksum_aroundBody0,
 * using the target in args[0].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSClientComponent$AjcClosure1
  extends AroundClosure
{
  public OSClientComponent$AjcClosure1(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // State index 1 holds the JoinPoint that getChecksum put into the closure's array.
    String checksum = OSClientComponent.getChecksum_aroundBody0((OSClientComponent)args[0], (JoinPoint)state[1]);
    return checksum;
  }
}
