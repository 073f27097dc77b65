package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.util.OidHolder;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface declares the methods required for reading business objects,
 * their history and their relationships from the database.
 */

interface ReadStatement {
  /**
   * Read a single business object matching a specific OID.
   * 
   * @param connection
   * @param object
   * @throws PersistenceException
   */
  void readBO(Connection connection, BusinessEntity object) throws ClassInformationException, PersistenceException, NoSuchPersistentObjectException, TaException;

  /**
   * Read a single business object matching a specific OID.
   * 
   * @param connection
   * @param object
   * @param loadTriggerModifiedFlag
   * @throws PersistenceException
   */
  void readBO(Connection connection, BusinessEntity object, boolean loadTriggerModifiedFlag) throws ClassInformationException, PersistenceException, NoSuchPersistentObjectException, TaException;

  /**
   * Read the given TaBOHistoryEntries.
   * 
   * @param connection
   *          the JDBC database connection
   * @param boEntry
   *          the history entry
   */
  void readBOHistory(Connection connection, TaBOHistoryEntries boEntry) throws ClassInformationException, PersistenceException, NoSuchPersistentObjectException, TaException;

  /**
   * Read the relationship this TaRel represents.
   * 
   * @param connection
   *          the JDBC database connection
   * @param rel
   *          the TaRel to read
   */
  public void readRel(Connection connection, TaRel rel, boolean loadTriggerModifiedFlag) throws ClassInformationException, PersistenceException, TaException;

  /**
   * Run the given query against the database.
   * 
   * @param connection
   *          the JDBC database connection
   * @param query
   *          the TaQuery to query for
   * @return the number of rows retrieved during the query
   * @throws PersistenceException
   *           if we fail
   * @throws ClassInformationException
   * @throws com.brivelio.ta.kernel.TaException
   */
  public int query(PersistenceMapper service, Connection connection, int dbType, Query query) throws ClassInformationException, PersistenceException, TaException;

  /**
   * Find if the business entities OID is in the OID set for this TaRel.
   * 
   * @param connection
   *          the JDBC database connection
   * @param tarel
   *          the TaRel to check for membership
   * @param possible
   *          the non loaded TaRel object to check for
   * @return whether the business entity is in the relationship
   * @throws com.brivelio.ta.kernel.TaException
   * @throws PersistenceException
   */
  public boolean isBoeInRel(Connection connection, TaRel tarel, TaBusinessEntity possible, OidHolder oidSet) throws PersistenceException, TaException, SQLException;

  /**
   * Run a union query against the database.
   * 
   * @param service
   *          the persistence library mapper object
   * @param query
   *          the UnionAllQuery to query for
   * @param connection
   *          the JDBC database connection
   * @param dbType
   *          the needed database type
   */
  public int unionQuery(PersistenceMapper service, UnionAllQuery query, Connection connection, int dbType);
}
