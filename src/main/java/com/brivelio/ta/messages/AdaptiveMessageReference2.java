/*
 * Message reference carrying an arbitrary data object plus a property name. It is built only
 * through builder, in the order adaptiveData, property, build. Build checks the property name and
 * copies it into the inherited element. Equality and hashing use that element and the data, not
 * the name field directly.
 */
package com.brivelio.ta.messages;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class AdaptiveMessageReference2 extends MessageReference {

    private Object adaptiveData;

    private String propertyName;

    private AdaptiveMessageReference2() {
    }

    public static Builder builder() {
        return new AdaptiveMessageReferenceBuilder();
    }

    public Object getAdaptiveData() {
        return adaptiveData;
    }

    @Override
    public String toString() {
        // Null data prints as an empty string rather than "null".
        return "adaptiveData = " + (adaptiveData != null ? adaptiveData.toString() : "") + ", property "
                + propertyName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AdaptiveMessageReference2))
            return false;
        AdaptiveMessageReference2 that = (AdaptiveMessageReference2) o;
        // The element holds the property name after build, so two references with equal data and
        // equal property names are equal.
        return Objects.equals(adaptiveData, that.adaptiveData) && Objects.equals(getElement(), that.getElement());
    }

    @Override
    public int hashCode() {
        return Objects.hash(adaptiveData, getElement());
    }

    /**
     * The Attribute it implements is MessageReference.Attribute, whose build is narrowed here to
     * return this type.
     */
    private static class AdaptiveMessageReferenceBuilder implements Builder, AdaptiveData, Attribute {
        private AdaptiveMessageReference2 instance = null;

        public AdaptiveMessageReferenceBuilder() {
            instance = new AdaptiveMessageReference2();
        }

        @Override
        public AdaptiveData adaptiveData(Object adaptiveData) {
            instance.adaptiveData = adaptiveData;
            return this;
        }

        @Override
        public Attribute property(String propertyName) {
            instance.propertyName = propertyName;
            return this;
        }

        @Override
        public AdaptiveMessageReference2 build() {
            Objects.requireNonNull(instance.propertyName, "The Adaptive Data property name cannot be null.");
            // isEmpty only rejects "", so a name of " " passes.
            Preconditions.checkArgument(!instance.propertyName.isEmpty(),
                    "The Adaptive Data property name cannot be blank.");
            // The element is set only here, so the name passed to property is not visible through
            // getElement until build runs.
            instance.setElement(instance.propertyName);
            return instance;
        }
    }

    public interface Builder {
        AdaptiveData adaptiveData(Object adaptiveData);
    }

    public interface AdaptiveData {
        Attribute property(String propertyName);
    }
}
