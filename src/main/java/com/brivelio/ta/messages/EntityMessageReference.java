/*
 * Message reference tying a message to one business entity and an attribute name on it. The
 * builder takes the entity, then the attribute, then build. It keeps both in its own fields and
 * copies them into the instance only at build, after checking both. Equality and hashing use the
 * entity and the attribute name held in the inherited element.
 */
package com.brivelio.ta.messages;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.google.common.base.Preconditions;

import java.util.Objects;

public class EntityMessageReference extends MessageReference {

    /**
     * The constructor is private and build rejects null, so through the builder this is never
     * null.
     */
    private TaBusinessEntity businessEntity;

    private EntityMessageReference() {
    }

    private void setEntity(TaBusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }

    /**
     * Returns whatever BusinessEntityInternal.getBoImpl gives for the stored entity, not the
     * stored field itself.
     */
    public BusinessEntity getEntity() {
        return BusinessEntityInternal.getBoImpl(businessEntity);
    }

    @Override
    public String toString() {
        return "entity = " + businessEntity.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof EntityMessageReference))
            return false;
        EntityMessageReference that = (EntityMessageReference) o;
        // The attribute name is stored as the element, so this compares entity and attribute name.
        return Objects.equals(businessEntity, that.businessEntity) && Objects.equals(getElement(), that.getElement());
    }

    @Override
    public int hashCode() {
        return Objects.hash(businessEntity, getElement());
    }

    static class EntityMessageReferenceBuilder implements Builder, Entity, Attribute {
        /**
         * Held here rather than on the instance until build, so the instance stays empty if
         * validation fails.
         */
        private TaBusinessEntity businessEntity;
        private String attributeName;
        private EntityMessageReference instance = null;

        public EntityMessageReferenceBuilder() {
            instance = new EntityMessageReference();
        }

        @Override
        public EntityMessageReferenceBuilder entity(TaBusinessEntity businessEntity) {
            this.businessEntity = businessEntity;
            return this;
        }

        @Override
        public Attribute attribute(String attributeName) {
            this.attributeName = attributeName;
            return this;
        }

        @Override
        public EntityMessageReference build() {
            Objects.requireNonNull(businessEntity, "The Entity cannot be null.");
            Objects.requireNonNull(attributeName, "The Entity attribute name cannot be null.");
            // Only "" is rejected; a whitespace-only attribute name passes.
            Preconditions.checkArgument(!attributeName.isEmpty(), "The Entity attribute name cannot be blank.");
            instance.setEntity(businessEntity);
            // The attribute name becomes the element that MessageHelper.getFirstAttribute returns.
            instance.setElement(attributeName);
            return instance;
        }
    }

    public interface Builder {
        Entity entity(TaBusinessEntity businessEntity);
    }

    public interface Entity {
        Attribute attribute(String attributeName);
    }
}
