/*
 * Hands out new numeric indices for persistent object ids, and batches of lock indices, by drawing
 * them from database sequences or counter tables over JDBC. newOid(BusinessEntity) and the public
 * getNextSequenceId(int) look up the class's sequence name and pass it to the private newOid,
 * which gets the number from getNextSequenceId(String, ...) and wraps it in an Oid.
 * getNextSequenceId(String, ...) and generateLockIndices pick their SQL by the connection's
 * database type: Oracle, MySQL, SQL Server, DB2, or a generic table-based fallback. DB2 splits
 * further into identity-column helpers and sequence helpers. The static synchronized methods share
 * the class lock, so within one JVM they run one at a time.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class generates Oid. Oid generation is <b>NOT</b> synchronized in a
 * clustered environment.
 * 
 * @see com.brivelio.ta.bo.Oid
 * 
 */
public class OidGenerator {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(OidGenerator.class.getName()));

    /**
     * First counter value written into an empty MySQL sequence table. getNextSequenceId returns it
     * as is, and generateLockIndices adds the batch size to it before storing it.
     */
    private static final int SEED = 2;
    
    /**
     * SQL prefix for the next value of a DB2 sequence.
     * The sequence name is appended at run-time.
     *  
     * SQL statement is <code>"VALUES NEXTVAL FOR " + seqName</code>
     */
    public static final String DB2_NEXT_SEQUENCE = "VALUES NEXTVAL FOR ";    
    
    /* SQL statements for the SLOCK sequence on DB2 iSeries UDB and on other DB2 */
    private static final String DB2_ISERIES_SLOCK_SEQ = "SELECT NEXT VALUE FOR SLOCK FROM SYSIBM.SYSDUMMY1";
    /**
     * Used by getDB2NextSequenceLockIndices when isDatabaseDB2iseriesUDB is false. Each execution
     * yields one value of the SLOCK sequence.
     */
    private static final String DB2_SLOCK_SEQ = "VALUES NEXTVAL FOR SLOCK";

    /* SQL statement parts for the next sequence value on DB2 iSeries UDB */
    private static final String PRE_DB2_ISERIES_NEXT_SEQ = "SELECT NEXT VALUE FOR ";
    /**
     * Wrapped around the sequence name in getDB2NextSequence for iSeries UDB. A sequence named X
     * gives SELECT NEXT VALUE FOR X FROM SYSIBM.SYSDUMMY1.
     */
    private static final String POST_DB2_ISERIES_NEXT_SEQ = " FROM SYSIBM.SYSDUMMY1";  
    
    /**
     * SQL statement for DB2 Multiplatform by Identity column
     *
     */
    public static final String DB2_NEXT_IDENTIY_COLUMN = "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1";

    /**
     * Private, so the class is reached only through its static methods.
     */
    private OidGenerator() {
    }

    /**
     * Turns the entity's current oid into a persistent one. The class id from bo.getOid() selects
     * the sequence name, and the private newOid draws the next number. A ClassInformationException
     * from the name lookup is wrapped in a PersistenceException that carries the class id. The new
     * Oid is returned, and nothing here assigns it to bo.
     */
    static Oid newOid(BusinessEntity bo, Connection conn) throws PersistenceException {
            
        Oid oid = bo.getOid();
        String sequenceName = null;
        try {
            sequenceName = Workspace.getSequenceName(oid.getClassId());
        } catch (ClassInformationException cie) {

            String extraInfo = "Exception thrown while getting sequence name for ClassId("
                + oid.getClassId() + "). Rethrowing exception...";
            throw new PersistenceException(cie, new LocalizedMessage("PERS_GET_SEQ_NAME", extraInfo));
        }

        Oid newOid = newOid(oid, sequenceName, conn);
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<newOid()," + "return:" + newOid);
        }

        return newOid;
    }

    /**
     * This method generates and returns the next sequence id from the
     * sequence of the given class.
     *
     * @param classId the class id
     * @param conn the database connection
     * @return the next sequence id
     * @throws TaException
     */
    public static long getNextSequenceId(int classId, Connection conn) throws TaException {
        // This transient Oid only carries classId into the private newOid, which reads its class
        // id and entity flag. Only the index of the resulting Oid is returned to the caller.
        Oid transOid = Oid.newOid(classId);
        String sequenceName = Workspace.getSequenceName(classId);  
        Oid perOid = newOid(transOid, sequenceName, conn);
        return perOid.getIndexId();
    }
    
    /**
     * Shared number source for Oid creation. The branch taken depends on getDatabaseType(conn),
     * and persistenceName matters only for DB2, where it feeds the iSeries checks. sequenceName is
     * placed straight into the SQL text as a sequence or table name. Because the method is static
     * synchronized, callers in one JVM take turns even when they ask for different sequences.
     */
    static synchronized long getNextSequenceId(String sequenceName, Connection conn, String persistenceName) throws PersistenceException {
        
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getNextSequenceId(String sequenceName=" + sequenceName + ",Connection conn" + conn + ", persistenceName="
                        + persistenceName + ")");
        }

        // Stays -1 when a query returns no row, for example an Oracle SELECT with an empty result,
        // and that -1 is then returned as the index.
        long indexNo = -1;
        // Type codes are matched against ServerManager constants. Any code not listed below falls
        // through to the table-based default branch.
        int dbType = PersistenceUtils.getDatabaseType(conn);
        ResultSet reader =  null;
        Statement stmt = null;
        String sequenceSQL = null;
        boolean isDB2iseriesOld = false;
            switch (dbType) {
                case ServerManager.DATABASE_ORACLE : {
                    if (logger.isEnabledFor(Level.INFO)) {
                        logger.info("Database type is Oracle");
                    }
                    try{
                        // For a sequence named ORDERS_SEQ this builds SELECT ORDERS_SEQ.NEXTVAL
                        // FROM DUAL. The value is read back by the column label NEXTVAL.
                        sequenceSQL = "SELECT " + sequenceName + ".NEXTVAL FROM DUAL";
                        stmt = conn.createStatement();
                        reader = stmt.executeQuery(sequenceSQL);
                        if (reader.next()) {
                            indexNo = reader.getLong("NEXTVAL");
                        }
                    } catch (SQLException ex) {
                        String extraInfo = "Exception occurred while trying to generate index from Oracle database("
                            + sequenceSQL + ").Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    } finally {
                        // A close failure throws from inside finally. In Java that exception
                        // replaces any PersistenceException already propagating from the catch
                        // block above.
                        try{
                            if (reader != null) {
                                reader.close();
                            }
                            if (stmt != null) {
                                stmt.close();
                            }
                        }catch(SQLException ex) {
                            String extraInfo = "Exception occurred while trying to close either Reader or Statement.Rethrowing exception...";
                            throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                        }
                    }
                    break;
                }
                case ServerManager.DATABASE_MYSQL : {
                    if (logger.isEnabledFor(Level.INFO)) {
                        logger.info("Database type is MySQL.");
                    }
                    String updateSQL = null;
                    String selectSQL = null;                 	
                    String seedSQL = null;
                    try{
                        // LAST_INSERT_ID(C + 1) stores the incremented value inside the UPDATE
                        // itself. The SELECT below then reads C from the table, not
                        // LAST_INSERT_ID().
                        updateSQL = "UPDATE " + sequenceName + " SET " + "C" 
                        + " = LAST_INSERT_ID(" + "C" + " + 1)";
                        selectSQL = "SELECT " + "C" + " FROM " + sequenceName;
                        // Worked case: an empty table is seeded with C = 2 and this call returns
                        // 2. The next call's UPDATE raises C to 3 and returns 3.
                        seedSQL = "INSERT INTO " + sequenceName +   "(" + "C" + ") VALUES(" + SEED + ")";
                        stmt = conn.createStatement();
                        
                        /* Always update table sequence at first */
                        int updateCount = stmt.executeUpdate(updateSQL);

                        /* updateCount > 0 means sequence table is already populated */
                        if (updateCount > 0) {
                            reader = null;
                            try { 
                                // Reads the freshly incremented C on the same statement. getInt
                                // narrows the value to int range before it is widened into the
                                // long indexNo.
                                reader = stmt.executeQuery(selectSQL);
                                if (reader.next()) {
                                    indexNo = reader.getInt("C");
                                }
                            } finally {
                                try{ 
                                    if (reader != null) {
                                        reader.close();
                                    }
                                } catch (SQLException ex) {
                                    String extraInfo = "Exception occurred while trying to close java.sql.ResultSet.Rethrowing exception...";
                                    throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                                } 
                            }
                        }
                        /* updateCount <= 0 means sequence table is not populated yet */
                        else {
                            if (logger.isEnabledFor(Level.INFO)) {
                                logger.info("The database sequence table, " + sequenceName + " has not been seeded.");
                                logger.info("Starting the seed for " + sequenceName +
                                            " at " + SEED + ".");
                            }
                            // Creates the counter row and returns SEED without running any UPDATE.
                            // So the first number handed out for a fresh table is 2.
                            stmt.executeUpdate(seedSQL);
                            /*
                             * Set to the seed value; the subsequent LAST_INSERT_ID
                             * update then continues at seed + 1.
                             */
                            indexNo = SEED;
                        }
                        // This break leaves the switch after the finally block has closed the
                        // statement. Without it, control would fall into the SQL Server case.
                        break;
                    } catch (SQLException ex) {
                        try {
                            if (conn != null) {
                                // Rollback undoes everything pending on conn, including work the
                                // caller did before this call. A failed rollback is only logged,
                                // so the original SQLException is the one wrapped and rethrown.
                                conn.rollback();
                            }
                        } catch (SQLException se) {
                            if (logger.isEnabledFor(Level.ERROR)) {
                                logger.error("Exception occurred while rolling back connection!"
                                             + " Ignoring exception...", se);
                            }
                        }

                        String extraInfo = "Exception occurred while trying to generate index from database of type "
                            + dbType + ".Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    } finally {
                        try {
                            if (stmt != null) {
                                stmt.close();
                            }
                        } catch (SQLException ex) {
                            String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                            throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                        }
                    }
                }
                case ServerManager.DATABASE_MS_SQL : {
                    if (logger.isEnabledFor(Level.INFO)) {
                        logger.info("Database type is SQL Server");
                    }

                    String oidInsertSQL = null;
                    try {                    
                        // One batch inserts a row of defaults into the identity table and selects
                        // @@IDENTITY as column I. getMSSQLOid steps past the insert's update count
                        // to reach that value.
                        oidInsertSQL = "INSERT INTO " + sequenceName + " DEFAULT VALUES" + " SELECT "
                                     + "@@IDENTITY AS 'I'";
                        indexNo = getMSSQLOid(oidInsertSQL, conn);
                    } catch (SQLException ex) {
                        String extraInfo = "Exception occurred while trying to generate index from SQL Server database("
                            + oidInsertSQL + ").Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    }
                    break;
                }
                case ServerManager.DATABASE_DB2 :
                    if (logger.isEnabledFor(Level.INFO)) {
                        logger.info("Database type is DB2");
                    }
                    // When isDatabaseDB2iseriesOld is true, numbers come from an identity-column
                    // table named by sequenceName. All other DB2 connections read a real sequence.
                    isDB2iseriesOld = PersistenceUtils.isDatabaseDB2iseriesOld(conn, persistenceName);
                    if (isDB2iseriesOld) {
                        indexNo = getDB2NextIdentityColumn(conn, sequenceName);
                        // This break skips the sequence call below. Each DB2 path sets indexNo
                        // exactly once.
                        break;
                    }
                    indexNo = getDB2NextSequence(conn, sequenceName, persistenceName);
                    break;
                default :
                    try{
                        String insertSQL = "INSERT INTO " + sequenceName + "(" + "C" + ") VALUES(1000)";
                        String selectSQL = "SELECT MAX(" + "I" + ") FROM " + sequenceName;
                        String deleteSQL = "DELETE FROM " + sequenceName;
                        stmt = conn.createStatement();

                        int insertCount = 0;
                        try {
                            // The insert's statement is closed right away. A fresh statement is
                            // created below for the query and the delete.
                            insertCount = stmt.executeUpdate(insertSQL);
                        } finally {
                            try {
                                stmt.close();
                            } catch (SQLException ex) {
                                String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                                throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                            }
                        }
                    
                        // If the insert reports no affected row, nothing is read, deleted or
                        // committed, and -1 is returned.
                        if (insertCount >= 1) {                    

                            reader = null;
                            try {

                                stmt = conn.createStatement();

                                reader = stmt.executeQuery(selectSQL);
                                if (reader.next()) {
                                    indexNo = reader.getLong(1);
                                }

                                stmt.executeUpdate(deleteSQL);
                            } finally {

                                try{ 
                                    if (reader != null) {
                                        reader.close();
                                    }
                                    stmt.close();
                                } catch (SQLException ex) {
                                    String extraInfo = "Exception occurred while trying to close either java.sql.ResultSet or Statement.Rethrowing exception...";
                                    throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                                }
                            }

                            // Commits the insert, read and delete together. Under JDBC this also
                            // commits any other pending work on conn.
                            conn.commit();
                        }
                    } catch (SQLException ex) {
                        try {
                            if (conn != null) {
                                conn.rollback();
                            }
                        } catch (SQLException se) {
                            if (logger.isEnabledFor(Level.ERROR)) {
                                logger.error("Exception occurred while rolling back connection!", se);
                            }
                        }

                        String extraInfo = "Exception occurred while trying to generate index.Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_ERROR", extraInfo));
                    }
            }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getNextSequenceId(String sequenceName=" + sequenceName + ",Connection conn" + conn + ", persistenceName="
                        + persistenceName + ") return=" + indexNo);
        }

        return indexNo;
    }

    /**
     * Gets the persistence service name for the class (used only by the DB2 iSeries checks), draws
     * the next number, and builds an Oid with the same class id and entity flag. A TaException
     * from the Oid constructor becomes a PersistenceException naming both the class id and the
     * index.
     */
    private static Oid newOid(Oid oid, String sequenceName, Connection conn) throws PersistenceException {

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>newOid(Oid oid=" + oid+ ",String sequenceName=" + sequenceName+",Connection conn" + conn + ")");
        }
        
        // Fully qualified because the unqualified PersistenceUtils in this file, which has no
        // import for it, resolves to the class of the same name in this package.
        String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils
            .getPersistenceServiceName(oid.getClassId());
        long indexNo = getNextSequenceId(sequenceName, conn, persistenceName);
        
        // Create the oid
        int classId = oid.getClassId();
        Oid returnOid = null;

        try {
            returnOid = new Oid(true, oid.isEntity(), classId, indexNo);
        } catch (TaException e) {
            String extraInfo = "Exception occurred while creating an oid with classId(" + classId
                    + ") and index(" + indexNo + ").Rethrowing exception...";
            throw new PersistenceException(e, new LocalizedMessage("PERS_SET_PERSISTENT", extraInfo));
        }

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<newOid(), return:" + returnOid);
        }

        return returnOid;
    }

    /**
     * Runs the insert-and-select batch once and returns the identity value. It locks the class
     * like its callers, and since Java monitors are reentrant, calls from generateLockIndices do
     * not block on themselves. It returns -1 if the result set has no row, and throws
     * PersistenceException if no result set follows the insert.
     */
    private static synchronized long getMSSQLOid(String oidInsertSQL, Connection conn) throws SQLException,
            PersistenceException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getMSSQLOid(String oidInsertSQL=" + oidInsertSQL + ",Connection conn" + conn + ")");
        }
        Statement stmt = null;
        long indexNo;
            try {
            indexNo = -1;

            stmt = conn.createStatement();
            stmt.execute(oidInsertSQL);

            // After execute(), the insert's update count is the current result. getMoreResults()
            // advances to the next result and returns true only if that result is a ResultSet.
            if (stmt.getMoreResults()) {
                ResultSet reader = null;
                try {
                    reader = stmt.getResultSet();
                    if (reader.next()) {
                        indexNo = reader.getLong("I");
                    } 
                }finally {
                    try{
                        reader.close();
                    } catch(SQLException ex) {
                        String extraInfo = "Exception occurred while trying to close java.sql.ResultSet.Rethrowing exception...";
                        throw new PersistenceException(ex,new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    }
                }
                
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("<<getMSSQLOid(), return:" + indexNo);
                }
                return indexNo;
            }
            
            String extraInfo = "Index was not generated successfully,database result set was empty!SQL:"
                    + oidInsertSQL;
                throw new PersistenceException(new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
        } catch (SQLException se) {
            // The rollback covers the whole pending transaction on conn. The SQLException is then
            // rethrown unwrapped, and each caller wraps it with its own message.
            try {
                if (conn != null) {
                    conn.rollback();
                }
            } catch (SQLException sqle) {
                if (logger.isEnabledFor(Level.ERROR)) {
                    logger.error("Exception occurred while rolling back connection!", sqle);
                }
            }
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error("Exception occurred while executing sql: " + oidInsertSQL, se);
            }
            throw se;
        }finally{
            try {
                stmt.close();
            } catch (SQLException ex) {
                String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                throw new PersistenceException(ex,new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
            }
        }
    }

    /**
     * Generates the given number of lock indices.
     * 
     * @param conn the database connection
     * @param numberToGenerate the number of lock indices to generate
     * @param persistenceName the persistence service name
     * @return the generated lock indices
     * @throws PersistenceException
     */  
    static synchronized long[] generateLockIndices(Connection conn, int numberToGenerate, String persistenceName) throws PersistenceException {
       
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>generateLockIndices(int numberToGenerate="+numberToGenerate+",Connection conn" + conn+", String persistenceName="+persistenceName+ ")");
        }
        
        // The array has exactly numberToGenerate slots, and a negative size throws
        // NegativeArraySizeException here. Slots a branch never fills keep 0, for example when an
        // Oracle query returns no row or the fallback insert counts zero rows.
        long[] lockIndices = new long[numberToGenerate];
        int dbType = PersistenceUtils.getDatabaseType(conn);
        Statement stmt = null;
        boolean isDB2iseriesOld = false;
        switch (dbType) {
            case ServerManager.DATABASE_ORACLE : {
                String sequenceSQL = null;
                ResultSet reader = null;
                try {
                    if (logger.isEnabledFor(Level.INFO)) {
                        logger.info("Database is Oracle.");
                    }
                    // Draws from the SLOCK sequence once per requested index. One statement is
                    // reused, and each result set is closed before the next query runs.
                    sequenceSQL = "SELECT SLOCK.NEXTVAL FROM DUAL";
                    stmt = conn.createStatement();
                    for (int i = 0; i < numberToGenerate; i++) {
                        reader = null;
                        try {
                            reader = stmt.executeQuery(sequenceSQL);
                            if (reader.next()) {
                                lockIndices[i] = reader.getLong("NEXTVAL");
                            }
                        } finally {
                            try{
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch(SQLException ex) {
                                String extraInfo = "Exception occurred while trying to close java.sql.ResultSet.Rethrowing exception...";
                                throw new PersistenceException(ex,new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                            }
                        }
                    }
                } catch (SQLException ex) {
                    String extraInfo = "Exception occurred while executing SQL:" + sequenceSQL + ". Rethrowing exception...";
                    throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                } finally {
                    try {
                        stmt.close();
                    } catch (SQLException ex) {
                        String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    }
                }
                break;
            }
            case ServerManager.DATABASE_MYSQL : {
                String updateSQL = null;
                String selectSQL = null;
                String seedSQL = null;
                ResultSet reader = null;
                            
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("Database is MySQL.");
                }
                
                try {                    
                    // Reserves the whole batch with one UPDATE: C grows by numberToGenerate, and
                    // the indices are the new C and the values just below it. For example, C = 10
                    // with numberToGenerate = 3 makes C 13 and yields 13, 12, 11.
                    updateSQL = "UPDATE SLOCK SET " + "C" + " = LAST_INSERT_ID("
                                + "C" + " + " + numberToGenerate + ")";
                    selectSQL = "SELECT " + "C" + " FROM SLOCK";
                    // Seeding an empty SLOCK table writes SEED + numberToGenerate. A first batch
                    // of 3 is then 5, 4, 3, and the next UPDATE continues from 5.
                    seedSQL = "INSERT INTO SLOCK(" + "C" + ") VALUES(" + (SEED + numberToGenerate)
                                + ")";
                    stmt = conn.createStatement();
    
                    /*
                     * Always update table sequence at first
                     */
                    int updateCount = stmt.executeUpdate(updateSQL);
    
                    /* updateCount > 0 means sequence table is already populated */
                    int topIndex = -1;
                    if (updateCount > 0) {
                        reader = null;
                        try {
                            reader = stmt.executeQuery(selectSQL);
                            if (reader.next()) {
                                topIndex = reader.getInt("C");
                            }
                        } finally {
                            try{ 
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch(SQLException ex) {
                                String extraInfo = "Exception occurred while trying to close java.sql.ResultSet.Rethrowing exception...";
                                throw new PersistenceException(ex,new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                            }
                        }
                    }
                    /* updateCount <= 0 means sequence table is not populated yet */
                    else {
                        if (logger.isEnabledFor(Level.INFO)) {
                            logger.info("The database sequence table, SLOCK has not been seeded.");
                            logger.info("Starting the seed for SLOCK at " + (SEED + numberToGenerate) + ".");
                        }
                        stmt.executeUpdate(seedSQL);
                        topIndex = SEED + numberToGenerate;
                    }
                    // Fills the array in descending order by counting topIndex down. If the SELECT
                    // returned no row, topIndex is still -1, so the entries become -1, -2 and so
                    // on.
                    for (int i = 0; i < numberToGenerate; i++) {
                        lockIndices[i] = topIndex--;
                    }
                } catch (SQLException ex) {
                    try {
                        if (conn != null) {
                            conn.rollback();
                        }
                    } catch (SQLException se) {
                        if (logger.isEnabledFor(Level.ERROR)) {
                            logger.error("Exception occurred while rolling back connection.", se);
                        }
                    }
                    
                    String extraInfo = "Exception occurred while executing SQL:" + updateSQL + " / " + selectSQL
                            + ". Rethrowing exception...";
                    throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                } finally {
                    try {
                        stmt.close();
                    } catch (SQLException ex) {
                        String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    }
                }
                break;
            }
            case ServerManager.DATABASE_MS_SQL : {
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("Database is SQL Server.");
                }

                String oidInsertSQL = null;
                try {                    
                    oidInsertSQL = "INSERT INTO SLock" + " DEFAULT VALUES" + " SELECT "
                            + "@@IDENTITY AS 'I'";
                    
                    // Each index costs one insert into the SLock identity table through
                    // getMSSQLOid, so a batch of n makes n round trips. A failure partway through
                    // discards the partly filled array.
                    for (int i = 0; i < numberToGenerate; i++) {
                        lockIndices[i] = getMSSQLOid(oidInsertSQL, conn);
                    }
                    
                } catch (SQLException ex) {
                    String extraInfo = "Exception occurred while executing SQL:" + oidInsertSQL
                            + ". Rethrowing exception...";
                    throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                }
                break;
            }
            case ServerManager.DATABASE_DB2 :
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("Database is DB2");
                }
                // Same split as in getNextSequenceId: the identity-table helper when
                // isDatabaseDB2iseriesOld is true, the SLOCK sequence otherwise. Both helpers fill
                // lockIndices in place rather than returning values.
                isDB2iseriesOld = PersistenceUtils.isDatabaseDB2iseriesOld(conn, persistenceName);
                if (isDB2iseriesOld) {
                    getDB2NextIdentityColumnLockIndices(conn, numberToGenerate, lockIndices);
                    break;
                }
                getDB2NextSequenceLockIndices(conn, numberToGenerate, lockIndices, persistenceName);
                break;
            default: 
                String insertSQL = "INSERT INTO SLOCK(" + "C" + ") VALUES(2)";
                String selectSQL = "SELECT MAX(" + "I" + ") FROM SLOCK";
                String deleteSQL = "DELETE FROM SLOCK";
                stmt = null;
                ResultSet rdr = null;
                try {
                    stmt = conn.createStatement();
    
                    int insertCount = 0;
                    for (int i = 0; i < numberToGenerate; i++) {
                        insertCount += stmt.executeUpdate(insertSQL);
                    }
                    // insertCount sums the update counts, so a single inserted row is enough to go
                    // on and read MAX. With zero rows the array keeps its zeros. Unlike
                    // getNextSequenceId, this branch does not commit.
                    if (insertCount >= 1) {
                        long topIndex = -1;
                        try {
                            rdr = stmt.executeQuery(selectSQL);
                            if (rdr.next()) {
                                topIndex = rdr.getLong(1);
                            }
                        } finally {
                            try{
                                if (rdr != null) {
                                    rdr.close();
                                }
                            }catch(SQLException ex) {
                                String extraInfo = "Exception occurred while trying to close java.sql.ResultSet.Rethrowing exception...";
                                throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                            }
                        }
                        //delete all values in the table
                        stmt.executeUpdate(deleteSQL);
                        //redistribute values
                        for (int i = 0; i < numberToGenerate; i++) {                    
                            lockIndices[i] = topIndex--;
                        }                    
                    }
                } catch (SQLException ex) {
                    try {
                        if (conn != null) {
                            conn.rollback();
                        }
                    } catch (SQLException se) {
                        if (logger.isEnabledFor(Level.ERROR)) {
                            logger.error("Exception occurred while rolling back connection.", se);
                        }
                    }
    
                    String extraInfo = "Exception occurred while executing SQL:" + selectSQL + " / " + insertSQL + " / "
                            + deleteSQL + ". Rethrowing exception...";
                    throw new PersistenceException(ex, new LocalizedMessage("PERS_ERROR", extraInfo));
                } finally {
                    try {
                        stmt.close();
                    } catch (SQLException ex) {
                        String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    }
                }
        }
    
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<generateLockIndices(), return:" + Arrays.toString(lockIndices));
        }
        
        return lockIndices;
    }

    /**
     * Reads one value of the named DB2 sequence, choosing the iSeries UDB form or the VALUES
     * NEXTVAL form by isDatabaseDB2iseriesUDB. Returns -1 if no row comes back. The method
     * declares no checked exceptions, so PersistenceException must be unchecked; SQL errors arrive
     * wrapped together with the SQL text.
     */
    private static long getDB2NextSequence(Connection conn, String seqName, String persistenceName) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDB2MultiplatformNextIndex(Connection conn, String seqName=" + seqName + ")");
        }

        String sequenceSQL = null;
        Statement stmt = null;
        ResultSet reader = null;
        long nextSequence =-1;
        boolean isDB2iseriesUDB = false;
        try {
            isDB2iseriesUDB = PersistenceUtils.isDatabaseDB2iseriesUDB(conn, persistenceName);
            if(isDB2iseriesUDB){
                sequenceSQL = PRE_DB2_ISERIES_NEXT_SEQ + seqName + POST_DB2_ISERIES_NEXT_SEQ;
            }
            else{
                sequenceSQL = DB2_NEXT_SEQUENCE + seqName;
            }
            stmt = conn.createStatement();
            reader = stmt.executeQuery(sequenceSQL);
            if (reader.next()) {
                nextSequence = reader.getLong(1);
            }
        } catch (SQLException ex) {
            String extraInfo = "Exception occurred while trying to generate index from database("
                + sequenceSQL + ").Rethrowing exception...";
            throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
        } finally {
            try{
                if (reader != null) {
                    reader.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch(SQLException ex) {
                String extraInfo = "Exception occurred while trying to close either java.sql.ResultSet or Statement.Rethrowing exception...";
                throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
            }
        }
        return nextSequence;
    }
    
    /**
     * Inserts a default row into the identity table, then reads the value that row received
     * through IDENTITY_VAL_LOCAL(), the last identity assigned on this connection. A zero update
     * count or an empty result set throws PersistenceException instead of returning -1.
     */
    private static long getDB2NextIdentityColumn(Connection conn, String identityTableName) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDB2MultiplatformNextIndex(Connection conn, String identityTableName=" + identityTableName + ")");
        }

        String insertSql = null;
        Statement stmt = null;        
        ResultSet reader = null;
        long nextIndex = -1;
        try {
            insertSql = "INSERT INTO " + identityTableName + " VALUES(DEFAULT)";
            stmt = conn.createStatement();
            stmt.execute(insertSql);
            if (stmt.getUpdateCount() <= 0){
                String extraInfo = "Generating persistent Oid error. Statement.getUpdateCount() <=0 for sql: "+insertSql;
                throw new PersistenceException(new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
            }
            reader = stmt.executeQuery(DB2_NEXT_IDENTIY_COLUMN);
            if (reader.next()) {
                nextIndex = reader.getLong(1);
            } else {
                String extraInfo = "Index was not generated successfully,database result set was empty!SQL:"+insertSql;
                throw new PersistenceException(new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
            }
            //to avoid table over populated
            if (nextIndex % 1000 == 1) {
                // Runs when nextIndex is 1, 1001, 2001 and so on. It empties the table, including
                // the row just added, so at most 1000 rows build up between purges, while the
                // identity value itself keeps rising.
                stmt.execute("DELETE FROM " + identityTableName); 
            }
        } catch (SQLException ex) {
            String extraInfo = "Exception occurred while trying to generate index from database("
                + insertSql + ").Rethrowing exception...";
            throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
        }  finally {
            try{
                if (reader != null) {
                    reader.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch(SQLException ex) {
                String extraInfo = "Exception occurred while trying to close either java.sql.ResultSet or Statement.Rethrowing exception...";
                throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
            } 
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getDB2MultiplatformNextIndex(Connection conn, String identityTableName=" + identityTableName + "), return=" + nextIndex);
        }

        return nextIndex;
    }

    /**
     * Fills lockIndices[0] through lockIndices[numberToGenerate - 1] with successive SLOCK
     * sequence values, one query each, choosing the SQL form by isDatabaseDB2iseriesUDB. A query
     * that returns no row leaves its slot unchanged.
     */
    private static void getDB2NextSequenceLockIndices(Connection conn, int numberToGenerate, long[] lockIndices, String persistenceName) {

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDB2NextSequenceLockIndices(Connection conn,int numberToGenerate=" + numberToGenerate + ", long []lockIndices="
                        + lockIndices);
        }
        
        String sequenceSQL = null;
        ResultSet reader;
        Statement stmt = null;
        boolean isDB2iseriesUDB = false;
        try {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("Database is DB2.");
            }
            
            isDB2iseriesUDB = PersistenceUtils.isDatabaseDB2iseriesUDB(conn, persistenceName);
            if(isDB2iseriesUDB){
                sequenceSQL = DB2_ISERIES_SLOCK_SEQ;
            }
            else{
                sequenceSQL = DB2_SLOCK_SEQ;
            }
            
            stmt = conn.createStatement();
            for (int i = 0; i < numberToGenerate; i++) {
                reader = null;
                try {
                    reader = stmt.executeQuery(sequenceSQL);
                    if (reader.next()) {
                        lockIndices[i] = reader.getLong(1);
                    }
                } finally {                                        
                    try{
                        if (reader != null) {
                            reader.close();
                        }
                    }catch(SQLException ex) {
                        String extraInfo = "Exception occurred while trying to close java.sql.ResultSet.Rethrowing exception...";
                        throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
                    }
                }
            }
        } catch (SQLException ex) {
            String extraInfo = "Exception occurred while executing SQL:" + sequenceSQL + ". Rethrowing exception...";
            throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
        } finally{
            try{
                stmt.close();
            }catch(SQLException ex) {
                String extraInfo = "Exception occurred while trying to close Statement.Rethrowing exception...";
                throw new PersistenceException(ex, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
            } 
        }
    } 

    /**
     * Each lock index costs one insert into the SLOCK identity table through
     * getDB2NextIdentityColumn. The purge at values 1, 1001, 2001 and so on therefore applies to
     * SLOCK too.
     */
    private static void getDB2NextIdentityColumnLockIndices(Connection conn, int numberToGenerate, long[] lockIndices) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDB2NextIdentityColumnLockIndices(Connection conn,int numberToGenerate=" + numberToGenerate + ", long []lockIndices="
                        + Arrays.toString(lockIndices));
        }
        for (int i = 0; i < numberToGenerate; i++) {
            lockIndices[i] = getDB2NextIdentityColumn(conn, "SLOCK");  
        }
    }
}
