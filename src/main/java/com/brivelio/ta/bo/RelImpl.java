/*
 * Keeps one end of a relationship between business entities for a single owner. current lists the
 * refs now in the rel, while additions and deletions record the changes made since the pending
 * sets were last cleared. The add and remove methods funnel into the full add or removeInternal.
 * These check the owner, type, cardinality and aggregation rules, may ask the persistent store
 * whether the change is allowed, and update the pending sets. Where an inverse rel is found, they
 * repeat the change on the rel the other BO holds, passing propagate false so the call does not
 * bounce back. Indexed reads, sizes and emptiness can hide partition-restricted entries, and the
 * rel registers itself as delete listener on the BOs it holds.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectDuePartitionException;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.SQLStatementBuilder;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.transaction.TransactionMode;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of business object relationship.
 */
public final class RelImpl<E extends TaBusinessEntity> implements TaRel<E>, Serializable, Cloneable, BODeleteListener
{
	/**
	 * The logger name is built by LogUtils.loggerName from this class's name. Most methods guard
	 * their messages with isInfoEnabled or isDebugEnabled, so the string building is skipped when
	 * those levels are off.
	 */
	private static final Logger LOGGER =
            Logger.getLogger(LogUtils.loggerName(RelImpl.class.getName()));
	/**
	 * Fixed at 20 seconds and handed out through the static getDeadlockTimeOutInSecs.
	 */
	private static final long DEADLOCK_TIME_OUT_IN_SECS = 20;
    

	// Fields initialized when object is created
	
    /** The current object ordering, stored as a list.   */
    private transient List<E> current = CollectionFactory.<E>newLocalList();

    /** The additions. */
	private transient Set<E> additions = CollectionFactory.<E>newLocalSet();
	
    /** The deletions.  */
	private transient Set<E> deletions = CollectionFactory.<E>newLocalSet();
  
	/** The owner business object that holds this relationship */
    private transient BusinessEntity owner;
    
    /** The rel info. */
    private RelInformation relInfo;
    
    /** The need to read. */
    private boolean needToRead = false;

    /** Whether current needs sorting before index access. */
    private boolean needToSort = false;

    /** The read objects flag. */
    private boolean readObjects;

    /**
     * Leaves owner and relInfo null and all three flags false, while the field initializers still
     * supply empty current, additions and deletions. Most methods dereference relInfo or owner, so
     * both must be set before use.
     */
    private RelImpl() {
    }

    /**
     * The owner's class must fit the rel's own side, otherwise construction fails in
     * verifyOwnerClass with REL_OWNER_INCORRECT_CLASS. A new rel starts with needToRead false, so
     * it is treated as fully known in memory. logRelImpl runs first and reads owner.getOid(), so a
     * null owner fails there when info or debug logging is on.
     */
    public RelImpl(BusinessEntity owner, RelInformation relInfo) {
        this.owner = owner;
        this.relInfo = relInfo;
        readObjects = true;
        logRelImpl(owner, relInfo);
        verifyOwnerClass(owner, relInfo);
    }

    /**
     * Checks the owner against the class id of this rel's own side through checkObjectType, which
     * accepts subclasses and a class id of 0. A side that is neither FROM nor TO makes
     * checkObjectType throw REL_SIDE_INVALID instead.
     */
    private void verifyOwnerClass(BusinessEntity owner, RelInformation relInfo) {
        if (!checkObjectType(owner, relInfo.getSide())) {
            String info = "RelImpl owner incorrect class, owner: " + owner
                    + " relInfo: " + relInfo;
            throw new RelException(this,
                new LocalizedMessage("REL_OWNER_INCORRECT_CLASS", info));
        }
    }

    /**
     * Resolves the named field through BusinessEntityInternal.getDeclaredField and then follows
     * the Field-based overload, so the same lazy creation rules apply.
     */
    public static RelImpl instantiateRel(BusinessEntity bo, String relName) {
        Field relField = BusinessEntityInternal.getDeclaredField(bo, relName);
        return instantiateRel(bo, relField);
    }

