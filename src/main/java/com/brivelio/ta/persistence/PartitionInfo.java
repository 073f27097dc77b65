/*
 * Holds one context's partition state. The default partition and the access-all flag are fixed
 * from the user's groups, while the active partition and the read-restricted flag change as the
 * context switches partitions. A new instance starts on its default partition, with reads
 * restricted unless the user can access all partitions, and resetToDefault restores exactly that
 * state.
 */
package com.brivelio.ta.persistence;

import java.io.Serializable;

public class PartitionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int defaultPartitionID;
    private int activePartitionID;
    private final boolean accessAll;
    private boolean readRestricted;

    /**
     * For example, (4, false) gives active partition 4 with reads restricted, and (4, true) gives
     * active partition 4 with reads unrestricted.
     */
    protected PartitionInfo(int defaultPartitionID, boolean accessAll) {
        this.defaultPartitionID = defaultPartitionID;
        this.activePartitionID = defaultPartitionID;
        this.accessAll = accessAll;
        this.readRestricted = !accessAll;
    }

    public int getActivePartitionID() {
        return activePartitionID;
    }

    public void setActivePartitionID(int activePartitionID) {
        this.activePartitionID = activePartitionID;
    }

    public boolean isReadRestricted() {
        return readRestricted;
    }

    public void setReadRestricted(boolean readRestricted) {
        this.readRestricted = readRestricted;
    }

    public int getDefaultPartitionID() {
        return defaultPartitionID;
    }

    public boolean isAccessAll() {
        return accessAll;
    }

    /**
     * Restores the constructor's starting state; the fixed fields are never changed.
     */
    public void resetToDefault() {
        setActivePartitionID(defaultPartitionID);
        setReadRestricted(!accessAll);
    }

    @Override
    public String toString() {
        return "PartitionInfo [defaultPartition=" + defaultPartitionID + ", activePartition=" + activePartitionID + ", accessAll="
                + accessAll + ", readRestricted=" + readRestricted + "]";
    }
}
