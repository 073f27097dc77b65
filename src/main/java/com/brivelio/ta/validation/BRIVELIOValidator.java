package com.brivelio.ta.validation;

import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;

/**
 * This defines the interface which is used by the TA to call whatever validation classes are to be used in the solution.
 * 
 */
public interface BRIVELIOValidator 
{
    /**
     * @param object the object to be validated.
     * @return A list of message objects identifying validation errors encountered when validating <code>object</code>.
     */
    <T> MessageList<Message> validate(T object);
}
