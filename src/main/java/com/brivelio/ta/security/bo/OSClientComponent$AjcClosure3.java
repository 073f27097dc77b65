/*
 * Lets EntityAspect's around advice on setChecksum write the field through
 * setChecksum_aroundBody2, with the value in args[0].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSClientComponent$AjcClosure3
  extends AroundClosure
{
  public OSClientComponent$AjcClosure3(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The target is read from args[1] and the join point from state index 2, matching the {this,
    // checksum, point} array built by setChecksum.
    OSClientComponent.setChecksum_aroundBody2((OSClientComponent)args[1], (String)args[0], (JoinPoint)state[2]);
    return null;
  }
}
