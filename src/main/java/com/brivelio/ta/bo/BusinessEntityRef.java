/*
 * Wraps a BusinessEntity target so that the TaBusinessEntity interface can be handed out while the
 * entity behind it is swapped. Most methods first call a hook on the business entity manager from
 * Factory and then forward to boImpl. Readers of persistent data call preAccessPersistentState or
 * preAccess, persistent setters call preChangePersistentState, and attribute and flag mutators
 * call cloneToSessionCache before changing the target. Retargeting goes through setBoImpl, which
 * keeps the target's list of references (getBoRefs) in step, so several references can share one
 * entity. Equality, hashing and ordering come from the target's oid, and each reference keeps the
 * session context that was current when it was built.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.translation.TranslationType;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * References any persistent, transient or literal Business Entity,
 * as long as the actual type of the Business Entity is a
 * derived type from the static type of that reference.
 * <p>
 * BusinessEntityRef acts as a reference of business entity, i.e. it is
 * a indicator to actual business entity.
 * It is (transparently) introduced to allow (temporary) object still
 * be referenced by user class, if that object might need be switched place
 * to another BO instance
 */

public class BusinessEntityRef implements TaBusinessEntity {

   /**
    * The logger name comes from LogUtils rather than the raw class name. Each log call below
    * checks isEnabledFor(INFO) first, so the string building, which reads oids and prints whole
    * targets, only runs when INFO is on.
    */
   private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityRef.class.getName()));

   /**
    * This is the shared target. It is null only until a constructor calls setBoImpl, and every
    * forwarding method dereferences it without a check. Subclasses should replace it through
    * setBoImpl so the target's reference list stays consistent.
    */
   protected BusinessEntity boImpl = null;
   /**
    * Captured once from TaContext in each public constructor and never reassigned here. It is read
    * by toString and getOwnerBoContext.
    */
   private BusinessEntityContextImpl ownerBoContext = null;

   /**
    * Not to be used.
    * @exception InternalError always
    */
   private BusinessEntityRef() {
      // Because this constructor is private and throws, the only ways to get a reference are the
      // two constructors below, and both set a target.
      throw new InternalError ();
   }
   
   /**
    * Create BusinessEntityRef that refers to the given business entity.
    * 
    * @param boImpl the {@link com.brivelio.ta.bo.BusinessEntity Business Entity} to refer to.
    */
   public BusinessEntityRef(BusinessEntity boImpl) throws TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>BusinessEntityRef(BusinessEntityImpl boImpl.oid=" + boImpl.oid + ")");
      // The context is taken before the target is attached, and it stays fixed afterwards even if
      // the session context changes.
      ownerBoContext = TaContext.getSessionBOContext();
      // Registers this reference in the entity's back-list so that a later retarget can detach it.
      setBoImpl(boImpl);
   }


   /**
    * Create BusinessEntityRef that refers to the BusinessEntity instance of the given oid.
    * 
    * @param oid a persistent oid that belong to this BusinessEntityRef type.
    */
   public BusinessEntityRef(Oid oid) throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>BusinessEntityRef(Oid oid=" + oid + ")");
      // The context is recorded before validation, so it is set even when the oid is rejected just
      // below.
      ownerBoContext = TaContext.getSessionBOContext();
      // At this point boImpl is still null, so for entity classes isCompatibleOid compares the
      // oid's implementation class with itself and accepts any entity oid. For non-entity classes
      // the oid must map to this exact reference class.
      if (!isCompatibleOid(oid))
        throw new BusinessEntityException(this,new LocalizedMessage("BO_CREATE_FROM_INVALID_CLASS_OID",new Object[] {oid,getClass()}));
      // The factory returns another reference, or the entity itself for an entity class; only the
      // target is taken, so this instance and the factory's reference end up sharing one
      // BusinessEntity.
      TaBusinessEntity bo = Factory.getObject(oid);
      // Unwraps whatever the factory returned, whether a reference or an entity, into its
      // BusinessEntity so that this reference points at the same object rather than at another
      // wrapper.
      setBoImpl(BusinessEntityInternal.getBoImpl(bo));
   }
   
   
   @Override
   public Object getOriginalAttributeValue(String attributeName) {
      // Unlike the change-tracking queries below, reading an original value first lets the manager
      // prepare the persistent state.
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.getOriginalAttributeValue(attributeName);
  }

  @Override
  public String[] getChangedAttributes() {
      // The change-tracking queries go straight to the target with no manager hook, so they report
      // whatever the target holds right now.
      return boImpl.getChangedAttributes();
  }
  @Override
  public String[] getChangedAttributes(boolean includeDefaultChanges) {
      return boImpl.getChangedAttributes(includeDefaultChanges);
  }
  
  @Override
  public boolean hasAttributeChanged(String attributeName) {
      return boImpl.hasAttributeChanged(attributeName);
  }
  
  
   /**
    * Sets this reference to point to the same instance of another reference
    * to a business entity.
    * 
    * @param bo an instance of BusinessEntityRef.
    */
   public final void setToBo(BusinessEntityRef bo) throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>setToBo(BusinessEntityRef bo.oid=" + bo.getOid() + ")");

      // Class ids must be exactly equal, so a subtype with its own id is refused. For example, if
      // this reference's class id is 12 and bo's is 15, the exception carries both oids and no
      // retarget happens.
      if (getClassId() != bo.getClassId()) 
         throw new BusinessEntityException(this,new LocalizedMessage("BO_SETTING_TO_INVALID_BO_TYPE",new Object[]{getOid(),bo.getOid()}));

      // After this call both references share one BusinessEntity, and a change made through either
      // one is seen by the other.
      setBoImpl(bo.getBoImpl());
   }


   /**
    * Sets this reference to point to the same instance of another
    * business entity.
    * 
    * @param boImpl an instance of BusinessEntity, but does not have to match the type of this BusinessEntityRef.
    */
   final void setBoImpl(BusinessEntity boImpl) {
      // The lock is on the incoming target, so concurrent retargets onto the same entity update
      // its reference list one at a time. A null argument throws NullPointerException here before
      // any field changes.
      synchronized (boImpl) {
         // Detaches this reference from the previous entity. On the first call from a constructor
         // there is no previous target, so this is skipped. If the same entity is passed again,
         // the reference is removed and then added back.
         if (this.boImpl != null) this.boImpl.removeBoRef(this);
         this.boImpl = boImpl;
         this.boImpl.getBoRefs().add(this);
      }
   }



   /**
    * Two references are equal if the referenced business entities have
    * the same oid.
    */
   @Override
   public final boolean equals(Object obj) {
      // Two references to distinct BusinessEntity objects still compare equal when their oids are
      // equal.
      boolean areEquals = false;
      try {
         if(obj instanceof BusinessEntityRef) {
             areEquals = boImpl.oid.equals(((BusinessEntityRef)obj).boImpl.oid);
         }
         else {
             // Any other object is cast to TaBusinessEntity. An unrelated type throws
             // ClassCastException, and a null argument passes the instanceof test as false and
             // then fails on getOid(). Both cases land in the catch and yield false.
             areEquals = boImpl.oid.equals(((TaBusinessEntity)obj).getOid());
         }
         return areEquals;
      }
      catch (Exception e) {
         // Also covers a missing target or a null oid on this side, so equals never throws.
         return false;
      }
   }



   /**
    * Returns a hashcode consistent with the equals method.
    * @see com.brivelio.ta.bo.BusinessEntityRef.equals(Object)
    */
   @Override
   public final int hashCode() {
      try {
         // Reads the oid's precomputed hashcode field and relies on Oid keeping that field in step
         // with Oid.equals. A missing target or oid gives 0 instead of throwing.
         return boImpl.oid.hashcode;
      }
      catch (NullPointerException e) {
         return 0;
      }
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#toString() com.brivelio.ta.bo.BusinessEntity.toString()}
    */
   @Override
   public String toString() {
      // Combines Object.toString, the owner context's shared flag, a line separator and the
      // target's own toString. Both fields must be non-null.
      return super.toString() + "BusinessEntityRef.ownerBoContext.isShared=" + ownerBoContext.isShared() + Ta.LS + boImpl; 
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getBOCaption() com.brivelio.ta.bo.BusinessEntity.getBOCaption()}
    */
   @Override
   public String getBOCaption() {
      return boImpl.getBOCaption();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getOid() com.brivelio.ta.bo.BusinessEntity.getOid()}
    */
   @Override
   public final Oid getOid() {
      // Reads the field directly with no manager hook, so the oid is available even for a target
      // that has not been read yet.
      return boImpl.oid;
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setOid(Oid) com.brivelio.ta.bo.BusinessEntity.setOid(Oid)}
    */
   final void setOid(Oid oid) throws BOException, TaContextException {
      // The log line reads boImpl.oid before any check, so a target must already be attached.
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>setOid(Oid oid=" + oid + "),  boImpl.oid=" + boImpl.oid);
      // With a target present, isCompatibleOid compares against the target's current class id, so
      // the new oid must keep the same implementation class.
      if (!isCompatibleOid(oid))
         throw new BusinessEntityException(this,new LocalizedMessage("BO_SET_INVALID_CLASS_OID",new Object[] {oid,getClass()}));
      // Because equals and hashCode derive from the oid, a reference stored in a hash-based
      // collection hashes differently after this call.
      boImpl.setOid(oid);
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("--after call to BusinessEntityRef.setOid(), boImp is:"+Ta.LS+boImpl);
   }
   
   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getPartitionID()}
    */
   int getPartitionID() {
      // Package-private, unlike setPartitionID, which is part of the interface.
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.getPartitionID();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setPartitionID(int)}
    */
   @Override
   public void setPartitionID(int partitionID) {
      // The manager is told about the change before the target is modified.
      Factory.getBusinessEntityManager().preChangePersistentState(this);
      boImpl.setPartitionID(partitionID);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getUpdateBy() com.brivelio.ta.bo.BusinessEntity.getUpdateBy()}
    */
   @Override
   public final Oid getUpdateBy() throws BOException {
      // Like the other audit getters below, this lets the manager prepare persistent state before
      // the value is read. The matching setters call preChangePersistentState instead.
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.getUpdateBy();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setUpdateBy(Oid) com.brivelio.ta.bo.BusinessEntity.setUpdateBy(Oid)}
    */
   final void setUpdateBy(Oid updateBy) throws BOException {
      Factory.getBusinessEntityManager().preChangePersistentState(this);
      boImpl.setUpdateBy(updateBy);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getLastUpdateDate() com.brivelio.ta.bo.BusinessEntity.getLastUpdateDate()}
    */
   @Override
   public final DateTime getLastUpdateDate() throws BOException {
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.getLastUpdateDate();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setLastUpdateDate(DateTime) com.brivelio.ta.bo.BusinessEntity.setLastUpdateDate(DateTime)}
    */
   final void setLastUpdateDate(DateTime lastUpdateDate) throws BOException {
      Factory.getBusinessEntityManager().preChangePersistentState(this);
      boImpl.setLastUpdateDate(lastUpdateDate);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getBOEVersion() com.brivelio.ta.bo.BusinessEntity.getBOEVersion()}
    */
   @Override
   public final long getBOEVersion() throws BOException {
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.getBOEVersion();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setBOEVersion(long) com.brivelio.ta.bo.BusinessEntity.setBOEVersion(long)}
    */
   final void setBOEVersion(long boeVersion) throws BOException {
      Factory.getBusinessEntityManager().preChangePersistentState(this);
      boImpl.setBOEVersion(boeVersion);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isDirty() com.brivelio.ta.bo.BusinessEntity.isDirty()}
    */
   @Override
   public final boolean isDirty() {
      // The state flags isDirty, isTransientDirty, isDeleted and isNeedToRead are read straight
      // from the target with no hook.
      return boImpl.isDirty();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setDirty(boolean) com.brivelio.ta.bo.BusinessEntity.setDirty(boolean)}
    */
   final void setDirty(boolean dirty) throws BOException, TaContextException {
      // The argument false means the manager is not asked to read the target first. The clone step
      // then runs before the flag changes. Because boImpl is read only after both calls return, a
      // target swapped in by the manager is the one that gets modified.
      preAccess(false);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.setDirty(dirty);
   }



   /*
    * See {@link com.brivelio.ta.bo.BusinessEntity#isTransientDirty() com.brivelio.ta.bo.BusinessEntity.isTransientDirty()}
    */
   @Override
   public final boolean isTransientDirty() throws BOException {
      return boImpl.isTransientDirty();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isDeleted() com.brivelio.ta.bo.BusinessEntity.isDeleted()}
    */
   @Override
   public final boolean isDeleted() {
      return boImpl.isDeleted();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setDeleted(boolean) com.brivelio.ta.bo.BusinessEntity.setDeleted(boolean)}
    */
   final void setDeleted(boolean deleted) throws BOException, TaContextException {
      // Unlike setDirty, no preAccess runs here; only the clone step precedes the change.
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.setDeleted(deleted);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isNeedToRead() com.brivelio.ta.bo.BusinessEntity.isNeedToRead()}
    */
   @Override
   public final boolean isNeedToRead() throws BusinessEntityException {
      return boImpl.isNeedToRead();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setNeedToRead(boolean) com.brivelio.ta.bo.BusinessEntity.setNeedToRead(boolean)}
    */
   final void setNeedToRead(boolean needToRead) {
      // This and the overload below change the read flags with no manager hook. The second flag is
      // passed on for relations.
      boImpl.setNeedToRead(needToRead);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setNeedToRead(boolean, boolean) com.brivelio.ta.bo.BusinessEntity.setNeedToRead(boolean, boolean)}
    */
   final void setNeedToRead(boolean needToRead, boolean relsNeedToRead) {
      boImpl.setNeedToRead(needToRead, relsNeedToRead);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getLastAccess() com.brivelio.ta.bo.BusinessEntity.getLastAccess()}
    */
   @Override
   public final long getLastAccess() throws BOException {
      // The access and sync bookkeeping getters and setters down to setAccessCount forward
      // directly, so updating them never triggers a manager hook.
      return boImpl.getLastAccess();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setLastAccess(long) com.brivelio.ta.bo.BusinessEntity.setLastAccess(long)}
    */
   final void setLastAccess(long lastAccess) throws BOException {
      boImpl.setLastAccess(lastAccess);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getLastSync() com.brivelio.ta.bo.BusinessEntity.getLastSync()}
    */
   @Override
   public final long getLastSync() throws BOException {
      return boImpl.getLastSync();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setLastSync(long) com.brivelio.ta.bo.BusinessEntity.setLastSync(long)}
    */
   final void setLastSync(long lastSync) throws BOException {
      boImpl.setLastSync(lastSync);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getAccessCount() com.brivelio.ta.bo.BusinessEntity.getAccessCount()}
    */
   @Override
   public final int getAccessCount() throws BOException {
      return boImpl.getAccessCount();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setAccessCount(int) com.brivelio.ta.bo.BusinessEntity.setAccessCount(int)}
    */
   @Override
   public final void setAccessCount(int accessCount) throws BOException {
      boImpl.setAccessCount(accessCount);
   }


   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#reset() com.brivelio.ta.bo.BusinessEntity.reset()}
    */
   @Override
   public final void reset() {
      // The target resets with no manager hook.
      boImpl.reset();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isPersistent() com.brivelio.ta.bo.BusinessEntity.isPersistent()}
    */
   @Override
   public final boolean isPersistent() {
      // The kind tests (persistent, transient, literal, entity) answer from the target, so they
      // follow any retarget.
      return boImpl.isPersistent();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isTransient() com.brivelio.ta.bo.BusinessEntity.isTransient()}
    */
   @Override
   public final boolean isTransient() {
      return boImpl.isTransient();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isLiteral() com.brivelio.ta.bo.BusinessEntity.isLiteral()}
    */
   @Override
   public final boolean isLiteral() {
      return boImpl.isLiteral();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isEntity() com.brivelio.ta.bo.BusinessEntity.isEntity()}
    */
   @Override
   public final boolean isEntity() {
      return boImpl.isEntity();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#read()}
    */
   final boolean read() throws TaException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>read(),  boImpl.oid=" + boImpl.oid);
      // Prepares access without asking for a read, since this method is the read.
      preAccess(false);
      // A transient target has nothing to load, so the method reports success without calling
      // preRead or the persistence service.
      if (isTransient()) return true;
      preRead();
      // The service is chosen by the target's class id and is given this reference, not the bare
      // entity.
      boolean retRead = PersistenceUtils.getPersistenceService(getClassId()).read(this);
      // postRead runs only when the service reports success. A false result is returned unchanged
      // with no post-processing.
      if (retRead) postRead();
      return retRead;
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getClassId() com.brivelio.ta.bo.BusinessEntity.getClassId()}
    */
   @Override
   public int getClassId() {
      // The id comes from the target, so it may belong to a subtype of this reference's static
      // class.
      return boImpl.getClassId();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#showBOTemplatesVersion()}
    */
   @Override
   public String showBOTemplatesVersion() {
      return boImpl.showBOTemplatesVersion();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setNull(String) com.brivelio.ta.bo.BusinessEntity.setNull(String)}
    */
   final void setNull(String attribute) throws BOException, TaContextException {
      // This one-argument form passes true for readIfNeedToRead, so a target flagged as needing a
      // read can be loaded before the null flag is set. The two-argument form below passes false.
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.setNull(attribute);
   }


   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#setNull(String,boolean) com.brivelio.ta.bo.BusinessEntity.setNull(String,boolean)}
    */
   final void setNull(String attribute,boolean setValueToNull) throws BOException, TaContextException {
      preAccess(false);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.setNull(attribute, setValueToNull);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#clearNull(String) com.brivelio.ta.bo.BusinessEntity.clearNull(String)}
    */
   final void clearNull(String attribute) throws BOException, TaContextException {
      // Clearing a null flag follows the same order as setting one: access without a read, clone,
      // then change.
      preAccess(false);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.clearNull(attribute);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isNull(String) com.brivelio.ta.bo.BusinessEntity.isNull(String)}
    */
   @Override
   public final boolean isNull(String attribute) throws BOException {
      // Passing true lets the target be loaded before its null flags are inspected.
      preAccess(true);
      return boImpl.isNull(attribute);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getNullAttributes() com.brivelio.ta.bo.BusinessEntity.getNullAttributes()}
    */
   public Set getNullAttributes() throws BOException {
      // Not final and passes false, so the set reflects the target as it is without a read being
      // requested.
      preAccess(false);
      return boImpl.getNullAttributes();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isDerivedFrom(Class) com.brivelio.ta.bo.BusinessEntity.isDerivedFrom(Class)}
    */
   @Override
   public final boolean isDerivedFrom(Class cls) {
      // Object and BusinessEntityRef always match. Otherwise the test uses this reference's
      // runtime class, not the target's.
      if (cls.equals(Object.class) || cls.equals(BusinessEntityRef.class)) return true;
      return BusinessEntity.isDerivedFrom(getClass(),cls);
   }



   /**
    * Returns the business entity this reference points to.
    */
   public final BusinessEntity getBoImpl() {
      return boImpl;
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getRel(String) com.brivelio.ta.bo.BusinessEntity.getRel(String)}
    */
   public final RelImpl getRelImpl(String name) throws RelException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>getRelImpl(String name=" + name + "),  boImpl.oid=" + boImpl.oid);
      try {
         // The relation field value is cast to RelImpl. A BOException raised while reading the
         // field is wrapped below with the field name and the target's oid.
         return (RelImpl) boImpl.getRelFieldValue(name);
      }
      catch (BOException boe) {
         throw new RelException(boe,new LocalizedMessage("BO_CANNOT_ACCESS_FIELD",new Object[]{name,boImpl.getOid()}));
      }
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isCompatibleOid(Oid) com.brivelio.ta.bo.BusinessEntity.isCompatibleOid(Oid)}
    */
   public final boolean isCompatibleOid(Oid oid) throws BOException {
      // For a non-entity class the oid must map to exactly this reference class. For an entity
      // class the implementation classes of both class ids must match, so subclasses with their
      // own ids do not qualify; a reference still being built from an oid has no target yet, so
      // any entity oid fits it.
      int classId = oid.getClassId();
      // Resolves the implementation class for the oid's class id, and that class decides which
      // branch applies.
      Class classForClassId = Factory.getClassImplMap(classId);
      boolean compatibleOid = false;
      if (! ClassResolver.isEntity(classForClassId)) {
         compatibleOid = Factory.getClassMap(classId) == getClass();
      }
      else {
         // With a target present, the comparison uses the implementation class of the target's
         // current class id. During oid construction it compares the oid's class with itself,
         // which is always true.
         Class thisClassImpl = (boImpl == null) ? classForClassId : Factory.getClassImplMap(getClassId());
         compatibleOid = classForClassId == thisClassImpl;
      }
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>isCompatibleOid(Oid oid=" + oid + "),  boImpl.oid=" + (boImpl == null ? null : boImpl.oid) + ", return=" + compatibleOid);
      return compatibleOid;
   }


   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#compareTo(BusinessEntity) com.brivelio.ta.bo.BusinessEntity.compareTo(BusinessEntity)}
    */
   @Override
   public final int compareTo(TaBusinessEntity obj) {
      Oid thisOid = boImpl.oid;
      // The argument must be a BusinessEntityRef, since the cast is unconditional.
      Oid objOid = ((BusinessEntityRef)obj).boImpl.oid;
      // Persistent oids sort before non-persistent ones, then by classId, then by indexId, both
      // ascending. For example, persistent (classId 5, indexId 100) against transient (1, 1) gives
      // -1, and persistent (5, 100) against persistent (5, 7) gives 1.
      if (thisOid.persistent && !objOid.persistent)
         return -1;
      if (!thisOid.persistent && objOid.persistent)
         return 1;
      if (thisOid.classId < objOid.classId)
         return -1;
      if (thisOid.classId > objOid.classId)
         return 1;
      if (thisOid.indexId < objOid.indexId)
         return -1;
      if (thisOid.indexId > objOid.indexId)
         return 1;
      // Zero means the persistence flag, classId and indexId all match. Other Oid fields play no
      // part in the ordering.
      return 0;
   }

   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,Object) com.brivelio.ta.bo.BusinessEntity.set(String,Object)}
    */
   @Override
   public final void set(String name, Object value) throws BOException, TaContextException, ClassInformationException {
      // Every set overload follows the same order: preAccess with a read allowed, the clone step,
      // then a write on boImpl as it stands after those calls.
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,byte) com.brivelio.ta.bo.BusinessEntity.set(String,byte)}
    */
   @Override
   public final void set(String name, byte value) throws BOException, TaContextException, ClassInformationException {
      // Each primitive overload passes its value to the target's overload of the same type, so no
      // boxing happens at this layer.
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }


   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,short) com.brivelio.ta.bo.BusinessEntity.set(String,short)}
    */
   @Override
   public final void set(String name, short value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,int) com.brivelio.ta.bo.BusinessEntity.set(String,int)}
    */
   @Override
   public final void set(String name, int value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,long) com.brivelio.ta.bo.BusinessEntity.set(String,long)}
    */
   @Override
   public final void set(String name, long value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,float) com.brivelio.ta.bo.BusinessEntity.set(String,float)}
    */
   @Override
   public final void set(String name, float value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,double) com.brivelio.ta.bo.BusinessEntity.set(String,double)}
    */
   @Override
   public final void set(String name, double value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,char) com.brivelio.ta.bo.BusinessEntity.set(String,char)}
    */
   @Override
   public final void set(String name, char value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#set(String,boolean) com.brivelio.ta.bo.BusinessEntity.set(String,boolean)}
    */
   @Override
   public final void set(String name, boolean value) throws BOException, TaContextException, ClassInformationException {
      preAccess(true);
      Factory.getBusinessEntityManager().cloneToSessionCache(this);
      boImpl.set(name,value);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#get(String) com.brivelio.ta.bo.BusinessEntity.get(String)}
    */
   @Override
   public final Object get(String name) throws BOException, TaContextException, ClassInformationException {
      // A read uses preAccessPersistentState, whereas the setters use preAccess(true) followed by
      // cloneToSessionCache.
      preAccessPersistentState();
      return boImpl.get(name);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getExtensions() com.brivelio.ta.bo.BusinessEntity.getExtensions()}
    */
   @Override
   public final Map getExtensions() throws BusinessEntityException {
      // Extension queries reach the target with no manager hook.
      return boImpl.getExtensions();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#isExtension(String) com.brivelio.ta.bo.BusinessEntity.isExtension(String)}
    */
   @Override
   public final boolean isExtension(String name) throws BusinessEntityException {
      return boImpl.isExtension(name);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preAccess(boolean) com.brivelio.ta.bo.BusinessEntity.preAccess(boolean)}
    */
   final void preAccess(boolean readIfNeedToRead) throws BusinessEntityException {
      // Every caller that passes true lets the manager load the target first. Callers that pass
      // false only get the preparation.
      Factory.getBusinessEntityManager().preAccess(this,readIfNeedToRead);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preChangePersistentState() com.brivelio.ta.bo.BusinessEntity.preChangePersistentState()}
    */
   protected final void preChangePersistentState() throws BOException, TaContextException {
      // These four hooks are protected and final, so subclasses can invoke the manager with this
      // reference but cannot change what the hooks do.
      Factory.getBusinessEntityManager().preChangePersistentState(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preChangeTransientState() com.brivelio.ta.bo.BusinessEntity.preChangeTransientState()}
    */
   protected final void preChangeTransientState() throws BOException, TaContextException {
      Factory.getBusinessEntityManager().preChangeTransientState(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preAccessPersistentState() com.brivelio.ta.bo.BusinessEntity.preAccessPersistentState()}
    */
   protected final void preAccessPersistentState() throws BOException {
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preAccessTransientState() com.brivelio.ta.bo.BusinessEntity.preAccessTransientState()}
    */
   protected final void preAccessTransientState() throws BOException {
      Factory.getBusinessEntityManager().preAccessTransientState(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preRead() com.brivelio.ta.bo.BusinessEntity.preRead()}
    */
   public void preRead() throws BOException, TaContextException {
      // The only lifecycle hook here that is not final, so subclasses can override the pre-read
      // step that read() calls.
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>preRead(), boImpl.oid=" + boImpl.oid);
      Factory.getBusinessEntityManager().preRead(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#postRead() com.brivelio.ta.bo.BusinessEntity.postRead()}
    */
   public final void postRead() throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>postRead(), boImpl.oid=" + boImpl.oid);
      // postRead and postSave go to the target itself, while preRead, preSave and both delete
      // hooks go through the manager.
      boImpl.postRead();
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preSave() com.brivelio.ta.bo.BusinessEntity.preSave()}
    */
   public final void preSave() throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>preSave(), boImpl.oid=" + boImpl.oid);
      Factory.getBusinessEntityManager().preSave(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#postSave(DateTime) com.brivelio.ta.bo.BusinessEntity.postSave(DateTime)}
    */
   public final void postSave(DateTime lastUpdateDate) throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>postSave(DateTime lastUpdateDate=" + lastUpdateDate + "), boImpl.oid=" + boImpl.oid);
      boImpl.postSave(lastUpdateDate);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preDelete() com.brivelio.ta.bo.BusinessEntity.preDelete()}
    */
   public final void preDelete() throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>preDelete(), boImpl.oid=" + boImpl.oid);
      // Both delete hooks are routed through the manager with this reference.
      Factory.getBusinessEntityManager().preDelete(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#postDelete() com.brivelio.ta.bo.BusinessEntity.postDelete()}
    */
   public final void postDelete() throws BOException, TaContextException {
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>postDelete(), boImpl.oid=" + boImpl.oid);
      Factory.getBusinessEntityManager().postDelete(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#preBusinessMethod() com.brivelio.ta.bo.BusinessEntity.preBusinessMethod()}
    */
   protected final void preBusinessMethod() throws BOException, TaContextException {
      // preBusinessMethod and postBusinessMethod bracket a business method through the manager and
      // are protected so that subclasses call them around their own methods.
      Factory.getBusinessEntityManager().preBusinessMethod(this);
   }



   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#postBusinessMethod() com.brivelio.ta.bo.BusinessEntity.postBusinessMethod()}
    */
   protected final void postBusinessMethod() throws BOException, TaContextException {
   Factory.getBusinessEntityManager().postBusinessMethod(this);
   }

   
   BusinessEntityContextImpl getOwnerBoContext() {
      // The log line dereferences ownerBoContext only when INFO is enabled.
      if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>getOwnerBoContext(), ownerBoContext.isShared=" + ownerBoContext.isShared());
      return ownerBoContext;
   }


   /**
    *  Get the fields declared in the bo, return a map [BusinessEntityField, Object] 
    */   
   Map getDeclaredFields() {
      // Goes through the BusinessEntityInternal helper rather than a method on the target, and
      // returns field descriptors mapped to values.
      return  BusinessEntityInternal.getDeclaredFields(boImpl);
   }
      
   /**
    *  See {@link com.brivelio.ta.bo.BusinessEntity#getDeclaredField(String)} com.brivelio.ta.bo.BusinessEntity.getDeclaredField(String)
    */   
   Field getDeclaredField(String name) throws BusinessEntityException {
      return boImpl.getDeclaredField(name);
   }
   
   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getDeclaredFieldValue(String)} com.brivelio.ta.bo.BusinessEntity.getDeclaredFieldValue(String)
    */   
   @Override
   public Object getDeclaredFieldValue(String name) throws BusinessEntityException {
      return boImpl.getDeclaredFieldValue(name);
   }
      
   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getRelFieldValue(String) com.brivelio.ta.bo.BusinessEntity.getRelFieldValue(String)}
    */ 
   @Override
   public TaRel getRelFieldValue(String name) throws BOException {
   	// The relation getters forward straight to the target. The second one passes its instantiate
   	// flag through unchanged.
   	return boImpl.getRelFieldValue(name);
	}
  
   /**
    * See {@link com.brivelio.ta.bo.BusinessEntity#getRelFieldValue(String, boolean) com.brivelio.ta.bo.BusinessEntity.getRelFieldValue(String, boolean)}
    */ 
   @Override
   public TaRel getRelFieldValue(String name, boolean instantiate) throws BOException {
   	return boImpl.getRelFieldValue(name, instantiate);
	}
   
   void clearExtensionsMap() {
   	boImpl.clearExtensionsMap();
   }
   
   
   @Override
   public void setStateTo(TaBusinessEntity bo) throws BOException {
   	// State is copied by the target, with no manager hook on either side.
   	boImpl.setStateTo(bo);
   }
      
   @Override
   public DateTime getLastUpdateDateThisSession() {
   	return boImpl.getLastUpdateDateThisSession();
   }
   
   @Override
   public TaBusinessEntity getLocalConcurrentGuard() {
  		return boImpl.getLocalConcurrentGuard();
  }
   
   @Override
   public TaBusinessEntity getSharedConcurrentGuard() {
   	return boImpl.getSharedConcurrentGuard();
   }
   
   /**
    * The concurrent-guard flag and the relation dirty checks are read and written on the target
    * directly.
    */
   void setConcurrentGuardOnlyInTx(boolean cgOnlyForTx) {
   	boImpl.setConcurrentGuardOnlyInTx(cgOnlyForTx);
   }
   
   boolean isRelForeignKeyInBoTableDirty() {
		return boImpl.isRelForeignKeyInBoTableDirty();
   }
   
   public boolean isRelDirty() {
		return boImpl.isRelDirty();
   }
   
   boolean isConcurrentGuardOnlyInTx() {
   	return boImpl.isConcurrentGuardOnlyInTx();
   }
   
   @Override
   public TranslationType getTranslationType() {
   	return boImpl.getTranslationType();
   }
    
   @Override
   public String getTranslationID() {
      // The translation id is persistent data, so the manager prepares it first. The translation
      // type above is read without a hook.
      Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.getTranslationID();
   }

   @Override
   public String getRelDisplayName(String relName) throws ClassInformationException {
  		return boImpl.getRelDisplayName(relName);
   }
   
   @Override
   public String getAttributeDisplayName(String attributeName) throws ClassInformationException {
   	return boImpl.getAttributeDisplayName(attributeName);
   }

   @Override
   public boolean isInSharedPartition() {
			// Partition membership is read after the persistent state has been prepared, as in
			// getPartition.
			Factory.getBusinessEntityManager().preAccessPersistentState(this);
      return boImpl.isInSharedPartition();
   }

	@Override
	public OSPartition getPartition() {
		Factory.getBusinessEntityManager().preAccessPersistentState(this);
		return boImpl.getPartition();
   }
   
	@Override
	public void setPartition(OSPartition partition) {
		// Changing the partition and moving to the shared partition both go through
		// preChangePersistentState before the target is touched.
		Factory.getBusinessEntityManager().preChangePersistentState(this);
		boImpl.setPartition(partition);
	}
	
	@Override
	public void moveToSharedPartition() {
		Factory.getBusinessEntityManager().preChangePersistentState(this);
		boImpl.moveToSharedPartition();
	}
   
   void setPartitionIDInternal(int partitionID) {
  		// The internal setter gets the same change hook as the public setPartitionID.
  		Factory.getBusinessEntityManager().preChangePersistentState(this);
  		boImpl.setPartitionIDInternal(partitionID);
  	}
   
   @Override
   public int getPartitionIDInternal() {
   	Factory.getBusinessEntityManager().preChangePersistentState(this);
   	return boImpl.getPartitionIDInternal();
   }
   
   void initExtensionsMap() throws BusinessEntityException {
   	// Announced as a persistent change before the target builds its extensions map.
   	Factory.getBusinessEntityManager().preChangePersistentState(this);
   	boImpl.initExtensionsMap();
   }
   
   /**
    * The aggregator and container navigation methods return the target's BusinessEntity objects,
    * not references, and run no manager hook.
    */
   public final BusinessEntity getTopLevelAggregator() {
   	return boImpl.getTopLevelAggregator();
   }
   public final BusinessEntity getTopLevelPreviousAggregator() {
   	return boImpl.getTopLevelPreviousAggregator();
   }

   public String getAggregatedId() {
      return boImpl.getAggregatedId();
   }

   public BusinessEntity getPreviousContainer() {
      return boImpl.getPreviousContainer();
   }

   public BusinessEntity getTopLevelContainer() {
      return boImpl.getTopLevelContainer();
   }
   public BusinessEntity getTopLevelPreviousContainer() {
      return boImpl.getTopLevelPreviousContainer();
   }
   @Override
   public boolean isBoxo() {
      // Answered by the target with no manager hook.
      return boImpl.isBoxo();
   }
}
