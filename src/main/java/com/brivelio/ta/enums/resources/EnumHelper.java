package com.brivelio.ta.enums.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.enums.bo.ODomain;
import com.brivelio.ta.enums.bo.ODomainInstance;
import com.brivelio.ta.enums.bo.ODomainSubset;
import com.brivelio.ta.enums.bo.OReturnsDInstances;
import com.brivelio.ta.enums.bo.OSubsetInstance;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.DateTimeFormat;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This static class has methods that help with database handling for enums
 */

public final class EnumHelper {

  private static final Logger LOGGER =
    Logger.getLogger(LogUtils.loggerName(EnumHelper.class.getName()));

  // columns linking a domain instance to its domain
  public static final String I_ODOM_INSTS = "I_ODOM_INSTS" ;
  public static final String C_ODOM_INSTS = "C_ODOM_INSTS" ;

  /***
   * Sets which persistence service to use. This is important when dealing with
   * multiple RDBMS connections, as we use this to make sure we are loading from
   * the correct source DB and persisting it on the correct target DB
   */
  public static void setEnumPersistenceService(String persistenceServiceName) {
    // The persistence name is stored on the current request context, so it applies to every later
    // enum load or save made in this request, not just the next call.
    RequestContext requestContext = TaContext.getCurrentTaContext().setupRequestContext(true);
    requestContext.addContextDataElement("Persistence", persistenceServiceName);
  }

  /***
   * Checks if enum domain exists
   */
  public static boolean isEnumDomainInDB(int domainID) {
    Query query = Factory.createQuery(ODomain.CLASSID, "dom");
    query.addWhere("dom.I", Query.EQUAL, Integer.valueOf(domainID));
    List queryResults = Workspace.query(query);
    if (queryResults.size() <= 0) {
       return false;
    }
    else {
      return true;
    }
  }

  /**
   * inserts enum domain into database TODOMAIN
   */
  public static void insertEnumDomain(String persistenceName, TaEnum taEnum) {
    // The log line is built only when INFO is on, since the string concatenation would otherwise
    // be wasted work.
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(
        ">>insertEnumDomain(" +
          "String persistenceName=" + persistenceName +
          ", Enum enum=" + taEnum +
          ")");
    }

