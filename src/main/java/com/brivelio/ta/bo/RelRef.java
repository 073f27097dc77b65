package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.UniDirectional;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class for proxying (via a {@link BusinessEntityRef BusinessEntityRef object}) a
 * {@link RelImpl RelImpl object} held by a BusinessEntity object, via a given relation
 * name.
 */
public class RelRef<E extends TaBusinessEntity> implements Rel<E> {
    /** Logger instance for this class */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelRef.class
            .getName()));
    /** Logger instance for this class */
    private static final Logger STATS = Logger.getLogger(LogUtils
            .loggerNameStats(RelRef.class.getName()));
    /** instance member containing the owner of the real RelImpl */
    private BusinessEntityRef ownerBo;
    /** instance member containing the name of the real RelImpl */
    private String relName;

    /**
     * Default construtor disabled
     */
    private RelRef() {
        throw new InternalError("Should never invoke RelRef() default constructor");
    }

    /**
     * Constructor creating a proxy.
     *
     * @param ownerBo  the owner of the real RelImpl
     * @param relName  the name of the real RelImpl
     */
    protected RelRef(BusinessEntityRef ownerBo, String relName) {
        this.ownerBo = ownerBo;
        this.relName = relName;
    }

    /**
     * Static Factory method for creating a proxy.  Object management operations
     * will be performed on the real RelImpl object.
     * 
     * @param ownerBo  the owner of the real RelImpl
     * @param relName  the name of the real RelImpl
     */
    public static Rel create(BusinessEntityRef ownerBo, String relName) {
        return new RelRef(ownerBo, relName);
    }

    /**
     * Static Factory method for creating a proxy.  Object management operations
     * will be performed on the real RelImpl object.
     * 
     * @param ownerBo  the BusinessEntity owner of the real RelImpl
     * @param relName  the name of the real RelImpl
     */
    public static <E extends TaBusinessEntity>Rel<E> create(BusinessEntity ownerBo, String relName) {
        return create(ownerBo.ref(), relName);
    }

    /**
     * Delegate this method to the real RelImpl's add() method. 
     */
    @Override
    public boolean add(E be) throws RelException, EntityNotLockedException {
        // Every mutation first goes through preChangePersistentRelState, which hands back the real
        // RelImpl to change. Calling the RelImpl held by the owner directly would skip that
        // preparation step.
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, checkNeedToRead(be));
        boolean result = relImpl.add(be);
        Field field = ClassResolver.getField(ownerBo.getBoImpl(), relName);
        // Only ONE_TO_ONE with an @OneToOne field gets the single-valued Java field
        // synchronised after the add. Other cardinalities and annotations return the add result
        // untouched.
        if (getCardinality() == RelInformation.ONE_TO_ONE
                && field.isAnnotationPresent(OneToOne.class)) {
            // The owner's own field is filled before the other side is looked at, so both ends end
            // up holding the object once the method returns.
            setSingleJavaFieldObject(ownerBo.getBoImpl(), field);
            // Get rel info for this rel on the other side..
            ClassInformation ci = Ta.getClassInformationManagerPojoImpl().getClassInformation(
                    ownerBo.getBoImpl().getClassId());
            // Do NOT bother setting on the other side if tagged with @UniDirectional
            if (field.isAnnotationPresent(UniDirectional.class) == false) {
                // The opposite end is found through the class metadata of the owner's
                // implementation class, not through be's class. The name it returns is then looked
                // up as a private field on be's implementation.
                RelInformation otherSideRelInfo = ci.getRelInformation(relName)
                        .getOtherSideRelInformation();
                // Get corresponding impl BusinessEntity
                BusinessEntity bei = getBoImpl(be);
                // Get @One... or @...One annotated field on other side
                Field otherSideField = RelImpl.getPrivateField(bei.getClass(), otherSideRelInfo
                        .getName());
                // The field on the other side is private, so reflection needs access turned on
                // before get or set can be called.
                otherSideField.setAccessible(true);
                // See if field has a value set or not and set it if appropriate
                try {
                    // A value that is already present on the other side is kept as it is. Only a
                    // null field is given the owner.
                    if (otherSideField.get(bei) == null) {
                        // Now set it..
                        otherSideField.set(bei, ownerBo.getBoImpl());
                    }
                } catch (Throwable t) {
                    // Any reflection failure is printed and turned into an
                    // IllegalArgumentException. By this point relImpl.add has already run, so the
                    // rel change is not rolled back.
                    t.printStackTrace();
                    throw new IllegalArgumentException(
                            "Unexpected error setting single field after add to rel " + relName
                                    + ".:" + t.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Sets the POJO getter method field for the ManyToOne or OneToOn field to
     * a value if the pojo object owns the relationship and the value isnt already set
     *
     * @param invokedObject  the pojo object invoking the get..() method
     */
    private void setSingleJavaFieldObject(BusinessEntity invokedObject, Field field) {
        // Only @ManyToOne and @OneToOne fields are handled here. Any other field leaves the method
        // without a change.
        if (hasCardinalityOneAnnotation(field) == false) {
            // All other one.... relationships not handled here.
        } else {
            field.setAccessible(true);
            try {
                // A field that already holds a value is never overwritten. It stays as it is even
                // if the rel now holds a different first element.
                if (field.get(invokedObject) != null) {
                    LOGGER
                            .debug("setSingleJavaFieldObject : hasCardinalityOneAnnotation and field already set.. nothing to do but return pojo");
                } else {
                    Map<String, RelImpl> oneRelsMap = BusinessEntityInternal
                            .getOneRelsMap(invokedObject);
                    RelImpl oneRelImpl = oneRelsMap.get(field.getName());
                    // The field is filled only when the one-rel for this field name exists and is
                    // not empty. It then takes element 0.
                    if (oneRelImpl != null && oneRelImpl.size() > 0) {
                        field.setAccessible(true);
                        field.set(invokedObject, oneRelImpl.get(0));
                    }
                }
            } catch (Throwable t) {
                // Failures are logged and swallowed. The caller carries on with the field left
                // unset.
                LOGGER.error("setSingleJavaFieldObject: retrieval of @One.. or @..One failed:", t);
                t.printStackTrace();
            }
        }
    }

    /**
     * Return's be cast as a a BusinessEntity, unless it is a BusinessEntityRef, in which
     * case is returns the contained BusinessEntity
     * 
     * @param be the TaBusinessEntity to cast
     * @return be contained BusinessEntity object
     */
    private BusinessEntity getBoImpl(TaBusinessEntity be) {
        // A BusinessEntityRef is unwrapped to the entity it holds. Anything else is cast directly,
        // so a value that is neither type throws ClassCastException.
        if (be instanceof BusinessEntityRef) {
            return ((BusinessEntityRef) be).getBoImpl();
        } else {
            return (BusinessEntity) be;
        }
    }

    /**
     * Return true if the field has an @...One or One... annotation.
     */
    private boolean hasCardinalityOneAnnotation(Field relField) {
        return relField.isAnnotationPresent(ManyToOne.class)
                || relField.isAnnotationPresent(OneToOne.class);
    }

    /**
     * Delegate this method to the real RelImpl's add(TaBusinessEntity, boolean) method. 
     */
    @Override
    public boolean add(E be, boolean ifContained) {
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, checkNeedToRead(be));
        return relImpl.add(be, ifContained);
    }

    /**
     * Determine whether the other side of the rel needs to be read if the
     * rel for this BusinessEntity is empty so can determine which side of the rel to update.
     */
    private boolean checkNeedToRead(E be) {
        boolean readIfNeedToRead = false;
        // Only ONE_TO_ONE can ask for a read. For every other cardinality this returns false.
        if (getCardinality() == RelInformation.ONE_TO_ONE) {
            // A read is requested exactly when RelImpl says no rel check is needed for this side
            // and this pair of persistence states.
            readIfNeedToRead = !RelImpl.isRelCheckRequired(getCardinality(), getSide(), ownerBo
                    .isPersistent(), be.isPersistent());
        }
        return readIfNeedToRead;
    }

    /** 
     * Delegate this method to the real RelImpl's remove() method. 
     */
    @Override
    public boolean remove(E be) throws RelException, EntityNotLockedException {
        // Unlike add, removal never asks for the other side to be read.
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, false);
        return relImpl.remove(be);
    }

    /** 
     * Delegate this method to the real RelImpl's remove(TaBusinessEntity, boolean) method. 
     */
    @Override
    public boolean remove(E be, boolean ifContained) {
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, false);
        return relImpl.remove(be, ifContained);
    }

    /** 
     * Delegate this method to the real RelImpl's remove() method. 
     */
    @Override
    public E remove(int i) throws RelException, EntityNotLockedException {
        // Removal by index does pass true for the read, unlike remove(E).
        Rel<E> relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, true);
        return relImpl.remove(i);
    }

    /**
     *  Delegate this new method to the real RelImpl's get() method. 
     */
    @Override
    public E get(int i) throws RelException {
        Rel<E> relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.get(i);
    }

    /**
     * Delegate this method to the real RelImpl's get() method and return the
     * BusinessEntity contained in the returned BusinessEntityRef.
     */
    public E get_(int i) throws RelException {
        Rel<E> relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);        
        // This assumes the rel stores BusinessEntityRef elements. Any other element type throws
        // ClassCastException.
        return (E) ((BusinessEntityRef) relImpl.get(i)).getBoImpl();
    }

    /**
     * Delegate this method to the real RelImpl's getOid() method. 
     */
    @Override
    public Oid getOid(int i) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager()
        .preAccessPersistentRelState(ownerBo, relName);
        return relImpl.getOid(i);
    }

    /**
     *  Delegate this new method to the real RelImpl's get(index,boolean)method. 
     */
    @Override
    public E get(int i, boolean respectPartitions) throws RelException {
        Rel<E> relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.get(i, respectPartitions);
    }

    /**
     *  Delegate this new method to the real RelImpl's getOid(index,boolean)method. 
     */
    @Override
    public Oid getOid(int i, boolean respectPartitions) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.getOid(i, respectPartitions);
    }

    /**
     * Delegate this method to the real RelImpl's size() method. 
     */
    @Override
    public int size() throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.size();
    }

    /**
     * Delegate this method to the real RelImpl's size(boolean) method. 
     */
    @Override
    public int size(boolean respectPartitions) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.size(respectPartitions);
    }

    /**
     * Delegate this method to the real RelImpl's size() method. 
     */
    @Override
    public int sizeRead(boolean readObjects) throws RelException {
        // The readObjects flag only controls how the state is prepared. The count then comes from
        // the plain size().
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName, readObjects);
        return relImpl.size();
    }

    /** 
     * Delegate this method to the real RelImpl's isEmpty(boolean) method. 
     */
    @Override
    public boolean isEmpty(boolean respectPartitions) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.isEmpty(respectPartitions);
    }

    /** 
     * Delegate this method to the real RelImpl's isEmpty() method. 
     */
    @Override
    public boolean isEmpty() throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.isEmpty();
    }

    /** 
     * Delegate this method to the real RelImpl's contains(Object) method. 
     */
    @Override
    public boolean contains(TaBusinessEntity obj) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.contains(obj);
    }

    /** 
     * Delegate this method to the real RelImpl's contains(Oid) method. 
     */
    @Override
    public boolean contains(Oid oid) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        return relImpl.contains(oid);
    }

    /** 
     * Delegate this method to the real RelImpl's clear() method. 
     */
    @Override
    public void clear() throws RelException, EntityNotLockedException {
        String methodName = "clear";
        // sizeOfRel is never assigned after this line, so the stats message always reports 0.
        int sizeOfRel = 0;
        if (STATS.isInfoEnabled()) {
            LogUtils.logStatsMethodEntry(methodName, STATS);
        }
        // The rel is prepared in full, with the read flag set, before clear is called.
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, true);
        relImpl.clear();
        if (STATS.isInfoEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("owner=" + getOwnerOid() + "name=" + getName() + ",size of rel was="
                    + sizeOfRel);
            LogUtils.logStatsMethodExit(STATS, methodName, 0, 0, sb);
        }
    }

    /** 
     * Delegate this method to the real RelImpl's addAll() method. 
     */
    @Override
    public boolean addAll(Collection col) throws RelException, EntityNotLockedException {
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, true);
        // The result of the delegated addAll is ignored, and this method always returns true.
        relImpl.addAll(col);
        return true;
    }

    /**
     * Delegate this method to the real RelImpl's set() method. 
     */
    @Override
    public void set(E bo) throws RelException, EntityNotLockedException {
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, true);
        relImpl.set(bo);
    }

    /** 
     * Delegate this method to the real RelImpl's set() method. 
     */
    @Override
    public void set(Collection<? extends E> col) throws RelException, EntityNotLockedException {
        Rel relImpl = Factory.getBusinessEntityManager().preChangePersistentRelState(ownerBo,
                relName, true, true);
        relImpl.set(col);
    }

    /** 
     * Delegate this method to the real RelImpl's iterator() method.
     * 
     * @return Iterator<E> the iterator for the rel
     */
    @Override
    public Iterator<E> iterator() throws RelException {
        RelImpl relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        List<E> list = relImpl.toList();
        /* Partition processing, remove from diffs if not good for application partition. */
        if(relImpl.size(false) >0 && PartitionFacade.isPartitioningEnabled() && relImpl.getPartitionRestrictedCount() >0) {
            List<E> ret = new ArrayList<E>();
            for(E item : list) {
                // A BusinessEntityRef is checked through the entity it holds, and any other
                // element is checked through the direct BusinessEntity cast.
                if(getBoImpl(item).isPartitionRestricted()) {
                    continue;
                }
                ret.add(item);
            }
            list = ret;
        }
        // The iterator comes from an immutable copy, so calling remove on it cannot change the
        // rel.
        return CollectionFactory.newImmutableList(list).iterator();
    }

    /** 
     * Delegate this method to the real RelImpl's sort(Comparator) method. 
     */
    @Override
    public void sort(Comparator c) throws RelException {
        Rel relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        try {
            // The owner is cloned into the session cache before sorting, so the sort applies to
            // the session copy. A TaException from this step is rethrown as a RelException.
            Factory.getBusinessEntityManager().cloneToSessionCache(ownerBo);
        } catch (TaException e) {
            throw new RelException(e, new LocalizedMessage(e.getKey()));
        }
        relImpl.sort(c);
    }

    /** 
     * Return the name of the rel. 
     */
    @Override
    public String getName() {
        return this.relName;
    }

    /** 
     * Return the owner of the rel. 
     * 
     * @return TaBusinessEntity the owner of the rel.
     */
    @Override
    public TaBusinessEntity getOwner() throws RelException {
        return this.ownerBo;
    }

    /** 
     * Return the oid of the owner of the rel. 
     * 
     * @return Oid the oid of the owner of the rel.
     */
    @Override
    public Oid getOwnerOid() {
        return this.ownerBo.getOid();
    }

    /** 
     * Delegate this method to the real RelImpl's getCardinality() method. 
     */
    @Override
    public byte getCardinality() throws RelException {
        // The descriptive getters from here on read the owner's RelImpl directly. They do not go
        // through the BusinessEntityManager preparation that size, get and the other access
        // methods use.
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getCardinality();
    }

    /** 
     * Delegate this method to the real RelImpl's getType() method. 
     */
    @Override
    public byte getType() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getType();
    }

    /** 
     * Delegate this method to the real RelImpl's getSide() method. 
     */
    @Override
    public byte getSide() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getSide();
    }

    /** 
     * Delegate this method to the real RelImpl's getOtherSide() method. 
     */
    @Override
    public byte getOtherSide() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getOtherSide();
    }

    /** 
     * Delegate this method to the real RelImpl's getFromRole() method. 
     */
    @Override
    public String getFromRole() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getFromRole();
    }

    /** 
     * Delegate this method to the real RelImpl's getToRole() method. 
     */
    @Override
    public String getToRole() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getToRole();
    }

    /** 
     * Delegate this method to the real RelImpl's setNeedToRead(boolean) method. 
     */
    @Override
    public void setNeedToRead(boolean needToRead) throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        relImpl.setNeedToRead(needToRead);
    }

    /** 
     * Delegate this method to the real RelImpl's setNeedToRead(boolean, boolean) method. 
     */
    @Override
    public void setNeedToRead(boolean needToRead, boolean clearAdditionsDeletions)
            throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        relImpl.setNeedToRead(needToRead, clearAdditionsDeletions);
    }

    /** 
     * Delegate this method to the real RelImpl's isNeedToRead() method. 
     */
    @Override
    public boolean isNeedToRead() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.isNeedToRead();
    }

    /** 
     * Delegate this method to the real RelImpl's setReadObjects(boolean) method.
     */
    @Override
    public void setReadObjects(boolean readObjects) throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        relImpl.setReadObjects(readObjects);
    }

    /** 
     * Delegate this method to the real RelImpl's isReadObjects() method.
     */
    @Override
    public boolean isReadObjects() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.isReadObjects();
    }

    /** 
     * Delegate this method to the real RelImpl's getRelInformation() method.
     * 
     * @return the rel information
     */
    @Override
    public RelInformation getRelInformation() throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getRelInformation();
    }

    /** 
     * Delegate this method to the real RelImpl's toString() method. 
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("RelRef - ownerBo " + ownerBo.getOid() + ", relName: "
                + relName);
        try {
            RelImpl relImpl = ownerBo.getRelImpl(relName);
            sb.append(Ta.LS + relImpl.toString());
        } catch (RelException e) {}
        return sb.toString();
    }

    /** 
     * Delegate this method to the real RelImpl's toList() method. 
     * 
     */
    @Override
    public List<E> toList() {
        RelImpl relImpl = Factory.getBusinessEntityManager().preAccessPersistentRelState(ownerBo,
                relName);
        List<E> list = relImpl.toList();
        /* Partition processing, remove from diffs if not good for application partition. */
        if(relImpl.size(false) >0 && PartitionFacade.isPartitioningEnabled() && relImpl.getPartitionRestrictedCount() >0) {
            List<E> ret = new ArrayList<E>();
            for(E item : list) {
                // Unlike iterator, this loop casts every element to BusinessEntityRef, so a plain
                // BusinessEntity element here throws ClassCastException.
                if(((BusinessEntityRef)item).getBoImpl().isPartitionRestricted() == false) {
                    ret.add(item);
                }
            }
            list = ret;
        }        
        return Collections.unmodifiableList(list);
    }

    /** 
     * Delegate this method to the real RelImpl's getDeletions() method. 
     * 
     * @return the Set of objects deleted from the rel.
     */
    @Override
    public Set<E> getDeletions() {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getDeletions();
    }

    /** 
     * Delegate this method to the real RelImpl's getAdditions() method. 
     * 
     * @return the Set of objects added to the rel.
     */
    @Override
    public Set<E> getAdditions() {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getAdditions();
    }

    /** 
     * Delegate this method to the real RelImpl's hasAdditionsOrDeletions() method.
     * 
     * @return true if additions or deletions are not empty 
     */
    @Override
    public boolean hasAdditionsOrDeletions() {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.hasAdditionsOrDeletions();
    }

    /** 
     * Delegate this method to the real RelImpl's reset() method.
     */
    @Override
    public void reset() {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        relImpl.reset();
    }

    // ---- Implementing the Collection methods on the new Collection interface

    @Override
    public boolean contains(Object o) {
        // Any object that is not a TaBusinessEntity throws ClassCastException rather than
        // returning false.
        return contains((TaBusinessEntity) o);
    }

    @Override
    public Object[] toArray() {
        // Reads the owner's RelImpl directly, without the partition filtering that toList and
        // iterator apply.
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // The Collection and List operations that say they are not implemented all throw
        // IllegalArgumentException, not UnsupportedOperationException.
        throw new IllegalArgumentException("toArray(T[]) a not implemented yet!");
    }

    @Override
    public boolean remove(Object o) {
        return remove((E) (TaBusinessEntity) o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.containsAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        throw new IllegalArgumentException("addAll not implemented yet!");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new IllegalArgumentException("removeAll not implemented yet!");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new IllegalArgumentException("retainAll not implemented yet!");
    }

    @Override
    public E set(int index, E element) {
        throw new IllegalArgumentException("set(int index, E element) not implemented yet!");
    }

    @Override
    public void add(int index, E element) {
        throw new IllegalArgumentException("add(int index, E element) not implemented yet!");
    }

    @Override
    public int indexOf(Object o) {
        throw new IllegalArgumentException("indexOf(Object o) not implemented yet!");
    }

    @Override
    public int lastIndexOf(Object o) {
        throw new IllegalArgumentException("lastIndexOf not implemented yet!");
    }

    @Override
    public ListIterator<E> listIterator() {
        throw new IllegalArgumentException("listIterator not implemented yet!");
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        throw new IllegalArgumentException("listIterator(int index) not implemented yet!");
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        throw new IllegalArgumentException("subList not implemented yet!");
    }

    @Override
    public boolean isEmptyRel() {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.isEmptyRel();
    }
}
