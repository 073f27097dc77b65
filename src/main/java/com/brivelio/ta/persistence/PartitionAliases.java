/*
 * Caches, per partition ID, the partition IDs that a partitioned query may read, and renders them
 * as an SQL IN clause. The list is the shared partition first, then the partition itself, then its
 * alias IDs. getInClauseForPartition goes through getAliasesForPartition, which fills the cache on
 * first request via refreshAliasesForPartition. The static map is shared by the single enum
 * constant and every caller, so alias changes reach queries only after refreshAliasesForPartition
 * or clear.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.security.bo.OSPartition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum PartitionAliases {

    CACHE;

    /**
     * Partition ID to its alias list, as built by refreshAliasesForPartition.
     */
    private static final Map<Integer, List<Integer>> lookup = new ConcurrentHashMap<Integer, List<Integer>>();

    private static final String EMPTY = "";
    private static final String OPEN = "IN (";
    private static final String CLOSE = ")";
    private static final String SEP = ",";

    // Builds the IN clause from the cached aliases of the partition
	public String getInClauseForPartition(OSPartition partition) {
	    List<Integer> aliases = getAliasesForPartition(partition);
        StringBuilder value = new StringBuilder(OPEN);
        Iterator<Integer> it = aliases.iterator();
        while (it.hasNext()) {
            // The separator is appended only while another element follows, so aliases [0, 5, 7]
            // give "IN (0,5,7)".
            value.append(it.next()).append(it.hasNext() ? SEP : EMPTY);
        }
        value.append(CLOSE);
        return value.toString();
	}

	public List<Integer> getAliasesForPartition(OSPartition partition) {
	    int partitionID = partition.getId();

	    // A partition seen for the first time is computed and stored here, so later calls reuse
	    // the stored list.
	    if (!lookup.containsKey(partitionID)) {
	        refreshAliasesForPartition(partition);
	    }

	    return lookup.get(partitionID);
	}

	public void refreshAliasesForPartition(OSPartition partition) {
	    int partitionID = partition.getId();

        // Determine aliases for this partition
        List<Integer> aliases = new ArrayList<Integer>();
        // The shared partition always comes first, so system-owned rows stay visible from every
        // partition.
        aliases.add(PartitionFacade.SHARED_PARTITION);
        aliases.add(partitionID);
        aliases.addAll(partition.getAliasIDs());
        lookup.put(partitionID, aliases);
	}

	public void clear() {
	    lookup.clear();
	}

	@Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
        for (Integer key : lookup.keySet()) {
            builder.append("Partition ");
            builder.append(key);
            builder.append(" => Aliases ");
            builder.append(lookup.get(key));
            builder.append('\n');
        }
        return builder.toString();
    }
}
