package com.brivelio.ta.services;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/** 
 * This class is to determine the properties that are required for a Service
 * and the creation of a service.  Service Properties will include:
 * <ul>
 * <li> the Service name 
 * <li> the Service Type name (often the abstract interface) 
 * <li> the Middleware type needed for the Service Wrappers
 * <li> Flag to determine persistence of the Service to the Server
 * </ul>
 * 
 */
public class ServiceProperties implements IServiceProperties, Cloneable {

    static final Logger logger
            = Logger.getLogger(LogUtils.loggerName(ServiceProperties.class
                    .getName()));

    protected final static short VAL_UNKNOWN = 0;

    private Map propertiesMap = null;

    /**
     * Every stored value is a non-empty Set keyed by property name; the map is synchronized so
     * single get and put calls are atomic, but iterating its key set is not guarded.
     */
    public ServiceProperties() {

        propertiesMap = Collections.synchronizedMap(
                             new HashMap());
    }

    /**
     * Builds a fresh instance and copies each set into a new HashSet, so adding to a set on the
     * clone never changes this object. The elements themselves are shared, not copied.
     */
    public Object clone() throws CloneNotSupportedException {

        try {

            ServiceProperties theClone = new ServiceProperties();
            // Takes a snapshot of the names first, so a property added while cloning may or may
            // not appear in the clone.
            String[] propNames = getPropertyNames();

            for (int i = 0; i < propNames.length; i++) {
                Set propSet = getPropertySet(propNames[i]);

                // A property removed between reading the names and this lookup gives null, so it
                // is left out of the clone rather than failing.
                if (propSet != null) {
                    Set copySet = new HashSet();

                    copySet.addAll(propSet);
                    theClone.setPropertySet(propNames[i], copySet);
                }
            }

            return theClone;
        }
        catch (ServicePropertyException e) {
            // setPropertySet only throws for a null or empty set, which the copy of a non-empty
            // set never is, so this path is not expected in practice.
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    /**
     * Return the name of the Service as used in the context
     * 
     * @return String
     */
    public String getServiceName() {

        // Single-valued properties are stored as one-element sets. If a set holds more than one
        // element, the element returned depends on HashSet iteration order and is not fixed.
        Set pSet = getPropertySet("context");

        if (null == pSet) {
            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getServiceName() : null ");
            }

            return null;
        }
        else {

            // Throws ClassCastException if something other than a String was stored under
            // "context".
            String retString = (String) pSet.iterator().next();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getServiceName() : " + retString);
            }

            return retString;
        }
    }

