package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.OidHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface declares the methods for m-m relationships.
 */

interface RelMMStatement {
  /**
   * Save the additions to a relationship between objects in an M-M table.
   * 
   * @param connection
   *          the JDBC database connection
   * @param aRel
   *          the RelInformation documenting the relationship
   * @param relObjects
   *          a collection of RelObjects to insert
   */
  void saveMMRelAdditions(Connection connection, RelInformation aRel, Set<MMRelEntry> relObjects) throws PersistenceException;

  /**
   * Save the deletions from a relationship between objects in an M-M table.
   * 
   * @param connection
   *          the JDBC database connection
   * @param aRel
   *          the RelInformation documenting the relationship
   * @param relObjects
   *          a collection of RelObjects to delete
   * @throws PersistenceException 
   */
  public void saveMMRelDeletions(Connection connection, RelInformation aRel, Set<MMRelEntry> relObjects) throws PersistenceException;

  /**
   * Delete an m-m relationship for the supplied object OIDs.
   * 
   * @param connection
   *          the JDBC database connection
   * @param rInfo
   *          the RelInformation documenting the relationship
   */
  void deleteMMRel(Connection connection, RelInformation rInfo, Set<Oid> oids, Map<BusinessEntity, List<BusinessEntity>> inverseRels) throws PersistenceException;

  /**
   * Read m-m relationships by executing an SQL statement.
   * 
   * @param connection
   *          the JDBC database connection
   * @param rInfo
   *          the RelInformation documenting the relationship
   */
  public void readMMRel(Connection connection, TaRel tarel, RelInformation rInfo, boolean loadMode) throws PersistenceException, TaException, SQLException;

  /**
   * Read m-m relationships for history.
   * 
   * @param connection
   *          the JDBC database connection
   * @param aNextBoeOid
   *          the Oid of the next object on the other side
   * @param boEntry
   *          the history entries we're reading the relationship for
   * @param rInfo
   *          the RelInformation documenting the relationship
   */
  void readMMRelForHistory(Connection connection, Oid aNextBoeOid, TaBOHistoryEntries boEntry, RelInformation rInfo) throws PersistenceException, TaException, SQLException;

  /**
   * fault a relationship property from the database.
   * 
   * @param tarel
   */
  void faultRelObjects(Connection connection, TaRel tarel) throws TaException;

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
   * Update partition ID for many to many relationships associated with the
   * TaBusinessEntity provided.
   * 
   * @param connection
   *          the JDBC connection to use
   * @param boe
   *          the business object
   * @throws PersistenceException
   *           on database error
   * @return the SQL statements used
   */
  List<SQLStatement> updateMMRelPartitionIDs(Connection connection, TaBusinessEntity boe) throws PersistenceException;

}
