package com.brivelio.ta.bo;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Object for holding a list of shared classes as configured in the
 * SHARED_CLASS_IDS internal primitive element of kernel.xml
 */
final class SharedClasses {
    /** Logger instance for this class */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SharedClasses.class.getName()));

    /** Set of Integer values of classIds  */
    private Set<Integer>   values      = new HashSet<Integer>();
    /** list of Integers containing classId values ranges <low1, high1, low2, high2..>  */
    private List<Integer>  valueRanges = new ArrayList<Integer>();
    /** true if all classes are to be cached in shared boe cache */
    private boolean        allClasses  = false;
    /** true if no classes are to be cached in shared boe cache, operating as if only local cache in operation */
    private boolean        noClasses   = false;

    /** The separator for or'ing individual class id's */
    static final String SEPARATOR   = ",";
    /** The separator as a char */    
    static final char CHAR_SEPARATOR   = ',';

    /** The range separator for combing low and high class id values */
    static final String RANGE       = "-";

    /** The '"*"' character constant indicating that all class id's are to be cached in shared BOE cache. */
    static final String ALL         = "*";

    /** The '""' indicating no class id's are to be cached in shared BOE cache.
        Shared BOE cache will operate as if it is not in existence and everything will be cached in local BOE cache */
    static final String NONE        = "";

    /** private constructor, prevent use of this constructor */
    private SharedClasses() {;}

    /**
     * Constructor that builds the shared class internal structure from the passed varying formatted
     * string
     *
     * @param sharedClasses the parse string
     */
    SharedClasses(String sharedClasses) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>BusinessEntityManagerImpl.SharedClasses(sharedClasses=" + sharedClasses +")");
        }
        // The input is trimmed first, so a value made only of whitespace is treated as the empty
        // NONE setting. A null argument throws NullPointerException here.
        sharedClasses = sharedClasses.trim();
        try {
            // "*" takes precedence over every other form. The check is an exact match after
            // trimming, so "*,5" goes on to be parsed as numbers and fails.
            if (sharedClasses.equals(ALL)) {
                allClasses = true;          // All classes are to be shared
            } else if (sharedClasses.equals(NONE)) {
                noClasses = true;          // No classes cached in shared BOE cache, everything cached in local
            } else {
                // Scan the passed value picking out the values or ranges
                StringTokenizer parser = new StringTokenizer(sharedClasses, SEPARATOR);
                while (parser.hasMoreTokens()) {
                    String token = parser.nextToken().trim();
                    StringTokenizer parser2 = new StringTokenizer(token, RANGE);
                    // A token made of exactly two parts separated by "-" becomes an inclusive
                    // range; "10-20" adds 10 and 20 to the range list. Any other shape is parsed
                    // as a single id, so "1-2-3" throws NumberFormatException.
                    if (parser2.countTokens() == 2) {
                        Integer lowInt  = new Integer(parser2.nextToken().trim());
                        Integer highInt = new Integer(parser2.nextToken().trim());
                        valueRanges.add(lowInt);
                        valueRanges.add(highInt);
                    } else {
                        values.add(new Integer(token));
                    }
                }
            }
        } catch (NumberFormatException e) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("*WARNING: SharedClasses invalid configuration, shared BOE cache NOT in operation: "+sharedClasses);
            }
            // A single bad number turns sharing off completely. Values and ranges parsed before
            // the error are still held but are no longer consulted.
            noClasses = true;
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<BusinessEntityManagerImpl.SharedClasses(), value="+toString());
        }
    }

    /**
     * Return boolean indicating whether the passed class id is in the shared class list or not.
     *
     * @param value  the class id to be checked
     *
     * @return       boolean indicating if the class is to be cached in shared cache (true) or not
     */
    boolean isClassInShared(final int value) {
        // allClasses is tested before noClasses, so the "*" setting wins.
        if (allClasses == true) return true;
        if (noClasses) return false;
        if (values.contains(new Integer(value))) return true;
        // Drop through, need to check the range values
        int lowVal  = 0;
        int highVal = 0;
        // valueRanges always holds pairs, so i+1 is always a valid index. A range given high value
        // first, such as "20-10", never matches any id.
        for(int i=0; i<valueRanges.size(); i+=2) {
            lowVal  = valueRanges.get(i).intValue();
            highVal = valueRanges.get(i+1).intValue();
            if (value >= lowVal && value <= highVal) return true;
        }
        return false;
    }
    /**
     * Returns whether no classes are to be held in shared cache, in which case shared cache will be
     * bypassed (essentially shared cache will operate as if it is not present.
     *
     * @return boolean indicating if operating single cache 
     */
    boolean isNoClassesInShared() {
        return noClasses;
    }

    /**
     * Return the object in its string form as would be viewed in the kernel.xml file (return form also ignores
     * the format the object was created with e.g. list of values etc.)
     *
     * @return the object in parseable String form.
     */
    @Override
    public String toString() {
        // The output puts single ids first, in HashSet order, and ranges after them, so it may not
        // match the order of the original input string.
        if (allClasses) {
            return ALL;
        } else if (noClasses) {
            return NONE;
        }

        StringBuffer sb  = new StringBuffer();
        String       sep = "";

        Iterator iter = values.iterator();
        while (iter.hasNext()) {
            sb.append(sep + iter.next());
            sep = SEPARATOR;
        }
        int lowVal  = 0;
        int highVal = 0;
        for(int i=0; i<valueRanges.size(); i+=2) {
            lowVal  = valueRanges.get(i).intValue();
            highVal = valueRanges.get(i+1).intValue();
            sb.append(sep + lowVal + RANGE + highVal);
            sep = SEPARATOR;
        }
        return sb.toString();
    }
}
