package com.brivelio.ta.history;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.persistence.HistoryUtils;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectDuePartitionException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.RelUtils;
import com.brivelio.ta.persistence.resources.TransactionForHistoryUtils;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.translation.TaTranslator;
import com.brivelio.ta.util.LogUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BusinessObjectHistoryImpl implements BusinessObjectHistory,
		TaBusinessObjectHistory {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessObjectHistoryImpl.class.getName()));
	
	private Map<Integer, Boolean> isAuditableMap = new ConcurrentHashMap<Integer, Boolean>();
	private static Map<Integer, RelAuditableDetails> isRelClassIdAuditableMap = new ConcurrentHashMap<Integer, RelAuditableDetails>();
	private static Map<Integer, Map<String, RelAuditableDetails>> isMMRelAuditableMap = 
		new ConcurrentHashMap<Integer, Map<String, RelAuditableDetails>>();
	
	//Query to check whether a history table exists
	private static final String QUERY_HISTORY_TABLE = "SELECT count(1) FROM ";
	
	//Query to check a db table exists for DB2
	private static final String DB2_TABLE_QUERY = "select count(*) from syscat.tables where type = 'T'\tand tabname = '";
	
	//Query to check a db table exists for Oracle
	private static final String ORACLE_TABLE_QUERY = "select count(*) from user_objects where object_type in ('TABLE') and object_name = '";
	
	//Query to check a db table exists for MS Sql Server
	private static final String MSSQLS_TABLE_QUERY = "select count(*) from INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '";
	
	//Query to check a db trigger exists for DB2
	private static final String DB2_TRIGGER_QUERY = "select count(*) from SYSCAT.TRIGGERS where ";
	
	//Query to check a db trigger exists for Oracle
	private static final String ORACLE_TRIGGER_QUERY = "select count(*) from user_triggers where ";
	
	//Query to check a db trigger exists for MS Sql Server
	private static final String MSSQLS_TRIGGER_QUERY = "select count(*) from sys.triggers where ";
	
	//Bit to check a DB2 trigger is valid
	private static final String DB2_VALID_AND = "valid = 'Y' and ";
	
	//Bit to check a Oracle trigger is enabled
	private static final String ORACLE_ENABLED_AND = "status = 'ENABLED' and ";
	
	//Bit to check a MSSQLS trigger is enabled
	private static final String MSSQLS_DISABLED_AND = "is_disabled = 0" + " and ";

	//Bit for DB2 trigger
	private static final String DB2_TRIGNAME_IN = "trigname in('";
	
	//Bit for Oracle Trigger
	private static final String ORACLE_TRIGGER_NAME_EQUALS = "trigger_name = '";
	
	//Bit for MS Sql Server Trigger
	private static final String MSSQLS_NAME_EQUALS = "name = '";

	
	/**
	 * Clears the various caches for History Configuration
	 */
	@Override
	public void clearIsAuditableCaches() {
		// The two Rel caches are static and shared by all instances, while isAuditableMap belongs
		// to this instance, so clearing them here affects every instance.
		isAuditableMap.clear();
		isRelClassIdAuditableMap.clear();
		isMMRelAuditableMap.clear();
	}
	
	/**
	 * Gets business object history for passed in business object Oid, checking on 
	 * return as some transaction entries should be removed which are entries for 
	 * rels to business objects not in the current active partition
	 * 
	 * @param businessEntityOid Oid of business object to get history for
	 * @return List of History Entries for the business object, sorted in 
	 *          order they occured with Rel operations removed as appropriate
	 * @throws HistoryException Generic history exception
	 */
	@Override
	public List<BOHistoryEntry> getHistory(Oid businessEntityOid) throws HistoryException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getHistory(Oid boOid=" + businessEntityOid + ")");
		}
		TaBOHistoryEntries historyEntriesHolder = new BOHistoryEntriesImpl(
				businessEntityOid, this);
		
		int classId = businessEntityOid.getClassId();
		// Classes without a history table are refused with an exception rather than returned as an
		// empty list.
		if (isAuditable(classId) == true) {
			try {
				IPersistence ipers = PersistenceUtils.getPersistenceService(classId);
				ipers.readHistory(historyEntriesHolder);
				
				// Entries are sorted and merged in place in the holder, so the list returned is
				// the same list that was processed.
				sortAndMergeHistoryEntries(businessEntityOid, historyEntriesHolder);						
			} catch (PersistenceException pe) {
	            LOGGER.error("Persistence Exception occured getting BO history for " + businessEntityOid, pe);
	            Object[] subst = {businessEntityOid};
	            throw new HistoryException(pe, TaTranslator.translate("Persistence Exception occured getting BO history for {0}", subst));
			} catch (SQLException se) {
	            LOGGER.error("SQL Exception occured getting BO history for " + businessEntityOid, se);
	            Object[] subst = {businessEntityOid};
	            throw new HistoryException(se, TaTranslator.translate("SQL Exception occured getting BO history for {0}", subst));
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<<getHistory() result=" + historyEntriesHolder.getHistoryEntries());
			}
			return historyEntriesHolder.getHistoryEntries();
		}
		LOGGER.error("Cant get history for BO " + businessEntityOid + " as its not configured for history");
		Object[] subst = {businessEntityOid};
		throw new HistoryException(TaTranslator.translate("BO {0} is not configured for history", subst));
	}
	
	/**
	 * Sorts and merges history entries in passed in TaBOHistoryEntries object
	 * aswell as removing History Entries not in scope for current partition
	 * 
	 * @param businessObjectOid
	 *            The object id
	 * @param historyEntriesHolder
	 *            Holder of the history entries to sort and merge
	 * @throws SQLException SQL Exception occurrend while checking does
	 *          relationship boentries still exist in active partition 
	 */
	private void sortAndMergeHistoryEntries(Oid businessObjectOid,
			TaBOHistoryEntries historyEntriesHolder) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>sortAndMergeHistoryEntries(Oid businessObjectOid=" + businessObjectOid 
					+ ", TaBOHistoryEntries historyEntriesHolder=" + historyEntriesHolder.toString() + ")");
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Entries before sort..." + historyEntriesHolder.getHistoryEntries());
		}
        //Sort by date and operation
        Collections.sort(historyEntriesHolder.getHistoryEntries());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Entries after sort..." + historyEntriesHolder.getHistoryEntries());
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Sorted entries by date and type, starting merge of entries...");
		}

        //Get iterator to allow us to merge transactions
        Iterator<BOHistoryEntry> entriesIt = historyEntriesHolder.getHistoryEntries().iterator();
        
        java.lang.String lastTransactionID = null;
        BOHistoryEntry mainBOEntry = null, lastEntry = null, lastEntryBeforeCurrentTx = null;
        while (entriesIt.hasNext()) {
        	BOHistoryEntry entry = entriesIt.next();	
    		if (LOGGER.isDebugEnabled()) {
    			LOGGER.debug("Entry = " + entry);
    		}
        	java.lang.String transactionID = entry.getTransactionID();
            
        	boolean entryDueToFarsideRelChange = ((TaBOHistoryEntry)entry).getFarSideRelChange();
        	if (entryDueToFarsideRelChange == false) {
        		mainBOEntry = entry;
        		if (LOGGER.isDebugEnabled()) {
        			LOGGER.debug("A Main Bo Entry");
        		}        		
        	}
        		
        	// Entries from one transaction are folded into the first entry of that transaction,
        	// which is removed from the sorted list in its place, so later entries in the same
        	// transaction keep merging into that surviving lastEntry. A null transaction id never
        	// merges.
        	if (transactionID != null && lastTransactionID != null && transactionID.equals(lastTransactionID)) {
        		//Same transaction entry
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Transaction Id of Entry equal to transaction id of last entry");
				}
        		List<BOHistoryAttribute> attributes = entry.getAttributes();
        		// A same-transaction entry with attributes is merged as a main entry. One with no
        		// attributes is merged only if it is a farside Rel change; a main entry with no
        		// attributes stays in the list and is handled below as its own entry.
        		if (attributes.size() > 0) {
    				if (LOGGER.isDebugEnabled()) {
    					LOGGER.debug("Merging this entries attributes into last entry as same transaction...");
    				}
            		mergeAttributeChangesIntoLastEntry(lastEntryBeforeCurrentTx, lastEntry, entry, attributes);
            		
            		//Merge changes to rels into last entry
            		TaBOHistoryEntry taLastEntry = (TaBOHistoryEntry) lastEntry;
            		mergeRelChangesIntoLastEntry(taLastEntry, entry);
            		
            		//Set last update date
            		if (entry.getLastUpdateDate().after(lastEntry.getLastUpdateDate()))
            			taLastEntry.setLastUpdateDate(entry.getLastUpdateDate());
            		
            		//Set operation
            		if (taLastEntry.getFarSideRelChange() == true) {
            			taLastEntry.setUserOperation(entry.getUserOperation());
            		}
            		
    				if (LOGGER.isDebugEnabled()) {
    					LOGGER.debug("Removing this main BO Entry from the list = " + entry);
    				}
            		entriesIt.remove();
            		continue;
        		} else if (entryDueToFarsideRelChange == true) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Entry is due to a farside Rel change in same transaction so merging its Rel change into the main Bo entry...");
				}
				        		
            		//Merge changes to rels into last entry
            		TaBOHistoryEntry taLastEntry = (TaBOHistoryEntry) lastEntry;
            		mergeRelChangesIntoLastEntry(taLastEntry, entry);
            		
            		//Set last update date
            		if (entry.getLastUpdateDate().after(lastEntry.getLastUpdateDate()))
            			taLastEntry.setLastUpdateDate(entry.getLastUpdateDate());

    				if (LOGGER.isDebugEnabled()) {
    					LOGGER.debug("Removing this farside Rel Entry from the list = " + entry);
    				}
            		entriesIt.remove();
            		continue;
        		}
        	} else if (mainBOEntry != null && ((TaBOHistoryEntry)entry).getFarSideRelChange() == true) {
        		/* Farside Rel entry in a different transaction from the BO entry */
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Copying attributes from main BO Entry in transaction to this farside Rel entry...");
				}
            	TaBOHistoryEntry taEntry = (TaBOHistoryEntry) entry;
            	taEntry.addAttributes(mainBOEntry.getAttributes());
        		addDefinedRelsToEntry(taEntry);
            	
				/*
				 * A farside Rel change is an update of this BO, so change 'I' or 'D' to 'U'
				 */
				String userOp = entry.getUserOperation();
				if (userOp.equals("I") || userOp.equals("D")) {
					taEntry.setUserOperation("U");					
				}
				taEntry.setPartitionID(mainBOEntry.getPartitionID());
            	
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Merged attributes into this farside Rel Entry (from the previous main BO entry) = " + entry);					
				}        	
        	} else if (((TaBOHistoryEntry)entry).getFarSideRelChange() == false) {
        		//Main BO entry, so add defined rels
    			TaBOHistoryEntry taEntry = (TaBOHistoryEntry) entry;
        		addDefinedRelsToEntry(taEntry);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("A Main Bo, adding defined Rels = " + entry);					
				}        		
        	} else if (((TaBOHistoryEntry)entry).getFarSideRelChange() == true) {
        		//Farside rel entry only with no main BO entry, add defined rels
        		//and take the partition from the last entry
        		TaBOHistoryEntry taEntry = (TaBOHistoryEntry) entry;
        		addDefinedRelsToEntry(taEntry);
            	
            	/*
            	 * A farside Rel change is an update of this BO, so change 'I' or 'D' to 'U'
            	 */
				String userOp = entry.getUserOperation();
				if (userOp.equals("I") || userOp.equals("D")) {
					taEntry.setUserOperation("U");					
				}
				
				if (lastEntry != null) {
            		TaBOHistoryEntry taLastEntry = (TaBOHistoryEntry) lastEntry;
					taEntry.setPartitionID(taLastEntry.getPartitionID());
				} else {
					// With no earlier entry there is no partition to inherit, so -1 is recorded.
					taEntry.setPartitionID(-1);
				}
            	
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("A farside Rel change only, no main bo, adding defined Rels = " + entry);					
				}        		
        	}
   		
        	
        	// This is set only when the transaction changes, so for the rest of a transaction it
        	// holds the last entry of the previous transaction. The attribute merge uses it as the
        	// "before" value.
        	if ((transactionID != null && lastTransactionID != null && !transactionID.equals(lastTransactionID))) {
        		//Last entry before current transaction
        		lastEntryBeforeCurrentTx = lastEntry;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Last Entry before current Transaction Id = " + lastEntryBeforeCurrentTx);					
				}
        	}
    		lastTransactionID = transactionID;
    		lastEntry = entry;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Last Transaction Id = " + lastTransactionID + ", last Entry = " + lastEntry);
			}
        }
		
        /*
         * If selects are partitioned then clear out any Rels or entries if necessary, to remove those
         * values outside the current active partition
         */
        removeBOsNotInActivePartition(businessObjectOid, historyEntriesHolder);
        
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<sortAndMergeHistoryEntries() result = " + historyEntriesHolder.toString());
		}
	}

	private void removeBOsNotInActivePartition(Oid businessObjectOid, 
			TaBOHistoryEntries historyEntriesHolder) throws SQLException {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeBOsNotInActivePartition(Oid businessObjectOid=" + businessObjectOid 
					+ ", TaBOHistoryEntries historyEntriesHolder=" + historyEntriesHolder.toString() + ")");
		}
		
		boolean partitionedSelect = PartitionFacade.isPartitionedSelect(businessObjectOid
                .getClassId());
		if (partitionedSelect) {
			
			OSPartition activePartition = PartitionFacade.getActivePartition();
            List<Integer> partitionIdsToCheck = activePartition.getAliasIDs();
            // The active partition's own id goes first, ahead of its alias ids; a Rel BO whose
            // partition is any of these stays in the history. This inserts into the list returned
            // by getAliasIDs, so that list must accept additions.
            partitionIdsToCheck.add(0, activePartition.getId());
			
            BOHistoryEntry lastEntry = null;
            Iterator<BOHistoryEntry> entriesIt = historyEntriesHolder.getHistoryEntries().iterator();
            while (entriesIt.hasNext()) {
            	BOHistoryEntry entry = entriesIt.next();
    			if (LOGGER.isDebugEnabled()) {
    				LOGGER.debug("Checking Entry " + entry 
    						+ " for Rel entries that aren't in current active partition " 
    						+ PartitionFacade.getActivePartitionID() + "...");
    			}
            	
    			boolean bosInRelRemoved = false;
    			int emptyRels = 0;
            	for (BOHistoryRel rel : entry.getRels()) {
                
            		Iterator<Oid> boAddedInRelIt = rel.getAdditions().iterator();
                	while (boAddedInRelIt.hasNext()) {
                		Oid boAddedInRel = boAddedInRelIt.next();
                		boolean removeBoInRel = removeRelBOFromHistory(partitionIdsToCheck, entry, rel, boAddedInRel, true);
                		if (removeBoInRel == true) {
                    		boAddedInRelIt.remove();
                    		bosInRelRemoved = true;
                		}
                	}

                	Iterator<Oid> boDeletedFromRelIt = rel.getDeletions().iterator();
                	while (boDeletedFromRelIt.hasNext()) {
                		Oid boDeletedFromRel = boDeletedFromRelIt.next();
                		boolean removeBoInRel = removeRelBOFromHistory(partitionIdsToCheck, entry, rel, boDeletedFromRel, false);
                		if (removeBoInRel == true) {
                    		boDeletedFromRelIt.remove();
                    		bosInRelRemoved = true;
                		}
                	}
                	
                	if (rel.getAdditions().size() == 0 && rel.getDeletions().size() == 0) {
                		emptyRels++;
                	}
            	}
            	
            	//In case all the Rels were emptied
            	if (bosInRelRemoved == true && emptyRels == entry.getRels().size()) {
        			if (LOGGER.isDebugEnabled()) {
        				LOGGER.debug("All BOs removed from Rels in transaction " 
        						+ entry.getTransactionID() + " for main bo " + entry.getOid() + " and all Rels now empty");
        			}
        			
        			//If attributes are unchanged between entry & last entry and BOs have been removed 
        			//Rels, remove the entry
        			if (lastEntry != null && entryAttributesUnchanged(entry, lastEntry)) {
            			if (LOGGER.isInfoEnabled()) {
            				LOGGER.info("Rels in entry " + entry + " for transaction " 
            						+ entry.getTransactionID() + " for main bo " + entry.getOid() + " all empty and attributes unchanged so removing Entry.");
            			}
        				entriesIt.remove();
        			}
            	}
            	
            	// lastEntry moves on even when the entry was removed, so the next entry is
            	// compared against the removed one.
            	lastEntry = entry;
            }
		}
		
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<removeBOsNotInActivePartition() result = " + historyEntriesHolder.toString());
		}
	}

	private boolean removeRelBOFromHistory(List<Integer> partitionIdsToCheck, BOHistoryEntry entry, 
			BOHistoryRel theRel, Oid boFromRel, boolean isAddition) throws SQLException {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeRelBOFromHistory("  + "BOHistoryEntry entry=" + entry 
					+ ", BOHistoryRel theRel=" + theRel 
					+ ", Oid boFromRel=" + boFromRel
					+ ", boolean isAddition=" + isAddition + ")");
		}
		boolean removeBOInRel = false;
		try {
			// The read is done only for its exception. A BO that still reads in the active
			// partition is kept; a failure caused by the partition removes it; any other "no such
			// object" is treated as deleted and is checked against its last partition.
			HistoryUtils.readBO(boFromRel, true);
			
		} catch (NoSuchPersistentObjectCheckedException ex) {
			
			if (ex.getCause() instanceof NoSuchPersistentObjectDuePartitionException) {
    			if (LOGGER.isInfoEnabled()) {
    				StringBuilder message = new StringBuilder("Removing Rel ");
    				if (isAddition == true) {
    					message.append("addition ");
    				} else {
    					message.append("deletion ");
    				}
    				message.append(boFromRel)
                    		.append(" in Rel ").append(theRel.getName())
                    		.append(" in transaction ").append(entry.getTransactionID())
                    		.append(" for main bo ").append(entry.getOid())
                    		.append(" as bo in Rel is currently in another partition");
    				LOGGER.info(message.toString());
    			}		
    			
            	removeBOInRel = true;
				
			} else {
    			if (LOGGER.isInfoEnabled()) {
    				StringBuilder message = new StringBuilder("BO ");
    				if (isAddition == true) {
    					message.append("addition ");
    				} else {
    					message.append("deletion ");
    				}
    				message.append(boFromRel)
                    		.append(" in Rel ").append(theRel.getName())
                    		.append(" in transaction ").append(entry.getTransactionID())
                    		.append(" for main bo ").append(entry.getOid())
                    		.append(" has since been deleted");
    				LOGGER.info(message.toString());
    			}		
    			// A deleted BO is kept only if the partition it was last in is the active
    			// partition or one of its aliases.
    			int lastPartitionID = HistoryUtils.getLastPartitionIDForDeletedBO(boFromRel);
    			if (LOGGER.isDebugEnabled()) {
    				LOGGER.debug("Last partitionID of deleted BO " + entry.getOid() + " was found as " + lastPartitionID);
    			}

    			if (!partitionIdsToCheck.contains(lastPartitionID)) {
    				
        			if (LOGGER.isInfoEnabled()) {
        				LOGGER.info("Removing BO as last partitionID of deleted BO " + entry.getOid() + " was found as " 
            					+ lastPartitionID + " and is not the current active partition");
        			}
 
    				removeBOInRel = true;
    			}
    		
			}
		}
		
			
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<removeRelBOFromHistory() result = " + removeBOInRel);
		}
		return removeBOInRel;
	}

	
	private boolean entryAttributesUnchanged(BOHistoryEntry entry, BOHistoryEntry lastEntry) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>entryAttributesUnchanged(entry=" + entry + ", lastEntry=" + lastEntry + ")");
		}
		boolean entryAttributesUnchanged = true;
		
		// Entries with different attribute counts always count as changed. With equal counts,
		// every attribute of this entry is looked up by name in the last entry and its value
		// compared; a null value matches only a null value.
		if (entry.getAttributes().size() == lastEntry.getAttributes().size()) {
			Iterator<BOHistoryAttribute> attributesIt = entry.getAttributes().iterator();
			while (attributesIt.hasNext()) {
				BOHistoryAttribute attribute = attributesIt.next();			
				BOHistoryAttribute lastEntryAttribute = lastEntry.getAttribute(attribute.getName());
				
				Object attributeValue = attribute.getValue();
				if (attributeValue == null ? lastEntryAttribute.getValue() != null
						: !attributeValue.equals(lastEntryAttribute.getValue())) {
					entryAttributesUnchanged = false;
					break;
				}
			}		
		} else {
			entryAttributesUnchanged = false;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<entryAttributesUnchanged() result = " + entryAttributesUnchanged);
		}
		
		return entryAttributesUnchanged;
	}

	private void mergeRelChangesIntoLastEntry(TaBOHistoryEntry taLastEntry, 
			BOHistoryEntry thisEntry) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>mergeRelChangesIntoLastEntry(taLastEntry=" + taLastEntry 
					+ ", thisEntry=" + thisEntry + ")");
		}
		
		Iterator<BOHistoryRel> rels = thisEntry.getRels().iterator();
		while (rels.hasNext()) {
			BOHistoryRel rel = rels.next();
			// Only Rels with an actual add or delete are carried over; the Rel is created on the
			// surviving entry first if it is not there yet.
			if (rel.hasRelChanged()) { //Has a Rel delete or add occurred  
				if (taLastEntry.getRel(rel.getName()) == null) {
					taLastEntry.addRel(rel.getName(), rel.getRelInformation());
				} 
					
				taLastEntry.addToRel(rel.getName(), (TaBOHistoryRel)rel);
			}
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<mergeRelChangesIntoLastEntry() taLastEntry = " + taLastEntry);
		}
	}

	/**
	 * Merges attribute changes from this entry into the last entry if required,
	 * skipping empty CLOB and BLOB values and copying CLOB and BLOB values
	 * into the last entry where it holds an empty one
	 * 
	 * @param lastEntryBeforeCurrentTx last entry of the previous transaction
	 * @param lastEntry entry to merge into
	 * @param thisEntry entry being merged
	 * @param currentAttributes attributes of this entry
	 */
	private void mergeAttributeChangesIntoLastEntry(BOHistoryEntry lastEntryBeforeCurrentTx, BOHistoryEntry lastEntry, 
			BOHistoryEntry thisEntry, List<BOHistoryAttribute> currentAttributes) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>mergeAttributeChangesIntoLastEntry(lastEntryBeforeCurrentTx = " + lastEntryBeforeCurrentTx 
					+ ", lastEntry = " + lastEntry 
					+ ", thisEntry = " + thisEntry
					+ ", currentAttributes = " + currentAttributes
					+ ")");
		}		
		Iterator<BOHistoryAttribute> attributesIt = currentAttributes.iterator();
        while (attributesIt.hasNext()) {
        	BOHistoryAttribute attribute = attributesIt.next();
    		BOHistoryAttribute lastEntryAttribute = lastEntry.getAttribute(attribute.getName()); 

    		if (lastEntryAttribute != null) {
    			Object lastAttrValue = lastEntryAttribute.getValue();
    			Object thisAttrValue = attribute.getValue();
    			if (LOGGER.isDebugEnabled()) {
    				LOGGER.debug("lastAttrValue = " + lastAttrValue 
    						+ ", thisAttrValue = " + thisAttrValue);
    			}
	    			
	    		// If either value is null, the last entry keeps its value unchanged.
	    		if (lastAttrValue != null && thisAttrValue != null) {
	        			
	    			//If its an empty clob, skip it
	    			if (attribute.getType() == TypeInformation.CLOB && attribute.getStringValue().trim().isEmpty()) {
	    				if (LOGGER.isDebugEnabled()) {
	    					LOGGER.debug("Skipping this Entry Attribute " + attribute.getName() 
	    							+ " as an empty clob, Value = " + thisAttrValue);
	    				}
	    				continue;
    				//If its an empty blob, skip it
	    			} else if (attribute.getType() == TypeInformation.BLOB && attribute.getBlobValue().length() == 0) {
	    				if (LOGGER.isDebugEnabled()) {
	    					LOGGER.debug("Skipping this Entry Attribute " + attribute.getName() 
	    							+ " as an empty blob, Value = " + thisAttrValue);
	    				}
	    				continue;
	    			}
	    			
	    			// With a previous transaction, a value is copied only if it differs from the
	    			// value before this transaction, or if it fills a CLOB/BLOB that was left
	    			// empty in the surviving entry. With no previous transaction, the later value
	    			// always wins.
	    			if (lastEntryBeforeCurrentTx != null) {
	        			BOHistoryAttribute lastEntryAttributeBeforeCurrentTx = lastEntryBeforeCurrentTx.getAttribute(attribute.getName());
	            		if (lastEntryAttributeBeforeCurrentTx != null) {
	            			Object lastEntryAttributeValueBeforeCurrentTx = lastEntryAttributeBeforeCurrentTx.getValue();
	            			//Attribute changed by next entry in last transaction, copy changes
	            			if (lastEntryAttributeValueBeforeCurrentTx != null && 
	            					!lastEntryAttributeValueBeforeCurrentTx.equals(thisAttrValue)) {
	            				if (LOGGER.isDebugEnabled()) {
	            					LOGGER.debug("Setting last Entry Attribute Value (as changed from value before transaction) = " + thisAttrValue);
	            				}
	            				((TaBOHistoryAttribute) lastEntryAttribute).setValue(thisAttrValue);
	            			//Last entry holds an empty clob, copy this clob into it
	            			} else if (attribute.getType() == TypeInformation.CLOB 
	            					&& lastEntryAttribute.getStringValue().trim().isEmpty()) {
	        					if (LOGGER.isDebugEnabled()) {
	        						LOGGER.debug("CLOB entries in wrong order so copying CLOB into first entry before removing this entry, attribute: "
	        								+ attribute.getName() + ", Value = " + thisAttrValue);
	        					}
	        					((TaBOHistoryAttribute) lastEntryAttribute).setValue(thisAttrValue);
	        					//Last entry holds an empty blob, copy this blob into it
	            			} else if (attribute.getType() == TypeInformation.BLOB  && lastEntryAttribute.getBlobValue().length() == 0) {
	        					if (LOGGER.isDebugEnabled()) {
	        						LOGGER.debug("BLOB entries in wrong order so copying BLOB into first entry before removing this entry, attribute: "
	        								+ attribute.getName() + ", Value = " + thisAttrValue);
	        					}
	        					((TaBOHistoryAttribute) lastEntryAttribute).setValue(thisAttrValue);
	            			}
	            		} else {
	    					if (LOGGER.isDebugEnabled()) {
	    						LOGGER.debug("last Entry before Current Tx doesn't have attribute  = " + attribute.getName());
	    					}        				        				        				
	            		}
	    			} else {
    					if (LOGGER.isDebugEnabled()) {
    						LOGGER.debug("Setting last Entry Attribute  " + attribute.getName() 
    								+ " Value = " + thisAttrValue);
    					}        				
	    				((TaBOHistoryAttribute) lastEntryAttribute).setValue(thisAttrValue);
	    			}
	    		}
    		}
        }    		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<mergeAttributeChangesIntoLastEntry() return " + lastEntry.toString());
		}		
	}

	/**
	 * Adds the Rels defined for the entry's class to the history entry,
	 * along with their auditable details
	 */
    private void addDefinedRelsToEntry(TaBOHistoryEntry taEntry) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>addDefinedRelsToEntry(taEntry=" + taEntry + ")");
		}
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ci = cim.getClassInformation(taEntry.getClassId());
		Iterator definedRels = ci.getRelInformations().iterator();
		while (definedRels.hasNext()) {
			RelInformation relInfo = (RelInformation)definedRels.next();
			String relName = relInfo.getName();
			// The false flag means a misconfigured Rel does not throw here; its details are stored
			// on the entry instead.
			taEntry.addRel(relName, relInfo, isRelAuditable(taEntry.getClassId(), relName, false));
		}	
        
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<addDefinedRelsToEntry() return " + taEntry);
    	}
	}

	/*
	 * (non-Javadoc)
	 * @see com.brivelio.ta.history.BusinessObjectHistory#isAuditable(int)
	 */
	@Override
	public boolean isAuditable(int classId) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isAuditable(classid = " + classId + ")");
		}
		
		// Results are cached per class and instance, including false, so a history table created
		// later is not seen until clearIsAuditableCaches runs.
		Boolean hasHistory = isAuditableMap.get(classId);	
		if (hasHistory == null) {
			String persistenceName = Workspace.getPersistenceServiceName(classId);
			String historyTableName = Workspace.getHistoryTableName(classId);
			
			hasHistory = historyTableExists(persistenceName, historyTableName);
			
			isAuditableMap.put(classId, hasHistory);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isAuditable(classid = " + classId + ") result = " + hasHistory);
		}
		return hasHistory.booleanValue();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brivelio.ta.history.BusinessObjectHistory#historyTableExists(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean historyTableExists(String persistenceName, String historyTableName) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>historyTableExists(persistenceName = " + persistenceName 
					+ ", historyTableName = " + historyTableName + ")");
		}
		
		StringBuilder sqlHistoryTableQuery = new StringBuilder(QUERY_HISTORY_TABLE);
		sqlHistoryTableQuery.append(historyTableName);
		
		// Existence is inferred from the count query succeeding; any SQLException, whatever its
		// cause, is taken to mean there is no table.
		boolean historyTableExists = true;
		try {
			//Try to get the count from the history table
			SqlResultSet results = 
	            TransactionForHistoryUtils.executeQueryNoPersistenceException(
	            		persistenceName, sqlHistoryTableQuery.toString());
	        results.first();

        	int count = results.getInt(1);
        	if (LOGGER.isDebugEnabled()) {
        		LOGGER.debug("Result of history table count = " + count);
        	}
		} catch (SQLException ex) {
			historyTableExists = false;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<historyTableExists(persistenceName = " + persistenceName 
					+ ",historyTableName = " + historyTableName + ") result = " + historyTableExists);
		}
		return historyTableExists;
	}
	
	/**
	 * only for unit tests to check up on db to make sure tables and triggers have been created 
	 */
	@Override
	public boolean historyTableExistsForUnitTest(String persistenceName, int dbType, 
			int classId, String historyTableName) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>historyTableExistsForUnitTest(persistenceName = " + persistenceName 
					+ ", dbType = " + dbType
					+ ", classid = " + classId 
					+ ", historyTableName = " + historyTableName
					+ ")");
		}
		
		String sqlHistoryTableQuery = null;
		if (dbType == ServerManager.DATABASE_DB2) {
			sqlHistoryTableQuery = DB2_TABLE_QUERY + historyTableName.toUpperCase() + "'";
		} else if (dbType == ServerManager.DATABASE_ORACLE) {
			sqlHistoryTableQuery = ORACLE_TABLE_QUERY + historyTableName.toUpperCase() + "'";
		} else if (dbType == ServerManager.DATABASE_MS_SQL) {
			sqlHistoryTableQuery = MSSQLS_TABLE_QUERY + historyTableName.toUpperCase() + "'";
		}

		boolean historyTableExists = false;
		SqlResultSet results = Workspace.executeQuery(persistenceName, sqlHistoryTableQuery);
        results.next();
    	int count = results.getInt(1);
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("Result of history table count = " + count);
    	}
    	historyTableExists = (count == 1);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<historyTableExistsForUnitTest(persistenceName = " + persistenceName 
					+ ", dbType = " + dbType
					+ ", classid = " + classId 
					+ ", historyTableName = " + historyTableName
					+ ") result = " + historyTableExists);
		}
		return historyTableExists;
	}
	
	/**
	 * only for unit tests to check up on db to make sure tables and triggers have been created 
	 */
	@Override
	public boolean historyTriggerExistsForUnitTest(String persistenceName, int dbType, 
			int classId, String tableName, boolean isMMTable, boolean includeValidTriggersOnly) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>historyTriggerExistsForUnitTest(persistenceName = " + persistenceName 
					+ ", dbType = " + dbType
					+ ", classid = " + classId 
					+ ", tableName = " + tableName
					+ ", isMMTable = " + isMMTable
					+ ", includeValidTriggersOnly = " + includeValidTriggersOnly + ")");
		}
		
		StringBuilder sqlDbTriggerQuery = new StringBuilder();
		if (dbType == ServerManager.DATABASE_DB2) {
			sqlDbTriggerQuery.append(DB2_TRIGGER_QUERY);
			if (includeValidTriggersOnly) {
				sqlDbTriggerQuery.append(DB2_VALID_AND);
			}
			sqlDbTriggerQuery.append(DB2_TRIGNAME_IN)
			.append(getBoTriggerName("TRI", tableName.toUpperCase(), isMMTable))
			.append("','")	
			.append(getBoTriggerName("TRU", tableName.toUpperCase(), isMMTable))
			.append("','")
			.append(getBoTriggerName("TRD", tableName.toUpperCase(), isMMTable))
			.append("')");
		} else if (dbType == ServerManager.DATABASE_ORACLE) {
			sqlDbTriggerQuery.append(ORACLE_TRIGGER_QUERY);
			if (includeValidTriggersOnly) {
				sqlDbTriggerQuery.append(ORACLE_ENABLED_AND);
			}
			sqlDbTriggerQuery.append(ORACLE_TRIGGER_NAME_EQUALS)
			.append(getBoTriggerName("TR", tableName.toUpperCase(), isMMTable))
			.append("'");			
		} else if (dbType == ServerManager.DATABASE_MS_SQL) {
			sqlDbTriggerQuery.append(MSSQLS_TRIGGER_QUERY);
			if (includeValidTriggersOnly) {
				sqlDbTriggerQuery.append(MSSQLS_DISABLED_AND);
			}
			sqlDbTriggerQuery.append(MSSQLS_NAME_EQUALS)
			.append(getBoTriggerName("TR", tableName.toUpperCase(), isMMTable))
			.append("'");			
		}

		boolean dbTriggerExists = false;
		SqlResultSet results = Workspace.executeQuery(persistenceName, sqlDbTriggerQuery.toString());
        results.next();
    	int count = results.getInt(1);
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info("Result of history trigger count = " + count);
    	}
    	// On DB2 three insert, update and delete triggers are counted for a BO table, but only two
    	// for an MM table; every other database expects a single trigger. A DB2 count of 1 also
    	// passes through the last clause.
    	dbTriggerExists = ((dbType == ServerManager.DATABASE_DB2 && count == 3 && !isMMTable) ||
    			(dbType == ServerManager.DATABASE_DB2 && count == 2 && isMMTable) ||
    			(count == 1));
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<historyTriggerExistsForUnitTest(persistenceName = " + persistenceName 
					+ ", dbType = " + dbType
					+ ", classid = " + classId 
					+ ", tableName = " + tableName
					+ ", isMMTable = " + isMMTable
					+ ") result = " + dbTriggerExists);
		}
		return dbTriggerExists;
	}
	
	/**
	 * Gets a trigger name based on the tableName and prefix passed in,
	 * keeping the end of the table name so the result is at most 30 characters
	 */
	private String getBoTriggerName(String prefixTriggerName, String tableName, boolean isMMTable) {
		String triggerNameStr = tableName;
		if (isMMTable) {
			// MM table names lose their first character before the length cut, so an MM table and
			// a plain table of the same name give different trigger names.
			triggerNameStr=triggerNameStr.substring(1);
		}
		
		// The trigger name is capped at 30 characters by keeping the end of the table name; for
		// example prefix "TRU" (3) with a 40-character table name keeps its last 27 characters.
		int maxLength = 30 - prefixTriggerName.length();
		int tableNameLength = triggerNameStr.length();
		if ( tableNameLength > maxLength){
			triggerNameStr=triggerNameStr.substring(tableNameLength - maxLength);
		}
		return prefixTriggerName + triggerNameStr;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brivelio.ta.history.BusinessObjectHistory#isRelAuditable(int, java.lang.String)
	 */
	@Override
	public boolean isRelAuditable(int classId, String relName) {  		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isRelAuditable(classId=" + classId + ",relName=" + relName);
		}
		boolean isAuditable = false;
		
		RelAuditableDetails auditable = isRelAuditable(classId, relName, true);

		
		// if Main BO Auditable with no errors return true
		if (auditable.mainBOAuditable == RelAuditable.TRUE || auditable.getSomeDerivedBosHaveHistoryConfigured()) {
			isAuditable = true;
			
		} else if (auditable.mainBOAuditable == RelAuditable.FALSE 
				&& !auditable.getSomeDerivedBosHaveHistoryConfigured()) {
			isAuditable = false;
		
		} else {
			TransactionForHistoryUtils.handleNonAuditableRelException(auditable, classId, relName);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isRelAuditable() result = " + isAuditable);
		}
		return isAuditable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brivelio.ta.history.BusinessObjectHistory#isRelAllAuditable(int, java.lang.String)
	 */
	@Override
	public boolean isRelAllAuditable(int classId, String relName) throws MisconfiguredRelHistoryException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isRelAllAuditable(classId=" + classId + ",relName=" + relName);
		}
		boolean isAllAuditable = false;
		RelAuditableDetails auditable = isRelAuditableInternal(classId, relName);
		
		// if all configured as expected return true
		if (auditable.mainBOAuditable == RelAuditable.TRUE 
				&& auditable.getAllDerivedBosHaveHistoryConfigured()) { 
			isAllAuditable = true;
			
		} else {
			TransactionForHistoryUtils.handleNonAuditableRelException(auditable, classId, relName);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isRelAllAuditable() result = " + isAllAuditable);
		}
		return isAllAuditable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brivelio.ta.history.BusinessObjectHistory#isRelAuditable(int, java.lang.String, boolean)
	 */
	@Override
	public RelAuditableDetails isRelAuditable(int classId, String relName, boolean throwExceptionForMisconfiguration)
			throws MisconfiguredRelHistoryException {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isRelAuditable(classId=" + classId 
					+ ",relName=" + relName 
					+ ",throwExceptionForMisconfiguration=" + throwExceptionForMisconfiguration);
		}

		RelAuditableDetails auditable = isRelAuditableInternal(classId, relName);
		// TRUE and FALSE are valid results; any other state is a misconfiguration and raises an
		// exception only when asked to.
		if (auditable.mainBOAuditable != RelAuditable.TRUE 
				&& auditable.mainBOAuditable != RelAuditable.FALSE
				&& throwExceptionForMisconfiguration == true) {
			// Rel is misconfigured for history, throw an exception if requested
			TransactionForHistoryUtils.handleNonAuditableRelException(auditable, classId, relName);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isRelAuditable() result = " + auditable);
		}
		return auditable;
	}
	
	/**
	 * Internally checks to see if a Rel Is configured for history, caching results so if 
	 * calls are made to this again, may return immediately.
	 * 
	 * @param classId Class ID to check for auditability of Rel
	 * @param relName Name of Rel to see auditability of
	 * @return Details of the auditability of the Rel
	 */
	private RelAuditableDetails isRelAuditableInternal(int classId, String relName) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isRelAuditableInternal(classId = " + classId 
					+ ", relName = " + relName + ")");
		}
		RelAuditableDetails auditable = new RelAuditableDetails();
		Map<String, RelAuditableDetails> auditableMMRels = null;
		
		String persistenceName = Workspace.getPersistenceServiceName(classId);
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ci = cim.getClassInformation(classId);
		int dbType = Workspace.getDatabaseType(persistenceName);
		
		RelInformation relInfo = ci.getRelInformation(relName);
		if (!relInfo.isTraversable())
		{
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Rel " + relName + " on BO " + classId + " not traversable");
			}
			auditable.mainBOAuditable = RelAuditable.REL_NONTRAVERSABLE;

		} else if (relInfo.isExternal()){
			
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Rel " + relName + " on BO " + classId + " is external");
			}
			auditable.mainBOAuditable = RelAuditable.REL_EXTERNAL;
			
		} else {
			int cardinality = relInfo.getCardinality();
			int otherSideClassId = relInfo.getOtherSideClassId();
			boolean mmHistoryTableExists = true;
			if (cardinality == RelInformation.MANY_TO_MANY) {
				auditableMMRels = isMMRelAuditableMap.get(classId);
				if (auditableMMRels == null) {
					// A ConcurrentHashMap is stored per class, so reads and writes on the
					// per-class Rel map are safe from concurrent threads.
					auditableMMRels = new ConcurrentHashMap<String, RelAuditableDetails>();
					isMMRelAuditableMap.put(classId, auditableMMRels);
					
				} else {
					auditable = auditableMMRels.get(relName);						
					if (auditable != null) {
						if (LOGGER.isInfoEnabled()) {
							LOGGER.info("<<isRelAuditableInternal() MM Table for Rel " + relName + " on BO " + classId + " result = " + auditable);
						}
						return auditable;
					}
				}
				TableAuditable mmTableAuditable = isMMTableAuditable(persistenceName,
						dbType, classId, otherSideClassId, relName, relInfo, auditableMMRels);	
				if (mmTableAuditable.relAuditable == RelAuditable.MMTABLE_MISCONFIGURED) {
					
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("<<isRelAuditableInternal() MM Table for Rel " + relName + " on BO " + classId + " is misconfigured");
					}
					return new RelAuditableDetails(mmTableAuditable.relAuditable);
					
				} else if (mmTableAuditable.relAuditable == RelAuditable.FALSE) {
					
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("<<isRelAuditableInternal() MM Table for Rel " + relName + " on BO " + classId + " is not auditable");
					}
					return new RelAuditableDetails(mmTableAuditable.relAuditable);
				}
				mmHistoryTableExists = mmTableAuditable.historyTableExists;
			}
			
			// This cache is keyed only by the other side's class id, so two Rels from different
			// classes to the same class share one result.
			auditable = isRelClassIdAuditableMap.get(otherSideClassId);						
			if (auditable == null) {
				TableAuditable tableAuditable = isRelTableAuditable(persistenceName, dbType, cim, classId, 
						otherSideClassId, relName, cardinality, mmHistoryTableExists, auditableMMRels);
				
				if (tableAuditable.relAuditable == RelAuditable.MMTABLE_OTHERSIDE_MISCONFIGURED) {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("<<isRelAuditableInternal() Otherside of MM Table for Rel " + relName + " on BO " + classId + " is misconfigured");
					}
					return new RelAuditableDetails(tableAuditable.relAuditable);
					
				} else if (tableAuditable.relAuditable == RelAuditable.BO_MISCONFIGURED) {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("<<isRelAuditableInternal() BO " + otherSideClassId + " on otherside of Rel " + relName 
								+ " on BO " + classId + " is misconfigured");
					}
					return new RelAuditableDetails(tableAuditable.relAuditable);
				}
				
				auditable = new RelAuditableDetails(tableAuditable.relAuditable);
		
				/* Now check all derived */	
				ClassInformation ciOtherSide = cim.getClassInformation(otherSideClassId);
				List allDerived = ciOtherSide.getAllDerived();
				int totalDerivedBosWithHistoryConfigured = 0;
				int numberDerivedBos = allDerived.size();
				// Each derived class on the other side is checked against its own history table;
				// the counts decide isRelAllAuditable and the "some derived" case of
				// isRelAuditable.
				for (int i = 0; i < numberDerivedBos; i++) {
					Integer derivedId = (Integer)allDerived.get(i);
					ClassInformation ciDerived = cim.getClassInformation(derivedId);
					String historyTableName = Workspace.getHistoryTableName(ciDerived.getClassId());
					boolean childHistoryTableExists = historyTableExists(persistenceName, historyTableName); 
					
					if (childHistoryTableExists) {
						totalDerivedBosWithHistoryConfigured++;
						if (LOGGER.isInfoEnabled()) {
							LOGGER.info("Derived BO " + ciDerived.getClassId() + " on otherside of Rel " + relName 
									+ " on BO " + classId + " is configured");
						}
					} else if (!childHistoryTableExists) {
						if (LOGGER.isInfoEnabled()) {
							LOGGER.info("Derived BO " + ciDerived.getClassId() + " on otherside of Rel " + relName 
									+ " on BO " + classId + " is not configured");
						}						
					}
				}

				auditable.setNumberDerivedBos(numberDerivedBos);
				auditable.setTotalDerivedBosWithHistoryConfigured(totalDerivedBosWithHistoryConfigured);
				if (cardinality == RelInformation.MANY_TO_MANY) {
					auditableMMRels.put(relName, auditable);
				}
				isRelClassIdAuditableMap.put(otherSideClassId, auditable);
			}
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isRelAuditableInternal(classId = " + classId 
					+ ", relName = " + relName + ") result = " + auditable);
		}		
		
		return auditable;
	}
	
	/**
	 * Checks whether the history table of an MM Rel exists and records the
	 * Rel as not auditable if it doesn't.
	 * 
	 * @param persistenceName Persistence used for this class object
	 * @param dbType Type of Database
	 * @param classId ClassId for this MM Rel
	 * @param otherSideClassId otherClassId for this MM Rel
	 * @param relName Name of this MM Rel
	 * @param relInfo Rel information of this MM Rel
	 * @param auditableMMRels map of other MM rels for this class id and 
	 *        their auditable configuration status
	 * @return Tuple of result of Auditable check and history table exists boolean
	 */
	private TableAuditable isMMTableAuditable(String persistenceName, int dbType, int classId, 
			int otherSideClassId, String relName, RelInformation relInfo, Map<String, RelAuditableDetails> auditableMMRels) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isMMTableAuditable(classId = " + classId 
					+ ", relName = " + relName
					+ ", otherSideClassId = " + otherSideClassId + ")");
		}
		RelAuditable auditable = RelAuditable.TRUE;
		
		//Get the table name use by the relation for the mm table
		String mmHistoryTableName = RelUtils.getMMTableName(relInfo, true);
		boolean mmHistoryTableExists = historyTableExists(persistenceName, mmHistoryTableName); 
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("mmHistoryTableExists=" + mmHistoryTableExists
					+ " for history table " + mmHistoryTableName);
		}
		if (mmHistoryTableExists == false) {
			auditable = RelAuditable.FALSE;
			auditableMMRels.put(relName, new RelAuditableDetails(auditable));
		}
		
		TableAuditable result = new TableAuditable(auditable, mmHistoryTableExists);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isMMTableAuditable(classId = " + classId 
					+ ", relName = " + relName
					+ ", otherSideClassId = " + otherSideClassId + ") result = " + result);
		}		
		
		return result;
	}
	
	/**
	 * Checks the history table for the otherside of a Rel
	 */
	private TableAuditable isRelTableAuditable(String persistenceName, int dbType, ClassInformationManager cim, 
			int classId, int otherSideClassId, String relName, 
			int cardinality, boolean mmHistoryTableExists, Map<String, RelAuditableDetails> auditableMMRels) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isRelTableAuditable(classId = " + classId 
					+ ", relName = " + relName
					+ ", otherSideClassId = " + otherSideClassId + ")");
		}
		RelAuditable auditable = RelAuditable.TRUE;
		
		String historyTableName = Workspace.getHistoryTableName(otherSideClassId);
		boolean historyTableExists = historyTableExists(persistenceName, historyTableName); 
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("historyTableExists=" + historyTableExists
					+ " for history table " + historyTableName);
		}
		
		if (historyTableExists == false) {
			// A missing other-side table is a misconfiguration only when the MM table has history.
			// For an MM Rel without an MM history table, the result stays TRUE even here.
			if (cardinality == RelInformation.MANY_TO_MANY && mmHistoryTableExists) {
				auditable = RelAuditable.MMTABLE_OTHERSIDE_MISCONFIGURED;
				auditableMMRels.put(relName, new RelAuditableDetails(auditable));
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("BO " + otherSideClassId + " on otherside of MM Rel " + relName 
							+ " on BO " + classId + " is misconfigured");
				}
			} else if (cardinality != RelInformation.MANY_TO_MANY) {
				auditable = RelAuditable.FALSE;				
			}
			
			// For a Rel that is not many to many, the other side is cached with its failed state,
			// so later lookups from other Rels return this stored result without running the check again.
			if (cardinality != RelInformation.MANY_TO_MANY) {
				isRelClassIdAuditableMap.put(otherSideClassId, new RelAuditableDetails(auditable));
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("BO " + otherSideClassId + " on otherside of Rel " + relName 
						+ " on BO " + classId + " is misconfigured");
			}
		}
		//Make sure otherside is configured for history if MM table is configured for history
		if (cardinality == RelInformation.MANY_TO_MANY 
				&& mmHistoryTableExists 
				&& !historyTableExists) {
			auditable = RelAuditable.MMTABLE_OTHERSIDE_MISCONFIGURED;
			auditableMMRels.put(relName, new RelAuditableDetails(auditable));
			
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<<isRelAuditableInternal() Otherside of MM Table for Rel " + relName + " on BO " + classId + " is misconfigured");
			}
		} 
		TableAuditable result = new TableAuditable(auditable, historyTableExists);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isRelTableAuditable(classId = " + classId 
					+ ", relName = " + relName
					+ ", otherSideClassId = " + otherSideClassId + ") result = " + result);
		}		
		return result;
	}
	
	/**
	 * Tuple class for checking Rel Table Auditable Status
	 *
	 */
	private class TableAuditable {
		RelAuditable relAuditable;
		boolean historyTableExists;
		public TableAuditable(RelAuditable relAuditable, boolean historyTableExists) {
			this.relAuditable = relAuditable;
			this.historyTableExists = historyTableExists;
		}
		@Override
		public String toString() {
			StringBuffer buff = new StringBuffer();
			buff.append("TableAuditable [relAuditable=").append(relAuditable)
				.append(",historyTableExists=")
				.append(historyTableExists)
				.append("]");		
			return buff.toString();
		}
	}
}
