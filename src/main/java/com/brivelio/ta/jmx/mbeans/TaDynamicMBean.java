/*
 * Turns the JMX DynamicMBean calls into calls on the subclass hooks, rejecting a null name,
 * attribute or list with a RuntimeOperationsException around an IllegalArgumentException before
 * any hook runs. Single get and set pass hook exceptions through, while the bulk forms catch and
 * log each failure and return only what succeeded.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.util.LogUtils;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Logger;

/**
 * Base of the TA dynamic MBeans. It implements the DynamicMBean contract on top of the four
 * internal methods each MBean supplies; the MBeanInfo is built once, on first request.
 */
public abstract class TaDynamicMBean implements DynamicMBean {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaDynamicMBean.class.getName()));

    /**
     * Cached result of buildDynamicMBeanInfo; once set it is never reset, so later changes in the
     * subclass's metadata are not seen.
     */
    private MBeanInfo dMBeanInfo;

    /**
     * Builds the attribute, constructor and operation metadata of the MBean.
     */
    protected abstract MBeanInfo buildDynamicMBeanInfo();

    /**
     * Called by getAttribute, getAttributes and, to read values back, setAttributes; only
     * getAttribute guarantees a non-null name.
     */
    protected abstract Object getAttributeInternal(String attributeName) throws AttributeNotFoundException,
            MBeanException, ReflectionException;

    protected abstract void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException;

    /**
     * Receives empty arrays, never null, when invoke was given null params or signature.
     */
    protected abstract Object invokeInternal(String operationName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException;

    public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException,
            ReflectionException {
        if (attributeName == null) {
            // RuntimeOperationsException is unchecked, so it is thrown without widening the
            // declared exceptions.
            throw new RuntimeOperationsException(new IllegalArgumentException("Attribute name cannot be null"),
                    "Cannot invoke a getter of " + getClass().getName() + " with null attribute name");
        }
        return getAttributeInternal(attributeName);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException {
        if (attribute == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException("Attribute cannot be null"),
                    "Cannot invoke a setter of " + getClass().getName() + " with null attribute");
        }
        setAttributeInternal(attribute);
    }

    /**
     * Attributes that cannot be read are left out of the returned list (and logged).
     */
    public AttributeList getAttributes(String[] attributeNames) {
        if (attributeNames == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException("attributeNames[] cannot be null"),
                    "Cannot invoke a getter of " + getClass().getName());
        }
        AttributeList resultList = new AttributeList();
        for (String name : attributeNames) {
            try {
                // A null or unknown name reaches the hook here unchecked; any exception is caught
                // so one failure drops only that entry, e.g. asking for A, B, C where B fails
                // returns A and C.
                resultList.add(new Attribute(name, getAttributeInternal(name)));
            }
            catch (Exception e) {
                // Logged at warn with the cause; the caller gets no sign of the failure other than
                // the missing entry.
                LOGGER.warn("Cannot get attribute " + name + " of " + getClass().getName(), e);
            }
        }
        return resultList;
    }

    /**
     * Returns the attributes that were set, each with its value read back.
     */
    public AttributeList setAttributes(AttributeList attributes) {
        if (attributes == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException("AttributeList attributes cannot be null"),
                    "Cannot invoke a setter of " + getClass().getName());
        }
        AttributeList resultList = new AttributeList();
        for (Attribute attr : attributes.asList()) {
            try {
                setAttributeInternal(attr);
                // The value is read back rather than copied from attr, so the list shows what the
                // getter reports; if the set works but the read fails, the attribute is changed
                // yet missing from the result.
                resultList.add(new Attribute(attr.getName(), getAttributeInternal(attr.getName())));
            }
            catch (Exception e) {
                LOGGER.warn("Cannot set attribute " + attr.getName() + " of " + getClass().getName(), e);
            }
        }
        return resultList;
    }

    public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException,
            ReflectionException {
        if (operationName == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException("Operation name cannot be null"),
                    "Cannot invoke a null operation in " + getClass().getName());
        }
        return invokeInternal(operationName, params == null ? new Object[0] : params,
                signature == null ? new String[0] : signature);
    }

    /**
     * Synchronized so that concurrent first calls build the info only once and all callers see the
     * same instance.
     */
    public synchronized MBeanInfo getMBeanInfo() {
        if (dMBeanInfo == null) {
            dMBeanInfo = buildDynamicMBeanInfo();
        }
        return dMBeanInfo;
    }
}
