package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.kernel.TaException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * A collection of BrivelioCode enum class ids created from a list of class id ranges read in from the
 * configuration file.
 *  
 */
public final class ClassIdCollection {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ClassIdCollection.class
        .getName()));

    /** The set of class ids held in the collection. */
    private Set allValues = new HashSet();

    /** A list detailing any ranges of class ids. */
    private List valueRanges = new ArrayList();

    /** Flag detailing whether all class ids are held in the collection. */
    private boolean allClasses = false;
    private boolean noClasses = false;

    public static final String SEPARATOR = ",";
    public static final char CHAR_SEPARATOR = ',';
    public static final String RANGE = "-";
    public static final String ALL = "*";
    public static final String NONE = "";

    private ClassIdCollection() {
    } // no default constructor

    /**
     * Constructor given a string of class ids separated with commas.
     * 
     * @param classIds
     */
    public ClassIdCollection(String classIds) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>ClassIdCollection(classIds=" + classIds + ")");
        }

        // A null argument fails here with a NullPointerException, outside the try below, so it is
        // never reported as BO_SET_BAD_CLASSID.
        classIds = classIds.trim();
        try {
            // An empty or all-blank string selects no classes. allValues stays empty, so
            // containsClassId returns false for every id.
            if (classIds.equals(NONE)) { // no classes, so just return
                noClasses = true;
            }
            else if (classIds.equals(ALL)) {
                // "*" takes a snapshot of the class ids known to the class information manager at
                // construction time. Classes registered afterwards are not in allValues, even
                // though toString still reports "*".
                allClasses = true;
                // Ta.getClassInformationManagerImpl() is called before instance(). Its return
                // value is ignored.
                Ta.getClassInformationManagerImpl();
                ClassInformationManagerImpl cimi = ClassInformationManagerImpl.instance();

                ConcurrentHashMap classInfos = cimi.getAllClassInformations();
                Iterator iter = classInfos.values().iterator();
                while (iter.hasNext()) {
                    ClassInformation ci = (ClassInformation) iter.next();
                    allValues.add(new Integer(ci.getClassId()));
                }
            }
            else {
                // Blank tokens are dropped by StringTokenizer, so "1,,2" yields only 1 and 2.
                // Surrounding spaces are trimmed per token below.
                StringTokenizer parser = new StringTokenizer(classIds, SEPARATOR);
                while (parser.hasMoreTokens()) {
                    String token = parser.nextToken().trim();
                    StringTokenizer parser2 = new StringTokenizer(token, RANGE);
                    // A token that splits on "-" into exactly two parts is an inclusive range:
                    // "10-12" adds 10, 11 and 12. If low is greater than high, no ids are added,
                    // but the bounds are still recorded. A token such as "1-2-3" falls to the
                    // single-value branch and fails to parse.
                    if (parser2.countTokens() == 2) {
                        Integer lowInt = new Integer(parser2.nextToken().trim());
                        Integer highInt = new Integer(parser2.nextToken().trim());
                        // valueRanges holds flat pairs, low then high, in input order.
                        valueRanges.add(lowInt);
                        valueRanges.add(highInt);
                        for (int i = lowInt.intValue(); i <= highInt.intValue(); i++) {
                            allValues.add(new Integer(i));
                        }
                    }
                    else {
                        // A leading minus gives a single token under the "-" split, so "-5" is
                        // parsed here as the integer -5.
                        allValues.add(new Integer(token));
                    }
                }
            }
        }
        catch (NumberFormatException e) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("*WARNING: ClassIdCollection invalid configuration: "
                    + classIds);
            }
            noClasses = true;
            LocalizedMessage lm = new LocalizedMessage("BO_SET_BAD_CLASSID",classIds);
            throw new TaException(lm);
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<ClassIdCollection(), value=" + this.toString());
            }
       

    }

    /**
     * Checks whether the collection contains the specified class id.
     * 
     * @param value
     * @return
     */
    public boolean containsClassId(int value) {
        return allValues.contains(new Integer(value));
    }

    /**
     * @return The string representation of the collection
     */
    public String toString() {
        // The "*" and empty flags take precedence over the stored ids. Otherwise ids come out in
        // HashSet order, not input order, and ranges are expanded.
        if (allClasses) {
            return ALL;
        }

        if (noClasses) {
            return NONE;
        }

        StringBuffer sb = new StringBuffer();
        String sep = NONE;
        Iterator iter = allValues.iterator();
        while (iter.hasNext()) {
            sb.append(sep + iter.next());
            sep = SEPARATOR;
        }

        return sb.toString();
    }

    /**
     * @return The string representation of all BrivelioCode classes in the collection
     */
    public String getAllClassIdsString() {
        StringBuffer sb = new StringBuffer();
        String sep = NONE;
        Iterator iter = allValues.iterator();
        while (iter.hasNext()) {
            sb.append(sep + iter.next());
            sep = SEPARATOR;
        }

        return sb.toString();
    }

    /**
     * This returns the internal set itself. Changes made by the caller change what containsClassId
     * reports.
     */
    public Set getAllClassIds() {
        return allValues;
    }

    public int size() {
        return allValues.size();
    }

}
