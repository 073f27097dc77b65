/*
 * Reads and writes many-to-many relationship rows in a link table, where each row holds the class
 * and index of both ends (C_FROM/I_FROM, C_TO/I_TO) and the partition ID of each end. Additions
 * and deletions become one INSERT or DELETE per entry, executed together through one
 * PersistenceUtils call. deleteMMRel removes every row that touches the given entities, and can
 * first collect the entities at the other end of those rows for notification. readMMRel either
 * fills a TaRel from the link table or, when history entries are passed (as readMMRelForHistory
 * does), builds history entries from the history table; faultRelObjects then loads the related
 * entities. Symmetric relations are matched with the owner at either end, and isBoeInRel tests
 * whether one pair exists.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.history.BOHistoryEntryImpl;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.history.TaBOHistoryEntry;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds no instance state apart from the static logger, so each method works only on the
 * connection and arguments it is given.
 */
public class RelMMStatementImpl
  implements RelMMStatement
{
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelMMStatementImpl.class.getName()));
  
  /**
   * Deletes every link-table row in which any of the given entities appears at either end. When
   * bosForNotifications is non-null, it first records, for each deleted entity, the entities at
   * the other end of its rows. An empty set returns at once without touching the database. A
   * delete that removes no rows is only logged as a warning, not thrown.
   */
  public void deleteMMRel(Connection conn, RelInformation relInfo, Set<Oid> deletes, Map<BusinessEntity, List<BusinessEntity>> bosForNotifications)
    throws PersistenceException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>deleteMMRel(Connection conn=" + conn + ", RelInformation relInfo=" + relInfo + ", Set deletes" + deletes + ", Map bosForNotifications=" + bosForNotifications + ")");
    }
    if (deletes.size() <= 0)
    {
      if (LOGGER.isInfoEnabled())
      {
        LOGGER.info("Deletes list is empty so there is nothing to do.");
        LOGGER.info("<<deleteMMRel()");
      }
      return;
    }
    int dbType = PersistenceUtils.getDatabaseType(conn);
    
    String mmTableName = RelUtils.getMMTableName(relInfo);
    DBTable table = new DBTable(mmTableName);
    
    SQLStatement del = new SQLStatement(SQLStatement.DELETE, dbType);
    del.addFrom(table);
    
    Iterator<Oid> iter = deletes.iterator();
    
    List<Criterion> criterions = new ArrayList<>();
    
    // After the loop this holds the last oid iterated, and getBOsRelMMForNotification uses it to
    // look up the persistence service name for its selects.
    Oid relOwnerOid = null;
    
    Map<Oid, List<SQLStatement>> mapSelectsForBoNotifications = new HashMap<>();
    while (iter.hasNext())
    {
      relOwnerOid = iter.next();
      
      // Each oid adds two criteria: one matching rows where the oid is the from end and one where
      // it is the to end, so a row is removed whichever side holds the entity. With 15 oids the
      // list ends up with 30 criteria.
      Criterion critFrom = new Criterion(new Criterion(table, "C_FROM", String.valueOf(relOwnerOid.getClassId())), new Criterion(table, "I_FROM", String.valueOf(relOwnerOid.getIndexId())));
      if (LOGGER.isEnabledFor(Level.DEBUG)) {
        LOGGER.debug("Adding criterion-from:" + critFrom);
      }
      criterions.add(critFrom);
      Criterion critTo = new Criterion(new Criterion(table, "C_TO", String.valueOf(relOwnerOid.getClassId())), new Criterion(table, "I_TO", String.valueOf(relOwnerOid.getIndexId())));
      if (LOGGER.isEnabledFor(Level.DEBUG)) {
        LOGGER.debug("Adding criterion-to:" + critTo);
      }
      criterions.add(critTo);
      if (bosForNotifications != null) {
        // The notification selects join the tables of both end classes, so they are built only
        // when both class IDs are set; the result is merged by oid, one entry per deleted entity.
        if ((relInfo.getToClassId() != 0) && (relInfo.getFromClassId() != 0))
        {
          mapSelectsForBoNotifications.putAll(getSelectsMMForBONotification(relInfo, dbType, table, relOwnerOid));
        }
      }
    }
    if ((bosForNotifications != null) && (mapSelectsForBoNotifications != null))
    {
      // This runs before the deletes because the joined selects need the link rows that the
      // deletes remove; the collected selects are then discarded.
      getBOsRelMMForNotification(conn, bosForNotifications, relOwnerOid, mapSelectsForBoNotifications);
      
      mapSelectsForBoNotifications.clear();
    }
    if (!criterions.isEmpty()) {
      // delete in batches of at most 20 criteria per statement
      while (!criterions.isEmpty())
      {
        int size = criterions.size();
        // Continuing the 30-criteria example, the first pass takes 20 criteria and the second
        // takes the remaining 10, so two DELETE statements run.
        int to = size > 20 ? 20 : size;
        
        List<Criterion> subList = criterions.subList(0, to);
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
          LOGGER.debug("Adding criterion sublist:" + subList);
        }
        // The criteria in a batch are ORed, so a row matching any one of them is deleted.
        del.addWhere(subList, Query.OR);
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
          LOGGER.debug("Delete statement:" + LogUtils.getSqlLog(del));
        }
        // The count is for this batch only; zero means no rows matched its oids, which is logged
        // and not thrown.
        int updateCount = PersistenceUtils.executeUpdateSQLStatement(conn, del);
        if ((updateCount <= 0) && 
          (LOGGER.isEnabledFor(Level.WARN))) {
          LOGGER.warn("WARNING: problem occured updateCount==0 when deleting MM rel, relInfo:\n" + relInfo);
        }
        // Clearing the subList view removes those criteria from the backing list, and that is what
        // advances the loop. resetWhere drops the previous batch's WHERE so the same DELETE object
        // can be reused for the next batch.
        subList.clear();
        del.resetWhere();
      }
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<deleteMMRel()");
    }
  }
  
  /**
   * For each deleted entity in the map, runs its selects and appends every returned other-end
   * entity to that entity's list in bosForNotifications, creating the list on first use. A failing
   * select is logged and rethrown as a PersistenceException whose message carries the select's
   * SQL.
   */
  private void getBOsRelMMForNotification(Connection conn, Map<BusinessEntity, List<BusinessEntity>> bosForNotifications, Oid relOwnerOid, Map<Oid, List<SQLStatement>> mapSelectsForBoNotifications)
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> getBOsRelMMForNotification(conn=" + conn + ", bosForNotifications=" + bosForNotifications + ", relOwnerOid=" + relOwnerOid + ", mapSelectsForBoNotifications =" + mapSelectsForBoNotifications + " )");
    }
    Iterator<Oid> keyIt = mapSelectsForBoNotifications.keySet().iterator();
    while (keyIt.hasNext())
    {
      Oid oidObjectBeingDeleted = keyIt.next();
      // A fresh entity object is created from the oid and used as the key into
      // bosForNotifications.
      TaBusinessEntity boBeingDeleted = Factory.create(oidObjectBeingDeleted);
      
      List<SQLStatement> listSelectsToRun = mapSelectsForBoNotifications.get(oidObjectBeingDeleted);
      Iterator<SQLStatement> iterator = listSelectsToRun.iterator();
      while (iterator.hasNext())
      {
        SQLStatement sqlSelectStmt = iterator.next();
        
        // The persistence service is chosen from the class of relOwnerOid, not from the oid being
        // processed.
        String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(relOwnerOid.getClassId());
        
        ISqlFragmentContainer sqlFragmentContainer = sqlSelectStmt.getSql();
        try
        {
          // Resources are closed by hand in reverse order: the result set first, then the
          // statement holder. If the body already failed, a failing close is attached to that
          // error as suppressed instead of replacing it.
          StatementHolder stmtHldr = new StatementHolder(sqlFragmentContainer.getPreparedStatement(conn));Throwable stmtError = null;
          try
          {
            ResultSet resultSet = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlFragmentContainer, persistenceName);Throwable readerError = null;
            try
            {
              while (resultSet.next())
              {
                String flag = resultSet.getString("FLAGS");
                int classId = resultSet.getInt("C");
                long indexId = resultSet.getLong("I");
                // Rows with null FLAGS or a zero class or index are skipped, so only complete oids
                // become notification targets.
                if ((flag != null) && (classId != 0) && (indexId != 0L))
                {
                  Oid oid = new Oid(flag, classId, indexId);
                  
                  List<BusinessEntity> listBos = null;
                  // The list is fetched if the key is already present, or created if not, and then
                  // put back each time. This lets several rows and several selects for the same
                  // deleted entity accumulate in one list.
                  if (bosForNotifications.containsKey(boBeingDeleted)) {
                    listBos = bosForNotifications.get(boBeingDeleted);
                  } else {
                    listBos = new ArrayList<>();
                  }
                  BusinessEntity boAtOtherSide = (BusinessEntity)Factory.create(oid);
                  listBos.add(boAtOtherSide);
                  
                  bosForNotifications.put((BusinessEntity)boBeingDeleted, listBos);
                }
              }
            }
            catch (Throwable t)
            {
              readerError = t;throw t;
            }
            finally
            {
              if (resultSet != null) {
                if (readerError != null) {
                  try
                  {
                    resultSet.close();
                  }
                  catch (Throwable closeError)
                  {
                    readerError.addSuppressed(closeError);
                  }
                } else {
                  resultSet.close();
                }
              }
            }
          }
          catch (Throwable t)
          {
            stmtError = t;throw t;
          }
          finally
          {
            if (stmtHldr != null) {
              if (stmtError != null) {
                try
                {
                  stmtHldr.close();
                }
                catch (Throwable closeError)
                {
                  stmtError.addSuppressed(closeError);
                }
              } else {
                stmtHldr.close();
              }
            }
          }
        }
        catch (SQLException sqle)
        {
          // Only SQLException is translated here, and the new exception's message includes the
          // select's SQL text from LogUtils.getSqlLog.
          LOGGER.error("ERROR: Failed to get BOs for notification purposes" + sqle.getLocalizedMessage());
          String extraInfo = "**Error: Exception executing SQL Statement - " + LogUtils.getSqlLog(sqlSelectStmt);
          throw new PersistenceException(sqle, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
        }
      }
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< getBOsRelMMForNotification result = " + bosForNotifications);
    }
  }
  
  /**
   * Builds a select (two when both ends have the same class) that joins the from table, the MM
   * table and the to table, and returns the entity at the opposite end from relOwnerOid. The map
   * it returns always has exactly one key,
   * relOwnerOid.
   */
  private Map<Oid, List<SQLStatement>> getSelectsMMForBONotification(RelInformation relInfo, int dbType, DBTable table, Oid relOwnerOid)
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> getSelectsMMForBONotification(relInfo=" + relInfo + ", dbType = " + dbType + ", relOwnerOid=" + relOwnerOid + ", table =" + table + ")");
    }
    Map<Oid, List<SQLStatement>> mapSelectsForBoNotifications = new HashMap<>();
    
    SQLStatement selectStamentForBONotification = new SQLStatement(SQLStatement.SELECT, dbType);
    
    // The end tables are resolved from the relation's class IDs and given the distinct aliases
    // tableFrom and tableTo, which SQL needs when both ends share a class.
    DBTable tableFrom = new DBTable(relInfo.getFromClassId(), "tableFrom");
    DBTable tableTo = new DBTable(relInfo.getToClassId(), "tableTo");
    
    Criterion critBONotification = null;
    if (relInfo.getToClassId() == relOwnerOid.getClassId())
    {
      critBONotification = new Criterion(new Criterion(tableTo, "C", String.valueOf(relOwnerOid.getClassId())), new Criterion(tableTo, "I", String.valueOf(relOwnerOid.getIndexId())));
      
      selectStamentForBONotification.addColumn(tableFrom, "FLAGS");
      selectStamentForBONotification.addColumn(tableFrom, "C");
      selectStamentForBONotification.addColumn(tableFrom, "I");
    }
    else
    {
      critBONotification = new Criterion(new Criterion(tableFrom, "C", String.valueOf(relOwnerOid.getClassId())), new Criterion(tableFrom, "I", String.valueOf(relOwnerOid.getIndexId())));
      
      selectStamentForBONotification.addColumn(tableTo, "FLAGS");
      selectStamentForBONotification.addColumn(tableTo, "C");
      selectStamentForBONotification.addColumn(tableTo, "I");
    }
    // Each join pairs class and index columns, so a link row matches only the end row that has
    // both the same class and the same index.
    Criterion critJoinFrom = new Criterion(new Criterion(table, "C_FROM", tableFrom, "C"), new Criterion(table, "I_FROM", tableFrom, "I"));
    
    Criterion critJoinTo = new Criterion(new Criterion(table, "C_TO", tableTo, "C"), new Criterion(table, "I_TO", tableTo, "I"));
    
    selectStamentForBONotification.addFrom(tableFrom);
    selectStamentForBONotification.addFrom(table);
    selectStamentForBONotification.addFrom(tableTo);
    
    selectStamentForBONotification.addWhere(critBONotification);
    selectStamentForBONotification.addWhere(critJoinFrom);
    selectStamentForBONotification.addWhere(critJoinTo);
    
    List<SQLStatement> listSelectStamentForBONotification = null;
    if (mapSelectsForBoNotifications.containsKey(relOwnerOid)) {
      listSelectStamentForBONotification = mapSelectsForBoNotifications.get(relOwnerOid);
    } else {
      listSelectStamentForBONotification = new ArrayList<>();
    }
    listSelectStamentForBONotification.add(selectStamentForBONotification);
    // When both ends have the same class the owner may also be stored on the from side, so a
    // second select returns the to-side entities of those rows.
    if (relInfo.getToClassId() == relInfo.getFromClassId())
    {
      SQLStatement selectFromSide = new SQLStatement(SQLStatement.SELECT, dbType);
      selectFromSide.addColumn(tableTo, "FLAGS");
      selectFromSide.addColumn(tableTo, "C");
      selectFromSide.addColumn(tableTo, "I");
      selectFromSide.addFrom(tableFrom);
      selectFromSide.addFrom(table);
      selectFromSide.addFrom(tableTo);
      selectFromSide.addWhere(new Criterion(new Criterion(tableFrom, "C", String.valueOf(relOwnerOid.getClassId())), new Criterion(tableFrom, "I", String.valueOf(relOwnerOid.getIndexId()))));
      selectFromSide.addWhere(critJoinFrom);
      selectFromSide.addWhere(critJoinTo);
      listSelectStamentForBONotification.add(selectFromSide);
    }
    
    mapSelectsForBoNotifications.put(relOwnerOid, listSelectStamentForBONotification);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< getSelectsMMForBONotification(mapSelectsForBoNotifications=" + mapSelectsForBoNotifications + ")");
    }
    return mapSelectsForBoNotifications;
  }
  
  /**
   * Builds one DELETE per entry that matches the exact from/to pair, then runs them all through a
   * single executeUpdateSQLStatements call; an empty set runs nothing. A false result is only
   * logged as a warning, whereas saveMMRelAdditions throws in that case.
   */
  public void saveMMRelDeletions(Connection conn, RelInformation relInfo, Set<MMRelEntry> deletions)
    throws PersistenceException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>saveMMRelDeletions(Connection conn=" + conn + ", RelInformation relInfo=" + relInfo + ", Set deletions" + deletions + ")");
    }
    String mmTableName = RelUtils.getMMTableName(relInfo);
    
    int dbType = PersistenceUtils.getDatabaseType(conn);
    
    List<SQLStatement> stmts = new ArrayList<>();
    
    Iterator<MMRelEntry> iter = deletions.iterator();
    while (iter.hasNext())
    {
      DBTable table = new DBTable(mmTableName);
      
      MMRelEntry mmEntry = iter.next();
      
      Oid fromOid = mmEntry.getFromOid();
      Oid toOid = mmEntry.getToOid();
      
      SQLStatement del = new SQLStatement(SQLStatement.DELETE, dbType);
      del.addFrom(table);
      
      Criterion critFrom1 = new Criterion(new Criterion(table, "C_FROM", String.valueOf(fromOid.getClassId())), new Criterion(table, "I_FROM", String.valueOf(fromOid.getIndexId())));
      
      Criterion critFrom2 = new Criterion(new Criterion(table, "C_TO", String.valueOf(toOid.getClassId())), new Criterion(table, "I_TO", String.valueOf(toOid.getIndexId())));
      
      Criterion critFrom = new Criterion(critFrom1, critFrom2);
      // A symmetric pair may be stored in either direction, so the reversed pair is ORed in: an
      // entry from A to B deletes both an A-to-B row and a B-to-A row.
      if (relInfo.isSymmetric())
      {
        Criterion critTo1 = new Criterion(new Criterion(table, "C_FROM", String.valueOf(toOid.getClassId())), new Criterion(table, "I_FROM", String.valueOf(toOid.getIndexId())));
        
        Criterion critTo2 = new Criterion(new Criterion(table, "C_TO", String.valueOf(fromOid.getClassId())), new Criterion(table, "I_TO", String.valueOf(fromOid.getIndexId())));
        
        Criterion critTo = new Criterion(critTo1, critTo2);
        
        del.addWhere(critFrom, critTo, Query.OR);
      }
      else
      {
        del.addWhere(critFrom);
      }
      if (LOGGER.isEnabledFor(Level.DEBUG)) {
        LOGGER.debug("Adding delete statement to statments list:" + LogUtils.getSqlLog(del));
      }
      stmts.add(del);
    }
    if (!stmts.isEmpty())
    {
      boolean updated = PersistenceUtils.executeUpdateSQLStatements(conn, stmts);
      if (!updated) {
        if (LOGGER.isEnabledFor(Level.WARN)) {
          LOGGER.warn("WARNING: updateCount==0 when saving MM rel deletion: fromClassId=" + relInfo.getFromClassId() + ", toClassId=" + relInfo.getToClassId() + ", relInfo=" + relInfo);
        }
      }
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<saveMMRelDeletions()");
    }
  }
  
  /**
   * Builds one INSERT per entry holding both ends' class and index and their partition IDs, then
   * runs them together. If the call reports no update, a PersistenceException with
   * PERS_REL_UPDATE_FAILED is thrown.
   */
  public void saveMMRelAdditions(Connection conn, RelInformation relInfo, Set<MMRelEntry> additions)
    throws PersistenceException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>saveMMRelAdditions(Connection conn=" + conn + ", RelInformation relInfo=" + relInfo + ", Set additions" + additions + ")");
    }
    String mmTableName = RelUtils.getMMTableName(relInfo);
    
    int dbType = PersistenceUtils.getDatabaseType(conn);
    
    List<SQLStatement> stmts = new ArrayList<>();
    
    Iterator<MMRelEntry> iter = additions.iterator();
    while (iter.hasNext())
    {
      DBTable table = new DBTable(mmTableName);
      
      MMRelEntry mmEntry = iter.next();
      
      Oid fromOid = mmEntry.getFromOid();
      Oid toOid = mmEntry.getToOid();
      
      int fromPartitionID = mmEntry.getFromPartitionID();
      int toPartitionID = mmEntry.getToPartitionID();
      
      SQLStatement ins = new SQLStatement(SQLStatement.INSERT, dbType);
      ins.addFrom(table);
      // With the audit trail on, every row also records the update time to the millisecond and the
      // current user's class and index. A missing current user aborts with a NULL_USER TaException
      // before any statement is executed, because execution happens only after the loop.
      if (TransactionForHistoryUtils.auditTrailEnabled())
      {
        User user = TaContext.getCurrentUser();
        if (user == null) {
          throw new TaException(new LocalizedMessage("NULL_USER"));
        }
        Oid userOid = user.getOid();
        
        DateTime currentDateTime = Ta.getSystemDate();
        
        ins.addColumnValue("LASTUPDATEDATE", currentDateTime, DateTime.MILLISECOND);
        
        ins.addColumnValue("C_OSUSER_UPDATEDBY", Integer.valueOf(userOid.getClassId()));
        ins.addColumnValue("I_OSUSER_UPDATEDBY", Long.valueOf(userOid.getIndexId()));
      }
      ins.addColumnValue("C_FROM", Integer.valueOf(fromOid.getClassId()));
      ins.addColumnValue("I_FROM", Long.valueOf(fromOid.getIndexId()));
      ins.addColumnValue("C_TO", Integer.valueOf(toOid.getClassId()));
      ins.addColumnValue("I_TO", Long.valueOf(toOid.getIndexId()));
      
      // The partition IDs come from the entry itself; updateMMRelPartitionIDs produces statements
      // that change them later.
      ins.addColumnValue("PARTITIONID_FROM", Integer.valueOf(fromPartitionID));
      ins.addColumnValue("PARTITIONID_TO", Integer.valueOf(toPartitionID));
      
      if (LOGGER.isEnabledFor(Level.DEBUG)) {
        LOGGER.debug("Adding insert statement to statments list:" + LogUtils.getSqlLog(ins));
      }
      stmts.add(ins);
    }
    if (!stmts.isEmpty())
    {
      boolean updated = PersistenceUtils.executeUpdateSQLStatements(conn, stmts);
      if (!updated)
      {
        String extraInfo = "ERROR: updateCount == 0 when saving MM rel addition: fromClassId=" + relInfo.getFromClassId() + ", toClassId=" + relInfo.getToClassId() + ", relInfo=" + relInfo;
        
        throw new PersistenceException(new LocalizedMessage("PERS_REL_UPDATE_FAILED", extraInfo));
      }
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<saveMMRelAdditions()");
    }
  }
  
  /**
   * Returns two UPDATEs per many-to-many relation of the owner's class, without running them: one
   * sets PARTITIONID_FROM where the owner is in the this-side columns, the other sets
   * PARTITIONID_TO where the owner is in the other-side columns. The caller must execute the list.
   * A class with no many-to-many relations gives an empty list.
   */
  public List<SQLStatement> updateMMRelPartitionIDs(Connection conn, TaBusinessEntity owner)
    throws PersistenceException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>updateMMRelPartitionIDs(Connection conn=" + conn + ", TaBusinessEntity owner=" + owner);
    }
    List<SQLStatement> stmts = new ArrayList<>();
    
    int dbType = PersistenceUtils.getDatabaseType(conn);
    ClassInformationManager cim = Ta.getClassInformationManagerImpl();
    
    // Relations come from the owner's class information, and all of them are scanned before
    // filtering to many-to-many.
    ClassInformation ci = cim.getClassInformation(owner.getClassId());
    
    Oid relOwnerOid = owner.getOid();
    
    Iterator<RelInformation> rels = ci.getRelInformations().iterator();
    while (rels.hasNext())
    {
      RelInformation relInfo = rels.next();
      if (relInfo.getCardinality() != RelInformation.MANY_TO_MANY) {
        continue;
      }
      String mmTableName = RelUtils.getMMTableName(relInfo);
      String thisClassId = RelUtils.getMMThisSideClassIdColumn(relInfo);String thisIndexId = RelUtils.getMMThisSideIndexIdColumn(relInfo);
      String otherClassId = RelUtils.getMMOtherSideClassIdColumn(relInfo);String otherIndexId = RelUtils.getMMOtherSideIndexIdColumn(relInfo);
      
      DBTable relTable = new DBTable(mmTableName);
      // The same owner partition ID goes into both statements; an owner class with 3 many-to-many
      // relations yields 6 statements.
      int partitionID = BusinessEntityInternal.getPartitionID(owner);
      
      SQLStatement update = new SQLStatement(SQLStatement.UPDATE, dbType);
      update.addSet(relTable, "PARTITIONID_FROM", Integer.valueOf(partitionID));
      
      Criterion crit1 = new Criterion(new Criterion(relTable, thisClassId, String.valueOf(relOwnerOid.getClassId())), new Criterion(relTable, thisIndexId, String.valueOf(relOwnerOid.getIndexId())));
      
      update.addWhere(crit1);
      
      stmts.add(update);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Added From-side update statement to statements list for Rel " + relInfo.getName() + ":" + LogUtils.getSqlLog(update));
      }
      SQLStatement update2 = new SQLStatement(SQLStatement.UPDATE, dbType);
      update2.addSet(relTable, "PARTITIONID_TO", Integer.valueOf(partitionID));
      
      Criterion crit2 = new Criterion(new Criterion(relTable, otherClassId, String.valueOf(relOwnerOid.getClassId())), new Criterion(relTable, otherIndexId, String.valueOf(relOwnerOid.getIndexId())));
      
      update2.addWhere(crit2);
      
      stmts.add(update2);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Added To-side update statement to statements list for Rel " + relInfo.getName() + ":" + LogUtils.getSqlLog(update2));
      }
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<updateMMRelPartitionIDs() return =" + LogUtils.getSqlLog(stmts));
    }
    return stmts;
  }
  
  /**
   * Normal, non-history read: delegates with no history entries and no history owner, so rel is
   * filled in place.
   */
  public void readMMRel(Connection conn, TaRel rel, RelInformation relInfo, boolean faultRel)
    throws PersistenceException, TaException, SQLException
  {
    readMMRel(conn, rel, relInfo, faultRel, null, null);
  }
  
  /**
   * Selects the link rows that touch the owner. In normal mode it adds each other-end oid to rel,
   * marks rel as read and optionally faults the entities in. In history mode, chosen when
   * boHistoryEntries is non-null, rel is not used; history entries are built from the history
   * table rows instead, ordered by LASTUPDATEDATE.
   */
  public void readMMRel(Connection conn, TaRel rel, RelInformation relInfo, boolean faultRel, TaBOHistoryEntries boHistoryEntries, Oid ownerOidForHistory)
    throws PersistenceException, TaException, SQLException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>readMMRel(Connection conn=" + conn + ", RelInformation relInfo=" + relInfo + ", TaRel rel=" + rel + ", boolean faultRel=" + faultRel + ", TaBOHistoryEntries boHistoryEntries=" + (boHistoryEntries != null ? boHistoryEntries.toString() : null) + ", Oid ownerOidForHistory=" + ownerOidForHistory + ")");
    }
    boolean historyRetrieval = boHistoryEntries != null;
    
    // In history mode rel may be null, so the owner comes from ownerOidForHistory; every later use
    // of rel is guarded by a check of historyRetrieval.
    Oid relOwnerOid = historyRetrieval ? ownerOidForHistory : rel.getOwnerOid();
    
    int dbType = PersistenceUtils.getDatabaseType(conn);
    
    SQLStatement relStmt = new SQLStatement(SQLStatement.SELECT, dbType);
    
    // The table name depends on the history flag, and the history table also carries the owner's
    // class ID and the HISTORY_TABLE type.
    String mmTableName = RelUtils.getMMTableName(relInfo, historyRetrieval);
    
    DBTable relTable = !historyRetrieval ? new DBTable(mmTableName) : new DBTable(mmTableName, null, relOwnerOid.getClassId());
    if (historyRetrieval) {
      relTable.setType(DBTable.HISTORY_TABLE);
    }
    relStmt.addFrom(relTable);
    
    String thisClassId = RelUtils.getMMThisSideClassIdColumn(relInfo);String thisIndexId = RelUtils.getMMThisSideIndexIdColumn(relInfo);
    String otherClassId = RelUtils.getMMOtherSideClassIdColumn(relInfo);String otherIndexId = RelUtils.getMMOtherSideIndexIdColumn(relInfo);
    
    relStmt.addColumn(relTable, "C_FROM");
    relStmt.addColumn(relTable, "I_FROM");
    
    relStmt.addColumn(relTable, "C_TO");
    relStmt.addColumn(relTable, "I_TO");
    // History rows also carry the update date, the updating user, the TransactionID and USER_OP,
    // which Rel1XStatementImpl.setHistoryEntryRelCommonInfo reads from each row.
    if (historyRetrieval)
    {
      relStmt.addColumn(relTable, "LASTUPDATEDATE");
      
      relStmt.addColumn(relTable, "C_OSUSER_UPDATEDBY");
      relStmt.addColumn(relTable, "I_OSUSER_UPDATEDBY");
      
      relStmt.addColumn(relTable, "TransactionID");
      relStmt.addColumn(relTable, "USER_OP");
    }
    // Partition filtering is applied only outside history mode.
    boolean partitionedSelect = PartitionFacade.isPartitionedSelect(relOwnerOid.getClassId());
    
    Criterion crit1 = new Criterion(new Criterion(relTable, thisClassId, String.valueOf(relOwnerOid.getClassId())), new Criterion(relTable, thisIndexId, String.valueOf(relOwnerOid.getIndexId())));
    // In a symmetric relation the owner may sit at either end. With partitioning, the WHERE is
    // written as raw SQL: owner in the from columns with a filter on PARTITIONID_TO, OR owner in
    // the to columns with a filter on PARTITIONID_FROM, so the filter always falls on the opposite
    // end's partition.
    if (relInfo.isSymmetric()) {
      if ((partitionedSelect) && (!historyRetrieval))
      {
        StringBuilder where1Buff = new StringBuilder("(");
        where1Buff.append(relTable.getAlias()).append(".").append("C_FROM").append(" = ").append(String.valueOf(relOwnerOid.getClassId())).append(" AND ");
        where1Buff.append(relTable.getAlias()).append(".").append("I_FROM").append(" = ").append(String.valueOf(relOwnerOid.getIndexId())).append(" AND ").append(PartitionFacade.getPartitionedWhere(relTable.getAlias(), "PARTITIONID_TO")).append(")");
        
        where1Buff.append(" OR (").append(relTable.getAlias()).append(".").append("C_TO").append(" = ").append(String.valueOf(relOwnerOid.getClassId())).append(" AND ");
        where1Buff.append(relTable.getAlias()).append(".").append("I_TO").append(" = ").append(String.valueOf(relOwnerOid.getIndexId())).append(" AND ").append(PartitionFacade.getPartitionedWhere(relTable.getAlias(), "PARTITIONID_FROM")).append(")");
        
        relStmt.addWhere(where1Buff.toString());
      }
      else
      {
        // Without partitioning, or in history mode, the owner is matched on either side with no
        // partition filter.
        Criterion crit2 = new Criterion(new Criterion(relTable, otherClassId, String.valueOf(relOwnerOid.getClassId())), new Criterion(relTable, otherIndexId, String.valueOf(relOwnerOid.getIndexId())));
        
        relStmt.addWhere(crit1, crit2, Query.OR);
      }
    } else {
      // Non-symmetric: the owner is matched only on this side, and partitioning adds a filter on
      // PARTITIONID_TO.
      relStmt.addWhere(crit1);
      if ((partitionedSelect) && (!historyRetrieval)) {
        relStmt.addWhere(PartitionFacade.getPartitionedWhere(relTable.getAlias(), "PARTITIONID_TO"));
      }
    }
    Map<String, List<Oid>> addedHistoryRels = null;
    if (historyRetrieval)
    {
      // History rows are read in date order, and the map records, per transaction ID, which oids
      // were already recorded.
      relStmt.addOrder("LASTUPDATEDATE");
      addedHistoryRels = new HashMap<>();
    }
    String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(relOwnerOid.getClassId());
    ISqlFragmentContainer sqlFragementContainer = relStmt.getSql();
    
    StatementHolder stmtHldr = new StatementHolder(sqlFragementContainer.getPreparedStatement(conn));Throwable stmtError = null;
    try
    {
      ResultSet reader = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlFragementContainer, persistenceName);Throwable readerError = null;
      try
      {
        String relName = relInfo.getName();
        while (reader.next())
        {
          // The other-side columns give the related entity. For symmetric rows the this-side
          // columns are read too, because the owner could be in either.
          int clsId = reader.getInt(otherClassId);
          long indexId = reader.getLong(otherIndexId);
          if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("ClassId:" + clsId + ", IndexId:" + indexId);
          }
          Oid relOid = new Oid(true, true, clsId, indexId);
          
          TaBOHistoryEntry boHistoryEntry = null;
          String transactionID = null;
          if (historyRetrieval)
          {
            // Each row gets its own history entry for the owner, filled with the row's audit data
            // and tagged with this relation before any oid is added.
            boHistoryEntry = new BOHistoryEntryImpl(ownerOidForHistory);
            Rel1XStatementImpl.setHistoryEntryRelCommonInfo(boHistoryEntry, reader);
            
            boHistoryEntry.addRel(relName, relInfo);
            
            transactionID = boHistoryEntry.getTransactionID();
            
            // Registers the transaction ID so that later rows of the same transaction can be
            // checked against the oids already recorded for it.
            TransactionForHistoryUtils.addTransactionToMap(addedHistoryRels, transactionID);
          }
          boolean addToHistory = false;
          if (relInfo.isSymmetric())
          {
            if (LOGGER.isInfoEnabled()) {
              LOGGER.info("Rel is symetric!");
            }
            clsId = reader.getInt(thisClassId);
            indexId = reader.getLong(thisIndexId);
            if (LOGGER.isEnabledFor(Level.DEBUG)) {
              LOGGER.debug("ClassId:" + clsId + ", IndexId:" + indexId);
            }
            Oid relOid2 = new Oid(true, true, clsId, indexId);
            
            // Example: owner (5,100) and a row whose ends are (5,100) and (5,200). The two oids
            // differ, the one equal to the owner is skipped and (5,200) is added. A row linking
            // the owner to itself has equal ends and adds that oid once.
            boolean relToSelf = relOid.equals(relOid2);
            if (relToSelf)
            {
              // In normal mode contains() prevents duplicates; in history mode the per-transaction
              // map does, so an oid is recorded at most once per transaction.
              if ((!historyRetrieval) && (!rel.contains(relOid))) {
                rel.add(relOid, false, false, false);
              } else if ((historyRetrieval) && (!TransactionForHistoryUtils.relOperationAlreadyAddedInTransaction(addedHistoryRels, transactionID, relOid)))
              {
                boHistoryEntry.addToRel(relName, null, relOid);
                
                TransactionForHistoryUtils.addRelOidToListOidsAlreadyInTransaction(addedHistoryRels, transactionID, relOid);
                
                addToHistory = true;
              }
            }
            else
            {
              if ((!historyRetrieval) && (!relOwnerOid.equals(relOid)) && (!rel.contains(relOid))) {
                rel.add(relOid, false, false, false);
              } else if ((historyRetrieval) && (!relOwnerOid.equals(relOid)) && (!TransactionForHistoryUtils.relOperationAlreadyAddedInTransaction(addedHistoryRels, transactionID, relOid)))
              {
                boHistoryEntry.addToRel(relName, null, relOid);
                
                TransactionForHistoryUtils.addRelOidToListOidsAlreadyInTransaction(addedHistoryRels, transactionID, relOid);
                
                addToHistory = true;
              }
              if ((!historyRetrieval) && (!relOwnerOid.equals(relOid2)) && (!rel.contains(relOid2))) {
                rel.add(relOid2, false, false, false);
              } else if ((historyRetrieval) && (!relOwnerOid.equals(relOid2)) && (!TransactionForHistoryUtils.relOperationAlreadyAddedInTransaction(addedHistoryRels, transactionID, relOid2)))
              {
                boHistoryEntry.addToRel(relName, null, relOid2);
                
                TransactionForHistoryUtils.addRelOidToListOidsAlreadyInTransaction(addedHistoryRels, transactionID, relOid2);
                
                addToHistory = true;
              }
            }
          }
          else
          {
            if (LOGGER.isInfoEnabled()) {
              LOGGER.info("Rel is not symetric!");
            }
            // Non-symmetric rows are added without a duplicate check, and in history mode each one
            // always yields a history entry.
            if (!historyRetrieval)
            {
              rel.add(relOid, false, false, false);
            }
            else
            {
              boHistoryEntry.addToRel(relName, null, relOid);
              addToHistory = true;
            }
          }
          // An entry is kept only if at least one oid was added to it, so rows whose oids were all
          // duplicates within their transaction are dropped.
          if ((historyRetrieval) && (addToHistory)) {
            boHistoryEntries.addHistoryEntry(boHistoryEntry);
          }
        }
        if (historyRetrieval)
        {
          addedHistoryRels.clear();
          addedHistoryRels = null;
        }
      }
      catch (Throwable t)
      {
        readerError = t;throw t;
      }
      finally
      {
        if (reader != null) {
          if (readerError != null) {
            try
            {
              reader.close();
            }
            catch (Throwable closeError)
            {
              readerError.addSuppressed(closeError);
            }
          } else {
            reader.close();
          }
        }
      }
    }
    catch (Throwable t)
    {
      stmtError = t;throw t;
    }
    finally
    {
      if (stmtHldr != null) {
        if (stmtError != null) {
          try
          {
            stmtHldr.close();
          }
          catch (Throwable closeError)
          {
            stmtError.addSuppressed(closeError);
          }
        } else {
          stmtHldr.close();
        }
      }
    }
    // Normal mode marks the relation as read before any related entities are faulted in.
    if (!historyRetrieval)
    {
      rel.setNeedToRead(false);
      if (faultRel) {
        faultRelObjects(conn, rel);
      }
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<<readMMRel()");
      }
    }
    else if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<readMMRel() result = " + boHistoryEntries.toString());
    }
  }
  
  /**
   * History entry point: passes a null rel and no faulting, so results go only into
   * boHistoryEntries.
   */
  public void readMMRelForHistory(Connection conn, Oid ownerOid, TaBOHistoryEntries boHistoryEntries, RelInformation relInfo)
    throws PersistenceException, TaException, SQLException
  {
    readMMRel(conn, null, relInfo, false, boHistoryEntries, ownerOid);
  }
  
  /**
   * Iterates rel through sizeNoRead and get(i, false) and reads each held entity through the
   * plugin read statement. rel must be a RelImpl, or the cast fails.
   */
  public void faultRelObjects(Connection conn, TaRel rel)
    throws TaException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>faultRelObjects(Connection conn=" + conn + ",TaRel rel=" + rel + ")");
    }
    int relSize = rel.sizeNoRead();
    for (int i = 0; i < relSize; i++)
    {
      BusinessEntityRef relBoRef = ((BusinessEntity)((RelImpl)rel).get(i, false)).ref();
      
      relBoRef.preRead();
      // The condition reduces to "needs a read or not dirty", so an entity is skipped only when it
      // needs no read and is dirty.
      if ((relBoRef.isNeedToRead()) || ((!relBoRef.isNeedToRead()) && (!relBoRef.isDirty())))
      {
        PersistencePlugins.getReadStatement().readBO(conn, BusinessEntityInternal.getBoImpl(relBoRef));
      }
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<faultRelObjects()");
    }
  }
  
  /**
   * Asks the database whether the link table has a row pairing the owner of rel with boe, by
   * selecting the literal 1. For symmetric relations the reversed pair also counts. Returns true
   * as soon as one row comes back.
   */
  public boolean isBoeInRel(Connection conn, TaRel rel, TaBusinessEntity boe, OidHolder oidBoeAlreadyInRel)
    throws PersistenceException, TaException, SQLException
  {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>isBoeInRel(Connection conn=" + conn + ", TaRel rel=" + rel + ", BusinessEntity boe=" + boe + ", OidHolder oidBoeAlreadyInRel=" + oidBoeAlreadyInRel + ")");
    }
    RelInformation relInfo = rel.getRelInformation();
    
    int dbType = PersistenceUtils.getDatabaseType(conn);
    
    SQLStatement relStmt = new SQLStatement(SQLStatement.SELECT, dbType);
    
    DBTable relTable = new DBTable(RelUtils.getMMTableName(relInfo));
    relStmt.addFrom(relTable);
    
    Oid relOwnerOid = rel.getOwnerOid();
    
    String thisClassId = RelUtils.getMMThisSideClassIdColumn(relInfo);String thisIndexId = RelUtils.getMMThisSideIndexIdColumn(relInfo);
    String otherClassId = RelUtils.getMMOtherSideClassIdColumn(relInfo);String otherIndexId = RelUtils.getMMOtherSideIndexIdColumn(relInfo);
    
    relStmt.addLiteral("1");
    
    Criterion critOwner1 = new Criterion(new Criterion(relTable, thisClassId, String.valueOf(relOwnerOid.getClassId())), new Criterion(relTable, thisIndexId, String.valueOf(relOwnerOid.getIndexId())));
    
    // boe's class comes from getClassId and its index from its oid.
    Criterion critBoeAdded1 = new Criterion(new Criterion(relTable, otherClassId, String.valueOf(boe.getClassId())), new Criterion(relTable, otherIndexId, String.valueOf(boe.getOid().getIndexId())));
    
    Criterion crit1 = new Criterion(critOwner1, critBoeAdded1);
    if (relInfo.isSymmetric())
    {
      Criterion critOwner2 = new Criterion(new Criterion(relTable, otherClassId, String.valueOf(relOwnerOid.getClassId())), new Criterion(relTable, otherIndexId, String.valueOf(relOwnerOid.getIndexId())));
      
      Criterion critBoeAdded2 = new Criterion(new Criterion(relTable, thisClassId, String.valueOf(boe.getClassId())), new Criterion(relTable, thisIndexId, String.valueOf(boe.getOid().getIndexId())));
      
      Criterion crit2 = new Criterion(critOwner2, critBoeAdded2);
      
      relStmt.addWhere(crit1, crit2, Query.OR);
    }
    else
    {
      relStmt.addWhere(crit1);
    }
    ISqlFragmentContainer sqlFragmentContainer = relStmt.getSql();
    
    String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(relOwnerOid.getClassId());
    
    StatementHolder stmtHldr = new StatementHolder(sqlFragmentContainer.getPreparedStatement(conn));Throwable stmtError = null;
    try
    {
      ResultSet reader = ReadStatementImpl.executeSelectSQLStatement(conn, stmtHldr, sqlFragmentContainer, persistenceName);Throwable readerError = null;
      try
      {
        // Returning from inside the try still runs both finally blocks, so the reader and the
        // statement are also closed on the true path.
        if (reader.next()) {
          return true;
        }
      }
      catch (Throwable t)
      {
        readerError = t;throw t;
      }
      finally
      {
        if (reader != null) {
          if (readerError != null) {
            try
            {
              reader.close();
            }
            catch (Throwable closeError)
            {
              readerError.addSuppressed(closeError);
            }
          } else {
            reader.close();
          }
        }
      }
    }
    catch (Throwable t)
    {
      stmtError = t;throw t;
    }
    finally
    {
      if (stmtHldr != null) {
        if (stmtError != null) {
          try
          {
            stmtHldr.close();
          }
          catch (Throwable closeError)
          {
            stmtError.addSuppressed(closeError);
          }
        } else {
          stmtHldr.close();
        }
      }
    }
    // No row matched, so the pair is not in the relation.
    return false;
  }
}
