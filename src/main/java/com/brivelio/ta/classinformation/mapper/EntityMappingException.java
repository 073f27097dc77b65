package com.brivelio.ta.classinformation.mapper;

/**
 * Class mapping exception.
 * 
 */
public class EntityMappingException extends Exception
{
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -124464192014692053L;

    /**
     * Constructor with specified message.
     * 
     * @param message the message to use
     */
    public EntityMappingException( final String message )
    {
        super( message );
    }

    /**
     * Constructor with specified message and cause.
     * 
     * @param message the message to use
     * @param cause the cause to use
     */
    public EntityMappingException( final String message,
                                  final Throwable cause )
    {
        super( message, cause );
    }
}
