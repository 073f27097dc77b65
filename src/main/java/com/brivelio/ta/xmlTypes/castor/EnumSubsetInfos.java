/*
 * An insertion-ordered list of subset descriptions that only grows. Duplicates and null are
 * accepted, and each getSubsetInfo call returns a new array.
 */
package com.brivelio.ta.xmlTypes.castor;

import java.util.ArrayList;
import java.util.List;

/**
 * Descriptions of the subsets of an enum domain.
 */
public class EnumSubsetInfos {
    private final List<EnumSubsetInfo> subsetInfo = new ArrayList<EnumSubsetInfo>();

    public EnumSubsetInfo[] getSubsetInfo() { return subsetInfo.toArray(new EnumSubsetInfo[0]); }
    public void addSubsetInfo(EnumSubsetInfo value) { subsetInfo.add(value); }
}
