package com.brivelio.ta.datamove;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.xml.DataMoveConfigMarshaller;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.datamove.DataMoveConfigHelper;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

/**
 * Class to maintain configuration file info.
 */
public class DataMoveConfig
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataMoveConfig.class.getName()));

    private static final Logger LOGGER_DATAMOVE = Logger.getLogger(LogUtils.loggerNameDatamove(DataMoveConfig.class
            .getName()));

    private Oid[] rootBusinessObjects = new Oid[0];

    private int[] enumDomainIDs = new int[0];

    private String enumPersistenceName = null;

    private String version = null;

    private String taExportVersion = null;

    private DateTime creationDate = null;

    private String userCreatedBy = null;

    private String hostCreatedOn = null;

    private String databaseExportedFrom = null;

    private boolean abortIfUpdate = false;

    private boolean disableEnumInstanceStrictNameCheck = false;

    private boolean reportOnly = false;

    /**
     * Insertion-ordered sets keep toString output and iteration in the order that relationships
     * were configured, and they drop duplicate additions.
     */
    private Set<RelInformation> excludedRels = new LinkedHashSet<RelInformation>();

    private Set<RelInformation> relsWithNoDeleteOnImport = new LinkedHashSet<RelInformation>();

    private Set<RelInformation> allowedPrunedRelsUpdated = new LinkedHashSet<RelInformation>();

    /**
     * Key: BO classId Value: attibute name
     */
    private Map<Integer, String> boKeyAttributes = new HashMap<Integer, String>();

    /**
     * Key: BO classId, Value: plugin class name
     */
    private Map<Integer, String> boKeyPluginClasses = new HashMap<Integer, String>();

    /**
     * Uniqueness here depends on SecurityRelInfo equality; iteration order is not defined.
     */
    private Set<SecurityRelInfo> securityRels = new HashSet<SecurityRelInfo>();

    private List<String> dataExportListenerClassNames = new ArrayList<String>();

    private List<String> dataImportListenerClassNames = new ArrayList<String>();

    private List<String> boExportListenerClassNames = new ArrayList<String>();

    private List<String> boImportListenerClassNames = new ArrayList<String>();

    private List<String> progressListenerClassNames = new ArrayList<String>();

    private List<Integer> boVetobyClassId = new ArrayList<Integer>();

    /**
     * Constructor
     */
    public DataMoveConfig()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>DataMoveConfig()");
        }
    }

    /**
     * Sets the root business objects that must be instantiated before use.
     * 
     * @param rootBusinessObjects
     */
    public void setRootBusinessObjects(Oid[] rootBusinessObjects)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setRootBusinessObjects(Oid[] rootBusinessObjects=" + rootBusinessObjects + ")");
        }
        // The array is stored as passed and not copied, so later changes by the caller are visible
        // here. Passing null makes isRootBusinessObject, toString and validateBeforeExport throw
        // NullPointerException.
        this.rootBusinessObjects = rootBusinessObjects;
    }

    /**
     * Returns the root business objects that must be instantiated before use. This may be an array of 0, in which
     * case no BOs are used.
     * 
     * @return
     */
    public Oid[] getPersistentRootBusinessObjectOids()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getPersistentRootBusinessObjectOids(),return=" + rootBusinessObjects);
        }
        return rootBusinessObjects;
    }

    /**
     * Returns true if the given oid is a root business object.
     * 
     * @param oid The oid to test
     * @return true if the given oid is a root business object, else false
     */
    public boolean isRootBusinessObject(Oid oid)
    {
        // The loop does not stop at the first match, so duplicate root oids are harmless. With an
        // empty root array the result is false.
        boolean rootBO = false;
        // Loop through all root oids and flag a match
        for (int i = 0; i < rootBusinessObjects.length; i++)
        {
            // The oid parameter is dereferenced, so a null oid throws NullPointerException
            // whenever at least one root is configured.
            if (oid.equals(rootBusinessObjects[i]))
            {
                rootBO = true;
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isRootBusinessObject(Oid oid=" + oid + "), return=" + rootBO);
        }
        return rootBO;
    }

    /**
     * Sets the BO surrogate key attribute name for a BO classId.
     * 
     * @param boClassID The class ID of the business object
     * @param keyAttributeName The name of the attribute that should be used as the surrogate key when persisting the
     *        BO.
     */
    public void setBOKeyAttribute(int boClassID, String keyAttributeName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setBOKeyAttribute(boClassID=" + boClassID + ", keyAttributeName=" + keyAttributeName + ")");
        }
        Integer classIDInt = new Integer(boClassID);
        Object existValue = boKeyAttributes.get(classIDInt);

        // A second key attribute for the same class replaces the first; the replacement is logged
        // as an error and as a datamove warning, and the last call wins.
        if (existValue != null)
        {
            // Warn about over-riding
            String warnMsg = "WARN: Overwriting BO surrogate key attribute for BO [" + boClassID
                    + "], old key attribute [" + existValue + "] new key attribute [" + keyAttributeName + "]";
            LOGGER.error(warnMsg);
            LOGGER_DATAMOVE.warn(warnMsg);
        }
        boKeyAttributes.put(classIDInt, keyAttributeName);
    }

    /**
     * Returns the BO surrogate key attributes, as an unmodifiable Map. The Map key is the BO class Id, and the map
     * value is the BO surrogate key attribute name to use.
     * 
     * @return
     */
    public Map<Integer, String> getBOKeyAttributes()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getBOKeyAttributes(), return=" + boKeyAttributes);
        }
        // Callers receive a read-only view that still reflects later setBOKeyAttribute calls;
        // writes through the view throw UnsupportedOperationException.
        return Collections.unmodifiableMap(boKeyAttributes);
    }

    /**
     * Returns the surrogate key used by the data import facility for a given BO classId.
     * 
     * @param boClassID the business object class Id
     * @return The name of the surrogate key attribute that the BO uses, or null if none is configured.
     */
    public String getBOKeyAttributeName(int boClassID)
    {
        String boKeyAttrib = boKeyAttributes.get(new Integer(boClassID));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getBOKeyAttributeName(boClassID=" + boClassID + "), return=" + boKeyAttrib);
        }
        return boKeyAttrib;
    }

    /**
     * Returns true if this data move config has a key attribute for the given business object classId., i.e. a key
     * attribute is configured with the given class Id.
     * 
     * @param boClassID the business object class Id
     * @return true if this data move config has a key attribute for the given business object classId.
     */
    public boolean hasBOKeyAttribute(int boClassID)
    {
        boolean hasKeyAttribute = boKeyAttributes.containsKey(new Integer(boClassID));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<hasBOKeyAttribute(boClassID=" + boClassID + "), return=" + hasKeyAttribute);
        }
        return hasKeyAttribute;
    }

    /**
     * Sets the BO key plugin class for a given BO classId.
     * 
     * @param boClassID The class ID of the business object
     * @param keyPluginClass The name of the key plugin class.
     */
    public void setBOKeyPluginClass(int boClassID, String keyPluginClass)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setBOKeyPluginClass(boClassID=" + boClassID + ", keyPluginClass=" + keyPluginClass + ")");
        }
        // Unlike setBOKeyAttribute, an existing plugin class for the same class id is replaced
        // silently.
        boKeyPluginClasses.put(new Integer(boClassID), keyPluginClass);
    }

    /**
     * Returns an unmodifiable map of business object key plugin classes, where the key is the BO class Id, and the
     * map value is the key plugin class name to use.
     */
    public Map<Integer, String> getBOKeyPluginClasses()
    {
        return Collections.unmodifiableMap(boKeyPluginClasses);
    }

    /**
     * Returns the name of the BO key plugin class to use for a given BO classId.
     * 
     * @param boClassID the business object class Id
     * @return The name of the BO key plugin class to use. null if none.
     */
    public String getBOKeyPluginClass(int boClassID)
    {
        return boKeyPluginClasses.get(new Integer(boClassID));
    }

    /**
     * Returns true if this data move config has a key plugin class defined for the given business object classId.
     * 
     * @param boClassID the business object class Id
     * @return Returns true if this data move config has a key plugin class defined for the given business object
     *         classId.
     */
    public boolean hasBOKeyPluginClass(int boClassID)
    {
        // The int is autoboxed to Integer, which matches the keys stored by setBOKeyPluginClass.
        return boKeyPluginClasses.containsKey(boClassID);
    }

    /**
     * Adds a relationship to be excluded when exporting. The relationship is not deleted on import.
     * 
     * @param excludeRel The relationship info object to use for exclusions.
     */
    public void addRelToExclude(RelInformation excludeRel)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addRelToExclude(RelInformation excludeRel=" + excludeRel + ")");
        }
        // This public overload always passes false, so the relationship is kept (not deleted) on
        // import.
        addRelToExclude(excludeRel, false);
    }

    /**
     * Sets whether the given relationship is deleted on import.
     * 
     * @param rel The rel information object
     * @param deleteOnImport Whether the relationship should be deleted on import.
     */
    public void setRelDeleteOnImport(RelInformation rel, boolean deleteOnImport)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setRelDeleteOnImport(RelInformation rel=" + rel + "deleteOnImport=" + deleteOnImport + ")");
        }
        // The flag is stored inversely: false adds to the no-delete set and true removes from it.
        // Both adding and removing are idempotent because the collection is a set.
        if (!deleteOnImport)
        {
            relsWithNoDeleteOnImport.add(rel);
        }
        else
        {
            relsWithNoDeleteOnImport.remove(rel);
        }
    }

    /**
     * Sets whether the relationship with the given owner class and role name is deleted on import.
     * 
     * @param ownerBOClassID The BO class Id of the base BO.
     * @param relName The relationship role name.
     * @param deleteOnImport Whether the relationship should be deleted on import.
     */
    public void setRelDeleteOnImport(int ownerBOClassID, String relName, boolean deleteOnImport)
    {
        ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
        // The relationship is looked up by owner class and role name before it is stored, so the
        // set holds the same RelInformation objects that the other overloads receive.
        RelInformation relInfo = clsInfoMgr.getClassInformation(ownerBOClassID).getRelInformation(relName);
        setRelDeleteOnImport(relInfo, deleteOnImport);
    }

    /**
     * Adds a relationship to be excluded when exporting. The relationship is not deleted on import.
     * 
     * @param ownerBOClassID The BO owner class Id
     * @param relName The relationship role name
     */
    public void addRelToExclude(int ownerBOClassID, String relName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addRelToExclude(ownerBOClassID=" + ownerBOClassID + ", relName=" + relName + ")");
        }
        ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
        RelInformation relInfo = clsInfoMgr.getClassInformation(ownerBOClassID).getRelInformation(relName);
        // Same as the RelInformation overload: the relationship is excluded and recorded as
        // no-delete.
        addRelToExclude(relInfo, false);
    }

    /**
     * Adds a relationship to be excluded when exporting.
     * 
     * @param ownerBOClassID The BO owner class Id
     * @param relName The relationship role name
     * @param deleteOnImport Whether the exclude relationship should also be deleteOnImport.
     */
    public void addRelToExclude(int ownerBOClassID, String relName, boolean deleteOnImport)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addRelToExclude(ownerBOClassID=" + ownerBOClassID + ", relName=" + relName
                    + ", deleteOnImport=" + deleteOnImport + ")");
        }
        ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
        RelInformation relInfo = clsInfoMgr.getClassInformation(ownerBOClassID).getRelInformation(relName);
        addRelToExclude(relInfo, deleteOnImport);
    }

    /**
     * Adds a relationship to be excluded when exporting.
     * 
     * @param excludeRel The RelInformation object.
     * @param deleteOnImport Whether the exclude relationship should also be deleteOnImport.
     */
    private void addRelToExclude(RelInformation excludeRel, boolean deleteOnImport)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addRelToExclude(RelInformation excludeRel=" + excludeRel + ", deleteOnImport="
                    + deleteOnImport + ")");
        }
        // Exclusion and no-delete are tracked in separate sets, so later calls to
        // setRelDeleteOnImport or addToDeleteOnImportRels change the delete flag without touching
        // the exclusion.
        excludedRels.add(excludeRel);
        // When deleteOnImport is false the relationship is recorded as no-delete. When it is true
        // nothing is removed, so a relationship already marked no-delete stays no-delete.
        if (!deleteOnImport)
        {
            relsWithNoDeleteOnImport.add(excludeRel);
        }
    }

    /**
     * Adds a relationship to be deleted on import.
     * 
     * @param deleteOnImportRel The exclude relationship info object to be deleted on import
     */
    public void addToDeleteOnImportRels(RelInformation deleteOnImportRel)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addToDeleteOnImportRels(RelInformation deleteOnImportRel=" + deleteOnImportRel + ")");
        }
        // Despite the name, nothing is added; the relationship is only taken out of the no-delete
        // set, which makes isRelDeleteOnImport return true for it.
        relsWithNoDeleteOnImport.remove(deleteOnImportRel);
    }

    /**
     * Adds the given relationship to the set of relationships allowing pruned relationship updates.
     * 
     * @param allowPrunedRelUpdate Relationship info object to allow pruning.
     */
    public void addRelToAllowPrunedRelUpdate(RelInformation allowPrunedRelUpdate)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addRelToAllowPrunedRelUpdate(RelInformation allowPrunedRelUpdate=" + allowPrunedRelUpdate
                    + ")");
        }
        allowedPrunedRelsUpdated.add(allowPrunedRelUpdate);
    }

    /**
     * Adds the relationship with the given owner class and role name to the set of relationships allowing pruned
     * relationship updates.
     * 
     * @param ownerBOClassID The BO class Id of the base BO.
     * @param relName The relationship role name to allow pruning.
     */
    public void addRelToAllowPrunedRelUpdate(int ownerBOClassID, String relName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addRelToAllowPrunedRelUpdate(ownerBOClassID=" + ownerBOClassID + ", relName=" + relName
                    + ")");
        }
        ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
        RelInformation relInfo = clsInfoMgr.getClassInformation(ownerBOClassID).getRelInformation(relName);
        addRelToAllowPrunedRelUpdate(relInfo);
    }

    /**
     * Returns an unmodifiable Set of all the relationships to be excluded, with each Set entry being a
     * RelInformation class.
     * 
     * @return
     */
    public Set<RelInformation> getExcludedRels()
    {
        return Collections.unmodifiableSet(excludedRels);
    }

    /**
     * Returns an unmodifiable Set of all the relationships not to be deleted during import, with each Set entry being
     * a RelInformation class.
     * 
     * @return
     */
    public Set<RelInformation> getRelsWithNoDeleteOnImport()
    {
        return Collections.unmodifiableSet(relsWithNoDeleteOnImport);
    }

    /**
     * Returns an unmodifiable Set of all the relationships allowing pruned updates, with each Set entry being a
     * RelInformation class.
     * 
     * @return
     */
    public Set<RelInformation> getAllowPrunedRelUpdatedRels()
    {
        return Collections.unmodifiableSet(allowedPrunedRelsUpdated);
    }

    /**
     * Determines whether the relationship is excluded.
     * 
     * @param relInfo The relationship
     * @return Returns true if the relationship is excluded
     */
    public boolean isRelExcluded(RelInformation relInfo)
    {
        boolean relExcluded = excludedRels.contains(relInfo);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isRelExcluded(relInfo=" + relInfo + ") return=" + relExcluded);
        }
        return relExcluded;
    }

    /**
     * Determines whether the relationship is deleted on import.
     */
    public boolean isRelDeleteOnImport(RelInformation relInfo)
    {
        // Deletion on import is the default: any relationship not listed in
        // relsWithNoDeleteOnImport reports true, including ones that were never excluded or
        // registered at all.
        boolean relDeleteOnImport = !relsWithNoDeleteOnImport.contains(relInfo);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isRelDeleteOnImport(relInfo=" + relInfo + ") return=" + relDeleteOnImport);
        }
        return relDeleteOnImport;
    }

    /**
     * Determines whether the relationship is excluded and deleteOnImport is set.
     * 
     * @param relInfo The relationship to check
     * @return Returns true if the rel is excluded and deleted on import, otherwise false.
     */
    public boolean isRelExcludedAndDeleteOnImport(RelInformation relInfo)
    {
        // True only when both sets agree: the relationship is excluded from export and was not
        // marked as no-delete. Example: addRelToExclude(rel) alone gives false, because that
        // overload also records rel as no-delete; addRelToExclude(id, name, true) gives true.
        boolean relExcludedAndDeleteOnImport = excludedRels.contains(relInfo)
                && !relsWithNoDeleteOnImport.contains(relInfo);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isRelExcludedAndDeleteOnImport(RelInformation relInfo=" + relInfo + "), return="
                    + relExcludedAndDeleteOnImport);
        }
        return relExcludedAndDeleteOnImport;
    }

    /**
     * Determines whether the relationship allows pruned updates.
     * 
     * @param relInfo The relationship to check
     * @return Returns false unless the relationship is set to allow pruned updates
     */
    public boolean isAllowedPrunedRelUpdate(RelInformation relInfo)
    {
        boolean allowPrunedRelUpdate = allowedPrunedRelsUpdated.contains(relInfo);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isAllowedPrunedRelUpdate(relInfo=" + relInfo + ") return=" + allowPrunedRelUpdate);
        }
        return allowPrunedRelUpdate;
    }

    /**
     * Returns the enum domain IDs that must be instantiated before use. This may be an array of 0 if no enums are used.
     * 
     * @return
     */
    public int[] getEnumDomainIDs()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getEnumDomainIDs()");
        }
        // Null is turned into an empty array only on read. The field itself can still hold null,
        // which validateBeforeExport and toString dereference directly.
        if (enumDomainIDs == null)
        {
            return new int[0];
        }
        return enumDomainIDs;
    }

    /**
     * Sets the enum domain IDs that must be instantiated before use.
     * 
     * @param enumDomainIDs The enum domains to export/import.
     */
    public void setEnumDomainIDs(int... enumDomainIDs)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setEnumDomainIDs(int[] enumDomainIDs=" + enumDomainIDs + ")");
        }
        // The varargs array is stored without a copy; calling with no arguments stores an empty
        // array.
        this.enumDomainIDs = enumDomainIDs;
    }

    /**
     * Returns an unmodifiable set of all security relationship which connect the user to the application
     * 
     * @return
     */
    public Set<SecurityRelInfo> getSecurityRels()
    {
        return Collections.unmodifiableSet(securityRels);
    }

    /**
     * Adds a security relationship which connect the user to the application
     */
    public void addSecurityRel(int appBOClassID, String cAttributeName, String iAttributeName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addSecurityRel(appBOClassID=" + appBOClassID + ", cAttributeName=" + cAttributeName
                    + ", iAttributeName=" + iAttributeName + ")");
        }
        SecurityRelInfo secRelInfo = new SecurityRelInfo(appBOClassID, cAttributeName, iAttributeName);
        securityRels.add(secRelInfo);
    }

    public boolean isAbortIfUpdate()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isAbortIfUpdate(), return=" + abortIfUpdate);
        }
        return abortIfUpdate;
    }

    public void setAbortIfUpdate(boolean abortIfUpdate)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setAbortIfUpdate(abortIfUpdate=" + abortIfUpdate + ")");
        }
        this.abortIfUpdate = abortIfUpdate;
    }

    public boolean isReportOnly()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isReportOnly(), return=" + reportOnly);
        }
        return reportOnly;
    }

    public void setReportOnly(boolean reportOnly)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setReportOnly(reportOnly=" + reportOnly + ")");
        }
        this.reportOnly = reportOnly;
    }

    public boolean isDisableEnumInstanceStrictNameCheck()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isDisableEnumInstanceStrictNameCheck(), return=" + disableEnumInstanceStrictNameCheck);
        }
        return disableEnumInstanceStrictNameCheck;
    }

    public void setDisableEnumInstanceStrictNameCheck(boolean disableNameCheck)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>setDisableEnumInstanceStrictNameCheck(nameCheck = " + disableNameCheck + ")");
        }
        disableEnumInstanceStrictNameCheck = disableNameCheck;
    }

    /**
     * Returns a list of class names of all the data export listeners.
     * 
     * @return Return an unmodifiable list of class names of all the data export listeners, empty if none defined.
     */
    public List<String> getDataExportListenerClassNames()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getDataExportListenerClassNames(), return=" + dataExportListenerClassNames);
        }
        return Collections.unmodifiableList(dataExportListenerClassNames);
    }

    /**
     * Returns a list of class names of all the data import listeners.
     * 
     * @return Return an unmodifiable list of class names of all the data import listeners, empty if none defined.
     */
    public List<String> getDataImportListenerClassNames()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getDataImportListenerClassNames(), return=" + dataImportListenerClassNames);
        }
        return Collections.unmodifiableList(dataImportListenerClassNames);
    }

    /**
     * Returns a list of class names of all the BO export listeners.
     * 
     * @return Return an unmodifiable list of class names of all the BO export listeners, empty if none defined.
     */
    public List<String> getBOExportListenerClassNames()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getBOExportListenerClassNames(), return=" + boExportListenerClassNames);
        }
        return Collections.unmodifiableList(boExportListenerClassNames);
    }

    /**
     * Returns a list of class names of all the BO import listeners.
     * 
     * @return Return an unmodifiable list of class names of all the BO import listeners, empty if none defined.
     */
    public List<String> getBOImportListenerClassNames()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getBOImportListenerClassNames(), return=" + boImportListenerClassNames);
        }
        return Collections.unmodifiableList(boImportListenerClassNames);
    }

    /**
     * Returns a list of class names of all the progress listeners.
     * 
     * @return Return an unmodifiable list of class names of all the progress listeners, empty if none defined.
     */
    public List<String> getProgressListenerClassNames()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getProgressListenerClassNames(), return=" + progressListenerClassNames);
        }
        return Collections.unmodifiableList(progressListenerClassNames);
    }

    /**
     * Registers the specified data export listener if the listener class can be instantiated.
     * 
     * @param listenerClassName The name of the listener class to use.
     * @throw DataMoveException If class not accessible
     */
    public void addDataExportListenerClassName(String listenerClassName) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addDataExportListenerClassName(listenerClassName=" + listenerClassName + ")");
        }
        // A class name is added only when the helper reports that it can be instantiated;
        // otherwise it is skipped silently unless the helper throws DataMoveException.
        if (DataMoveConfigHelper.canInstantiateListenerClass(listenerClassName))
        {
            dataExportListenerClassNames.add(listenerClassName);
        }
    }

    /**
     * Registers the specified data import listener if the listener class can be instantiated and is not already
     * registered.
     * 
     * @param listenerClassName The name of the listener class to use.
     * @throw DataMoveException If class not accessible
     */
    public void addDataImportListenerClassName(String listenerClassName) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addDataImportListenerClassName(listenerClassName=" + listenerClassName + ")");
        }
        if (DataMoveConfigHelper.canInstantiateListenerClass(listenerClassName))
        {
            // Only the data import list suppresses duplicates. The other listener lists accept the
            // same class name more than once.
            if (!dataImportListenerClassNames.contains(listenerClassName))
            {
                dataImportListenerClassNames.add(listenerClassName);
            }
            else if (LOGGER.isInfoEnabled())
            {
                LOGGER.info(">> Not adding listener " + listenerClassName + " as it is already there.");
            }
        }
    }

    /**
     * Registers the specified BO export listener if the listener class can be instantiated.
     * 
     * @param listenerClassName The name of the listener class to use.
     * @throw DataMoveException If class not accessible
     */
    public void addBOExportListenerClassName(String listenerClassName) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addBOExportListenerClassName(listenerClassName=" + listenerClassName + ")");
        }
        if (DataMoveConfigHelper.canInstantiateListenerClass(listenerClassName))
        {
            boExportListenerClassNames.add(listenerClassName);
        }
    }

    /**
     * Registers the specified BO import listener if the listener class can be instantiated.
     * 
     * @param listenerClassName The name of the listener class to use.
     * @throw DataMoveException If class not accessible
     */
    public void addBOImportListenerClassName(String listenerClassName) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addBOImportListenerClassName(listenerClassName=" + listenerClassName + ")");
        }
        if (DataMoveConfigHelper.canInstantiateListenerClass(listenerClassName))
        {
            boImportListenerClassNames.add(listenerClassName);
        }
    }

    /**
     * Registers the progress listener class if it passes validation.
     * 
     * @param listenerClassName The name of the listener class to use.
     * @throw DataMoveException If class not accessible
     */
    public void addProgressListenerClassName(String listenerClassName) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addProgressListener(listenerClassName=" + listenerClassName + ")");
        }
        // Progress listeners pass through a separate validation step in the helper, not through
        // the instantiation check used for the other listeners.
        if (DataMoveConfigHelper.validateProgressListener(listenerClassName))
        {
            progressListenerClassNames.add(listenerClassName);
        }
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(this.getClass().toString() + ":");
        sb.append(TextUtils.LS + "    rootBusinessObjects=");
        for (int i = 0; i < rootBusinessObjects.length; i++)
        {
            sb.append(" " + rootBusinessObjects[i]);
        }
        sb.append(TextUtils.LS + "    enumDomainIDs=");
        for (int i = 0; i < enumDomainIDs.length; i++)
        {
            sb.append(" " + enumDomainIDs[i]);
        }
        sb.append(TextUtils.LS + "    version=" + version);
        sb.append(TextUtils.LS + "    taExportVersion=" + taExportVersion);
        sb.append(TextUtils.LS + "    abortIfUpdate=" + abortIfUpdate);
        sb.append(TextUtils.LS + "    reportOnly=" + reportOnly);
        sb.append(TextUtils.LS + "    creationDate=" + creationDate);
        sb.append(TextUtils.LS + "    userCreatedBy=" + userCreatedBy);
        sb.append(TextUtils.LS + "    hostCreatedOn=" + hostCreatedOn);
        sb.append(TextUtils.LS + "    databaseExportedFrom=" + databaseExportedFrom);
        sb.append(TextUtils.LS + "    excludedRels=" + toStringExcludedRels());
        // This prints the no-delete set, even though the label says the opposite.
        sb.append(TextUtils.LS + "    excludedRelsDeleteOnImport=" + toStringRelsWithNoDeleteOnImport());
        sb.append(TextUtils.LS + "    boKeyAttributes=" + boKeyAttributes);
        sb.append(TextUtils.LS + "    boVetobyClassId=" + boVetobyClassId);
        sb.append(TextUtils.LS + "    boKeyPluginClasses=" + boKeyPluginClasses);
        sb.append(TextUtils.LS + "    securityRels=" + securityRels);
        sb.append(TextUtils.LS + "    dataExportListenerClassNames=" + dataExportListenerClassNames);
        sb.append(TextUtils.LS + "    dataImportListenerClassNames=" + dataImportListenerClassNames);
        sb.append(TextUtils.LS + "    boExportListenerClassNames=" + boExportListenerClassNames);
        sb.append(TextUtils.LS + "    boImportListenerClassNames=" + boImportListenerClassNames);
        sb.append(TextUtils.LS + "    progressListenerClassNames=" + progressListenerClassNames);
        return sb.toString();
    }

    private StringBuffer toStringExcludedRels()
    {
        StringBuffer sb = new StringBuffer();
        Iterator<RelInformation> iter = excludedRels.iterator();
        while (iter.hasNext())
        {
            RelInformation relInfo = iter.next();
            sb.append("  " + relInfo.getThisSideClassId() + "-->" + relInfo.getThisSideRole());
        }
        return sb;
    }

    private StringBuffer toStringRelsWithNoDeleteOnImport()
    {
        StringBuffer sb = new StringBuffer();
        Iterator<RelInformation> iter = relsWithNoDeleteOnImport.iterator();
        while (iter.hasNext())
        {
            RelInformation relInfo = iter.next();
            sb.append("  " + relInfo.getThisSideClassId() + "-->" + relInfo.getThisSideRole());
        }
        return sb;
    }

    @SuppressWarnings("unchecked")
    public void validateBeforeExport() throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>validateBeforeExport(), this=" + this);
        }

        String validErrString = "DataMoveConfig is not valid for export. ";
        boolean valid = true;
        // Exactly one of the two sources must be non-empty: an export is either of business
        // objects or of enum domains, never both and never neither. Example: 2 root oids and 0
        // domain ids passes; 2 and 1 fails; 0 and 0 fails.
        if ((rootBusinessObjects.length == 0) && (enumDomainIDs.length == 0))
        {
            validErrString += " Must specify either rootBusinessObjects or enumDomainIDs.";
            valid = false;
        }
        else if ((rootBusinessObjects.length > 0) && (enumDomainIDs.length > 0))
        {
            validErrString += " Cant specify both rootBusinessObjects or enumDomainIDs; export must be of BOs or Enums, cant be both.";
            valid = false;
        }

        if (!valid)
        {
            throw new DataMoveException(new LocalizedMessage("DM_INVALID_USAGE", validErrString + ": " + this));
        }

        // If part of an object graph has already been instantiated,
        // then we must reset existFlag to read on again.
        List objectsInMemory = TaContext.getCurrentTaContext().getBoContext().getObjects();
        for (int i = 0; i < objectsInMemory.size(); i++)
        {
            TaBusinessEntity be = (TaBusinessEntity) objectsInMemory.get(i);
            BusinessEntityInternal.setNeedToRead(be, true, true);
        }

        // Each root is read once here only to prove it exists; the first missing oid ends
        // validation with DM_ROOT_OID_NOT_EXIST, and later roots are not checked.
        for (int i = 0; i < rootBusinessObjects.length; i++)
        {
            Oid rootOid = rootBusinessObjects[i];
            try
            {
                Factory.read(rootOid);
            }
            catch (NoSuchPersistentObjectCheckedException e)
            {
                throw new DataMoveException(e, new LocalizedMessage("DM_ROOT_OID_NOT_EXIST", rootOid));
            }
        }

        // Enum domains are created in array order; the first domain that fails aborts validation
        // with DM_NO_ENUM_DOMAIN carrying that domain id.
        for (int domainIndex = 0; domainIndex < enumDomainIDs.length; domainIndex++)
        {
            int domainID = enumDomainIDs[domainIndex];
            try
            {
                // A domain ID of -1 is not instantiated
                if (domainID != -1)
                {
                    Factory.createEnumDomainId(domainID);
                }
            }
            catch (TaException e)
            {
                throw new DataMoveException(e, new LocalizedMessage("DM_NO_ENUM_DOMAIN", new Integer(domainID)));
            }
        }
    }

    /**
     * Returns the date the export occurred.
     * 
     * @return Returns the date the export occurred.
     */
    public DateTime getCreationDate()
    {
        return creationDate;
    }

    /**
     * Sets the date the export occurred.
     * 
     * @param creationDate The date the export occurred.
     */
    public void setCreationDate(DateTime creationDate)
    {
        this.creationDate = creationDate;
    }

    /**
     * Returns the host the exported was created on.
     * 
     * @return Returns the host the exported was created on.
     */
    public String getHostCreatedOn()
    {
        return hostCreatedOn;
    }

    /**
     * Sets the host the exported was created on.
     * 
     * @param hostCreatedOn The host the exported was created on.
     */
    public void setHostCreatedOn(String hostCreatedOn)
    {
        this.hostCreatedOn = hostCreatedOn;
    }

    /**
     * Returns the user that created the export.
     * 
     * @return Returns the user that created the export.
     */
    public String getUserCreatedBy()
    {
        return userCreatedBy;
    }

    /**
     * Sets the user that created the export.
     * 
     * @param userCreatedBy The user that created the export.
     */
    public void setUserCreatedBy(String userCreatedBy)
    {
        this.userCreatedBy = userCreatedBy;
    }

    /**
     * Returns the business object version exported.
     * 
     * @return Returns the business object version exported.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Sets the business object version exported.
     * 
     * @param version The business object version exported.
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Returns the database exported from.
     * 
     * @return The database exported from.
     */
    public String getDatabaseExportedFrom()
    {
        return databaseExportedFrom;
    }

    /**
     * Sets the database exported from.
     * 
     * @param databaseExportedFrom The database exported from.
     */
    public void setDatabaseExportedFrom(String databaseExportedFrom)
    {
        this.databaseExportedFrom = databaseExportedFrom;
    }

    /**
     * Returns the TA version used during the export.
     * 
     * @return Returns the TA version used during the export.
     */
    public String getTaExportVersion()
    {
        return taExportVersion;
    }

    /**
     * Sets the TA version used during the export.
     * 
     * @param taExportVersion The TA version used during the export.
     */
    public void setTaExportVersion(String taExportVersion)
    {
        this.taExportVersion = taExportVersion;
    }

    /**
     * Returns the enum persistence manager name, or null if none is set.
     * 
     * @return Return the enum persistence name.
     */
    public String getEnumPersistenceName()
    {
        return enumPersistenceName;
    }

    /**
     * Sets the enum persistence manager name to use instead of the default.
     * 
     * @param enumPersistenceName The replacement persistence manager name.
     */
    public void setEnumPersistenceName(String enumPersistenceName)
    {
        this.enumPersistenceName = enumPersistenceName;
    }

    /**
     * Vetoes a BO from being part of export.
     * 
     * @param boClassID The class Id of the BO to be exclued.
     */
    public void addBoVetoByClassId(int boClassID)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>addBoExcludeByClassId(boClassID=" + boClassID + ")");
        }
        // Class ids are kept as a list, so vetoing the same id twice stores it twice.
        this.boVetobyClassId.add(new Integer(boClassID));
    }

    /**
     * Returns the class Ids of the BOs vetoed from being part of export.
     * 
     * @return An unmodifiable list of the vetoed BO class Ids.
     */
    public List<Integer> getBoVetoByClassId()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getBoVetoByClassId(), return=" + boVetobyClassId);
        }
        return Collections.unmodifiableList(boVetobyClassId);

    }

    /**
     * Reads a prepopulated config instance from an XML file.
     * 
     * @param dataMoveConfigXmlFile
     * @return
     * @throws DataMoveException
     */
    public static DataMoveConfig readFromXMLFile(File dataMoveConfigXmlFile) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            // dataMoveConfigXmlFile is dereferenced here, so a null file throws
            // NullPointerException when info logging is on.
            LOGGER.info(">>readFromXMLFile(File dataMoveConfigXmlFile=" + dataMoveConfigXmlFile.getAbsolutePath()
                    + ")");
        }
        return DataMoveConfigMarshaller.createConfigAndPopulateFromFile(dataMoveConfigXmlFile);

    }

    /**
     * Creates a configuration object by reading multiple config files.
     * 
     * @param dataMoveConfigXmlFiles
     * @return
     * 
     * @throws DataMoveException
     */
    public static DataMoveConfig readFromXMLFiles(File[] dataMoveConfigXmlFiles) throws DataMoveException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>readFromXMLFiles(List of dataMoveConfigXmlFiles= "
                    + LogUtils.getCommaSeparatedString(dataMoveConfigXmlFiles) + ")");
        }
        return DataMoveConfigMarshaller.createConfigAndPopulateFromFiles(dataMoveConfigXmlFiles);
    }

    /**
     * Saves this instance to an existing XML file.
     * 
     * @param dataMoveConfigXmlFile
     * @throws IOException
     * @throws XMLStreamException
     */
    public void saveToXMLFile(File dataMoveConfigXmlFile) throws IOException, XMLStreamException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>saveToXMLFile(File dataMoveConfigXmlFile=" + dataMoveConfigXmlFile + ")");
        }
        // Only an existing regular file is written to; a missing path or a directory fails with
        // DM_INVALID_CONFIG_FILE instead of a new file being created.
        if (dataMoveConfigXmlFile.isFile() && dataMoveConfigXmlFile.exists())
        {
            DataMoveConfigMarshaller.writeConfigTofile(dataMoveConfigXmlFile, this);
        }
        else
        {
            throw new DataMoveException(new LocalizedMessage("DM_INVALID_CONFIG_FILE", dataMoveConfigXmlFile));
        }
    }

    /**
     * Creates the XML equivalent for this config object and returns it as string
     * 
     * @return
     * @throws IOException
     * @throws XMLStreamException
     */
    public String toXMLString() throws IOException, XMLStreamException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>toXMLString()");
        }
        return DataMoveConfigMarshaller.convertConfigToString(this);
    }

    /**
     * Generates an instance of this config object from its XML format
     * 
     * @param dataMoveConfigXmlString
     * @return
     * @throws DataMoveException
     */
    @SuppressWarnings("javadoc")
    public static DataMoveConfig createFromXMLString(String dataMoveConfigXmlString) throws DataMoveException
    {
        return DataMoveConfigMarshaller.createConfigAndPopulateFromString(dataMoveConfigXmlString);
    }

    /**
     * Gets the DB details for the root business objects, like DB URL and schema owner. If there are several root
     * business objects, the details of the first one are returned.
     * 
     * @return database details
     */
    public String getRootBODatabaseProperties()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDatabaseProperties() - start");
        }

        String dbDetails = null;
        // Get the persistence details for the root object
        Oid[] rootOids = getPersistentRootBusinessObjectOids();
        // The first root oid's class decides the database shown, so with roots of several classes
        // only one database is reported.
        if ((rootOids != null) && (rootOids.length > 0))
        {
            int classID = rootOids[0].getClassId();
            String dbUrl = PersistenceUtils.getPersistenceProperty(classID, "URL");
            String dbUser = PersistenceUtils.getPersistenceProperty(classID, "USER");
            dbDetails = "DB URL=[" + dbUrl + "] User-Schema=[" + dbUser + "]";
        }
        else
        {
            // Get the persistence details for the root enums
            String enumPersistence = getEnumPersistenceName();
            // With no roots and no enum persistence name, the method returns null rather than a
            // details string.
            if (!(enumPersistence == null))
            {
                String dbUrl = PersistenceUtils.getPersistenceProperty(enumPersistence, "URL");
                String dbUser = PersistenceUtils.getPersistenceProperty(enumPersistence, "USER");
                dbDetails = "DB URL=[" + dbUrl + "] User-Schema=[" + dbUser + "]";
            }
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDatabaseProperties() - end - return value=" + dbDetails);
        }
        return dbDetails;
    }
}
