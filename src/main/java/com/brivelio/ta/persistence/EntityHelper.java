package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityContextImpl;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.internal.InternalEntityHelper;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectDuePartitionException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Utility methods mainly associated with manipulating instances of TaBusinessEntity.
 */
public final class EntityHelper
{
    /**
     * Logger for this class.
     */
    final static Logger logger = Logger.getLogger(LogUtils.loggerName(EntityHelper.class.getName()));

    /**
     * Utility method that sets the <code>needToRead</code> flag on an Entity relation.
     *
     * @param entity TaBusinessEntity instance.
     * @param relName relation name.
     * @param needToRead the new value for needToRead.
     * @see #setNeedToRead
     */
    public static <T extends TaBusinessEntity> void setRelNeedToRead(T entity, String relName, boolean needToRead)
    {
        // The raw cast lets any Rel type through; if relName names a non-Rel attribute this throws
        // ClassCastException, and a null result throws NullPointerException on the next line.
        Rel<TaBusinessEntity> association = (Rel) entity.get(relName);
        association.setNeedToRead(needToRead);
    }


    /**
     * setNeedToRead for all objects in a List.
     * 
     * @param businessEntities The entities to setNeedToRead(true) on.
     * @param <T> The type of entities in businessEntities.
     */
    public static <T extends TaBusinessEntity> void setNeedToRead(List<T> businessEntities)
    {
        // A null list throws NullPointerException here; null elements are only logged and skipped,
        // so one bad entry does not stop the rest being marked.
        for (T businessEntity : businessEntities)
        {
            if (businessEntity != null)
            {
                setNeedToRead(businessEntity, true);
            }
            else
            {
                EntityHelper.logger.warn("Found a null business entity.");
            }
        }
    }


