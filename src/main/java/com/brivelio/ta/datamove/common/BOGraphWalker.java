/*
 * Collects business objects into a data-move container by walking outward from root object ids
 * through their traversable relationships, one level at a time. populateDataMoveContainer runs a
 * breadth-first loop for each root and passes each non-excluded object to
 * addBusinessObjectAndReturnRelBOs, which adds it to the container and returns its related objects
 * as the next level. The container also acts as the visited set: an object already present yields
 * no neighbours, and this is what ends the walk on cycles. The container's data-move config
 * decides which relations are skipped, which related objects count as roots and which class ids
 * are vetoed.
 */
package com.brivelio.ta.datamove.common;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.security.SecurityUtils;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPrivilegeHolder;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public final class BOGraphWalker {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BOGraphWalker.class.getName()));

    /**
     * LOGGER traces method entry, while this logger records each per-object include or exclude
     * decision and the timer.
     */
    private static final Logger LOGGER_DATA_MOVE = Logger.getLogger(LogUtils.loggerNameDatamove(BOGraphWalker.class.getName()));

    /**
     * Given a list of excluded BOs and a list of root BOs this method will walk the graph of all
     * objects linked to the root BOs and add these objects to the DataMoveContainer passed in. The
     * excludeBOs list contains the BOs which should not be added to the dataMoveContainer.
     * 
     * This method is a graph walker and as such is 'impure' from a functional language standpoint
     * in that it uses side-effects. The dataMoveContainer object passed in is mutated and the call
     * returns void.
     */
    public static void populateDataMoveContainer(DataMoveContainer dataMoveContainer, Set<BusinessEntity> excludeBOs, Oid[] rootBoOids) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>populateDataMoveContainer(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ", Set excludeBOs="
                    + excludeBOs + ")");
        }

        String timerPopulateDataMoveContainer = "PopulateDataMoveContainer";
        // The Timer.stop call at the end of the method uses the same name and label, which pairs
        // it with this start.
        Timer.start(timerPopulateDataMoveContainer, LOGGER_DATA_MOVE, "Process BO Graph");

        // Builds a multi-line summary with the oid and class name of each excluded BO. This is
        // done only when info logging is on, because it iterates the whole set.
        if (LOGGER_DATA_MOVE.isInfoEnabled()) {

            StringBuffer logString = new StringBuffer(
                    "    >>populateDataMoveContainer(DataMoveContainer dataMoveContainer, Set<BusinessEntity> excludedBOs, Oid[] rootBoOids");
            logString.append(TextUtils.LS + "        dataMoveContainer=" + dataMoveContainer);

            logString.append(TextUtils.LS + "        excludedBOs=");

            Iterator<BusinessEntity> excludeBosIter = excludeBOs.iterator();

            while (excludeBosIter.hasNext()) {

                Oid oid = excludeBosIter.next().getOid();
                logString.append(TextUtils.LS + "            [" + oid + "] " + Factory.getBoClassName(oid.getClassId()));
            }

            logString.append(TextUtils.LS + "        rootBoOids=" + Arrays.toString(rootBoOids));

            logString.append(TextUtils.LS);
            LOGGER_DATA_MOVE.info(logString);
        }

        // Each root is walked on its own. An object reachable from more than one root is added
        // once, because the container rejects repeats, so a later root's walk stops wherever an
        // earlier walk already went.
        for (int i = 0; i < rootBoOids.length; i++) {

            BusinessEntity rootBO = (BusinessEntity) Factory.getObject(rootBoOids[i]);

            List<BusinessEntity> processingBOsList = new ArrayList<BusinessEntity>();
            processingBOsList.add(rootBO);
            // Each pass handles one level: processingBOsList holds the current frontier and
            // toProcessBOsList collects the next. Example: root A relates to B and C, and B
            // relates back to A. Pass 1 adds A and yields [B, C]. Pass 2 adds B and C and, if A is
            // not a config root, yields [A]. Pass 3 finds A already in the container, gets an
            // empty list, and the loop ends.
            do {
                int processingListSize = processingBOsList.size();

                List<BusinessEntity> processedBOsList = new ArrayList<BusinessEntity>();
                List<BusinessEntity> toProcessBOsList = new ArrayList<BusinessEntity>();

                for (int j = 0; j < processingListSize; j++) {

                    BusinessEntity thisBO = processingBOsList.get(j);

                    // Exclusion is checked here, not when related objects are gathered, so an
                    // excluded object can enter a frontier but is never added or expanded. The
                    // same check applies to the root itself.
                    if (!excludeBOs.contains(thisBO)) {

                        List<BusinessEntity> thisRelList = addBusinessObjectAndReturnRelBOs(thisBO, dataMoveContainer, excludeBOs);
                        toProcessBOsList.addAll(thisRelList);

                    } else {

                        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
                            LOGGER_DATA_MOVE.info("        excluding BO [" + thisBO.getOid() + "] "
                                    + Factory.getBoClassName(thisBO.getClassId()) + " as is in excludeBOs collection");
                        }

                    }

                    processedBOsList.add(thisBO);
                }

                // removeAll drops every element equal to one processed in this pass. The check
                // that follows expects the frontier to be empty before it is replaced.
                processingBOsList.removeAll(processedBOsList);
                if (processingBOsList.size() > 0) {
                    // shouldn't have any BO left in this list by now
                    throw new DataMoveException(new LocalizedMessage("DM_INVALID_USAGE", "processingBOsList.size()>0" + processingBOsList));
                }

                // new processing list
                processingBOsList = new ArrayList<BusinessEntity>();
                // The next frontier may hold duplicates or objects added earlier. Because
                // addBusinessObject returns false for those, they are not expanded again.
                processingBOsList.addAll(toProcessBOsList);
            }

            while (processingBOsList.size() > 0);
        }

        Timer.stop(timerPopulateDataMoveContainer, LOGGER_DATA_MOVE, "Process BO Graph");
    }

    /**
     * Adds the bo to the dataMoveContainer and, if it was newly added, returns a list of the BOs
     * in its traversable, non-excluded relationships.
     */
    private static List<BusinessEntity> addBusinessObjectAndReturnRelBOs(BusinessEntity bo, DataMoveContainer dataMoveContainer,
            Set<BusinessEntity> excludeBOs) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addBusinessObjectAndReturnRelBOs(BusinessEntity bo=" + bo + ", DataMoveContainer dataMoveContainer="
                    + dataMoveContainer + ")");
        }

        // Returned empty when the object is a link to or from an excluded holder, or when the
        // container already held the object.
        List<BusinessEntity> relBOs = new ArrayList<BusinessEntity>();

        // a PrivHolderLink to or from an excluded holder is excluded from the walk as well
        if (bo instanceof OSPrivilegeHolderLink) {
            // Only the first entry of each holder relation is compared, and an empty side counts
            // as not excluded. A link that matches is neither added to the container nor expanded.
            OSPrivilegeHolderLink osPrivHdrLnk = (OSPrivilegeHolderLink) bo;
            boolean userToSide = false;
            boolean userFromSide = false;
            if (osPrivHdrLnk.getToHolder().size() > 0) {
                userToSide = excludeBOs.contains(osPrivHdrLnk.getToHolder().get(0));
            }
            if (osPrivHdrLnk.getFromHolder().size() > 0) {
                userFromSide = excludeBOs.contains(osPrivHdrLnk.getFromHolder().get(0));
            }
            if (userToSide || userFromSide) {
                return relBOs;
            }
        }

        // The return value also serves as the visited check. False means the object was added
        // earlier, so its relations were already gathered and are not returned a second time.
        boolean boNewlyAdded = dataMoveContainer.addBusinessObject(bo);
        if (boNewlyAdded) {

            ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            ClassInformation ci = cim.getClassInformation(bo.getClassId());

            if (LOGGER_DATA_MOVE.isInfoEnabled()) {
                LOGGER_DATA_MOVE.info("        addBusinessObjectAndReturnRelBOs(...) BO=[" + bo.getOid() + "] "
                        + Factory.getBoClassName(bo.getClassId()));
            }

            List relInfos = ci.getRelInformations();
            for (int i = 0; i < relInfos.size(); i++) {

                RelInformation relInfo = (RelInformation) relInfos.get(i);

                // Computed before the traversable check, but it is only consulted for traversable
                // relations.
                boolean relInfoExcluded = dataMoveContainer.getDataMoveConfig().isRelExcluded(relInfo);

                // Non-traversable relations are ignored entirely: they are neither loaded nor
                // followed.
                if (relInfo.isTraversable()) {

                    String relName = relInfo.getThisSideRole();
                    Rel<BusinessEntity> rel = RelRef.create(bo.ref(), relName);
                    // Calling size loads the relation's contents even when the relation turns out
                    // to be excluded below. Relations owned by an OSLimit are not loaded at this
                    // point.
                    if (!(rel.getOwner() instanceof OSLimit)) {
                        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
                            LOGGER_DATA_MOVE.info("        Rel is faulted for BOs [" + rel.getOwnerOid() + "]");
                        }

                        // fault the rel in
                        rel.size();
                    }

                    if (relInfoExcluded) {

                        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
                            LOGGER_DATA_MOVE.info("        Rel is excluded in dataMoveConfig.isRelExcluded(), not processing BOs in Rel [" + bo.getOid()
                                    + "]" + Factory.getBoClassName(bo.getClassId()) + "->" + relName);
                        }

                    } else {

                        boolean dontExportedUser = false;
                        // when class id 1000 is vetoed, only the non-OS users of a limit's
                        // privileges rel are followed
                        List<Integer> boVetoByClassIds = dataMoveContainer.getDataMoveConfig().getBoVetoByClassId();
                        // True only when the config has a veto list and that list contains the
                        // OSUser class id. A null list means no veto.
                        dontExportedUser = (boVetoByClassIds != null && boVetoByClassIds
                                .contains(OSUser.CLASSID));

                        // Under that veto, the holders of a limit's privileges relation come from
                        // SecurityUtils rather than from the relation itself. Every other relation
                        // takes the else branch and is read entry by entry.
                        if (dontExportedUser && (rel.getOwner() instanceof OSLimit && rel.getName().equals("privileges"))) {

                            OSLimit limit = (OSLimit) rel.getOwner();
                            Iterator<OSPrivilegeHolder> iter = SecurityUtils.getNonOSUsersInPrivilegesRel(limit).iterator();

                            if (iter != null) {
                                while (iter.hasNext()) {
                                    OSPrivilegeHolder osPrivilegeHolder = iter.next();

                                    // Holders that the config marks as root business objects are
                                    // left out of the next level.
                                    boolean relBoRoot = dataMoveContainer.getDataMoveConfig().isRootBusinessObject(osPrivilegeHolder.getOid());
                                    if (!relBoRoot) {
                                        relBOs.add(osPrivilegeHolder);
                                    }
                                }
                            }
                        } else {
                            for (int j = 0; j < rel.size(); j++) {

                                BusinessEntity relBO = rel.get(j);

                                // Related objects that the config marks as root business objects
                                // are not added to the next level, so the walk does not continue
                                // into them from this owner.
                                boolean relBoRoot = dataMoveContainer.getDataMoveConfig().isRootBusinessObject(relBO.getOid());
                                if (!relBoRoot) {
                                    relBOs.add(relBO);
                                    if (LOGGER_DATA_MOVE.isInfoEnabled()) {

                                        // Used only to tag the log line with "root" when the
                                        // owning object is itself a config root.
                                        boolean relOwnerIsRootBo = dataMoveContainer.getDataMoveConfig().isRootBusinessObject(bo.getOid());
                                        String isRootBo = "";
                                        if (relOwnerIsRootBo) {
                                            isRootBo = "root";
                                        }
                                        String boClassName = Factory.getBoClassName(bo.getClassId());
                                        String relBOClassName = Factory.getBoClassName(relBO.getClassId());

                                        LOGGER_DATA_MOVE.info("        including Rel BO [" + relBO.getOid() + "] " + relBOClassName
                                                + " as is in non-excluded Rel of owner BO (" + isRootBo + ") [" + bo.getOid() + "] "
                                                + boClassName + "->" + rel.getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This list may still contain excluded objects; the caller filters them against excludeBOs
        // before adding anything.
        return relBOs;
    }

}
