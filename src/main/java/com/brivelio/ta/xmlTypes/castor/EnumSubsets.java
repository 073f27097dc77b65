/*
 * An ordered list of subset names, added one at a time.
 */
package com.brivelio.ta.xmlTypes.castor;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of enum subsets.
 */
public class EnumSubsets {
    private final List<String> subset = new ArrayList<String>();

    public String[] getSubset() { return subset.toArray(new String[0]); }
    /**
     * This reads the live list. Valid indexes run from 0 to getSubsetCount() - 1, and any other
     * index throws ArrayList's IndexOutOfBoundsException.
     */
    public String getSubset(int index) { return subset.get(index); }
    public int getSubsetCount() { return subset.size(); }
    public void addSubset(String value) { subset.add(value); }
}
