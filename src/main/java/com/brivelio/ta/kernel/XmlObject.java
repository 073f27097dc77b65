/*
 * Keeps one value in two forms, an Xml text and a decoded object of type T, and converts between
 * them lazily through the two abstract methods. The objectPopulated flag decides which form is
 * current: when set, getXml rebuilds the XML from the object on every call, and when clear,
 * getObject decodes the stored XML once and caches the result. All public methods synchronize on
 * the instance, so these steps do not interleave.
 */
package com.brivelio.ta.kernel;

import com.brivelio.ta.reflection.ClassResolver;

import java.lang.reflect.Field;

public abstract class XmlObject<T, OWNER> implements Cloneable {
	private Xml xml;
    private T object;
    /**
     * True means the object is current and the XML is derived from it; false means the XML is the
     * source and the object is not yet decoded.
     */
    private boolean objectPopulated;

    
    /**
     * Overwrites the cached XML each time the object is current, so changes made to the object in
     * place are picked up. A null object gives null XML.
     */
    public synchronized Xml getXml() {
        if (objectPopulated) {
            if (object == null) {
                xml = null;
            } else {
                xml = getXmlFromObject(object);
            }
        }
        
        return xml;
    }

    public synchronized void setXml(Xml xml) {
        this.xml = xml;
        // Drops the cached object, so the next getObject decodes the new XML.
        clearObject();
    }

    
    public synchronized T getObject(OWNER owner) {
    	
        if (objectPopulated == false) {
            Xml xmlTmp = getXml();
            // A null or empty XML text yields a null object but still sets the flag. After that,
            // getXml returns null rather than the original empty Xml.
            if (xmlTmp == null || xmlTmp.getXmlData() == null || xmlTmp.getXmlData().isEmpty()) {
                object = null;
            } else {
                object = getObjectFromXml(xmlTmp);
            }
            objectPopulated = true;
        }
        return object;
    }

    public synchronized void setObject(T o, OWNER owner) {
    	object = o;
        // The old XML is left in place but is replaced from this object on the next getXml.
        objectPopulated = true;
    }

    private void clearObject() {
        this.object = null;
        objectPopulated = false;
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // Brings the XML up to date first, so the shallow copy carries current text. The clone
        // then drops the shared object and decodes its own, so the two holders never share one T
        // instance.
        getXml();
        @SuppressWarnings("unchecked")
        XmlObject<T, OWNER> clone = (XmlObject<T, OWNER>)super.clone();
        clone.clearObject();
        return clone;
    }

    /**
     * Takes the source's current XML and adopts originalReference as this holder's object.
     * assignValues then copies the source's field values into that same instance, so any code
     * holding originalReference sees the new state.
     */
    public synchronized void setStateTo(XmlObject<T, OWNER> source, T originalReference) throws IllegalArgumentException, IllegalAccessException {
        this.xml = (source == null) ? null : source.getXml();
        this.object = originalReference;
        if (source != null) {
            this.assignValues (source);
        }
    }
    
    private void assignValues(XmlObject<T, OWNER> source) throws IllegalArgumentException, IllegalAccessException {
        Field[] flds = null;

        // Forces the source to decode its XML if needed, so source.object is filled in before the
        // checks below.
        T sObj = source.getObject(null);
        if ((source.object == this.object) && (this.object == null)){
        	return;
        }
        
        // With no target instance there is nothing to copy into, and objectPopulated is left
        // unchanged.
        if (this.object == null){
        	return;
        }
        
        if (source.object == null){
        	//the actual source object is null - set this object to null as well
        	setObject(null,null);
        	return;
        }

        flds = ClassResolver.getAllFieldsForAdaptiveDataClass(source.object.getClass());

        for (Field field : flds) {
            if (field.isSynthetic() == false) {
                // Non-synthetic fields, including private ones, are copied by reflection one by
                // one. field.set throws IllegalArgumentException if the target's class lacks a
                // field of the source's class.
                field.setAccessible(true);
                // only update the value
                field.set(this.object, field.get(sObj));
            }
        }
        
        objectPopulated = true;
    }
    
    protected abstract T getObjectFromXml(Xml xml);
    protected abstract Xml getXmlFromObject(T object);
    
}
