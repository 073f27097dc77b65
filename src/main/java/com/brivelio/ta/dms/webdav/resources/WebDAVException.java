/*
 * Exception for WebDAV resource failures; String messages are wrapped in a LocalizedMessage and
 * passed, with any cause, to TaException.
 */
package com.brivelio.ta.dms.webdav.resources;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

public class WebDAVException extends TaException {
  
  public WebDAVException() {
    super();
  }

  public WebDAVException(String msg){
    super(new LocalizedMessage(msg));
  }
  
  public WebDAVException(LocalizedMessage msg){
    super(msg);
  }
  
  public WebDAVException(Throwable cause, String msg){
    super(cause, (new LocalizedMessage(msg)));
  }
  
  public WebDAVException(Throwable cause, LocalizedMessage msg){
    super(cause, msg);
  }
}
