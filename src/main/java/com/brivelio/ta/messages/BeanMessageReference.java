/*
 * Message reference naming a bean by id, with an optional HTML name and an attribute name. The
 * builder, reached through MessageReference.beanBuilder, lets setters run in any order and any
 * number of times, since each returns Builder and Builder also has build. Build requires a
 * non-blank bean id and copies it into the inherited element and the HTML name into the inherited
 * HTML element. Equality and hashing look only at that element.
 */
package com.brivelio.ta.messages;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class BeanMessageReference extends MessageReference {

    private String beanId;
    private String beanHtmlName;
    private String boAttributeName;

    private BeanMessageReference() {
    }

    @Override
    public String toString() {
        // boAttributeName is left out of the text.
        return "bean = " + beanId + ", beanHtmlName = " + beanHtmlName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BeanMessageReference))
            return false;
        BeanMessageReference that = (BeanMessageReference) o;
        // Only the bean id, held in the element, is compared, so references differing only in HTML
        // name or attribute name are equal.
        return Objects.equals(getElement(), that.getElement());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getElement());
    }

    static class BeanMessageReferenceBuilder implements Builder {
        private BeanMessageReference instance = null;

        public BeanMessageReferenceBuilder() {
            instance = new BeanMessageReference();
        }

        @Override
        public Builder bean(String beanId) {
            instance.beanId = beanId;
            return this;
        }

        @Override
        public Builder beanHtmlName(String beanHtmlName) {
            instance.beanHtmlName = beanHtmlName;
            return this;
        }

        /**
         * Despite its get prefix, this sets the attribute name and returns the builder for
         * chaining.
         */
        @Override
        public Builder getBoAttributeName(String boAttributeName) {
            instance.boAttributeName = boAttributeName;
            return this;
        }

        @Override
        public BeanMessageReference build() {
            Objects.requireNonNull(instance.beanId, "The beanId cannot be null.");
            // A non-null but empty id is rejected here; whitespace-only ids pass.
            Preconditions.checkArgument(!instance.beanId.isEmpty(), "The beanId cannot be blank.");
            instance.setElement(instance.beanId);
            // A null HTML name is allowed and stored as is.
            instance.setHtmlElement(instance.beanHtmlName);
            return instance;
        }
    }

    public interface Builder extends MessageReference.Attribute {
        Builder bean(String beanId);

        Builder beanHtmlName(String beanHtmlName);

        Builder getBoAttributeName(String boAttributeName);
    }

    public String getBoAttributeName() {
        return boAttributeName;
    }

    public String getBeanId() {
        return beanId;
    }

    public String getBeanHtmlName() {
        return beanHtmlName;
    }

}
