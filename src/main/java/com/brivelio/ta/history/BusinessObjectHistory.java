package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;

import java.util.List;

/**
 * Interface used to retrieve and access a business entity's audit history.
 */
public interface BusinessObjectHistory {

  /**
   * Retrieves the audit history for the business entity.
   * @param aBOOID The OID for the business object for which history is to be retrieved.
   * @return List&lt;{@link BOHistoryEntry}&gt; containing each change to the business object.
   * @throws HistoryException
   */
  public List<BOHistoryEntry> getHistory(Oid aBOOID) throws HistoryException;

  /**
   * Determines if the business object class is configured as auditable.
   * @param aClassId The class id for the business object
   * @return True if the business object class is configured as auditable
   */
  public boolean isAuditable(int aClassId);

  /**
   * Determines if the narrow Relationship on the business object class is configured as auditable.
   * @param aClassId The class id for the business object
   * @param aRelName The name of the narrow Relationship
   * @return True if the narrow Relationship exists on the business object class and is configured as auditable.
   * @throws MisconfiguredRelHistoryException
   */
  public boolean isRelAuditable(int aClassId, String aRelName) throws MisconfiguredRelHistoryException;

  /**
   * Determines if all the auditable narrow Relationships on the business object class is configured as auditable.
   * @param aClassId The class id for the business object
   * @param aRelName The name of the narrow Relationship
   * @return True if all the narrow Relationship(s)  exists on the business object class and is configured as auditable.
   * @throws MisconfiguredRelHistoryException
   */
  public boolean isRelAllAuditable(int aClassId, String aRelName) throws MisconfiguredRelHistoryException;
}
