package com.brivelio.ta.persistence.internal;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityContextImpl;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityManager;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.RelInternal;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectDuePartitionException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helper for finding, reading and creating entity BO's.
 */
public final class InternalEntityHelper {
  private final static Logger logger = Logger.getLogger(InternalEntityHelper.class);


  /**
   * Return a BO in memory (search into the session context, then the shared context, for the Oid)
   *
   * @param oid Oid
   * @return T the BO in memory or null if not in memory.
   */
  public static <T extends TaBusinessEntity> T find(Oid oid, boolean checkInSharedBoc, boolean exceptionIfTransientNotFound) {
    if (logger.isDebugEnabled()) {
      logger.debug("" + "(Oid oid=" + oid + ", boolean checkInSharedBoc=" + checkInSharedBoc
          + ", boolean exceptionIfTransientNotFound=" + exceptionIfTransientNotFound + ")");
    }

    BusinessEntityRef boRef = null;

    // search into the session context
    BusinessEntityContextImpl sessionBoContext = TaContext.getSessionBOContext();
    boRef = sessionBoContext.getObject(oid);
    if (boRef == null) {
      if (logger.isInfoEnabled()) {
        logger.info("- BO [" + oid + "] not found in session BusinessEntityContextImpl");
      }
      BusinessEntityManager bem = Factory.getBusinessEntityManager();
      // The shared context is consulted only when the caller allows it and the manager runs with a
      // shared cache. Otherwise a miss in the session context means null.
      if (checkInSharedBoc && bem.isSharedCache()) {
        // search into the shared context
        boRef = bem.getSharedBOContext().getObject(oid);
        if (logger.isInfoEnabled()) {
          if (boRef == null) {
            logger.info("- BO [" + oid + "] not found in shared BusinessEntityContextImpl");
          } else {
            logger.info("- BO [" + oid + "] found in shared BusinessEntityContextImpl");
          }
        }
      }
    } else {
      if (logger.isInfoEnabled()) {
        logger.info("- BO [" + oid + "] found in session BusinessEntityContextImpl");
      }
    }

    if (boRef == null) {
      // a transient oid that is not in memory cannot be loaded from anywhere else
      if (exceptionIfTransientNotFound && oid.isTransient()) {
        throw new com.brivelio.ta.bo.BOException(new LocalizedMessage("BO_TRANSIENT_NOT_INMEMORY",
            oid));
      } else {
        if (logger.isInfoEnabled()) {
          logger.info("- BO [" + oid + "] not found in memory");
        }
      }
    }

    // The instanceof test already rejects null, so the null check is redundant. A reference is
    // unwrapped to its implementation, and anything else is returned as found.
    if (boRef != null && (boRef instanceof BusinessEntityRef)) {
      // If the BO retrieved is a BusinessEntityRef returns the BO.
      return (T) BusinessEntityInternal.getBoImpl(boRef);
    }
    return (T) boRef;
  }

  /**
   * This overload always allows the shared-context lookup.
   */
  public static TaBusinessEntity find(Oid oid, boolean exceptionIfTransientNotFound) {
    return InternalEntityHelper.find(oid, true, exceptionIfTransientNotFound);
  }

