package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BONotificationController;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.OidHolder;

import java.util.List;
import java.util.Map;

/**
 * Interface under which the "real" persistence services can be interchanged.
 */
public interface IPersistence
{
    /**
     * Reads the specified TaBusinessEntity instance from the persistent storage.
     *
     * @param bo The TaBusinessEntity instance to read from the persistent storage.
     * @return True if the instance did exist in the persistent storage, false otherwise.
     * @throws com.brivelio.ta.kernel.TaException If an error occurs during the read.
     */
    public boolean read (TaBusinessEntity bo) throws com.brivelio.ta.kernel.TaException;


    /**
     * Reads the specified TaEntity instance from the persistent storage.
     *
     * @param entity The TaEntity instance to read from the persistent storage.
     * @param isNavigatableFromUi True if data required is intended for navigatable ui screen, false otherwise.
     * @throws com.brivelio.ta.kernel.TaException If an error occurs during the read.
     */
    public void read (TaBusinessEntity entity, boolean isNavigatableFromUi) throws com.brivelio.ta.kernel.TaException;


    /**
     * Reads the related <code>TaBusinessEntity</code> instances from persistent storage.
     *
     * @param parent The “parent” <code>TaBusinessEntity</code> whose related children to read.
     * @param relName The name of the relation whose related <code>TaBusinessEntity</code> instances to read.
     * @param checkExistence True if we also need the method to return whether the <code>TaBusinessEntity parent</code> actually exists in the persistent
     *        storage.
     * @return True if the <code>parent</code> exists in the persistent storage, if <code>false</code> was specified
     *         for <code>checkExistence</code> the return value will be true.
     * @throws com.brivelio.ta.kernel.TaException If an error occurs during the read.
     */
    public boolean read (TaBusinessEntity parent, String relName, boolean checkExistence) throws TaException;


    /**
     * Read all the object's history entries from the appropriate persistence service.
     * 
     * @param history To find the oid where the existing history is, and to record the retrieved entries into.
     * @return True if there are any history entries in the persistence store, else false.
     * @throws com.brivelio.ta.kernel.TaException If an error occurs reading the entries.
     */
    public boolean readHistory (TaBOHistoryEntries history) throws com.brivelio.ta.kernel.TaException;


    /**
     * Finds out if the specified <code>TaBusinessEntity boe1</code> references the specified <code>TaBusinessEntity boe2</code> through
     * a specific relation.
     *
     * @param boe1 The first <code>TaBusinessEntity</code> instance.
     * @param relName The name of the relation to look for <code>boe2</code>.
     * @param boe2 The second <code>TaBusinessEntity</code> instance to look for in <code>bo1</code>'s specified relation.
     * @param oidHolder A holder which will store the Oid of the instance in the relation specified by <code>relName</code>, if it happens to be there.
     * If the <code>TaBusinessEntity</code> instance in the relation does exist its details will be loaded into the workspace.
     * @return True if <code>boe2</code> is referenced by <code>boe1</code> through the specified relation.
     * @throws com.brivelio.ta.kernel.TaException or derived if an error occurs durning the check.
     */
    public boolean isBoeInRel (TaBusinessEntity boe1, String relName, TaBusinessEntity boe2,
            OidHolder oidHolder) throws TaException, PersistenceException;


    /**
     * Ascertains whether the specified instance is locked.
     *
     * @param entity The <code>TaBusinessEntity</code> instance whose lock status to check.
     * @return True if the instance has been locked.
     * @throws TaException If an error occurs while checking the lock.
     */
    public boolean hasLock (TaBusinessEntity entity) throws TaException;


    /**
     * Ascertains if the specified instance has been locked by the current <code>Workspace</code>.
     *
     * @param entity The TaBusinessEntity instance to check for a lock.
     * @return True if the current <code>Workspace</code> holds a lock on the instance.
     * @throws TaException If an error occurs while checking the lock.
     */
    public boolean ownLock (TaBusinessEntity entity) throws TaException;


    /**
     * Retrieves the ID of the entity that has a lock on the specified <code>TaBusinessEntity</code> instance.
     *
     * @param entity The <code>TaBusinessEntity</code> instance to check for a lock.
     * @return The ID of the owner holding the lock.
     * @throws TaException If an error occurs while trying to get its owner.
     */

