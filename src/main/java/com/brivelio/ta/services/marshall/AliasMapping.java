package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A one to one mapping between Oid values held in the local container
 * and corresponding Aliases which represent those objects to the remote container.
 */
public class AliasMapping {

    /**
     * Initialised with a map from Alias values to BusinessEntityRef.
     * Note that this map will be iterated for aliases and the BusinessEntityRef
     * returns for the local Oid values denoted by those aliases.
     */
    AliasMapping(Map incomingToLocalRef) {
        if (logger.isDebugEnabled()) {
            logger.info(
                    ">> Ctr AliasMapping (Map = "
                    + incomingToLocalRef
                    + ")");
        }
        // The alias map is built once here and is not changed afterwards by this class.
        prepareAliasMap(incomingToLocalRef);
    }

    /**
     * Returns Oid corresponding to local Oid received.
     * Typically this will return an Alias.
     * If there is no alias mapping then this will return null.
     */
    Oid getAlias(Oid localOid) {
        // The lookup wraps the Oid in an OidKey, so it matches on Oid.equals and hashCode. It
        // returns null when no alias was recorded.
        Oid retOid = (Oid)aliasMap.get(new OidKey(localOid));
        if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return getAlias() : " + retOid);
        }

        return retOid;
    }

    private void prepareAliasMap(Map incomingToLocalRef) {
        if (logger.isDebugEnabled()) {
            logger.debug(
                    ">> prepareAliasMap(Map ="
                    + incomingToLocalRef
                    + ")");
        }

        // This inverts the incoming map into local Oid -> alias. A transient local Oid is always
        // mapped. A persistent one is mapped only when the alias differs from it, so an identical
        // pair adds no entry and getAlias returns null.
        aliasMap = new java.util.HashMap();
        Set aliasSet = incomingToLocalRef.keySet();
        Iterator iter = aliasSet.iterator();
        while (iter.hasNext()) {
            // Keys must be Oid and values BusinessEntityRef, or a ClassCastException follows. A
            // null value fails on getOid. When two aliases point at the same local Oid, the one
            // iterated last wins, and HashMap order is unspecified.
            Oid key = (Oid) iter.next();
            BusinessEntityRef boRef = (BusinessEntityRef) incomingToLocalRef.get(key);
            Oid local = boRef.getOid();

            if(local.isTransient()) {
                aliasMap.put(new OidKey(local), key);
            } else {
                if(!key.equals(local)) {
                    aliasMap.put(new OidKey(local), key);
                }
            }
        }
    }

    /**
     * An Map from a locally held Oid, to the Alias Oid values used to
     * represent that same object remotely
     */
    private HashMap aliasMap;


    @Override
	public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb
        .append(" aliasMap:").append(aliasMap);

        return sb.toString();
    }

    static final Logger logger =
            Logger.getLogger(
                    LogUtils.loggerName(
                            AliasMapping.class.getName()));
}
