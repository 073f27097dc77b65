package com.brivelio.ta.datamove.exp;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.SecurityRelInfo;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.security.SecurityUtils;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p/>
 * SecurityBOAssociationsExport export Security Business Objects associated with Business Objects that exported
 * according to {@link SecurityRelInfo}s..
 * <p/>
 *
 * @see com.brivelio.ta.datamove.SecurityRelInfo
 */
public class SecurityBOAssociationsExport {

    /**
     * The class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SecurityBOAssociationsExport.class
            .getName()));

    private static final Logger LOGGER_DATA_MOVE = Logger.getLogger(LogUtils
            .loggerNameDatamove(SecurityBOAssociationsExport.class.getName()));

    /**
     * Updates {@link DataMoveContainer} with Business Objects associated with Business Objects that exported
     * according to {@link SecurityRelInfo}s.
     *
     * @param dataMoveContainer {@link DataMoveContainer} to update.
     */
    static void processOnExport(DataMoveContainer dataMoveContainer) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>updateWithSecurityAssociationsBOs(DataMoveContainer dataMoveContainer)");
        }
        String securityAssociationsExport = "SecurityAssociationsExport";
        // The timer is always started and stopped with the same name, even when no security rels
        // are configured.
        Timer.start(securityAssociationsExport, LOGGER_DATA_MOVE, "processOnExport");

        /*
        - iterate thro all security rels and see if any of the app to be exported BOs matches.
          if so then add the OSBO to exporting BOs.
        */
        DataMoveConfig config = dataMoveContainer.getDataMoveConfig();
        Set securityRels = config.getSecurityRels();
        // A null or empty set of security rels leaves the container unchanged.
        if (securityRels != null && securityRels.size() > 0) {
            Iterator secRelsIter = securityRels.iterator();
            // Class IDs are boxed so they can be matched against each business object's class ID
            // with a set lookup.
            Set appBOClassIDsWithSecRel = new HashSet();
            while (secRelsIter.hasNext()) {
                SecurityRelInfo secRelInfo = (SecurityRelInfo) secRelsIter.next();
                appBOClassIDsWithSecRel.add(new Integer(secRelInfo.getAppBOClassID()));
            }
            updateWithSecurityAssociationsBOs(dataMoveContainer, securityRels, appBOClassIDsWithSecRel);
        }
        Timer.stop(securityAssociationsExport, LOGGER_DATA_MOVE, "processOnExport");
    }

    /**
     * Updates {@link DataMoveContainer} with Business Objects associated with Business Objects that exported
     * according to {@link SecurityRelInfo}s.
     *
     * @param dataMoveContainer       {@link DataMoveContainer}
     * @param securityRels            Set
     * @param appBOClassIDsWithSecRel Set
     */
    private static void updateWithSecurityAssociationsBOs(DataMoveContainer dataMoveContainer,
                                                          Set securityRels,
                                                          Set appBOClassIDsWithSecRel) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>updateWithSecurityAssociationsBOs(DataMoveContainer dataMoveContainer,Set securityRels="
                    + securityRels + ", Set appBOClassIDsWithSecRel=" + appBOClassIDsWithSecRel + ")");
        }

        // Security BOs are collected first and added afterwards, so the container is not modified
        // while its set of business objects is being iterated.
        Set allBOs = dataMoveContainer.getAllBusinessObjects();
        Iterator allBOsIter = allBOs.iterator();
        // Using a set means a security BO referenced by several app BOs is added only once.
        Set securityBOs = new HashSet();
        while (allBOsIter.hasNext()) {
            TaBusinessEntity bo = (TaBusinessEntity) allBOsIter.next();
            Integer classId = new Integer(bo.getClassId());
            if (appBOClassIDsWithSecRel.contains(classId)) {
                Set thisBOSecurityBOAttributes = getSecurityAssociationBOs(bo, securityRels);
                securityBOs.addAll(thisBOSecurityBOAttributes);
            }
        }

        Iterator securityBOsIter = securityBOs.iterator();
        while (securityBOsIter.hasNext()) {
            BusinessEntity secBO = (BusinessEntity) securityBOsIter.next();
            // before exporting a group its parents should be exported
            if (secBO instanceof OSGroup) {
                addGroupSecurityBoParent((OSGroup) secBO, dataMoveContainer);
            }
            // Objects that are not yet loaded are read before being added, so the exported copy
            // carries its attribute values.
            if (secBO.isNeedToRead()) {
                Workspace.read(secBO);
            }
            dataMoveContainer.addBusinessObject(secBO);
        }
    }

    /**
     * Analyses given Business Object that should be exported to find Business Objects that it can be associated with based on {@link SecurityRelInfo}s.
     *
     * @param appBO        {@link BusinessEntity} to analyze.
     * @param securityRels Set of {@link SecurityRelInfo}s.
     * @return {@link Set} of found security Business Objects, possibly empty.
     */
    private static Set getSecurityAssociationBOs(TaBusinessEntity appBO, Set securityRels) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getSecurityAssociationBOs(BusinessEntity appBO=" + appBO.getOid() + ", Set securityRels="
                    + securityRels + ")");
        }

        Set securityBOs = new HashSet();
        Iterator secRelsIter = securityRels.iterator();
        while (secRelsIter.hasNext()) {
            SecurityRelInfo secRelInfo = (SecurityRelInfo) secRelsIter.next();
            // A single app BO can match several rels, and each matching rel may contribute one
            // security BO.
            if (secRelInfo.getAppBOClassID() == appBO.getClassId()) {
                // The class and index attributes are cast to Number, so a missing (null) attribute
                // value causes a NullPointerException here.
                int secClassID = ((Number) appBO.get(secRelInfo.getCAttributeName())).intValue();
                long secIndexID = ((Number) appBO.get(secRelInfo.getIAttributeName())).longValue();
                // An index of zero or less, or a class that is not a security class, means there
                // is no usable reference, and the rel is skipped with only a warning.
                if (SecurityUtils.isSecurityBO(secClassID) && secIndexID > 0) {
                    Oid secOid = new Oid(true, true, secClassID, secIndexID);
                    TaBusinessEntity secBO = Factory.getObject(secOid);

                    if (LOGGER.isEnabledFor(Level.WARN)) {
                        LOGGER.warn("For SecurityRelInfo [" + secRelInfo + "] on app BO [" + appBO
                                + "] exporting security BO [" + secOid + "]");
                    }
                    securityBOs.add(secBO);
                } else {
                    if (LOGGER.isEnabledFor(Level.WARN)) {
                        LOGGER.warn("For SecurityRelInfo [" + secRelInfo
                                + "] didnt find valid security BO oid for app BO [" + appBO + "]");
                    }
                }
            }
        }
        return securityBOs;
    }

    /**
     * Adds parent of the group that should be exported following the hierarchy.
     *
     * @param group             {@link OSGroup}
     * @param dataMoveContainer {@link DataMoveContainer}
     */
    private static void addGroupSecurityBoParent(OSGroup group, DataMoveContainer dataMoveContainer) {
        // Only the first link in the group's "from" rel is followed, so a group is treated as
        // having at most one parent.
        Rel parentGroup = group.getFrom();
        int parentGroupSize = parentGroup.size();
        if (parentGroupSize > 0) {
            OSPrivilegeHolderLink holder = (OSPrivilegeHolderLink) parentGroup.get(0);
            // only follow links of the group-to-parent-holder rel type
            if (holder.getRelType().getFullId() == OSPrivilegeHolderLink.E_REL_GROUP_MEMBEROF) {
                //parent group
                OSGroup parent = null;
                // A parent-holder link with no target group cannot be exported, so the whole
                // export fails.
                if (holder.getToHolder().size() <= 0) {
                    throw new DataMoveException(new LocalizedMessage(
                            "DM_TO_HOLDER_REL_SHOULD_NOT_BE_EMPTY", holder.getOid()));
                }
                parent = (OSGroup) holder.getToHolder().get(0);
                try {
                    // The read only checks that the parent group exists in the DB, and a missing
                    // parent is reported with both the parent's and the link's oids.
                    Factory.read(parent.getOid());
                } catch (NoSuchPersistentObjectCheckedException e) {
                    Object[] obj = {parent.getOid(), holder.getOid()};
                    throw new DataMoveException(e, new LocalizedMessage(
                            "DM_PARENT_GROUP_DOES_NOT_EXIST_IN_DB", obj));
                }
                dataMoveContainer.addBusinessObject(parent);
                dataMoveContainer.addBusinessObject(holder);
                // The recursion climbs until it reaches a group with no qualifying parent link,
                // and a cycle in the hierarchy would never end.
                addGroupSecurityBoParent(parent, dataMoveContainer);


            }
        }
    }
}