    public Oid getLockOwner (TaBusinessEntity entity) throws TaException;


    /**
     * Returns the count of all type of locks on the table specified by the <code>persistenceTable</code> parameter.
     *
     * @param persistenceTable The established persistence table.
     * @return The total number of locks that are currently held on the <code>persistenceTable</code> table.
     * @throws TaException If an error occurs while trying to retrieve the same information.
     */
    public int getNumberOfLocks (Oid persistenceTable) throws TaException;


    /**
     * Clears all the locks held by the specified table.
     *
     * @param persistenceTable The table to clear its locks.
     * @return Returns true if the locks were cleared successfully, false otherwise.
     * @throws TaException If an unexpected error occurs while attempting to clear the locks.
     */
    public boolean clearLocks (Oid persistenceTable) throws TaException;


    /**
     * Queries for data of the specified class from the database and adds it into the supplied list.
     *      
     * @param classId    The id of the class to be queried.
     * @param queryToExecute The query to execute.
     * @param dataToReturn Attributes of the business objects extracted from the database.
     * @return The number of records extracted from the database.
     * @throws com.brivelio.ta.kernel.TaException If an unexpected exception occurred.
     */
    public int query (int classId, Query queryToExecute, List dataToReturn) throws TaException;

    /**
     * Together with query, works on the UnionAllQuery object to execute a UNION ALL on two queries on the same database.
     * @param classId the class of queryToExecute.getClass()
     * @param queryToExecute a UnionAllQuery instance.
     * @param dataToReturn the List into which results will be entered.
     * @return the number of records extracted from the database.
     * @throws TaException upon error.
     * @see #query
     */
    public int unionAllQuery(int classId, UnionAllQuery queryToExecute, List dataToReturn) throws TaException;

    /**
     * Executes the specified SQL and returns an appropriate <code>SqlResultSet</code> containing the result of the query.
     *
     * @param queryToExecute The SQL to execute.
     * @param maximumResultsReturned The maximum number or records in the <code>SqlResultSet</code> to be returned. Specify <code>-1</code>
     *        to return all the records.
     * @return The <code>SqlResultSet</code> to return.
     * @throws TaException If an exception occurs during the execution of the SQL.
     */
    public SqlResultSet executeQuery (String queryToExecute, int maximumResultsReturned) throws TaException;

    /**
     * Executes the specified SQL and returns an appropriate <code>SqlResultSet</code> containing the result of the query.
     *
     * @param queryToExecute The SQL to execute.
     * @param maximumResultsReturned The maximum number or records in the <code>SqlResultSet</code> to be returned. Specify <code>-1</code>
     *        to return all the records.
     * @return The <code>SqlResultSet</code> to return.
     * @throws TaException If an exception occurs during the execution of the SQL.
     */
    public SqlResultSet executeQuery (ISqlFragmentContainer queryToExecute, int maximumResultsReturned)
            throws TaException;


    /**
     * Execute the specified SQL update and commit it.
     *
     * @param updateToExecute The SQL to execute.
     * @return The number of updated records.
     * @throws TaException If an exception occurs during the execution of the SQL.
     */
    public int executeAndCommitUpdate (String updateToExecute) throws TaException;


    /**
     * Reads an <code>TaEnum</code> instance specified by its <code>classId</code> from persistent storage.
     *
     * @param classId The class id to use to read the <code>TaEnum</code> class.
     * @return The <code>TaEnum</code> instance.
     * @throws com.brivelio.ta.kernel.TaException If an error occurs during the read.
     */
    public com.brivelio.ta.kernel.TaEnum readEnum (int classId) throws com.brivelio.ta.kernel.TaException;


    /**
     * Reads in an instance using the given instanceId from the database.
     *
     * @param instanceId The id used in the database to read a <code>TaEnum</code> instance.
     * @return The <code>TaEnum</code> instance.
     * @throws com.brivelio.ta.kernel.TaException If an error occurs during the read.
     */
    public com.brivelio.ta.kernel.TaEnum readEnumInstance (long instanceId) throws com.brivelio.ta.kernel.TaException;


