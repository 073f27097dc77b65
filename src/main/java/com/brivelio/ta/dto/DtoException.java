/*
 * Signals data transfer object errors, such as DataTransferObject.addField finding a duplicate
 * field name; every constructor just forwards its arguments to TaException.
 */
package com.brivelio.ta.dto;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

public class DtoException extends TaException {

  public DtoException() {
    super();
  }

  public DtoException(String msg) {
    super(msg);
  }

  public DtoException(LocalizedMessage msg) {
    super(msg);
  }

  public DtoException(Exception e, String key) {
    super(e, key);
  }

  public DtoException(Exception e, LocalizedMessage msg) {
    super(e, msg);
  }

}
