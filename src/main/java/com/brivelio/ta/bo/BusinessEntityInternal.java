/*
 * Static pass-throughs expose internal operations of a BusinessEntity to other classes in the
 * package. Helpers that take a TaBusinessEntity first resolve it, whether a BusinessEntity or a
 * BusinessEntityRef, to its underlying entity through getBoImpl and then delegate. Helpers that
 * take a BusinessEntity call it directly. The one method with real logic is getRelFieldValue: it
 * reads a relationship field reflectively, prefers a single-field rel held in the entity's map,
 * and otherwise returns the stored value or instantiates a new rel whose need-to-read flag follows
 * the entity's persistence. Reflective failures are wrapped in BusinessEntityException with the
 * BO_CANNOT_ACCESS_FIELD message carrying the field name and oid.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Static helpers that give access to internal BusinessEntity methods.
 * 
 * @see BusinessEntity
 */
public class BusinessEntityInternal {
    private BusinessEntityInternal() {
        // prevent instatiation of class that contains static methods only
    }

    /**
     * A null argument makes this a no-op; the same guard appears in clearExtensionsMap and
     * clearNull, but most other helpers here have no such guard and need a non-null argument.
     */
    public static void assertOwnerBOContextIsSession(TaBusinessEntity boiImpl) {
        if (boiImpl != null) {
            getBoImpl(boiImpl).assertOwnerBOContextIsSession();
        }
    }

    public static void clearExtensionsMap(TaBusinessEntity boiImpl) {
        if (boiImpl != null) {
            getBoImpl(boiImpl).clearExtensionsMap();
        }
    }

    public static final void clearNull(BusinessEntity boImpl, String attributeName) {
        if (boImpl != null) {
            boImpl.clearNull(attributeName);
        }
    }

