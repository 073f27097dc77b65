package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Builds the update statement of a saved business object: the changed columns (as for an
 * insert) with a WHERE on its class and index id. Under the optimistic locking policies the row
 * must still carry the version that was read, so an update of a row changed meanwhile by another
 * user touches no row (reported by the mapper as UpdatedByAnotherUserException).
 */
class UpdateStatementImpl implements UpdateStatement {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(UpdateStatementImpl.class.getName()));

	@Override
	public SQLStatement saveBO(int dbType, PersistentEntity perEntity, int lockingPolicy) throws TaException {

		if (logger.isEnabledFor(Level.INFO)) {
			// perEntity must not be null; its oid is read here first.
			logger.info(">>saveBO(int dbType=" + dbType + ",PersistentEntity perEntity=" + perEntity.getOid()
					+ ",int lockingPolicy=" + lockingPolicy + ")");
		}

		Oid oid = perEntity.getOid();

		SQLStatement sqlUpdateStmt = new SQLStatement(SQLStatement.UPDATE, dbType);
		// Fills the changed columns first; the WHERE conditions are added afterwards.
		SaveAttributesImpl.commonSaveBO(sqlUpdateStmt, perEntity);

		DBTable table = sqlUpdateStmt.getFrom(oid.getClassId());
		// Columns "C" and "I" take the class id and index id of the oid, so the statement touches
		// at most the row of this object.
		sqlUpdateStmt.addWhere(new Criterion(table, "C", String.valueOf(oid.getClassId())),
				new Criterion(table, "I", String.valueOf(oid.getIndexId())));

		BusinessEntity boImpl = perEntity.getBoImpl();
		// The version condition applies only under the two optimistic policies, when the BO is
		// saved and its implementation is present.
		if ((lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC || lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC_PESSIMISTIC) && perEntity.isSaveBO() && boImpl != null) {
			long boeVersion = boImpl.getBOEVersion();
			// A version of -1 adds no version condition, so the update matches the row whatever
			// its version.
			if (boeVersion != -1) {
				sqlUpdateStmt.addWhere(new Criterion(table, "BOEVERSION", boeVersion));
			}
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<saveBO(),return:" + LogUtils.getSqlLog(sqlUpdateStmt));
		}

		return sqlUpdateStmt;
	}
}
