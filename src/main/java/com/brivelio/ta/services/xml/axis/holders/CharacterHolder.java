/*
 * Carries a single char as a JAX-RPC in/out parameter in its public value field. The accessors
 * read and replace that field, and each constructor and accessor logs at INFO level when it is
 * enabled.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class CharacterHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(CharacterHolder.class.getName()));

    /**
     * Character code 10, the line feed, exposed as a constant for callers.
     */
    public static final char CHAR_NEWLINE = 10;

    /**
     * A primitive, so the no-argument constructor leaves it as the zero char rather than null.
     */
    public char value;

    public CharacterHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>CharacterHolder()");
        }
    }

    public CharacterHolder(final char value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>CharacterHolder(character " + value + ")");
        }
        this.value = value;
    }

    public char getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(character ret " + value + ")");
        }
        return value;
    }

    public void setValue(final char value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(char " + value + ")");
        }
        this.value = value;
    }

    /**
     * Appends the char itself, so a held line feed splits the rendered text across two lines.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }

}
