package com.brivelio.ta.xmlTypes.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Database platforms of a TaConnection in persistence.xml, written in lower case like the keys of
 * the Castor type com.brivelio.ta.xmlTypes.castor.types.DBPlatform.
 */
@XmlType(name = "DBPlatform")
@XmlEnum
public enum DBPlatform {
    @XmlEnumValue("iseries")
    ISERIES,
    @XmlEnumValue("iseriesudb")
    ISERIESUDB
}
