package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RelQueryUtils {
	private static final Logger LOGGER = Logger.getLogger(com.brivelio.ta.util.LogUtils.loggerName(RelQueryUtils.class.getName()));
	
	/**
	 * Joins the table of one concrete class (exactClassIdOther, under the alias the
	 * RelJoinInformation gives the related object) to the existing alias it names. The relation is
	 * looked up from this side's class id and role. The fetch flag is read only for non
	 * many-to-many relations, so it has no effect on link-table joins.
	 */
	static void applyRelJoin(TaQuery query, RelJoinInformation relJoinInformation, int exactClassIdOther) throws RelException,PersistenceException, ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>applyRelJoin(TaQuery query="+LogUtils.getSqlLog(query)+", RelJoinInformation relJoinInformation=" + relJoinInformation + ",int exactClassIdOther=" + exactClassIdOther + ")");}
	
		String aliasThis = relJoinInformation.getAliasToJoinTo();
		String aliasOther = relJoinInformation.getAliasBeingGivenToRelBo();
		int thisSideclassId = relJoinInformation.getThisSideClassId();
		String thisSiderole = relJoinInformation.getThisSideRole();
		RelInformation relInfo = RelInformation.getRelInformation(thisSideclassId, thisSiderole);
		int card = relInfo.getCardinality();
		// many-to-many
		if (card == RelInformation.MANY_TO_MANY) {
			applyMMRelJoin(query, aliasThis, relInfo, aliasOther, exactClassIdOther);
		} else {
			boolean isFetchRel = relJoinInformation.isFetchRelJoin();
			apply1XRelJoin(query, aliasThis, relInfo, aliasOther, exactClassIdOther,isFetchRel);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<applyRelJoin()");}
	}
	
	/**
	 * Expects getRelQueryDetails() to hold the owner Oid at index 0, the role name at 1 and the
	 * alias for the related objects at 2. A list in any other shape fails on the casts or with an
	 * index error. The relation is resolved from the owner's class id, so the role must be defined
	 * for that class.
	 */
	public static void applyRelQuery(TaQuery query) throws PersistenceException, RelException,ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>applyRelQuery(TaQuery query=" + LogUtils.getSqlLog(query) + ")");}
		
		List details = query.getRelQueryDetails();
		Oid ownerOid = (Oid) details.get(0);
		String roleName = (String) details.get(1);
		String alias = (String) details.get(2);

		RelInformation relInfo = RelInformation.getRelInformation(ownerOid.getClassId(), roleName);
		int card = relInfo.getCardinality();
		// many-to-many
		if (card == RelInformation.MANY_TO_MANY) {
			applyMMRelQuery(query, ownerOid, relInfo, alias);
		} else {
			apply1XRelQuery(query, ownerOid, relInfo, alias);
			
		}		
		
	if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<applyRelQuery()");}

	}
	/**
	 * Which side holds the foreign key decides the shape: the owner's own row must be read (this
	 * side) or the related rows can be filtered directly (other side).
	 */
	static void apply1XRelQuery(TaQuery qry, Oid ownerOid, RelInformation relInfo,String aliasOther) throws PersistenceException, RelException{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>apply1XRelQuery(TaQuery qry="+LogUtils.getSqlLog(qry)+", Oid ownerOid=" + ownerOid+", RelInformation relInfo=" +relInfo+ ", String aliasOther="+aliasOther+")");}

		if (relInfo.isForeignKeyStoredThisSide()) {
			apply1XRelQueryForeignKeyThisSide(qry, ownerOid, relInfo, aliasOther);						
		} else {
			apply1XRelQueryForeignKeyOtherSide(qry, ownerOid, relInfo, aliasOther);
			
		}			
		
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<apply1XRelQuery()");}
	}
	
	private static void addJoinsForRel(TaQuery query, String aliasForeignKeySide,
			RelInformation relInfo, String aliasNonForeignKeySide) throws RelException, PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>apply1XRelQuery(TaQuery query="+LogUtils.getSqlLog(query)+", RelInformation relInfo=" +relInfo+
				", String aliasForeignKeySide="+aliasForeignKeySide + ",String aliasNonForeignKeySide="+aliasNonForeignKeySide+")");}		

		query.addJoin(aliasForeignKeySide +"." +RelUtils.getClassIdColumn(relInfo), aliasNonForeignKeySide +".C");				
		query.addJoin(aliasForeignKeySide +"." +RelUtils.getIndexIdColumn(relInfo), aliasNonForeignKeySide +".I");			
	}	
	
	private static void apply1XRelJoin(TaQuery query, String aliasThis, RelInformation relInfo,
			String aliasOther, int exactClassIdOther, boolean isFetchRel) throws RelException, PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>apply1XRelJoin(TaQuery query=" + LogUtils.getSqlLog(query) + ", RelInformation relInfo=" +relInfo+","+
				"String aliasThis="+aliasThis+",String aliasOther=" + aliasOther+",int exactClassIdOther="+exactClassIdOther + ")");}
		
		

		// For a fetch join, the condition goes into the DBTable's own from entry as an ON clause,
		// so it stays attached to this table. It is not added as a separate join.
		if (isFetchRel) {
			// join condition is put directly into from construct.
			StringBuffer sb = new StringBuffer();
			// The key columns sit on aliasThis when this side stores the key, else on aliasOther.
			// With aliasThis "a", aliasOther "b" and the key on this side, the text is " ON
			// a.<classIdCol> = b.C AND a.<indexIdCol> = b.I".
			if (relInfo.isForeignKeyStoredThisSide()) {
				sb.append(" ON ");
				sb.append(aliasThis);			
				sb.append(".");
				sb.append(RelUtils.getClassIdColumn(relInfo));
				sb.append(" = ");
				sb.append(aliasOther);
				sb.append(".C");

				sb.append(" AND ");
				sb.append(aliasThis);
				sb.append(".");
				sb.append(RelUtils.getIndexIdColumn(relInfo));
				sb.append(" = ");
				sb.append(aliasOther);
				sb.append(".I");
			} else {				
				sb.append(" ON ");
				sb.append(aliasOther);			
				sb.append(".");
				sb.append(RelUtils.getClassIdColumn(relInfo));				
				sb.append(" = ");
				sb.append(aliasThis);
				sb.append(".C");

				sb.append(" AND ");
				sb.append(aliasOther);
				sb.append(".");
				sb.append(RelUtils.getIndexIdColumn(relInfo));
				sb.append(" = ");
				sb.append(aliasThis);
				sb.append(".I");

			}
			// The partition restriction for the other alias is appended to the ON text only when
			// that class is partitioned. The non-fetch branch below adds no such condition here.
			if (PartitionFacade.isPartitionedSelect(exactClassIdOther)) {
				sb.append(" AND ");
				sb.append(PartitionFacade.getPartitionedWhere(aliasOther));
			}
			DBTable table = new DBTable(exactClassIdOther,aliasOther, sb.toString());//includes the join condition. 
			query.addFrom(table);					
		} else {			
			// Here the table is added plain, and the conditions go through addJoin.
			DBTable table = new DBTable(exactClassIdOther,aliasOther);//no join condition built in.
			query.addFrom(table);					
			// The arguments are swapped so that the alias holding the foreign-key columns is
			// always the second argument.
			if (relInfo.isForeignKeyStoredThisSide()) {
				addJoinsForRel(query, aliasThis, relInfo, aliasOther);								
			} else {
				addJoinsForRel(query, aliasOther, relInfo, aliasThis);												
			}
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<apply1XRelJoin()");}	
	}
	
	//table aliasing: if foreign key stored this side, there will
	//be both THIS and OTHER side of tables involved:
	//SELECT * FROM table1 INNER JOIN table2 ON table1.other_class_id = table2.c AND table1.other_index_id = table2.i;
	private static void apply1XRelQueryForeignKeyThisSide(TaQuery relQry, Oid ownerOid, RelInformation relInfo,String aliasOther) throws PersistenceException, RelException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>apply1XRelQueryForeignKeyThisSide(TaQuery relQry="+LogUtils.getSqlLog(relQry)+",Oid ownerOid=" + ownerOid +",RelInformation relInfo=" +relInfo + ", String aliasOther="+aliasOther+")");}
		relInfo.getOtherSideClassId();
		String aliasThis = "tableWithOwnersFKey";
		int classIdThis = ownerOid.getClassId();
		long indexIdThis = ownerOid.getIndexId();

		relQry.addFrom(classIdThis, aliasThis);
		addJoinsForRel(relQry,aliasThis,relInfo,aliasOther);
		relQry.addWhere(aliasThis +".C", 0, new Integer(classIdThis));
		relQry.addWhere(aliasThis +".I", 0, new Long(indexIdThis));
		relQry.setResultCount(1);
		
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<apply1XRelQueryForeignKeyThisSide()");}	
	}	
	
	private static void apply1XRelQueryForeignKeyOtherSide(TaQuery relQry, Oid ownerOid,
			RelInformation relInfo, String aliasOther) throws PersistenceException{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>apply1XRelQueryForeignKeyOtherSide(TaQuery relQry=" + LogUtils.getSqlLog(relQry)+",Oid ownerOid=" + ownerOid +",RelInformation relInfo=" +relInfo + ", String aliasOther="+aliasOther+")");}
		relInfo.getOtherSideClassId();
		
		// The related table's foreign-key columns must equal the owner's class id and index id. No
		// extra table is needed because the key lives on the rows being fetched.
		relQry.addWhere(aliasOther+"." + RelUtils.getClassIdColumn(relInfo), 0, new Integer(ownerOid.getClassId()));
		relQry.addWhere(aliasOther +"." +RelUtils.getIndexIdColumn(relInfo), 0, new Long(ownerOid.getIndexId()));
		
		// One-to-many is left unbounded; only one-to-one limits the result.
		if (relInfo.getCardinality() == RelInformation.ONE_TO_ONE) {
			//there should only be one of these
			relQry.setResultCount(1);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<apply1XRelQueryForeignKeyOtherSide()");}
	}		

	
	static void applyMMRelQuery(TaQuery relQry, Oid ownerOid, RelInformation relInfo, String alias) throws RelException, PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>applyMMRelQuery(TaQuery relQry=" + LogUtils.getSqlLog(relQry)+",Oid ownerOid=" + ownerOid +",RelInformation relInfo=" +relInfo + ", String alias="+alias+")");}
		relInfo.getOtherSideClassId();
		
		// Passes a non-null owner and a null aliasThis, so addMMRelCriteria filters the link table
		// by the owner's ids instead of joining it to another alias.
		addMMRelCriteria(relQry, ownerOid, null, relInfo, alias);						
	}	
	
	
	
	private static void applyMMRelJoin(TaQuery query, String aliasThis, RelInformation relInfo,String aliasOther, int exactClassIdOther) throws RelException, PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>applyMMRelJoin(TaQuery query="+LogUtils.getSqlLog(query)+",String aliasThis="+aliasThis+",RelInformation relInfo="+relInfo+"," +
				" String aliasOther="+aliasOther+", int exactClassIdOther="+exactClassIdOther+")");}

		// The related class's table is added first. addMMRelCriteria then adds the link table,
		// with join conditions to both aliases because ownerOid is null.
		DBTable table = new DBTable(exactClassIdOther,aliasOther);
		query.addFrom(table);					
		addMMRelCriteria(query,null, aliasThis, relInfo, aliasOther);
				
	}
	
	private static void addMMRelCriteria(TaQuery query, Oid ownerOid, String aliasThis, RelInformation relInfo, String aliasOther) throws RelException, PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>addMMRelCriteria(TaQuery query="+LogUtils.getSqlLog(query)+",Oid ownerOid=" + ownerOid +",String aliasThis="+aliasThis+",RelInformation relInfo="+relInfo+"," +
				" String aliasOther="+aliasOther+")");}
		
		// The link-table alias is derived from the other alias. For example, aliasOther "b" gives
		// "relMMTb", so each related alias gets its own link-table alias.
		String aliasRelMMTable = "relMMT" + aliasOther;
		DBTable mmTable = new DBTable(RelUtils.getMMTableName(relInfo), aliasRelMMTable);
		query.addFrom(mmTable);
		
		String thisClassIdCol = RelUtils.getMMThisSideClassIdColumn(relInfo);
		String thisIndexIdCol = RelUtils.getMMThisSideIndexIdColumn(relInfo);
		
		String otherClassIdCol = RelUtils.getMMOtherSideClassIdColumn(relInfo);
		String otherIndexIdCol = RelUtils.getMMOtherSideIndexIdColumn(relInfo);
		
		query.addJoin(aliasRelMMTable+"." + otherClassIdCol, aliasOther +".C",Query.EQUAL);
		query.addJoin(aliasRelMMTable+"." + otherIndexIdCol, aliasOther +".I",Query.EQUAL);
		
		// The caller must supply exactly one of ownerOid or aliasThis. With ownerOid null,
		// aliasThis is used in the join text as given.
		if (ownerOid == null) {
			query.addJoin(aliasRelMMTable+"." + thisClassIdCol, aliasThis +".C",Query.EQUAL);
			query.addJoin(aliasRelMMTable+"." + thisIndexIdCol, aliasThis +".I",Query.EQUAL);
		} else {
			query.addWhere(aliasRelMMTable+"." + thisClassIdCol,0, new Integer(ownerOid.getClassId()));
			query.addWhere(aliasRelMMTable+"." + thisIndexIdCol, 0,new Long(ownerOid.getIndexId()));	
		}
		
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<addMMRelCriteria()");}		
	}
	
	

	/**
	 * Recursively builds every combination of one choice per position. The string for position k
	 * holds a number from 0 to numberOfOptions[k]-1. Positions are consumed from last to first and
	 * each choice is prepended, so each string's leftmost digit belongs to position 0. For options
	 * [2,3] and length 2, starting from "", the list gets "00","10","01","11","02","12".
	 */
	static void generatePermutations(String permutation,
			List numberOfOptions, int length, List permutations) {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>generatePermutations(String permutation="+permutation+", List numberOfOptions="+numberOfOptions+","+
				"int length="+length +", List permutations" + permutations + ")");}
		
		// At length zero the accumulated string is complete and is added once. So length 0 adds
		// the starting string unchanged.
		if (length <= 0)
		{
			permutations.add(permutation);
		}
		else
		{
			// A position with zero options makes the loop add nothing for this branch, so the
			// whole result is empty.
			int options = ((Integer)numberOfOptions.get(length -1)).intValue();
			for(int i = 0; i < options; i++)
			{
				generatePermutations(String.valueOf(i) + permutation, numberOfOptions, length-1, permutations);
			}
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<generatePermutations()");}	
	}
	
	/**
	 * Returns one list per rel join, in the query's rel-join order. Each list holds the Integer
	 * class ids of the relation's other-side class and all its derived classes, in the sorted
	 * order of their ClassInformation.
	 */
	static List getClassListsForApplyingRelJoins(TaQuery query,boolean useViews) throws ClassInformationException {
		
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>getClassListsForApplyingRelJoins(TaQuery query="+LogUtils.getSqlLog(query)+")");}
		
		List classListsRelJoins = new ArrayList();

		List relJoins = query.getRelJoins();
		int relJoinsSize = relJoins.size();
		RelInformation relInfo = null;
		int thisSideClassId = 0;		
		int otherSideClassId = 0;						
		
		for (int i = 0; i < relJoinsSize; i++) {
			List thisLevelJoinClassIds = new ArrayList();

			RelJoinInformation relJoinInfo = (RelJoinInformation)relJoins.get(i);
			String thisSideRole = relJoinInfo.getThisSideRole();
			thisSideClassId = relJoinInfo.getThisSideClassId();
			
			relInfo = RelInformation.getRelInformation(thisSideClassId,thisSideRole);			
			otherSideClassId = relInfo.getOtherSideClassId();
			
			// Derived classes are always included, so a join to a base class can match rows of
			// every subclass.
			List classInfos = getListClassInformationsRelevantForQuerying(otherSideClassId, true);
			int classInfoSize = classInfos.size();
			
			String exactOtherSideClassId = null;
			for (int j = 0; j < classInfoSize; j++) {				 
				exactOtherSideClassId = String.valueOf( ((ClassInformation)classInfos.get(j)).getClassId());
				thisLevelJoinClassIds.add(new Integer(exactOtherSideClassId));
			}
			classListsRelJoins.add(thisLevelJoinClassIds);
		}
		
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getClassListsForApplyingRelJoins(), return:" + classListsRelJoins);}						
		return classListsRelJoins;
	}	
	
	
	/**
	 * Collects the ClassInformation for classId and, when includeDerived is set, for each id in
	 * its getAllDerived list. All of them come from the application's ClassInformationManager.
	 * With includeDerived false, the result has exactly one element.
	 */
	static List getListClassInformationsRelevantForQuerying(int classId, boolean includeDerived) throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info(">>getListClassInformationsRelevantForQuerying(int classId=" + classId+"boolean includeDerived="+includeDerived+")");}
		
		
		List classInfos = new ArrayList();
		
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ciQuery = cim.getClassInformation(classId);				
		
		classInfos.add(ciQuery);
		if (includeDerived) {			
			List allDerived = ciQuery.getAllDerived();			
			for (int i = 0; i < allDerived.size(); i++)	{
				Integer derivedId = (Integer)allDerived.get(i);
				ClassInformation ciDerived = cim.getClassInformation(derivedId);
				classInfos.add(ciDerived);
			}
		}
		// Sorting uses ClassInformation's natural ordering, so the requested class need not stay
		// first. It also requires ClassInformation to be Comparable, or the sort throws
		// ClassCastException.
		Collections.sort(classInfos);
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getListClassInformationsRelevantForQuerying(), return:" + classInfos);}						
		return classInfos;
	}
}
