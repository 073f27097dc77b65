package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * This class may be used to obtain a sequence of Rel objects, one for each 
 * traversable relation type defined for the class of the BO instance.
 */
public class BORelsTypeIterator implements Iterator {

   private static final Logger LOGGER = Logger.getLogger( LogUtils.loggerName(BORelsTypeIterator.class.getName() ));

   /** The business entity. */
   private TaBusinessEntity businessEntity;

   /** The rel informations. */
   private List<RelInformation> relInformations;

   /** The current index. */
   private int currentIndex = 0;
   
   /**
    * Defaults to true so the single-argument constructor yields every traversable relation.
    */
   private boolean includeAggregatedRels = true;

   /**
    * <p>Constructor for BORelsTypeIterator.</p>
    */
   @SuppressWarnings("unused")
   private BORelsTypeIterator() {
   }

   /**
    * <p>Constructor for BORelsTypeIterator.</p>
    *
    * @param businessEntity a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
    */
   public BORelsTypeIterator( TaBusinessEntity businessEntity ) {
      this(businessEntity,true);
   }

   /**
    * <p>Constructor for BORelsTypeIterator.</p>
    *
    * @param businessEntity a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
    * @param includeAggregatedRels a boolean.
    */
   public BORelsTypeIterator(TaBusinessEntity businessEntity,  boolean includeAggregatedRels) {
      if ( LOGGER.isInfoEnabled() ) {
    	  LOGGER.info("BORelsTypeIterator(BusinessEntity businessEntity=" + businessEntity.getOid() + ") - start");
      }

      currentIndex = 0;
      this.businessEntity = businessEntity;
      this.includeAggregatedRels = includeAggregatedRels;

      ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
      ClassInformation clsInfo = clsInfoMgr.getClassInformation(businessEntity.getClassId());
      // The traversable relations are copied once here, so later changes to the class information
      // are not seen by this iterator.
      List allRelInfos = clsInfo.getRelInformations();

      relInformations = new ArrayList<RelInformation>();

      for ( int i = 0, relInfosSize = allRelInfos.size(); i < relInfosSize; i++ ) {
         RelInformation relInfo = (RelInformation)allRelInfos.get(i);
         if (relInfo.isTraversable()) {
            if (this.includeAggregatedRels || (relInfo.getRelType() != RelInformation.AGGREGATION)) {
            	relInformations.add( relInfo );
            }
         }
      }
   }

   /**
    * Returns true if the iteration has more elements.
    *
    * @return a boolean.
    */
   public boolean hasNext() {
      boolean hasnext = true;
      if ( currentIndex >= relInformations.size() ) {
         hasnext = false;
      }
      if ( LOGGER.isInfoEnabled() ) {
    	  LOGGER.info("hasNext() - end - return value=" + hasnext);
      }
      return hasnext;
   }

   /**
    * Returns the next Rel in the Collection of Rel objects that may be
    * traversed from the current BO.
    * It throws NoSuchElementException if the iteration has no more elements.
    *
    * @return object
    */
   public Object next() {
	   // Each call creates a new Rel reference for the entity and relation name rather than
	   // returning a cached one.
	   Rel nextRel = null;

      if ( currentIndex >= 0 && currentIndex < relInformations.size() ) {
         RelInformation relInfo = relInformations.get(currentIndex);
         nextRel = RelRef.create(getBORef(businessEntity), relInfo.getName());
         currentIndex++;
      } else {
         // Throwing here keeps the Iterator contract when next is called after hasNext has
         // returned false.
         throw new NoSuchElementException("Invalid iterator next() for" + this);
      }
      if ( LOGGER.isInfoEnabled() ) {
    	  LOGGER.info("next() - end - return value=" + nextRel);
      }
      return nextRel;
   }

   /**
    * Removes the current Rel objects. This is not supported by BORelsTypeIterator
 * and will always throw an UnsupportedOperationException
    *
    * @see java.util.Iterator#remove()
    */
   public void remove() {
   if ( LOGGER.isInfoEnabled() ) {
           LOGGER.info("remove() - start");
        }

      throw new UnsupportedOperationException(getClass().getName() + " does not support removal of Rel from BO: " + businessEntity.getOid());
   }

   /** {@inheritDoc} */
   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer(this.getClass().getName());
      sb.append("businessEntity=" + businessEntity.getOid());
      sb.append("includeAggregatedRels=" + includeAggregatedRels);
      sb.append("currentIndex=" + currentIndex);
      sb.append("relInformations=" + relInformations);
      return sb.toString();
   }

   /**
    * <p>getBORef.</p>
    *
    * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
    * @return a {@link com.brivelio.ta.bo.BusinessEntityRef} object.
    */
   private BusinessEntityRef getBORef(TaBusinessEntity bo) {
        // Returns null when bo is neither a BusinessEntity nor a BusinessEntityRef, and
        // RelRef.create then receives null.
        BusinessEntityRef ber = null;
        if (bo instanceof BusinessEntity) {
            ber = ((BusinessEntity)bo).ref();
    	} else if (bo instanceof BusinessEntityRef	) {
    		ber = (BusinessEntityRef)bo;
        }
    	return ber;
   }

}
