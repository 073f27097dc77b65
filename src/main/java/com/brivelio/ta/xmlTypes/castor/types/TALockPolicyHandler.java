package com.brivelio.ta.xmlTypes.castor.types;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Castor field handler that reads and writes a TALockPolicy as its XML text ("optimistic", ...),
 * named by the lock policy fields of the package mapping com/brivelio/ta/xmlTypes/castor/.castor.xml.
 */
public class TALockPolicyHandler extends GeneralizedFieldHandler {

    public Object convertUponGet(Object value) {
        // Null passes through in both directions, so an absent lock policy stays absent.
        return value == null ? null : ((TALockPolicy) value).value();
    }

    public Object convertUponSet(Object value) {
        // Text that matches no constant exactly makes fromValue throw IllegalArgumentException.
        return value == null ? null : TALockPolicy.fromValue(value.toString());
    }

    public Class getFieldType() {
        return TALockPolicy.class;
    }
}
