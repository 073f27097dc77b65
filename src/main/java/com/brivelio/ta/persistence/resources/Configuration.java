package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds one persistence name and the database type found for it, so the type query runs once per
 * instance rather than once per call.
 */
class Configuration implements Serializable {

	private static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(Configuration.class.getName()));

	private String dbName = null;
	/**
	 * -1 means the type is not known yet; getDatabaseType() treats only this value as unset.
	 */
	private int dbType = - 1;

	@SuppressWarnings("unused")
	private Configuration() {
	}
	
	Configuration(String persistenceName) {
		if (logger.isEnabledFor(Level.INFO))
			logger.info(">>Configuration(String persistenceName=" + persistenceName + ")");

		dbName = persistenceName;
	}

	/**
	 * Returns the integer value associated with the type of the database,
	 * determined once and then cached.
	 * @return	the type of the database
	 * @throws PersistenceException 
	 */
	int getDatabaseType() throws PersistenceException {
		// The check and the assignment are not synchronized, so concurrent first calls may each
		// open a connection; every one of them stores the same type, so the last write wins
		// harmlessly.
		if (dbType == -1) {
			Connection conn = 
					Factory.getConnectionSupplier().getConnection(dbName);
			
			// The real concurrency occurs here.
			// That is why in case of concurrent usage,
			// we may end up opening several connections and
			// just one of them is used for setting the database type.
			// However, it is safe to use it, notice that we do not need
			// holding locks for those operations
			dbType = PersistenceUtils.getDatabaseType(conn);
			
			// The connection is committed before release, and releaseConnection runs in finally,
			// so it is closed even when the commit throws.
			try {
				conn.commit();
			} catch(SQLException sql) {
				String extraInfo = "Exception thrown,while commiting the connection";
				throw new PersistenceException(sql, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
			} finally {
				Factory.getConnectionSupplier().releaseConnection(conn);
			}
		}
		
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getDatabaseType(), return:" + dbType);
		
		return dbType;
	}
	
	
	/**
	 * Gets the Timestamp from the database
	 * @return	the Timestamp from the database as a DateTime otherwise if it
	 * 		 	cannot retrieve it, then the current time.
	 */
	final DateTime getDateTimeFromDatabase() {
		boolean failed = false;
		DateTime dateTime = null;
		Connection conn = null;
		String timeSQL = null;

		int type = - 1;
		Statement stmt = null;
		ResultSet reader = null;
		try {
			
			// A failure here or in getConnection is caught below as PersistenceException and ends
			// in the local clock time.
			type = getDatabaseType();
			
			conn = 
				Factory.getConnectionSupplier().getConnection(dbName);
		
			// The cases are the database types returned by PersistenceUtils.getDatabaseType; each
			// query yields a single timestamp in column 1.
			switch (type) {
				case ServerManager.DATABASE_MS_SQL :
					timeSQL = "SELECT GETDATE() SYSDATE"; // Alias to comply with our standard
					break;
				case ServerManager.DATABASE_MYSQL :
					timeSQL = "SELECT SYSDATE() SYSDATE"; // Alias to comply with our standard
					break;					
				case ServerManager.DATABASE_ORACLE :
					timeSQL = "SELECT SYSTIMESTAMP FROM DUAL";
					break;
				case ServerManager.DATABASE_DB2 :
					boolean isDB2iseries = PersistenceUtils.isDatabaseDB2iseries(conn, dbName);
					if (isDB2iseries)
						timeSQL = "SELECT CURRENT TIMESTAMP FROM SYSIBM.SYSDUMMY1";
					else
						timeSQL = "VALUES CURRENT TIMESTAMP";
					break;
				// An unknown type leaves timeSQL null, so no statement is run and the local clock
				// time is returned.
				default : // Without knowing the database, just uses the current time
					dateTime = new DateTime();
				break;
			}

			if (timeSQL != null) {

				if (logger.isEnabledFor(Level.INFO))
					logger.info("getDateTimeFromDatabase(), SQL=" + timeSQL);

				stmt = conn.createStatement();
				reader = stmt.executeQuery(timeSQL);
				// If the query returns no row, dateTime stays null and null is returned, because
				// failed is not set.
				if (reader.next()) {
					Timestamp ts = reader.getTimestamp(1);
					dateTime = new DateTime(ts);
				}
				conn.commit();	
			}
		} catch (SQLException sqlex) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Exception occurred while getting database datetime,SQL=" + timeSQL + ". Ignoring exception..");
				logger.error("Configuration Object:" + this.toString(), sqlex );
			}
			failed = true;
		} catch (PersistenceException ex) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Exception occurred while getting database datetime. Ignoring exception..");
				logger.error("Configuration Object:" + this.toString(), ex);
			}
			failed = true;
		}
		finally {
				// The reader is closed before the statement it came from; the connection is
				// released last, in the inner finally, whatever those closes throw.
				try {
					try {
						if (reader != null)
							reader.close();
						if (stmt !=  null)
							stmt.close();
					} finally {
						if (conn !=  null)
							Factory.getConnectionSupplier().releaseConnection(conn);
					}
				} catch (PersistenceException ex) {
					if (logger.isEnabledFor(Level.ERROR)) {
						logger.error("Exception occurred while releasing connection. Ingoring exception...");
						logger.error("Configuration Object:" + this.toString(), ex);
					}
				} catch (SQLException sqlex) {
					if (logger.isEnabledFor(Level.ERROR)) {
						logger.error("Exception occurred while getting database datetime," +
								"SQL=" + timeSQL + ". Ignoring exception..");
						logger.error("Configuration Object:" + this.toString(), sqlex );
					}
					failed = true;
				}
		}
		
		// Any caught SQL or persistence failure replaces a partial or null result with the local
		// clock time, so a failure never reaches the caller.
		if (failed)
			dateTime = new DateTime(); //current time by default

		if (logger.isEnabledFor(Level.INFO))
			logger.info("getDateTimeFromDatabase(), return:" + dateTime);
		
		return dateTime;
	}

	/**
	 * Implemented because we need to print databases Configuration
	 * in our error messages.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("Configuration: dbName = " + dbName);
		sb.append("\n\tdbType = " + dbType);
		return sb.toString();
	}
}
