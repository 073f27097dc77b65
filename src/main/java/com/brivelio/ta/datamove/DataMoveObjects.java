package com.brivelio.ta.datamove;

import com.brivelio.ta.bo.Oid;

import java.util.List;
import java.util.Set;

/**
 * Interface giving access to the objects held by a DataMove object.
 */
public interface DataMoveObjects
{
    /**
     * Gets the loaded BusinessObjects.
     * 
     * @return Set
     */
    public Set getAllBusinessObjects();

    /**
     * Gets the a list of BusinessObject Class IDs for loaded BusinessObjects.
     * 
     * @return a set of Integers containing BusinessObject Class IDs.
     */
    public Set getAllBusinessObjectsClassIDs();

    /**
     * Gets the DataMoveConfig associated with the data loaded from the export file.
     * 
     * @return DataMoveConfig
     */
    public DataMoveConfig getDataMoveConfig();

    /**
     * Gets the root BusinessObject Oids specified in the DataMoveConfig.
     * 
     * @return Oid[]
     */
    public Oid[] getPersistentRootBusinessObjectOids();

    /**
     * Gets the importing BusinessObjects associated with the export file root BusinessObject Oids specified in the DataMoveConfig.
     * 
     * @return Set
     */
    public Set getTransientImportRootBusinessObjects();

    /**
     * Gets the enums associated with the data loaded from the export file.
     * 
     * @return List
     */
    public List getExportEnums();
}
