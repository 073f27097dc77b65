/*
 * Checks whether the current user may view or edit a given document.
 */
package com.brivelio.ta.dms.security;

import com.brivelio.ta.dms.DMSDocument;

public interface DMSSecurityManager
{
  public boolean canCurrentUserViewDoc(DMSDocument dmsDoc);
  public boolean canCurrentUserEditDoc(DMSDocument dmsDoc);
}
