package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.services.ServiceException;

/**
 * Maps between local Oid's and Remote Oid values
 */
public interface IOidMapping {
    /**
     * For a given remote Oid, set up a mapping to the corresponding locally held Oid.
     * @param remoteOid a remote Oid value
     * @param localOid a local Oid value corresponding to the remote Oid
     */
    public Oid restoreAlias(Oid remoteOid, Oid localOid);
    
    /**
     * Maintain and Alias Oid mapping for a remote Oid value, and set up
     * the corresponding mapping to the corresponding locally held Oid.
     * @param remoteOid Oid handle object identity at server
     * @param localOid Oid of local object
     * @param changeAlias indicates whether the Oid mapping of the local object
     * should be changed for any containing objects
     * @return The Alias Handle Oid, the remote client Oid value representing the
     * object identify at the sever.
     */
     public Oid restoreAlias(Oid remoteOid, Oid localOid, boolean changeAlias);
    
    /**
     * For a local Oid value return any associated remote Oid (alias for client
     * container)
     * @param localOid
     * @return remote Oid value. If there is no alias present, this will return null.
     */
    public Oid getRemoteAlias(Oid localOid);

    /**
     * For a remote Oid value return corresponding local Oid
     * @param remoteOid
     * @return local Oid value
     */
    public Oid getLocalOid(Oid remoteOid) throws ServiceException;
    
}
