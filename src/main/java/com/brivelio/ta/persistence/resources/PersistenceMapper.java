/*
 * Package-private contract for a persistence back end. It reads, saves and deletes business
 * entities and relations, reads entity history, and runs queries. It also executes the pending
 * work on a connection and handles post-commit steps. The query methods return only an int, and
 * result rows are reached through getQueryResults and setQueryResults. The back end also keeps a
 * map from persistent oids to transient oids.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BONotificationController;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.OidHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**<p>
 * Primary purpose: Trying to make persistence implementation more generic through the construction of this interface.</p>
 *
 *
 */


interface PersistenceMapper
{
    int getLockingPolicy();

    void setLockingPolicy(int lockingPolicy);

    void saveBO(TaBusinessEntity bo) throws TaException;

    void deleteBO(TaBusinessEntity bo) throws TaException;

    void readBO(Connection conn, TaBusinessEntity bo) throws TaException;

    /**
     * The refresh flag lets callers choose whether an entity that is already loaded is read again.
     */
    void readBO(Connection conn, TaBusinessEntity bo, boolean refresh) throws TaException;

    void readBOHistory(Connection conn, TaBOHistoryEntries taBOHistoryEntries) throws TaException;

    void readRel(Connection conn, TaRel bo, boolean refresh) throws TaException;

    int query(Connection conn, int maxRecords, Query q) throws TaException;

    int unionQuery(Connection conn, int maxRecords, UnionAllQuery q) throws TaException;

    List getQueryResults();

	/**
	 * Interface methods are public anyway, so the explicit modifier changes nothing.
	 */
	public void postCommit() throws BOException, TaContextException, PersistenceException;

    void setQueryResults(List queryResults);

    boolean isInPersToTransOids(Oid boeOid) throws PersistenceException;

    void addPerToTransOid(Oid persOid, Oid transOid) throws PersistenceException;

    Map<Oid, Oid> getPersToTransOids();

    /**
     * UpdatedByAnotherUserException is declared apart from TaException so that callers can catch
     * concurrent-update conflicts on their own.
     */
    DateTime execute(Connection conn, BONotificationController boController) throws UpdatedByAnotherUserException,TaException;

    /**
     * The timestamp is asked for per partition, matching the partition IDs that entities report.
     */
    DateTime getTimestamp(int partitionID) throws PersistenceException;

    boolean isBoeInRel(Connection conn, TaRel rel, TaBusinessEntity boe, OidHolder types) throws PersistenceException,
            TaException, SQLException;

    Map<BusinessEntity, List<BusinessEntity>> getEntitiesModified();

}
