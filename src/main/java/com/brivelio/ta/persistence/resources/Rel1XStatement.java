package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformationException;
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
 * Declares the statements for relationships whose other side is a single object, covering 1:1 and
 * 1:X; the methods take the caller's connection and do not open their own.
 */
interface Rel1XStatement {
  /**
   * Delete a 1:X or 1:1 relationship for the supplied collection of OIDs.
   * 
   * @param connection
   *          the JDBC database connection
   * @param relInformation
   *          the RelInformation documenting the relationship
   */
  void delete1XRel(Connection connection, RelInformation relInformation, Set oids, Map<BusinessEntity, List<BusinessEntity>> inverseRels) throws PersistenceException, ClassInformationException;

  /**
   * Read in 1:X relationships by executing an SQL statement.
   * 
   * @param connection
   *          the JDBC database connection
   * @param rInfo
   *          the RelInformation documenting the relationship
   */
  public void read1XRel(Connection connection, TaRel tarel, RelInformation rInfo, boolean loadMode) throws PersistenceException, TaException, SQLException;

  /**
   * Find if the business entities OID is in the OID set for this TaRel.
   * 
   * @param connection
   *          the JDBC database connection
   * @param tarel
   *          the TaRel to check for membership
   * @param possible
   *          the non loaded TaRel object to check for
   * @throws com.brivelio.ta.kernel.TaException
   * @throws PersistenceException
   */
  public boolean isBoeInRel(Connection connection, TaRel tarel, TaBusinessEntity possible, OidHolder oidSet) throws PersistenceException, TaException, SQLException;

  /**
   * Read the 1:1 or 1:m relationship from the other side for history.
   * 
   * @param connection
   *          the JDBC database connection
   * @param boEntry
   *          the history entries we're reading the foreign key for
   * @param rInfo
   *          the RelInformation documenting the relationship
   */
  public void read1XRelForeignKeyOtherSideForHistory(Connection connection, TaBOHistoryEntries boEntry, RelInformation rInfo) throws PersistenceException, TaException, SQLException;
}
