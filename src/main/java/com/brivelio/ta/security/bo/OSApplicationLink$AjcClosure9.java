/*
 * Lets advice on OSApplicationLink's resourceUrl getter call the real read, taking the target from
 * args[0] and returning its String.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSApplicationLink$AjcClosure9
  extends AroundClosure
{
  public OSApplicationLink$AjcClosure9(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The join point is read from the captured state at index 1.
    String resourceUrl = OSApplicationLink.getResourceUrl_aroundBody8((OSApplicationLink)args[0], (JoinPoint)state[1]);
    return resourceUrl;
  }
}