    /**
     * Resolves either kind of handle to the underlying entity by asking the object for its own
     * implementation; any non-null argument that is not a BusinessEntity is cast to
     * BusinessEntityRef, so another TaBusinessEntity type would raise ClassCastException. A null
     * argument returns null.
     */
    public static final BusinessEntity getBoImpl(TaBusinessEntity boiImpl) {
        if (boiImpl != null) {
            if (boiImpl instanceof BusinessEntity) {
                return ((BusinessEntity) boiImpl).getBoImpl();
            } else {
                return ((BusinessEntityRef) boiImpl).getBoImpl();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null argument instead of resolving, so callers must handle a missing
     * workspace.
     */
    public static final WorkspaceClientImpl getCurrentWorkspace(TaBusinessEntity boiImpl) {
        if (boiImpl != null) {
            return getBoImpl(boiImpl).getCurrentWorkspace();
        } else {
            return null;
        }
    }

    /**
     * The field is looked up on the object returned by boImpl.getBoImpl(), not on boImpl itself;
     * any exception from the lookup, such as an unknown name, becomes BusinessEntityException, and
     * boImpl must be non-null since the handler also reads its oid.
     */
    public static Field getDeclaredField(BusinessEntity boImpl, String fieldName) {
        Field field = null;
        try {
            field = ClassResolver.getField(boImpl.getBoImpl(), fieldName);
        } catch (Exception e) {
            Object[] info = { fieldName, boImpl.getOid() };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
        return field;
    }

    /**
     * Same type dispatch as getBoImpl but without the null check, so the argument must be
     * non-null.
     */
    public static Map<Object, Object> getDeclaredFields(TaBusinessEntity boImpl) {
        if (boImpl instanceof BusinessEntity) {
            return ((BusinessEntity) boImpl).getDeclaredFields();
        } else {
            return ((BusinessEntityRef) boImpl).getDeclaredFields();
        }
    }

    /**
     * The field comes from the entity's own getDeclaredField and its value is read from the
     * getBoImpl() object; only IllegalAccessException is translated, and the field is not made
     * accessible here.
     */
    public static Object getDeclaredFieldValue(BusinessEntity boImpl, String fieldName) {
        Field field = boImpl.getDeclaredField(fieldName);
        Object fieldValue = null;
        try {
            fieldValue = field.get(boImpl.getBoImpl());
        } catch (IllegalAccessException e) {
            Object[] info = { fieldName, boImpl.getOid() };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
        return fieldValue;
    }

    /**
     * No null check: a null argument makes getBoImpl return null and the call then throws.
     */
    public static final BusinessEntityContextImpl getOwnerBoContext(TaBusinessEntity boiImpl) {
        return getBoImpl(boiImpl).getOwnerBoContext();
    }

    /**
     * preAccess runs on the entity before the partition ID is read, so any access preparation the
     * entity does happens first.
     */
    public static int getPartitionID(TaBusinessEntity boImpl) {
        getBoImpl(boImpl).preAccess();
        return getBoImpl(boImpl).getPartitionID();
    }

    /**
     * Passes instantiateRel as true, so a missing rel is always created rather than returned as
     * null.
     */
    public static TaRel getRelFieldValue(BusinessEntity boImpl, String fieldName) throws BOException {
        return getRelFieldValue(boImpl, fieldName, true);
    }

    // Synchronized so that only one thread can instantiate a Rel at a
    // time
    public synchronized static TaRel getRelFieldValue(BusinessEntity boImpl, String fieldName, boolean instantiateRel)
            throws BOException {
        // Lookup and its failures are handled by the entity; the returned Field is then opened
        // with setAccessible because the caller may not own the declaring class.
        Field field = boImpl.getDeclaredField(fieldName);

        Object fieldValue = null;
        TaRel taRel = null;

        // Make sure that the field is accessible since, we may be
        // accessing private field - this method can be invoked by non-owner
        // classes of the Rel class
        field.setAccessible(true);
        try {
            fieldValue = field.get(boImpl.getBoImpl());

            // If a BOE has been assigned from or to otherBO
            // return the single field object if it has one
            if (RelImpl.isSingleFieldObject(field)) {
                // For single-field rels, an entry in the entity's rel map takes priority over the
                // field's stored value and is returned at once.
                taRel = (TaRel) boImpl.getOneRelFromMap(field);
                if (taRel != null) {
                    return taRel;
                }
            }

            // && binds tighter than ||, so the stored value is used whenever instantiateRel is
            // false, or when it is non-null and the entity says no re-instantiation is needed.
            // Example: instantiateRel true and field null gives false here, so a new rel is
            // instantiated; instantiateRel false and field null enters this branch.
            if (fieldValue != null && !boImpl.singleFieldRequiresRelInstantiation(field, fieldValue)
                    || !instantiateRel) {

                // Test for !=null is a fast check so doesn't degrade
                // performance for normal association traversal performance
                // Need to cover case where rel is dirty because otherBO filled
                // the fk, but then gone over
                // loaded BO traversal path to make fk dirty, but not deleted.
                // Prefetched bo is now historic because fk is updated,
                // but we need to load the new bo when navigating across
                if (fieldValue == null && isRelDirty(boImpl)) {
                    // The two-argument overload passes instantiateRel as true, so with the field
                    // still null the recursive call reaches the instantiate branch. Static
                    // synchronized methods lock the class monitor, which is reentrant, so the
                    // recursion does not block itself. The result must be a RelImpl or the cast
                    // fails.
                    taRel = (RelImpl) getRelFieldValue(boImpl, fieldName);
                } else {
                    // May be null when instantiateRel is false and the rel is not dirty; callers
                    // of that overload must accept a null rel.
                    taRel = (TaRel) fieldValue;
                }

            } else {
                // The rel is built against the getBoImpl() object; a transient oid gives
                // needToRead false, a persistent one gives true.
                taRel = RelImpl.instantiateRel(boImpl.getBoImpl(), field);
                // For transient BOEs there is no point loading anything from
                // the database, so the relationship only needs to be read
                // when the BOE is persistent.
                taRel.setNeedToRead(boImpl.getOid().isPersistent());
            }
        } catch (IllegalAccessException e) {
            // Message arguments are the field name followed by the entity oid, matching the other
            // BO_CANNOT_ACCESS_FIELD uses above.
            Object[] info = { fieldName, boImpl.getOid() };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
        return taRel;
    }

    public static void initExtensionsMap(TaBusinessEntity boiImpl) {
        getBoImpl(boiImpl).initExtensionsMap();
    }

    public static boolean isConcurrentGuardOnlyInTx(TaBusinessEntity boImpl) {
        return getBoImpl(boImpl).isConcurrentGuardOnlyInTx();
    }

    public static final boolean isRelDirty(TaBusinessEntity boiImpl) {
        return getBoImpl(boiImpl).isRelDirty();
    }

    public static final boolean isRelForeignKeyInBoTableDirty(TaBusinessEntity boiImpl) {
        return getBoImpl(boiImpl).isRelForeignKeyInBoTableDirty();
    }

    /**
     * Lifecycle helpers that take a BusinessEntity, such as this one, preInternalDelete and
     * preSave, call it directly without getBoImpl, so a BusinessEntityRef cannot be passed to
     * them.
     */
    public static final void postInternalDelete(BusinessEntity boImpl) {
        boImpl.postInternalDelete();
    }

    public static final void postRead(TaBusinessEntity boImpl) {
        getBoImpl(boImpl).postRead();
    }

    public static final void postSave(TaBusinessEntity boImpl, DateTime date) {
        getBoImpl(boImpl).postSave(date);
    }

    public static final void postCommit(TaBusinessEntity boImpl) {
        getBoImpl(boImpl).postCommit();
    }

    public static final void preAttributeAccess(BusinessEntity boImpl, Logger modelAccessLog,
            Logger boModelAccessLog, String fieldName, Object value) {
        // Only records the accessed BO and attribute in the request-scope BO model access log.
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(boImpl.getBoImpl(), fieldName);
    }

    /**
     * Resolves the handle first, so either a BusinessEntity or a BusinessEntityRef may be passed.
     */
    public static final void preChangePersistentState(TaBusinessEntity boiImpl) {
        getBoImpl(boiImpl).preChangePersistentState();
    }

    public static final void preChangePersistentRelState(BusinessEntity boImpl, RelImpl rel) {
        boImpl.preChangePersistentRelState(rel);
    }

    public static final void preChangeTransientState(TaBusinessEntity boiImpl) {
        getBoImpl(boiImpl).preChangeTransientState();
    }

    public static final void preInternalDelete(BusinessEntity boImpl) {
        boImpl.preInternalDelete();
    }

    public static final void preRead(TaBusinessEntity boImpl) {
        getBoImpl(boImpl).preRead();
    }

    public static final void preSave(BusinessEntity boImpl) {
        boImpl.preSave();
    }

    public static void setBOEVersion(TaBusinessEntity boiImpl, long iBOEVersion) {
        getBoImpl(boiImpl).setBOEVersion(iBOEVersion);
    }

    public static void setConcurrentGuardOnlyInTx(TaBusinessEntity boImpl, boolean isOnlyForTx) {
        getBoImpl(boImpl).setConcurrentGuardOnlyInTx(isOnlyForTx);
    }

    public static final void setCurrentWorkspace(BusinessEntity boImpl, WorkspaceClientImpl workspace) {
        boImpl.setCurrentWorkspace(workspace);
    }

    public static final void setDeleted(TaBusinessEntity boiImpl, boolean isDeleted) {
        getBoImpl(boiImpl).setDeleted(isDeleted);
    }

    public static final void setDirty(TaBusinessEntity boiImpl, boolean dirty) {
        getBoImpl(boiImpl).setDirty(dirty);
    }

    public static final void setRelDirty(TaBusinessEntity boiImpl, boolean dirty) {
        getBoImpl(boiImpl).setRelDirty(dirty);
    }

    public static final void setLastAccess(TaBusinessEntity boiImpl, long i) {
        getBoImpl(boiImpl).setLastAccess(i);
    }

    public static final void setLastSync(TaBusinessEntity boiImpl, long i) {
        getBoImpl(boiImpl).setLastSync(i);
    }

    public static void setLastUpdateDate(TaBusinessEntity boiImpl, DateTime date) {
        getBoImpl(boiImpl).setLastUpdateDate(date);
    }

    public static final void setNull(TaBusinessEntity boiImpl, String attributeName) {
        getBoImpl(boiImpl).setNull(attributeName);
    }

    public static final void setNull(TaBusinessEntity boiImpl, String attributeName, boolean setValueToNull) {
        getBoImpl(boiImpl).setNull(attributeName, setValueToNull);
    }

    /**
     * Rel overloads act on the rel itself with no entity resolution; the three-argument form also
     * passes the clearAdditionsDeletions choice through to the rel.
     */
    public static final void setNeedToRead(Rel rel, boolean needToRead) {
        rel.setNeedToRead(needToRead);
    }

    public static void setNeedToRead(Rel rel, boolean needToRead, boolean clearAdditionsDeletions) {
        rel.setNeedToRead(needToRead, clearAdditionsDeletions);
    }

    /**
     * Entity overloads resolve the handle first; the four-argument form passes relsNeedToRead so
     * the entity can also set its rels' read flags.
     */
    public static final void setNeedToRead(TaBusinessEntity boiImpl, boolean needToRead) {
        getBoImpl(boiImpl).setNeedToRead(needToRead);
    }

    public static void setNeedToRead(TaBusinessEntity boiImpl, boolean needToRead,
            boolean relsNeedToRead) {
        getBoImpl(boiImpl).setNeedToRead(needToRead, relsNeedToRead);
    }

    public static final void setOwnerBoContext(TaBusinessEntity boiImpl,
            BusinessEntityContextImpl context) {
        getBoImpl(boiImpl).setOwnerBoContext(context);
    }

    public static final void setOid(TaBusinessEntity boiImpl, Oid oid) {
        getBoImpl(boiImpl).setOid(oid);
    }

    public static void setPartitionIDInternal(TaBusinessEntity boImpl, int partitionID) {
        getBoImpl(boImpl).setPartitionIDInternal(partitionID);
    }

    public static void setLastReadThisSession(TaBusinessEntity boImpl, DateTime date) {
        getBoImpl(boImpl).setLastReadThisSession(date);
    }

    /**
     * A null last-read date is replaced with DateTime.getLowDate(), so callers always get a
     * non-null date and an entity never read this session compares as earliest. The getter is
     * called twice, once to test and once to return.
     */
    public static DateTime getLastReadThisSession(TaBusinessEntity boImpl) {
        BusinessEntity boe = getBoImpl(boImpl);
        if (boe.getLastReadThisSession() == null) {
            return DateTime.getLowDate();
        } else {
            return boe.getLastReadThisSession();
        }
    }

    public static final void setUpdateBy(TaBusinessEntity boiImpl, Oid updateBy) throws BusinessEntityException {
        getBoImpl(boiImpl).setUpdateBy(updateBy);
    }

    /**
     * Each overload forwards the value with its declared static type, so the overload chosen on
     * BusinessEntity follows the attribute's primitive type; Object values go through this first
     * form.
     */
    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute,
            Object value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute, long value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute, int value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute, float value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute, double value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute, short value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute, byte value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    public static final void updateOriginalValue(BusinessEntity boImpl, String updatedAttribute,
            boolean value) {
        boImpl.updateOriginalValue(updatedAttribute, value);
    }

    /**
     * Returns the entity's oneRels map object itself, so changes made through the returned map
     * also change the entity's map.
     */
    public static final Map<String,RelImpl> getOneRelsMap(BusinessEntity bo) {
        return bo.oneRels;
    }

    /**
     * Sets the internal flag marking a transient BOE as one that is to be persisted.
     *
     * @param bo BusinessEntity to set property on
     * @param isPersisted True if not persistent but you want to save
     */
    public static void setTransientBOPersisting(TaBusinessEntity bo, boolean isPersisted) {
        getBoImpl(bo).setTransientToBePersisted(isPersisted);
    }
    
    /**
     * Copies class-extension state from source into dest by calling the destination's method;
     * WorkspaceException from the entity propagates unchanged.
     */
    public static void assignClassExtensionsState(BusinessEntity dest, BusinessEntity source) throws WorkspaceException {
        dest.assignClassExtensionsState(source);
    }
}