    /**
     * Returns the rel held for the field, creating and storing one on first use. Annotated fields
     * of entities take the instantiateAnnotatedRel path. Plain fields must hold a RelImpl or null;
     * a null one is replaced by a new RelImpl whose RelInformation is looked up by the owner's
     * class id and the field name. An IllegalAccessException becomes a BOException with
     * REL_ILLEGAL_ACCESS, carrying the field name and owner oid, and a missing rel definition
     * becomes REL_NO_SUCH_FIELD.
     */
    public static RelImpl instantiateRel(BusinessEntity bo, Field relField) {
        RelImpl relValue = null;
        try {
            // Rel fields are normally private, so access is opened before both the read and the
            // write below.
            relField.setAccessible(true);
            if (isEntity(bo) && hasAnnotatedRels(relField)) {
                LOGGER.debug("Field has rel annotations..");
                relValue = instantiateAnnotatedRel(bo, relField);
            } else {
                // The cast requires a RelImpl here; a field of another type fails with a
                // ClassCastException, which is not caught.
                relValue = (RelImpl) relField.get(bo);
                if (relValue == null) {
                    RelInformation relInfo = getRelInformation(bo.getClassId(), relField.getName());
                    // The new rel is written into the field and then read back, so the value
                    // returned is the one the owner now holds.
                    relField.set(bo, new RelImpl<>(bo, relInfo));
                    relValue = (RelImpl) relField.get(bo);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(relValue.getOwner().getOid() + "."
                                + relValue.getRelInformation().getName()
                                + ".instantiateRel( ) ; Call Stack = " + LogUtils.getMethodStack());
                    }
                }
            }
            return relValue;
        } catch (IllegalAccessException e) {
            Object[] info = new Object[2];
            info[0] = relField.getName();
            info[1] = bo.getOid();
            throw new BOException(e, new LocalizedMessage("REL_ILLEGAL_ACCESS", info));
        } catch (ClassInformationException e) {
            throw new BOException(e, new LocalizedMessage("REL_NO_SUCH_FIELD", e.getMessage()));
        }
    }

    /**
     * Finds or creates the rel for a field carrying one of the OneToOne, ManyToOne, OneToMany or
     * ManyToMany annotations. Multi-valued rels end up stored in the field itself. Single-valued
     * ones are kept in the owner's oneRelsMap under the rel name.
     */
    public static RelImpl instantiateAnnotatedRel(BusinessEntity bo, Field relField)
            throws IllegalArgumentException, IllegalAccessException {
        RelImpl relValue = null;
        // When the field's value is a BusinessEntity rather than a rel, that entity's oneRelsMap
        // is searched under the field name first. If nothing is found there, the owner's own map
        // is tried below.
        if (relField.get(bo) instanceof BusinessEntity) {
            BusinessEntity beImpl = (BusinessEntity) relField.get(bo);
            Map<String, RelImpl> oneRelsMap = BusinessEntityInternal.getOneRelsMap(beImpl);
            relValue = oneRelsMap.get(relField.getName());
        }
        if (relValue == null) {
            // The RelInformation lookup runs before the reuse check, so an unknown rel name throws
            // ClassInformationException even when a rel is already in the owner's map.
            RelInformation relInfo = getRelInformation(bo.getClassId(), relField.getName());
            RelImpl relImpl = null;
            Map<String, RelImpl> oneRelsMap = BusinessEntityInternal.getOneRelsMap(bo);
            if (oneRelsMap != null) {
                relImpl = oneRelsMap.get(relField.getName());
                // A rel already in the owner's map is reused and only logged at info level, so a
                // second call does not replace the state held in that rel.
                if (relImpl != null && LOGGER.isInfoEnabled()) {
                    LOGGER.info("would have overwritten rel at this point..");
                }
            }
            if (relImpl == null) {
                relImpl = new RelImpl<>(bo, relInfo);
            }
            if (isMultipleFieldObject(relField)) {
                relField.set(bo, relImpl);
            } else {
                // instantiateRel sends only annotated fields here. Any other caller passing a
                // field with neither annotation group is rejected with IllegalArgumentException.
                if (!isSingleFieldObject(relField)) {
                    throw new IllegalArgumentException("unexpected rel annotation type!");
                }
                // single valued rels are kept in the owner's map, not in the field
                try {
                    // The map is keyed by relImpl.getName(), the name from RelInformation. Any
                    // failure here, including a null map, is printed and rethrown as
                    // IllegalArgumentException.
                    Map<String, RelImpl> ownerOneRelsMap = BusinessEntityInternal.getOneRelsMap(bo);
                    ownerOneRelsMap.put(relImpl.getName(), relImpl);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new IllegalArgumentException("unexpected trying to set oneRels member", t);
                }
            }
            relValue = relImpl;
        }
        return relValue;
    }
    
	/**
	 * REL::getRelType
	 * Return type of identifier
	 * @return byte indicating singled- or mutli-valued type  
	 */
    @Override
    public byte getType() {
        // Type and side values come straight from relInfo. getOtherSideRel and setBoLiteralFlag
        // compare the rel type with RelInformation.AGGREGATION to decide the aggregator checks and
        // the literal flag.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getType(), return="+relInfo.getRelType());
        }
        return relInfo.getRelType();
    }
    
    /**
     * REL::getSide
     * Return side of the relationship in question
     * @return indicating from or to
     */
    @Override
    public byte getSide() {
    	// The side is TO or FROM for a valid rel; thisSideRole, otherSideRole and checkObjectType
    	// throw REL_SIDE_INVALID for any other value.
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getSide(), return="+relInfo.getSide());
        }
        return relInfo.getSide();
    }
    
    /**
     * REL::getOtherSide
     * Return side of other object in relationship
     * @return indicating other side from or to
     */
    @Override
    public byte getOtherSide() {
    	// verfiyBoType uses this value to check the class of every BO being added.
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info("<<getOtherSide(), return="+relInfo.getOtherSide());
        }
        return relInfo.getOtherSide();
    }
    
    /**
     * REL::getFrom
     * Returns the from role
     * @return From role as String
     */
    @Override
    public String getFromRole() {
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info("<<getFromRole(), return="+relInfo.getFromRole());
        }
        return relInfo.getFromRole();
    }
    
    /**
     * REL::getTo
     * Returns the To role
     * @return To role as String
     */
    @Override
    public String getToRole() {
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info("<<getToRole(), return="+relInfo.getToRole());
        }
        return relInfo.getToRole();
    }
    
	// client relationship (TARel) methods 
    
	// Modifier Methods
	
 	/**
	 * REL::addAll
	 * Add each item in collection to relationship
	 */
	@Override
	public boolean addAll(Collection col) {
    	// Adds elements one at a time through add(E), so elements already in the rel by oid are
    	// skipped rather than refused. An element that fails a check throws after the earlier ones
    	// have been added. Returns true whenever it returns at all, including for an empty
    	// collection.
    	logAddAll(col);
        // The iterator itself is handed to getBoReference, which calls next(), so the loop header
        // must not advance it.
        for (Iterator element = col.iterator(); element.hasNext();) {
            final TaBusinessEntity boRef = getBoReference(element);
            add((E) boRef);	
		}
        return true;
    }
    
	//Get Bo reference for 'element' entry.
	private TaBusinessEntity getBoReference(final Iterator element) {
        // Accepts a BusinessEntity, converted with ref(), or a BusinessEntityRef. Any other
        // element type ends in REL_ADD_INCOMPATIBLE_CLASS naming the element's class.
        final Object obj = element.next();
        TaBusinessEntity boRef = null;

        try {
            boRef = getRef(obj);
        } catch (final ClassCastException e) {
            throw new RelException(this,
                new LocalizedMessage("REL_ADD_INCOMPATIBLE_CLASS",
                    obj.getClass().toString()));
        }
        return boRef;
    }
    
	/**
	 * REL::add
	 * Add object to relationship - wrapper for full add method
	 * @param bo - object to be added
	 * @param ifContained - boolean to decide if exception
	 * @return True on successful completion
	 */
	@Override
	public boolean add(final E bo, final boolean ifContained) {
		// Unlike add(E), no contains pre-check is made, so a BO already in current is refused by
		// verifyBoNotInCurrent with REL_OBJ_ALREADY_IN_REL. Store reads are not allowed, and the
		// change is recorded in additions and offered to the validation scope.
		return this.add(bo, ifContained, false, true, true);
	}
	
	/**
	 * REL::add
	 * Add object to relationship - wrapper for full add method
	 * @param bo - object to be added
	 * @return True on successful completion
	 */
	@Override
	public boolean add(final E bo) {
		// Returns false and changes nothing when a BO with the same oid is already in current.
		// Otherwise it runs the full add with propagation, tracking and validation switched on.
		if (!contains(bo)) {
			return add(bo, true, false, true, true);
		} else {
			return false;
		}
	}

	@Override
	public boolean add(final E bo, final boolean exceptionIfContained,
			 final boolean readIfNeedToRead, final boolean updateAdditions, boolean candidateForValidationStack) {
		
		// Forwards to the full add with propagation switched on.
		return add(bo, true, exceptionIfContained, readIfNeedToRead, updateAdditions, candidateForValidationStack);
	}

	/**
	 * REL::add
	 * Add object to relationship - full add method
	 * @param bo - object to add
	 * @param propagate - boolean to determine if propagation to other side
	 * @param exceptionIfContained - boolean to decide if exception
	 * @param readIfNeedToRead - decide if to read if need to read
	 * @param updateAdditions - decide if to update additions
	 * @param candidateForValidationStack - decide if to add to the validation scope
	 * @return True on successful completion
	 */
	public boolean add(final E bo, final boolean propagate,
            final boolean exceptionIfContained, final boolean readIfNeedToRead,
            final boolean updateAdditions, boolean candidateForValidationStack) { 
        // The order below matters. Identity, self and type checks come first, then
        // getOtherSideRel's state changes and cardinality checks. After those come additions, the
        // optional store check, current, the inverse add, the literal flag and validation.
        logAdd(bo, propagate, exceptionIfContained, readIfNeedToRead,
            updateAdditions);
        
        // Entries in current, additions and deletions are BusinessEntityRef objects, so the BO is
        // converted first and every later check works on the ref.
        final BusinessEntityRef boRef = getRef(bo);

		// A ref already in current, as judged by the ref's equals, is refused with
		// REL_OBJ_ALREADY_IN_REL before any state changes.
		verifyBoNotInCurrent(boRef);
        // Also throws REL_OWNER_IS_NULL for a rel without an owner, such as a clone that has not
        // been given one.
        final boolean relToSelf = isRelToSelf(boRef);
        // The added BO must belong to the other end's class or a subclass of it.
        verfiyBoType(boRef);
		// Returns null when propagate is false, when updateAdditions is false, for a rel to self,
		// or when no traversable inverse exists. In those cases nothing is repeated on the other
		// BO.
		RelImpl relOtherSide = 
			getOtherSideRel(propagate, readIfNeedToRead, updateAdditions, boRef, relToSelf);
		// Re-adding a BO that is pending deletion only takes it out of deletions, so a remove
		// followed by an add leaves no pending change.
		addToAdditions(updateAdditions, boRef);
		// The store check runs only for propagated, tracked adds whose ref really landed in
		// additions. A BO whose pending deletion was just cancelled is therefore not checked
		// again.
		if (propagate && updateAdditions && additions.contains(boRef)) {
			try {
				verifyBoNotInRel(readIfNeedToRead, boRef, relOtherSide);
			} catch (RelException e) {
				additions.remove(boRef);
				throw e;
			}
        }
        // The BO enters current only after every cardinality, aggregator and store check has
        // passed, so a thrown RelException leaves current unchanged; a BO the store check refuses
        // is taken out of additions again.
        addToCurrent(boRef); 
		// Untracked adds, such as the one resetAndAdd makes while loading, mark current as
		// unsorted. getOid then sorts current by the refs' natural order before its next indexed
		// lookup.
		if (!updateAdditions) {
			this.needToSort = true;
		}
	    // The inverse add passes propagate false, so it skips the checks and persistent-state work
	    // done here and does not call back into this rel.
	    if (propagate && !relToSelf && relOtherSide != null) {
	    	addToOtherSide(exceptionIfContained, readIfNeedToRead,
					updateAdditions, candidateForValidationStack, relOtherSide);
	    	
		}
	    
	    // For AGGREGATION rels the added BO is marked literal; removeInternal clears the mark
	    // again unless the removal comes from clear.
	    setBoLiteralFlag(boRef, true);
	    
	    // Only tracked adds enter the validation scope. set(E) passes false here and adds the BO
	    // to the scope itself afterwards.
	    if (candidateForValidationStack && updateAdditions) {
	    	addToValidationStack(bo);
	    }
	    return true;
	}

	/**
	 * REL::add
	 * Add object to relationship
	 * @param oid - oid of object to add
	 * @param exceptionIfContained - boolean to decide if exception
	 * @param readIfNeedToRead - boolean to decide if read if need to read
	 * @param updateAdditions - decide whether to update additions
	 */
	@Override
	public void add(final Oid oid, final boolean exceptionIfContained,
			final boolean readIfNeedToRead, final boolean updateAdditions) {
		// Materializes the BO for the oid in the session context and adds it with propagation and
		// validation on. If a BO with that oid is already present, it only logs at debug and
		// returns. A TaException raised in this block is logged and rethrown as RelException
		// REL_ADD_ERROR, carrying the oid and this rel.
		try {
			TaBusinessEntity bo = Factory.createInSessionBOContext(oid);
			if (!this.contains((E) bo)) {
				add((E) bo, true, exceptionIfContained, readIfNeedToRead,
						updateAdditions, true);
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("BO already in Rel due to another thread, "	+
							"so not adding BO with oid - "+oid+" to Rel "+this+
						", Call Stack:" + LogUtils.getMethodStack());
				}
			}
		} catch (TaException e) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("RelImpl add error", e);
			}
			Object[] info = { oid, this };
			throw new RelException(this, e, new LocalizedMessage("REL_ADD_ERROR", info));
		}
	}
	
	// REL::add helper methods
	
	private void verifyBoNotInCurrent(final BusinessEntityRef boRef) {
        // This check is reached directly by the five- and six-argument adds, which do not filter
        // by oid first the way add(E) does.
        if (current.contains(boRef)) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Object - "+boRef.getOid()+" already in rel "
                    + this);
            }
            Object[] extraInfo = { boRef.getOid(), thisSideRole(),
                otherSideRole() };
            throw new RelException(this,
                new LocalizedMessage("REL_OBJ_ALREADY_IN_REL", extraInfo));
        }
	}

	private boolean isRelToSelf(final BusinessEntityRef boRef) {

        // Both add and removeInternal need the owner for self detection and propagation, so a rel
        // without one fails here with REL_OWNER_IS_NULL.
        if (owner == null) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("RelImpl owner is null - "+this);
            }
            String[] extraInfo = { thisSideRole(), otherSideRole() };
            throw new RelException(this,
                new LocalizedMessage("REL_OWNER_IS_NULL", extraInfo));
        }
        // Adding the owner to its own rel is allowed but logged as a warning. The true result
        // later stops workspace registration and the inverse add.
        if (owner.oid.equals(boRef.getOid())) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Warning - adding owner [" + owner.getOid()
                        + "] to rel [" + thisSideRole() + "]");
            }
            return true;
        }
        return false;
	}

	private void verfiyBoType(final BusinessEntityRef boRef) {
        // The other side decides the expected class. For a FROM rel the to class is checked, and a
        // class id of 0 accepts any BO.
        if (!checkObjectType(boRef, getOtherSide())) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("RelImpl incompatible class to add - "
                    + boRef.getClass() + " to rel: " + this);
            }
            throw new RelException(this, new LocalizedMessage(
                "REL_ADD_INCOMPATIBLE_CLASS", boRef.getClass()));
        }
	}
	
	private RelImpl getOtherSideRel(final boolean propagate,
			final boolean readIfNeedToRead, final boolean updateAdditions,
			final BusinessEntityRef boRef, final boolean relToSelf) {

		RelImpl relOtherSide = null;
        // Cardinality and aggregator checks run only for propagated adds, so the inverse add
        // issued through addToOtherSide is not checked again on the other side.
        if (propagate) {
        	relOtherSide = changePersistentRelState(boRef, relToSelf,
                        readIfNeedToRead, updateAdditions);

            // For ONE_TO_ONE or MANY_TO_ONE this side may hold at most one BO, so a second add is
            // rejected instead of replacing the first. The check runs after
            // changePersistentRelState, so that call's side effects have already happened.
            if ((current.size() >=1) &&
                ((relInfo.getCardinality() == RelInformation.ONE_TO_ONE)
                || relInfo.getCardinality() == RelInformation.MANY_TO_ONE)) {
            	if (LOGGER.isEnabledFor(Level.ERROR)) {
            		LOGGER.error(" Attempt to add second object to rel with cardinality one: " + this);
            }
                Object[] extraInfo = { boRef.getOid(), thisSideRole(),
                    otherSideRole() };
                throw new RelException(this, new LocalizedMessage(
                    "REL_CARDINALITY_ONE", extraInfo));
            }
            
            // For ONE_TO_ONE or ONE_TO_MANY the other side holds at most one BO, so its existing entry is
            // removed without propagation before the owner is added there. The size is only read
            // from the store when the caller allows it.
            if ((!relToSelf) && (relOtherSide != null)) {
                // Both sizes leave out partition-restricted entries when partitioning is on.
                // size() may read entries through readForPartitionCheck to decide this;
                // sizeNoRead() does not.
                final int otherSideSize = readIfNeedToRead
                        ? relOtherSide.size() : relOtherSide.sizeNoRead();
                if ((otherSideSize >= 1)
                        && ((relInfo.getCardinality() == RelInformation.ONE_TO_ONE)
                                || relInfo.getCardinality() == RelInformation.ONE_TO_MANY)) {
                    // Clearing with propagation removes the other BO's current partner from its
                    // rel and that BO from the partner's rel. For example, moving B from C to
                    // owner A first drops C from B's rel and B from C's rel. A non-null
                    // relOtherSide implies updateAdditions is true, so these removals are recorded
                    // in deletions.
                    relOtherSide.clear(true, false, readIfNeedToRead,
                    		updateAdditions);
                }
            }
            
            // A BO may have only one aggregator. If the other side is an AGGREGATION and this owner
            // already has an aggregator, the add is refused.
            if (relOtherSide != null) {
                if ((relOtherSide.getType() == RelInformation.AGGREGATION)
                        && (getOwnerBoImpl().getAggregator() != null)) {
                    Object[] extraInfo = { relOtherSide.getOwner().getOid(),
                        getOwner().getOid() };
                    throw new RelException(this, new LocalizedMessage(
                        "REL_ADD_MORE_THAN_1_AGGREGATOR", extraInfo));
                }
			}
        	
        	// the same check based on this side's rel type
        	if (relInfo != null &&
        			relOtherSide != null &&
        			relInfo.getRelType() == RelInformation.AGGREGATION &&
        			relOtherSide.getOwnerBoImpl().getAggregator() != null) {
        		Object[] extraInfo =
                {
                    getOwner().getOid(),
                    relOtherSide.getOwner().getOid() };
                throw new RelException(this, new LocalizedMessage(
                    "REL_ADD_MORE_THAN_1_AGGREGATOR", extraInfo));
        	}
		}
        return relOtherSide;
	}
	
	/**
	 * The raw Set cast lets the ref be stored in a set typed by E.
	 */
	private void addToAdditions(final boolean updateAdditions,
			final BusinessEntityRef boRef) {
		if (updateAdditions) {
        	boolean removed = deletions.remove(boRef);
            if (!removed) {
            	((Set) additions).add(boRef);
            }
        }
	}
	
	private void verifyBoNotInRel(final boolean readIfNeedToRead,
			final BusinessEntityRef boRef, final RelImpl relOtherSide) {
	    // Decides whether the persistent store must confirm the add. No query is made when this
	    // rel is read and either the other rel is read too or reads were allowed. Otherwise, two
	    // persistent ends with a cardinality other than ONE_TO_ONE query, and a single persistent
	    // end defers to isRelCheckRequired. Example: needToRead true, both ends persistent and
	    // MANY_TO_ONE gives a check. The same case with ONE_TO_ONE reaches isRelCheckRequired,
	    // which returns false for two persistent ends.
	    boolean doRelCheck = false;
        final boolean isOwnerPersistent = owner.isPersistent();
        final boolean isBoRefPersistent = boRef.isPersistent();
        final byte cardinality = getCardinality();
        if (!needToRead && ((relOtherSide != null && !relOtherSide.isNeedToRead())
                || readIfNeedToRead)) {
            doRelCheck = false;
        } else if (isOwnerPersistent && isBoRefPersistent
                && cardinality != RelInformation.ONE_TO_ONE) {
            doRelCheck = true;
        } else if (isOwnerPersistent || isBoRefPersistent) {
            doRelCheck = isRelCheckRequired(cardinality, getSide(),
                    isOwnerPersistent, isBoRefPersistent);
        }
        
        if (doRelCheck) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Check the Rel allows this addition");
            }
            
            // check the persistent store that the addition is allowed
            // by the rel specification
            final OidHolder oidOneSideHolder = new OidHolder();
            // isBoeInRel reports whether the store already links the BO through this rel. It also
            // fills the holder with the oid of the BO currently on the one side.
            final boolean isInRel = PersistenceUtils.isBoeInRel(this, boRef,
                oidOneSideHolder);

            final Oid oidOneSide = oidOneSideHolder.getValue();
            if (isInRel) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("Object - " + boRef.getOid()
                            + " already in rel " + this);
                }
                Object[] extraInfo =
                {
                    boRef.getOid(),
                    thisSideRole(),
                    otherSideRole() };
                throw new RelException(this, new LocalizedMessage(
                    "REL_OBJ_ALREADY_IN_REL", extraInfo));
            } else if (oidOneSide.getClassId() != 0
                    && oidOneSide.indexId != 0) {
                // the BO already on the one side is allowed only if it is pending deletion
                boolean isInDeletions = false;
                // A linear scan of deletions, comparing oids.
                final Iterator delIterator = this.deletions.iterator();
                while (!isInDeletions && delIterator.hasNext()) {
                    if (((TaBusinessEntity) (delIterator.next())).getOid().equals(oidOneSide)) {
                        isInDeletions = true;
                    }                        
                }
                if (!isInDeletions) {
                    Object[] extraInfo = { boRef.getOid(), thisSideRole(),
                        otherSideRole() };

                    final RelException rex =
                            new RelException(this,
                                new LocalizedMessage(
                                    "REL_CARDINALITY_ONE", extraInfo));
                    LOGGER.error("Tried to add BO with oid: "
                            + boRef.getOid()
                            + ", but already on the ONE side is the BO with oid: "
                            + oidOneSide, rex);
                    throw rex;
                }
		    }
	    }   
	}
	
	/**
	 * Entries are appended at the end, and this rel becomes a delete listener of the BO so
	 * boDelete can drop the ref if the BO is deleted. The returned value is not read by add.
	 */
	private boolean addToCurrent(final BusinessEntityRef boRef) {
        ((List) current).add(boRef);
		boRef.boImpl.addBODeleteListener(this);
		return true;
	}
	
	private void addToOtherSide(final boolean exceptionIfContained,
			final boolean readIfNeedToRead, final boolean updateAdditions,
			final boolean candidateForValidationStack, final RelImpl relOtherSide) {

		if (LOGGER.isInfoEnabled()) {
            LOGGER.info("propagate add to relOtherSide= " + relOtherSide);
        }
		// The other rel is asked first, by the owner's oid, so an existing inverse entry does not
		// make the propagated add throw REL_OBJ_ALREADY_IN_REL.
		if (!relOtherSide.contains(owner)) {
	    	// getOwner() hands over the owner's ref, so the other rel stores refs as this side
	    	// does.
	    	relOtherSide.add(getOwner(), false, exceptionIfContained, readIfNeedToRead,
							 updateAdditions, candidateForValidationStack);
	    }
	}
	
	private void setBoLiteralFlag(final BusinessEntityRef boRef,
			final boolean literalValue) {

		// Only AGGREGATION rels touch the literal flag. A BOException from setLiteral is logged
		// and rethrown as REL_LITERAL_ERROR with the oid text, or an empty string when the ref has
		// no oid.
		if (relInfo.getRelType() == RelInformation.AGGREGATION) {
	    	try {
				boRef.getBoImpl().setLiteral(literalValue);
	    	} catch (BOException e) {
	    		if (LOGGER.isEnabledFor(Level.ERROR))
					LOGGER.error("RelImpl error setting BO as literal", e);
	    		throw new RelException(this, e,
					new LocalizedMessage("REL_LITERAL_ERROR",
							boRef.getOid()!=null ? boRef.getOid().toString() : ""));
	    	}
	    }
	}
	
    /**
     * Works only inside a transaction and only when bo is a BusinessEntity instance. The BO uses
     * the one-argument addToValidationScope in NEW_STANDALONE and OLD_STANDALONE modes, and the
     * form with a second argument of false in every other mode.
     */
    private void addToValidationStack(E bo) {
    	//If added structurally inside a transaction, add both itself and the bo
        // that it is added to to the current transaction's stack for validation
        if (bo instanceof BusinessEntity && TransactionManager.getTransactionStackDepth() > 0) {
    		if (LOGGER.isDebugEnabled()) {
    			LOGGER.debug("Attaching " + owner + " and " + bo + 
    					" in the current transaction to be validated.");
    		}
            if (owner != null) {
                TransactionManager.addToValidationScope(owner);                    
            }
            if (TransactionMode.NEW_STANDALONE.equals(TransactionManagerInternal.getActiveTransactionMode()) ||
            		TransactionMode.OLD_STANDALONE.equals(TransactionManagerInternal.getActiveTransactionMode())) {
            	TransactionManager.addToValidationScope((BusinessEntity)bo);            
            } else {
            	TransactionManager.addToValidationScope((BusinessEntity)bo, false);
            }
    	}   
    }
    
	/**
	 * Records a deletion directly, without checking current, additions or the store and without
	 * propagation. removeInternal, by contrast, cancels a pending addition instead of recording a
	 * deletion.
	 */
	void addToDeletions(TaBusinessEntity boi) {
		BusinessEntityRef boRef = BusinessEntityUtils.getRef(boi);
		((Set) deletions).add(boRef);
	}

	/**
	 * REL::removeAll
	 * Remove collection from rel
	 * @param collection - list of objects to remove
	 * @return True on successful completion
	 */
	@Override
	@SuppressWarnings("unchecked") 
    public boolean removeAll(final Collection<?> collection) {
        // Each element is cast to TaBusinessEntity and removed through remove(E), so removal is
        // propagated and tracked. An element missing from a read rel throws REL_OBJ_NOT_IN_REL
        // after the earlier elements are already gone.
        for (Iterator i = collection.iterator(); i.hasNext();) {
            this.remove((E) (TaBusinessEntity) i.next());
        }
        return true;
    }

	/**
	 * REL::remove
	 * Remove object from rel - wrapper for full remove method
	 * @param bo - object to delete
	 * @return True on successful completion
	 */
	@Override
	public boolean remove(final E bo) {
		// Full removal with propagation and deletion tracking but no store reads. Because clearInd
		// is false, the literal flag is reset for AGGREGATION rels.
		return this.removeInternal(bo, true, true, false, true, false);
	}
	
	/**
	 * REL::remove
	 * Remove object from rel - wrapper for full remove method
	 * @param bo - object to delete
	 * @param ifContained - boolean to decide if to throw exception
	 * @return True on successful completion
	 */
	@Override
	public boolean remove(final E bo, final boolean ifContained) {
		// Same flags as remove(E), except that exceptionIfContained comes from the caller.
		return this.removeInternal(bo, true, ifContained, false, true, false);
	}
	
	/**
	 * REL::remove
	 * Remove object from rel - wrapper for full remove method
	 * @param i - index of object to remove
	 * @return object
	 */
	@Override
	public E remove(int i) {
		// Removes by position with the same flags as remove(E) and returns the removed BO.
		return remove(i, true, true, false, true, false);
	}
	
	// full remove methods 
	
	
	/**
	 * Remove on current indexed object
	 * @param  i - index of object to be removed
	 * @param  propagate - boolean to decide if to remove reverse relationship
	 * @param  exceptionIfContained - boolean to decide if exception
	 * @param  readIfNeedToRead - boolean to decide if to read, if needed
	 * @param  updateDeletions - boolean to decide if to update deletions
	 * @return object deleted
	 */
	private E remove(int i, final boolean propagate,
            final boolean exceptionIfContained, final boolean readIfNeedToRead,
            final boolean updateDeletions, final boolean clearInd) {
		logRemove(i, propagate, exceptionIfContained, readIfNeedToRead, updateDeletions);
		BusinessEntity boRef = null;
		// On an unread rel, a caller that allows reads is refused with REL_INVALID_CONDITION
		// before anything changes. clear() passes true here, so clearing a non-empty unread rel
		// throws.
		if (readIfNeedToRead && needToRead) {
			Object[] info = { "RelImpl.remove()",
							  "(readIfNeedToRead && this.needToRead)",
							  Boolean.FALSE  };
			throw new RelException(new LocalizedMessage("REL_INVALID_CONDITION", info));
		}
		// The index is applied to the raw current list with partitions ignored, unlike get(int),
		// so index 0 in clear reaches restricted entries too. getOid may sort current first when
		// needToSort is set.
		Oid relOid = getOid(i, false);
		try {
			// The BO is loaded by oid through Factory.getObject; a TaException becomes
			// REL_ERROR_GETTING_OBJECT with the oid.
			boRef = (BusinessEntity) Factory.getObject(relOid);
		} catch (TaException e) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("*Error: RelImpl error getting object- " + relOid, e);
        }
			throw new RelException(this, e, new LocalizedMessage("REL_ERROR_GETTING_OBJECT", relOid));
		}
		
		removeInternal((E)boRef, propagate, exceptionIfContained, readIfNeedToRead, updateDeletions, clearInd);

		return (E) boRef;
	}
	
	/**
	 * Core removal: optional persistent-state preparation and a membership check, then removal
	 * from current, deletion bookkeeping, the inverse removal and the literal flag reset. On an
	 * unread rel current may not hold the BO, so a propagated removal consults the store instead.
	 */
	private boolean removeInternal(final E bo,
            final boolean propagate, final boolean exceptionIfContained,
            final boolean readIfNeedToRead,
            final boolean updateDeletions, final boolean clearInd) {
		
        logRemove(bo, propagate, exceptionIfContained, readIfNeedToRead,
            updateDeletions);
		
		boolean removedSuccessfully = false;

		// Works on the ref form so equality with the entries of current, additions and deletions
		// holds.
		BusinessEntityRef boRef = getRef(bo);
		
        boolean relToSelf = false;
		if (owner == null) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("RelImpl owner is null - "+this);
			}
			String[] extraInfo = { thisSideRole(), otherSideRole() };
			throw new RelException(this, new LocalizedMessage("REL_OWNER_IS_NULL", extraInfo));
		}
		// A self-rel still updates current and the pending sets but is not removed from any
		// inverse rel.
		if (owner.oid.equals(boRef.getOid())) {
			relToSelf = true;
		}
		RelImpl relOtherSide = null;
	    if (propagate) {
	    	
            // With updateDeletions false this returns null, so untracked removals, such as those
            // made by reset, are not repeated on the other BO.
            relOtherSide = changePersistentRelState(boRef, relToSelf,
                        readIfNeedToRead, updateDeletions);
            // Only a read rel refuses a missing BO up front. On an unread rel, membership is left
            // to the store check further down.
            if (!needToRead) {
                if (!(current.contains(boRef))) {
                    if (LOGGER.isEnabledFor(Level.ERROR)) {
                        LOGGER.error("RelImpl object " + boRef.getOid()
                                + " not in rel " + this);
                    }
                    Object[] extraInfo =
                    {
                        boRef.getOid(),
                        thisSideRole(),
                        otherSideRole() };
                    throw new RelException(this, new LocalizedMessage(
                        "REL_OBJ_NOT_IN_REL", extraInfo));
                }
            }
	    	
	    }
	    // Removes the first entry equal to the ref and does nothing if none matches, as in the
	    // propagated call on an unread rel. The method reports true whenever it returns.
	    current.remove(boRef);
	    removedSuccessfully = true;
		// A BO added since the pending sets were last cleared just has its addition cancelled,
		// leaving no trace. Otherwise an unread, propagated removal asks the store whether the
		// link exists, and a BO already in deletions is refused as a second removal. Both of these
		// throws happen after the ref has left current.
		if (updateDeletions) {
            boolean inAdditions = false;
            if (additions.contains(boRef)) {
                inAdditions = true;
                additions.remove(boRef);
            }
            if (!inAdditions) {
                if (needToRead && propagate) {
                    final boolean isInRel = PersistenceUtils.isBoeInRel(
                        this, boRef, new OidHolder());
                    if (!isInRel) {
                        Object[] extraInfo = { boRef.getOid(),
                            thisSideRole(), otherSideRole() };
                        throw new RelException(this,
                            new LocalizedMessage("REL_OBJ_NOT_IN_REL",
                                extraInfo));
                    }
                } else if (deletions.contains(boRef)) {
                    Object[] extraInfo = { boRef.getOid(), thisSideRole(),
                        otherSideRole() };

                    throw new RelException(this, new LocalizedMessage(
                        "REL_OBJ_NOT_IN_REL", extraInfo));
                }

                // Only refs with a persistent oid are recorded in deletions; a transient one
                // leaves current without a pending entry.
                if (boRef.getOid().isPersistent()) {
                    ((Set) deletions).add(boRef);
                }
            }
        }

        // The inverse removal passes the owner's ref with propagate false and the caller's
        // remaining flags. The other rel therefore updates its own current and deletions but does
        // not call back.
        if (!relToSelf && propagate) {
            if (relOtherSide != null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("propagate remove to relOtherSide= "
                            + relOtherSide);
                }
                relOtherSide.removeInternal(
                	getOwner(), false,
                	exceptionIfContained, readIfNeedToRead,
                	updateDeletions, clearInd);
            }
        }
	    
		// clear passes clearInd true, so clearing leaves the literal flag of aggregated BOs
		// unchanged, while single removals reset it.
		if (!clearInd) setBoLiteralFlag(boRef, false);
		
		return removedSuccessfully;

	}
    
    /**
     * REL::get
     * retrieve item referenced by index
     * @param i - index of the item
     */
	@Override
	public E get(int i) {
		// The index counts only partition-visible entries when partitioning is enabled.
		return this.get(i, true);
	}
	
	@Override
	public E get(int i, boolean respectPartitions) {
		// Resolves the oid at the index through getOid and returns the BO that Factory.getObject
		// yields for it; a TaException becomes REL_INDEX_ERROR with the index. An index at or past
		// the visible size throws REL_OVERFLOW from getOid instead.
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>get(int i=" + i + ")");
        }
        TaBusinessEntity bo = null;

        try {
            bo = Factory.getObject(getOid(i, respectPartitions));
            return (E) bo;
        } catch (final TaException e) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("**Error: RelImpl index(" + i
                        + ") error - " + this, e);
            }
            throw new RelException(this, e, new LocalizedMessage(
                    "REL_INDEX_ERROR", new Integer(i)));
        }

	}

	@Override
	public Oid getOid(int i, boolean respectPartitions) {
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getOid(int i=" + i + ")");
        }
		// The bound is the partition-aware size, while the message reports current.size() - 1. For
		// example, with three entries of which one is restricted, getOid(2) throws REL_OVERFLOW
		// with 2 and 2.
		if (i >= this.size(respectPartitions)) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("**Error: RelImpl overflow - getOid(" + i + ") - rel:"
                    + this);
            }
            Object[] info = new Object[2];
            info[0] = new Integer(i);
            info[1] = new Integer((current.size()) - 1);
            throw new RelException(this, new LocalizedMessage("REL_OVERFLOW", info));
        }

        // The entries are sorted in place by the refs' natural order, which they must provide,
        // before any index is resolved, so positions refer to the sorted order.
        if (needToSort) {
            Collections.sort(current);
            needToSort = false;
        }
        return getOidFromCurrent(i, respectPartitions);
	}
	
	/**
	 * With partitioning on and respected, the index counts visible entries only: for [A, B
	 * restricted, C], index 1 skips B and yields C. With it off, the raw list position is used. No
	 * entries are read here, so the restricted flags are those left by the size call in getOid.
	 */
	private Oid getOidFromCurrent(int i, boolean respectPartitions) {
		Oid oid = null;
		if ((PartitionFacade.isPartitioningEnabled()) && respectPartitions) {
			int j = 0;
			for (TaBusinessEntity item : current) {
				if (getImpl(item).isPartitionRestricted()) {
					continue;
				}
				if (i == j) {
					oid = item.getOid();
					break;
				}
				j++;
			}
		} else {
			oid = current.get(i).getOid();
		}
		return oid;
	}
    
	@Override
	public Oid getOid(int i) {
		return this.getOid(i, true);
	}
	
    /**
     * REL::size
     * determine size of relationship
     * @return  int indicating size
     */
    @Override
    public int sizeRead(final boolean readObjects) {
    	// Valid only on a read rel, since needToRead makes it throw REL_INVALID_CONDITION.
    	// Otherwise it returns the partition-aware size(), and the readObjects argument is only
    	// logged.
    	logSizeRead(readObjects);
        
        if (needToRead) {
			Object[] info = { "RelImpl.size(boolean readObjects)", 
							  "(this.needToRead)",
							  Boolean.FALSE  };
			throw new RelException(new LocalizedMessage("REL_INVALID_CONDITION", info));
        }
        int size = size();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<size(boolean readObjects=" + readObjects
                    + "), return=" + size);
        }
        return size;
    }

	/**
	 * determine size of relationship
	 * @return  int indicating size
	 */
	@Override
	public int size() {
		return this.size(true);
	}
	
	@Override
	public int size(boolean respectPartitions) {
		// Restricted entries are subtracted only when the list is non-empty, the caller respects
		// partitions and partitioning is on. For example, 5 entries with 2 restricted give 3.
		int size = current.size();
		if (size > 0 && respectPartitions && PartitionFacade.isPartitioningEnabled()) {
			size -= getPartitionRestrictedCount();
		}
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>size(), return=" + size);
        }
		return size;
	}
      
	int getPartitionRestrictedCount() {
		// Reads entries that need it before looking at their restricted flag, unlike the count
		// used by sizeNoRead.
		return getPartitionRestrictedCountInternal(true);
	}
	
	private int getPartitionRestrictedCountInternal(boolean readIfNeedToRead) {
		// Counts entries whose business entity reports isPartitionRestricted. With
		// readIfNeedToRead true, each entry first goes through readForPartitionCheck, which may
		// read it from the store.
		int count = 0;
		for (TaBusinessEntity item : current) {
			if (readIfNeedToRead) {
				readForPartitionCheck(item);
			}
			if (getImpl(item).isPartitionRestricted()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * determine size of relationship with no extra db access
	 * @return  int indicating size
	 */
	@Override
	public int sizeNoRead() {
		return this.sizeNoRead(true);
	}
	
	public int sizeNoRead(boolean respectPartitions) {
		// Same arithmetic as size(boolean), but restricted entries are counted without calling
		// readForPartitionCheck.
		int size = current.size();
		if (size > 0 && respectPartitions && PartitionFacade.isPartitioningEnabled()) {
			size -= getPartitionRestrictedCountInternal(false);
		}
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<sizeNoRead(), return=" + size);
        }
		return size;
	}
	
	/**
	 * REL::isEmpty
	 * check whether empty or not
	 * @return boolean indicating empty or not
	 */
	@Override
	public boolean isEmpty() {
		return isEmpty(true);
	}
	
	@Override
	public boolean isEmpty(boolean respectPartitions) {
		boolean isEmpty;
		// With partitions respected, a rel whose entries are all restricted counts as empty.
		// containsUnrestricted reads entries one by one and stops at the first visible one.
		if (respectPartitions && PartitionFacade.isPartitioningEnabled()) {
			isEmpty = current.isEmpty() || !containsUnrestricted();
		} else {
			isEmpty = current.isEmpty();
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isEmpty(), respectPartitions=" + respectPartitions + ", return=" + isEmpty);
		}
		return isEmpty;
	}
	
	private boolean containsUnrestricted() {
		for (TaBusinessEntity item : current) {
			readForPartitionCheck(item);
			if (!getImpl(item).isPartitionRestricted()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A BO is read only when the foreign key sits on this side of a ONE_TO_ONE or MANY_TO_ONE
	 * rel. A BO that partitioning blocks from reading is left as it is.
	 */
	private void readForPartitionCheck(TaBusinessEntity be) {
		// Reads happen only for BOs still needing a read while partitioning is on. A
		// NoSuchPersistentObjectDuePartitionException is logged and swallowed, leaving the BO
		// unread; other exceptions from Workspace.read propagate.
		if (be.isNeedToRead() && PartitionFacade.isPartitioningEnabled()) {
			RelInformation relInfo = getRelInformation();
			byte card = relInfo.getCardinality();
			if ((card == RelInformation.ONE_TO_ONE || card == RelInformation.MANY_TO_ONE)
					&& relInfo.isForeignKeyStoredThisSide()) {
				try {
					Workspace.read(be);
				} catch (NoSuchPersistentObjectDuePartitionException e) {
					// not a problem - unable to read bo
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("<<lockedReadForPartitionCheck be.oid=" 
								+ be.getOid() + "), Business Entity not read due to partition exception", e);
					}
				}
			}
		}
	}

	/**
     * REL::contains
     * Check if rel contains business entity
     * @param boRef - ref of object to be checked
	 * @return boolean indicating whether found or not
	 */
    @Override
    public boolean contains(E boRef) {
        boolean contains = false;
        // A null argument is reported as not contained.
        if (boRef == null) {
            contains = false;
        } else {
            // Matching is by oid, so a different instance or ref with the same oid counts as
            // contained.
            contains = contains(boRef.getOid());
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<contains(BusinessEntity boRef.oid="
                    + (boRef != null ? boRef.getOid() : null) + "), return=" + contains);
        }
        return contains;
	}

    /**
     * REL::contains
     * Check if rel contains business entity
     * @param oid - oid of object to be checked
	 * @return boolean indicating whether found or not
	 */
    @Override
    public boolean contains(final Oid oid) {
        boolean contains = false;
        // A linear scan of current comparing oids with partition restrictions ignored, so a
        // restricted entry is still reported as contained. A null oid gives false.
        if (oid != null) {
            for (final Iterator i = current.iterator(); i.hasNext();) {
                final Oid nextOid = ((TaBusinessEntity) (i.next())).getOid();
                if (oid.equals(nextOid)) {
                    contains = true;
                    break;
                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<contains(Oid oid=" + oid + "), return=" + contains);
        }
        return contains;
	}

	/**
	 * REL::clear
	 * Remove all items in current
	 */
    @Override
    public void clear() {
        // Removes every entry with propagation and deletion tracking. Reads are allowed, so a
        // non-empty unread rel throws REL_INVALID_CONDITION from the first removal.
        this.clear(true, true, true, true);
    }
    
    private void clear(boolean propagate, final boolean exceptionIfContained, 
    		final boolean readIfNeedToRead, final boolean updateDeletions) {
    	logClear(exceptionIfContained, readIfNeedToRead, updateDeletions);
		// Each pass removes raw index 0, so partition-restricted entries go too, and clearInd true
		// keeps the literal flags of aggregated BOs.
		while (current.size() > 0) {
	    	remove(0, propagate, exceptionIfContained, readIfNeedToRead, updateDeletions, true);
	    }
	}
	
	/**
	 * REL::reset
	 * Reset whole rel - wrapper for full reset
	 */
    @Override
    public void reset() {
        this.reset(true);
	}
	
    @Override
    public void reset(final boolean clearAdditionsDeletions) {
    	logReset(clearAdditionsDeletions);
		// Empties current without recording deletions or reading. updateDeletions false also makes
		// changePersistentRelState return null, so the removals are not repeated on other BOs.
		// Pending additions and deletions survive unless clearAdditionsDeletions is true.
		clear(true, false, false, false);
		if (clearAdditionsDeletions) {
			this.clearAdditionsAndDeletions();
        }
    }

	/**
	 * REL::set
	 * Clear rel and set to Bo
	 * @param boRef - business entity to add
	 */
    @Override
    public void set(final E boRef) {
    	logSet(boRef);
		// Clears with tracking and propagation, then adds with store reads allowed but with the
		// validation flag off. The BO is put in the validation scope by the following call
		// instead.
		clear();
		add(boRef, true, true, true, false);
		addToValidationStack(boRef);
    }

	/**
	 * REL::set
	 * Clear rel and set to collection
	 * @param col - business entity list to add
	 */
    @Override
    public void set(final Collection<? extends E> col) {
    	logSet(col);
		// Clears, then calls addAll, whose add(E) skips by oid any duplicates inside the
		// collection.
		clear();
		addAll(col);
    }
	
	/**
	 * REL::getAdditions
	 * Get copy of additions
	 * @return additions
	 */
    @Override
    public Set<E> getAdditions() {
        // Returns the pending additions as BusinessEntity objects rather than refs. The set is
        // wrapped by CollectionFactory.newImmutableSet, each entry is unwrapped through getBoImpl,
        // and the result is collected into another immutable set.
        Set<E> locAdditions = CollectionFactory.newImmutableSet(additions);

        Function<TaBusinessEntity, TaBusinessEntity> toBoImpls = new Function<TaBusinessEntity, TaBusinessEntity>() {
            @Override
            public TaBusinessEntity apply(TaBusinessEntity be) {
                return (be instanceof BusinessEntityRef) ? ((BusinessEntityRef)be).getBoImpl() : ((BusinessEntity)be);
            }
        };
        Iterable<TaBusinessEntity> additionsIterable = Iterables.transform(locAdditions, toBoImpls);
        // Iterables.transform is lazy, so the unwrapping happens while this second set is built
        // from the iterator.
        Set<E> immutAdditions = CollectionFactory.newImmutableSet((Iterator) additionsIterable.iterator());

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getAdditions(), return=" + immutAdditions);
        }
		return immutAdditions;
	}
	
	/**
	 * REL::getDeletions
	 * Get copy of deletions
	 * @return deletions
	 */
    @Override
    public Set<E> getDeletions() {
        // Same unwrapping as getAdditions, applied to deletions.
        Set<E> locDeletions = CollectionFactory.newImmutableSet(deletions);

        Function<TaBusinessEntity, TaBusinessEntity> toBoImpls = new Function<TaBusinessEntity, TaBusinessEntity>() {
            @Override
            public TaBusinessEntity apply(TaBusinessEntity be) {
                return (be instanceof BusinessEntityRef) ? ((BusinessEntityRef)be).getBoImpl() : ((BusinessEntity)be);
            }
        };
        Iterable<TaBusinessEntity> deletionsIterable = Iterables.transform(locDeletions, toBoImpls);
        Set<E> immutDeletions = CollectionFactory.newImmutableSet((Iterator) deletionsIterable.iterator());

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getDeletions(), return=" + immutDeletions);
        }
        return immutDeletions;
	}
	
	/*
	 * REL::getCurrent
	 * Get immutable current 
	 * @return immutable list 
	 */
    private List<E> getImmutableCurrent() {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getCurrent(), return=" + current);
        }
    	// Unlike getAdditions and getDeletions, the entries stay as refs.
    	return CollectionFactory.newImmutableList(current);
    }

	/**
	 * REL::clearAdditionsAndDeletions
	 * clear additions and deletions
	 */
    @Override
    public void clearAdditionsAndDeletions() {
        // A null workspace makes both workspace checks pass, so the pending changes are cleared on
        // this side and on the inverse rels.
        this.clearAdditionsAndDeletions(null);
    }
    
	/**
	 * REL::clearAdditionsAndDeletions
	 * clear additions and deletions
	 */
    @Override
    public void clearAdditionsAndDeletions(WorkspaceClientImpl workspaceClientImpl) {
        logClearAdditionsAndDeletions();
        TaBusinessEntity boRef = null;
        TaRel otherSideRel;
        // For each pending addition, the rel the added BO holds for the inverse role forgets this
        // owner's addition too. This is skipped when the BO is bound to a workspace other than the
        // given one. This side's additions are then dropped unless the owner itself belongs to
        // another workspace.
        for (final Iterator additionsIterator = additions.iterator(); 
                additionsIterator.hasNext();) {
            boRef = (TaBusinessEntity) additionsIterator.next();
            otherSideRel = null;
            // Entries may be business entities or refs. A ref is unwrapped before
            // BusinessEntityInternal.getBoImpl, while the deletions loop below passes its entries
            // straight through.
            if (boRef instanceof BusinessEntity) {
                otherSideRel =
                    otherSideRel(BusinessEntityInternal.getBoImpl(boRef));
            } else {
                otherSideRel =
                    otherSideRel(BusinessEntityInternal.getBoImpl(((BusinessEntityRef) boRef)
                        .getBoImpl()));
            }
            if (clearAdditionsAndDeletionsWSCheck(workspaceClientImpl,
                "Addition", otherSideRel, boRef)) {
                // otherSideRel returns null for a rel with no other end or a non-traversable
                // inverse, leaving nothing to clear there.
                if (otherSideRel != null) {
                    ((RelImpl) otherSideRel).removeFromAdditions(owner);
                }
            }
            
        }
        if (clearingOwnerAdditionsAndDeletionsWSCheck(workspaceClientImpl,
            "additions", this, owner)) {
            additions.clear();
        }
        // Deletions follow the same pattern as additions, including the workspace checks on each
        // BO and on the owner.
        for (final Iterator deletionsIterator = deletions.iterator(); 
                deletionsIterator.hasNext();) {
            boRef = (TaBusinessEntity) deletionsIterator.next();
            otherSideRel = otherSideRel(BusinessEntityInternal.getBoImpl(boRef));
            if (clearAdditionsAndDeletionsWSCheck(workspaceClientImpl,
                "Deletion", otherSideRel, boRef)) {
                if (otherSideRel != null) {
                    ((RelImpl) otherSideRel).removeFromDeletions(owner);
                }
            } 
        }
        if (clearingOwnerAdditionsAndDeletionsWSCheck(workspaceClientImpl,
            "deletes", this, owner)) {
            deletions.clear();
        }
    }
    
	//REL::removeAddition
    private boolean removeFromAdditions(BusinessEntity bo) {
    	// The BO is turned into a ref with ref() so it matches the set entries. Returns whether
    	// something was removed; a ref that cannot be created becomes BO_CANNOT_CREATE_BOREF.
    	this.logRemoveFromAdditions(bo);
    	try {
			BusinessEntityRef boeRef = bo.ref();
			return additions.remove(boeRef);
		} catch (TaException e) {
			throw new RelException(e, new LocalizedMessage("BO_CANNOT_CREATE_BOREF"));
		}
	}
	
	//REL::removeDeletion
    private boolean removeFromDeletions(BusinessEntity bo) {
    	// Mirror of removeFromAdditions for the deletions set.
    	this.logRemoveFromDeletions(bo);
    	try {
			BusinessEntityRef boeRef = bo.ref();
			return deletions.remove(boeRef);
		} catch (TaException e) {
			throw new RelException(e, new LocalizedMessage("BO_CANNOT_CREATE_BOREF"));
		}
	}
	
	
    /**
     * Returns false with a warning only when a workspace is given and the owner's workspace is set
     * and differs from it.
     */
    private boolean clearingOwnerAdditionsAndDeletionsWSCheck(
            WorkspaceClientImpl workspaceClientImpl, String clearType,
            TaRel rel, TaBusinessEntity boRef) {
        boolean valid = true;
        if (workspaceClientImpl != null) {
            if (!isBOAllowedCommitInCurrentWS(boRef, workspaceClientImpl)) {
                LOGGER.warn("WorkspaceBOCheck: Skipping Clearing all "
                        + clearType + " on Rel " + rel.getName() + " for Bo "
                        + boRef.getOid() + " for WS " + workspaceClientImpl
                        + " that is linked to another WS="
                        + BusinessEntityInternal.getCurrentWorkspace(boRef));
                valid = false;
            }
        }
        return valid;
    }
	
    /**
     * The same test for one BO from the pending sets; the warning names the other rel, or null
     * when there is none.
     */
    private boolean clearAdditionsAndDeletionsWSCheck(
            WorkspaceClientImpl workspaceClientImpl, String clearType,
            TaRel otherSideRel, TaBusinessEntity boRef) {
        boolean valid = true;
        if (workspaceClientImpl != null) {
            if (!isBOAllowedCommitInCurrentWS(boRef, workspaceClientImpl)) {
                LOGGER.warn("WorkspaceBOCheck: Skipping Clearing "
                        + clearType
                        + " on Rel "
                        + ((otherSideRel != null) ? otherSideRel.getName()
                                : "null") + " for Bo " + boRef.getOid()
                        + " for WS " + workspaceClientImpl
                        + " that is linked to another WS="
                        + BusinessEntityInternal.getCurrentWorkspace(boRef));
                valid = false;
            }
        }
        return valid;
    }
    
    /**
     * A BO with no workspace passes; otherwise its workspace must equal the given one by equals.
     */
    private boolean isBOAllowedCommitInCurrentWS(TaBusinessEntity bo,
            WorkspaceClientImpl workspaceClientImpl) {
        WorkspaceClientImpl currentWorkspace =
            BusinessEntityInternal.getCurrentWorkspace(bo);
        return ((currentWorkspace == null)
                || currentWorkspace.equals(workspaceClientImpl));
    }
	
    @Override
    public boolean hasAdditionsOrDeletions() {

        // True when either unwrapped pending set is non-empty; both sets are built even when
        // additions alone would decide.
        boolean exist = false;
        Set additions = getAdditions();
        Set deletions = getDeletions();
        if ((additions != null && additions.size() > 0) || 
            (deletions != null && deletions.size() > 0)) {
          exist = true;
        }
        
        return exist;
    }

	// otherSide related methods 

    @Override
    public TaRel otherSideRel(BusinessEntity obj) {
        // Finds the rel that the given other-end BO holds for the inverse role. Returns null when
        // the other end's class id is 0 or the inverse rel is not traversable, and a missing
        // inverse definition raises CLSINFO_NO_REL. An IllegalAccessException becomes
        // REL_ILLEGAL_ACCESS and a TaException becomes REL_OTHER_SIDE, both with the role and the
        // BO's oid.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>otherSideRel(BusinessEntityImpl obj.oid=" + obj.oid + ")");
        }
        RelImpl rel = null;
        String otherSideRole = null;
        try {
            int side = relInfo.getSide();
            switch (side) {
                // When the class id of the other end is 0 there is no other side, so null is
                // returned. Sides other than TO and FROM carry on and then fail in otherSideRole.
                case RelInformation.TO:
                    if (relInfo.getFromClassId() == 0) {
                        return null;
                    }
                    break;
                case RelInformation.FROM:
                    if (relInfo.getToClassId() == 0) {
                        return null;
                    }
                    break;
                default:
                    break;
            }
            otherSideRole = otherSideRole();
            ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            ClassInformation ci = cim.getClassInformation(obj.getClassId());
            RelInformation ri = ci.getRelInformation(otherSideRole);
            if (ri == null) {
                String extraInfo = "Exception when trying to get RelInformation: " + otherSideRole;
                Object[] info = new Object[2];
                info[0] = extraInfo;
                info[1] = new Integer(obj.getClassId());
                throw new ClassInformationException(new LocalizedMessage("CLSINFO_NO_REL", info));
            }
            // A non-traversable inverse leaves rel null and is only logged at info.
            if (ri.isTraversable()) {
                rel = otherSideRelWalkInternal(obj, otherSideRole);
            } else if (LOGGER.isInfoEnabled()) {
                LOGGER.info("RelImpl : getDeclaredField(" + otherSideRole
                        + ") - rel is not traversable from other side BO - " + obj.getOid());
                LOGGER.info("--relInfo=" + relInfo);
            }
        } catch (IllegalAccessException e) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("RelImpl IllegalAccessException: ", e);
            }
            Object[] info = new Object[2];
            info[0] = otherSideRole;
            info[1] = obj.getOid();
            throw new RelException(this, new LocalizedMessage("REL_ILLEGAL_ACCESS", info));
        } catch (TaException e) {
            Object[] info = { otherSideRole, obj.getOid() };
            throw new RelException(this, e, new LocalizedMessage("REL_OTHER_SIDE", info));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<otherSideRel(BusinessEntityImpl obj.oid=" + obj.oid + "), return=" + rel);
        }
        return rel;
    }

    /**
     * Reads the inverse rel from obj. For a single-valued field, the rel comes from obj's
     * oneRelsMap, or else a new RelImpl is built around the field's value with this rel's relInfo.
     * For any other field, the field must hold a RelImpl. If that still yields null,
     * instantiateRel supplies one, and needToRead is set so the checks that depend on it treat its
     * contents as not yet read.
     */
    private RelImpl otherSideRelWalkInternal(BusinessEntity obj, String otherSideRole)
            throws IllegalAccessException {
        Field relField = obj.getDeclaredField(otherSideRole);
        relField.setAccessible(true);
        RelImpl rel;
        if (isSingleFieldObject(relField)) {
            RelImpl relImplDirect = null;
            try {
                // relImplDirect is obtained through RelRef only to compare it with the map entry
                // for a debug message. Any Throwable here is logged at debug, and the result does
                // not affect the returned rel.
                relImplDirect = ((BusinessEntityRef) RelRef.create(obj, relInfo.getName()).getOwner())
                        .getRelImpl(relField.getName());
            } catch (Throwable t) {
                LOGGER.debug(t);
            }
            Map<String, RelImpl> oneRelsMap = BusinessEntityInternal.getOneRelsMap(obj);
            RelImpl relValue = oneRelsMap.get(relField.getName());
            if (relImplDirect != relValue) {
                LOGGER.debug("not equal..");
            }
            if (relValue != null) {
                rel = relValue;
            } else {
                rel = new RelImpl<>((BusinessEntity) relField.get(obj), relInfo);
            }
        } else {
            rel = (RelImpl) relField.get(obj);
        }
        if (rel == null) {
            rel = instantiateRel(obj, otherSideRole);
            rel.needToRead = true;
        }
        return rel;
    }

    /**
     * The role naming this rel: the to role on side TO and the from role on side FROM. Any other
     * side throws REL_SIDE_INVALID. Used in error details and log lines.
     */
    private String thisSideRole() {
        String role;
        switch (relInfo.getSide()) {
            case RelInformation.TO:
                role = relInfo.getToRole();
                break;
            case RelInformation.FROM:
                role = relInfo.getFromRole();
                break;
            default:
                throw new RelException(this, new LocalizedMessage("REL_SIDE_INVALID"));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<thisSideRole(), return=" + role);
        }
        return role;
    }

    /**
     * The role of the inverse rel: the from role on side TO and the to role on side FROM.
     * otherSideRel and changePersistentRelState use it to find the rel on the other BO.
     */
    private String otherSideRole() {
        String role;
        switch (relInfo.getSide()) {
            case RelInformation.TO:
                role = relInfo.getFromRole();
                break;
            case RelInformation.FROM:
                role = relInfo.getToRole();
                break;
            default:
                throw new RelException(this, new LocalizedMessage("REL_SIDE_INVALID"));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<otherSideRole(), return=" + role);
        }
        return role;
    }

    /**
     * Decides whether bo may sit on the given side. A failed class information lookup is logged
     * and rethrown as REL_TYPE_CHECK_ERROR with the rel name and the BO's oid.
     */
    private boolean checkObjectType(TaBusinessEntity bo, byte side) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>checkObjectType(BusinessEntity bo.oid=" + bo.getOid()
                    + ", byte side=" + side + ")");
        }
        int checkClassId = 0;
        // Side FROM checks against the from class and side TO against the to class. A class id of 0
        // accepts any BO, and a subclass of the expected class also passes.
        if (side == RelInformation.FROM) {
            checkClassId = relInfo.getFromClassId();
        } else {
            if (side != RelInformation.TO) {
                throw new RelException(this, new LocalizedMessage("REL_SIDE_INVALID"));
            }
            checkClassId = relInfo.getToClassId();
        }
        int boClassId = bo.getClassId();
        // Example: expected class 10 and BO class 12 give true when getAllDerived for 10 lists 11
        // and 12, and false when it lists only 11.
        if (checkClassId != boClassId && checkClassId != 0) {
            // the BO may be of a class derived from the expected one
            try {
                ClassInformationManager cim = Ta.getClassInformationManagerImpl();
                ClassInformation ci = cim.getClassInformation(checkClassId);
                List allDerived = ci.getAllDerived();
                for (int i = 0; i < allDerived.size(); i++) {
                    Integer derivedId = (Integer) allDerived.get(i);
                    if (boClassId == derivedId.intValue()) {
                        return true;
                    }
                }
                return false;
            } catch (ClassInformationException e) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("RelImpl.checkObjectType(" + bo.getOid() + ")" + Ta.LS
                            + "- owner [" + owner.getOid() + " ]" + Ta.LS
                            + "- relInfo [" + relInfo + " ]", e);
                }
                Object[] info = { relInfo.getName(), bo.getOid() };
                throw new RelException(this, e, new LocalizedMessage("REL_TYPE_CHECK_ERROR", info));
            }
        }
        return true;
    }

    /**
     * Prepares a tracked change: it asserts that the owner is in a session context, registers the
     * BO with the owner's workspace and fetches the inverse rel through the BusinessEntityManager.
     * When updateAdditionsDeletions is false, it only asserts, looks up the workspace and returns
     * null, which turns off propagation for untracked adds and removals. A TaException becomes
     * REL_ERROR_CHANGING_STATE with the BO's oid and both roles.
     */
    private RelImpl changePersistentRelState(BusinessEntityRef boRef, boolean relToSelf,
            boolean readIfNeedToRead, boolean updateAdditionsDeletions) {
        logChangePersistentRelState(boRef, relToSelf, readIfNeedToRead);
        RelImpl relOtherSide = null;
        try {
            owner.assertOwnerBOContextIsSession();
            Workspace ws = owner.getBoImpl().getCurrentWorkspace();
            if (updateAdditionsDeletions) {
                if (ws != null && !relToSelf) {
                    try {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.debug(">> autoregistering the BO:" + boRef.getOid()
                                    + " with the workspace:" + ws
                                    + " as it's being added/removed from this Rel: " + this);
                        }
                        // If the inverse information cannot be loaded, uniDirectional stays false
                        // and the BO is registered.
                        boolean uniDirectional = false;
                        try {
                            uniDirectional = !getRelInformation().getOtherSideRelInformation().isTraversable();
                        } catch (ClassInformationException ce) {
                            if (LOGGER.isEnabledFor(Level.ERROR)) {
                                LOGGER.error(ce);
                            }
                        }
                        // The condition reduces to !uniDirectional: when uniDirectional is false
                        // the first group is already true, and when it is true the last term
                        // fails. The BO is therefore registered exactly when the rel is
                        // traversable from the other side.
                        if ((!getRelInformation().isForeignKeyStoredThisSide()
                                || getRelInformation().getCardinality() != RelInformation.MANY_TO_ONE || !uniDirectional)
                                && !uniDirectional) {
                            ws.register(boRef);
                        }
                    } catch (TaException tae) {
                        throw new RelException(tae, new LocalizedMessage("GEN_EXCEPTION_CAUSED_BY"));
                    }
                }
                // The inverse rel is looked up only for a change that is not to self, with a real
                // other-end class and a traversable inverse. preChangePersistentRelState receives
                // false and the caller's readIfNeedToRead.
                if (!relToSelf && relInfo.getOtherSideClassId() != 0) {
                    RelInformation relInfoOtherSide = relInfo.getOtherSideRelInformation();
                    if (relInfoOtherSide.isTraversable()) {
                        relOtherSide = Factory.getBusinessEntityManager()
                                .preChangePersistentRelState(boRef, otherSideRole(), false, readIfNeedToRead);
                    }
                }
            }
            return relOtherSide;
        } catch (TaException e) {
            Object[] extraInfo = { boRef.getOid(), thisSideRole(), otherSideRole() };
            throw new RelException(this, e, new LocalizedMessage("REL_ERROR_CHANGING_STATE", extraInfo));
        }
    }
	
	/**
	 * REL::iterator
	 * return ITE for rel
	 * @return iterator
	 */
	@Override
	public Iterator<E> iterator() {
		// The iterator walks the partition-visible entries by index through get, loading each BO
		// as it goes.
		logIterator();
		return new RelItr();
	}
	
	private class RelItr implements Iterator<E> {

		int cursor = 0;
		int lastRet = -1;
		/**
		 * The visible size when the iterator is created. checkForComodification compares only this
		 * count, so a change that keeps the size equal goes unnoticed.
		 */
		int expectedCount = size();
		
		@Override
		public boolean hasNext() {
			// A RelException while sizing ends the iteration quietly with false after an error
			// log.
			try {
				return cursor != size();
			} catch (RelException e) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("RelItr.hasNext() - exception:", e);
				}
				return false;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public E next() {
			try {
				// The element is fetched before the count check, and the cursor advances only when
				// both succeed. Fetching past the visible size throws REL_OVERFLOW from getOid.
				E next = get(cursor);
				checkForComodification();
				lastRet = cursor++;
				return next;
			} catch (IndexOutOfBoundsException e) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("RelIter.next() -- exception-> " + e);
				}
				// Both failure paths first report a size change as ConcurrentModificationException
				// before falling back to NoSuchElementException.
				checkForComodification();
				throw new NoSuchElementException();
			} catch (TaException e) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("RelIter.next() -- exception-> " + e);
				}
				checkForComodification();
				throw new NoSuchElementException(e.toString());
			}
		}
		
		final void checkForComodification() {
			if (size() != expectedCount) {
				throw new ConcurrentModificationException("Original Rel size "
						+ expectedCount + " is different to current size "
						+ size());
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Unsupported: using remove() method on Rel iterator");
		}

	}
    
    /**
     * A HashSet whose iterator hands out business entities instead of refs: each BusinessEntityRef
     * element is unwrapped with getBoImpl, and remove goes to the underlying set.
     */
    class RelHashSet extends HashSet {
        @Override
        public Iterator<TaBusinessEntity> iterator() {
            return new Iterator<TaBusinessEntity>() {

                final Iterator<TaBusinessEntity> i = RelHashSet.this.getIter();

                @Override
                public boolean hasNext() {
                    return i.hasNext();
                }

                @Override
                public TaBusinessEntity next() {
                    Object element = i.next();
                    return (element instanceof BusinessEntityRef) ? ((BusinessEntityRef)element).getBoImpl() : ((BusinessEntity)element);
                }

                @Override
                public void remove() {
                    i.remove();
                }
            };
        }

        /**
         * Gives the anonymous iterator the HashSet's own iterator, since
         * RelHashSet.this.iterator() would return the unwrapping one again.
         */
        Iterator<TaBusinessEntity> getIter() {
           return super.iterator();
        }
    }
	
	private class RelListItr extends RelItr
			implements ListIterator<E> {
		
		/**
		 * Starts the cursor at index, while expectedCount is still taken from size() by the RelItr
		 * initializer.
		 */
		RelListItr(int index) {
			super();
			cursor = index;
		}

		@Override
		public boolean hasPrevious() {
			return cursor != 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public E previous() {
			// Checks the count first and moves the cursor back only after get succeeds.
			checkForComodification();
			try {
				int i = cursor - 1;
				E previous = get(i);
				cursor = i;
				lastRet = i;
				return previous;
			} catch (IndexOutOfBoundsException e) {
				checkForComodification();
				throw new NoSuchElementException();
			}
		}

		@Override
		public int nextIndex() {
			return cursor;
		}

		@Override
		public int previousIndex() {
			return cursor - 1;
		}

		@Override
		public void set(E e) {
			// Needs a preceding next or previous. The value is written straight into current at
			// lastRet through RelImpl.set, with no tracking or propagation.
			if (lastRet == -1)
				throw new IllegalStateException();
			checkForComodification();

			try {
				RelImpl.this.set(lastRet, e);
				expectedModCount = modCount;
			} catch (IndexOutOfBoundsException ex) {
				throw new ConcurrentModificationException();
			}
		}

		@Override
		public void add(E e) {
			checkForComodification();

			try {
				RelImpl.this.add(cursor++, e);
				lastRet = -1;
				expectedModCount = modCount;
			} catch (IndexOutOfBoundsException ex) {
				throw new ConcurrentModificationException();
			}
		}

		private int expectedModCount = 0;
		private int modCount = 0;
	}

	@Override
	public boolean contains(Object o) {
		// The unchecked cast means a non-null argument that is not a TaBusinessEntity fails with
		// ClassCastException; null gives false.
		return contains((E)o);
	}

	/**
	 * REL::toArray
	 * return array of the business objects in rel
	 * @return array of business objects
	 */
	@Override
	public Object[] toArray() {
		// Returns the BusinessEntity objects for every entry in current order. No partition
		// filtering is applied, and nothing is sorted even when needToSort is set.
		final Function<TaBusinessEntity, TaBusinessEntity> toBoImpls = new Function<TaBusinessEntity, TaBusinessEntity>() {
			@Override
			public TaBusinessEntity apply(TaBusinessEntity be) {
				return (be instanceof BusinessEntityRef) ? ((BusinessEntityRef)be).getBoImpl() : ((BusinessEntity)be);
			}
		};
		final List<TaBusinessEntity> list = Lists.<E, TaBusinessEntity>transform(current, toBoImpls);
		return list.toArray(new Object[list.size()]);
	}

	@Override
	public boolean remove(Object bo) {
		// Removes only after an oid match, so an absent object returns false instead of raising
		// REL_OBJ_NOT_IN_REL.
		if (contains(bo)) {
			return remove((E)bo);
		}
		return false;
	}

	@Override
	public boolean containsAll(final Collection<?> c) {
        // Each element goes through contains(Object); an empty collection gives true.
        final Iterator iterator = c.iterator();
		while (iterator.hasNext()) {
            final Object object = iterator.next();
 			if (!contains(object)) {
				return false;
			}
        }
		return true;
	}
	
	@Override
	@Deprecated
	public boolean addAll(int index, final Collection<? extends E> c) {
        throw new UnsupportedOperationException("addAll not implemented!");
	}

	@Override
	@Deprecated
	public void add(int index, E element) {
		throw new UnsupportedOperationException("add(int index, E element) not implemented!");
	}

	@Override
	public E set(int index, E element) {
		// Writes directly into current by raw index and returns the previous entry. It bypasses
		// type checks, the pending sets, delete-listener registration and propagation.
		return current.set(index, element);
	}

	@Override
	public ListIterator<E> listIterator() {
		// List iterators reuse RelItr's partition-aware traversal and add set on top.
		return new RelListItr(0);
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return new RelListItr(index);
	}

	@Override
	@Deprecated
	public List<E> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("subList not implemented!");
	}

	@Override
	@Deprecated
	public int lastIndexOf(Object o) {
		throw new UnsupportedOperationException("lastIndexOf not implemented!");
	}

	@Override
	@Deprecated
	public int indexOf(Object o) {
		throw new UnsupportedOperationException("indexOf(Object o) not implemented!");
	}

	@Override
	@Deprecated
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("retainAll not implemented!");
	}
	
	@Override
	@Deprecated
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException("toArray(T[]) not implemented!");
	}
		
	/**
	 * REL::isNeedToRead
	 * see if locked
	 * @return boolean indicating locked status
	 */
	@Override
	public final boolean isNeedToRead() {
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isNeedToRead(), return=" + needToRead);
        }
		return needToRead;
	}

  /**
   * REL::setNeedToRead
   * set lock
   * @param needToRead
   */
	@Override
	public final void setNeedToRead(boolean needToRead) {
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setNeedToRead(boolean needToRead=" + needToRead + ")");
        }
		// Only the flag changes; pending additions and deletions are kept.
		this.needToRead = needToRead;
	}
	

	/**
	 * REL::setNeedToRead
	 * set lock
	 * @param needToRead
	 * @param clearAdditionsDeletions
	 */
	@Override
	public final void setNeedToRead(final boolean needToRead,
                                    final boolean clearAdditionsDeletions) {
			if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setNeedToRead(boolean needToRead=" + needToRead + ")");
        }
        // Pending changes are cleared through clearAdditionsAndDeletions, including the matching
        // entries on inverse rels, before the flag is set.
        if (clearAdditionsDeletions) {
            this.clearAdditionsAndDeletions();
        }
        this.needToRead = needToRead;
    }
	
    /**
    * REL::postRead
    * Actions post read rel - in particular resolve additions and deletions  
    */
    @Override
    public void postRead() {
    	// Reconciles current with the pending changes: pending additions missing from current are
    	// appended and listened to, then pending deletions are removed. Example: current [A, B],
    	// additions {C} and deletions {B} end as [A, C]. The pending sets themselves are left
    	// intact, and additions must hold BusinessEntityRef entries for the cast below.
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>postRead()");
        }
    	this.setNeedToRead(false);
        Iterator additionsIt = additions.iterator();
        while (additionsIt.hasNext()) {
            Object nextObject = additionsIt.next();
            if (!(current.contains(nextObject))) {
                ((List) current).add((TaBusinessEntity)nextObject);
                ((BusinessEntityRef)nextObject).boImpl.addBODeleteListener(this);
            }
        }
        current.removeAll(deletions);
    }

    
    /**
     * REL::isSymmetric
     * check is rel is symmetric - from site of two different BOs
     * @return boolean indicating symmetric status    
     */ 
	public boolean isSymmetric() {
        // Symmetric means both roles carry the same name and both ends the same class id.
        boolean isSymmetric = (getToRole().equals(getFromRole())) &&
                              (relInfo.getFromClassId() == relInfo.getToClassId());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isSymmetric(), return=" + isSymmetric);
        }
        return isSymmetric;  
	}
	
	
	/**
	 * Takes over state from src by reference. current, additions and deletions become the same
	 * collection objects as src's, so later changes through either rel show in both. owner is
	 * kept, and this rel then becomes a delete listener of every entry.
	 */
	public void assignState(RelImpl src) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>assignState(RelImpl src= "
					+ src + "), this=" + this);
		}

		this.current = src.current;
		this.additions = src.additions;
		this.deletions = src.deletions;
		this.relInfo = src.relInfo;
		this.needToRead = src.needToRead;
		this.readObjects = src.readObjects;
		this.needToSort = src.needToSort;
		
		registerEntriesWithBODeleteListeners();
	}
    
	private static List<Field> getPrivateFields(final Class<?> type, Class uptoClassInHierarchy) {
        List<Field> result = new ArrayList<Field>();
        for (Class<?> i = type; i != null; i = i.getSuperclass()) {
            if (i == uptoClassInHierarchy.getClass()) {
                break;
            }
            result.addAll( Arrays.asList( i.getDeclaredFields() ));
        }
        return result;
    }

	/**
	 * wrapper for getPrivateField method
	 */
	public static Field getPrivateField(final Class<?> type,
                                        final String fieldName, Class uptoClassInHierarchy) {
        return ClassResolver.getField(type, fieldName);
	}
	
	/**
	 * True for a static final field named CLASSID in any letter case.
	 */
	private static boolean isClassIdField(Field theField) {
		if (theField.getName().equalsIgnoreCase("CLASSID") &&
			(Modifier.isFinal(theField.getModifiers()) && (Modifier.isStatic(theField.getModifiers())))) {
				return true;
		}
		return false;
	}

	public static Field getPrivateField(final Class<?> type,
                                        final String fieldName) {
        // Delegates the lookup to ClassResolver.getField by name.
        return ClassResolver.getField(type, fieldName);
	}
	
    public static boolean isEntity(Object bo) {
    	return ClassResolver.isEntity(bo);
    }
	
    /**
     * instantiateRel combines this with isEntity to choose the annotated path.
     */
    public static boolean hasAnnotatedRels(Field relField) {
		return isSingleFieldObject(relField) || isMultipleFieldObject(relField);
	}
	
	/**
	 * Single-valued rels, marked ManyToOne or OneToOne, are kept in oneRelsMap. Multi-valued ones,
	 * marked OneToMany or ManyToMany, live in the field.
	 */
	public static boolean isSingleFieldObject(Field relField) {
		return relField.isAnnotationPresent(ManyToOne.class) || relField.isAnnotationPresent(OneToOne.class);
	}
	
	public static boolean isMultipleFieldObject(Field relField) {
		return relField.isAnnotationPresent(OneToMany.class) || relField.isAnnotationPresent(ManyToMany.class);
	}
	
	/**
	 * A BusinessEntity is converted with ref(); anything else is cast, so a foreign type throws
	 * ClassCastException and null comes back as null.
	 */
	private BusinessEntityRef getRef(Object obj) {
		BusinessEntityRef boRef = null;
		if (obj instanceof BusinessEntity) {
            boRef = ((BusinessEntity)obj).ref();
		} else {
            boRef = (BusinessEntityRef)obj;
		}
		return boRef;
	}
	

	/**
	 * The reverse of getRef: unwraps a ref to its BusinessEntity, or casts the object as it is.
	 */
	private BusinessEntity getImpl(Object obj) {
		BusinessEntity boImpl = null;
        if (obj instanceof BusinessEntityRef) {
			boImpl = ((BusinessEntityRef)obj).getBoImpl();
		} else {
			boImpl = (BusinessEntity) obj;
		}
		return boImpl;
	}

	/**
	 * This method should only be called internally to the kernel.
	 *
	 * @return the rel information of the given role on the given class
	 */
	public static RelInformation getRelInformation(int thisSideClassId, String thisSideRole) throws ClassInformationException {
		return RelInformation.getRelInformation(thisSideClassId, thisSideRole);
	}
	
	//BODeleteListener Method 
	
	// REL::boDelete
	// Remove object from relationship if it has been deleted
	@Override
	public void boDelete(BusinessEntityRef bo) {
		// Scans from the end and removes only the first match found there, using the ref's equals.
		// A null argument changes nothing.
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".boDelete( ); Call Stack = " + 
							LogUtils.getMethodStack());
		// only current is used, additions and deletions are left as they are
		for (int i = current.size()-1; i >= 0; i--) {
			if (bo != null && bo.equals(current.get(i))) {
				current.remove(i);
				break;
			}
		}
	}
		
	
	/**
	 * Register the entries in this Rel with the BODeleteListener.
	 *
	 */
	public void registerEntriesWithBODeleteListeners() {
		// Registers this rel with the BO behind each entry. Entries must be refs or business
		// entities, since getRef casts them.
		for (int i = current.size()-1; i >= 0; i--) {
			BusinessEntityRef boRef = getRef(current.get(i));
			boRef.boImpl.addBODeleteListener(this);
		}
	}
		
	