    /**
     * Commits the work in a particular workspace to the database.
     *
     * @param workspace The workspace to store in the database.
     * @param inserts Entities created in the workspace.
     * @param updates Entities modified in the workspace.
     * @param deletes Entities deleted in the workspace.
     * @param relInserts Relations created in the workspace.
     * @param relDeletes Relations deleted in the workspace.
     * @param lockedEntities Entities whose relations are locked in the workspace.
     * @param readEntities Entities read and checked for staleness in the workspace.
     * @param notificationController Reference to the <code>BONotificationController</code> for this <code>Workspace</code>.
     * @return The system timestamp at which the insert, delete or update records were written to the DB
     * @throws TaException If an unexpected exception occurs.
     * @throws AlreadyLockedException If at least one of the locks is already held by another <code>Workspace</code>.
     * @throws UpdatedByAnotherUserException If at least one of the instances to update or delete was updated by another user.
     */
    public DateTime commit (WorkspaceClientImpl workspace, Map inserts, Map updates, Map deletes, Map relInserts,
            Map relDeletes, Map lockedEntities, Map readEntities, BONotificationController notificationController)
            throws TaException, AlreadyLockedException, UpdatedByAnotherUserException;

    /**
     * Rollback the commit done in {@link #commit}.
     * 
     * @param readEntities Entities which have been used to initialize Open Locks.
     *
     * @throws TaException If an unexpected error occurs during rollback processing.
     */
    public void rollback (Map readEntities) throws TaException;

    /**
     * Commit in a series of pre-existing locks.
     *
     * @param openLocks The collection of all the locks held in a particular <code>Workspace</code>.
     * @param readEntities Entities which have been used to initialize Open Locks.
     * @throws AlreadyLockedException If at least one of the locks is already held by another
     *         <code>Workspace</code>.
     * @throws TaException For all other unexpected exceptions.
     */
    public void commitLocks (Map openLocks, Map readEntities) throws AlreadyLockedException, TaException;


    /**
     * Unwinds all the locks held by this workspace.
     * Requires to have the read locking information to be able to release what has been claimed. 
     *
     * @param readEntities The collection of all the readlocks to be released in a particular <code>Workspace</code>.
     * @throws TaException For all other unexpected exceptions.
     */
    public void rollbackLocks (Map readEntities) throws TaException;

    /**
     * Get the type of the underlying database.
     * @return The database type.
     * @throws TaException
     */
    public int getDatabaseType() throws TaException;

    /**
     * Set up this persistence service as the persistence service to manage the class denoted by classId.
     * @param classId the id of the class.
     * @param domain the domain name.
     * @throws TaException
     */
    public void setPersistenceService(int classId, String domain) throws TaException;

    /**
     * Commit a batch of cached reads.
     * @param reads A list of OPENlock:s.
     * @throws TaException
     */
    public void commitBatchReads(List reads) throws TaException;

    /**
     * Get a list of the connection properties for debugging purposes.
     * @return A list containers instances of NameValuePair.
     * @throws TaException
     */
    public List getPersistenceProperties() throws TaException;

    /**
     * Get the system date from the database.
     * @return the system date of the database.
     * @throws TaException
     */
    public DateTime getSystemDate() throws TaException;

    /**
     * Find out whether the underlying database is DB2iseries.
     * @return true if the database is DB2iseries.
     * @throws TaException
     */
    public boolean isDatabaseDB2iseries() throws TaException;

    /**
     * Find out whether the underlying database is DB2iseries UDB.
     * @return true if the database is DB2iseries UDB.
     * @throws TaException
     */
    public boolean isDatabaseDB2iseriesUDB() throws TaException;

    /**
     * Find out whether the underlying database is an old DB2iseries.
     * @return true if the database is an old DB2iseries.
     * @throws TaException
     */
    public boolean isDatabaseDB2iseriesOld() throws TaException;

    /**
     * Get the next id from the named sequence.
     * @param sequenceName the name of the sequence to use.
     * @return the next id
     * @throws TaException
     */
    public long getNextSequenceId(String sequenceName) throws TaException;

    /**
     * Allocates an id in consecutive numbers internally 
     * @param domainName - the table name where the CURRENTID can be found 
     * @return a new record id 
     * @throws TaException if an unexpected exception occurs. 
     */
    public int readDomainId(String domainName) throws TaException;

    /**
     * Allocates ids in consecutive numbers internally
     * @param domainName the table name where the CURRENTID can be found
     * @return the id's
     * @throws TaException
     */
    public List<Integer> readDomainsId(String domainName) throws TaException;
}
