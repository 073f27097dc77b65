/*
 * Holds a message key, substitution values and references, and renders its text by passing the
 * key's toString and the values to TaTranslator. A subclass builder creates one instance and
 * mutates it through key, then optional values, then optional references, then build. The Key,
 * Values and References interfaces narrow which call may come next, so values cannot follow
 * references and build is reachable after any step past key. Equality compares the key and both
 * arrays by content, while the hash uses only the key and references.
 */
package com.brivelio.ta.messages;

import com.brivelio.ta.translation.TaTranslator;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractMessage {

    private Object[] substitutions;

    private MessageReference[] messageReferences;

    private MessageKey messageKey;

    /**
     * The key's toString is the text. No builder step requires a key, so with none set this throws
     * NullPointerException.
     */
    public String getMessageText() {
        return messageKey.toString();
    }

    public MessageKey getMessageKey() {
        return messageKey;
    }

    void setMessageKey(MessageKey messageKey) {
        this.messageKey = messageKey;
    }

    public MessageReference[] getMessageReferences() {
        return messageReferences;
    }

    void setMessageReferences(MessageReference[] messageReferences) {
        this.messageReferences = messageReferences;
    }

    /**
     * ArrayUtils.addAll returns a new array and treats a null first array as empty, so the first
     * call on a message with no references yields a one-element array.
     */
    public void addMessageReference(MessageReference messageReference) {
        messageReferences = ArrayUtils
                .addAll(messageReferences, new MessageReference[] { messageReference });
    }

    public Object[] getValues() {
        return substitutions;
    }

    protected void setValues(Object... substitutions) {
        this.substitutions = substitutions;
    }

    public String translate() {
        return TaTranslator.translate(getMessageText(), substitutions);
    }

    abstract static class AbstractMessageBuilder<S extends AbstractMessageBuilder<S, T>, T extends AbstractMessage>
            implements Builder<T>, Key<T>, Values<T>, References<T> {
        /**
         * The subclass builder's constructor must assign this before any chained call, or each
         * setter below throws NullPointerException.
         */
        protected T instance = null;

        @Override
        public Key<T> key(MessageKey key) {
            instance.setMessageKey(key);
            return this;
        }

        @Override
        public Values<T> values(Object... values) {
            instance.setValues(values);
            return this;
        }

        @Override
        public References<T> references(MessageReference... messageReferences) {
            instance.setMessageReferences(messageReferences);
            return this;
        }

        /**
         * Returns the same object the setters mutated, so calling build twice gives one shared
         * instance.
         */
        @Override
        public T build() {
            return instance;
        }
    }

    public interface Builder<T extends AbstractMessage> {
        Key<T> key(MessageKey key);
    }

    public interface Key<T extends AbstractMessage> {
        Values<T> values(Object... values);

        References<T> references(MessageReference... messageReferences);

        T build();
    }

    public interface Values<T extends AbstractMessage> {
        References<T> references(MessageReference... messageReferences);

        T build();
    }

    public interface References<T extends AbstractMessage> {
        T build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match means a subclass instance never equals a plain instance with the same
        // fields.
        if (o == null || getClass() != o.getClass())
            return false;
        AbstractMessage that = (AbstractMessage) o;
        return Objects.equals(messageKey, that.messageKey)
                && Arrays.equals(messageReferences, that.messageReferences) && Arrays.equals(getValues(), that.getValues());
    }

    @Override
    public int hashCode() {
        // The references array is hashed by content, so two messages equal by Arrays.equals hash
        // alike.
        return Objects.hash(messageKey, Arrays.hashCode(messageReferences));
    }
}
