/*
 * Message context identified by a context id, with an order id that starts at -1 and can be
 * changed. Equality and hashing depend only on the context id, so two contexts with the same id
 * match even when their order ids differ.
 */
package com.brivelio.ta.messages;

/**
 * A simple implementation of {@link MessageContext}.
 *
 * Clients can set additional fields in this class through the {@link MessageContext} interface.
 */
public class DefaultContext implements MessageContext {
    private String contextId;
    private String translationId;
    private String translationContextName;
    /**
     * -1 marks an order id that has not been set through setOrderId.
     */
    private Long orderId = -1L;

    public DefaultContext(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String getContextId() {
        return this.contextId;
    }

    @Override
    public MessageContext createCopy() {
        // Only the id carries over: the copy's order id is back at -1 and its translation fields
        // are null.
        return new DefaultContext(this.contextId);
    }

    @Override
    public boolean equals(Object obj) {
        boolean answer = false;
        if (obj instanceof DefaultContext) {
            // A null id makes this return false for every argument.
            if (this.getContextId() != null) {
                if (this.getContextId().equals(((DefaultContext) obj).getContextId())) {
                    answer = true;
                }
            }
        }
        return answer;
    }

    @Override
    public int hashCode() {
        // 0 is used for a null id.
        return this.getContextId() != null ? this.getContextId().hashCode() : 0;
    }

    @Override
    public String getTranslationId() {
        return translationId;
    }

    @Override
    public String getTranslationContextName() {
        return translationContextName;
    }

    @Override
    public Long getOrderId() {
        return orderId;
    }

    @Override
    public void setOrderId(Long id) {
        this.orderId = id;
    }
}
