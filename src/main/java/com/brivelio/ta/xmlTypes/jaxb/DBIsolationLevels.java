package com.brivelio.ta.xmlTypes.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Isolation levels of a TaConnection in persistence.xml. The XML text is the constant name, the
 * same text the Castor type com.brivelio.ta.xmlTypes.castor.types.DBIsolationLevels takes.
 */
@XmlType(name = "DBIsolationLevels")
@XmlEnum
public enum DBIsolationLevels {
    TRANSACTION_READ_COMMITTED,
    TRANSACTION_READ_UNCOMMITTED,
    TRANSACTION_REPEATABLE_READ,
    TRANSACTION_SERIALIZABLE,
    TRANSACTION_SQLSERVER_SNAPSHOT
}
