package com.brivelio.ta.messages;

/**
 * The base class for all message references. This is the object which holds an additional piece of information about
 * the message which can be useful for reporting.
 */
public abstract class MessageReference {

    private String element;

    private String htmlElement;

    protected MessageReference() {
    }

    /**
     * Static factories for the reference builders, whose constructors are package-private.
     */
    public static EntityMessageReference.Builder entityBuilder() {
        return new EntityMessageReference.EntityMessageReferenceBuilder();
    }

    public static BeanMessageReference.Builder beanBuilder() {
        return new BeanMessageReference.BeanMessageReferenceBuilder();
    }

    public String getElement() {
        return element;
    }

    /**
     * Subclasses set the element in their builders as the key that equality and MessageHelper
     * lookups use.
     */
    protected void setElement(String element) {
        this.element = element;
    }

    public String getHtmlElement() {
        return this.htmlElement;
    }

    public void setHtmlElement(String htmlElement) {
        this.htmlElement = htmlElement;
    }

    public interface Attribute {
        MessageReference build();
    }
}