    /**
     * setNeedToRead(true) on objects in the session business entity context.
     */
    public static void setNeedToReadAll()
    {
        // The return value is ignored; the call is kept before the session context lookup so that
        // lookup runs after the current context has been fetched.
        TaContext.getCurrentTaContext();
        BusinessEntityContextImpl sessionBoContext = TaContext.getSessionBOContext();
        List<? extends TaBusinessEntity> objects = sessionBoContext.getObjects();
        // An empty or null object list is skipped silently, so nothing is logged when the session
        // holds no entities.
        if (objects != null && objects.size() > 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Setting " + objects.size() + " to setNeedToRead to true");
            }
            for (TaBusinessEntity businessEntity : objects)
            {
                // Unlike the List overload, null entries from the session context are skipped
                // without a warning.
                if (businessEntity != null)
                {
                    setNeedToRead(businessEntity, true);
                }
            }
        }
    }


    /**
     * Sets the <code>needToRead</code> flag to the given value. Also sets <code>needToRead</code> on all the rels of this entity.
     *
     * @param entity TaBusinessEntity instance.
     * @param needToRead the new value for needToRead.
     */
    public static <T extends TaBusinessEntity> void setNeedToRead(T entity, boolean needToRead)
    {
        // The same flag is passed for the entity and its rels, so setNeedToRead(e, false) also
        // clears needToRead on every rel of e.
        BusinessEntityInternal.setNeedToRead(entity, needToRead, needToRead);
    }


    /**
     * Finds the {@link TaBusinessEntity} instance which matches the supplied <code>Oid</code>. If no match is found,
     * it simply creates a new instance with the specified <code>Oid</code>.
     *
     * @param oid The <code>Oid</code> representing the instance to find.
     * @return The instance referred by the specified <code>Oid</code>.
     */
    public static <T extends TaBusinessEntity> T find(Oid oid)
    {
        // A miss here is not an error: the fallback below always yields an instance, so callers
        // never get null back for a non-null oid.
        TaBusinessEntity bo = InternalEntityHelper.find(oid, true, true);
        if (bo == null)
        {
            bo = InternalEntityHelper.createBusinessEntity(oid);
        }

        // A ref is unwrapped only when its implementation resolves as an entity; otherwise the ref
        // itself is returned, so callers may receive either form.
        if (bo instanceof BusinessEntityRef)
        {
            BusinessEntity boImpl = BusinessEntityInternal.getBoImpl(bo);
            if (ClassResolver.isEntity(boImpl))
            {
                bo = boImpl;
            }
        }

        // Unchecked cast; a caller asking for the wrong T only fails later, at the point of use.
        return (T) bo;
    }


    /**
     * Reads in the attributes of the passed in Object from persistent store.
     * @param obo The <code>TaBusinessEntity</code> to read from the TA Store. If an object with the specified Oid does not
     *        exist in the store, an exception is raised.
     * @see #find
     */
    public static <T extends TaBusinessEntity> void read(T obo)
    {
        BusinessEntity boImpl = null;

        try
        {
            // Refs go through the business entity manager's preRead while plain implementations
            // call the internal preRead directly; both paths leave boImpl set before the
            // persistence read.
            if (obo instanceof BusinessEntityRef)
            {
                BusinessEntityRef boRef = (BusinessEntityRef) obo;
                Factory.getBusinessEntityManager().preRead(boRef);
                boImpl = BusinessEntityInternal.getBoImpl(boRef);
            }
            else
            {
                boImpl = (BusinessEntity) obo;
                BusinessEntityInternal.preRead(boImpl);
            }

            int id = boImpl.getClassId();
            IPersistence ipers = null;
            // The persistence service is chosen by class id, so each class is read through the
            // service registered for it.
            ipers = PersistenceUtils.getPersistenceService(id);
            ipers.read(boImpl, false);
            BusinessEntityInternal.postRead(boImpl);

            // The partition check runs after postRead, so an entity hidden by partition has
            // already been populated and post-processed before this exception reports it as
            // nonexistent.
            if (boImpl.isPartitionRestricted())
            {
                String extraInfo = "Exception reading, the BO - " + obo.getOid() + " does not exist in database";

                throw new NoSuchPersistentObjectDuePartitionException(new LocalizedMessage(
                        "PERS_OBJECT_NONEXISTENT", extraInfo), false);
            }

            if (logger.isEnabledFor(Level.INFO))
            {
                logger.info("BO has been read!");
            }
        }
        catch (NoSuchPersistentObjectException e)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            }

            throw e;
        }
        catch (PersistenceException e)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            }

            throw e;
        }
        catch (com.brivelio.ta.persistence.services.PersistenceException e)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            }

            throw e;
        }
        catch (BOException e)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            }

            throw e;
        }
        catch (TaException oe)
        {
            // The wrapped message carries the original TaException as cause, so its stack trace is
            // kept.
            String extraInfo = "Error occurred while reading BO! Rethrowing exception...";

            throw new PersistenceException(oe, new LocalizedMessage("WS_ERROR_READING_BO", extraInfo));
        }
    }


    /**
     * Reads in the attributes of the instance represented by the passed in <code>Oid</code> from persistent store.
     *
     * @param oid The <code>Oid</code> of the TaBusinessEntity instance to be read.
     */
    public static void read(Oid oid)
    {
        // find never returns null, so read always runs; an oid missing from the store surfaces as
        // an exception from read rather than as null.
        BusinessEntity bo = find(oid);
        read(bo);
    }


    /**
     * Create a TaEnum instance representing the type of enum referred by <code>domainName</code> and the instance referred by <code>instanceName</code>.
     *
     * @param domainName The domain of the enumeration instance.
     * @param instanceName The instance of the enumeration.
     * @return The created TaEnum instance.
     */
    public static <T extends TaEnumType> TaEnum<T> createEnum(String domainName, String instanceName)
    {
        return EnumCache.instance().getEnumDomainNameInstanceName(domainName, instanceName);
    }


    /**
     * Create a TaBlob instance from the specified byte array.
     *
     * @param byteArray The byte array that will be stored in the TaBlob instance.
     * @return The created TaBlob instance.
     */
    public static TaBlob createBlob(byte[] byteArray)
    {
        return new TaBlobImpl(byteArray);
    }

    /**
     * The buffer size to read the Blob into (1Mb).
     */
    private static final int BYTE_BUFFER_SIZE = 1024 * 1024;


    /**
     * Create a TaBlob instance from the specified Blob.
     *
     * @param blob The Blob from which the TaBlob instance will be created.
     * @return The created TaBlob instance.
     */
    public static TaBlobImpl createBlob(Blob blob)
    {
        return createBlob(blob, null);
    }


    /**
     * Fetches a TaBlob instance from the specified Blob.
     *
     * @param blob The Blob to fetch the TaBlob from.
     * @param oid The Oid of the business object referred to by the Blob.
     * @return The fetched TaBlob instance.
     */
    public static TaBlobImpl createBlob(Blob blob, Oid oid)
    {
        // An empty Blob gives a TaBlobImpl with no bytes written, not null.
        TaBlobImpl fetchedTaBlob = new TaBlobImpl();

        InputStream inputStream = null;
        try
        {
            inputStream = blob.getBinaryStream();
            byte[] buffer = new byte[BYTE_BUFFER_SIZE];
            int length = 0;
            int bytesRead = 0;

            // A read may return fewer bytes than the buffer holds, so the offset follows the bytes actually read
            while ((length = inputStream.read(buffer)) != -1)
            {
                // Example: reads of 1048576 then 300 bytes write at offsets 0 and 1048576, giving
                // a 1048876-byte blob.
                fetchedTaBlob.setBytes(bytesRead, buffer, 0, length);
                bytesRead += length;
            }
        }
        catch (Exception e)
        {

            // The oid only shapes the error message: without one the generic blob message is used,
            // with one the oid is added as extra detail.
            if (oid == null)
            {
                LocalizedMessage customMessage =
                        new LocalizedMessage("PERS_BLOB_READ_EXCEPTION");
                throw new PersistenceException(e, customMessage);
            }
            else
            {
                String extraInfo = "Exception reading Blob - " + oid;

                LocalizedMessage customMessage =
                        new LocalizedMessage("PERS_READ_FAILED", extraInfo);
                throw new PersistenceException(e, customMessage);
            }
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException ioe)
            {

                // A close failure also throws, and since it is thrown from finally it replaces any
                // exception already propagating from the read.
                if (oid == null)
                {
                    String extraInfo = "Exception reading Blob - could not close InputStream used to read Blob. ";
                    LocalizedMessage customMessage =
                            new LocalizedMessage("PERS_BLOB_READ_EXCEPTION", extraInfo);
                    throw new PersistenceException(ioe, customMessage);
                }
                else
                {
                    String extraInfo = "Exception reading Blob - " + oid +
                            " - could not close InputStream used to read Blob. ";
                    LocalizedMessage customMessage =
                            new LocalizedMessage("PERS_READ_FAILED", extraInfo);
                    throw new PersistenceException(ioe, customMessage);
                }
            }
        }

        return fetchedTaBlob;
    }


    /**
     * Reserve a persistent <code>Oid</code> for a business entity that lies within the current workspace. The method will return the <code>Oid</code> that will be assigned to the business entity after a successful
     * commit.
     *
     * @param businessEntity The business entity to reserve the persistent Oid of.
     * @return The persistent <code>Oid</code> of the passed in business entity.
     */
    public static <T extends TaBusinessEntity> Oid reservePersistentOid(T businessEntity)
    {
        // Requires an active workspace of type WorkspaceClientImpl; otherwise the cast fails. The
        // returned oid only becomes the entity's oid if the commit succeeds.
        WorkspaceClientImpl activeWorkspace = (WorkspaceClientImpl) TransactionManagerInternal.getActiveWorkspace();
        return activeWorkspace.getPreCommitPersistentOid(businessEntity.getOid());
    }


    /**
     * Detach a business entity from the active workspace.
     *
     * @param businessEntity The business entity to detach.
     */
    public static <T extends TaBusinessEntity> void detach(T businessEntity)
    {
        WorkspaceClientImpl activeWorkspace = (WorkspaceClientImpl) TransactionManagerInternal.getActiveWorkspace();
        activeWorkspace.detach(businessEntity);
    }

    /**
     * Returns whether the given boe is already detached from the active workspace.
     * @param <T> The type of the business entity.
     * @param businessEntity The business entity to check.
     * @return true if the business entity is detached.
     */
    public static <T extends TaBusinessEntity> boolean isDetached(T businessEntity)
    {
        WorkspaceClientImpl activeWorkspace = (WorkspaceClientImpl) TransactionManagerInternal.getActiveWorkspace();
        return activeWorkspace.isDetached(businessEntity);
    }

    /**
     * Return the Entities that were detached from the workspace.
     *
     * @return a List of {@link TaBusinessEntity}s that were detached from the workspace.
     */
    public static List<TaBusinessEntity> getDetachedEntities()
    {
        WorkspaceClientImpl activeWorkspace = (WorkspaceClientImpl) TransactionManagerInternal.getActiveWorkspace();
        return activeWorkspace.getDetachedEntities();
    }

    /**
     * Get the boes to be added to a relation.
     * @param <T> The type of entity in the relation.
     * @param be The entity whose relation additions are to be found.
     * @param relName The name of the relation
     * @return the additions of the relation.
     */
    public static <T extends BusinessEntity> Set<T> getRelAdditions(BusinessEntity be, String relName)
    {
        // Works on the relation held by the entity's ref, so additions are the pending,
        // uncommitted members.
        return be.ref().getRelImpl(relName).getAdditions();
    }

    /**
     * Get the boes to be deleted from a relation.
     * @param be the entity whose relation deletions are to be found.
     * @param relName the name of the relation.
     * @return the deletions of the relation.
     */
    public static Set<BusinessEntity> getRelDeletions(BusinessEntity be, String relName)
    {
        return be.ref().getRelImpl(relName).getDeletions();
    }

    /**
     * Set the NeedToRead attribute for a Rel.
     * @param rel the rel to set the needToRead for
     * @param needToRead the new value for needToRead
     * @param clearAdditionsDeletions true if additions and deletions should be cleared
     */
    public static void setNeedToRead(Rel rel, boolean needToRead, boolean clearAdditionsDeletions)
    {
        BusinessEntityInternal.setNeedToRead(rel, needToRead, clearAdditionsDeletions);
    }

    /**
     * Set the NeedToRead attribute for a Rel
     * @param rel the rel to set the needToRead for
     * @param needToRead the new value for needToRead
     */
    public static void setNeedToRead(Rel rel, boolean needToRead)
    {
        BusinessEntityInternal.setNeedToRead(rel, needToRead);
    }

    /**
     * Set NeedToRead for a bo
     * @param bo the bo to set the needToRead for
     * @param needToRead the new value for needToRead
     * @param relsNeedToRead should needToRead be set on the rels too?
     */
    public static <T extends TaBusinessEntity> void setNeedToRead(T bo, boolean needToRead, boolean relsNeedToRead)
    {
        BusinessEntityInternal.setNeedToRead(bo, needToRead, relsNeedToRead);
    }
}
