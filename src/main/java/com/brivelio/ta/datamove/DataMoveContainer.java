package com.brivelio.ta.datamove;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.common.DataMoveEventLog;
import com.brivelio.ta.datamove.imp.DataImportController;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.log4j.Logger;

/**
 * Object holding all of the data objects involved in a export or import as contained in a Data Move File.
 */
public class DataMoveContainer implements DataMoveObjects
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataMoveContainer.class.getName()));

    /**
     * Configuration specifying BusinessObjects to move, objects not to move and the context of this move.
     */
    private DataMoveConfig dataMoveConfig;

    /**
     * List of transient importing BusinessObjects which are to be assigned the Default User.
     */
    private java.util.List<BusinessEntity> BOsAssignedDefaultUser = new LinkedList<BusinessEntity>();

    /**
     * List of transient importing BusinessObjects which are to be assigned the Default Department.
     */
    private java.util.List<BusinessEntity> BOsAssignedDefaultDepartment = new LinkedList<BusinessEntity>();

    /**
     * Set containing all BusinessObjects loaded from the export file.
     */
    private Set<BusinessEntity> allBusinessObjects;

    /**
     * List containing all Enum Instances loaded from the export file.
     */
    private List exportEnums = new ArrayList();

    /**
     * Maps export BusinessObject Oids, KEYS, to importing BusinessObjects, VALUES.
     */
    private BidiMap exportOidToImportBO;

    private DataImportController importController;

    /**
     * Nine slots start as nulls, and toString prints them as "null" until setImportEventLogData
     * replaces the array.
     */
    private String[] importEventLogData = new String[DataMoveEventLog.LOG_EVENT_DATA_SIZE]; // nine event log entries

    /**
     * The file name of the datamove file that is imported.
     */
    private String dataMoveFileName = new String();

    /**
     * The current importing file being imported.
     */
    private int currentNumberOfFileBeingImported = 0;

    /**
     * The number of datamove files to be imported.
     */
    private int numberOfFilesToBeImported = 0;

    /**
     * Creates a new DataMoveContainer object.
     *
     * @param dataMoveConfig DataMoveConfig
     */
    public DataMoveContainer(DataMoveConfig dataMoveConfig)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>DataMoveContainer(DataMoveConfig dataMoveConfig="
                        + dataMoveConfig + ")");
        }
        this.dataMoveConfig = dataMoveConfig;

        // A LinkedHashSet keeps loaded objects in insertion order and ignores duplicates, so
        // iteration (toString, class IDs) follows load order.
        allBusinessObjects = new LinkedHashSet<BusinessEntity>();
    }

    /**
     * Creates a new DataMoveContainer object with an import controller.
     *
     * @param dataMoveConfig DataMoveConfig
     * @param importController DataImportController
     */
    public DataMoveContainer(DataMoveConfig dataMoveConfig,
                             DataImportController importController)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("DataMoveContainer(DataMoveConfig dataMoveConfig="
                        + dataMoveConfig
                        + ", DataImportController importController="
                        + importController + ") - start");
        }

        this.dataMoveConfig = dataMoveConfig;

        allBusinessObjects = new LinkedHashSet<BusinessEntity>();
        this.importController = importController;

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("DataMoveContainer(DataMoveConfig, DataImportController) - end");
        }
    }

    /**
     *
     * @return java.util.List
     */
    public java.util.List<BusinessEntity> getBOsAssignedDefaultUser()
    {
        return BOsAssignedDefaultUser;
    }

    /**
     * Removes, in place, every transient entity from the live list that getBOsAssignedDefaultUser
     * hands out, so callers holding that list see the change. Persistent entries are kept in their
     * original order.
     */
    public void removeTransientBOsAssignedDefaultUser()
    {
        // Removal goes through the iterator because removing from the list directly while looping
        // would throw ConcurrentModificationException.
        for(Iterator<BusinessEntity> businessEntities =
            getBOsAssignedDefaultUser().iterator();
            businessEntities.hasNext();)
        {
            BusinessEntity be = businessEntities.next();
            if(be.isTransient())
            {
                businessEntities.remove();
            }
        }
    }

    /**
     *
     * @return java.util.List
     */
    public java.util.List<BusinessEntity> getBOsAssignedDefaultDepartment()
    {
        return BOsAssignedDefaultDepartment;
    }

    /**
     * Same rule as removeTransientBOsAssignedDefaultUser, applied to the default-department list:
     * transient entries are dropped in place and persistent ones are kept.
     */
    public void removeTransientBOsAssignedDefaultDepartment()
    {
        for(Iterator<BusinessEntity> businessEntities =
            getBOsAssignedDefaultDepartment().iterator();
            businessEntities.hasNext();)
        {
            BusinessEntity be = businessEntities.next();
            if(be.isTransient())
            {
                businessEntities.remove();
            }
        }
    }

    /**
     * @return DataImportController
     */
    private DataImportController getDataImportController()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDataImportController() - start");
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDataImportController() - end - return value="
                        + importController);
        }
        return importController;
    }

    /**
     *
     * @param importController DataImportController
     */
    public void setImportController(DataImportController importController)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("setImportController(DataImportController importController="
                        + importController + ") - start");
        }

        this.importController = importController;

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("setImportController(DataImportController) - end");
        }
    }

    /**
     * Gets the loaded BusinessObjects.
     *
     * @return Set
     * @see DataMoveObjects#getAllBusinessObjects()
     */
    @Override
    public Set<BusinessEntity> getAllBusinessObjects()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getAllBusinessObjects()");
        }
        return allBusinessObjects;
    }

    /**
     * Gets the a list of BusinessObject Class IDs for loaded BusinessObjects.
     *
     * @return a set of Integers containing BusinessObject Class IDs.
     * @see DataMoveObjects#getAllBusinessObjectsClassIDs()
     */
    @Override
    public Set<Integer> getAllBusinessObjectsClassIDs()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getAllBusinessObjectsClassIDs()");
        }

        // A HashSet collapses repeated class IDs, so ten objects of two classes yield a set of two
        // IDs, in no set order.
        Set<Integer> allBOsClassIDs = new HashSet<Integer>();

        Iterator<BusinessEntity> allBOsIter = allBusinessObjects.iterator();
        while (allBOsIter.hasNext())
        {
            BusinessEntity bo = allBOsIter.next();
            int classID = bo.getClassId();

            allBOsClassIDs.add(new Integer(classID));
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "<<getAllBusinessObjectsClassIDs(), return="
                + allBOsClassIDs);
        }

        return allBOsClassIDs;
    }

    /**
     * Adds bo to the existing loaded BusinessObjects Collection.
     *
     * @param bo BusinessEntity
     * @return boolean
     */
    public boolean addBusinessObject(BusinessEntity bo)
    {
        boolean added = false;

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                ">>addBusinessObject(bo.getOid()="
                + bo.getOid() + ")");
        }

        // The contains check makes the return value report whether bo was new. A duplicate leaves
        // the set unchanged and returns false.
        if (!allBusinessObjects.contains(bo))
        {
            allBusinessObjects.add(bo);
            added = true;
        }

        return added;
    }

    /**
     *
     * @param bo BusinessEntity
     * @return boolean
     */
    public boolean containsBusinessObject(BusinessEntity bo)
    {
        boolean containsBO = allBusinessObjects.contains(bo);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "<<containsBusinessObject(bo.getOid()="
                + bo.getOid()
                + "), return=" + containsBO);
        }
        return containsBO;
    }

    /**
     *
     * @param allBusinessObjects
     */
    public void addBusinessObjects(Set allBusinessObjects)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                ">>addBusinessObjects(allBusinessObjects)");
        }

        // The argument's name shadows the field, so "this." is required here. Without it the call
        // would add the set to itself.
        this.allBusinessObjects.addAll(allBusinessObjects);
    }

    /**
     * Remove loaded Business Objects.
     *
     * @param removeBusinessObjects Set
     */
    public void removeBusinessObjects(Set removeBusinessObjects)
    {
        allBusinessObjects.removeAll(removeBusinessObjects);
    }

    /**
     * Gets the DataMoveConfig associated with the data loaded from the export file.
     *
     * @return DataMoveConfig
     */
    @Override
    public DataMoveConfig getDataMoveConfig()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "<<getDataMoveConfig(), return=" + dataMoveConfig);
        }
        return dataMoveConfig;
    }

    /**
     * Gets the importing BusinessObjects mapped to the export file root BusinessObject Oids specified in the DataMoveConfig.
     *
     * @return Set
     */
    @Override
    public Set<BusinessEntity> getTransientImportRootBusinessObjects()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "getTransientImportRootBusinessObjects() - start");
        }

        HashSet<BusinessEntity> transientRootBOs = new HashSet<BusinessEntity>();

        Oid[] exportFileRootBusinessObjectOids = getPersistentRootBusinessObjectOids();

        for (int i = 0; i < exportFileRootBusinessObjectOids.length; i++)
        {
            BusinessEntity transientRootBO = (BusinessEntity)exportOidToImportBO.get(exportFileRootBusinessObjectOids[i]);
            if (transientRootBO != null)
                transientRootBOs.add(transientRootBO);
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getRootBusinessObjects(), return="
                        + transientRootBOs);
        }
        return transientRootBOs;
    }

    /**
     * Checks whether businessEntity is one of the transient import root BusinessObjects.
     *
     * @param businessEntity BusinessEntity
     * @return boolean
     */
    public boolean isTransientRootOid(BusinessEntity businessEntity)
    {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> isTransientRootOid(businessEntity.oid=" +
                        businessEntity.getOid());

        // Rebuilds the whole root set on every call, so the cost grows with the number of root
        // Oids.
        boolean contains = getTransientImportRootBusinessObjects().contains(businessEntity);

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< isTransientRootOid() return=");

        return contains;
    }

    /**
     * Gets the Oids of the transient import root BusinessObjects.
     *
     * @return Oid[]
     */
    public Oid[] getTransientImportRootBusinessObjectOids()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "getTransientImportRootBusinessObjectOids() - start");
        }

        // Copies into a HashSet before sizing the array so the size and the iteration come from
        // the same collection. The Oids come out in hash order, not in config order.
        HashSet<BusinessEntity> transientRootBOs = new HashSet<BusinessEntity>(getTransientImportRootBusinessObjects());

        Oid[] transientRootOids = new Oid[transientRootBOs.size()];

        int i = 0;

        Iterator<BusinessEntity> transientRootBOsIter = transientRootBOs.iterator();
        while (transientRootBOsIter.hasNext())
        {
            BusinessEntity bo = transientRootBOsIter.next();
            transientRootOids[i] = bo.getOid();
            i++;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "getTransientImportRootBusinessObjectOids() - end - return value="
                + transientRootOids);
        }
        return transientRootOids;
    }

    /**
     * Gets the persistent importing BusinessObjects mapped by the import controller to the export file root
     * BusinessObject Oids specified in the DataMoveConfig. Root BusinessObjects without a mapping are skipped.
     *
     * @return Set
     */
    public Set<BusinessEntity> getPersistentImportRootBusinessObjects()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "getPersistentImportRootBusinessObjects() - start");
        }

        HashSet<BusinessEntity> persistentImportRootBOs = new HashSet<BusinessEntity>();

        Oid[] exportFileRootBusinessObjectOids = getPersistentRootBusinessObjectOids();

        for (int i = 0; i < exportFileRootBusinessObjectOids.length; i++)
        {
            BusinessEntity persistentImportRootBO = (BusinessEntity)getDataImportController().getExportToImportOidMapping().getExportOidToImportBO()
                                        .get(exportFileRootBusinessObjectOids[i]);

            if (persistentImportRootBO != null)
                persistentImportRootBOs.add(persistentImportRootBO);
            else
                LOGGER.debug("PersistentImportRootBO is not available on object ExportToImportOidMapping."
                             + "  Root BO is probably excluded.  This is not good practice!!!");
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "getPersistentImportRootBusinessObjects() - end - return value="
                + persistentImportRootBOs);
        }
        return persistentImportRootBOs;
    }

    @Override
    public Oid[] getPersistentRootBusinessObjectOids()
    {
        return dataMoveConfig.getPersistentRootBusinessObjectOids();
    }

    /**
     * Adds enums to the existing Export Enums Collection.
     *
     * @param enums List
     */
    public void addExportEnums(List enums)
    {
        exportEnums.addAll(enums);
    }

    /**
     * Gets all enums loaded from the export file.
     *
     * @return List
     * @see DataMoveObjects#getExportEnums()
     */
    @Override
    public List getExportEnums()
    {
        // Read-only view over the live list: later addExportEnums calls show through it, but
        // callers cannot modify it.
        return Collections.unmodifiableList(exportEnums);
    }

    /**
     * Gets the map of export BusinessObject Oids to importing BusinessObjects.
     */
    public BidiMap getExportOidToImportBO()
    {
        return exportOidToImportBO;
    }

    /**
     * Sets the map of export BusinessObject Oids, KEYS, to importing BusinessObjects, VALUES.
     * This can only be set once, if already set, then exception is thrown.
     *
     * @param exportOidToImportBO map containing export Oids to importing BusinessObjects mappings
     */
    public void setExportOidToImportBO(BidiMap exportOidToImportBO)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setExportOidToImportBO(BidiMap exportOidToImportBO)");
        }

        if (this.exportOidToImportBO != null)
        {
            throw new DataMoveException(new LocalizedMessage(DataMoveException.DM_INVALID_USAGE,
                "this.exportOidToImportBO!=null"));
        }

        this.exportOidToImportBO = exportOidToImportBO;
    }

    /**
     * Removes the passed in BusinessObject from the loaded BusinessObjects and from the export Oid mapping.
     *
     * @param bO BusinessEntity
     */
    public void removeBusinessObject(BusinessEntity bO)
    {
        allBusinessObjects.remove(bO);

        // A BidiMap allows removal by value, so the export Oid that pointed at bO is dropped along
        // with it. This throws NullPointerException if the map was never set.
        exportOidToImportBO.removeValue(bO);
    }

    /**
     * Empties the loaded objects and the Oid map in place. The default user and department lists,
     * the enums, the event log data and the file counters are left untouched.
     */
    public void clear()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>clear()");
        }
        if (allBusinessObjects != null)
        {
            allBusinessObjects.clear();
        }
        if (exportOidToImportBO != null)
        {
            exportOidToImportBO.clear();
        }
    }

    /**
     * Get the data move log messages associated with the import of the data move file.
     *
     * @return String[]
     */
    public String[] getImportEventLogData()
    {
        return importEventLogData;
    }

    /**
     * Set the data move log messages associated with the import of the data move file
     */
    public void setImportEventLogData(String[] data)
    {
        // The given array is stored as is, not copied, so a later change by the caller shows here.
        // A null array makes toString throw.
        importEventLogData = data;
    }

    /**
     * get the data move file name being imported.
     *
     * @return String
     */
    public String getDataMoveFileName()
    {
        return dataMoveFileName;
    }

    /**
     * set the data move file name being imported.
     */
    public void setDataMoveFileName(String dataMoveFileName)
    {
        this.dataMoveFileName = dataMoveFileName;
    }

    /**
     * get the number of data move files that will be imported.
     *
     * @return int
     */
    public int getNumberOfFilesToBeImported()
    {
        return numberOfFilesToBeImported;
    }

    /**
     * get the current importing file number being imported.
     *
     * @return int
     */
    public int getCurrentNumberOfFileBeingImported()
    {
        return currentNumberOfFileBeingImported;
    }

    /**
     * set the number of data move files that will be imported.
     */
    public void setNumberOfFilesToBeImported(int numberOfFilesToBeImported)
    {
        this.numberOfFilesToBeImported = numberOfFilesToBeImported;
    }

    /**
     * set the current importing file number being imported.
     */
    public void setCurrentNumberOfFileBeingImported(int
        currentNumberOfFileBeingImported)
    {
        this.currentNumberOfFileBeingImported = currentNumberOfFileBeingImported;
    }

    /**
     * Gets a String representation of DataMoveContainer.
     *
     * @return String
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(getClass().toString() + ":");

        sb.append(TextUtils.LS + "    dataMoveConfig=" + dataMoveConfig);
        sb.append(TextUtils.LS + "    dataMoveFileName=" + dataMoveFileName);

        sb.append(TextUtils.LS + "    businessObjects (oids only):");
        Iterator<BusinessEntity> iter = allBusinessObjects.iterator();
        while (iter.hasNext())
        {
            BusinessEntity bo = iter.next();
            sb.append(TextUtils.LS + "        " + bo.getOid());
        }

        sb.append(TextUtils.LS + "    event log message(s):");
        for (int i = 0; i < importEventLogData.length; i++)
            sb.append(TextUtils.LS + "        " + importEventLogData[i]);

        sb.append(TextUtils.LS + "    exportEnums: ");
        sb.append(TextUtils.LS + exportEnums);

        if(exportOidToImportBO != null)
        {
            sb.append(TextUtils.LS + "        ExportFileOid          ImportOid");
            MapIterator exportOidToImportBOIter = exportOidToImportBO.mapIterator();
            while(exportOidToImportBOIter.hasNext())
            {
                Oid exportFileOid = (Oid)exportOidToImportBOIter.next();
                BusinessEntity importBO = (BusinessEntity)exportOidToImportBOIter.getValue();
                // Every value in the map must be non-null, or printing its Oid throws
                // NullPointerException.
                sb.append(TextUtils.LS + "        " + exportFileOid + "<-->" + importBO.getOid());
            }
        }

        sb.append(TextUtils.LS);

        return sb.toString();
    }
}
