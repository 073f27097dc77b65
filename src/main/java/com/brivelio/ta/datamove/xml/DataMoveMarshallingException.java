package com.brivelio.ta.datamove.xml;

import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Exception is thrown whenever marshalling or demarshalling of any object
 * fails.
 */
public class DataMoveMarshallingException extends DataMoveException {

    /**
     * All constructors delegate to DataMoveException, so this type only narrows the failure to
     * marshalling or demarshalling.
     */
    public DataMoveMarshallingException() {
        super();
    }

    /**
     * @see DataMoveException#DataMoveException(String)
     */
    public DataMoveMarshallingException(String message) {
        super(message);
    }

    /**
     * @see DataMoveException#DataMoveException(LocalizedMessage)
     */
    public DataMoveMarshallingException(LocalizedMessage msg) {
        super(msg);
    }

    /**
     * @see DataMoveException#DataMoveException(Exception, String)
     */
    public DataMoveMarshallingException(Exception e, String key) {
        // Wraps the cause and keeps it available to callers through the superclass.
        super(e, key);
    }

    /**
     * @see DataMoveException#DataMoveException(Exception, LocalizedMessage)
     */
    public DataMoveMarshallingException(Exception e, LocalizedMessage msg) {
        super(e, msg);
    }
}
