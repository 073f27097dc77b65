package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.internal.InternalPersistenceHelper;
import com.brivelio.ta.persistence.services.PersistenceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.LocalizedMessage;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Provides functionality for the persistence layer.
 */
public final class PersistenceHelper {
	
	/** The logger for this class. */
	private static final Logger logger = Logger.getLogger(PersistenceHelper.class);
    
    /** The user connection pool postfix string. */
    private static final String USER_POOL_POSTFIX = ".User";

    /**
     * Returns the database user connection for a given persistence unit name.
     * 
     * @param persistenceUnitName the name of the persistence unit to look up
     * @return the connection for this persistence unit
     * @throws TaException if the specified persistenceUnitName is null or empty
     */
    public static Connection getUserConnection(String persistenceUnitName) {
        Connection conn = null;
        
        if ((persistenceUnitName != null) && (!"".equals(persistenceUnitName.trim()))) {
            // The pool name is the unit name with ".User" appended, so unit "Main" maps to the
            // pool "Main.User". The blank check trims, but the name is passed on untrimmed.
            conn = Factory.getConnectionSupplier().getConnection(persistenceUnitName + USER_POOL_POSTFIX);
        } else {
        	// Null, empty and whitespace-only names all end up here. The raw value is quoted in
        	// the message, so a null shows up as "(null)".
        	throw new TaException("An invalid persistenceUnitName (" + persistenceUnitName + ") has been specified.");
        }
        
        return conn;
    }

    /**
     * Returns the database user connection for the supplied business entity class.
     * 
     * @param boClass the biz entity class to return the connection info for
     * @return the connection being asked for
     */
    public static Connection getUserConnection(Class<? extends TaBusinessEntity> boClass) {
        Connection conn = null;
        
        if (boClass == null) {
            throw new TaException("boClass is null.");
        }
        
        // Get the persistence service name
        int classID = ClassInformationHelper.getClassInformation(boClass).getClassId();
        if (logger.isDebugEnabled()) {
        	logger.debug("Getting connection for " + classID); 
        }
        String service = null;
        try {
            // Only a TaException from the lookup is wrapped as a PERS_CONNECTION_FAILED
            // PersistenceException. Any other runtime exception passes through unchanged.
            service = PersistenceUtils.getPersistenceServiceName(classID);
            if (logger.isDebugEnabled()) {
                logger.debug("Got persistence service name - " + service);
            }
        } catch (TaException oe) {
            String extraInfo = "Exception occurred while getting persistence service name, rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage("PERS_CONNECTION_FAILED", extraInfo));
        }
        // The service name goes to the String overload. A null or blank name therefore fails there
        // with a plain TaException, not the wrapped one above.
        conn = getUserConnection(service);
        return conn;
    }

    /**
     * Releases a database user connection.
     * 
     * @param conn a connection object to release
     */
    public static void releaseUserConnection(Connection conn) {
        // A null connection is not an error here: it is logged at info level and otherwise
        // ignored.
        if (conn != null) {
            // if not null, then we can try to release it
            Factory.getConnectionSupplier().releaseConnection(conn);
        } else {
            // if already null, then we ignore it
            if (logger.isInfoEnabled()) {
                logger.info("Cannot release a connection that has no instance.");
            }
        }
    }

    /**
     * Returns the next sequence id for a given sequence name and unit name.
     * 
     * @param sequenceName the name of the sequence to get the next seq id for
     * @param persistenceUnitName the name of the persistence unit containing the sequence
     * @return the next sequence id
     */
    public static long getNextSequenceId(String sequenceName, String persistenceUnitName) {
        // Both names must be non-null and non-blank. The trim is used only for the check, and the
        // untrimmed names are what get passed on.
        if ((sequenceName != null) && (!"".equals(sequenceName.trim())) 
                && (persistenceUnitName != null) && (!"".equals(persistenceUnitName.trim()))) {
            long sequence = -1;
            IPersistence persistence = PersistenceUtils.getPersistenceService(persistenceUnitName);
            sequence = persistence.getNextSequenceId(sequenceName);
            if (logger.isDebugEnabled()) {
                logger.debug("Next sequence id for " + sequenceName + "/" + persistenceUnitName + " is " + sequence);
            }
            return sequence;
        } else {
            throw new TaException("A valid sequenceName and persistenceUnitName must be passed as an args.");
        }
    }

