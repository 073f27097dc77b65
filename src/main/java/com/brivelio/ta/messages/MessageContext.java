package com.brivelio.ta.messages;

/**
 * This is used to store additional information about each message.
 */
public interface MessageContext {

    /**
     * Gets unique identifier of context.
     *
     * @return unique id of context.
     */
    public String getContextId();

    /**
     * Creates context copy.
     *
     * @return new instance of context
     */
    public MessageContext createCopy();

    /**
     * Gets the translation id.
     *
     * @return the translation id
     */
    public String getTranslationId();

    /**
     * The context that the message is returned for.
     */
    public String getTranslationContextName();

    /**
     * Get the message format order ID.
     * @return order ID
     */
    public Long getOrderId();

    /**
     * Set the order ID for this message.
     * @param orderId the new order ID
     */
    public void setOrderId(Long orderId);

}
