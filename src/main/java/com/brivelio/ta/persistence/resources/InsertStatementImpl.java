package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class InsertStatementImpl implements InsertStatement {

	/**
	 * gets logger for InsertStatementImpl class - all classes should instantiate logger 
	 * through their own name.
	 */
	
	private static final Logger logger =  Logger.getLogger(LogUtils.loggerName(InsertStatementImpl.class.getName()));
	
	/**
	 * Builds the insert statement for the given entity, including its class and index id columns.
	 */
	@Override
	public SQLStatement saveBO(int dbType,PersistentEntity perEntity, int lockingPolicy) throws TaException {
		
		if (logger.isEnabledFor(Level.INFO)) {				
			logger.info(">>saveBO(int dbType=" + dbType + ",PersistentEntity perEntity="+perEntity.getOid()
						+",int lockingPolicy="+lockingPolicy+")");
		}	
				
		Oid oid = perEntity.getOid();
		
		// The statement is filled with the entity's attributes first, so the table for the class
		// id already exists for the key columns below.
		SQLStatement sqlInsertStmt = new SQLStatement (SQLStatement.INSERT, dbType);
		SaveAttributesImpl.commonSaveBO(sqlInsertStmt,perEntity);

		DBTable table = sqlInsertStmt.getFrom(perEntity.getOid().getClassId());
		// set the oid
		sqlInsertStmt.saveAttribute(table,
				"C", Integer.valueOf(oid
						.getClassId()));

		sqlInsertStmt.saveAttribute(table, 
				"I", Long.valueOf(oid.getIndexId()));

		if (logger.isEnabledFor(Level.INFO)) {				
			logger.info("<<saveBO(),return:"+LogUtils.getSqlLog(sqlInsertStmt));
		}			
		
		return sqlInsertStmt;
	}
}