/*	 Private Methods                                  */

   void resetAndAdd(final Oid relOid) {
       // Loads a single target by oid: a reset that keeps pending changes, then an untracked add,
       // then postRead to merge those changes. A null oid, or one with a zero class id or index
       // id, skips the add, leaving only pending additions. Because the add is untracked, it marks
       // current unsorted and is not propagated to the other BO.
       reset(false);
       if (relOid != null
               && relOid.getClassId() != 0 && relOid.getIndexId() != 0L) {
    	   if (LOGGER.isInfoEnabled()) {
    		   LOGGER.info("Read rel - "+relInfo.getName()+", rel bo oid - "+relOid);
    	   }
           try {
               // exceptionIfContained, readIfNeedToRead and updateAdditions are all false here.
               add(relOid, false, false, false);
           } catch (final BOException boException) {
               // the rel's BO class may not be present; the exception is
               // only rethrown if the class can be found
               boolean classFound = true;
               final String relBoClassName =
                       Factory.getBoRefClassName(relOid.getClassId());
               try {
                   final Class cls = Class.forName(relBoClassName);
                   if (LOGGER.isDebugEnabled()){
                       LOGGER.debug("Rel Classname=" + cls);
                   }
               } catch (final ClassNotFoundException e) {
                   classFound = false;
                   if (LOGGER.isInfoEnabled()) {
                       LOGGER.info("**WARNING: readBO() - unable to init Rel ["
                               + relInfo.getName() + " as BO class not found: "
                               + relBoClassName);
                   }
               }
               if (classFound) {
                   throw boException;
               }
           }
       }
       postRead();
	}
		