  /**
   * Read a BO from the DB
   *
   * @param obo the BusinessEntity (or its reference)
   * @param relName the relationship Name
   */
  public static void readRel(TaBusinessEntity obo, String relName) {
    if (logger.isDebugEnabled()) {
      logger.debug(">>read(BusinessEntity obo=" + obo.getOid() + ")");
    }

    BusinessEntity boImpl = null;

    try {

      // A reference is prepared through the manager before being unwrapped to its implementation.
      // A bare entity is prepared directly. In both cases preRead runs before ipers.read.
      if (obo instanceof BusinessEntityRef) {
        BusinessEntityRef boRef = (BusinessEntityRef) obo;
        Factory.getBusinessEntityManager().preRead(boRef);
        boImpl = BusinessEntityInternal.getBoImpl(boRef);
      }
      else {
        boImpl = (BusinessEntity) obo;
        BusinessEntityInternal.preRead(boImpl);
      }

      int id = boImpl.getClassId();

      IPersistence ipers = null;
      ipers= PersistenceUtils.getPersistenceService(id);
      ipers.read(boImpl, true);

      BusinessEntityInternal.postRead(boImpl);
      
      // a BO hidden by partition restrictions is treated as nonexistent
      if(boImpl.isPartitionRestricted()){
        String extraInfo = "Exception reading, the BO - " +obo.getOid()+ " does not exist in database";
        throw new NoSuchPersistentObjectDuePartitionException(new LocalizedMessage("PERS_OBJECT_NONEXISTENT", extraInfo), true);
      }        

      if (logger.isDebugEnabled()) {
        logger.debug("BO has been read!");
      }
    } catch (NoSuchPersistentObjectException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Error occurred while reading BO! Rethrowing exception...", e);
      }
      throw e;
    } catch (com.brivelio.ta.persistence.resources.PersistenceException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Error occurred while reading BO! Rethrowing exception...");
      }
      throw e;
    } catch (com.brivelio.ta.persistence.services.PersistenceException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Error occurred while reading BO! Rethrowing exception...");
      }

      throw e;

    } catch (BOException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Error occurred while reading BO! Rethrowing exception...");
      }
      throw e;
    } catch (TaException oe) {
      String extraInfo = "Error occurred while reading BO! Rethrowing exception...";
      throw new PersistenceException(oe,
          new LocalizedMessage("WS_ERROR_READING_BO", extraInfo));
    }
  }


  /**
   * Read a Rel
   *
   * @param rel The relationship to read
   * @param readBoesInRel true to retrieve the related BOs, false to set references only for the
   *          BOs
   * @param resetRelsAdditionsDeletions flag indicating whether relationship ( (tainted,additions,
   *          deletions) bits are to be reset before the rel is read.
   */
  public static void readRel(Rel<? extends TaBusinessEntity> rel, boolean readBoesInRel,
      boolean resetRelsAdditionsDeletions) {
    BusinessEntity ownerBoImpl = null;
    try {

      TaRel<? extends TaBusinessEntity> taRel = null;

      // For a reference, the owner's live relationship is looked up by name and reset before the
      // owner is unwrapped. A direct TaRel supplies its own owner.
      if (rel instanceof RelRef) {
        @SuppressWarnings("unchecked")
        RelRef<TaBusinessEntity> relRef = (RelRef<TaBusinessEntity>) rel;
        BusinessEntityRef ownerBo = (BusinessEntityRef) relRef.getOwner();
        Factory.getBusinessEntityManager().preRead(ownerBo);
        taRel = ownerBo.getRelImpl(rel.getName());
        taRel.reset(resetRelsAdditionsDeletions);
        ownerBoImpl = BusinessEntityInternal.getBoImpl(ownerBo);
      }
      else {
        taRel = (TaRel<? extends TaBusinessEntity>) rel;
        ownerBoImpl = ((TaRel<? extends TaBusinessEntity>) rel).getOwnerBoImpl();
        BusinessEntityInternal.preRead(ownerBoImpl);
      }

      // The reset flag passes here again even on the reference path, which already called reset
      // with it above.
      RelInternal.resetAndRead((RelImpl) taRel, ownerBoImpl, resetRelsAdditionsDeletions,
          readBoesInRel);

      if (logger.isEnabledFor(Level.INFO)) {
        logger.info("BO has been read!");
      }
    } catch (PersistenceException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Error occurred while reading BO! Rethrowing exception...");
      }
      throw e;
    } catch (BOException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Error occurred while reading BO! Rethrowing exception...");
      }
      throw e;
    } catch (TaException oe) {
      String extraInfo = "Error occurred while reading BO! Rethrowing exception...";
      throw new PersistenceException(oe, new LocalizedMessage("WS_ERROR_READING_REL", extraInfo));
    }
  }
  

  /**
   * Create a BusinessEntity for the given Oid, or reuse the one already in memory. A persistent
   * BusinessEntity is flagged to be read and returned as its reference.
   *
   * @param oid The Oid
   * @return Object the BusinessEntity
   */
  public static TaBusinessEntity createBusinessEntity(Oid oid) {
    TaBusinessEntity bo = null;
    TaBusinessEntity bo2 = null;

    // Holding the current TaContext lock makes the find-then-create sequence atomic, so two
    // threads cannot each create a separate instance for the same oid.
    synchronized (TaContext.getCurrentTaContext()) {
      bo2 = find(oid, true);
      if (bo2 == null) {
        bo = Factory.create(oid.getClassId());
        BusinessEntityInternal.setOid(bo, oid);
      }
      else {
        // Another thread may have already placed an entity with this oid in memory, so reuse it
        // here to keep a single instance per oid.
        if (logger.isDebugEnabled()) {
          logger.debug("BO already exists in memory due to another thread, so using existing BO with oid - "
              + oid + ", Call Stack:" + LogUtils.getMethodStack());
        }
        bo = bo2;
      }
      // Only a persistent oid is flagged as needing a read. A transient entity has nothing stored
      // to load, so it is returned unflagged.
      if (oid.isPersistent()) {
        // A bare entity is flagged and then swapped for its ref() handle, so callers of a
        // persistent oid receive the reference form. An object that is already a reference is
        // flagged directly.
        if (ClassResolver.isEntity(bo)) {
          BusinessEntityInternal.setNeedToRead(bo, true);
          bo = ((BusinessEntity) bo).ref();
        }
        else {
          BusinessEntityInternal.setNeedToRead((BusinessEntityRef) bo, true);
        }
      }
    }
    return bo;
  }

}
