/*
 * Answers three persistence questions with static lookups: when a persistent entity was last
 * updated, according to its database row; which persistence service name a business entity class
 * maps to; and which database type sits behind a named persistence unit. The methods share only
 * the logger and can be called in any order. In getPersistenceServiceName and getDatabaseType, a
 * TaException from the lower layers is turned into a PersistenceException, while a
 * PersistenceException passes through unchanged.
 */
package com.brivelio.ta.persistence.internal;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.enums.resources.EnumHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class InternalPersistenceHelper {
  private static final Logger logger = Logger.getLogger(InternalPersistenceHelper.class);

  /**
   * Returned by getDatabaseType for a null or blank unit name, and the starting value it holds
   * before the service lookup.
   */
  public static final int UNKNOWN_DB_TYPE = -1;


  /**
   * Read the last update date of an entity directly from the DB.
   *
   * @param oid
   * @return DateTime, or null for a transient or missing entity
   */
  public static DateTime getLastUpdateDateFromDB(Oid oid) {

    if (logger.isInfoEnabled()) {
      logger.info(">> getLastUpdateDateFromDB()");
    }
    DateTime lastUpdateDateFromDB = null;
    // A transient Oid has no database row yet, so no query is run and null is returned after a
    // warning.
    if (!oid.isTransient()) {
      // The table name comes from the class id, and the row is matched on columns C and I, which
      // hold the Oid's class id and index id, concatenated straight into the SQL text.
      String SQL =
              "SELECT LASTUPDATEDATE FROM " + Workspace.getTableName(oid.getClassId())
                      + " WHERE C = " + oid.getClassId() + " AND I = " + oid.getIndexId();
      SqlResultSet sqlResultSet =
              Workspace.executeQuery(Workspace.getPersistenceServiceName(oid.getClassId()), SQL);
      // An empty result means no row exists for the Oid, for example after a delete, so null is
      // returned; otherwise next() moves onto the first row before its date is read.
      if (sqlResultSet.size() > 0) {
        sqlResultSet.next();
        lastUpdateDateFromDB = sqlResultSet.getDateTime("LastUpdateDate");
      }
      else {
        if (logger.isEnabledFor(Level.WARN)) {
          logger.warn("Cannot get last DB update for:" + oid + ", entity may be deleted");
        }
      }
    }
    else {
      if (logger.isEnabledFor(Level.WARN)) {
        logger.warn("Cannot call getLastUpdateDateFromDB() for a transient, oid:" + oid);
      }
    }
    if (logger.isInfoEnabled()) {
      logger.info("<< getLastUpdateDateFromDB(), return=" + lastUpdateDateFromDB);
    }

    return lastUpdateDateFromDB;
  }

  public static String getPersistenceServiceName(Class<? extends TaBusinessEntity> boClass) {


    // The numeric class id, not the Class object, is the key for both the enum check and the
    // persistence service mapping below.
    int classId = ClassInformationHelper.getClassInformation(boClass).getClassId();

    if (logger.isDebugEnabled()) {
      logger.debug("Trying to get the service name for " + classId);
    }
    String persistenceService = null;

    try {

      // For enumerated types, we check the request context first for a persistence service name
      if (EnumHelper.isEnumClassId(classId)) {
        // For an enum class, a "Persistence" entry in the current request context overrides the
        // class mapping; with no request context, or no entry in it, the lookup falls through to
        // the class information manager.
        RequestContext requestContext = TaContext.getCurrentTaContext().getRequestContext();
        if (requestContext != null) {
          persistenceService = requestContext.getContextData("Persistence");
        }
      }
      if (persistenceService == null) {
        Ta.getInstance();
        persistenceService = Ta.getClassInformationManagerImpl().getPersistenceService(classId);
      }
    } catch (PersistenceException e) {
      // A PersistenceException is rethrown as is, while any other TaException is logged and
      // wrapped with the class id.
      throw e;
    } catch (TaException oe) {
      if (logger.isEnabledFor(Level.ERROR)) {
        // log error
        logger
            .error(
                "Exception in Workspace while trying to retrieve a persistence service name from a class ID",
                oe);
      }
      // rethrow an exception
      throw new PersistenceException(oe, new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", new Integer(
          classId)));
    }

    // A null from both sources means the class id has no mapping, reported with the same message
    // key as a wrapped lookup failure.
    if (persistenceService == null) {
      throw new PersistenceException(new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", new Integer(
          classId)));
    }
    return persistenceService;
  }

  public static int getDatabaseType(String persistenceUnitName) {
    // A null, empty or whitespace-only name returns UNKNOWN_DB_TYPE without lookup.
    if (persistenceUnitName == null || "".equals(persistenceUnitName.trim())) {
      logger.warn("Cannot get the database type as the parameter is invalid ");
      return UNKNOWN_DB_TYPE;
    }

    if (logger.isDebugEnabled()) {
      logger.debug(">>" + "getDatabaseType" + "(String persistenceName=" + persistenceUnitName
          + ")");
    }
    int dbType = UNKNOWN_DB_TYPE;
    try {
      // The service is resolved by unit name and asked for its type; a failure becomes a
      // PersistenceException whose message names the unit.
      IPersistence ipers = PersistenceUtils.getPersistenceService(persistenceUnitName);
      dbType = ipers.getDatabaseType();
    } catch (TaException te) {
      String extraInfo =
          "Exception occurred while trying to get DB type for persistence - "
              + persistenceUnitName + "!  Rethrowing exception...";
      throw new PersistenceException(te, new LocalizedMessage("PERS_DATABASE_TYPE", extraInfo));
    }
    return dbType;
  }
}
