/*
 * Adds a severity, an optional validation type and a mutable context to the key, values and
 * references of the parent. builder starts a chain where validationType may be called any number
 * of times, then severity, then key, then optional values and references, then build. Equality
 * extends the parent's with severity and context; the hash adds those two to key and references.
 */
package com.brivelio.ta.messages;

import java.util.Arrays;
import java.util.Objects;

public class Message extends AbstractMessage {

    private MessageSeverity messageSeverity;

    private MessageContext context;
    private String validationType;

    private Message() {
    }

    public static Builder builder() {
        return new MessageBuilder();
    }

    @Override
    public String toString() {
        // References are labelled businessEntity here, whatever their subclass.
        return "Message [messageText=" + getMessageText() + ", substitutions=" + Arrays.toString(getValues())
                + ", businessEntity=" + Arrays.toString(getMessageReferences()) + ", messageSeverity="
                + messageSeverity + "]";
    }

    public MessageSeverity getSeverity() {
        return messageSeverity;
    }

    public String getValidationType() {
        return validationType;
    }

    public MessageContext getContext() {
        return context;
    }

    public void setContext(MessageContext context) {
        this.context = context;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Message that = (Message) o;
        // validationType is not compared, so messages differing only in it are equal.
        return super.equals(o) && Objects.equals(messageSeverity, that.messageSeverity)
                && Objects.equals(context, that.context);
    }

    @Override
    public int hashCode() {
        // Values and validationType are left out, so equal messages still hash alike.
        return Objects.hash(messageSeverity, context, getMessageKey(), Arrays.hashCode(getMessageReferences()));
    }

    private static class MessageBuilder extends AbstractMessageBuilder<MessageBuilder, Message>
            implements Message.Builder, Severity<Message>, Key<Message>, Values<Message>, References<Message> {

        public MessageBuilder() {
            super();
            // Sets the parent builder's instance, which the inherited key, values, references and
            // build methods mutate and return.
            instance = new Message();
        }

        @Override
        public Builder validationType(String validationType) {
            instance.validationType = validationType;
            return this;
        }

        @Override
        public Severity<Message> severity(MessageSeverity severity) {
            instance.messageSeverity = severity;
            return this;
        }

        /**
         * Does the same as the inherited key; it is declared here with the Message-typed signature
         * that Severity asks for.
         */
        @Override
        public Key<Message> key(MessageKey key) {
            instance.setMessageKey(key);
            return this;
        }
    }

    public interface Severity<T extends AbstractMessage> {
        Key<T> key(MessageKey key);
    }

    public interface Builder {
        Severity<Message> severity(MessageSeverity severity);

        Builder validationType(String validationType);
    }
}
