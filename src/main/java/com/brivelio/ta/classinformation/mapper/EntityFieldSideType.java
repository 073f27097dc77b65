package com.brivelio.ta.classinformation.mapper;

/**
 * EntityFieldSideType is one of the EJB 3.0 possible relationship side type.
 */
public enum EntityFieldSideType {
  NONE,
  /**
   * OWNER and INVERSE are used only when relType is not NONE.
   */
  OWNER,         // marks field as being owning the mirrored relationship
  INVERSE,       // marks field as being mirrored by the other side
}
