/*
 * Reads and clears the foreign-key side of one-to-X relationships, and rebuilds their change
 * history, using hand-built SQL statements. If the foreign key lives in the owner's own row, that
 * row is selected by class id and index id, with a retry that ignores partitioning. Otherwise
 * every concrete class on the far side is queried, in one UNION ALL, for rows whose relationship
 * columns hold the owner's Oid; the result either fills the relationship or becomes history
 * entries. Deletion nulls those columns on every far-side table and can first collect the affected
 * far-side objects for notification. A membership check reads the stored foreign key of a single
 * row.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.history.BOHistoryEntryImpl;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.history.TaBOHistoryEntry;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds no instance state, so calls do not depend on each other; each method takes the caller's
 * connection and leaves commit and rollback to the caller.
 */
public class Rel1XStatementImpl implements Rel1XStatement {

    /**
     * Most methods log entry and exit at info level, each guarded by isInfoEnabled so the argument
     * strings are only built when that level is on.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Rel1XStatementImpl.class.getName()));


    /**
     * Read 1X rel.  Methods starts with:
     * 1) find out which side stores foreign key
     * 2A) if this side stores then read using Oid stored in rel
     * 2B) if other side stores then iterate over all derived classes to do select based on business entity to get rel
     *
     */
    @Override
    public void read1XRel(Connection conn, TaRel rel, RelInformation relInfo, boolean faultRel) throws PersistenceException, TaException, SQLException {

       if (LOGGER.isInfoEnabled()) LOGGER.info(">>read1XRel(Connection conn=" + conn +", TaRel rel" + rel + ", RelInformation relInfo"  + relInfo +  ", boolean faultRel=" + faultRel + ")");

        // Chooses the read strategy. When the foreign-key columns sit in the owner's row, one
        // keyed select is enough. Otherwise the far-side tables must be searched for rows that
        // point back at the owner.
        if (relInfo.isForeignKeyStoredThisSide()) {
            if (LOGGER.isInfoEnabled()) LOGGER.info("Foreign key is stored on this side of rel.");

            // We can just read the data now from the foreign key
            BusinessEntity boImpl = rel.getOwnerBoImpl();

            SQLStatement sqlSelectStmt = new SQLStatement(SQLStatement.SELECT, PersistenceUtils.getDatabaseType(conn));

            Oid oid = boImpl.getOid();
            // The table is chosen from the owner's class id, so the owner's own row holds the
            // foreign key being read.
            DBTable dbTable = new DBTable(oid.getClassId());

            sqlSelectStmt.addWhere(new Criterion(dbTable,"C",String.valueOf(oid.getClassId())));
            sqlSelectStmt.addWhere(new Criterion(dbTable,"I", String.valueOf(oid.getIndexId())));

            // The partition flag is kept in a variable because it decides both the extra WHERE
            // clause and whether an empty result gets a second, unrestricted look.
            boolean partitionedSelect = PartitionFacade.isPartitionedSelect(oid.getClassId());

            if (partitionedSelect) {
                sqlSelectStmt.addWhere(PartitionFacade.getPartitionedWhere(dbTable.getAlias()));
            }

            // The persistence service name comes from the owner's class id and is passed to the
            // executor together with the prepared statement.
            String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(oid.getClassId());

            ISqlFragmentContainer sqlFragmentContainer = sqlSelectStmt.getSql();
            // try-with-resources closes the result set first and then the statement holder, on
            // both the normal and the exception path.
            try (StatementHolder stmtHldr = new StatementHolder(sqlFragmentContainer.getPreparedStatement(conn))) {

                try (ResultSet resultSet = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlFragmentContainer, persistenceName)) {

                    // Only the first row is used. For example, owner Oid class 5 / index 42
                    // selects WHERE C=5 AND I=42, and that row's relationship columns are copied
                    // into rel by readRelAttributeForBo.
                    if (resultSet.next()) {
                        ReadStatementImpl.readRelAttributeForBo(boImpl, rel, relInfo, resultSet, null);
                    } else if (partitionedSelect){
                        // Partitioned select found nothing; an unrestricted query tells
                        // whether the BO exists at all.

                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("<<readBO() partitionedSelect returned empty dataset");
                        }

                        sqlSelectStmt = new SQLStatement(SQLStatement.SELECT, PersistenceUtils.getDatabaseType(conn));

                        // setIgnorePartition is set so the statement builder does not add the
                        // partition restriction again.
                        sqlSelectStmt.setIgnorePartition(true);

                        sqlSelectStmt.addWhere(new Criterion(dbTable,"C",String.valueOf(oid.getClassId())));
                        sqlSelectStmt.addWhere(new Criterion(dbTable,"I", String.valueOf(oid.getIndexId())));

                        ISqlFragmentContainer sqlFragmentContainer2 = sqlSelectStmt.getSql();
                        try (StatementHolder stmtHldr2 = new StatementHolder(sqlFragmentContainer2.getPreparedStatement(conn))) {

                            try (ResultSet partitionRestrictedRS = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr2, sqlFragmentContainer2, persistenceName)) {
                                // A row that exists outside the current partition is not an error.
                                // The BO is flagged as partition-restricted and marked as read, so
                                // later access does not query it again.
                                if (partitionRestrictedRS.next()) {
                                    boImpl.setPartitionRestricted(true);

                                    BusinessEntityInternal.setNeedToRead(boImpl, false);
                                } else {
                                    // No row with or without the partition filter means the Oid is
                                    // absent from the database. If the first select was not
                                    // partitioned, an empty result just returns with rel
                                    // unchanged.
                                    String extraInfo = "Exception reading, the BO - " + oid + " does not exist in database";
                                    throw new NoSuchPersistentObjectException(new LocalizedMessage ("PERS_OBJECT_NONEXISTENT", extraInfo));
                                }
                            }
                        }
                    }
                }
            }

            // Faulting runs only after the foreign key has been read, because faultRelObjects
            // loads the objects that rel now refers to.
            if (faultRel) {
                PersistencePlugins.getRelMMStatement().faultRelObjects (conn, rel);
            }

        } else {
            if (LOGGER.isInfoEnabled()) LOGGER.info("Foreign key is stored on other side of rel.");

            // Faulting and setting needToRead for the other-side case are handled inside
            // read1XRelForeignKeyOtherSide.
            read1XRelForeignKeyOtherSide(conn, rel, relInfo, faultRel);
        }

        if (LOGGER.isInfoEnabled()) LOGGER.info("<<read1XRel()");
    }

    /**
     * Read 1X Rel from other side
     *
     */
    @Override
    public void read1XRelForeignKeyOtherSideForHistory(Connection conn, TaBOHistoryEntries boHistoryEntries, RelInformation relInfo)
            throws PersistenceException, TaException, SQLException {
        // Passes a null rel and faultRel false, so the worker takes its history branch. Here the
        // "owner" is the history collection itself and not a business entity.
        read1XRelForeignKeyOtherSide(conn, null, boHistoryEntries, relInfo, false);
    }

    /**
     * Read 1X Rel from other side
     *
     */
    private void read1XRelForeignKeyOtherSide(Connection conn, TaRel rel, RelInformation relInfo, boolean faultRel)
            throws PersistenceException, TaException, SQLException {
        // Forwards rel.getOwner() as the owner argument. With a business entity there,
        // historyRetrieval is false in the worker.
        TaBusinessEntity owner = rel.getOwner();
        read1XRelForeignKeyOtherSide(conn, rel, owner, relInfo, faultRel);

    }


    /**
     * Read 1X Rel from other side
     *
     */
    private void read1XRelForeignKeyOtherSide(Connection conn, TaRel rel, Object owner, RelInformation relInfo, boolean faultRel) throws PersistenceException, TaException, SQLException {

        // Determine if this is a one call read for use by a history retrieval
        boolean historyRetrieval = owner instanceof TaBOHistoryEntries;
        // The owner Oid comes from whichever type was passed. It supplies the values matched
        // against the far side's foreign-key columns.
        Oid ownerOid = historyRetrieval ? ((TaBOHistoryEntries) owner).getOid() : ((TaBusinessEntity)owner).getOid();

        if (LOGGER.isInfoEnabled()) LOGGER.info(">>read1XRelForeignKeyOtherSide(Connection conn=" + conn +", TaRel rel=" + rel + ", BusinessEntity/TaBOHistoryEntries owner="
                + ownerOid + ", RelInformation relInfo"  + relInfo +  ", boolean faultRel=" + faultRel  + ")");
        
        // The far side holds the foreign key, so every query below targets otherSideClassId and
        // its subclasses.
        int otherSideClassId = relInfo.getOtherSideClassId();

        // The fault path assumes a TaBusinessEntity owner. History callers always pass faultRel
        // false, so they never reach this cast.
        if (faultRel) {
            
            TaBusinessEntity relOwner = (TaBusinessEntity)owner;
            // create a query based on the other object and execute it
            Query relQry = Factory.createQuery(relOwner, relInfo, "t0");
            PersistenceMapper mapper = new PersistenceMapperImpl();
            relQry.setOverwriteExistingObjects(false);
            // The query runs through the generic read statement, and the loaded objects are
            // collected by the mapper. setOverwriteExistingObjects(false) keeps instances that are
            // already in memory.
            int relQrySize = PersistencePlugins.getReadStatement().query (mapper, conn, otherSideClassId, relQry);
            List businessEntities = mapper.getQueryResults();
            
            
            TaBusinessEntity beRef = null;
            // Only the first relQrySize results are read. Objects already in rel are skipped, so a
            // repeated read adds no duplicates.
            for (int i = 0; i < relQrySize; i++) {
                beRef = (TaBusinessEntity) businessEntities.get(i);
                // only add this bo to the rel if it is not already there
                if (rel != null && !rel.contains(beRef)) {
                    rel.add(beRef, false, false, false, false);
                }
            }
            
            // rel size should match the query size now
            if (rel.sizeNoRead() != relQrySize) {
                String extraInfo = "RelImpl query size - " + relQrySize + ", not same as rel size: " + rel.sizeNoRead();
                throw new PersistenceException(new LocalizedMessage ("PERS_REL_READ_FAILED", extraInfo));
            }
           
        } else {


            // Used only when historyRetrieval is true, to test auditability and to collect the
            // resulting entries.
            TaBOHistoryEntries boHistoryEntries = null;
            if (historyRetrieval) {
                boHistoryEntries = (TaBOHistoryEntries)owner;
            }
            int dbType = PersistenceUtils.getDatabaseType(conn);

            ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            ClassInformation ciOtherSide = cim.getClassInformation(otherSideClassId);

            List<ClassInformation> classInfos = new ArrayList<ClassInformation>();

            // An abstract class has no rows of its own, so only concrete classes get a SELECT. The
            // base class counts only when it is concrete.
            if (!ciOtherSide.isAbstract()) {
                classInfos.add(ciOtherSide);
            }

            // getAllDerived holds Integer class ids. Each id is resolved, and concrete ones are
            // added after the base class.
            List allDerived =  ciOtherSide.getAllDerived();

            for ( int i = 0; i < allDerived.size(); i++) {
                Integer derivedId = (Integer) allDerived.get(i);
                ClassInformation ciDerived = cim.getClassInformation(derivedId);
                if (!ciDerived.isAbstract()) {
                    classInfos.add(ciDerived);
                }
            }

            // The relationship's class-id and index-id column names are the same in every far-side
            // table, so they are resolved once, outside the loop.
            String relClassIdColName = RelUtils.getClassIdColumn(relInfo);
            String relIndexIdColName = RelUtils.getIndexIdColumn(relInfo);

            // The old-value columns exist only in history tables, so they stay null for normal
            // reads and are never added to the statement.
            String relOldClassIdColName = null;
            String relOldIndexIdColName = null;
            if (historyRetrieval) {
                relOldClassIdColName = RelUtils.getOldClassIdColumn(relInfo);
                relOldIndexIdColName = RelUtils.getOldIndexIdColumn(relInfo);
            }

            // Oid parts are turned into strings because Criterion takes its value as a String.
            String ownerClassId = String.valueOf(ownerOid.getClassId());
            String ownerIndexId = String.valueOf(ownerOid.getIndexId());

            int size = classInfos.size();

            List<SQLStatement> sqlRelSelectList = new ArrayList<>();

            // Builds one SELECT per concrete far-side class. All of them share the same column
            // list, so they can be combined with UNION.
            for ( int i = 0; i < size; i++) {
                ClassInformation ci = classInfos.get(i);

                if (historyRetrieval) {
                    // Don't retrieve relationships for business objects that are not "auditable" from both side of the relationships
                    // If we are retrieving the history of a business object we do not need the relationships on the side of business entities that are not configured for history
                    
                    int classId = ci.getClassId();
                    // In history mode a far-side class that is not auditable is skipped, since it
                    // has no history table to read. If every class is skipped, the list handed to
                    // the union builder is empty.
                    if (!boHistoryEntries.isAuditable(classId)) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Skipping class " + classId  + " on Rel " + relInfo.getName() + " for owner bo "+ ownerOid + " because bo type isn't configured for history");
                        }
                        continue;
                    }
                }

                SQLStatement sqlRelStmt = new SQLStatement(SQLStatement.SELECT, dbType);
                DBTable dbTable = new DBTable(ci.getClassId());

                // History mode reads the class's history table instead of its live table.
                if (historyRetrieval) {
                    dbTable.setType(DBTable.HISTORY_TABLE);
                }

                sqlRelStmt.addFrom(dbTable);
                sqlRelStmt.addColumn(dbTable, "C");
                sqlRelStmt.addColumn(dbTable, "I");

                // Each history row carries the current and old foreign key and the audit columns
                // read by setHistoryEntryRelCommonInfo. Their order must match across every SELECT
                // in the union.
                if (historyRetrieval) {

                    sqlRelStmt.addColumn(dbTable, relClassIdColName);
                    sqlRelStmt.addColumn(dbTable, relOldClassIdColName);
                    sqlRelStmt.addColumn(dbTable, relIndexIdColName);
                    sqlRelStmt.addColumn(dbTable, relOldIndexIdColName);
                    sqlRelStmt.addColumn(dbTable, "TransactionID");
                    sqlRelStmt.addColumn(dbTable, "USER_OP");
                    sqlRelStmt.addColumn(dbTable, "LASTUPDATEDATE");
                    sqlRelStmt.addColumn(dbTable, "C_OSUSER_UPDATEDBY");
                    sqlRelStmt.addColumn(dbTable, "I_OSUSER_UPDATEDBY");

                    // Match the owner in either the current or the old foreign key columns
                    Criterion criterionC = new Criterion(dbTable, relClassIdColName, ownerClassId);
                    Criterion criterionOldC = new Criterion(dbTable, relOldClassIdColName, ownerClassId);
                    // Each addWhere call adds one OR pair. A row matches whether the owner is in
                    // the current columns (link added) or in the old columns (link removed).
                    sqlRelStmt.addWhere(criterionC, criterionOldC, Query.OR);

                    Criterion criterionI = new Criterion(dbTable, relIndexIdColName, ownerIndexId);
                    Criterion criterionOldI = new Criterion(dbTable, relOldIndexIdColName, ownerIndexId);
                    sqlRelStmt.addWhere(criterionI, criterionOldI, Query.OR);

                } else {
                    // A live read only needs rows whose current foreign key equals the owner Oid.
                    sqlRelStmt.addWhere(new Criterion(dbTable, relClassIdColName, ownerClassId));
                    sqlRelStmt.addWhere(new Criterion(dbTable, relIndexIdColName, ownerIndexId));
                }

                sqlRelSelectList.add(sqlRelStmt);
            }

            // UNION ALL keeps duplicate rows. This matters in history mode, where the same
            // far-side BO can appear once for each change.
            ISqlFragmentContainer sqlRelUnionStatement = SQLUnionStatement.unioniseStatements(sqlRelSelectList, SQLConstants.SQLUnionType.UNION_ALL,  false);
            Map<String, List<Oid>> addedHistoryRels = null;
            String transactionID = null;

            // ORDER BY LASTUPDATEDATE applies to the whole union, so history entries are produced
            // oldest first. The map dedupes operations within one transaction id.
            if (historyRetrieval) {
                sqlRelUnionStatement.append(" ORDER BY ");
                sqlRelUnionStatement.append("LASTUPDATEDATE");

                addedHistoryRels = new HashMap<String, List<Oid>>();
            }

            String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(ownerOid.getClassId());
            try (StatementHolder stmtHldr = new StatementHolder(sqlRelUnionStatement.getPreparedStatement(conn))) {
                try (ResultSet reader = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlRelUnionStatement, persistenceName)) {
                    while (reader.next()) {

                        int clsId = reader.getInt("C");
                        long indexId = reader.getLong("I");
                        Oid farsideOid = new Oid(true, true, clsId, indexId);
                        if (historyRetrieval) {

                            // A null from getRelOid or getOldRelOid means "no link". JDBC returns
                            // 0 for SQL NULL, and 0/0 is turned into null.
                            Oid relOid = getRelOid(reader, relClassIdColName, relIndexIdColName);
                            Oid relOldOid = getOldRelOid(reader, relOldClassIdColName, relOldIndexIdColName);

                            // Only rows where the current and old foreign key differ describe a
                            // link change. Other history rows, such as updates to unrelated
                            // attributes, are ignored.
                            if ((relOid == null && relOldOid != null) ||
                                    (relOid != null && relOldOid == null) ||
                                    (!relOid.equals(relOldOid))) {

                                // Each change becomes its own history entry for the owner, stamped
                                // with the row's user, date and transaction.
                                BOHistoryEntryImpl boHistoryEntry = new BOHistoryEntryImpl(ownerOid);

                                setHistoryEntryRelCommonInfo(boHistoryEntry, reader);
                                transactionID = boHistoryEntry.getTransactionID();

                                // Ensures the map has a list for this transaction id before the
                                // duplicate check below looks it up.
                                TransactionForHistoryUtils.addTransactionToMap (addedHistoryRels, transactionID);

                                // Rewrites the pair from the owner's view. For example, owner 5/42
                                // and a row with C=7, I=100, current 5/42 and old 0/0 give relOid
                                // 7/100 and relOldOid null (far side linked). If old is 5/42 and
                                // current is 0/0, the result is relOldOid 7/100 and relOid null
                                // (far side unlinked).
                                if (relOid != null && relOid.equals(ownerOid)) {
                                    relOid = farsideOid;
                                    relOldOid = null;
                                } else if (relOldOid != null && relOldOid.equals(ownerOid)) {
                                    relOldOid = farsideOid;
                                    relOid = null;
                                }

                                // The check runs before the record call, so the first row for an
                                // Oid in a transaction is kept and later rows for it in the same
                                // transaction are dropped.
                                if (!relOperationAlreadyAddedInTransaction (addedHistoryRels, transactionID, relOid, relOldOid)) {
                                    addRelOidToListOidsAlreadyInTransaction(addedHistoryRels, transactionID, relOid, relOldOid);
                                    boHistoryEntry.addRel(relInfo.getName(), relInfo, relOldOid, relOid);
                                    boHistoryEntries.addHistoryEntry(boHistoryEntry);
                                }
                            }
                        } else {
                            // The normal read adds the far-side Oid itself. The extra false
                            // arguments are passed unchanged to TaRel.add.
                            rel.add(farsideOid, false, false, false);
                        }
                    }

                    // The dedupe map is only needed while this result set is read, so it is
                    // cleared once the rows are used up.
                    if (historyRetrieval) {
                        addedHistoryRels.clear();
                        addedHistoryRels = null;
                    }
                }
            }

        }

        // rel is null for history reads. For every other read, including the fault path, the
        // relationship is marked as loaded so it is not fetched again.
        if ( rel != null) {

            rel.setNeedToRead(false);
        }

        if (LOGGER.isInfoEnabled()) {
            if (historyRetrieval) {
                LOGGER.info("<<read1XRelForeignKeyOtherSide() result = " + owner.toString());
            } else {
                LOGGER.info("<<read1XRelForeignKeyOtherSide()");
            }
        }

     }

    /**
     * Returns true if either Oid has already been recorded for this transaction. A null Oid is
     * never checked.
     */
    private boolean relOperationAlreadyAddedInTransaction (Map<String, List<Oid>> addedHistoryRels, String transactionID, Oid relOid, Oid relOldOid) {
        boolean oidInRelAlreadyAddedInTransaction = false;

        if (relOid != null) {
            if (TransactionForHistoryUtils.relOperationAlreadyAddedInTransaction(addedHistoryRels, transactionID, relOid)) {
                oidInRelAlreadyAddedInTransaction = true;
            }
        }

        if (relOldOid != null) {
            if (TransactionForHistoryUtils.relOperationAlreadyAddedInTransaction(addedHistoryRels, transactionID, relOldOid)) {
                oidInRelAlreadyAddedInTransaction = true;
            }
        }
        return oidInRelAlreadyAddedInTransaction;
    }

    /**
     * Records only one Oid, preferring relOid. After the rewrite in the caller, at most one of the
     * two is non-null.
     */
    private void addRelOidToListOidsAlreadyInTransaction (Map<String, List<Oid>> addedHistoryRels, String transactionID, Oid relOid, Oid relOldOid) {
        if (relOid != null) {
            TransactionForHistoryUtils.addRelOidToListOidsAlreadyInTransaction(addedHistoryRels, transactionID, relOid);
        } else if (relOldOid != null) {
            TransactionForHistoryUtils.addRelOidToListOidsAlreadyInTransaction(addedHistoryRels, transactionID, relOldOid);
        }

    }


    /**
     * Copies the audit columns of a history row into the entry. The row must include USER_OP,
     * LASTUPDATEDATE, TransactionID and the C_/I_OSUSER_UPDATEDBY columns, as selected in the
     * history query.
     */
    protected static void setHistoryEntryRelCommonInfo (TaBOHistoryEntry historyEntry, ResultSet reader) throws SQLException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setHistoryEntryRelCommonInfo(TaBOHistoryEntry historyEntry = " + historyEntry + ", ResultSet reader)");
        }

        // Rel has changed between this transaction and the next
        historyEntry.setFarSideRelChange(true);

        // A null user operation or timestamp leaves the entry's existing value in place. The
        // transaction id is always set, even when it is null.
        String userOperation = reader.getString("USER_OP");
        if (userOperation != null) {
            historyEntry.setUserOperation(userOperation);
        }

        Timestamp lastUpdateTimestamp = reader.getTimestamp("LASTUPDATEDATE");
        if ( lastUpdateTimestamp != null) {
            DateTime lastUpdateDate = new DateTime(lastUpdateTimestamp);
            historyEntry.setLastUpdateDate(lastUpdateDate);
        }

        String transactionID = reader.getString("TransactionID");
        historyEntry.setTransactionID(transactionID);

        // The updater Oid is set only when both parts are non-zero. A NULL column reads as 0, so a
        // missing updater leaves updateBy unset.
        int lastUpdateByC = reader.getInt("C_OSUSER_UPDATEDBY");
        long lastUpdateByI = reader.getInt("I_OSUSER_UPDATEDBY");
        if ( lastUpdateByC != 0 && lastUpdateByI != 0) {
            Oid updateBy = new Oid(true, true, lastUpdateByC, lastUpdateByI);
            historyEntry.setUpdateBy(updateBy);
        }


        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<setHistoryEntryRelCommonInfo() result = " + historyEntry);
        }
    }

    /**
     * Builds the Oid in the current foreign-key columns, or null when both parts read as 0.
     */
    private Oid getRelOid (ResultSet reader, String relClassIdColName, String relIndexIdColName) throws SQLException {

        int relClassId = reader.getInt(relClassIdColName);
        long relIndexId = reader.getLong(relIndexIdColName);

        Oid relOid = null;
        if ( relClassId == 0 && relIndexId == 0) {
            relOid = null;
        } else {
            relOid = new Oid(true, true, relClassId, relIndexId);
        }
        return relOid;
    }

    /**
     * Same as getRelOid, but for the old-value columns of a history row.
     */
    private Oid getOldRelOid (ResultSet reader, String relOldClassIdColName, String relOldIndexIdColName) throws SQLException {

        int relOldClassId = reader.getInt(relOldClassIdColName);
        long relOldIndexId = reader.getLong(relOldIndexIdColName);
        Oid relOldOid = null;
        if ( relOldClassId == 0 && relOldIndexId == 0) {
            relOldOid = null;
        } else {
            relOldOid = new Oid(true, true, relOldClassId, relOldIndexId);
        }
        return relOldOid;
    }

    /**
     * If delete is called on a 1:X rel then we nullify the foreign key at the other side of the rel.
     * Do this by trying to null it on every class at the other side of the rel (including its derived classes)
     */
    @Override
    public void delete1XRel(Connection conn, RelInformation relInfo, Set deletes, Map<BusinessEntity, List<BusinessEntity>> bosForNotifications)
            throws PersistenceException, ClassInformationException  {

        if (LOGGER.isInfoEnabled()) LOGGER.info(">>delete1XRel(Connection conn=" + conn
                + ", RelInformation relInfo" + relInfo
                + ", Set deletes=" + deletes
                + " bosForNotifications=" + bosForNotifications +")");

        // An empty delete set returns before any SQL is built.
        if (deletes.size() <= 0) {

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Deletes list is empty so there is nothing to do!");
                LOGGER.info("<<delete1XRel()");
            }
            return;
        }
        
        // A relationship with this exact name returns with no update and no notification lookup.
        if (relInfo.getName().equals("extOtherSide1")) {
            return;
        }
        
        int dbType = PersistenceUtils.getDatabaseType(conn);

        // Get the reference to which Class - is it 'to' or 'from' side - since a 1:M class can be in either direction?
        int classIdOtherSide = relInfo.getFromClassId();

        // One UPDATE per far-side class is collected here and run as a batch at the end.
        List<SQLStatement> stmts = new ArrayList<SQLStatement>();

        // Only ONE_TO_MANY relationships pick the side opposite to relInfo.getSide(). Every other
        // cardinality keeps the from-side class id.
        if (relInfo.getCardinality()  == RelInformation.ONE_TO_MANY) {
            
            if (relInfo.getSide() == RelInformation.FROM) {
                classIdOtherSide = relInfo.getToClassId();
            } else {
                classIdOtherSide = relInfo.getFromClassId();
            }
        }
        ClassInformationManager cim = Ta.getClassInformationManagerImpl();
        // The far-side class and all its derived classes are updated, because the foreign-key row
        // can sit in any concrete subclass table.
        ClassInformation ci = cim.getClassInformation(classIdOtherSide);
        List classIDs = new ArrayList();
        // Class id 0 is not added itself, but its derived ids from getAllDerived are still added.
        if (classIdOtherSide != 0) {
            classIDs.add(Integer.valueOf(classIdOtherSide));
        }
        List allDerived =  ci.getAllDerived();
        classIDs.addAll(allDerived);

        // Holds the last Oid taken from deletes. It becomes the key of the notification selects
        // and sets the persistence service name used to run them.
        Oid relOwnerOid = null;
        Map<Oid, List<SQLStatement>> mapSelectsForBoNotifications = new HashMap<Oid, List<SQLStatement>>();

        // Create one statement for each possible class
        for (int i = 0; i < classIDs.size(); i++) {
            Integer  classId = (Integer) classIDs.get(i);
            // Unlike the read path, abstract classes are not filtered out here, so each id in
            // classIDs gets its own UPDATE.
            DBTable table = new DBTable(classId.intValue());

            String cRelColumn = RelUtils.getClassIdColumn(relInfo);
            String iRelColumn = RelUtils.getIndexIdColumn(relInfo);

            // SETs both foreign-key columns to NULL, which detaches the far-side rows from the
            // deleted owners.
            SQLStatement updStmt = new SQLStatement(SQLStatement.UPDATE, dbType);
            updStmt.addFrom(table);
            updStmt.addNullSet(table, cRelColumn);
            updStmt.addNullSet(table, iRelColumn);

            Iterator iter = deletes.iterator();
            List criterions = new ArrayList();
            while (iter.hasNext()) {
                relOwnerOid = (Oid) iter.next();
                // One criterion per deleted owner pairs its class-id and index-id tests. For
                // example, deletes {5/42, 5/43} give two pairs that are joined with OR below.
                Criterion crit = new Criterion(
                            new Criterion( table, cRelColumn,String.valueOf(relOwnerOid.getClassId())),
                            new Criterion(table, iRelColumn, String.valueOf(relOwnerOid.getIndexId())));
                criterions.add(crit);
            }
            
            // The iterator is rebuilt for each table, so every table gets the same criteria. With
            // a non-empty deletes set this is always true.
            if (criterions.size() > 0 ) {
                
                updStmt.addWhere(criterions, Query.OR);
                
                stmts.add(updStmt);
                
                // Notification selects are only built when the caller supplied a map and both
                // class ids of the relationship are non-zero.
                if (bosForNotifications != null && relInfo.getToClassId() != 0 && relInfo.getFromClassId() != 0) {
                    // Selects for the same owner are appended to any list already stored, so every
                    // table's select is kept per owner.
                    for (Map.Entry<Oid, List<SQLStatement>> entry : getSelects1XForBONotification(dbType, relOwnerOid, table, criterions).entrySet()) {
                        // Merges by owner. A new key takes the returned list, and an existing key
                        // has the new select appended.
                        List<SQLStatement> selects = mapSelectsForBoNotifications.get(entry.getKey());
                        if (selects == null) {
                            mapSelectsForBoNotifications.put(entry.getKey(), entry.getValue());
                        } else {
                            selects.addAll(entry.getValue());
                        }
                    }
                }
            }
        }

        // If we have been unable to make any appropriate statements then silently exit
        if ( !stmts.isEmpty()) {

            if ( bosForNotifications != null && mapSelectsForBoNotifications != null) {
                // The selects must run before the UPDATE, because they find far-side rows by the
                // foreign key that the UPDATE then sets to NULL.
                getBOsRel1XForBONotification(conn, bosForNotifications, relOwnerOid, mapSelectsForBoNotifications);
                mapSelectsForBoNotifications.clear();
            }

            // Runs all collected UPDATEs. A false result is only logged as a warning and does not
            // fail the delete.
            boolean updated = PersistenceUtils.executeUpdateSQLStatements(conn, stmts);

            if (!updated && LOGGER.isEnabledFor(Level.WARN)) { 
                LOGGER.warn("WARNING: updateCount==0 when deleting 1X rel, relInfo:\n" + relInfo);
            }
        }
        
        if (LOGGER.isInfoEnabled()) LOGGER.info("<<delete1XRel()");
    }

    private Map<Oid, List<SQLStatement>> getSelects1XForBONotification (int dbType, Oid relOwnerOid, DBTable table, List criterions) {
        if ( LOGGER.isInfoEnabled()) LOGGER.info(">> getSelectStatements1XForBONotification(dbType = " + dbType + ", relOwnerOid=" + relOwnerOid + ", table =" + table  + ", criterions=" + criterions + ")");

        Map<Oid, List<SQLStatement>> mapSelectsForBoNotifications = new HashMap<Oid, List<SQLStatement>>();

        SQLStatement selectStamentForBONotification = new SQLStatement(SQLStatement.SELECT, dbType);
        selectStamentForBONotification.addFrom(table);
        selectStamentForBONotification.addColumn(table, "FLAGS");
        selectStamentForBONotification.addColumn(table,"C");
        selectStamentForBONotification.addColumn(table,"I");
        selectStamentForBONotification.addWhere(criterions, Query.OR);

        List<SQLStatement> listSelectStamentForBONotification= null;


        // The map was created just above, so this lookup finds no key and a new list is used.
        if (mapSelectsForBoNotifications.containsKey(relOwnerOid)) {
            listSelectStamentForBONotification = mapSelectsForBoNotifications.get(relOwnerOid);
        } else {
            listSelectStamentForBONotification = new ArrayList<SQLStatement>();
        }

        listSelectStamentForBONotification.add(selectStamentForBONotification);

        mapSelectsForBoNotifications.put(relOwnerOid, listSelectStamentForBONotification);

        if ( LOGGER.isInfoEnabled()) LOGGER.info("<< getSelectStatements1XForBONotification(mapSelectsForBoNotifications=" + mapSelectsForBoNotifications + ")");

        return mapSelectsForBoNotifications;
    }
    
    /**
     * Runs each collected select and records every far-side object found as a notification target
     * of the BO keyed by that select. Targets are appended to any list the caller already has.
     */
    private void getBOsRel1XForBONotification (Connection conn, Map<BusinessEntity, List<BusinessEntity>> bosForNotifications, Oid relOwnerOid, Map<Oid, List<SQLStatement>> mapSelectsForBoNotifications) {
        if ( LOGGER.isInfoEnabled()) LOGGER.info(">> getBOsRel1XForBONotification(bosForNotifications=" + bosForNotifications + ", relOwnerOid= " + relOwnerOid + ", mapSelectsForBoNotifications = " + mapSelectsForBoNotifications + " )");

        Iterator<Oid> keyIt = mapSelectsForBoNotifications.keySet().iterator();
        while (keyIt.hasNext()) {
            
            Oid oidObjectBeingDeleted = keyIt.next();
            // A business entity is built from the Oid key, and that instance is the map key in
            // bosForNotifications, so lookups depend on how BusinessEntity compares instances.
            BusinessEntity boBeingDeleted = Factory.create(oidObjectBeingDeleted);
            List<SQLStatement> listSelectsToRun = mapSelectsForBoNotifications.get(oidObjectBeingDeleted);
            // Iterate and load & add relations
            Iterator<SQLStatement> iterator = listSelectsToRun.iterator();
            while ( iterator.hasNext()) {
                SQLStatement sqlSelectStmt = iterator.next();
                
                // Every select runs under the persistence service of relOwnerOid, not of the key
                // being iterated.
                String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(relOwnerOid.getClassId());
                ISqlFragmentContainer sqlFragmentContainer = sqlSelectStmt.getSql();
                try {
                    try (StatementHolder stmtHldr = new StatementHolder(sqlFragmentContainer.getPreparedStatement(conn))) {
                        
                        try (ResultSet resultSet = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlFragmentContainer, persistenceName)) {
                            while (resultSet.next()) {
                                String flag = resultSet.getString("FLAGS");
                                int classId = resultSet.getInt("C");
                                long indexId = resultSet.getLong("I");
                                
                                if (flag != null && classId != 0 && indexId != 0) {
                                    Oid oid = new Oid(flag, classId, indexId);

                                    List<BusinessEntity> listBos = null;
                                    // The target list is created on first use and stored in the
                                    // caller's map, so results from several tables build up under
                                    // one BO.
                                    if (bosForNotifications.containsKey(boBeingDeleted)) {
                                        listBos = bosForNotifications.get(boBeingDeleted);
                                    } else {
                                        listBos = new ArrayList<BusinessEntity>();
                                        bosForNotifications.put(boBeingDeleted, listBos);
                                    }

                                    BusinessEntity boAtOtherSide = (BusinessEntity)Factory.create(oid);
                                    if ( LOGGER.isInfoEnabled()) LOGGER.info("Adding bo: " + boAtOtherSide.getOid());
                                    listBos.add(boAtOtherSide);
                                }
                            }
                        }
                    }
                    
                } catch (SQLException sqle) {
                    // An SQL failure is logged and rethrown as PersistenceException carrying the
                    // failing statement. Any targets already added to the caller's map stay there.
                    LOGGER.error("ERROR: Failed to get BOs for notification purposes" + sqle.getLocalizedMessage());
                    String extraInfo = "**Error: Exception executing SQL Statement - " + sqlSelectStmt;
                    throw new PersistenceException (sqle, new LocalizedMessage ("PERS_EXECUTESQL_FAILED", extraInfo));
                }
            }

        }
        
        if (LOGGER.isInfoEnabled()) LOGGER.info("<< getBOsRel1XForBONotification result = " + bosForNotifications);
    }
    
    /**
     * Check whether the BO is in the given 1:X relationship; if another Oid is stored
     * in the relationship it is handed back through oidBoeAlreadyInRel.
     *
     */
    @Override
    public boolean isBoeInRel(Connection conn, TaRel rel, TaBusinessEntity boe, OidHolder oidBoeAlreadyInRel) throws PersistenceException, TaException, SQLException {

        // Stays false when the row is missing or stores a different Oid.
        boolean returnValue = false;

        int dbType = PersistenceUtils.getDatabaseType(conn);
        RelInformation relInfo = rel.getRelInformation();
        
        Oid oidStoringRecord = null;
        Oid relOid = null;
        // Finds which row holds the foreign key. If it is on this side, the owner's row must point
        // at boe. Otherwise boe's row must point at the owner.
        if ( relInfo.isForeignKeyStoredThisSide() ) {
            // Our 1:X rel is "this" side
            oidStoringRecord = rel.getOwnerOid();
            relOid = boe.getOid();
        } else {
            // Our 1:X rel is farside
            oidStoringRecord = boe.getOid();
            relOid = rel.getOwnerOid();
        }

        SQLStatement sqlRelStmt = new SQLStatement(SQLStatement.SELECT, dbType);
        DBTable dbTable = new DBTable(oidStoringRecord.getClassId());
        sqlRelStmt.addFrom(dbTable);

        String classRelCol = RelUtils.getClassIdColumn(relInfo);
        String indexRelCol = RelUtils.getIndexIdColumn(relInfo);

        sqlRelStmt.addColumn(dbTable, classRelCol);
        sqlRelStmt.addColumn(dbTable, indexRelCol);

        sqlRelStmt.addWhere(new Criterion(dbTable,"I",String.valueOf(oidStoringRecord.getIndexId())));
        sqlRelStmt.addWhere(new Criterion(dbTable,"C",String.valueOf(oidStoringRecord.getClassId())));

        ISqlFragmentContainer sqlFragmentContainer = sqlRelStmt.getSql();
        String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(oidStoringRecord.getClassId());
        try (StatementHolder stmtHldr = new StatementHolder(sqlFragmentContainer.getPreparedStatement(conn))) {

            try (ResultSet reader = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlFragmentContainer, persistenceName)) {
                // Only the first row is read. If no row matches, the method returns false and
                // leaves the holder untouched.
                if (reader.next()) {

                    int clsId = reader.getInt(classRelCol);
                    long indexId = reader.getLong(indexRelCol);
                    // A NULL foreign key reads as class 0 / index 0, so the comparison below is
                    // against a 0/0 Oid.
                    Oid oid = new Oid(true, true, clsId, indexId);

                    // For example, the owner row stores 7/100 and boe is 7/100: the method returns
                    // true. If it stores 7/101, the method returns false and puts 7/101 in the
                    // holder.
                    if (oid.equals(relOid)) {
                        returnValue = true;
                    } else {
                        // The holder is optional. When given, it receives whatever Oid is
                        // currently stored, including the 0/0 read from a NULL key.
                        if (oidBoeAlreadyInRel != null) {
                            oidBoeAlreadyInRel.setValue(oid);
                        }
                    }
                }
            }
        }

        return returnValue;
    }
    
}
