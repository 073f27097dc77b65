/*
 * Static lookups that scan a message's reference array in order and return the first reference of
 * a given subclass, or a value taken from it. Each returns null when the array is null or holds no
 * reference of that type. The getters for a single value call the matching lookup and return null
 * when it finds nothing.
 */
package com.brivelio.ta.messages;

import com.brivelio.ta.bo.BusinessEntity;

public class MessageHelper {

    public static String getFirstBeanId(Message message) {
        BeanMessageReference messageReference = getFirstBeanMessageReference(message);
        // After build the element holds the bean id, so this returns the same value as getBeanId.
        return messageReference == null ? null : messageReference.getElement();
    }

    public static BeanMessageReference getFirstBeanMessageReference(Message message) {
        // message must not be null; a null array is treated like one with no references.
        MessageReference[] messageReferences = message.getMessageReferences();
        BeanMessageReference firstBeanMessageReference = null;
        if (messageReferences != null) {
            for (MessageReference messageReference : messageReferences) {
                // instanceof is false for null entries, so they are skipped, and the break keeps
                // the first match: for [entity, beanA, beanB] the result is beanA.
                if (messageReference instanceof BeanMessageReference) {
                    firstBeanMessageReference = (BeanMessageReference) messageReference;
                    break;
                }
            }
        }
        return firstBeanMessageReference;
    }

    public static BusinessEntity getFirstEntity(Message message) {
        EntityMessageReference messageReference = getFirstEntityMessageReference(message);
        // A message with no entity reference gives null.
        return messageReference == null ? null : messageReference.getEntity();
    }

    public static String getFirstAttribute(Message message) {
        EntityMessageReference messageReference = getFirstEntityMessageReference(message);
        // The element of an entity reference is the attribute name passed to its builder.
        return messageReference == null ? null : messageReference.getElement();
    }

    public static EntityMessageReference getFirstEntityMessageReference(Message message) {
        MessageReference[] messageReferences = message.getMessageReferences();
        EntityMessageReference firstEntityMessageReference = null;
        if (messageReferences != null) {
            for (MessageReference messageReference : messageReferences) {
                // Same scan as for beans; only array order decides which entity reference wins.
                if (messageReference instanceof EntityMessageReference) {
                    firstEntityMessageReference = (EntityMessageReference) messageReference;
                    break;
                }
            }
        }
        return firstEntityMessageReference;
    }

    public static Object getFirstADI(Message message) {
        AdaptiveMessageReference2 messageReference = getFirstAdaptiveMessageReference(message);
        // A null result can mean either no adaptive reference or one built with null data.
        return messageReference == null ? null : messageReference.getAdaptiveData();
    }

    public static String getFirstADIAttribute(Message message) {
        AdaptiveMessageReference2 messageReference = getFirstAdaptiveMessageReference(message);
        // Returns the property name, which build copied into the element.
        return messageReference == null ? null : messageReference.getElement();
    }

    public static AdaptiveMessageReference2 getFirstAdaptiveMessageReference(Message message) {
        MessageReference[] messageReferences = message.getMessageReferences();
        AdaptiveMessageReference2 firstAdaptiveMessageReference = null;
        if (messageReferences != null) {
            for (MessageReference messageReference : messageReferences) {
                // Exact class check by instanceof; any other reference type in between is passed
                // over.
                if (messageReference instanceof AdaptiveMessageReference2) {
                    firstAdaptiveMessageReference = (AdaptiveMessageReference2) messageReference;
                    break;
                }
            }
        }
        return firstAdaptiveMessageReference;
    }
}
