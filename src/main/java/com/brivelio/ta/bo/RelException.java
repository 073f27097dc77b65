/*
 * Signals a failed Rel operation and can carry the Rel involved. The constructors that take a Rel
 * also store its toString text, or null when the Rel is null. toString then combines the message
 * and that text into the REL_INFO localized message from the exception's bundle. Without that text
 * it returns the plain message.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Exception thrown by Rel operations.
 *
 */
public class RelException extends BOException
{

    private static final org.apache.log4j.Logger logger =
        Logger.getLogger(LogUtils.loggerName(RelException.class.getName()));

    private Rel rel;

    /**
     * Captured once at construction, so the report reflects the Rel's state when the exception was
     * created, even if the Rel changes later.
     */
    private String relAsString;

    public RelException()
    {
    }

    public RelException(Rel rel)
    {
        this.rel = rel;
        this.relAsString = rel == null ? null : rel.toString();
    }

    public RelException(Rel rel, String msg)
    {
        super(msg);

        this.rel = rel;
        this.relAsString = rel == null ? null : rel.toString();
    }

    public RelException(Rel rel, LocalizedMessage msg)
    {
        super(msg);

        this.rel = rel;
        this.relAsString = rel == null ? null : rel.toString();
    }

    public RelException(Rel rel, Exception e, LocalizedMessage msg)
    {
        super(e, msg);

        this.rel = rel;
        this.relAsString = rel == null ? null : rel.toString();
    }

    /**
     * Constructors without a Rel leave both fields null, so toString falls back to getMessage and
     * getRel returns null.
     */
    public RelException(Exception e, LocalizedMessage msg)
    {
        super(e, msg);
    }

    public RelException(LocalizedMessage msg)
    {
        super(msg);
    }

    public String toString()
    {
        String msg = getMessage();

        if (relAsString != null) {
            /* Create new message information piece. */
            Object info[] = new Object[2];
            // Message arguments for REL_INFO: the original message first, then the captured Rel
            // text.
            info[0] = msg;
            info[1] = relAsString;
            LocalizedMessage lm = new LocalizedMessage("REL_INFO", info);
            return lm.getMessage(this.getMessageBundleName());
        } else {
            return msg;
        }
    }

    public Rel getRel()
    {
        return rel;
    }

}