/* start: begin here when have a business entity ref to read in a related rel */
	void resetAndRead(final BusinessEntity ownerBoImpl,
            final boolean resetRelsAdditionsDeletions, final boolean readBoesInRel) {
		// The persistence service is chosen by the class id of the BO passed in. The private
		// overload then resets this rel and asks that service to read the rel by name.
		IPersistence ipers = null; 
		int id = ownerBoImpl.getClassId();
		
        ipers = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(id);

		resetAndRead(ownerBoImpl, resetRelsAdditionsDeletions, readBoesInRel,
		    ipers);
	}

	private void resetAndRead(final BusinessEntity ownerBoImpl,
			final boolean resetRelsAdditionsDeletions, final boolean readBoesInRel,
			final IPersistence ipers)  {
		// The reset runs first, so the read starts from an empty current;
		// resetRelsAdditionsDeletions decides whether pending changes survive.
		reset(resetRelsAdditionsDeletions);
		ipers.read(ownerBoImpl, getName(), readBoesInRel);
	}
			
	@Override
	public Object clone() {
		// The clone has no owner and gets collections built by CollectionFactory from this rel's
		// current, additions and deletions; relInfo and the entries are shared. The clone is not
		// registered as a delete listener, and add or remove refuse it until setOwner is called.
		logClone();
		try {
			// get subset information
			RelImpl rel = (RelImpl)super.clone();
			// set internal values
			rel.owner = null;	
			rel.relInfo = relInfo;
			rel.needToRead = needToRead;
			rel.readObjects = readObjects;
			rel.needToSort = needToSort;
			rel.current = CollectionFactory.newLocalList(current);
			rel.additions = CollectionFactory.newLocalSet(additions);
			rel.deletions = CollectionFactory.newLocalSet(deletions);
			
			return rel;			
		} catch (CloneNotSupportedException e) {
			// super.clone cannot fail here because the class implements Cloneable, so the catch
			// only turns an impossible case into InternalError.
			throw new InternalError();
		}
	}
	
	/**
	 * Decides whether adding a BO with only one end persistent needs a store check. ONE_TO_ONE
	 * checks the non-persistent end on side TO (owner) and on the other side (boRef); ONE_TO_MANY
	 * checks when boRef is persistent; MANY_TO_ONE when the owner is persistent; any other
	 * cardinality needs no check.
	 */
	static boolean isRelCheckRequired(final byte cardinality,
            final byte side, final boolean isOwnerPersistent,
            final boolean isBoRefPersistent) {
        // For example, ONE_TO_ONE on side FROM with a persistent owner and a transient BO gives
        // true, while the same case on side TO gives false. ONE_TO_MANY with a transient BO gives
        // false.
        boolean doRelCheck = false;

        switch (cardinality) {
            case RelInformation.ONE_TO_ONE:
                if (side != RelInformation.TO) {
                    if (!isBoRefPersistent) {
                        doRelCheck = true;
                    }
                } else {
                    if (!isOwnerPersistent) {
                        doRelCheck = true;
                    }
                }
                break;

            case RelInformation.ONE_TO_MANY:
                if (isBoRefPersistent) {
                    doRelCheck = true;
                }
                break;

            case RelInformation.MANY_TO_ONE:
                if (isOwnerPersistent) {
                    doRelCheck = true;
                }
                break;

            default:
            	break;
        }
        return doRelCheck;
    }

	/**
	 * For ONE_TO_ONE, returns true exactly when isRelCheckRequired finds no store check needed for
	 * these persistence states. Other cardinalities give false.
	 */
	private boolean checkNeedToRead(E be) {
		boolean readIfNeedToRead = false;
		if (getCardinality() == RelInformation.ONE_TO_ONE) {
			readIfNeedToRead = !isRelCheckRequired(getCardinality(), getSide(),
					owner.isPersistent(), be.isPersistent());
		}
		return readIfNeedToRead;
	}

	@Override
	public TaBusinessEntity getOwner() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getOwner(), owner.oid=" + owner.oid);
		}
		try {
			return owner.ref();
		} catch (TaException e) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("RelImpl.getOwner(), Error getting owner: " + owner.getOid(), e);
			}
			Object[] extraInfo = { owner.getOid(), thisSideRole(), otherSideRole() };
			throw new RelException(this, e, new LocalizedMessage("REL_ERROR_GETTING_OWNER", extraInfo));
		}
	}

	@Override
	public Oid getOwnerOid() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getOwnerOid(), owner.oid=" + owner.oid);
		}
		// Reads the oid field directly, without creating a ref.
		return owner.oid;
	}
	
	@Override
	public RelInformation getRelInformation() { 	
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getRelInformation(), return=" + relInfo);
		}
		return relInfo;
	}

	@Override
	public BusinessEntity getOwnerBoImpl() { 	
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getOwnerBoImpl(), owner.oid=" + owner.oid);
        }
		// The owner object itself, unlike getOwner, which returns a ref.
		return owner;
	}

    public void setOwner(BusinessEntity owner) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setOwner(BusinessEntityImpl owner.oid="
                    + owner.oid + ")");
        }
        // Unlike the constructor, no class check against relInfo is made.
        this.owner = owner;
    }

	@Override
	public byte getCardinality()  			{ 	
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getCardinality(), return=" + relInfo.getCardinality());
        }
		return relInfo.getCardinality();    	  
	}

	@Override
	public String getName()  			{ 	
		// This name keys single-valued rels in oneRelsMap and is passed to the persistence read.
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getName(), return=" + relInfo.getName());
        }
		return relInfo.getName();    	  
	}

    @Override
    public void setReadObjects(boolean readObjects) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setReadObjects(boolean readObjects="
                + readObjects + ")");
        }
        // Stored, copied by clone and assignState, and serialized; no method here branches on it.
        this.readObjects = readObjects;
    }     

    @Override
    public boolean isReadObjects() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isReadObjects(), return=" + readObjects);
        }
        return readObjects;
    }

	@Override
	public String toString() {
		String indent = "        ";
		StringBuffer sb = null;

        try {
            List current_copy = getImmutableCurrent();
            int size = current_copy.size();
            sb = new StringBuffer("Rel=" + thisSideRole() + "[" + size + "]  "
                    + super.toString());
            sb.append(Ta.LS + indent + "owner.oid=" + owner.getOid() + Ta.LS + indent
                    + "needToRead=" + needToRead + Ta.LS + indent
                    + "readObjects=" + readObjects + Ta.LS + indent
                    + "needToSort=" + needToSort);
            sb.append(Ta.LS + indent + "[Current]-->");
            if (sizeNoRead() == 0) {
                sb.append("<none>");
            } else {
                sb.append("[" + size + "]");
                for (int i = 0; i < size; i++) {
                    sb.append("->" + ((TaBusinessEntity) current_copy.get(i)).getOid());
                }
            }
            sb.append(Ta.LS + indent + "[Additions]-->");
            Set additions = getAdditions();
            if (additions.isEmpty()) {
                sb.append("<none>");
            } else {
                sb.append("[" + additions.size() + "]");
                for (final Iterator i = additions.iterator(); i.hasNext();) {
                    sb.append("->" + ((TaBusinessEntity) i.next()).getOid());
                }
            }
            sb.append(Ta.LS + indent + "[Deletions]-->");
            Set deletions = getDeletions();
            if (deletions.isEmpty()) {
                sb.append("<none>");
            } else {
                sb.append("[" + deletions.size() + "]");
                for (final Iterator i = deletions.iterator(); i.hasNext();) {
                    sb.append("->" + ((TaBusinessEntity) i.next()).getOid());
                }
            }
        } catch (RelException e) {
            sb.append("RelException during RelImpl.toString(): " + e);
        }
        return sb.toString();
	}

    /**
     * Writes in a fixed order that readObject must mirror: relInfo, needToRead, readObjects,
     * needToSort, then current, additions and deletions. Each collection is written as a count
     * followed by one oid per entry, with -1 for a null collection. owner is not written.
     */
    private void writeObject(ObjectOutputStream outputStream)
            throws IOException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>writeObject(java.io.ObjectOutputStream s), this="
                    + this);
        }
        outputStream.writeObject(relInfo);
        outputStream.writeBoolean(needToRead);
        outputStream.writeBoolean(readObjects);
        outputStream.writeBoolean(needToSort);
        writeListToStream(current, outputStream);
        writeSetToStream(additions, outputStream);
        writeSetToStream(deletions, outputStream);
    }
    
	// Writes the oids of the list's references to the stream
    private void writeListToStream(List list, ObjectOutputStream outputStream)
            throws java.io.IOException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>sendRefList(List list, java.io.ObjectOutputStream s)");
        }
        if (list != null) {
            // Send the number of references as an int to the stream
            int size = list.size();
            outputStream.writeInt(size);
            for (int i = 0; i < size; i++) {
                // Entries are cast to BusinessEntityRef, so current must hold refs when
                // serialized; writeSetToStream has the same requirement for the pending sets.
                BusinessEntityRef ref = (BusinessEntityRef) list.get(i);
                outputStream.writeObject(ref.getOid());
            }
        } else {
            outputStream.writeInt(-1); // -1 indicates null collection
                                        // referenced
        }
    }



	private void writeSetToStream(final Collection collection, final ObjectOutputStream s)
                    throws java.io.IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>sendRefList(Collection coll, java.io.ObjectOutputStream s)"); 
		}
		if (collection != null) {
			int size = collection.size();
			s.writeInt(size);
			for (final Iterator i = collection.iterator(); i.hasNext(); ) {
				s.writeObject(((BusinessEntityRef)i.next()).getOid());
			}
		} else {
			s.writeInt(-1);
		}
 	}