    insertEnumDomain(persistenceName,
      taEnum.getDomainId(),
      taEnum.getDomainName(),
      taEnum.getDomainDescription(),
      taEnum.isEditable(),
      taEnum.isAlphaSort(),
      taEnum.isDefaultFirst());
  }

  /**
   * inserts enum domain into database TODOMAIN
   */
  public static void insertEnumDomain(String persistenceName, int domainID, 
                               String domainName, String desc,
                               boolean editable, boolean isAlphaSort,
                               boolean isDefaultFirst) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(
        ">>insertEnumDomain(" +
          "String persistenceName=" + persistenceName +
          ", int domainID=" + domainID +
          ",String domainName=" + domainName +
          ", STring desc=" + desc +
          ",editable=" + editable +
          ",isAlphaSort=" + isAlphaSort +
          ",isDefaultFirst=" + isDefaultFirst +
          ")");
    }

    // The database type is looked up from the persistence name so the timestamp literal is
    // formatted for the target database rather than the default one.
    int dbType = PersistenceUtils.getDatabaseType(persistenceName);
    String timestampStr = DateTimeFormat.toDBString(Ta.getSystemDate(),
      Calendar.MILLISECOND, dbType);
    // Booleans are written as 1 and 0 literals because the SQL is built by hand rather than bound
    // as parameters.
    String editableVal = (editable == true)?"1":"0";
    String alphaSortVal = (isAlphaSort == true)?"1":"0";

    String defaultFirstVal = ((isDefaultFirst == true)?"1":"0");
    // The updated-by columns take the current user's index id; class id 1000 is written beside it
    // as the user's class.
    Oid osuserOid = TaContext.getCurrentTaContext().getUser().getOid();
    // Name and description pass through escapeSQL before quoting because they are concatenated
    // into the statement text; the numeric values are inserted unquoted.
    String insertDomainStmt = new StringBuilder().append("INSERT INTO TODOMAIN (" + 
                   "C," + 
                   "I," + 
                   "FLAGS," + 
                   "LASTUPDATEDATE," + 
                   "C_OSUSER_UPDATEDBY," + 
                   "I_OSUSER_UPDATEDBY," + 
                   "NAME," +
                   "DESCRIPTION," +
                   "ISEDITABLE," + 
                   "ALPHASORT," + 
                   "DEFAULTFIRST"+
                   ") VALUES ("
                   + ODomain.CLASSID + ","
                   + domainID + ","
                   + "'PE'" + ","
                   + timestampStr  + ","
                   + 1000 + ","
                   + osuserOid.getIndexId() + ","
                   + "'" + TextUtils.escapeSQL(domainName) + "'" + ","
                   + "'" + TextUtils.escapeSQL(desc)+ "'" + ","
                   + editableVal + ","
                   + alphaSortVal + ","
                   + defaultFirstVal
                   + ")").toString();
    // The insert is committed at once on the named connection, outside any workspace, so it cannot
    // be rolled back with other changes.
    Workspace.executeAndCommitUpdate(persistenceName, insertDomainStmt);

  }

  /***
   * Check if enum domain instance exists in DB...
   */
  public static boolean isEnumDomainInstanceInDB(long fullID) {
    // Read objects is off, so the query only reports whether a row with this full id exists.
    Query query = Factory.createQuery(ODomainInstance.CLASSID, "dominst");
    query.setReadObjects(false);
    query.addWhere("dominst.I", Query.EQUAL, Long.valueOf(fullID));
    List queryResults =  Workspace.query(query);
    if (queryResults.size() <= 0) {
      return false;
    }
    else {
      return true;
    }
  }

  /***
   * Create a new subset instance using 'instance'
   * @param ws Workspace
   * @param domain ODomain
   * @param subsetName String
   * @param fullID long
   */
  public static void createSubsetInstance(Workspace ws, ODomain domain, 
    String subsetName, long fullID) throws AlreadyLockedException {

    // first, get the subset instance for the specified subset name
    OSubsetInstance subsetInstance = getOSubsetInstance(domain, subsetName);

    // now, determine which domain instance of the domain we are looking at, according
    // to the fullid
    ODomainInstance domainInstance = null;
    Rel domainInstanceRel = domain.getInsts();
    int domainInstanceRelSize = domainInstanceRel.size();
    // No break, so if several instances share the full id the last match wins.
    for (int i = 0; i < domainInstanceRelSize; i++) {
      ODomainInstance thisDomainInstance = (ODomainInstance)domainInstanceRel.get(i);
      if (thisDomainInstance.getFullId() == fullID) {
        domainInstance = thisDomainInstance;
      }
    }
    if (domainInstance == null) {
       // A full id with no instance under the domain is an error rather than a silent skip.
       throw new DataMoveException(new LocalizedMessage("ENUM_CANT_READ_INSTANCE", new Long(fullID)));
    }

    // Both ends of the new link are locked and the locks committed before any change, so a
    // concurrent edit fails here with AlreadyLockedException instead of at save.
    ws.lock(domainInstance);
    ws.lock(subsetInstance);
    ws.commitLocks();

    // create the OReturnsDInstances
    OReturnsDInstances returnDInstances =
      (OReturnsDInstances)Factory.create(OReturnsDInstances.CLASSID);
    // The copied order, retired flag and dates let subset readers use these values without loading
    // the domain instance.
    returnDInstances.setDInstDOrder(domainInstance.getDOrder());
    returnDInstances.setDInstFullId(fullID);
    returnDInstances.setDInstName(domainInstance.getName());
    returnDInstances.setRetired(domainInstance.getRetired());
    returnDInstances.setStartDate(domainInstance.getStartDate());
    returnDInstances.setEndDate(domainInstance.getEndDate());

    // finally, connect the objects from the returndinstance
    returnDInstances.getDInst().add(domainInstance);
    subsetInstance.getRetrns().add(returnDInstances);

    // All three objects are saved because adding to the relations changes both the new record and
    // its two owners; committing is left to the caller's workspace.
    ws.save(returnDInstances);
    ws.save(domainInstance);
    ws.save(subsetInstance);
  }

  /***
   * Updates the enum subset instances that return the domain instance with the
   * full id of <code>subsetInstance</code>
   * @param ws Workspace
   * @param subsetInstance Enum
   * @throws AlreadyLockedException
   */
  public static void updateEnumSubsetInstance(Workspace ws, TaEnum subsetInstance)
    throws AlreadyLockedException {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(
        ">>updateEnumSubsetInstance(Workspace ws, Enum subsetInstance=" +
          subsetInstance +
          ")");
    }

    Query qry = Factory.createQuery(OReturnsDInstances.CLASSID, "subinst");
    // The full id is placed in the where text directly; every row returning this domain instance
    // is refreshed, and none found means nothing is done.
    qry.addWhere("DINSTFULLID = " + subsetInstance.getFullId());
    List subsetInstsList = Workspace.query(qry);

    for (int i = 0; i < subsetInstsList.size(); i++) {
      OReturnsDInstances subsetInstInDB = (OReturnsDInstances) subsetInstsList.get(i);
      // Locks are committed one record at a time, so an AlreadyLockedException part way through
      // leaves earlier records already locked and changed in ws.
      ws.lock(subsetInstInDB);
      ws.commitLocks();

      subsetInstInDB.setDInstDOrder(subsetInstance.getDOrder());
      subsetInstInDB.setRetired(subsetInstance.isRetired());
      subsetInstInDB.setStartDate(subsetInstance.getStartDate());
      subsetInstInDB.setEndDate(subsetInstance.getEndDate());
      ws.save(subsetInstInDB);
    }
  }

  /***
   * Move the OReturnsDInstances to a different ODomainSubset
   */
  public static void moveEnumSubsetInstanceToDiffSubset(
      OReturnsDInstances subsetInstanceToMove, ODomainSubset destinationSubset){

    // This method owns its workspace: it commits on success and rolls back on any failure.
    Workspace ws = Factory.createWorkspace();

    try{
      Rel substinstRel = destinationSubset.getSInsts();
      int substinstRelSize = substinstRel.size();

      // Exactly one subset instance is expected; zero also takes this path although the message
      // speaks of several.
      if(substinstRelSize != 1){
        if(LOGGER.isEnabledFor(Level.ERROR)) {
          LOGGER.error(
              "ODomainSubset with Oid ["
              + destinationSubset.getOid()
              + "] is linked to several OSubsetInstances");
        }

        LocalizedMessage lm = new LocalizedMessage(
            "ODomainSubset with Oid ["
            + destinationSubset.getOid()
            + "] is linked to several OSubsetInstances");

        // This ServiceException is thrown inside the try, so the general catch below rolls back
        // and wraps it again.
        throw new ServiceException(lm);
      }

      OSubsetInstance substinst = (OSubsetInstance) substinstRel.get(0);

      ws.lock(substinst);
      ws.lock(subsetInstanceToMove);
      ws.commitLocks();

      // Clearing before adding makes the moved record belong to only the destination subset
      // instance.
      subsetInstanceToMove.getSInst().clear();
      subsetInstanceToMove.getSInst().add(substinst);

      ws.save(subsetInstanceToMove);
      ws.save(substinst);
      ws.commit();
    } catch(WorkspaceException we){
      if(LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error(
            "WorkspaceException when attempting to move OReturnsDInstances with Oid ["
             + subsetInstanceToMove.getOid()
             + "] to ODomainSubset with Oid ["
             + destinationSubset.getOid()
             + "]",
             we);
      }

      ws.rollback();
      LocalizedMessage lm = new LocalizedMessage(
          "WorkspaceException when attempting to move OReturnsDInstances with Oid ["
             + subsetInstanceToMove.getOid()
             + "] to ODomainSubset with Oid ["
             + destinationSubset.getOid()
             + "]");

      // Workspace failures are caught first so they keep their own message; every other exception
      // falls to the next handler.
      throw new ServiceException(we, lm);
    } catch(Exception e){
      if(LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error(
            "Exception when attempting to move OReturnsDInstances with Oid ["
            + subsetInstanceToMove.getOid()
            + "] to ODomainSubset with Oid ["
            + destinationSubset.getOid()
            + "]"
            , e);
      }

      ws.rollback();
      LocalizedMessage lm = new LocalizedMessage(
          "Exception when attempting to move OReturnsDInstances with Oid ["
            + subsetInstanceToMove.getOid()
            + "] to ODomainSubset with Oid ["
            + destinationSubset.getOid()
            + "]");

      throw new ServiceException(e, lm);
    }
  }

  /***
   * Create a new subset using 'Subset'
   * @param ws Workspace
   * @param domain ODomain
   * @param subsetName String
   * @param subsetDescription String
   * @param subsetEditable boolean
   */
  public static void createEnumSubset(Workspace ws, ODomain domain, 
    String subsetName, String subsetDescription, boolean subsetEditable) {

    // FIRST, create the enum subset record
    ODomainSubset domainSubset =
      (ODomainSubset)Factory.create(ODomainSubset.CLASSID);

    // SECOND, create the enum subset instance
    OSubsetInstance subsetInstance =
      (OSubsetInstance)Factory.create(OSubsetInstance.CLASSID);

    // connect up the newly created ODomainSubset & OSubsetInstance records
    // to the domain
    domainSubset.getSDom().add(domain);
    // A new subset always gets exactly one subset instance, the count that getOSubsetInstance and
    // the move method require.
    domainSubset.getSInsts().add(subsetInstance);

    // set the properties of the Subset with the parameters
    domainSubset.setName(subsetName);
    domainSubset.setDescription(subsetDescription);
    domainSubset.setIsEditable(subsetEditable);

    // save the new enum domain subset records
    ws.save(subsetInstance);
    // Saving is left in the caller's workspace; nothing here commits.
    ws.save(domainSubset);
  }

  /***
   * inserts enum domain instance into Enum table.
   * @param persistenceName java.lang.String
   * @param fullId long
   * @param instanceName java.lang.String
   * @param dorder int
   * @param retired boolean
   * @exception TaException 
   */

  public static void insertEnumDomainInstance(
    String persistenceName,
    long fullId,
    String instanceName,
    int dorder,
    boolean retired)
    throws TaException {

    // Low date for both start and end means neither date column is written.
    insertEnumDomainInstance(
      persistenceName,
      fullId,
      instanceName,
      dorder,
      retired,
      DateTime.getLowDate(),
      DateTime.getLowDate());
  }

  /***
   * inserts enum domain instance into TODOMAININSTANCE table.
   * @param persistenceName java.lang.String
   * @param fullId long
   * @param instanceName java.lang.String
   * @param dorder int
   * @param retired boolean
   * @param startDate DateTime
   * @param endDate DateTime
   * @exception TaException 
   */

  public static void insertEnumDomainInstance(
    String persistenceName,
    long fullId,
    String instanceName,
    int dorder,
    boolean retired,
    DateTime startDate,
    DateTime endDate)
    throws TaException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(
        ">>insertEnumDomainInstance("
          + "persistenceName="
          + persistenceName
          + ", fullId="
          + fullId
          + ", instanceName="
          + instanceName
          + ", dorder="
          + dorder
          + ", retired="
          + retired
          + ", startDate="
          + startDate
          + ", endDate"
          + ")");
    }

    HashMap<String, String> statementMap = new HashMap<String, String>();
    // The current user's index id fills the updated-by column.
    long indexId = TaContext.getCurrentTaContext().getUser().getOid().getIndexId();
    // The owning domain id is taken from the full id so the instance row links back to its domain.
    int domId = TaEnum.getDomainIdFromFullId(fullId);
    String retiredVal = null;

    if (retired) {
      retiredVal = "1";
    } else {
      retiredVal = "0";
    }

    // A map gives column names with ready-made SQL literals; strings are quoted and escaped here
    // because getInsertIntoStmt copies values verbatim.
    statementMap.put("C", Integer.toString(ODomainInstance.CLASSID));
    statementMap.put("I", Long.toString(fullId));
    statementMap.put("FLAGS", "'PE'");
    statementMap.put(
      "LASTUPDATEDATE",
      DateTimeFormat.toDBString(Ta.getSystemDate(), Calendar.MILLISECOND, persistenceName));
    statementMap.put("C_OSUSER_UPDATEDBY", Integer.toString(1000));
    statementMap.put("I_OSUSER_UPDATEDBY", Long.toString(indexId));
    // Attribute column names come from Workspace for class 101 rather than being fixed text.
    statementMap.put(Workspace.getColumnName("Name", ODomainInstance.CLASSID), "'" + TextUtils.escapeSQL(instanceName) + "'");
    statementMap.put(Workspace.getColumnName("DOrder", ODomainInstance.CLASSID), Integer.toString(dorder));
    statementMap.put(Workspace.getColumnName("Retired", ODomainInstance.CLASSID), retiredVal);
    statementMap.put(EnumHelper.C_ODOM_INSTS, Integer.toString(ODomain.CLASSID));
    statementMap.put(EnumHelper.I_ODOM_INSTS, Integer.toString(domId));

    // Start date is left out when it is the low date, leaving that column to its database default.
    if (!DateTime.isLowDate(startDate)) {
      statementMap.put(
        Workspace.getColumnName("StartDate", ODomainInstance.CLASSID),
        DateTimeFormat.toDBString(startDate, Calendar.MILLISECOND, persistenceName));
    }

    // End date is checked for null too; start date is not, so a null start date reaches isLowDate.
    if (endDate != null && !DateTime.isLowDate(endDate)) {
      statementMap.put(
        Workspace.getColumnName("EndDate", ODomainInstance.CLASSID),
        DateTimeFormat.toDBString(endDate, Calendar.MILLISECOND, persistenceName));
    }

    Workspace.executeAndCommitUpdate(
      persistenceName,
      getInsertIntoStmt("TODOMAININSTANCE", statementMap));
  }

  /***
   * Check if enum subset instance exists in DB...
   */
  public static boolean isEnumSubsetInstanceInDB(ODomain domain, 
           String subsetName, long fullID) {

    boolean retSubsetInstanceInDB = false;

    // Check if the subset exists. If it does, look for a persisted
    // OReturnsDInstances for 'fullID'
    boolean subsetExists = isEnumSubsetInDB(domain, subsetName);
    // The subset lookup throws when the subset is missing, so existence is checked first to answer
    // false instead.
    if (subsetExists == true) {
      OSubsetInstance subsetInstance = 
          getOSubsetInstance(domain, subsetName);
      Rel returnInstancesRel = subsetInstance.getRetrns();
      int returnInstancesRelSize = returnInstancesRel.size();
      for (int i = 0; i < returnInstancesRelSize; i++) {
        OReturnsDInstances returnInstance = 
            (OReturnsDInstances)returnInstancesRel.get(i);
        if (returnInstance.getDInstFullId() == fullID) {
          // A matching record that is not yet persistent does not count as being in the database.
          if (returnInstance.isPersistent()) {
            retSubsetInstanceInDB = true;
            break;
          }
        }
      }
    }

    return retSubsetInstanceInDB;
  }

  /***
   * Check if enum subset exists in DB...
   */
  public static boolean isEnumSubsetInDB(ODomain domain, String subsetName) {
    boolean subsetExists = false;
    ODomainSubset domainSubset = getODomainSubset(domain, subsetName);
    if (domainSubset == null) {
      subsetExists = false;
    } 
    else {
      subsetExists = true;
    }
    return subsetExists;
  }

  /**
   * This utility method returns the OsubsetInstance associated with the specified
   * domain and subset name.
   * @param domain ODomain
   * @param subsetName String - name of the subset
   * @return OSubsetInstance subset instance associated with the domain 
   * and subset
   */ 
  public static OSubsetInstance getOSubsetInstance(ODomain domain, 
    String subsetName) throws DataMoveException {

      ODomainSubset domainSubset = getODomainSubset(domain, subsetName);
      if (domainSubset == null) {
         Object[] info = {subsetName, domain};
         throw new DataMoveException(new LocalizedMessage("ENUM_CANT_READ_SUBSET", info));
      }

      Rel subsetInstanceRel = domainSubset.getSInsts();
      // A subset must own exactly one subset instance; any other count is treated as corrupt data.
      if (subsetInstanceRel.size() != 1) {
         throw new DataMoveException("ODomainSubset.getSInsts() Rel - expected one OSubsetInstance in rel: " +
                                     domainSubset);
       }

      return (OSubsetInstance)subsetInstanceRel.get(0);
  }


  /***
   * Deletes domain(s) from the database
   */
  public static void deleteEnumDomain(String persistenceName, int[] domainIDs) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(
        ">>deleteEnumDomain(String persistenceName=" + persistenceName +
          ",int[] domainIDs=" + domainIDs + ")");
    }

    String tableName = Workspace.getTableName(ODomain.CLASSID);
    // Ids are appended per row and each delete commits on its own, so a failure leaves earlier
    // rows removed; an empty array deletes nothing.
    String deleteSql = "DELETE FROM " + tableName + " WHERE I = ";

    for (int i = 0; i < domainIDs.length; i++) {
      final int domainId = domainIDs[i];
      final String sql = deleteSql + domainId;

      Workspace.executeAndCommitUpdate(persistenceName, sql);
    }
  }

  /***
   * deletes domain instance(s) from the database
   */

  public static void deleteEnumDomainInstances(
    String persistenceName,
    long[] fullIDs) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(
        ">>deleteEnumDomainInstances(String persistenceName=" + persistenceName +
          ",long[] fullIDs=" + fullIDs +
          ")");
    }

    String tableName = Workspace.getTableName(ODomainInstance.CLASSID);
    String deleteSql = "DELETE FROM " + tableName + " WHERE I = ";

    for (int i = 0; i < fullIDs.length; i++) {
      final long fullId = fullIDs[i];
      final String sql = deleteSql + fullId;

      Workspace.executeAndCommitUpdate(persistenceName, sql);
    }
  }

  /***
   * deletes the subset instances returning the domain instance with the given full id
   */

  public static void deleteEnumSubsetInstance(String persistenceName, long fullId) {

    // Removes every subset link that returns this domain instance, in all subsets, and commits at
    // once.
    String deleteSql = "DELETE FROM TORETURNSDINSTANCES WHERE DINSTFULLID = " + fullId;
    Workspace.executeAndCommitUpdate(persistenceName, deleteSql);

  }

  /***
   * deletes a subset from the database
   */

  public static void deleteEnumSubset(int domainId, String subsetName)
                   throws AlreadyLockedException, UpdatedByAnotherUserException {
    // The Oid is built from class 100 and the domain id; a missing subset is only logged as a
    // warning.
    ODomain domain = (ODomain) Factory.getObject(new Oid(true, true, ODomain.CLASSID, domainId));
    ODomainSubset domainSubset = getODomainSubset(domain, subsetName);
    if (domainSubset == null) {
      if (LOGGER.isEnabledFor(Level.WARN)) {
        LOGGER.warn("Enum Subset [" + subsetName + "] doesn't exist for domain [" + domainId + "]");
      }
    } else {
      deleteEnumSubset(domainSubset.getOid());
    }
  }

  /***
   * deletes a subset from the database
   */
  public static void deleteEnumSubset(Workspace ws, ODomainSubset subset) 
    throws AlreadyLockedException {

    // lock the subset for deletion
    ws.lock(subset);

    // get the subrinst record for the subset
    Rel substinstRel = subset.getSInsts();
    int substinstRelSize = substinstRel.size();
    if (substinstRelSize > 0) {

      OSubsetInstance substinst = null;

      // loop through all the OsubsetInstance records
      for (int k = 0; k < substinstRelSize; k++) {

        // get the OsubsetInstance and lock it for deletion
        substinst = (OSubsetInstance)substinstRel.get(k);
        // Each subset instance and all its return records are locked before any delete so a lock
        // failure stops before anything is removed.
        ws.lock(substinst);

        // get all the OReturnsDInstances record for the OSubsetInstance
        Rel retrnsRel = substinst.getRetrns();
        int retrnsRelSize = retrnsRel.size();
 
        // lock the OReturnsDinstances for deletion
        for (int i = 0; i < retrnsRelSize; i++) {
          OReturnsDInstances retrninst = (OReturnsDInstances)retrnsRel.get(i);
          ws.lock(retrninst);
        }

        // now actually do the lock
        ws.commitLocks();

        for (int i = 0; i < retrnsRelSize; i++) {
          OReturnsDInstances retrninst = (OReturnsDInstances)retrnsRel.get(i);
          ws.delete(retrninst);
        }
        ws.delete(substinst);
  
      }
    } else {
      // With no subset instances the subset's own lock still has to be committed before deleting
      // it.
      ws.commitLocks();
    }

    // The subset is deleted after its children; committing is the caller's job.
    ws.delete(subset);
  }

  /***
   * deletes a subset from the database
   */
  public static void deleteEnumSubset(Oid subsetOid) throws AlreadyLockedException, UpdatedByAnotherUserException {

    ODomainSubset subset = (ODomainSubset)Factory.getObject(subsetOid);
    Workspace ws = Factory.createWorkspace();

    try {
      deleteEnumSubset(ws, subset);
      ws.commit();
    }
    catch (WorkspaceException we) {
      // Any workspace failure rolls back the whole delete and is rethrown unchanged.
      ws.rollback();
      throw we;
    }

  }

  /**
   * This returns an array of domain ids that are in the DB...
   */
  public static int[] getAllDomainIDs(String persistenceName) {

    // Rows with a null name are skipped.
    String sql = "SELECT I FROM TODOMAIN WHERE NAME IS NOT NULL";
    SqlResultSet result = Workspace.executeQuery(persistenceName, sql);
    // The array is sized from the result count, so the loop fills every slot exactly once.
    int[] domainIDs = new int[result.size()];
    int counter = 0;

    while (result.next()) {
      domainIDs[counter] = result.getInt("I");
      counter = counter + 1;
    }

    return domainIDs;
  }

  /***
   * Check if classId is for an enum
   */
  public static boolean isEnumClassId(int classId) {
    // Classes 100, 101, 102, 104 and 106 are the ones this helper creates or queries as enum
    // records; 103 and 105 are not among them.
    switch (classId) {

      case ODomain.CLASSID :
        return true;

      case ODomainInstance.CLASSID :
        return true;

      case ODomainSubset.CLASSID :
        return true;

      case OSubsetInstance.CLASSID :
        return true;

      case OReturnsDInstances.CLASSID:
         return true;

      default :
        return false;
    }
  }

  // Utility methods

  /**
   * This helper method gets the ODomainSubset associated with the specified
   * domain and subset name.
   * @param domain ODomain
   * @param subsetName String - name of subset
   * @return ODomainSubset - the subset object associated with the domain and the
   * name.
   */
   private static ODomainSubset getODomainSubset(ODomain domain, String subsetName) throws DataMoveException{

     ODomainSubset domainSubset = null;
     Rel domainSubsetsRel = domain.getSubSts();
     int domainSubsetsRelSize = domainSubsetsRel.size();

     for (int i = 0; i < domainSubsetsRelSize; i++) {
      ODomainSubset thisDomainSubset = (ODomainSubset) domainSubsetsRel.get(i);
       // Names are compared case-sensitively and the first match is returned; getName() must not
       // be null or this throws.
       if (thisDomainSubset.getName().equals(subsetName)) {
         domainSubset = thisDomainSubset;
         break;        
       }
     }
     return domainSubset;
   }

   private static String getInsertIntoStmt(String tableName, HashMap<String, String> statementMap) {
  
    Iterator<String> keySetIterator = statementMap.keySet().iterator();  
    final StringBuffer intoBuffer = new StringBuffer();
    final StringBuffer valuesBuffer = new StringBuffer();
    
    // Initial assignment to both the into, and values buffers
    intoBuffer.append("INSERT INTO " + tableName + " (");
    valuesBuffer.append(") VALUES (");

    // The first column is written without a leading comma; the loop adds one before each later
    // column.
    if(keySetIterator.hasNext()){

      final String columnName = keySetIterator.next();
      
      intoBuffer.append(columnName);
      valuesBuffer.append( statementMap.get(columnName));

    }

    // HashMap order is not fixed, but names and values come from the same iteration, so columns
    // stay aligned with their values.
    while(keySetIterator.hasNext()){

      final String columnName = keySetIterator.next();  
      
      intoBuffer.append(',' + columnName);
      valuesBuffer.append(',' + statementMap.get(columnName));

    }  

    valuesBuffer.append(")");

    return intoBuffer.toString() + valuesBuffer.toString();

   }
}
