package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**
* Thrown when a query is not compatible with the other queries in a union.
*/
public class UnionQueryIncompatibleException extends PersistenceException
{
  public UnionQueryIncompatibleException(LocalizedMessage lm)
  {
    // The message is localized from the key given by the caller, as validateQuery does.
    super(lm);
  }
}
