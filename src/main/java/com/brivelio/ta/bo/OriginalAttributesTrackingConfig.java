/*
 * Keeps a process-wide set of classIds in a static concurrent map whose key and value are the same
 * Integer, and answers isTracking by key lookup. initTrackOriginalAttributes loads it once from
 * the TrackOriginalAttributes property domain. It first adds the track list with subtypes, then
 * removes each do-not-track id with its subtypes, so exclusions override inclusions. The add and
 * remove helpers expand a classId to its derived classes through the class information manager of
 * Ta. setClasses clears the map before adding. clear does not reset the load flag, so a later init
 * call will not reload the properties.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.ClassIdCollection;
import com.brivelio.ta.util.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the classIds whose original attributes are tracked.<br>
 * Configured in the application properties under the domain
 * TrackOriginalAttributes:
 * <ul>
 * <li>TrackTheseClassIds: classIds to track; their subtypes are added too.
 * <li>DoNotTrackTheseClassIds: classIds that are removed again afterwards,
 * together with their subtypes.
 * </ul>
 */
public final class OriginalAttributesTrackingConfig
{
    
    private static final org.apache.log4j.Logger logger = Logger
    .getLogger(LogUtils.loggerName(OriginalAttributesTrackingConfig.class
                    .getName()));

    /**
     * Contains the classIds that need Original_Attribute Tracking turned on
     */
    private static final java.util.Map<Integer, Integer> CLASSES_CHANGED =
        new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();

    /**
     * Property keys read from the TrackOriginalAttributes domain; each value is parsed by
     * ClassIdCollection.
     */
    private static final String TRACKTHESECLASSIDS = "TrackTheseClassIds";

    private static final String DONOTTRACKTHESECLASSIDS =
        "DoNotTrackTheseClassIds";

    /**
     * Becomes true only at the end of a first load that completes without throwing; if reading or
     * class lookup throws, it stays false and the next call loads again.
     */
    private static boolean initTrackChangesMap = false;

    private OriginalAttributesTrackingConfig()
    {
    }

    /**
     * Initialize the classes whose attribute changes are to be tracked. 
     * Retrieved from the application properties and added to
     * a static map of classIds<br>
     * See the class comment for more detail
     */
    public static void initTrackOriginalAttributes() throws TaException
    {
        if (logger.isInfoEnabled()) {
            logger.info(">>initTrackOriginalAttributes()");
            // size() logs its own INFO line as well, so this block writes three entries.
            logger.info("Total number of classIds to be tracked: " + size());
        }

        if (!initTrackChangesMap) {
            String listenerCategory = "TrackOriginalAttributes";

            ApplicationPropertyReader reader =
                ApplicationPropertyReader.getReader();
            String trackTheseClassIds =
                reader.getString(listenerCategory, TRACKTHESECLASSIDS, "");
            String doNotTrackTheseClassIds =
                reader.getString(listenerCategory, DONOTTRACKTHESECLASSIDS, "");

            if (logger.isInfoEnabled()) {
                logger.info("Track these classIds: <" + trackTheseClassIds
                        + ">");
            }
            addClasses(new ClassIdCollection(trackTheseClassIds));

            if (logger.isInfoEnabled()) {
                logger.info("Do not track these classIds: <"
                        + doNotTrackTheseClassIds + ">");
            }
            // Removal runs after all additions, so an id in both lists ends up untracked. For
            // example, tracking 10 with derived 11 and 12, then excluding 11, leaves 10 and 12.
            ClassIdCollection cit =
                new ClassIdCollection(doNotTrackTheseClassIds);

            /*
             * Loop through the keys removing them from the map
             */
            Set allClassIds = cit.getAllClassIds();
            Iterator iter = allClassIds.iterator();

            int j = 0;

            while (iter.hasNext()) {
                // Each element is rebuilt from its string form, so it must print as a decimal
                // integer or a NumberFormatException ends the load before the flag is set.
                Integer innerClassId = new Integer(iter.next().toString());

                // removeClass always drops the derived classes too, whatever flag was used when
                // they were added.
                removeClass(innerClassId);

                j++;
            }

            initTrackChangesMap = true;
        }

        if (logger.isInfoEnabled()) {
            logger.info("Total number of classIds to be tracked: " + size());
            logger.info("<<initTrackOriginalAttributes()");
        }
    }

    /**
     * The overloads without a flag default includeChildren to true.
     */
    public static void addClass(int classId)
    {
        addClass(new Integer(classId), true);
    }

    public static void addClass(int classId, boolean includeChildren)
    {
        addClass(new Integer(classId), includeChildren);
    }

    public static void addClass(Integer classId)
    {
        addClass(classId, true);
    }

