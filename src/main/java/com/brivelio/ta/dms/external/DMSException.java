/*
 * Exception for document management failures; the constructors that take a plain String wrap it in
 * a LocalizedMessage before passing it, with any cause, to TaException.
 */
package com.brivelio.ta.dms.external;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

public class DMSException extends TaException
{

  public DMSException() {
    super();
  }

  public DMSException(String msg){
    super((new LocalizedMessage(msg)));
  }
  
  public DMSException(LocalizedMessage msg){
    super(msg);
  }
  
  public DMSException(Throwable cause, String msg){
    super(cause, (new LocalizedMessage(msg)));
  }
  
  public DMSException(Throwable cause, LocalizedMessage msg){
    super(cause, msg);
  }
}
