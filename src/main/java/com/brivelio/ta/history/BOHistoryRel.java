package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.RelInformation;

import java.util.List;

/**
 * Represents a change in a relationship for a connected Business Object (Source or Destination). 
 */
public interface BOHistoryRel {
  
  /**
   * @return The name of the relationship.
   */
  public abstract String getName();
  
  /**
   * @return The cardinality of the relationship.
   */
  public abstract byte getCardinality();

  /**
   * @return True if the relationship has been changed. False otherwise.
   */
  public abstract boolean hasRelChanged();

  /**
   * @return True if the relationship has additions associated with it. False otherwise.
   */
  public abstract boolean hasRelAdditions();
  
  /**
   * @return True if the relationship has deletions associated with it. False otherwise.
   */
  public abstract boolean hasRelDeletions();
   
  /**
   * @return The relationship information for this relationship.
   */
  public abstract RelInformation getRelInformation();

  /**
   * @return The OIDs of the destination BOs that have been added.
   */
  public abstract List<Oid> getAdditions();

  /**
   * @return The OIDs of the destination BOs that have been deleted.
   */
  public abstract List<Oid> getDeletions();

}
