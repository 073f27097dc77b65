package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Maps incoming (remote) oids to local business entities. Keys are wrapped in OidKey internally,
 * so callers pass and get back plain Oid keys; values are the TaBusinessEntity objects that
 * restoreAlias and getLocalOid put here. remove, putAll and clear always throw, so entries are
 * only ever added or replaced.
 */
public class OidMapping implements Map, IOidMapping
{
    // Logger
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(OidMapping.class.getName()));

    /**
     * Keyed by OidKey, not Oid; every lookup must wrap the Oid the same way or it will never
     * match.
     */
    private HashMap incomingToLocalRef = new HashMap();
    /**
     * Built on first use by getRemoteAlias and kept for the life of this mapping.
     */
    private AliasMapping aliasMap;

    // Package-private: instances are created within this package only
    OidMapping()
    {
    }

    /**
     * Dump the contents of this Map, for debugging purposes. NOTE: May be an
     * expensive call.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" incomingToLocalRef:").append(incomingToLocalRef);
        sb.append(" aliasMap:").append(aliasMap);
        return (sb.toString());
    }

    /**
     * @return
     * @see java.util.Map#size()
     */
    public int size()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("<< Return size() : " + incomingToLocalRef.size());
        }
        return incomingToLocalRef.size();
    }

    /**
     * @return
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("<< Return isEmpty() : " + incomingToLocalRef.isEmpty());
        }
        return incomingToLocalRef.isEmpty();
    }

    /**
     * @param key
     * @return
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key)
    {
        // A non-Oid key fails here with ClassCastException rather than returning false.
        Oid keyOid = (Oid) key;
        boolean boolRet = false;
        // A null key reports false instead of throwing, unlike put.
        if (keyOid != null)
        {
            boolRet = incomingToLocalRef.containsKey(new OidKey(keyOid));
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<< Return containsKey(key = " + key + ") :" + boolRet);
        }
        return boolRet;
    }

    /**
     * Hopefully 'value' is of type BusinessEntityRef.. not sure if we're allowed
     * to enforce that from within a Map implementation
     *
     * @param value
     * @return
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value)
    {
        // Compared straight against the stored entities, so no OidKey wrapping is needed.
        boolean boolRet = incomingToLocalRef.containsValue(value);
        if (logger.isInfoEnabled())
        {
            logger.info("<< Return containsValue(value = " + value + ") :" + boolRet);
        }
        return boolRet;
    }

    /**
     * Expect to be a BusinessEntityRef
     *
     * @param key
     * @return
     * @see java.util.Map#get(java.lang.Object)
     */
    public Object get(Object key)
    {
        // A null key returns null; a non-Oid key throws ClassCastException.
        Oid keyOid = (Oid) key;
        Object retObj = null;
        if (keyOid != null)
        {
            retObj = incomingToLocalRef.get(new OidKey(keyOid));
        }
        if (logger.isInfoEnabled())
        {
            logger.info("<< Return get(key = " + key + ") :" + retObj);
        }
        return retObj;
    }

    /**
     * @param key
     * @param value
     * @return
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object key, Object value)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> put(key = " + key + ", value = " + value + ")");
        }
        Oid keyOid = (Oid) key;
        if (keyOid != null)
        {
            // Replaces any earlier entity for the same oid and returns it, as Map.put does.
            return incomingToLocalRef.put(new OidKey(keyOid), value);
        }
        else
        {
            // Null keys are rejected because the OidKey wrapper needs an oid.
            throw new IllegalArgumentException();
        }
    }

    /**
     * FIXME: For now, we don't support this
     *
     * @param key
     * @return
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Object remove(Object key)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> remove(Key) : unsupported op");
        }
        throw new UnsupportedOperationException();
    }

    /**
     * FIXME: For now, we don't support this
     *
     * @param t
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map t)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> putAll(Map) : unsupported op");
        }
        throw new UnsupportedOperationException();
    }

    /**
     * FIXME: For now, we don't support this, would need to clear internal aliasMap
     * too.
     *
     * @see java.util.Map#clear()
     */
    public void clear()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> clear() : unsupported op");
        }
        throw new UnsupportedOperationException();
    }

    /**
     * return a Set of Oids
     *
     * @return
     * @see java.util.Map#keySet()
     */
    public Set keySet()
    {
        Set keySet = new HashSet();
        Iterator iterator = incomingToLocalRef.keySet().iterator();
        while (iterator.hasNext())
        {
            // Unwraps each OidKey so callers see Oid values. The set is a fresh copy, so changing
            // it does not touch the mapping.
            Oid oidKey = ((OidKey) iterator.next()).getKey();
            keySet.add(oidKey);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("<< keySet() :" + keySet);
        }
        return keySet;
    }

    /**
     * Return a collection of BusinessEntityRef objects
     *
     * @return
     * @see java.util.Map#values()
     */
    public Collection values()
    {
        // A live view of the internal map; removing through it bypasses the unsupported remove().
        Collection coll = incomingToLocalRef.values();
        if (logger.isDebugEnabled())
        {
            logger.debug("<< values() : " + coll);
        }
        return coll;
    }

    /**
     * return a Set of Map.Entry
     *
     * @return
     * @see java.util.Map#entrySet()
     */
    public Set entrySet()
    {
        // Entries expose the internal OidKey keys, not Oid, unlike keySet().
        Set retSet = incomingToLocalRef.entrySet();
        if (logger.isDebugEnabled())
        {
            logger.debug("<< entrySet() : " + retSet);
        }
        return retSet;
    }

    /**
     * @param o
     * @return
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if (o instanceof OidMapping)
        {
            // Only the oid-to-entity entries are compared; aliasMap is ignored, which matches
            // hashCode.
            return ((OidMapping) o).incomingToLocalRef.equals(incomingToLocalRef);
        }
        else
        {
            return false;
        }
    }

    /**
     * @return
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return Objects.hashCode(incomingToLocalRef);
    }

    /**
     * Return the 'remote' alias for this oid.
     *
     * @param localOid the oid of the local business entity
     * @return the oid which represents 'localOid' remotely.
     */
    public Oid getRemoteAlias(Oid localOid)
    {
        // The alias map is created lazily and bound to this mapping.
        if (aliasMap == null)
        {
            aliasMap = new AliasMapping(this);
        }

        Oid aliasOid = aliasMap.getAlias(localOid);

        if (logger.isInfoEnabled())
        {
            logger.info("<< Return getRemoteAlias(localOid = " + localOid + ") : " + aliasOid);
        }
        return aliasOid;
    }

    /**
     * Given a remoteOid, the desired local alias then check that an existing
     * mapping for remote oid -> localOid does not differ from it.
     * If so, throw an exception.. we shouldn't overwrite or change aliases or you
     * may have the same local business object impersonating two remote objects and
     * clientcontexts.
     *
     * @param remoteOid
     * @param localAlias
     * @return
     * @throws BOException
     * @throws TaContextException
     * @throws ServiceException if the current mapping for remoteOid
     * is different to localAlias
     */
    public Oid restoreAlias(Oid remoteOid, Oid localAlias) throws BOException, TaContextException, ServiceException
    {
        return this.restoreAlias(remoteOid, localAlias, false);
    }

    /**
     * Given a remoteOid, the desired local alias then override the existing mapping
     * for remote oid -> localOid if overrideExistingAlias is true.
     * If no mapping exists before it. It will create a new mapping.
     * <p/>
     * if overrideExistingAlias is false and the existing mapping differs,
     * then throw an exception.. we shouldn't overwrite or change aliases or you
     * may have the same local business object impersonating two remote objects and
     * clientcontexts.
     *
     * @param remoteOid
     * @param localAlias
     * @param overrideExistingAlias
     * @return
     * @throws BOException
     * @throws TaContextException
     * @throws ServiceException if the current mapping for remoteOid
     * is different to localAlias
     */
    public Oid restoreAlias(Oid remoteOid, Oid localAlias, boolean overrideExistingAlias) throws BOException,
            TaContextException, ServiceException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> restoreAlias(remoteOid = " + remoteOid + ", localAlias = " + localAlias
                    + ", overrideExistingAlias = " + overrideExistingAlias + ")");
        }
        // Throws ClassCastException if the stored value is not a TaBusinessEntity.
        TaBusinessEntity localRef = (TaBusinessEntity) this.get(remoteOid);
        if (localRef != null)
        {
            // Already mapped: validate, or with the override flag re-point the entity, then return
            // its current oid. That oid is read after checkMapping, so it reflects any override.
            checkMapping(remoteOid, localAlias, overrideExistingAlias);
            if (logger.isInfoEnabled())
            {
                logger.info("<< Return restoreAlias() : " + localRef.getOid());
            }
            return localRef.getOid();
        }

        // A persistent remote oid must also become the local identity. The in-memory object known
        // by localAlias is mapped first and then given remoteOid as its oid. Example: remote P42,
        // alias T7 gives map P42 -> that object, whose oid is now P42.
        if (remoteOid.isPersistent())
        {
            // When the two oids are already equal no object is touched and nothing is added to the
            // map.
            if (!remoteOid.equals(localAlias))
            {
                setLocalOid(remoteOid, localAlias);
                TaBusinessEntity boRef = Factory.getObjectInMemory(localAlias);
                BusinessEntityInternal.setOid(boRef, remoteOid);

                if (logger.isEnabledFor(Level.INFO))
                {
                    logger.info("Changed local oid: " + localAlias + " to persistent oid: " + remoteOid);
                }
            }
            if (logger.isInfoEnabled())
            {
                logger.info("<< Return restoreAlias() : " + remoteOid);
            }
            return remoteOid;

        }
        else
        {
            // A transient remote oid keeps the caller's local alias as the entity's oid.
            setLocalOid(remoteOid, localAlias);

            if (logger.isInfoEnabled())
            {
                logger.info("<< Return restoreAlias() : " + localAlias);
            }
            return localAlias;
        }
    }

    /**
     * If the incoming oid is not in the current mapping, we want to add a new
     * mapping to our local store.
     *
     * @param incoming oid
     * @return the local oid, which was maintained in the map or newly created above
     * @throws ServiceException
     */
    public Oid getLocalOid(Oid incoming) throws ServiceException
    {
        Object mapped = this.get(incoming);
        if (mapped != null)
        {
            Oid retMappedOid = ((TaBusinessEntity) mapped).getOid();
            if (logger.isInfoEnabled())
            {
                logger.info("<< Return getLocalOid(Oid = " + incoming + ") : " + retMappedOid);
            }
            return retMappedOid;
        }

        // An unmapped persistent oid is returned unchanged and nothing is recorded. Only transient
        // oids get a new local entity and an entry.
        if (incoming.isTransient())
        {
            TaBusinessEntity localRef = null;
            Oid local = null;

            // No existing mapping, this is an unknown remote transient oid,
            // so just make an instance of TaBusinessEntity with the local version of the oid.
            try
            {
                // The new oid keeps the incoming class id and entity flag, so only the identity
                // differs from the remote one.
                local = Oid.newOid(incoming.getClassId(), incoming.isEntity());
                localRef = Factory.create(incoming.getClassId());
                BusinessEntityInternal.setOid(localRef, local);
            }
            catch (TaException e)
            {
                if (logger.isEnabledFor(Level.INFO))
                {
                    logger.info(e);
                }
                // Any failure while creating the oid or entity leaves the mapping unchanged, since
                // put happens only after this block.
                throw new ServiceException(e, new LocalizedMessage("SRV_CANNOT_CREATE_BOREF", incoming));
            }

            this.put(incoming, localRef);

            if (logger.isEnabledFor(Level.INFO))
            {
                logger.info("New mapping of incoming oid: " + incoming + " to local oid: " + local);
            }
            if (logger.isInfoEnabled())
            {
                logger.info("<< Return getLocalOid(Oid = " + incoming + ") : " + local);
            }
            return local;
        }
        else
        {
            if (logger.isInfoEnabled())
            {
                logger.info("<< Return getLocalOid(Oid = " + incoming + ") : " + incoming);
            }
            return incoming;
        }
    }

    /**
     * Called when remoteOid ==> oldLocalOid is ambiguous, remoteOid is already
     * mapped to a different local version. We override the localOid with the new
     * alias.
     *
     * @param boRef
     * @param remote
     * @param alias
     * @throws ServiceException
     * @throws BOException
     * @throws TaContextException
     */
    protected void overrideLocalOid(BusinessEntityRef boRef, Oid remote, Oid alias) throws ServiceException,
            BOException, TaContextException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> overrideLocalOid(boRef = " + boRef + ", remote = " + remote + " , alias =" + alias + ")");
        }
        if (logger.isEnabledFor(Level.INFO))
        {
            Oid local = boRef.getOid();
            logger.info("The remote Oid [" + remote.toString() + "] is already mapped as local Oid ["
                    + local.toString() + "]. Overriding this, to map it to local Oid [" + alias.toString() + "].");
        }
        // Changes the oid of the already-mapped object in place; the map entry for the remote oid
        // is kept, so lookups now yield the new alias.
        BusinessEntityInternal.setOid(boRef, alias);
    }

    /**
     * Check the remote oid is not already mapped, without the next 'final' mapping
     * taking place. Should only be called within restoreAlias, where the next step
     * in the caller will be able to do the mapping between remote and local oid.
     * If we allowed this method to change mappings out of step, we would have at
     * least one contradiction at any one time which can cause integrity issues.
     *
     * @param remote                remote oid
     * @param alias                 desired oid, so that the remote can find the local business entity.
     * @param overrideExistingAlias overriding flag for existing alias
     * @throws ServiceException
     * @throws BOException
     * @throws TaContextException
     */
    private void checkMapping(Oid remote, Oid alias, boolean overrideExistingAlias) throws ServiceException, BOException,
            TaContextException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> checkMapping(remote = " + remote + ", alias " + alias + ", overrideExistingAlias " + overrideExistingAlias + ")");
        }
        Object mapped = this.get(remote);

        if (mapped != null)
        {
            Oid local = ((TaBusinessEntity) mapped).getOid();
            // A transient remote may map to any local alias, but only to one unless override is
            // requested.
            if (remote.isTransient())
            {
                if (!local.equals(alias))
                {
                    if (!overrideExistingAlias)
                    {
                        // remoteOid ==> localOid1 is already mapped, and different to alias
                        Object[] args = {remote, local, alias};
                        throw new ServiceException(new LocalizedMessage("SRV_OID_MAPPING_LOCAL_MISMATCH", args));
                    }
                    else
                    {
                        // remoteOid ==> localOid1 is already mapped, and different to alias
                        // override the mapping with the current alias
                        overrideLocalOid((BusinessEntityRef) mapped, remote, alias);
                    }
                }
            }
            else
            {
                // If a persistent oid, the remote and local oid values should be the same
                if (!local.equals(remote))
                {
                    Object[] args = {remote, local};
                    throw new ServiceException(new LocalizedMessage("SRV_OID_MAPPING_REMOTE_MISMATCH", args));
                }
            }
        }
    }

    /**
     * Records incoming -> the in-memory object currently known by oid local, replacing any earlier
     * entry.
     */
    private void setLocalOid(Oid incoming, Oid local) throws BOException, TaContextException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> setLocalOid(incoming =" + incoming + ", local " + local);
        }
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("Remote oid : " + incoming + " mapped to local oid: " + local);
        }

        TaBusinessEntity localRef = Factory.getObjectInMemory(local);
        this.put(incoming, localRef);
    }
}
