/*
 * Deletes business objects by class id and index id, choosing the path from the lock policy.
 * Optimistic and optimistic-pessimistic policies delete each object with its own statement, which
 * includes a BOEVERSION check, and throw UpdatedByAnotherUserException when no row is removed. Any
 * other policy batches index ids into IN lists of at most SQLStatement.IN_LIST_MAX_SIZE per DELETE
 * and only logs a warning when a batch removes nothing. Both paths build an SQLStatement over a
 * DBTable for the class id and run it through PersistenceUtils.executeUpdateSQLStatement.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *This class is an implementation to delete business objects.
 *Business oobjects are identified by OIDs and deleted using constructed delete SQL string.
 *Deleting of multiple BOs have been optimized combining the list of OIDs and deleting them
 *using one SQL delete statement per batch of up to 254 OIDs.
 */


class DeleteStatementImpl implements DeleteStatement {

	/**
	 * The logger for this class
	 **/
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DeleteStatementImpl.class.getName()));

	/**
	 * Helper method to delete business objects
	 * @param conn
	 * @param boList
	 * @param LockPolicy
	 * @throws com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException
	 * @throws com.brivelio.ta.persistence.resources.PersistenceException
	 * @throws com.brivelio.ta.kernel.TaException
	 */
	public void deleteBOs(Connection conn, List boList, int LockPolicy) throws UpdatedByAnotherUserException,PersistenceException,TaException {

		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>deleteBOs(" +
				"Connection conn=" + conn +
				",List boList=" + boList +
				",int LockPolicy=" + LockPolicy +
				")");
		}

		if (LockPolicy == WorkspaceBase.LOCKING_OPTIMISTIC ||
				LockPolicy == WorkspaceBase.LOCKING_OPTIMISTIC_PESSIMISTIC) {
			if(LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("locking policy is either optimistic or optimistic-pessimistic.");
			}
			// One statement per object: the first object that throws stops the loop, so later
			// objects are not attempted, while deletes already run stay executed on the
			// connection.
			for(int i=0;i<boList.size();i++) {

				BusinessEntity boImpl = (BusinessEntity) boList.get(i);
				deleteBOOptimistic(conn, boImpl);
			}
		} else {
			if(LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("locking policy is pessimistic.");
			}
			deleteBOs(conn, boList);
		}
	}

	private static void deleteBOs(Connection conn, List boList) throws PersistenceException,TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			String info = ">>deleteBOs(Connection conn=" + conn + ", List boList=";
			for (int i = 0; i < boList.size(); i++) {
				info += ((TaBusinessEntity) (boList.get(i))).getOid() + ",";
			}
			info += ")";
			LOGGER.info(info);
		}

		Oid oid  = null;
		int boListSize = boList.size();
		int dbType = PersistenceUtils.getDatabaseType(conn);
		// For 600 objects and a limit of 254, this gives ceil(600/254) = 3 statements holding 254,
		// 254 and 92 ids.
		int statementsNeeded = (int)Math.ceil((double) boListSize / SQLStatement.IN_LIST_MAX_SIZE);
		for (int j = 0; j < statementsNeeded; j++) {
			BusinessEntity boImpl = null;
			StringBuffer sbIn = new StringBuffer();
			int currentMax = j * SQLStatement.IN_LIST_MAX_SIZE + SQLStatement.IN_LIST_MAX_SIZE;
			for (int i = j*SQLStatement.IN_LIST_MAX_SIZE; i < currentMax && i < boListSize; i++) {
				boImpl = (BusinessEntity) (boList.get(i));
				oid = boImpl.getOid();
				sbIn.append(oid.getIndexId());
				// The closing parenthesis goes after the last id of the batch or of the whole
				// list, so sbIn reads "id1,id2,...,idn)"; the opening one is added in the where
				// clause below.
				if (i == (currentMax -1) || i == (boListSize -1)) {
					sbIn.append(")");
				} else {
					sbIn.append(',');
				}
			}
			if (boListSize > 0) {

				// The class id for the whole batch is taken from the last OID read, so every
				// object in a batch must belong to that class for its row to match.
				int classId = oid.getClassId();
				StringBuffer sb = new StringBuffer("C " + QueryImpl.getOperation(Query.EQUAL)
				                                    + " " + classId + " "
												    + QueryImpl.getLogicalOperation(Query.AND) + " " + "I"
									                + " IN " + "(" + sbIn.toString());

				DBTable table = new DBTable(classId);
				SQLStatement delStmt = new SQLStatement(SQLStatement.DELETE,dbType);    //main SQL statement
				delStmt.addFrom(table);
				delStmt.addWhere(sb.toString());
				int updateCount = PersistenceUtils.executeUpdateSQLStatement(conn, delStmt);
				// A batch that deletes nothing is only logged here, whereas the optimistic path
				// throws.
				if (updateCount <= 0) {
					if (LOGGER.isEnabledFor(Level.WARN)) {
						LOGGER.warn("WARNING: No rows updated when attempted " +
								"to delete BOE with classid- " + classId);
					}
				}
			}
		}
	}

	private static void deleteBOOptimistic(Connection conn, BusinessEntity boImpl) throws UpdatedByAnotherUserException,TaException {

		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>deleteBOOptimistic(" +
					"Connection conn=" + conn +
					",BusinessEnityImpl boImp=" + boImpl.getOid() +
					")");
		}

		Oid oid = boImpl.getOid();

		String classIdString=String.valueOf(oid.getClassId());
		int dbType = PersistenceUtils.getDatabaseType(conn);

		DBTable table = new DBTable(oid.getClassId());
		SQLStatement delStmt = new SQLStatement(SQLStatement.DELETE,dbType);		//main SQL statement
		delStmt.addFrom(table);
		delStmt.addWhere(new Criterion(table, "C", classIdString), new Criterion(table, "I", String.valueOf(oid.getIndexId())));
		long boeVersion = boImpl.getBOEVersion();
		if (boeVersion != -1) {
			delStmt.addWhere(new Criterion(table, "BOEVERSION", boeVersion));
		}
		int updateCount = PersistenceUtils.executeUpdateSQLStatement(conn, delStmt);

		// A zero count, whether the row is gone or its BOEVERSION differs, is raised with the
		// current user's id and the object as message arguments.
		if (updateCount <= 0) {
			Object[] info = {TaContext.getCurrentUser().getUserId(), boImpl};
			throw new UpdatedByAnotherUserException(new LocalizedMessage("PERS_NOT_SYNCHRONIZED",
					info));
		}
	}
}
