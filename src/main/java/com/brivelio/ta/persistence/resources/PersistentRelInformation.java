/*
 * Wraps a rel description so it can act as a key in hash-based collections, with equality taken
 * from the from and to class ids and roles of the wrapped description rather than from identity.
 * Instances can only be made through the package-private constructor that takes the description.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class PersistentRelInformation {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(PersistentRelInformation.class.getName()));

    private RelInformation relInfo = null;

    /**
     * Always throws, so every instance wraps a description.
     */
    private PersistentRelInformation() {
        super();
        throw new InternalError();
    }

    PersistentRelInformation(RelInformation relInfo) {
        super();

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>PersistentRelInformation(RelInformation relInfo=" + relInfo + ")");
        }

        this.relInfo = relInfo;
    }

    RelInformation getRelInformation() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getRelInformation(), return:" + relInfo + ")");
        }

        return relInfo;
    }

    // Equal when class ids and roles on both sides match
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(getClass())) {
            RelInformation oRelInfo = ((PersistentRelInformation) obj).relInfo;
            return relInfo.getFromClassId() == oRelInfo.getFromClassId()
                    && relInfo.getToClassId() == oRelInfo.getToClassId()
                    && relInfo.getFromRole().equals(oRelInfo.getFromRole())
                    && relInfo.getToRole().equals(oRelInfo.getToRole());
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Uses only the from role; equal instances always share it, so this agrees with equals,
        // though rels differing only in class ids or to role hash alike.
        return this.relInfo.getFromRole().hashCode();
    }

    public String toString() {
        return relInfo.toString();
    }
}
