package com.brivelio.ta.bo;

import com.brivelio.ta.classinformation.RelInformation;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A type of {@link List} that represents a relationship between business entities.
 * 
 * A relationship may be 1-1, 1-many, many-1 or many-many.
 */
public interface Rel<E extends TaBusinessEntity> extends List<E>
{
    /**
     * The different types of relationship
     */
    final byte UNDEFINED     = 0;
    /**
     * Type codes, as returned by getType.
     */
    final byte ASSOCIATION   = 1;
    final byte AGGREGATION   = 2;

    /* Cardinality */
    final byte ONE_TO_ONE    = 3;
    /**
     * Cardinality codes, as returned by getCardinality.
     */
    final byte ONE_TO_MANY   = 4;
    final byte MANY_TO_ONE   = 5;
    final byte MANY_TO_MANY  = 6;

    /* Type and Side */
    final byte TO            = 7;
    /**
     * Side codes, as returned by getSide and getOtherSide.
     */
    final byte FROM          = 8;

    public abstract boolean add(E aTaBusinessEntity);
    
    /**
     * The updateRel flag decides whether the change is also passed on to the relationship itself;
     * both add and remove may need the owning entity to be locked.
     */
    public abstract boolean add(E aTaBusinessEntity, boolean updateRel) throws RelException, EntityNotLockedException;
    
    public abstract boolean remove(E aTaBusinessEntity) throws RelException, EntityNotLockedException;
    
    public abstract boolean remove(E aTaBusinessEntity, boolean updateRel) throws RelException, EntityNotLockedException;
    
    public abstract E remove(int i) throws RelException, EntityNotLockedException;

    public abstract E get(int i)  throws RelException;
    
    /**
     * The read flag chooses between reading the entity and using what is already held, in line
     * with setReadObjects.
     */
    public abstract E get(int i, boolean read)  throws RelException;

    public abstract Oid getOid(int i)  throws RelException;
    
    public abstract Oid getOid(int i, boolean read)  throws RelException;
    
    public abstract int size()  throws RelException;
    
    public abstract int size(boolean read)  throws RelException;
    
    /**
     * Kept beside size(boolean) as a separate method; both take the same read flag.
     */
    public abstract int sizeRead(boolean read)  throws RelException;
    
    public abstract boolean isEmpty(boolean read)  throws RelException;

    public abstract boolean isEmpty()  throws RelException;

    public abstract boolean contains(E aTaBusinessEntity)  throws RelException;
    
    public abstract boolean contains(Oid anOid)  throws RelException;
    
    public abstract void clear()  throws RelException, EntityNotLockedException;

    /**
     * Bulk add from a collection.
     */
    boolean addAll(Collection rTaBusinessEntity);

    public  void set(E aTaBusinessEntity)  throws RelException, EntityNotLockedException;
    
    public  void set(Collection<? extends E> entities)  throws RelException, EntityNotLockedException;

    /**
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<E> iterator()  throws RelException;
    
    /**
     * This sorts the internal collection associated with this
     * Rel.  
     */
    public void sort(Comparator compare)  throws RelException;
    
    
    /**
     * The name of the relationship.
     */
    public abstract String getName();

    public abstract TaBusinessEntity getOwner()  throws RelException;

    public abstract Oid getOwnerOid();

    public abstract byte getCardinality()  throws RelException;

    public abstract byte getType()  throws RelException;

    public abstract byte getSide()  throws RelException;
    public abstract byte getOtherSide()  throws RelException;

    public abstract String getFromRole()  throws RelException;
    public abstract String getToRole()  throws RelException;
	
	public void setNeedToRead(boolean b)  throws RelException;

	/**
	 * The recursive form lets the need-to-read flag reach related entities too.
	 */
	public void setNeedToRead(boolean b, boolean recursive)  throws RelException;
	public boolean isNeedToRead()  throws RelException;
	
	/**
	 * A Rel can hold either actual Business Entity instance objects
	 * or the Oids of those entities. The readObjects flag tells whether
	 * the entities are read or left as Oids.
	 */
	public void setReadObjects(boolean b)  throws RelException;
	public boolean isReadObjects()  throws RelException;
	
	public RelInformation getRelInformation()  throws RelException;
	
    /**
     * The additions and deletions sets record changes until reset clears them.
     */
    public Set<E> getDeletions();

    public Set<E> getAdditions();
    
    /**
     * True if there's any business entity in either the additions or deletions sets.
     */
    public boolean hasAdditionsOrDeletions();

    /**
     * Clear all additions and deletions.
     */
    public void reset();
    
    public abstract List<E> toList();
    
    /*
     * Quick check whether the Rel is empty, useful as a guard against
     * performing a read when not necessary.
     */
    public boolean isEmptyRel();

}
