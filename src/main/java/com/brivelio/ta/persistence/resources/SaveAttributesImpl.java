/*
 * Builds the column/value pairs of an SQL save statement for one business entity. commonSaveBO
 * first writes the housekeeping columns: flags, last-update time, version, partition and the
 * updating user. It then writes the relationship columns and, for a full save, calls
 * saveAttributes. saveAttributes walks the class metadata for persistent declared attributes and
 * extension attributes. Each value goes through addToStatement, which converts it by its type
 * code. All output goes into the passed SQLStatement, and addToStatement depends on commonSaveBO
 * having added the entity's table as the first FROM entry.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.IAttributeInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.xml.IXMLConverter;
import com.brivelio.ta.persistence.xml.XMLConverterFactory;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *
 * Contains logic to save bo attributes
 *
 */
class SaveAttributesImpl{
	
    /** logger for this class*/
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SaveAttributesImpl.class.getName()));
    /**
     * Class can not be initiated
     * @throws InternalError - always
     */
    private SaveAttributesImpl(){
        // Throws even when reached by reflection, so the class is only ever used through its
        // static methods.
        throw new InternalError();
    }
    /**
     * Save attributes to database
     * @param sqlStmt SQLStatement object building SQL statement to be executed
     * @param perEntity PersistentEntity object holding information about bo
     * that is to be saved to the appropriate table
     * @throws TaException any process errors
     */
    static void commonSaveBO(SQLStatement sqlStmt, PersistentEntity perEntity) throws TaException{
        if( LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info(">>commonSaveBO(SQLStatement sqlStmt,PersistentEntity perEntity=" + perEntity.getOid() +")");
        }
        Oid oid = perEntity.getOid();
        ClassInformationManager cim = Ta.getClassInformationManagerImpl();
        // Class metadata is looked up by the class id carried in the oid; it drives the attribute
        // walk in saveAttributes.
        ClassInformation ci = cim.getClassInformation(oid.getClassId());
        BusinessEntity boImpl = perEntity.getBoImpl();

        // The table is derived from the class id and must be the first FROM entry, because
        // addToStatement reads getFrom().get(0) to find where to write each attribute.
        DBTable table = new DBTable(oid.getClassId());
        sqlStmt.addFrom(table);

        /*save the flags used by TA itself*/
        sqlStmt.saveAttribute(table, "FLAGS", oid.getFlags());
       
        // The timestamp comes from the persistence mapper for this class and is stored with
        // millisecond precision.
        DateTime dateTimeStamp = perEntity.getPersistenceMapper().getTimestamp(perEntity.getOid().getClassId());
        sqlStmt.saveAttribute(table, "LASTUPDATEDATE", dateTimeStamp, DateTime.MILLISECOND);
        /*save the boe version */
        if(perEntity.isSaveBO()){
            long boeVersion = perEntity.getBoImpl().getBOEVersion();
            // On a full save the stored version is the in-memory version plus one, so an entity
            // loaded at version 4 is written as 5.
            sqlStmt.saveAttribute(table, "BOEVERSION", Long.valueOf( boeVersion + 1));
            /*save partition id*/
            int partitionID = perEntity.getPartitionID();
            sqlStmt.saveAttribute(table, "PARTITIONID", Integer.valueOf(partitionID));
        }else{
            // Without a full save no in-memory version is written; the column is instead
            // incremented in SQL relative to whatever value the row already holds.
            sqlStmt.addIncrementSet(table, "BOEVERSION");
        }

        /*save who updated the record*/
        User user = TaContext.getCurrentUser();
        // A missing current user aborts the save with NULL_USER, after the housekeeping columns
        // were already added to the statement.
        if(user == null){
            throw new TaException(new LocalizedMessage("NULL_USER"));
        }
        Oid userOid = user.getOid();
        // The updater is stored as two columns, the class id and the index id of the user's oid.
        sqlStmt.saveAttribute(table, "C_OSUSER_UPDATEDBY", Integer.valueOf(userOid.getClassId()));
        sqlStmt.saveAttribute(table, "I_OSUSER_UPDATEDBY", Long.valueOf(userOid.getIndexId()));

        // When only control flags change, the relationship and attribute columns are skipped, but
        // the housekeeping columns above are still written.
        if(!perEntity.updateControlFlagsOnly()){

            /* save attributes */
            Map relAttributes = perEntity.getRelAttributes();
           
            Iterator iter = relAttributes.keySet().iterator();
            String column = null;
            Object value = null;
            while(iter.hasNext()){
                column = (String) iter.next();
                value = relAttributes.get(column);
                // Null relationship values become explicit NULL columns rather than being left out
                // of the statement.
                if(value == null){
                    sqlStmt.saveNullAttribute(table, column);
                }else{
                    sqlStmt.saveAttribute(table, column, value);
                }
            }

            // Declared and extension attributes are written only on a full save, while
            // relationship columns are written in both cases.
            if(perEntity.isSaveBO()){
                saveAttributes(ci, boImpl, sqlStmt);
            }
        }else{
            if(LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("not marked for a full update");
            }
        }

        if( LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<commonSaveBO()");
        }
    }
    
    /**
     * Save what is left
     * @param ci ClassInformation providing possibility to get metadata about class
     * @param boImpl BusinessEntity
     * @param sqlStmt SQLStatement 
     * @throws PersistenceException any process errors
     * @throws BOException  any process errors
     * @throws TaException  any process errors
     */
    private static void saveAttributes(ClassInformation ci,BusinessEntity boImpl,SQLStatement sqlStmt) throws PersistenceException, BOException, TaException{
        
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info(">>saveAttributes(ClassInformation ci=" + ci+", BusinessEntityImpl boImpl" + boImpl.getOid()
            		+ ", SQLStatement sqlStmt" + LogUtils.getSqlLog(sqlStmt) +")");
        }
        
        // These locals are reused across the declared-attribute loop and the extension loop.
        byte type = -1;
        String codeName = null;
        String dbColumnName = null;
        Object value = null;
        /*add attributes*/
        List attributes = ci.getAllAttributeInformations(true,true,false,false);
        for(int i = 0;i < attributes.size(); i++){
            IAttributeInformation attInfo = (IAttributeInformation) attributes.get(i);
            if(attInfo.isPersistent()){
                type = attInfo.getType().getType();
                codeName = attInfo.getJavaCodeName();
                dbColumnName = PersistenceUtils.getColumnName(attInfo);
                /*get attribute value*/
                if(boImpl.isNull(codeName, false)){
                	value = null;
                }else{
                	value = boImpl.getDeclaredFieldValue(codeName);
                }
                // XML-storable values are marshalled before the type dispatch, and marshall is
                // called even when the value is null.
                if(attInfo.isXmlStorable()){
                    IXMLConverter xmlStorableConverter = XMLConverterFactory.getInstance();
                    value = xmlStorableConverter.marshall( value );
                }
                if(LOGGER.isEnabledFor(Level.DEBUG)){
                    LOGGER.debug(" - add to SQLStatement attribute ["+codeName+"], value [" + value + "], type ["
                    		+ type + "], database column ["+dbColumnName+"]");
                }
                addToStatement(sqlStmt,type,dbColumnName,value);
            }
        }
        /*add extensions*/
        List extensions = ci.getExtensionInformations();
        // An empty extension list only logs a warning; nothing is added for extensions.
        if(extensions.size() == 0){
            if(LOGGER.isEnabledFor(Level.WARN)){
                LOGGER.warn(" - no extension attributes for bo oid: " + boImpl.getOid());
            }
        }else{
        	// The extensions map is initialised before the field named "extensions" is read, and
        	// values are then looked up in it by extension name.
        	BusinessEntityInternal.initExtensionsMap(boImpl);
        	Map boExtensions = (Map)boImpl.getDeclaredFieldValue("extensions");
            for(int i = 0;i < extensions.size(); i++){
                CommonAttributeInformation extInfo = (CommonAttributeInformation) extensions.get(i);
                type = extInfo.getType().getType();
                codeName = extInfo.getName();
                dbColumnName = extInfo.getDatabaseName();
                // Extension nullness is checked by the extension name, the same key used for the
                // map lookup.
                if(boImpl.isNull(codeName, false)){
                	value = null;
                }else{
                	value = boExtensions.get(codeName);
                }                
                if(LOGGER.isEnabledFor(Level.DEBUG)){
                    LOGGER.debug(" - add to SQLStatement extension attribute ["+codeName+"], value [" + value + "], type ["
                    		+type + "], database column ["+dbColumnName+"]");
                }
                
                addToStatement(sqlStmt,type,dbColumnName,value);
            }
        }

        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<saveAttributes()");
        }
    }
    /**
     * Add attribute to SQL statement. Translation is done if needed i.e. Enum,Boolean or DateTime values.
     * @param sqlStmt SQLStatement executed SQL statement
     * @param type byte
     * @param dbColumnName String
     * @param value Object to be added to SQL statement
     * @throws PersistenceException any process errors
     * @throws BOException  any process errors
     */
    private static void addToStatement(SQLStatement sqlStmt,byte type,String dbColumnName,
    		Object value) throws PersistenceException, BOException{
    	
        if( LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info(">>addToStatement(SQLStatement sqlStmt=" + LogUtils.getSqlLog(sqlStmt) +
            		", byte type=" + type + ", String dbColumnName" + dbColumnName + ", Object value=" + value + ")");
        }
        // The target table is whatever commonSaveBO placed first in the FROM list.
        DBTable dbTable = (DBTable) sqlStmt.getFrom().get(0);
        
        /* money is stored in an amount column and a currency column */
        if(type == TypeInformation.MONEY){
        	if( value == null ){
                sqlStmt.convertAndSaveNullAttribute(dbTable, dbColumnName + "_MONAMT",
                		type);
                sqlStmt.convertAndSaveNullAttribute(dbTable, dbColumnName + "_MONCUR",
                		type);
        	} else {
                sqlStmt.saveAttribute(dbTable, dbColumnName + "_MONAMT",
                		((Money) value).getAmount());
                // The currency is stored by its full id as a Long.
                sqlStmt.saveAttribute(dbTable, dbColumnName + "_MONCUR",
                		Long.valueOf(((Money) value).getCurrency().getFullId()));
        	}
        }else {
        
            if( value == null ){
            	
            	// Non-money nulls pass the type code along so the statement can choose the
            	// matching null handling.
            	sqlStmt.convertAndSaveNullAttribute(dbTable, dbColumnName, type);
            	
            } else if (type == TypeInformation.XML) {
            	
            	sqlStmt.saveAttribute(dbTable, dbColumnName, value);
            	
            } else if (type == TypeInformation.DATE) {
            	
            	DateTime dt = (DateTime) value;
            	// DATE values are cast to DateTime and saved with millisecond precision, so a
            	// value of another class fails with ClassCastException.
            	sqlStmt.saveAttribute(dbTable, dbColumnName, dt, DateTime.MILLISECOND);
            	
            }else if (type == TypeInformation.DATEONLY) {
            	
            	DateOnly dt = (DateOnly) value;
            	sqlStmt.saveAttribute(dbTable, dbColumnName, dt);
            	
            }else if (type == TypeInformation.BOOLEAN) {

            	// Booleans are stored as integers: Boolean.TRUE becomes 1, and any other value,
            	// including Boolean.FALSE, becomes 0.
            	Integer intValue = value.equals(Boolean.TRUE) ? Integer.valueOf(1): 
            	Integer.valueOf(0);
            	sqlStmt.saveAttribute(dbTable, dbColumnName, intValue);
            	
            } else if (type == TypeInformation.ENUM) {
            	
        	    // Enums are stored by their full id as a Long, not by name.
        	    long fullId = ((TaEnum) value).getFullId();
        	    sqlStmt.saveAttribute(dbTable, dbColumnName, Long.valueOf(fullId));
        	    
        	} else {
            	
                // Any other type code, such as strings or numbers, passes the value through
                // unchanged.
                sqlStmt.saveAttribute(dbTable, dbColumnName, value);
                
            }
        	
        }

        if( LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<addToStatement()");
        }
    }
}
