/*
 * Holds one many-to-many relation link as a directed pair of oids, each with its partition ID. The
 * constructor puts the owner and related arguments in from/to order according to which side the
 * owner is on. The getters only log and return those fields. Equality compares the two oids,
 * hashing uses only the from oid, and partition IDs never affect either.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for storing other oid-relation oid mapping
 */
class MMRelEntry
{
    /** logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(MMRelEntry.class.getName()));

    /**
     * Assigned only in the constructor; the class has no setters, so an entry's ends never change
     * after construction.
     */
    private Oid fromOid;
    private Oid toOid;
    private int fromPartitionID;
    private int toPartitionID;

    /**
     * Only an exact match with RelInformation.FROM keeps the argument order; every other side
     * value takes the swapped branch.
     */
    MMRelEntry(int side, Oid ownerOid, Oid relOid, int ownerPartitionID, int relPartitionID)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>MMRelEntry(int side=" + side + ",Oid ownerOid=" + ownerOid + ",Oid relOid=" + relOid
                        + ", int ownerPartitionID=" + ownerPartitionID + ", relPartitionID=" + relPartitionID + ")");
        }

        // side 8: the owner is the "from" end of the relation, otherwise the ends are swapped
        if (side == RelInformation.FROM)
        {
            fromOid = ownerOid;
            toOid = relOid;
            fromPartitionID = ownerPartitionID;
            toPartitionID = relPartitionID;
        }
        else
        {
            // Example: side not FROM, owner A in partition 1, related B in partition 2 gives
            // from=B/2, to=A/1.
            fromOid = relOid;
            toOid = ownerOid;
            fromPartitionID = relPartitionID;
            toPartitionID = ownerPartitionID;
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<MMRelEntry()" + ",return: fromOid=" + fromOid + ", toOid=" + toOid + ", fromPartitionID="
                        + fromPartitionID + ", toPartitionID=" + toPartitionID);
        }
    }

    public Oid getFromOid()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getFromOid(),return:" + fromOid);
        }

        return fromOid;
    }

    public Oid getToOid()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getToOid(),return:" + toOid);
        }

        return toOid;
    }

    public int getFromPartitionID()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getFromPartitionID(),return:" + fromPartitionID);
        }

        return fromPartitionID;
    }

    public int getToPartitionID()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getToPartitionID(),return:" + toPartitionID);
        }

        return toPartitionID;
    }

    /**
     * Two entries are equal when both their from and to oids are equal.
     *
     * @param obj the object to compare with
     * @return true if equal
     */
    public boolean equals(Object obj)
    {
        boolean rv = false;

        if (obj != null)
        {
            // Requires the exact same runtime class, so an instance of a subclass never equals an
            // MMRelEntry.
            if (obj.getClass().equals(this.getClass()))
            {
                MMRelEntry re = (MMRelEntry) obj;
                // Partition IDs are ignored, so two links between the same oids in the same
                // direction are equal even if their partitions differ. Both oids on this side must
                // be non-null.
                rv = fromOid.equals(re.fromOid) && toOid.equals(re.toOid);
            }
        }

        return rv;
    }

    /**
     * @return hash code of the from oid
     */
    public int hashCode()
    {
        // Agrees with equals, since equal entries share fromOid. Links from one oid to several
        // targets share a hash bucket but stay distinct.
        return fromOid.hashCode();
    }

    public String toString()
    {
        return "MMRelEntry - fromOid: " + fromOid + ", toOid: " + toOid + ", fromPartitionID: " + fromPartitionID
               + ", toPartitionID: " + toPartitionID;
    }
}