private void readObject(java.io.ObjectInputStream s) 
      	throws java.io.IOException, ClassNotFoundException
{ 
	if (LOGGER.isInfoEnabled())
		LOGGER.info(">>readObject( java.io.ObjectInputStream s)");
    // Field initializers do not run on deserialization, so all three collections are assigned
    // here. owner stays null and no delete listeners are registered until setOwner and
    // registerEntriesWithBODeleteListeners are called.
    relInfo = (RelInformation)s.readObject();
    needToRead = s.readBoolean();
    readObjects = s.readBoolean();
    needToSort = s.readBoolean();
    // Receive relationship references
    current = readListFromStream(s);
    additions = readSetFromStream(s);
    deletions = readSetFromStream(s);
}

	/**
	 * Find all the BusinessEntityRef in the ObjectInputStream.
	 * 
	 * @param inputStream
	 *            the stream where to get the data from.
	 * @return a List of reconnected BusinessEntityRef, or null if a null list was written
	 */
    private List readListFromStream(ObjectInputStream inputStream)
            throws IOException, ClassNotFoundException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>restoreRefList(java.io.ObjectInputStream s)");
        }
        // A -1 count yields null rather than an empty list.
        TaBusinessEntity[] refArray = readArrayfromStream(inputStream);
        if (refArray == null) return null;
        List list = CollectionFactory.newLocalList();
        for (int i = 0; i < refArray.length; i++) {
            list.add(refArray[i]);
        }
        return list;
	}
	
	// To restore the references from the stream as a Set
	private Set readSetFromStream(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>restoreRefSet(java.io.ObjectInputStream s)");
		}
		TaBusinessEntity[] refArray = readArrayfromStream(s);
		if (refArray == null) return null;
        Set set = CollectionFactory.newLocalSet();
        for (int i = 0; i < refArray.length; i++) {
            set.add(refArray[i]);
        }
        return set;
	}
	
	// Get the references from the stream as an array
    private TaBusinessEntity[] readArrayfromStream(ObjectInputStream inputStream)
            throws IOException, ClassNotFoundException {
		// logReadArrayfromStream tolerates a null owner, because owner has not been restored at
		// this point.
		logReadArrayfromStream();
		// Receive the number of references
		int size = inputStream.readInt();
		if (size == -1) {
			// indicator of null array was sent
			return null;
		}
		// The array is typed BusinessEntityRef, so each restored BO is converted with getRef
		// before it is stored.
		TaBusinessEntity[] boArray = new BusinessEntityRef[size];
		for (int i = 0; i < size; i++) {
			Oid oid = (Oid) inputStream.readObject();
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("trying to restore ref for oid: " + oid.toString());
			}
			try {
				TaBusinessEntity boRef = null;
				try {
					// An in-memory BO is preferred. A lookup failure is ignored only for transient
					// oids, which then fall through to Factory.create.
					boRef = Factory.getObjectInMemory(oid);
				} catch (TaException e) {
					if (!oid.isTransient()) {
						throw e;
					}
				}

                if (boRef == null) {
					// A freshly created BO must still need a read; otherwise REL_BO_NOT_NEEDTOREAD
					// is raised for that oid.
					boRef = Factory.create(oid);
					if (!boRef.isNeedToRead()) {
						throw new RelException(this, new LocalizedMessage("REL_BO_NOT_NEEDTOREAD", oid));
					}
				}
				if (LOGGER.isEnabledFor(Level.DEBUG))
					LOGGER.debug("-Restored ref : " + boRef.toString());
				
                boArray[i] = getRef(boRef);
			} catch (final TaException e) {
				if (LOGGER.isEnabledFor(Level.ERROR))
					LOGGER.error("-Restore of RelImpl failed", e);
        }
      }
		
		return boArray;
	}

    //Logging
    
    // Log the invocation to the add() method
    private void logAdd (E bo, boolean propagate, boolean xceptionifContained,
    		boolean readIfNeedToRead, boolean updateAdditions) {
    	// With info on, this reads bo.getOid() and thisSideRole(), so a null BO or an invalid side
    	// fails here, before any check in add.
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>add(BusinessEntity bo.oid= " + bo.getOid() + ", boolean propagate=" + propagate + 
					", boolean xceptionifContained=" + xceptionifContained + ", boolean readIfNeedToRead=" +
					readIfNeedToRead +", boolean updateAdditions=" + updateAdditions + ")");
			LOGGER.info("--Rel owner=" + owner.getOid() + ", rel name=" + thisSideRole());
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".add( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the addAll() method
    private void logAddAll (Collection col) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>addAll(Collection col=" + col + "), this=" + this);
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".addAll( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the changePersistentRelState() method
    private void logChangePersistentRelState (BusinessEntityRef bo, boolean relToSelf, boolean readIfNeedToRead) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>changePersistentRelState(BusinessEntityRef bo.oid=" + bo.getOid() + ", boolean relToSelf=" +
					relToSelf + ", boolean readIfNeedToRead=" + readIfNeedToRead + ")");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".changePersistentRelState( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the clearAdditionsAndDeletions() method
    private void logClearAdditionsAndDeletions () {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>clearAdditionsAndDeletions()");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".clearAdditionsAndDeletions( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the clone() method
    private void logClone () {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>clone()");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".clone( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the iterator() method
    private void logIterator () {
    	if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>iterator()");
    }
    if (LOGGER.isDebugEnabled())
      LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".iterator( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the clear() method
    private void logClear (boolean exceptionIfContained, boolean readIfNeedToRead,
		boolean updateDeletions) {
    	// Info output includes this rel's toString, which builds unwrapped copies of the pending
    	// sets.
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>clear(boolean exceptionIfContained = "+ exceptionIfContained + ", " +
                "boolean readIfNeedToRead = "+ readIfNeedToRead + ", " +
                "boolean updateDeletions = "+ updateDeletions + "), this=" + this);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(owner.getOid() + "." + relInfo.getName() +
                ".add( ); Call Stack = " + LogUtils.getMethodStack());
        }
    }
	
	// Log the invocation to the remove() method
    private void logRemove (E bo, boolean propagate, boolean xceptionifContained,
    		boolean readIfNeedToRead, boolean updateDeletions) {
        if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>remove(BusinessEntity bo.oid= " + bo.getOid() + ", boolean propagate=" + propagate + 
					", boolean xceptionifContained=" + xceptionifContained + ", boolean readIfNeedToRead=" +
					readIfNeedToRead +", boolean updateDeletions=" + updateDeletions + ")");
			LOGGER.info("--Rel owner=" + owner.getOid() + ", rel name=" + thisSideRole());
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".remove( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the removeFromAdditions() method
    private void logRemoveFromAdditions (BusinessEntity bo) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeAddition(BusinessEntityImpl bo.oid=" + bo.oid + ")");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".removeAdditions( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the readArrayfromStream() method
    private void logReadArrayfromStream () {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>restoreRefsAsArray(java.io.ObjectInputStream s)");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug((owner != null ? owner.getOid() : null) + "." + relInfo.getName() + ".restoreRefsAsArray( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the RelImpl creation
    private void logRelImpl (BusinessEntity owner, RelInformation relInfo) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>RelImpl(owner=" + owner.getOid() + ", relInfo="
                    + relInfo + ")");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(owner.getOid() + "." + relInfo.getName()
                    + "; Reference Creation Stack = " + LogUtils.getMethodStack());
        }
    }
    
	// Log the invocation to the remove(int) method
    private void logRemove (int i, final boolean propagate,
          final boolean xceptionifContained,
          final boolean readIfNeedToRead, final boolean updateDeletions) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>remove(int i=" + i + ", boolean propagate = "+ propagate +
				"boolean exceptionIfContained = "+ xceptionifContained +
				", boolean readIfNeedToRead = "+ readIfNeedToRead + ", " +
				"boolean updateDeletions = "+ updateDeletions + ")");
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(owner.getOid() + "." + relInfo.getName() +
                ".remove( ); Call Stack = " + LogUtils.getMethodStack());
        }
    }
    
	// Log the invocation to the removeFromDeletions() method
    private void logRemoveFromDeletions (BusinessEntity bo) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeDeletion(BusinessEntityImpl bo.oid=" + bo.oid + ")");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".removeDeletion( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the reset() method
    private void logReset (boolean clearAdditionsDeletions) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>reset(boolean clearAdditionsDeletions=" + clearAdditionsDeletions + "), + this=" + this);
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".reset( ); Call Stack = " + LogUtils.getMethodStack());
		// The closing <<reset() line is also written here, before clear runs, so it shows the
		// state from before the reset.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<reset(), this=" + this);
		}
    }
    
	// Log the invocation to the set(BusinessEntity) method
    private void logSet (E boRef) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>set(BusinessEntity boRef.oid=" + boRef.getOid() + "), this=" + this);
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".set(boRef); Call Stack = " + LogUtils.getMethodStack());
    }

	// Log the invocation to the set(Collection) method
    private void logSet (Collection<? extends E> col) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>set(Collection col=" + col + "), this=" + this);
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".set(Collection); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the sizeRead() method
    private void logSizeRead (boolean readObjects){
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>size(boolean readObjects=" + readObjects + ")");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".sizeRead( ); Call Stack = " + LogUtils.getMethodStack());
    }
    
	// Log the invocation to the sort() method
    private void logSort (Comparator comparator){
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>sort(Comparator c=" + comparator + ")");
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(owner.getOid() + "." + relInfo.getName() + ".sort(); Call Stack = " + LogUtils.getMethodStack());
    }

  	@Override
  	public void getDeletions(Map<Oid, TaBusinessEntity> deleteMap, List<TaBusinessEntity> relBoList) {
		// Collects into relBoList, unwrapped to its BusinessEntity, each visible entry that is
		// neither pending deletion nor keyed by oid in deleteMap. The deletion test compares the
		// loaded BO with the unwrapped set from getDeletions.
		Set deletions = getDeletions();
  		// Only visible entries are visited: the size reads entries for the partition check as get
  		// does, so the indexes line up.
  		int size = size();
  		for (int j = 0; j < size; j++) {
  			// get loads each BO through Factory.getObject, so this loop may load every visible
  			// entry.
  			TaBusinessEntity boRef = get(j);
  			if (!deletions.contains(boRef)) {
				if (!deleteMap.containsKey(boRef.getOid())) {
					relBoList.add((boRef instanceof BusinessEntityRef ? ((BusinessEntityRef)boRef).getBoImpl() : ((BusinessEntity)boRef)));
				}
			}
  		}
  	}

  	@Override
  	public void getDeletionsForAssociations(
			Map<Oid, TaBusinessEntity> persistentSavesMap) {
		// Puts into persistentSavesMap, keyed by oid, each persistent deleted BO that is not
		// already there, does not need a read and passes the owner-workspace check.
		Set deletions = getDeletions();
		for (Iterator iter = deletions.iterator(); iter.hasNext();) {
			TaBusinessEntity boRef = (TaBusinessEntity) iter.next();
			if (boRef.isPersistent() && !persistentSavesMap.containsKey(boRef.getOid())) {
				if (!boRef.isNeedToRead()
						&& buildSavesListWSCheck("Associated deleted", this,
								boRef)) {
					persistentSavesMap.put(boRef.getOid(), boRef);
				}
			}
		}
	}

	/**
	 * Checks whether a deleted BO may be added to the saves list.
	 * 
	 * @param boType
	 * @param rel
	 * @param boRef
	 * @return true if the BO is allowed to be committed
	 */
	private boolean buildSavesListWSCheck(String boType, TaRel rel, TaBusinessEntity boRef) {
		// Warns and returns false when the BO belongs to a workspace other than the owner's.
		boolean valid = true;
		if(!isBOAllowedCommitInCurrentWS(boRef)) {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("WorkspaceBOCheck: Skipping adding " + boType + " Bo "+ boRef.getOid()
						+ " to saves list on Rel " + rel.getName()
						+ " (owner = "+rel.getOwnerOid()
						+ ") during Commit that is not linked to current WS "
						+ this
						+ ". BO WS=" + BusinessEntityInternal.getCurrentWorkspace(boRef));
			}
			valid = false;
		}
		return valid;
	}
	
	/**
	 * True if the BO is not linked to any Workspace, or its Workspace equals the owner's.
	 * 
	 * @param bo
	 * @return true if the BO is allowed to be committed
	 */
	private boolean isBOAllowedCommitInCurrentWS(TaBusinessEntity bo) {
		WorkspaceClientImpl currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(bo);
		// This compares the BO's workspace with the workspace of this rel's owner.
		return (currentWorkspace == null || currentWorkspace.equals(BusinessEntityInternal.getCurrentWorkspace(owner)));
	}

	@Override
	public boolean isEmptyRel() {
		// Delegates to SQLStatementBuilder.isEmptyRel rather than looking at current.
		return SQLStatementBuilder.isEmptyRel(this);
	}
	
	public static long getDeadlockTimeOutInSecs() {
		return DEADLOCK_TIME_OUT_IN_SECS;
	}
	
	@Override
	@Deprecated
	public List<E> toList() {
		// An unmodifiable view over this rel itself: reads go through its partition-aware get and
		// size, and writes throw UnsupportedOperationException.
		return Collections.unmodifiableList((List<E>)this);
	}

	@Override
	public void sort(Comparator c) {
		// sorts direct collection - NOT a copy!!!
        logSort(c);
        // Sorts the unwrapped BOs, then writes their refs back by position through the list
        // iterator, changing current in place without touching additions or deletions.
        Object[] a = this.toArray();
        // The comparator sees BusinessEntity objects, since toArray unwraps the refs.
        Arrays.sort(a, c);
        ListIterator<E> i = this.listIterator();
        for (Object e : a) {
            i.next();
            // Each sorted BO is turned back into a ref and written at the position the list
            // iterator last returned.
            i.set((E)getRef(e));
        }
        // Clearing the flag stops getOid from re-sorting by natural order and undoing the
        // comparator's order.
        this.needToSort = false;
	}

}
