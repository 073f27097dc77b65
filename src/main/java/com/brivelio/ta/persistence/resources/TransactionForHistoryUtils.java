/*
 * Keeps the audit-trail bookkeeping for a database transaction. getTransactionIdentifier makes the
 * id, insertTransactionDetails writes one row (id, user class and index ids, date) into a
 * connection-local temporary table, and clearTemporaryTable empties that table later. The
 * temporary-table SQL differs by database: SQL Server uses a #-prefixed table that is created or
 * truncated in one batch, MySQL creates its table if absent and then clears it, and other types
 * are only cleared. A config switch, read once and cached, can turn all of this off. The other
 * helpers check whether a Rel is auditable, record which Rel Oids a transaction has already
 * handled in a map the caller owns, run raw SQL with a commit, and test whether a BO's row exists.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.history.MisconfiguredRelHistoryException;
import com.brivelio.ta.history.RelAuditableDetails;
import com.brivelio.ta.history.TaBusinessObjectHistory;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.translation.TaTranslator;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Never instantiated; its only mutable state is the two static fields auditTrailEnabled and
 * counter, which every thread shares.
 */
public class TransactionForHistoryUtils
{
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TransactionForHistoryUtils.class.getName()));


	private static final String TOSTransactionForHistory = "TOSTransactionForHistory";

	/**
	 * SQL Server treats a name starting with '#' as a table local to the session, so each
	 * connection gets its own copy.
	 */
	private static final String TOSTransactionForHistory_SqlServer = "#" + TOSTransactionForHistory;

	private static final String DELETE_TOSTransactionForHistory = "delete from " + TOSTransactionForHistory;

	/**
	 * The object_id guard makes the delete do nothing, rather than fail, when this session has not
	 * created the temporary table yet.
	 */
	private static final String DELETE_TOSTransactionForHistory_SqlServer =
		"if object_id('tempdb..#" + TOSTransactionForHistory + "', 'u') is not null delete from #" + TOSTransactionForHistory;
	/**
	 * Used as the head of the create-or-truncate batch built in createTemporaryTableForSqlServer.
	 */
	private static final String IF_TEMPORARY_TABLE_EXISTS_SqlServer =
		"if object_id('tempdb..#" + TOSTransactionForHistory + "', 'u') is null ";
	private static final String CREATE_TOSTransactionForHistory_MySql = "CREATE TEMPORARY TABLE IF NOT EXISTS "
		+ TOSTransactionForHistory + " (TransactionID VARCHAR(50) NOT NULL, C_CurrentUser INT, I_CurrentUser BIGINT, CurrentDate DATETIME)";


	private static final String TransactionForHistory_ALIAS = "TransactionForHistory";

	private static final String TransactionID = "TransactionID";
	private static final String C_CurrentUser = "C_CurrentUser";
	private static final String I_CurrentUser = "I_CurrentUser";
	private static final String CurrentDate = "CurrentDate";

	private static final String AUDIT_TRAIL = "AuditTrail";
	private static final String AUDIT_TRAIL_ENABLE = "Enable";
	/**
	 * Null means the config has not been read yet; auditTrailEnabled() sets it once and then
	 * returns the cached value for the life of the class.
	 */
	private static Boolean auditTrailEnabled = null;
	private static long counter = 0;

	private TransactionForHistoryUtils()
	{
		// Throwing here, not just keeping the constructor private, also stops instances from being
		// made through reflection.
		throw new InternalError();
	}


	
	/**
	 * currentDateTime must not be null, because its time in milliseconds is the first part of the
	 * identifier.
	 */
	public static String getTransactionIdentifier(DateTime currentDateTime)
	{		
		// Identifier is the current time in milliseconds plus a process-wide counter, e.g.
		// "1700000000000_7". The counter is a static long incremented under the class lock, so
		// each call gets its own value.
		long next;
		synchronized (TransactionForHistoryUtils.class)
		{
			next = counter++;
		}
		return (currentDateTime.getTimeInMillis() + "_" + next);
	}

	/**
	 * Returns true unless the AuditTrail category has an Enable property. Only that property can
	 * turn the feature off, and a missing category or property counts as enabled.
	 */
	public static boolean auditTrailEnabled()
	{
		if (auditTrailEnabled == null)
		{
			Category auditTrailCategory =
				Config.getInstance().getApplicationCategory(AUDIT_TRAIL);

			if (auditTrailCategory != null)
			{
				Property enabledProp = auditTrailCategory.getProperty(AUDIT_TRAIL_ENABLE);

				if (enabledProp != null)
				{
					auditTrailEnabled = enabledProp.getBoolean();
				}
				else
				{
					auditTrailEnabled = Boolean.TRUE;
				}
			}
			else
			{
				auditTrailEnabled = Boolean.TRUE;
			}
		}

		return auditTrailEnabled.booleanValue();
	}

	/**
	 * This SQL statement inserts the transaction details into the
	 * TOS Audit Trail Transactions Table
	 */
	protected static int insertTransactionDetails(int dbType, String transactionIdentifier,
		User user, DateTime currentDateTime, 
		Connection conn) throws SQLException
	{
		// A null user is allowed. It is logged with the call stack, and the two user columns are
		// left out of the insert so they stay null.
		if (user == null && LOGGER.isInfoEnabled())
		{
			LOGGER.info("User is null for TOSTransactionForHistory, method stack:\n" + LogUtils.getMethodStack());
		}
		// -1 is returned only if the update never sets result. When auditing is off, the method
		// returns 1 without touching the database.
		int result = -1;
		if (auditTrailEnabled())
		{
			if (dbType == ServerManager.DATABASE_MS_SQL)
			{
				// On SQL Server, creating or truncating the table first means the row inserted
				// below is the only row in it.
				createTemporaryTableForSqlServer(conn, transactionIdentifier);
			}
			else
			{
				// MySQL has no global temporary table: each connection gets its own, which hides the
				// shared table, so concurrent commits neither see nor lock (deadlock on) each other's row.
				if (dbType == ServerManager.DATABASE_MYSQL)
				{
					try (Statement stmt = conn.createStatement())
					{
						stmt.execute(CREATE_TOSTransactionForHistory_MySql);
					}
				}
				// This delete has no where clause, so it removes every row in the table, not just
				// rows for this transaction.
				deleteFromTemporaryTable(conn, dbType, transactionIdentifier);
			}
	
			SQLStatement insert = new SQLStatement(SQLStatement.INSERT, dbType);
			// The table name must match what was just created: '#'-prefixed on SQL Server and the
			// plain name elsewhere.
			insert.addFrom((dbType == ServerManager.DATABASE_MS_SQL?TOSTransactionForHistory_SqlServer:TOSTransactionForHistory), TransactionForHistory_ALIAS);
			insert.addColumnValue(TransactionID, transactionIdentifier);
			if (user != null) {
				Oid userOid = user.getOid();
				// A user's Oid is split into two columns: C_CurrentUser holds the class id and
				// I_CurrentUser holds the index id.
				insert.addColumnValue(C_CurrentUser, Integer.valueOf(userOid.getClassId()));
				insert.addColumnValue(I_CurrentUser, Long.valueOf(userOid.getIndexId()));
			}
			if (currentDateTime != null)
			{
				// The date is bound with millisecond precision.
				insert.addColumnValue(CurrentDate, currentDateTime, DateTime.MILLISECOND);
			}
	
			try
			{
				result = PersistenceUtils.executeUpdateSQLStatement(conn, insert);
			}
			catch (PersistenceException ex)
			{
				LOGGER.error("Exception occured inserting transaction " + transactionIdentifier
					+ " for user " + user + " at " + currentDateTime, ex);
	
	
				// The error log includes the transaction id, user and date, and the exception is
				// then rethrown so the caller's commit can fail.
				throw ex;
			}
		}
		else
		{
			result = 1;
		}

		return result;
	}

	/**
	 * Builds one batch of the form "if object_id(...) is null CREATE TABLE
	 * #TOSTransactionForHistory (...); else truncate table #TOSTransactionForHistory;". The user
	 * columns are decimal(5,0) and decimal(10,0) here, against INT and BIGINT in the MySQL table.
	 */
	private static void createTemporaryTableForSqlServer(Connection conn,
		String transactionIdentifier) throws SQLException
	{
		Statement stmt = null;
		try
		{
			StringBuffer sqlBuff = new StringBuffer(IF_TEMPORARY_TABLE_EXISTS_SqlServer);
			sqlBuff.append(" CREATE TABLE #").append(TOSTransactionForHistory).append(" (");
			sqlBuff.append(" ").append(TransactionID).append(" NVARCHAR(50) NOT NULL,");
			sqlBuff.append(" ").append(C_CurrentUser).append(" decimal(5,0),");
			sqlBuff.append(" ").append(I_CurrentUser).append(" decimal(10,0),");
			sqlBuff.append(" ").append(CurrentDate).append(" DATETIME);");
			sqlBuff.append("else");
			sqlBuff.append(" truncate table #").append(TOSTransactionForHistory).append(";");

			String sql = sqlBuff.toString();
			stmt = conn.createStatement();
			stmt.execute(sql);
		}
		catch (SQLException ex)
		{
			LOGGER.error("Exception occured while creating Temporary Table for transaction "
				+ transactionIdentifier, ex);

			throw ex;
		}
		finally
		{
			// The statement is closed in finally, whether the execute succeeds or throws.
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

	/**
	 * transactionIdentifier is used only in the error log; the delete itself ignores it.
	 */
	private static void deleteFromTemporaryTable(Connection conn, int dbType,
		String transactionIdentifier) throws SQLException
	{
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			if (dbType == ServerManager.DATABASE_MS_SQL)
			{
				stmt.execute(DELETE_TOSTransactionForHistory_SqlServer);
			}
			// -1 is an unknown database type
			else if (dbType != -1)
			{
				stmt.execute(DELETE_TOSTransactionForHistory);
			}
		}
		catch (SQLException ex)
		{
			LOGGER.error("Exception occured while clearing Temporary Table for transaction "
				+ transactionIdentifier, ex);

			throw ex;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

	/**
	 * Clears the Temporary Table so that, if it is needed down the line,
	 * it is empty at the start of any future transaction.
	 */
	public static void clearTemporaryTable(Connection conn, int dbType,
		String transactionIdentifier) throws SQLException
	{
		// Does nothing for a null or closed connection or when auditing is off, so cleanup code
		// can call it without checking first.
		if (conn != null && !conn.isClosed() && auditTrailEnabled())
		{
			deleteFromTemporaryTable(conn, dbType, transactionIdentifier);
		}
	}

	/**
	 * Throw an exception if the Rel is misconfigured for history, return false
	 * if it is not auditable, else return true.
	 *
	 * @param auditable the Auditable details for this Rel
	 * @param classId the Class Id of the BO on which we access this Rel
	 * @param relName the name of the Rel being accessed
	 *
	 * @return true if auditable
	 *
	 * @exception MisconfiguredRelHistoryException is thrown if the Rel is
	 * misconfigured for history.
	 */
	public static boolean handleNonAuditableRelException(
		RelAuditableDetails auditable, int classId, String relName) throws
		MisconfiguredRelHistoryException
	{
		// FALSE on the main BO with no derived BO configured gives false. FALSE with some derived
		// history configured, or any value not listed below, gives true. Each of the five listed
		// misconfigurations throws instead.
		boolean isAuditable = true;
		if (auditable.getMainBOAuditable() == TaBusinessObjectHistory.RelAuditable.FALSE &&
			!auditable.getSomeDerivedBosHaveHistoryConfigured())
		{
			isAuditable = false;
		}
		else
		{
			if (auditable.getMainBOAuditable() == TaBusinessObjectHistory.RelAuditable.REL_EXTERNAL)
			{
				// In the translated message, {0} is replaced by the Rel name and {1} by the class
				// id.
				Object[] subst = new Object[] { relName, new Integer(classId) };
				throw new MisconfiguredRelHistoryException(TaTranslator.translate(
                    "Cannot view the history of Rel {0} on BO {1} as Rel is configured as External", subst));
			}
			else if (auditable.getMainBOAuditable() == TaBusinessObjectHistory.RelAuditable.REL_NONTRAVERSABLE)
			{
				Object[] subst = new Object[] { relName, new Integer(classId) };
				throw new MisconfiguredRelHistoryException(TaTranslator.translate(
                    "Cannot view the history of Rel {0} on BO {1} as Rel is configured as non-traversable", subst));
			}
			else if (auditable.getMainBOAuditable() == TaBusinessObjectHistory.RelAuditable.BO_MISCONFIGURED)
			{
				Object[] subst = new Object[] { relName, new Integer(classId) };
				throw new MisconfiguredRelHistoryException(TaTranslator.translate(
                    "Cannot view the history as BO on otherside of Rel {0} on BO {1} is misconfigured", subst));
			}
			else if (auditable.getMainBOAuditable() == TaBusinessObjectHistory.RelAuditable.MMTABLE_MISCONFIGURED)
			{
				Object[] subst = new Object[] { relName, new Integer(classId) };
				throw new MisconfiguredRelHistoryException(TaTranslator.translate(
                    "Cannot view the history as MM Table for Rel {0} on BO {1} is misconfigured", subst));
			}
			else if (auditable.getMainBOAuditable() == TaBusinessObjectHistory.RelAuditable.MMTABLE_OTHERSIDE_MISCONFIGURED)
			{
				Object[] subst = new Object[] { relName, new Integer(classId) };
				throw new MisconfiguredRelHistoryException(TaTranslator.translate(
                    "Cannot view the history as BO on otherside of MM Table for Rel {0} on BO {1} is misconfigured", subst));
			}
		}

		return isAuditable;
	}

	/**
	 * Method to return true if a relationship Oid has already been
	 * recorded for this tx.
	 */
	public static boolean relOperationAlreadyAddedInTransaction(
		Map<String, List<Oid>> addedHistoryRels,
		String transactionId, Oid relOid)
	{
		boolean alreadyAdded = false;

		// addTransactionToMap must already have run for this id, because the list is used without
		// a null check.
		List<Oid> relOidsAlreadyInTx = addedHistoryRels.get(transactionId);

		if (relOidsAlreadyInTx.contains(relOid))
		{
			alreadyAdded = true;
		}

		return alreadyAdded;
	}

	/**
	 * Puts an empty list object in the Map to record Relationship
	 * Oids for this transaction, if there is none yet.
	 */
	public static void addTransactionToMap(
		Map<String, List<Oid>> addedHistoryRels,
		String transactionID)
	{
		// A list that already exists is kept, so calling this again does not discard the Oids
		// already recorded.
		if (addedHistoryRels.get(transactionID) == null)
		{
			addedHistoryRels.put(transactionID, new ArrayList<Oid>());
		}
		
	}

	public static void addRelOidToListOidsAlreadyInTransaction(
		Map<String, List<Oid>> addedHistoryRels,
		String transactionId, Oid relOid)
	{
		// This also needs the list that addTransactionToMap puts in the map. contains keeps each
		// Oid in the list at most once.
		List<Oid> relOidsAlreadyInTx = addedHistoryRels.get(transactionId);

		if (!relOidsAlreadyInTx.contains(relOid))
		{
			relOidsAlreadyInTx.add(relOid);
			// This puts back the same list object that is already stored under transactionId.
			addedHistoryRels.put(transactionId, relOidsAlreadyInTx);
		}
		
	}

	/**
	* Executes the sql query and commits. On failure the connection is
	* rolled back and the SQLException is rethrown.
	* No PersistenceException is thrown!
	*
	* @param persistenceName the session to operate on
	* @param sql the query
	*/
	public static SqlResultSet executeQueryNoPersistenceException(
		String persistenceName, String sql) throws SQLException
	{
	   if (LOGGER.isEnabledFor(Level.INFO)) {
		  LOGGER.info(">>executeQueryNoPersistenceException(String persistenceName=" + persistenceName
					  + ", String sql=" + LogUtils.getSqlLog(sql) + ")");
	   }
	   Connection conn = null;
	   Statement stmt = null;
	   ResultSet reader = null;
	   SqlResultSet res = null;
	   try
	   {
		  // The connection is released in finally on every path, including after a rollback.
		  conn = Factory.getConnectionSupplier().getConnection(persistenceName);

		  stmt = conn.createStatement();
		  // execute returns true only when the first result is a result set. For updates and DDL,
		  // an empty SqlResultSetImpl is returned instead.
		  boolean isResultSet = stmt.execute(sql);
		  if(isResultSet)
			 reader = stmt.getResultSet();

		  if(reader != null)
		  {
			 res = new SqlResultSetImpl(reader);
		  } else
		  {
			 res = new SqlResultSetImpl();
		  }

		  // The commit runs only after the result has been wrapped. On SQLException the connection
		  // is rolled back and the exception is rethrown.
		  conn.commit();
	   } catch (SQLException pe) {
		   if (conn != null) {
		       conn.rollback();
		   }
		   throw pe;
	   }
	   finally
	   {
		  try
		  {
			 if(reader != null)
			 {
				reader.close();
			 }

			 if(stmt != null)
			 {
				stmt.close();
			 }
		  }catch(SQLException se)
		  {
			 // Close failures are logged at debug only, so they do not replace the result or the
			 // original exception.
			 if(LOGGER.isDebugEnabled())
				LOGGER.debug("Exception thrown while trying to close statement/result set! Ignoring exception...", se);
		  }
		  Factory.getConnectionSupplier().releaseConnection(conn);
	   }

	   if (LOGGER.isEnabledFor(Level.INFO)) {
		   LOGGER.info("<<executeQueryNoPersistenceException(), return:"+ res);
	   }

	   return res;
	}

	/**
	 * Builds the normal read SQL for the Oid's class, narrows it to columns C and I, and returns
	 * true if at least one row comes back. For example, an Oid with class 12 and index 345 adds
	 * criteria C = "12" and I = "345".
	 */
	public static boolean checkBOExists(Connection conn, Oid oid, int queryType)  throws
	ClassInformationException,
	PersistenceException, NoSuchPersistentObjectException, TaException
	{
		if (LOGGER.isInfoEnabled()){
			LOGGER.info(">>checkBOExists(Connection conn=" + conn + ", Oid Oid=" + oid + ", "
			+ " int queryType=" + queryType + ")");
		}

		boolean boExists = false;

		int dbType = PersistenceUtils.getDatabaseType(conn);
		// Step 1: We have access only to the OID of the BO. We need to
		// construct the SQL statement that will permit us a READ operation
		// but only for the BO specified by the OID.
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ci = cim.getClassInformation(oid.getClassId());

		SQLStatement sqlSelectStmt = SQLStatementBuilder.buildSQLStatement(ci, queryType, dbType, false);
		DBTable dbTable = sqlSelectStmt.getFrom(oid.getClassId());
		sqlSelectStmt.setIgnorePartition(true);
		sqlSelectStmt.addWhere(new Criterion(dbTable, "C", String.valueOf(oid.getClassId())));
		sqlSelectStmt.addWhere(new Criterion(dbTable, "I", String.valueOf(oid.getIndexId())));

		ISqlFragmentContainer sqlFragmentContainer = sqlSelectStmt.getSql();

		// Get the persistence name, required when executing the select SQL.
		String persistenceName =
			com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(oid.getClassId());


		// try-with-resources closes the reader and then the statement holder, including when
		// reader.next() throws.
		try (StatementHolder stmtHldr =
			new StatementHolder(sqlFragmentContainer.getPreparedStatement(conn)))
		{
			try (ResultSet reader = ReadStatementImpl.executeSelectSQLStatement(conn,
				stmtHldr, sqlFragmentContainer, persistenceName))
			{
				if (reader.next())
				{
					boExists = true;
				}
			} ;
		}
		catch (SQLException sqle)
		{
			// A SQLException is wrapped as a PersistenceException carrying PERS_READ_FAILED and
			// the Oid. The other declared exceptions pass through unchanged.
			String extraInfo = "Exception reading BO - " + oid;

			throw new PersistenceException(sqle,
				new LocalizedMessage("PERS_READ_FAILED", extraInfo));
		}

		if (LOGGER.isInfoEnabled()){
			LOGGER.info("<<checkBOExists() result = " + boExists);
		}

		return boExists;
	}
}
