package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * This exception is used by the Business Entity Manager <br/>
 * <br/>
 * Such exceptions include: <br/> SharedBOContext not defined <br/> Etc...
 *  
 */
public class BusinessEntityManagerException extends BOException {
    public BusinessEntityManagerException() {
        super();
    }

    public BusinessEntityManagerException(final String key) {
        super(key);
    }

    public BusinessEntityManagerException(final Exception cause, final String key) {
        super(cause, key);
    }

    public BusinessEntityManagerException(final Exception cause, final LocalizedMessage message) {
        super(cause, message);
    }

    public BusinessEntityManagerException(final LocalizedMessage message) {
        super(message);
    }
}