    public static void addClass(Integer classId, boolean includeChildren)
    {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>addClass(String " + classId + ", boolean "
                    + includeChildren + ")");
        }

        // The value duplicates the key because getClasses reads the values; re-adding an id just
        // overwrites the same entry.
        CLASSES_CHANGED.put(classId, classId);

        if (includeChildren) {
            // The derived ids come from the class information for classId, and each element is
            // converted through its string form.
            List allDerived =
                Ta
                                .getClassInformationManagerImpl()
                                .getClassInformation(classId)
                                .getAllDerived();

            int size1 = allDerived.size();

            // Subtypes are stored as ordinary entries with no link to their parent. Removing the
            // parent also removes them, but removing one subtype leaves the parent tracked.
            for (int i = 0; i < size1; i++) {
                Integer subClassId = new Integer(allDerived.get(i).toString());

                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("Adding subClassId: " + subClassId + ")");
                }

                CLASSES_CHANGED.put(subClassId, subClassId);
            }
        }

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<addClass");
        }
    }

    /**
     * Adds the classIds of the collection, including their subtypes
     * @param coll the classIds to add
     */
    public static void addClasses(ClassIdCollection coll)
    {
        addClasses(coll, true);
    }

    /**
     * Adds the classIds of the collection
     * @param coll the classIds to add
     */
    public static void addClasses(ClassIdCollection coll,
                                  boolean includeChildren)
    {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>addClass(ClassIdCollection ["
                    + coll.getAllClassIdsString() + "], boolean "
                    + includeChildren + ")");
        }

        Set allClassIds = coll.getAllClassIds();
        Iterator iter = allClassIds.iterator();

        int j = 0;

        while (iter.hasNext()) {
            // Same string-to-Integer conversion as in init, so non-numeric entries throw here.
            Integer innerClassId = new Integer(iter.next().toString());

            addClass(innerClassId, includeChildren);

            j++;
        }

    }

    public static void addClasses(int[] classIds)
    {
        addClasses(classIds, true);
    }

    /**
     * Each id triggers its own subtype lookup when includeChildren is true; duplicate ids are
     * harmless.
     */
    public static void addClasses(int[] classIds, boolean includeChildren)
    {
        int i;

        for (i = 0; i < classIds.length; i++) {
            addClass(new Integer(classIds[i]), includeChildren);
        }
    }

    /**
     * Unlike addClasses, this defaults includeChildren to false, so the set becomes exactly the
     * given ids.
     */
    public static void setClasses(int[] classIds)
    {
        setClasses(classIds, false);

    }

    public static void setClasses(int[] classIds, boolean includeChildren)
    {
        // Clearing first drops ids that are not in the new array; other threads calling isTracking
        // may briefly see an empty or partial set.
        clear();
        addClasses(classIds, includeChildren);
    }

    public static boolean isTracking(int classId)
    {
        return isTracking(new Integer(classId));
    }

    public static boolean isTracking(Integer classId)
    {
        return CLASSES_CHANGED.containsKey(classId);
    }

    public static void clear()
    {
        CLASSES_CHANGED.clear();
    }

    public static int size()
    {
        // Logs at INFO on every call, including the calls made from init.
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<size(), size=" + CLASSES_CHANGED.size());
        }

        return CLASSES_CHANGED.size();
    }

    /**
     * @return classIds as int[]
     */
    public static int[] getClasses()
    {
        int size = CLASSES_CHANGED.size();
        int[] retArr = new int[size];
        // The array follows the map's iteration order, not the order in which ids were added.
        Iterator<Integer> iter = CLASSES_CHANGED.values().iterator();
        int i = 0;

        while (iter.hasNext()) {
            retArr[i++] = iter.next();
        }

        return retArr;
    }

    public static void removeClass(int classId)
    {
        removeClass(new Integer(classId));
    }

    /**
     * There is no includeChildren flag here: every removal takes all derived classes with it.
     */
    public static void removeClass(Integer classId)
    {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>removeClass(String classId = " + classId + ")");
        }

        CLASSES_CHANGED.remove(classId);

        // The subtype lookup runs even if classId was never tracked, so removing an unknown id
        // still queries the class information.
        List allDerived =
            Ta
                            .getClassInformationManagerImpl()
                            .getClassInformation(classId)
                            .getAllDerived();

        int size = allDerived.size();

        for (int i = 0; i < size; i++) {
            Integer subClassId = new Integer(allDerived.get(i).toString());

            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("Removing subClassId: " + subClassId + ")");
            }

            CLASSES_CHANGED.remove(subClassId);
        }

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<removeClass");
        }
    }

}
