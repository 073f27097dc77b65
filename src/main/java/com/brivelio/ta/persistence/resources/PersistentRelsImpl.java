package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * <p>
 * Package only implementation (so should only be used by {@link Persistence}
 * implementations within the same package) of M:M and 1:X relationships that
 * need to be persisted. Also class responsible for interacting with
 * {@link PersistencePlugins} to persist data to storage via database
 * connections.
 * </p>
 * <br><br>
 * <p>
 * Stores information about M:M additions, deletions, and deletes, and 1:X
 * deletes.
 * </p>
 * <br>
 * 
 * @see Persistence
 * @see PersistencePlugins
 * @see #execute(Connection, Map)
 */
class PersistentRelsImpl implements PersistentRels {

	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(PersistentRelsImpl.class.getName()));

	/**
	 * M:M additions, represents HashMap[PersistentRelInformation,
	 * Hashset(MMRelEntry)]
	 */
	private Map<PersistentRelInformation,Set<MMRelEntry>> additions;

	/**
	 * M:M deletions, represents HashMap[PersistentRelInformation,
	 * Hashset(MMRelEntry)]
	 */
	private Map<PersistentRelInformation, Set<MMRelEntry>> deletions;

	/**
	 * M:M deletes, represents HashMap[PersistentRelInformation,
	 * Hasset(Oid)].The Key of the Map is relinfo for the rel type deleting
	 * while the Oid represents the owner Oid whose relationship with other boes
	 * is being deleted. This map can contain PersistentRelInfo's.
	 */
	private Map<PersistentRelInformation, Set<Oid>> relMMDeletes;
	
	/**
	 * 1:X deletes, mainly for deletes which are deleting relations. The Key of
	 * the Map is relinfo for the rel type deleting while the Oid represents the
	 * owner Oid whose relationship with other boes is being deleted. This map
	 * can contain PersistentRelInfo's.
	 */
	private Map<PersistentRelInformation, Set<Oid>> rel1XDeletes;

	public void saveMMRel(TaRel rel, RelInformation relInfo) throws PersistenceException {
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>saveMMRel(TaRel rel="+rel+",RelInformation relInfo="+relInfo+")");
		}
		// Only a cardinality of 6 is accepted here, which the message equates with
		// Rel.MANY_TO_MANY; any other value throws before anything is queued, so a failed call
		// leaves no state behind.
		if( relInfo.getCardinality()!=RelInformation.MANY_TO_MANY ){
			String err = "relInfo.getCardinality() != Rel.MANY_TO_MANY";
			throw new PersistenceException(
				new LocalizedMessage(
					"PERS_INVALID_USAGE",
					"relInfo.getCardinality() != Rel.MANY_TO_MANY"));
		}

		// Owner oid and partition are read once and copied into every entry, so each queued link
		// records both partitions even if the owner changes later.
		Oid ownerOid = rel.getOwnerOid();
		int ownerPartitionID = rel.getOwner().getPartitionIDInternal();

		Set additionBOs = rel.getAdditions();
		MMRelEntry mmEntry = null;
		Iterator additionIterator = additionBOs.iterator();
		while( additionIterator.hasNext() ){
			TaBusinessEntity boRef = (TaBusinessEntity) additionIterator.next();
			if( LOGGER.isEnabledFor(Level.DEBUG) ){
				LOGGER.debug("additions - BO"+additionIterator+":"+boRef.getOid());
			}
			// Additions whose target is marked deleted are skipped, so no link is queued to a row
			// that is being removed in the same unit of work.
			if( !boRef.isDeleted() ){
				// Don't save BOs marked for deletion
				Oid relOid = boRef.getOid();
				// Each target must already be persistent; the check runs per element, so a failure
				// part way through leaves the earlier additions queued.
				PersistenceUtils.checkIsPersistent(relOid);
				// Store information necessary to make any new links between the owner and additions
				mmEntry = new MMRelEntry(relInfo.getSide(), ownerOid, relOid, ownerPartitionID, boRef.getPartitionIDInternal());
				// Maps are created lazily, so a null map means nothing was ever queued and execute
				// skips that phase entirely.
				if( additions==null ){
					additions = new HashMap<>();
				}
				// Entries go into a HashSet keyed by relation, so repeating the same link in one
				// unit of work is stored once, as far as MMRelEntry equality allows.
				addToMap(additions, relInfo, mmEntry);
			}
		}

		Set deletionBOs = rel.getDeletions();
		Iterator deletionIterator = deletionBOs.iterator();
		// Deletions are queued without the isDeleted filter used for additions, so a link to a
		// target marked for deletion is still removed.
		while( deletionIterator.hasNext() ){
			TaBusinessEntity boRef = (TaBusinessEntity) deletionIterator.next();
			Oid relOid = boRef.getOid();
			if( LOGGER.isEnabledFor(Level.DEBUG) ){
				LOGGER.debug("additions - BO"+deletionIterator+":"+relOid);
			}
			PersistenceUtils.checkIsPersistent(relOid);
			// Create VO with information necessary to identify links to be removed between owner and rel
			mmEntry = new MMRelEntry(
				relInfo.getSide(),
				ownerOid,
				relOid,
				ownerPartitionID,
				boRef.getPartitionIDInternal());
			if( deletions==null ){
				deletions = new HashMap<>();
			}
			addToMap(deletions, relInfo, mmEntry);
		}
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info("<<saveMMRel()");
		}
	}

	public void deleteMMRel(TaRel rel, RelInformation relInfo) throws PersistenceException, RelException {
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>deleteMMRel(TaRel rel="+rel+",RelInformation relInfo="+relInfo+")");
		}
		if( relInfo.getCardinality()!=RelInformation.MANY_TO_MANY ){
			String err = "relInfo.getCardinality() != Rel.MANY_TO_MANY";
			throw new PersistenceException(new LocalizedMessage("PERS_INVALID_USAGE",err));
		}

		// If not makred for read, then make sure there are items pending for
		// delete
		// Means no need to delete anything!
		if( !rel.isNeedToRead() && rel.getDeletions().size()==0 && rel.sizeNoRead()==0 ){
			if( LOGGER.isEnabledFor(Level.INFO) ){
				LOGGER.info("There is nothing to delete!");
			}
			return; // nothing to delete!
		}

		deleteMMRel(rel.getOwnerOid(), relInfo);
	}
	
	/**
	 * Queues a delete of every M:M link for this owner and relation type; the rows are removed
	 * only when execute runs.
	 */
	public void deleteMMRel(Oid ownerOid,RelInformation relInfo) throws PersistenceException, RelException {
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>deleteMMRel(Oid ownerOid="+ownerOid+",RelInformation relInfo="+relInfo+")");
		}
		if( relInfo.getCardinality()!=RelInformation.MANY_TO_MANY ){
			String err = "relInfo.getCardinality() != Rel.MANY_TO_MANY";
			throw new PersistenceException(new LocalizedMessage("PERS_INVALID_USAGE",err));
		}
		if( relMMDeletes==null ){
			relMMDeletes = new HashMap<>();
		}
		addToMap(relMMDeletes, relInfo, ownerOid);
	}

	/**
	 * Unlike the M:M variants this does no cardinality check, so any RelInformation is accepted
	 * and passed to the 1:X statement.
	 */
	public void delete1XRel(Oid ownerOid, RelInformation relInfo) throws PersistenceException, RelException {
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>delete1XRel(Oid ownerOid="+ownerOid+",RelInformation relInfo="+relInfo+")");
		}
		if( rel1XDeletes==null ){
			rel1XDeletes = new HashMap<>();
		}
		addToMap(rel1XDeletes, relInfo, ownerOid);
	}
	
	/**
	 * Order is fixed: additions, then link deletions, then whole-owner M:M deletes, then 1:X
	 * deletes, all on the caller's connection. Nothing is cleared here, so calling again without
	 * reset writes the same work twice.
	 */
	public void execute(Connection conn,Map<BusinessEntity,List<BusinessEntity>> bosForNotifications) throws PersistenceException, ClassInformationException {
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>execute(Connection conn="+conn+")");
		}
		if( additions!=null ){
			if( LOGGER.isEnabledFor(Level.INFO) ){
				LOGGER.info("Additions...");
			}
			Iterator<PersistentRelInformation> iter = additions.keySet().iterator();
			while( iter.hasNext() ){
				PersistentRelInformation pri = iter.next();
				Set<MMRelEntry> additionsSet = additions.get(pri);
				PersistencePlugins.getRelMMStatement().saveMMRelAdditions(
					conn,
					pri.getRelInformation(),
					additionsSet);
			}
		}
		if( deletions!=null ){
			if( LOGGER.isEnabledFor(Level.INFO) ){
				LOGGER.info("Deletions...");
			}
			Iterator<PersistentRelInformation> iter = deletions.keySet().iterator();
			while( iter.hasNext() ){
				PersistentRelInformation pri = iter.next();
				Set<MMRelEntry> deletionsSet = deletions.get(pri);
				PersistencePlugins.getRelMMStatement().saveMMRelDeletions(
					conn,
					pri.getRelInformation(),
					deletionsSet);
			}
		}
		if( relMMDeletes!=null ){
			if( LOGGER.isEnabledFor(Level.INFO) ){
				LOGGER.info("MM RelImpl Deletes...");
			}
			Iterator<PersistentRelInformation> iter = relMMDeletes.keySet().iterator();
			// The key of the Map is relinfo for the rel type deleting while the
			// Oid represents the owner Oid whose relationship with other boes
			// is being deleted.
			while( iter.hasNext() ){
				PersistentRelInformation pri = iter.next();
				Set<Oid> deletesSet = relMMDeletes.get(pri);
				// Only the delete phases receive bosForNotifications, so only they can add entries
				// the caller then reads.
				PersistencePlugins.getRelMMStatement().deleteMMRel(
					conn,
					pri.getRelInformation(),
					deletesSet,
					bosForNotifications);
			}
		}
		if( rel1XDeletes!=null ){
			if( LOGGER.isEnabledFor(Level.INFO) ){
				LOGGER.info("1X RelImpl Deletes...");
			}
			Iterator<PersistentRelInformation> iter = rel1XDeletes.keySet().iterator();
			// The key of the Map is relinfo for the rel type deleting while the
			// Oid represents the owner Oid whose relationship with other boes
			// is being deleted.
			while( iter.hasNext() ){
				PersistentRelInformation pri = iter.next();
				Set<Oid> deletesSet = rel1XDeletes.get(pri);
				PersistencePlugins.getRel1XStatement().delete1XRel(
					conn,
					pri.getRelInformation(),
					deletesSet,
					bosForNotifications);
			}
		}
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info("<<execute() Map bosForNotifications="+bosForNotifications);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("PersistenRelsImpl - M:M additions: ");

		if( additions!=null ){
			Iterator<PersistentRelInformation> iter = additions.keySet().iterator();
			while( iter.hasNext() ){
				PersistentRelInformation relInfo = iter.next();
				sb.append("\nMM RelInformation: "+relInfo);
				Set<MMRelEntry> set = additions.get(relInfo);
				Iterator<MMRelEntry> iterSet = set.iterator();
				while( iterSet.hasNext() ){
					sb.append("\n\t"+iterSet.next());
				}
			}
		}
		else {
			sb.append("none");
		}

		sb.append("\n----M:M deletions:");
		if( deletions!=null ){
			Iterator<PersistentRelInformation> iter = deletions.keySet().iterator();
			while( iter.hasNext() ){
				PersistentRelInformation relInfo = iter.next();
				sb.append("\nMM RelInformation: "+relInfo);
				Set<MMRelEntry> set = deletions.get(relInfo);
				Iterator<MMRelEntry> iterSet = set.iterator();
				while( iterSet.hasNext() ){
					sb.append("\n\t"+iterSet.next());
				}
			}
		}
		else {
			sb.append("none");
		}

		sb.append("\n----MM Deletes (Oid of rel owner which is being deleted):");
		if( relMMDeletes!=null ){
			Iterator<PersistentRelInformation> iter = relMMDeletes.keySet().iterator();
			while( iter.hasNext() ){
				PersistentRelInformation relInfo = iter.next();
				sb.append("\nMM RelInformation: "+relInfo);
				Set<Oid> set = relMMDeletes.get(relInfo);
				Iterator<Oid> iterSet = set.iterator();
				while( iterSet.hasNext() ){
					sb.append("\n\t"+iterSet.next());
				}
			}
		}
		else {
			sb.append("none");
		}
		
		sb.append("\n----1X Deletes (Oid of rel owner which is being deleted):");
		if( rel1XDeletes!=null ){
			Iterator<PersistentRelInformation> iter = rel1XDeletes.keySet().iterator();
			while( iter.hasNext() ){
				PersistentRelInformation relInfo = iter.next();
				sb.append("\nMM RelInformation: "+relInfo);
				Set<Oid> set = rel1XDeletes.get(relInfo);
				Iterator<Oid> iterSet = set.iterator();
				while( iterSet.hasNext() ){
					sb.append("\n\t"+iterSet.next());
				}
			}
		}
		else {
			sb.append("none");
		}
		return sb.toString();
	}

	/**
	 * Maps are cleared rather than set to null, so after a reset execute still enters each phase
	 * but iterates over no keys.
	 */
	public void reset() {
		if (additions!=null) {
			additions.clear();
		}
		if (deletions!=null) {
			deletions.clear();
		}
		if (relMMDeletes!=null) {
			relMMDeletes.clear();
		}
		if (rel1XDeletes!=null) {
			rel1XDeletes.clear();
		}
	}

	private static void addToMap(Map<PersistentRelInformation, Set<MMRelEntry>> map, RelInformation relInfo, MMRelEntry mmRelEntry){
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>addMap(Map map="+map+", RelInformation relInfo="+relInfo+", MMRelEntry mmRelEntry="+mmRelEntry+")");
		}

		// A new wrapper is built on every call, so grouping under one key depends on
		// PersistentRelInformation equality and hashing, not on the identity of relInfo.
		PersistentRelInformation pri = new PersistentRelInformation(relInfo);
		Set<MMRelEntry> set = map.get(pri);
		if( set==null ){
			set = new HashSet<>();
			set.add(mmRelEntry);
			map.put(pri,set);
		}
		else {
			set.add(mmRelEntry);
		}
	}

	/**
	 * Same grouping as the entry overload, for owner oids; an oid queued twice for one relation is
	 * stored once.
	 */
	private static void addToMap(Map<PersistentRelInformation, Set<Oid>> map, RelInformation relInfo, Oid oid){
		if( LOGGER.isEnabledFor(Level.INFO) ){
			LOGGER.info(">>addMap(Map map="+map+", RelInformation relInfo="+relInfo+", Oid oid="+oid+")");
		}

		PersistentRelInformation pri = new PersistentRelInformation(relInfo);
		Set<Oid> set = map.get(pri);
		if( set==null ){
			set = new HashSet<>();
			set.add(oid);
			map.put(pri,set);
		}
		else {
			set.add(oid);
		}
	}
		
	
}