    /**
     * Returns the next sequence id for a class.
     * 
     * Note that this uses S&lt;tablename&gt; as a convention for the sequence name.
     * 
     * @param be the class to get the sequence id for
     * @return the next sequence id
     */
    public static long getNextSequenceId(Class<? extends TaBusinessEntity> be) {
        if (be == null) {
            throw new TaException("The business entity parameter is null.");
        }

        ClassInformation classInformation = ClassInformationHelper.getClassInformation(be);
        int classId = classInformation.getClassId();
        // The -1 is only a placeholder. It is always replaced by the service result before it is
        // returned.
        long sequence = -1;
        
        IPersistence persistence = PersistenceUtils.getPersistenceService(classId);

        // By convention the sequence name is "S" followed by the table name, so table "Party"
        // gives sequence "SParty".
        String sequenceName = "S" + classInformation.getTableName();
        if (logger.isDebugEnabled()) {
            logger.debug("Getting the next sequence from: " + sequenceName);
        }
        sequence = persistence.getNextSequenceId(sequenceName);

        if (logger.isDebugEnabled()) {
            logger.debug("Next sequence id for " + classId + "/" + be + " is " + sequence);
        }

        return sequence;
    }

    /**
     * Returns true if the specified class is for a db2iseries database.
     * 
     * @param boClass should be a non-null reference.
     * @return true if the business object class is for a db2iseries database, otherwise false.
     */
    public static boolean isDatabaseDB2iseries(Class<? extends TaBusinessEntity> boClass) {
        boolean isDB2iseries = false;

        // The failure is logged here and the same exception is rethrown, so callers see the
        // original type and stack.
        try {
            IPersistence persistence =
                    PersistenceUtils.getPersistenceService(ClassInformationHelper.getClassInformation(boClass).getClassId());
            isDB2iseries = persistence.isDatabaseDB2iseries();
        } catch (RuntimeException ex) {
            logger.error("Error in isDatabaseDB2iseries()", ex);
            throw ex;
        }

        return isDB2iseries;
    }

    /**
     * Returns true if the specified persistence unit is for a db2iseries database.
     * 
     * @param persistenceUnitName should be a non-null reference.
     * @return true if the persistence unit is for a db2iseries database, otherwise false.
     */
    public static boolean isDatabaseDB2iseries(String persistenceUnitName) {
        boolean isDB2iseries = false;

        // The failure is logged here and the same exception is rethrown, so callers see the
        // original type and stack.
        try {
            IPersistence persistence = PersistenceUtils.getPersistenceService(persistenceUnitName);
            isDB2iseries = persistence.isDatabaseDB2iseries();
        } catch (RuntimeException ex) {
            logger.error("Error in isDatabaseDB2iseries()", ex);
            throw ex;
        }

        return isDB2iseries;
    }
    
    /**
     * Returns the database type for the given persistence unit.
     * 
     * @param persistenceUnitName to get the type for
     * @return int representing the database type
     */
    public static int getDatabaseType(String persistenceUnitName) {
        return InternalPersistenceHelper.getDatabaseType(persistenceUnitName);
    }

    /**
     * Returns the name of the persistence service for the passed class.
     * 
     * @param boClass the business entity class
     * @return the persistence service name
     */
    public static String getPersistenceServiceName(Class<? extends TaBusinessEntity> boClass) {
        return InternalPersistenceHelper.getPersistenceServiceName(boClass);
    }

}