    /**
     * Set the name of the Service as used in the context
     * 
     * @param serviceName the string name of the service in the context 
     * 			(e.g. "OrderService")
     */
    public void setServiceName(String serviceName)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> setServiceName(serviceName = " + serviceName
                    + ")");
        }

        // A null name throws ServicePropertyException, so a name cannot be cleared by passing
        // null.
        setPropertySet("context", serviceName);
    }

    /**
     * Return the Service Type of the Service
     * 
     * @return String 
     */
    public String getServiceType() {

        Set pSet = getPropertySet("ServiceType");

        if (null == pSet) {
            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getServiceType() : null ");
            }

            return null;
        }
        else {

            String retString = (String) pSet.iterator().next();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getServiceType() : " + retString);
            }

            return retString;
        }
    }

    /**
     * Set the type of the Service - often the interface
     * 
     * @param serviceType String name of the service type (e.g. "ITest")
     */
    public void setServiceType(String serviceType)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> setServiceType(serviceType = " + serviceType
                    + ")");
        }

        setPropertySet("ServiceType", serviceType);
    }

    /**
     * Does the service want to be persisted
     * 
     * 
     * @return boolean - is.. persitent
     */
    public boolean isUserPersistence() {

        // A missing property counts as false. Because stored sets are never empty, the element
        // read below always exists.
        Set pSet = getPropertySet("UserPersistence");

        if (null == pSet) {
            if (logger.isInfoEnabled()) {
                logger.info("<< Return isUserPersistence() : flase ");
            }

            return false;
        }
        else {

            // Throws ClassCastException if "UserPersistence" was set to anything other than a
            // Boolean, for example through setPropertySet.
            boolean isUserPersistence = ((Boolean) pSet.iterator().next())
                    .booleanValue();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return isUserPersistence() : "
                        + isUserPersistence);
            }

            return isUserPersistence;
        }
    }

    /**
     * Sets whether the Service wrapper should persist the Service in 
     * the user context on the server
     * 
     * @param isUserPersistence boolean
     */
    public void setIsUserPersistence(boolean isUserPersistence) {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> setIsUserPersistence( " + isUserPersistence + ")");
        }

        // Replaces any earlier value instead of adding to it, so the set never holds both true and
        // false.
        setPropertySet("UserPersistence",
                new Boolean(isUserPersistence));
    }

    /**
     * Returns the type of the middleware
     * 
     * @return MiddlewareType
     */
    public MiddlewareType getMiddlewareType() {

        Set pSet = getPropertySet("MiddlewareType");

        if (null == pSet) {
            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getMiddlewareType() : null ");
            }

            return null;
        }
        else {

            MiddlewareType ret = (MiddlewareType) pSet.iterator().next();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getMiddlewareType() : " + ret);
            }

            return ret;
        }
    }

    /**
     * Sets the type of Service Middleware required 
     * 
     * @param middlewareType the middleware type
     */
    public void setMiddlewareType(MiddlewareType middlewareType)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(
                    ">> setMiddlewareType(serviceType = " + middlewareType
                    + ")");
        }

        setPropertySet("MiddlewareType",
                middlewareType);
    }

    /**
     * Return the PropertySet by its name
     * 
     * @param propertyName String
     * @return Set
     */
    public Set getPropertySet(String propertyName) {

        // Returns the live stored set, not a copy, so a caller who changes it changes these
        // properties directly.
        Set retSet = (Set) propertiesMap.get(propertyName);

        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            logger.debug("<< Return getPropertySet(" + propertyName + ") : "
                    + retSet);
        }

        return retSet;
    }

    /**
     * Return the first object in the property set.
     *
     * This is the equivalent of calling getPropertySet() and looking at
     * the first object in the set.
     *
     * @param propertyName the string name of the required property
     * @return the first object of the set, or null if no matching
     *         property is found.
     */
    public Object getProperty(String propertyName) {

        Set propertySet = getPropertySet(propertyName);

        if (null != propertySet) {

            // next() cannot fail here because setPropertySet rejects empty sets. If the set has
            // several elements, which one counts as first follows hash order.
            Object retObject = propertySet.iterator().next();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getProperty(propertyName=" + propertyName
                	+ ") : " + retObject);
            }

            return retObject;
        }

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info("<< Return getProperty() : null");
        }

        return null;
    }

    /**
     * Put a property into the Object Property Set
     * 
     * @param propertyName String
     * @param property Object
     * @throws ServicePropertyException if the property is null
     */
    public void setPropertySet(String propertyName, Object property)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            logger.debug(">> setPropertySet(propName = " + propertyName
                         + ", property = " + property + ")");
        }

        // Null is rejected because a one-element set holding null would make the getters return
        // null and match fail in misleading ways.
        if (null == property) {
            throw new ServicePropertyException(new LocalizedMessage(
                    "SRV_NULL_PROPERTY", propertyName));
        }

        // Wraps the value in a new one-element set, so this replaces the whole property rather
        // than adding to it.
        Set propertySet = new HashSet();

        propertySet.add(property);
        setPropertySet(propertyName, propertySet);
    }

    /**
     * Set a whole Property Set into the Properties
     * 
     * @param propertyName String
     * @param propertySet Set
     * @throws ServicePropertyException - if the propertySet is Null/empty
     */
    public void setPropertySet(String propertyName, Set propertySet)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            logger.debug(">> setPropertySet(propName = " + propertyName
                        + ", propertySet = " + propertySet + ")");
        }

        // Rejecting empty sets keeps the rule that every stored set has at least one element. The
        // getters rely on that rule when they call iterator().next().
        if ((null == propertySet) || (propertySet.isEmpty())) {
            throw new ServicePropertyException(new LocalizedMessage(
                    "SRV_NULL_PROPERTY", propertyName));
        }

        // The caller's set is wrapped, not copied, so later changes through the caller's own
        // reference reach this object without synchronization.
        propertiesMap.put(propertyName,
                Collections.synchronizedSet(propertySet));
    }

    /**
     * Add a set of properties to an existing Property Set
     * 
     * @param propertyName String
     * @param propertySet Set
     * @throws ServicePropertyException - if super set is null
     */
    public void addToPropertySet(String propertyName, Set propertySet)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            logger.debug(">> addToPropertySet(propName = " + propertyName
                         + ", propertySet = " + propertySet + ")");
        }

        // Adding to the stored set changes it in place. A set given to setPropertySet is therefore
        // also changed for anyone else holding it.
        Set superSet = (Set) propertiesMap.get(propertyName);

        // Only an existing property can be extended; a new property must be created with
        // setPropertySet first.
        if (superSet != null) {
            // A null propertySet throws NullPointerException from addAll, not
            // ServicePropertyException.
            superSet.addAll(propertySet);
        }
        else {
            throw new ServicePropertyException(new LocalizedMessage(
                    "SRV_PROP_SET_IS_NULL", propertyName));
        }
    }

    /**
     * Add a single property set to an existing Property Set
     * @param propertyName String
     * @param property object
     * @throws ServicePropertyException 
     */
    public void addToPropertySet(String propertyName, Object property)
            throws ServicePropertyException {

        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            logger.debug(">> addToPropertySet(propName = " + propertyName
                         + ", property = " + property + ")");
        }

        Set propertySet = new HashSet();

        // A null property is not rejected here. It ends up as a null element in the stored set.
        propertySet.add(property);
        addToPropertySet(propertyName, propertySet);
    }

    /**
     * Get an array of the PropertySet names for the object properties
     * 
     * @return String[] - the array of the object PropertySet names
     */
    public String[] getPropertyNames() {

        // The names come back in hash order. Iterating the key set of a synchronized map without
        // locking it can fail if another thread changes the map at the same time.
        Set keySet = propertiesMap.keySet();
        Object[] keyArray = keySet.toArray();
        String[] propertyNames = new String[keyArray.length];

        for (int i = 0; i < keyArray.length; i++) {
            propertyNames[i] = (String) keyArray[i];
        }

        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            // Logs the array reference, not its contents.
            logger.debug("<< Return getPropertyNames() : " + propertyNames);
        }

        return propertyNames;
    }

    /**
     * Checks whether the values in other properties are present
     * in this store
     * 
     * @param target IServiceProperties
     * @return boolean 
     */
    public boolean match(IServiceProperties target)
            throws ServicePropertyException {

        String[] targetNames = target.getPropertyNames();

        for (int i = 0; i < targetNames.length; i++) {
            Set targetSet = target.getPropertySet(targetNames[i]);

            // Empty reference
            if ((targetSet == null) || (targetSet.isEmpty())) {

                // do nothing
            }
            else { // Non-Empty Service Properties Set

                // Set not found : not match
                // Empty Set in Service : not match
                Set thisSet = getPropertySet(targetNames[i]);

                if (thisSet == null) {
                    if (logger.isEnabledFor(
                            org.apache.log4j.Level.DEBUG)) {
                        logger.debug("<< Return match(target = " + target
                                     + ") : false since no PropertySet ");
                    }

                    return false;
                }
                else if (thisSet.isEmpty()) {
                    if (logger.isEnabledFor(
                            org.apache.log4j.Level.DEBUG)) {
                        logger.debug(
                                "<< Return match(target = " + target
                                + ") : false since Empty Set");
                    }

                    return false;
                }

                // Not matched : just return false.
                if (!thisSet.containsAll(targetSet)) {
                    if (logger.isEnabledFor(
                            org.apache.log4j.Level.DEBUG)) {
                        logger.debug("<< Return match(target = " + target
                                + ") : false since set doesn't containt target");
                    }

                    return false;
                }
            }
        }

        // All matched, then return TRUE
        if (logger.isEnabledFor(org.apache.log4j.Level.DEBUG)) {
            logger.debug("<< Return match(target = " + target + ") : true");
        }

        return true;
    }

    /**
     * Produces text like {[context: OrderService] [ServiceType: ITest]}. Elements of one set are
     * joined with no separator, and the order of properties follows hash order.
     */
    public String toString() {

        String str = new String("");
        String[] propNames = getPropertyNames();

        str = str.concat("{");

        for (int i = 0; i < propNames.length; i++) {
            str = str.concat("[");
            str = str.concat(propNames[i]);
            str = str.concat(": ");

            // A property removed during the loop gives a null set. That null, and any other
            // failure, is shown as ??? so that toString never throws.
            try {
                Set propSet = getPropertySet(propNames[i]);
                Iterator iter = propSet.iterator();

                while (iter.hasNext()) {
                    str = str.concat(iter.next().toString());
                }
            }
            catch (Exception e) {
                str = str.concat("???");
            }

            str = str.concat("]");

            if ((i + 1) < propNames.length) {
                str = str.concat(" ");
            }
        }

        str = str.concat("}");

        return str;
    }
}
