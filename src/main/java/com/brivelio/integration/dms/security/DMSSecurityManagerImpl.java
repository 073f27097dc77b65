package com.brivelio.integration.dms.security;

import com.brivelio.ta.dms.DMSDocument;
import com.brivelio.ta.dms.DMSDocumentLock;
import com.brivelio.ta.dms.security.DMSSecurityManager;
import com.brivelio.integration.dms.internal.BrivelioDMS;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.User;

/**
 * Document permissions of the BRIVELIO DMS, named by DocumentManagementSystem/DMS_Security_Manager_Impl:
 * a logged-on user may view any document, and edit (PUT, LOCK, UNLOCK) one that no other user holds
 * a live lock on.
 */
public class DMSSecurityManagerImpl implements DMSSecurityManager
{
  public boolean canCurrentUserViewDoc(DMSDocument dmsDoc)
  {
    return TaContext.getCurrentUser() != null;
  }

  public boolean canCurrentUserEditDoc(DMSDocument dmsDoc)
  {
    User user = TaContext.getCurrentUser();
    if (user == null) {
      return false;
    }
    DMSDocumentLock lock = new BrivelioDMS().getCurrentLock(dmsDoc);
    return lock == null || user.getUserId().equalsIgnoreCase(lock.getLockOwner());
  }
}
