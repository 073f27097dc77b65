package com.brivelio.ta.validation;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.util.LocalizedMessage;

import java.util.Set;

/**
 * This class represents a condition where the BRIVELIO validation layer has found an invalid value in an entity.
 *
 */
public class ValidationException extends TaException
{
    private static final long serialVersionUID = 1L;

    /**
     * Created at field initialisation, so every constructor starts with an empty list.
     */
    private MessageList<Message> messages = new MessageList<Message>();

    public ValidationException()
    {
        super();
    }

    /**
     * Constructor, accepting a BRIVELIO message.
     * 
     * @param message
     */
    public ValidationException(Message message)
    {
        messages.add(message);
    }

    /**
     * Constructor, accepting a list of BRIVELIO messages.
     * 
     * @param messages
     */
    public ValidationException(MessageList<Message> messages)
    {
        this.messages.addAll(messages);
    }

    /**
     * @param messages
     */
    public ValidationException(Set<Message> messages)
    {
        this.messages.addAll(messages);
    }

    /**
     * @param msg
     */
    public ValidationException(LocalizedMessage msg)
    {
        // The LocalizedMessage goes to the superclass only; the message list stays empty.
        super(msg);
    }

    /**
     * @param e
     * @param msg
     */
    public ValidationException(Exception e, LocalizedMessage msg)
    {
        super(e, msg);
    }

    /**
     * Get the BRIVELIO message. Where more than one message is found, use the first one.
     * 
     * @return message
     */
    public Message getBRIVELIOMessage()
    {
        // Throws if the list is empty, for example after the no-arg or LocalizedMessage
        // constructors.
        return messages.getMessages().get(0);
    }

    /**
     * @return all validation messages encapsulated in this exception
     */
    public MessageList<Message> getBRIVELIOMessages()
    {
        return messages;
    }

    /**
     * @param message
     */
    public void addMessage(Message message)
    {
        this.messages.add(message);
    }

    @Override
    public String toString()
    {
        StringBuilder message = new StringBuilder();
        // An empty list gives just the class name followed by ": ".
        if (messages != null && !messages.isEmpty()) {
            for (Message m : messages.getMessages())
                message.append(m.translate() + "\n");
        }

        // Each message is translated and ends with a newline, e.g. "ValidationException: Start
        // date invalid\n".
        return getClass().getName() + ": " + message.toString();
    }

    /**
     * String representation for use in web services.
     * 
     * @return string representation
     */
    public String toStringForWS()
    {
        StringBuilder userMessage = new StringBuilder();

        for (final Message message : messages.getMessages())
        {
            // Each message starts on a new line with "- ", so the result begins with a newline.
            userMessage.append("\n- ").append(message.translate());
        }

        return userMessage.toString();
    }

    @Override
    public String getMessage()
    {
        // Both message getters return the translated messages, not any LocalizedMessage passed to
        // the superclass.
        return toString();
    }

    @Override
    public String getLocalizedMessage()
    {
        return toString();
    }
}
