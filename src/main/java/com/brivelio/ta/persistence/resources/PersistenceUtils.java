package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.IAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.persistence.resources.dialects.DB2Dialect;
import com.brivelio.ta.persistence.resources.dialects.DBDialect;
import com.brivelio.ta.persistence.resources.dialects.DefaultDialect;
import com.brivelio.ta.persistence.resources.dialects.OracleDialect;
import com.brivelio.ta.persistence.resources.dialects.SQLServerDialect;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.types.MutableTaBlob;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;
import com.brivelio.ta.util.StringReplace;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.jdbc.OracleConnection;
import oracle.xdb.XMLType;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.minerva.jdbc.ConnectionInPool;

/**
 * Utility class to provide static helper methods for the persistence layer.
 */
public class PersistenceUtils {

    private static final Logger LOGGER = Logger
            .getLogger(LogUtils.loggerName(PersistenceUtils.class.getName()));

    private static final Logger LOGGER_CONN = Logger
            .getLogger(LogUtils.loggerNameConn(PersistenceUtils.class.getName()));

    private static final Logger LOGGER_SQL = Logger
            .getLogger(LogUtils.loggerNameSQL(PersistenceUtils.class.getName()));

    // Vendor error codes
    public static final int MS_SQL_DEADLOCK = 1205;

    public static final int MS_SQL_BLOCK = 1222;

    public static final int ORACLE_DEADLOCK = 60;

    public static final int DB2_DEADLOCK = -911;

    /**
     * This is the lower bound and added floor, in milliseconds, of the random sleep before a
     * deadlock retry.
     */
    public static final int LOW_INTERVAL = 100;

    /**
     * This is the upper range, in milliseconds, of the random sleep before a deadlock retry.
     */
    public static final int HIGH_INTERVAL = 1000;

    private static final int MAX_DBPARAM_LENGTH_MIGRATED = 13;

    private static final int MAX_DBPARAM_LENGTH = 30;

    private static final int MAX_DBPARAM_LENGTH_MONEY = 23;

    private static final int MAX_DBMMPARAM_LENGTH = 30;

    /**
     * This equals java.sql.Statement.SUCCESS_NO_INFO, the batch count for a statement that ran but
     * reported no row count.
     */
    private static final int SUCCESS_NO_INFO = -2;

    /* Prefixes of the connection metadata class names used to identify
     * the Oracle driver in use
     */
    public final static String ORACLE_DRIVER_STRING =
    		"oracle.jdbc.OracleDatabaseMetaData";

    public final static String WEBLOGIC_ORACLE_DRIVER_STRING =
            "weblogic.jdbc.wrapper.DatabaseMetaData_oracle_jdbc_driver_OracleDatabaseMetaData";

    public final static String WEBSPHERE_DRIVER_STRING =
            "com.ibm.ws.rsadapter.jdbc.WSJdbcDatabaseMetaData";

    public final static String WEBLOGIC_ORACLE_CLOB_WRAPPER_CLASS =
    		"weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB";

    public final static String ORACLE_CLOB_CLASS = "oracle.sql.CLOB";

    /* public constants for differentiating between supported drivers */
    public final static int ORACLE_DRIVER = 0;
    public final static int WEBLOGIC_ORACLE_DRIVER = 1;
    public final static int WEBSPHERE_ORACLE_DRIVER = 2;
    public final static int UNKNOWN_ORACLE_DRIVER = 3;

    public static final String ORACLE_CLOB_COLUMN_TYPE_NAME = "CLOB";    
    public static final String ORACLE_BLOB_COLUMN_TYPE_NAME = "BLOB";
    public static final String ORACLE_XMLTYPE_COLUMN_TYPE_NAME = "SYS.XMLTYPE";

    /**
     * This holds the cached deadlock retry count, shared by all persistence services, and stays
     * null until it is first read.
     */
    private static Integer retryNo = null;

    static final int MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE = 4096;

    /** Not instantiable. */
    private PersistenceUtils() {
        // This throws even when called through reflection, so the class is never instantiated.
        throw new InternalError();
    }

    /**
     * Execute the specified SQL Statement without a PreparedStatement.
     * Returns the update count.
     *
     * @param conn a Connection to the database
     * @param sql SQL to execute
     *
     * @throws PersistenceException if an error occurs executing the supplied SQL
     *             Statement.
     */
    static int executeUpdateSQLStatement(Connection conn, String sql)
            throws PersistenceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>executeUpdateSQLStatement(" + "Connection conn="
                            + conn + ", " + "SQLStatement sqlStmt=" + LogUtils.getSqlLog(sql)
                            + ")");
        }
        int updateCount = 0;
        // Statements are executed without parameters, so any values must already be escaped inside
        // the SQL text. See parseForSingleQuote.
        try (Statement stmt = conn.createStatement()) {
            updateCount = stmt.executeUpdate(sql);
            // Zero rows updated is only logged. The count is still returned so the caller can
            // decide whether that is an error.
            if (updateCount < 1) {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER
                            .warn("Warning: Executed SQL Statement returned update count of 0:" + LogUtils.getSqlLog(sql));
                }
            } else {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("SQL Statement executed OK, update count - "
                            + updateCount);
                }
            }
        } catch (SQLException sqle) {
            String extraInfo =
                    "Exception executing SQL Statement - " + LogUtils.getSqlLog(sql) +
                    ". Rethrowing exception...";
            throw new PersistenceException(sqle, new LocalizedMessage(
                    "PERS_EXECUTESQL_FAILED", extraInfo));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<executeUpdateSQLStatement(), return:" + updateCount);
        }
        return updateCount;
    }
    
	/**
	 * Execute the specified SQL Statement with PreparedStatement.
	 * 
	 * 
	 * @param conn
	 *            a Connection to the database
	 * @param sqlStatement
	 *            SQLStatement to execute
	 * 
	 * @throws PersistenceException
	 *             if an error occurs executing the supplied SQL Statement.
	 */

    static int executeUpdateSQLStatementPrep(Connection conn,
            SQLStatement sqlStatement) throws PersistenceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>executeUpdateSQLStatement(" + "Connection conn="
                            + conn + ", " + "SQLStatement sqlStmt=" + LogUtils.getSqlLog(sqlStatement.getSql())
                            + ")");
        }
        int updateCount = 0;
        ISqlFragmentContainer sqlFragmentContainer = sqlStatement.getSql();
        // The PreparedStatement comes from the fragment container with its parameters already
        // bound, and try-with-resources closes it.
        try (PreparedStatement stmt = sqlFragmentContainer.getPreparedStatement(conn)) {
            updateCount = stmt.executeUpdate();
            if (updateCount < 1) {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER
                            .warn("Warning: Executed SQL Statement returned update count of 0:" + LogUtils.getSqlLog(sqlFragmentContainer));
                }
            } else {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("SQL Statement executed OK, update count - "
                            + updateCount);
                }
            }
        } catch (SQLException sqle) {
            String extraInfo =
        	"Exception executing SQL Statement - " + LogUtils.getSqlLog(sqlFragmentContainer) +
                    ". Rethrowing exception...";
            throw new PersistenceException(sqle, new LocalizedMessage(
                    "PERS_EXECUTESQL_FAILED", extraInfo));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<executeUpdateSQLStatement(), return:" + updateCount);
        }
        return updateCount;
    }    

    static int executeUpdateSQLStatement(Connection conn,
            SQLStatement sqlStmt) throws PersistenceException {
        return executeUpdateSQLStatementPrep(conn, sqlStmt);
    }

    /**
     * Execute a list of SQL Statements without PreparedStatements, batched
     * where the driver supports it.
     * Returns a boolean indicating if every statement updated at least one row.
     *
     * @param conn a Connection to the database
     * @param sqlStmts List of SQL to execute
     *
     * @throws PersistenceException if an error occurs executing the supplied SQL
     *             List.
     */
    static boolean executeUpdateRawSQLStatements(Connection conn,
            List<String> sqlStmts) throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>executeUpdateRawSQLStatements(" + "Connection conn="
                    + conn + ", " + "List sqlStmts=" + LogUtils.getSqlLog(sqlStmts) + ")");
        }
        int size = sqlStmts.size();
        int updateCount[] = new int[size];
        boolean success = true;

        boolean batchSupport = false;

        // Test if batch updates supported by (JDBC) driver.
        // If AbstractMethodError or SQLException is thrown, batchSupport
        // remains false and the SQL strings are submitted without batching.
        try {
            DatabaseMetaData dmd = conn.getMetaData();
            batchSupport = dmd.supportsBatchUpdates();
        } catch (AbstractMethodError ame) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER
                        .warn("Batch updates are not supported by this JDBC driver. Ignoring exception...");
                LOGGER.warn(ame);
            }
        } catch (SQLException se) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER
                        .error("Exception occurred while getting database metadata. Ignoring exception...",
                                se);
            }
        } catch (NullPointerException npe) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER
                        .error(
                                "NullPointerException occurred which was thrown by the DatabaseMetaData.supportsBatchUpdates() method. Ignoring exception...",
                                npe);
            }
        }

        // Batch updates are not used for DB2.
        if (PersistenceUtils.getDatabaseType(conn) == ServerManager.DATABASE_DB2) {
        	batchSupport = false;
        }

        try (Statement stmt = conn.createStatement()) {
            // Submit the statements in a batch, or one at a time if
            // batch updates are not supported.
            int index = 0;
            // Without batching, updateCount is filled in list order, so index i in the check below
            // still matches sqlStmts.get(i).
            for (String sql : sqlStmts) {
                if (batchSupport) {
                    stmt.addBatch(sql);
                } else {
                    updateCount[index++] = stmt.executeUpdate(sql);
                }
            }

            if (batchSupport) {
                // executeBatch returns one count per statement added, in the order they were
                // added, and this replaces the array allocated earlier.
                updateCount = stmt.executeBatch();

                stmt.clearBatch();
            }

            for (int i = 0; i < updateCount.length; i++) {
                // A JDBC batch may report SUCCESS_NO_INFO (-2) for a statement that succeeded
                // without a row count. That value is treated as success, and any other value below
                // 1 marks the whole list as failed.
                if (updateCount[i] < 1 && updateCount[i] != SUCCESS_NO_INFO) {
                    success = false;
                    if (LOGGER.isEnabledFor(Level.WARN)) {
                        LOGGER
                                .warn("Warning: Executed SQL Statement "+(sqlStmts.get(i) == null ? "" : LogUtils.getSqlLog(sqlStmts.get(i).toString()))+" returned update count of 0");
                    }
                } else {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER
                                .info("SQL Statement executed OK, update count - "
                                        + updateCount[i]);
                    }
                }
            }
        } catch (SQLException sqle) {
            String extraInfo =
                    "**Error: Exception executing SQL Statement - " + LogUtils.getSqlLog(sqlStmts);
            throw new PersistenceException(sqle, new LocalizedMessage(
                    "PERS_EXECUTESQL_FAILED", extraInfo));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<executeUpdateRawSQLStatements(),return:" + success);
        }
        return success;
    }    

    /**
     * Execute a list of SQL Statements with preparedstatement.
     *
     * @param conn a Connection to the database
     * @param sqlStmts List to execute
     *
     * @throws PersistenceException if an error occurs executing the supplied SQL
     *            List.
     */
    static boolean executeUpdateSQLStatements(Connection conn,
            List<SQLStatement> sqlStmts) throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>executeUpdateSQLStatements(" + "Connection conn="
                            + conn + ", " + "List sqlStmts=" + LogUtils.getSqlLog(sqlStmts) + ")");
        }
        int index = 0;
        int updateCount[] = new int[sqlStmts.size()];
        boolean success = true;

        // Each statement runs and is closed on its own. The first failure stops the loop, and
        // earlier statements stay executed on the connection, so the caller's transaction decides
        // whether they are kept.
        for (SQLStatement sqlStatement : sqlStmts) {
            
            try (PreparedStatement stmt = sqlStatement.getSql().getPreparedStatement(conn)) {
                updateCount[index++] = stmt.executeUpdate();
            } catch (SQLException sqle) {
                String extraInfo =
                        "**Error: Exception executing SQL Statement - " + LogUtils.getSqlLog(sqlStmts);
                throw new PersistenceException(sqle, new LocalizedMessage(
                        "PERS_EXECUTESQL_FAILED", extraInfo));

            }
        }

        for (int i = 0; i < updateCount.length; i++) {
            if (updateCount[i] < 1) {
                success = false;
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER
                            .warn("Warning: Executed SQL Statement "+(sqlStmts.get(i) == null ? "" : LogUtils.getSqlLog(sqlStmts.get(i).toString()))+" returned update count of 0");
                }
            } else {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("SQL Statement executed OK, update count - "
                            + updateCount[i]);
                }
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<executeUpdateSQLStatements(),return:" + success);
        }
        return success;
    }

	/**
	 * Runs the column saves that cannot go into the main SQL. Map keys are PersistentEntity
	 * objects and values are their SQLStatement objects. The return value is true only when every
	 * programmatic save updated at least one row.
	 */
	static boolean executePreparedSaves(Connection conn,
			Map perEntitiesToSQLStmts) throws PersistenceException {
		if (LOGGER.isInfoEnabled())
			LOGGER.info(">>executePreparedSaves(" + "Connection conn=" + conn
					+ ", " + "Map perEntitiesToSQLStmts="
					+ perEntitiesToSQLStmts + ")");

		boolean ret = true;

		Iterator iter = perEntitiesToSQLStmts.keySet().iterator();
		PreparedStatement prepStmt = null;
		// Prepared statements are cached by SQL text for the duration of this call, so entities
		// that share a statement text reuse one PreparedStatement. All of them are closed at the
		// end.
		HashMap prepStmtsMap = new HashMap();
		while (iter.hasNext()) {
			PersistentEntity entity = (PersistentEntity) iter.next();

			SQLStatement sqlStmt = (SQLStatement) perEntitiesToSQLStmts
					.get(entity);
			String logString = new String();

			/* Handles all columns using programmatic prepared statement updates */
			if (sqlStmt.hasPreparedSaves()) {
				Oid oid = entity.getOid();

				try {
					Map preparedSaves = sqlStmt.getPreparedSaves();
					Set cols = preparedSaves.keySet();
					Iterator itr = cols.iterator();
					while (itr.hasNext()) {
						String col = (String) itr.next();
						Object valStr = preparedSaves.get(col);

						// get the preparedStatement from the cache and reuse
						// if present
						String preparedStmt = sqlStmt.getPreparedStatement(oid,
								col).toString();

						if (prepStmtsMap.containsKey(preparedStmt)) {
							if (LOGGER.isInfoEnabled())
								LOGGER
										.info(" PreparedStatement found in cache "
												+ preparedStmt);
							prepStmt = (PreparedStatement) prepStmtsMap
									.get(preparedStmt);
							// A cached statement may have been closed by the driver. The
							// SQLException from clearing it is the sign to prepare a fresh one and
							// replace the cache entry.
							try {
								prepStmt.clearParameters();
								prepStmt.clearWarnings();
							} catch (SQLException swle) {
								if (LOGGER.isInfoEnabled())
									LOGGER
											.info(" PreparedStatement has been closed => Create new "
													+ preparedStmt);
								prepStmt = conn.prepareStatement(preparedStmt);
								prepStmtsMap.put(preparedStmt, prepStmt);
							}
						} else {
							if (LOGGER.isInfoEnabled())
								LOGGER
										.info(" PreparedStatement not found in cache => Create new "
												+ preparedStmt);
							prepStmt = conn.prepareStatement(preparedStmt);
							prepStmtsMap.put(preparedStmt, prepStmt);
						}

						// Parameter order is fixed by the statement that getPreparedStatement
						// builds: 1 is the column value, 2 is the class id and 3 is the index id
						// of the oid.
						prepStmt.setInt(2, oid.getClassId());
						prepStmt.setLong(3, oid.getIndexId());
						if (LOGGER_SQL.isInfoEnabled()) {
							if (conn instanceof com.brivelio.ta.persistence.resources.sql.Connection) {
								com.brivelio.ta.persistence.resources.sql.Connection taconn = null;
								taconn = (com.brivelio.ta.persistence.resources.sql.Connection) conn;
								logString = "[" + taconn.getpersistenceName() + "] " + preparedStmt;
							} else {
                                logString = preparedStmt;
                            }
						}						
						// String values are sent as a character stream, with the length taken from
						// the string. Values of any type other than String or MutableTaBlob
						// are rejected with PERS_SAVE_FAILED.
						if (valStr instanceof String) {
							// The character count is what gets passed to setCharacterStream.
							String valText = (String) valStr;
							prepStmt
									.setCharacterStream(1, new StringReader(valText),
											valText.length());
							// The logged SQL has its first '?' replaced by the quoted value. This
							// only affects the log and the thread context, not the statement that
							// is executed.
							logString = StringReplace.replaceFirst(logString, "?", "'" + valText + "'");
							TaContext.getCurrentTaContext()
									.getPersistenceThreadContext()
									.addSqlStatement(logString);
						} else if (valStr instanceof MutableTaBlob) {
								byte[] valbytes = ((MutableTaBlob) valStr)
										.getInternalByteArray();
								prepStmt.setBytes(1, valbytes);
								logString = StringReplace.replaceFirst(logString, "?", "'" + valStr + "'");
								TaContext.getCurrentTaContext()
										.getPersistenceThreadContext()
										.addSqlStatement(logString);
						} else {
	                        throw new PersistenceException(
	                                new LocalizedMessage("PERS_SAVE_FAILED",
	                                        valStr));
	                    }
						int updated = prepStmt.executeUpdate();
						if (LOGGER_SQL.isInfoEnabled()) {
							LOGGER_SQL.info(logString.toString());
						}
						// A single save that updates no rows makes the whole result false, but the
						// remaining saves still run.
						ret = updated > 0 && ret;
						if (updated <= 0) {
	                        if (LOGGER.isEnabledFor(Level.WARN)) {
	                            LOGGER
	                                    .warn("Warning: Executed programmatic save did not update any rows");
	                        }
	                    } else {
	                        if (LOGGER.isInfoEnabled()) {
	                            LOGGER
	                                    .info("Programmatic save executed OK");
	                        }
	                    }

					}
				} catch (SQLException sqle) {
					String extraInfo = "Error: Exception executing programmatic update on "
							+ oid.toString();
					throw new PersistenceException(sqle,
							new LocalizedMessage("PERS_EXECUTESQL_FAILED",
									extraInfo));
				}
			}

			/*
			 * Handles columns that must be updated using selectForUpdate queries:
			 * the Oracle update methods for CLOB, BLOB and XMLTYPE values
			 */
			if (sqlStmt.hasSelectForUpdateSaves()) {
				Oid oid = entity.getOid();
				Statement stmt = null;
				
				try {
					if (LOGGER_SQL.isInfoEnabled()) {
						if (conn instanceof com.brivelio.ta.persistence.resources.sql.Connection) {
							com.brivelio.ta.persistence.resources.sql.Connection taconn = null;
							taconn = (com.brivelio.ta.persistence.resources.sql.Connection) conn;
							logString = "[" + taconn.getpersistenceName() + "] " + sqlStmt.getSelectForUpdateStatement(oid).toString();
						} else {
                            logString = sqlStmt.getSelectForUpdateStatement(oid).toString();
                        }
					}
										
					stmt = conn.createStatement();
					// executes the query to return the record for the oid that needs to be updated 
					ResultSet rs = stmt.executeQuery(sqlStmt
							.getSelectForUpdateStatement(oid));
					// executeQuery should return result with a first (and only) next
					rs.next();

					Map selectForUpdates = sqlStmt.getSelectForUpdateSaves();
					Set cols = selectForUpdates.keySet();
					Iterator itr = cols.iterator();
					while (itr.hasNext()) {
						String col = (String) itr.next();
						Object valStr = selectForUpdates.get(col);
						ResultSetMetaData rsmd = rs.getMetaData();

						int numberOfColumns = rsmd.getColumnCount();
						for (int i = 0; i < numberOfColumns; i++) {
							// Column names are compared without regard to case, because databases
							// may report them in a different case from the keys in the save map.
							if (rsmd.getColumnName(i + 1)
							.equalsIgnoreCase(col)) {
								
								Class[] paraType = new Class[1];
								paraType[0] = long.class;
								
								if (ORACLE_CLOB_COLUMN_TYPE_NAME.equals(rsmd.getColumnTypeName(i + 1))) {
									updateClobForOracle(conn,sqlStmt,oid,col,valStr);
								}
								else if (ORACLE_BLOB_COLUMN_TYPE_NAME.equals(rsmd.getColumnTypeName(i + 1))) {									
									// The cast assumes the save map holds a MutableTaBlob for
									// every BLOB column and a String for every XMLTYPE column. A
									// different type throws ClassCastException.
									updateBlobForOracle(conn,sqlStmt,oid,col,(MutableTaBlob)valStr);
								}
								else if (ORACLE_XMLTYPE_COLUMN_TYPE_NAME.equals(rsmd.getColumnTypeName(i + 1))) {								
									updateXMLTypeForOracle(conn,sqlStmt,oid,col,(String)valStr);
								}
							}
						}

					}

				} catch (SQLException sqle) {
					String extraInfo = "Error: Exception executing programmatic update on "+ oid.toString();					
					
					throw new PersistenceException(sqle,
							new LocalizedMessage("PERS_EXECUTESQL_FAILED",
									extraInfo));
				}
				finally {
					if (stmt != null) {
						try {
							stmt.close();
						}
						catch (SQLException se) {}						
					}
				}
			}
		}

		// The keys are copied to an array first so entries can be removed while iterating. Errors
		// on close are ignored so every cached statement still gets closed.
		Set keySet = prepStmtsMap.keySet();
		Object[] setIter = keySet
		        .toArray();
		int size = setIter.length;
		for (int i = 0; i < size; i++) {
		    PreparedStatement cachedStmt = (PreparedStatement) prepStmtsMap
		            .remove(setIter[i]);
		    try {
		        cachedStmt.close();
		    } catch (Exception e) {
		    }
		}

		if (LOGGER.isInfoEnabled())
			LOGGER.info("<<executePreparedSaves(), return:" + ret);
		return ret;
	}

	/**
	 * Update the clob value for the record identified uniquely by the unique key col for
	 * the class identified by Oid as a preparedStatement. 
	 * @param conn JDBC connection
	 * @param sqlStmt preparedStatement object which contains the entire preparedStatement  
	 * @param oid Oid for the object that needs to be updated 
	 * @param col Unique Key column
	 * @param valStr Value the clob should take
	 * @throws SQLException JDBC exceptions
	 */
	private static int updateClobForOracle(Connection conn,
			SQLStatement sqlStmt, Oid oid, String col, Object valStr) throws SQLException {
		
		if (LOGGER.isInfoEnabled()) 
			LOGGER.info(">>updateClobForOracle(conn = " + conn + ", sqlStmt = " + LogUtils.getSqlLog(sqlStmt) + ", oid = " + oid + ", col=" + col);	
				
		String preparedStmt = sqlStmt.getPreparedStatement(oid,
				col);
		PreparedStatement prepStmt = conn
				.prepareStatement(preparedStmt);
		
		int result = -1;
		
		// Only supported on Oracle
		if (PersistenceUtils.getDatabaseType(conn) == ServerManager.DATABASE_ORACLE) {
			prepStmt.setString(1,((String) valStr));
			prepStmt.setInt(2, oid.getClassId());
			prepStmt.setLong(3, oid.getIndexId());
			prepStmt.executeUpdate();
			prepStmt.close();
		} else {
            if (LOGGER.isEnabledFor(Level.ERROR))
                LOGGER.error("Attempt to use Oracle clob code");
		}
				
		if (LOGGER.isInfoEnabled())
		LOGGER.info("<<updateClobForOracle(), return result = " + result);
		return result;
	}

	/**
	 * Update the blob value for the record identified uniquely by the unique key col for
	 * the class identified by Oid as a preparedStatement. 
	 * @param conn JDBC connection
	 * @param sqlStmt preparedStatement object which contains the entire preparedStatement  
	 * @param oid Oid for the object that needs to be updated 
	 * @param col Unique Key column
	 * @param taBlob Value the blob should take
	 * @throws SQLException JDBC exceptions
	 */
	private static int updateBlobForOracle(Connection conn,
            SQLStatement sqlStmt, Oid oid, String col, MutableTaBlob taBlob)
            throws SQLException {

        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>updateBlobForOracle(conn = " + conn
                    + ", sqlStmt = " + LogUtils.getSqlLog(sqlStmt) + ", oid = " + oid
                    + ", taBlob=" + taBlob);

        // Stays -1 unless the update is run on Oracle
        int result = -1;

        if (PersistenceUtils.getDatabaseType(conn) == ServerManager.DATABASE_ORACLE) {
            byte[] valbytes = taBlob.getByteArray();
			String preparedStmt = sqlStmt.getPreparedStatement(oid,
			col);
	        PreparedStatement prepStmt = conn
	                .prepareStatement(preparedStmt);
			prepStmt.setBytes(1, valbytes);
            prepStmt.setInt(2, oid.getClassId());
            prepStmt.setLong(3, oid.getIndexId());
            result = prepStmt.executeUpdate();
            prepStmt.close();
        } else {
            if (LOGGER.isEnabledFor(Level.ERROR))
                LOGGER.error("Attempt to use Oracle blob code");
        }

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<updateBlobForOracle(), return result = "
                    + result);
        return result;
	}

	/**
	 * Update the xmltype value for the record identified uniquely by the unique key col for
	 * the class identified by Oid as a preparedStatement. 
	 * @param conn JDBC connection
	 * @param sqlStmt preparedStatement object which contains the entire preparedStatement  
	 * @param oid Oid for the object that needs to be updated 
	 * @param col Unique Key column
	 * @param xml Value the xmltype should take
	 * @throws SQLException JDBC exceptions
	 */	
    private static int updateXMLTypeForOracle(Connection conn,
            SQLStatement sqlStmt, Oid oid, String col, String xml)
            throws SQLException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>updateXMLTypeForOracle(conn = " + conn
                    + ", sqlStmt = " + LogUtils.getSqlLog(sqlStmt) + ", oid = " + oid
                    + ", xml=" + xml);
        }
        // Stays -1 unless the update is run on Oracle
        int result = -1;

        if (PersistenceUtils.getDatabaseType(conn) == ServerManager.DATABASE_ORACLE) {
			String preparedStmt = sqlStmt.getPreparedStatement(oid,
			col);
	        PreparedStatement prepStmt = conn
	                .prepareStatement(preparedStmt);
            
            // XMLType.createXML needs the native Oracle connection, so unwrap
            // the pooled or app server wrapped connection first.
            Connection underlyingConnection = ((com.brivelio.ta.persistence.resources.sql.Connection) conn)
                    .getUnderlyingConnection();
            
            if( underlyingConnection instanceof ConnectionInPool)
            {
                underlyingConnection = ((ConnectionInPool)underlyingConnection).getUnderlyingConnection();
            }
            else if (underlyingConnection instanceof Wrapper
                    && underlyingConnection.isWrapperFor(OracleConnection.class)) {
                underlyingConnection = 
                        (Connection)(underlyingConnection.unwrap(OracleConnection.class));
            }
            // The XMLType is created on the unwrapped connection but bound to a statement prepared
            // on the outer connection.
            prepStmt.setObject(1,XMLType.createXML(
                                 underlyingConnection,
            xml));
			prepStmt.setInt(2, oid.getClassId());
			prepStmt.setLong(3, oid.getIndexId());
			result = prepStmt.executeUpdate();
			prepStmt.close();
        } else {
            if (LOGGER.isEnabledFor(Level.ERROR))
                LOGGER.error("Attempt to use Oracle XMLTYPE code");
        }

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<updateXMLTypeForOracle(), return result = "
                    + result);
        return result;
	}
	
	/**
     * Returns the database type for Oracle, Microsoft SQL server, MySQL, DB2 and ACCESS databases.
     * 
     * @param conn
     * @return Returns the database type.
     * 
     * @throws PersistenceException
     *             if an error occurs trying to determine the database type.
     */
    public static int getDatabaseType(Connection conn)
            throws PersistenceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getDatabaseType(Connection conn=" + conn + ")");
        }
        // The value -1 is only ever returned if an exception escapes; otherwise every path assigns
        // a type.
        int dbType = -1;

        try {
            DatabaseMetaData dma = conn.getMetaData();
            String dbProductName = dma.getDatabaseProductName();
			// The product name is matched exactly, except for DB2 and Oracle8, which are matched
			// on their prefix. Any product not listed, including ACCESS, maps to 0.
			if (dbProductName.equals("Microsoft SQL Server")) {
				dbType = ServerManager.DATABASE_MS_SQL;
			} else if (dbProductName.startsWith("DB2")) {
				dbType = ServerManager.DATABASE_DB2;
			} else if (dbProductName.equals("Oracle")) {
				dbType = ServerManager.DATABASE_ORACLE;
			} else if (dbProductName.equals("Oracle7")
					|| dbProductName.startsWith("Oracle8")) {
				dbType = ServerManager.DATABASE_ORACLE;
			} else if (dbProductName.equals("ACCESS")) {
                dbType = ServerManager.DATABASE_ODBC;
            } else if (dbProductName.equals("MySQL")) {
                dbType = ServerManager.DATABASE_MYSQL;
            } else {
				dbType = ServerManager.DATABASE_ODBC;
            }
            // Failing to log the metadata is reported but does not change the type returned.
            if (LOGGER.isInfoEnabled()) {
                try {
                    LOGGER.info("Database MetaData");
                    LOGGER.info("=================");
                    LOGGER.info("Connected to : " + dma.getURL());
                    LOGGER.info("  User name  : " + dma.getUserName());
                    LOGGER.info("     Driver  : " + dma.getDriverName());
                    LOGGER.info("    version  : " + dma.getDriverVersion());
                    LOGGER.info("   Database  : "
                            + dma.getDatabaseProductName());
                    LOGGER.info("    version  : "
                            + dma.getDatabaseProductVersion());
                    LOGGER.info("o2k db type  : "+dbType);
                } catch (SQLException e) {
                    if (LOGGER.isEnabledFor(Level.ERROR)) {
                        LOGGER
                                .error(
                                        "Exception occurred while printing database metadata, ignoring exception...",
                                        e);
                    }
                }

            }

        } catch (SQLException sqle) {
            String extraInfo =
                    "Exception thrown while getting database type for connection("
                            + conn + "). Rethrowing exception...\n";
            throw new PersistenceException(sqle, new LocalizedMessage(
                    "PERS_ERROR", extraInfo));
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getDatabaseType(), return:" + dbType);
        }
        return dbType;
    }

    /**
     * Returns the database type of the given persistence service.
     * 
     * @param persistenceName
     * @return Returns the database type.
     * 
     * @throws PersistenceException
     *             if operation fails.
     * 
     */
    public static int getDatabaseType(String persistenceName)
            throws PersistenceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getDatabaseType(String persistenceName="
                    + persistenceName + ")");
        }
		int dbType = -1;
		try {
			IPersistence ipers = com.brivelio.ta.persistence.services.PersistenceUtils
					.getPersistenceService(persistenceName);
			dbType = ipers.getDatabaseType();
		} catch (TaException oe) {
			// A TaException from the service lookup is wrapped without an extra message.
			throw new PersistenceException(oe, "");
		}
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getDatabaseType(), return:" + dbType);
        }
        return dbType;
    }

    /**
     * Returns the database type of the persistence service of the given class.
     * 
     * @param classID
     * @return Returns the database type.
     * 
     * @throws PersistenceException
     *             if operation fails.
     */
    public static int getDatabaseType(int classID)
            throws PersistenceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getDatabaseType(int classID=" + classID + ")");
        }
        String service = null;
        int dbType = -1;
        try {
			service = com.brivelio.ta.persistence.services.PersistenceUtils
					.getPersistenceServiceName(classID);
		} catch (TaException oe) {
			String extraInfo = "Exception occurred while getting persistence service for "+
            	"classID:" + classID + ". Rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage(
                    "PERS_MAPPING_INFO", extraInfo));
		}
        dbType = getDatabaseType(service);
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getDatabaseType(), return:" + dbType);
        }
        return dbType;
    }

    /*
     * Returns true if the DatabasePlatform is iSeries *
     * @param conn       - the database connection
     * @param props      - persistence properties
     * @return true      - DB platform is iSeries
     *
     */
    public static boolean isDatabaseDB2iseries(Connection conn, Properties persistenceProperties) {
        // get the database type
        boolean isDB2iseries = false;

        // The DatabasePlatform property is only looked at on DB2.
        if ( getDatabaseType(conn) == ServerManager.DATABASE_DB2) {

            // get the platform information for the IBM DB2 Universal server
            String db2iseries = persistenceProperties.getProperty("DatabasePlatform");
            if (db2iseries != null) {
                // check if it contains the string iseries.
                if (db2iseries.toLowerCase().indexOf("iseries") > -1) {
                    isDB2iseries = true;
                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isDatabaseDB2iseries(Connection conn, Properties persistenceProperties=" + persistenceProperties + ") return:" + isDB2iseries);
        }
        return isDB2iseries;
    }

    public static boolean isDatabaseDB2iseries(Connection conn, int classID) {

        String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classID);
        boolean isDB2iseries = isDatabaseDB2iseries(conn, persistenceName);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isDatabaseDB2iseries(Connection conn,int classID=" + classID + "), return=" + isDB2iseries);
        }
        return isDB2iseries;
    }

    public static boolean isDatabaseDB2iseries(Connection conn, String persistenceName) {

        Properties perProps = Factory.getConnectionSupplier().getPersistenceProperties(persistenceName);
        boolean isDB2iseries = isDatabaseDB2iseries(conn, perProps);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isDatabaseDB2iseries(Connection conn, String persistenceName=" + persistenceName + "), return=" + isDB2iseries);
        }
        return isDB2iseries;
    }

    public static boolean isDatabaseDB2iseriesUDB(Connection conn, Properties persistenceProperties) {
        // get the database type
        boolean isDB2iseriesUDB = false;

        if ( getDatabaseType(conn) == ServerManager.DATABASE_DB2) {

            // get the platform information for the IBM DB2 Universal server
            String db2iseriesUDB = persistenceProperties.getProperty("DatabasePlatform");
            if (db2iseriesUDB != null) {
                // check if it is the string iseriesudb.
                if (db2iseriesUDB.equalsIgnoreCase("iseriesudb")) {
                    isDB2iseriesUDB = true;
                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isDatabaseDB2iseriesUDB(Connection conn, Properties persistenceProperties=" + persistenceProperties + ") return:" + isDB2iseriesUDB);
        }
        return isDB2iseriesUDB;
    }

    public static boolean isDatabaseDB2iseriesUDB(Connection conn, int classID) {

        String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classID);
        boolean isDB2iseriesUDB = isDatabaseDB2iseriesUDB(conn, persistenceName);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isDatabaseDB2iseriesUDB(Connection conn,int classID=" + classID + "), return=" + isDB2iseriesUDB);
        }
        return isDB2iseriesUDB;
    }

    public static boolean isDatabaseDB2iseriesUDB(Connection conn, String persistenceName) {

        Properties perProps = Factory.getConnectionSupplier().getPersistenceProperties(persistenceName);
        boolean isDB2iseriesUDB = isDatabaseDB2iseriesUDB(conn, perProps);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isDatabaseDB2iseriesUDB(Connection conn, String persistenceName=" + persistenceName + "), return=" + isDB2iseriesUDB);
        }
        return isDB2iseriesUDB;
    }

    public static boolean isDatabaseDB2iseriesOld(Connection conn, Properties persistenceProperties) {
        // get the database type
        boolean isDB2iseriesOld = false;

        if ( getDatabaseType(conn) == ServerManager.DATABASE_DB2) {

            // get the platform information for the IBM DB2 Universal server
            String db2iseriesOld = persistenceProperties.getProperty("DatabasePlatform");
            if (db2iseriesOld != null) {
                // check if it is the string iseries.
                if (db2iseriesOld.equalsIgnoreCase("iseries")) {
                    isDB2iseriesOld = true;
                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isDatabaseDB2iseriesOld(Connection conn, Properties persistenceProperties=" + persistenceProperties + ") return:" + isDB2iseriesOld);
        }
        return isDB2iseriesOld;
    }

    public static boolean isDatabaseDB2iseriesOld(Connection conn, int classID) {

        String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classID);
        boolean isDB2iseriesOld = isDatabaseDB2iseriesOld(conn, persistenceName);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isDatabaseDB2iseriesOld(Connection conn,int classID=" + classID + "), return=" + isDB2iseriesOld);
        }
        return isDB2iseriesOld;
    }

    public static boolean isDatabaseDB2iseriesOld(Connection conn, String persistenceName) {

        Properties perProps = Factory.getConnectionSupplier().getPersistenceProperties(persistenceName);
        boolean isDB2iseriesOld = isDatabaseDB2iseriesOld(conn, perProps);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isDatabaseDB2iseriesOld(Connection conn, String persistenceName=" + persistenceName + "), return=" + isDB2iseriesOld);
        }
        return isDB2iseriesOld;
    }

    /**
     * Get system date for the given classId
     * 
     * @param classID class id
     * @return DateTime object
     * 
     * @throws PersistenceException
     *             if an error occurs trying to determine the database date.
     */
    public static DateTime getSystemDate(int classID)
            throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getSystemDate(int classID=" + classID + ")");
        }
        String service = null;
        try {
        	service = com.brivelio.ta.persistence.services.PersistenceUtils
					.getPersistenceServiceName(classID);
		} catch (TaException oe) {
			String extraInfo = "Exception occurred while getting persistence service for "+
            	"classID:" + classID + ". Rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage(
                    "PERS_MAPPING_INFO", extraInfo));
		}
        DateTime dt = getSystemDate(service);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getsystemDate(), return:" + dt);
        }
        return dt;
    }
    
    /**
     * Get system date for the given persistence
     * 
     * @param persistenceName persistence name
     * @return DateTime object
     * 
     * @throws PersistenceException
     *             if an error occurs trying to determine the database date.
     */
    public static DateTime getSystemDate(String persistenceName)
            throws PersistenceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getSystemDate(String persistenceName="
                    + persistenceName + ")");
        }
        DateTime dt = null;
        
        // The instance is fetched before the static date lookup, presumably so that Ta is
        // initialised first.
        Ta.getInstance();
        dt = Ta.getSystemDate(persistenceName);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getSystemDate(), return:" + dt);
        }
        return dt;
    }    

    /**
     * Helper method to return the internal version of a TA Object. This method
     * either casts or, in the case of BusinessEntityRefs, resolves the
     * referenced object.
     * 
     * @param obj
     *            Object to be checked
     * 
     * @return the business entity
     * 
     * @throws BOException
     *             if the object is null or invalid
     */
    public static BusinessEntity checkObject(Object obj) throws BOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(">>checkObject(Object obj=" + obj + ")");
        }
        // A null argument and a non-entity argument both throw BOException, with different message
        // keys. References are resolved to their implementing entity.
        if (obj == null) {
            String extraInfo = "Object is null. Throwing exception...";
            throw new BOException(new LocalizedMessage("PERS_NULL_OBJECT",
                    extraInfo));
        } else if (obj instanceof BusinessEntityRef) {
            BusinessEntity bo = 
            	BusinessEntityInternal.getBoImpl(
                    (BusinessEntityRef) obj);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("<<checkObject(), return:" + bo);
            }
            return bo;
        } else if (obj instanceof BusinessEntity) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("<<checkObject(), return:" + obj);
            }
            return (BusinessEntity) obj;
        } else {
            String extraInfo = "Object is invalid. Throwing exception...";
            throw new BOException(new LocalizedMessage("PERS_INVALID_OBJECT",
                    extraInfo));
        }
    }    

    /**
     * Checks that the given Oid is persistent.
     * 
     * @param oid
     *            Oid to check.
     * 
     * @throws PersistenceException
     *             if the Oid is transient.
     */
    static void checkIsPersistent(Oid oid) throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>checkIdPersistent(Oid oid=" + oid + ")");
        }
        // Transient oids are rejected, because the mapper needs persistent ids for every entity it
        // writes.
        if (oid.isTransient()) {
            String extraInfo = new StringBuilder().append("BOE should have persistent oid:")
                    .append(oid).append(". ").append(
                            "PersistenceMapper requires all transients "
                                    + "to have been assigned persistent oid. ").append(
                            "This error can occur if there are transient BOs "
                                    + "in Rel, and Rel owner BO is not saved, ie workspace.save(). ").append(
                            "Or if the sequence tables for the Entity are "
                                    + "corrupted and the Entity failed to get a valid").append(
                            " persistent OiD during a previous commit.").toString();

            throw new PersistenceException(new LocalizedMessage(
                    "PERS_INVALID_USAGE", extraInfo));
        }
    }
    
    /**
     * Detects database deadlock and block errors and handles or throws them.
     * 
     * @param ex
     *            exception which may be DB lock exception
     * @param connection
     *            current connection
     * @param retriesPending
     *            number of retries left
     * @param persistenceName
     *            persistence name
     * @return new connection
     * @throws Exception
     * @throws DeadlockException
     * @throws BlockedException
     */
    protected static Connection handleDatabaseLockException(Exception ex,
            Connection connection, int retriesPending, String persistenceName)
            throws Exception, DeadlockException, BlockedException {
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.warn(">>handleDatabaseLockException(Exception ex=" + ex
                    + ", Connection connection=" + connection
                    + ", int retriesPending=" + retriesPending
                    + ", String persistenceName=" + persistenceName + ")");
        }
        // This looks up the type by persistence name, not from the connection, so the connection
        // passed in must belong to that persistence.
        int dbType =
                PersistenceUtils.getDatabaseType(persistenceName);

        int vendorError = -1;

        // A vendor code can come from a raw SQLException or from a PersistenceException that wraps
        // one. Any other exception type keeps -1, which matches no case below and so falls through
        // to a rethrow.
        if (ex instanceof SQLException) {
            vendorError = ((SQLException) ex).getErrorCode();
        } else if (ex instanceof PersistenceException) {
            vendorError = ((PersistenceException) ex).getVendorErrorCode();
        }

        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Database type:" + dbType);
            LOGGER.error("Vendor error code:" + vendorError);
        }

        // On deadlock, roll back and return a new connection for a retry;
        // otherwise throw.
		boolean gotDeadlock = false;

		// A vendor code counts as a deadlock only when it comes from the matching database type,
		// because the same number can mean something else on another vendor.
		switch (vendorError) {
			case PersistenceUtils.DB2_DEADLOCK: {
				if (dbType == ServerManager.DATABASE_DB2) {
					gotDeadlock = true;
				}
				break;
			}
			case PersistenceUtils.MS_SQL_DEADLOCK: {
				if (dbType == ServerManager.DATABASE_MS_SQL) {
					gotDeadlock = true;
				}
				break;
			}
			case PersistenceUtils.ORACLE_DEADLOCK: {
				if (dbType == ServerManager.DATABASE_ORACLE) {
					gotDeadlock = true;
				}
				break;
			}
		}

        if (gotDeadlock) {
            LOGGER.warn("Got Deadlock error!");
            // When retriesPending reaches zero, the deadlock is rethrown as DeadlockException
            // instead of being retried. The caller owns the countdown and must pass a smaller
            // value on each attempt, or the retries never end.
            if (retriesPending == 0) { // have tried all possible times, throw
                // Exception.
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error(
                        "Got Deadlock error and have exhausted configurable retry attempts",
                        ex);
                }
                throw new DeadlockException(ex,
                        new LocalizedMessage("WS_COMMIT_FAILED", ex
                                .getMessage()));
            }

            // The rollback must finish before the connection goes back to the pool, so the pool
            // never receives a connection that still holds the locks from the deadlocked work.
            try {
                connection.rollback();
                LOGGER_CONN.warn("Connection rolled back.");
            } catch (SQLException rse) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER_CONN
                            .error("Exception occurred while rolling back connection. Rethrowing exception...");
                    LOGGER_CONN.error(rse);
                }
                throw rse;
            }

            // Once this runs, the connection passed in belongs to the pool again. Callers must
            // switch to the returned connection and stop using their old reference.
            Factory.getConnectionSupplier().releaseConnection(
                    connection);
            connection = Factory.getConnectionSupplier()
                    .getConnection(persistenceName);
            LOGGER_CONN.warn("Got new connection from connection pool.");

            // The wait is a random value below HIGH_INTERVAL, raised by LOW_INTERVAL when it falls
            // under it, so it always lands between 100 and 1100 ms. For example, a draw of 0.05
            // gives 50, which becomes 150, while a draw of 0.7 gives 700 and stays 700. The random
            // spread keeps two transactions that deadlocked each other from retrying at the same
            // moment.
            double sleepInterval = (HIGH_INTERVAL * Math.random());
            if (sleepInterval < LOW_INTERVAL)
                sleepInterval += LOW_INTERVAL;
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Deadlock sleep interval: " + sleepInterval);
            }
            Thread.currentThread();
            try {
                Thread.sleep((long) sleepInterval);
            } catch (InterruptedException ie) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("Exception thrown while current thread "
                            + "was sleeping! Ignoring exception...", ie);
                }
            }
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.warn("<<handleDatabaseLockException(), return:" + connection);
            }
            return connection;
        } else if (vendorError == MS_SQL_BLOCK
                && dbType == ServerManager.DATABASE_MS_SQL) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Got SQL Server Block error!");
            }
            try {
                connection.rollback();
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("Connection rolled back.");
                }
            } catch (SQLException rse) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER
                            .error(
                                    "Exception occurred while rolling back connection. Rethrowing exception...",
                                    rse);
                }
                throw rse;
            }

            throw new BlockedException(ex, new LocalizedMessage(
                    "WS_COMMIT_FAILED", ex.getMessage()));
        } else {// not lock error
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ex);
            }
            throw ex;
        }
    }

    /**
     * Recovers the provided persistence name retry No, when there are
     * deadlocks.
     * 
     * @param persistenceName
     * @return Retries no, at least 1
     */
    public static int getDeadlockTryNum(String persistenceName) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getDeadlockTryNum(String persistenceName="
                    + persistenceName + ")");
        }
        // Read value for Deadlock Retry No.
        if (retryNo == null) {
            ConnectionSupplierImpl cs =
                    (ConnectionSupplierImpl) Factory
                            .getConnectionSupplier();

            // This throws NumberFormatException if the DeadlockRetryNo property is set to
            // something that is not a number.
            retryNo =
                    Integer
                            .parseInt(cs
                                    .getPersistenceProperties(
                                            persistenceName).getProperty(
                                            "DeadlockRetryNo",
                                            String.valueOf(0)));
            // Zero, negative or missing settings become 1, so callers always get at least one
            // attempt.
            if (retryNo.intValue() <= 0) {
                retryNo = 1;
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getDeadlockTryNum(), return:" + retryNo);
        }
        return retryNo;
    }

    public static int setDeadlockRetryNum(String persistenceName, int retryNo) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setDeadlockRetryNum(String persistenceName="
                    + persistenceName + ", int retryNo=" + retryNo + ")");
        }
        // This returns the previous count so the caller can restore it. It only updates the
        // property, and it does not reset the cached retryNo that getDeadlockTryNum returns.
        int origRetryNo = PersistenceUtils.getDeadlockTryNum(persistenceName);

        ConnectionSupplierImpl cs =
                (ConnectionSupplierImpl) Factory.getConnectionSupplier();

        cs.getPersistenceProperties(persistenceName).setProperty(
                "DeadlockRetryNo", Integer.toString(retryNo));

        return origRetryNo;

    }
    
    /**
     * Sets the persistence service associated with a class.
     * 
     * @param classId id of class
     * @param persistenceService name of the persistence service to be associated
     * 			with the class.
     * 
     * @throws PersistenceException
     * 
     */
    public static final void setPersistenceService(int classId,
            String persistenceService) throws PersistenceException {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>setPersistenceService(int classId=" + classId
                    + ", String persistenceService=" + persistenceService + ")");
		try {
			Ta.getInstance();
			Ta.getClassInformationManagerImpl()
					.setPersistenceService(classId,
							persistenceService);
		} catch (TaException oe) {
			String extraInfo = "Exceptions while trying to set persistence service for the "+ 
				"partitions containing the specified classId-" +new Integer(classId);
			throw new PersistenceException(oe, new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", extraInfo));
		}
    }
    
	/**
	 * Recovers the column name for the given attribute.
	 * 
	 * @param attribute
	 *            Attribute
	 * 
	 * @return the column name of the given attribute.
	 * @throws PersistenceException if an error occurs trying to get class information.
	 */
    public static String getColumnName(IAttributeInformation attribute) throws PersistenceException {
    	
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getColumnName(String attribute=" + attribute + ")");
        }

        String databaseName;
        try {
            boolean migrated = getMigratedFlag(attribute);
            byte cardinality = 0;
            // For Rel objects, the attributeName should be their variant of ownerRelName or inverseRelName
            String attributeName;
            if (attribute instanceof RelInformation) {
            	RelInformation rel = (RelInformation)attribute;
            	cardinality = rel.getCardinality();
            	attributeName = PersistenceUtils.getAttributeNameFromRelAttribute(rel);
            } else {
            	attributeName = attribute.getName();
            }
            // Column names are cut to a maximum length. That length is 13 for migrated attributes,
            // 23 for Money attributes, 28 for rels whose cardinality is 3 to 6, and 30 otherwise.
            // For example, a 40-character Money attribute name becomes its first 23 characters.
            // Two names that share a prefix can therefore map to the same column.
            int maxLength = MAX_DBPARAM_LENGTH;
            // The migrated check comes first, so a migrated Money attribute or rel still uses the
            // limit of 13.
            if (migrated) {
                maxLength = MAX_DBPARAM_LENGTH_MIGRATED;
            } else if (Money.class.equals(attribute.getDeclaredType())) {
				maxLength = MAX_DBPARAM_LENGTH_MONEY;
			} else if (cardinality == RelInformation.ONE_TO_ONE ||
					cardinality == RelInformation.ONE_TO_MANY ||
					cardinality == RelInformation.MANY_TO_ONE ||
					cardinality == RelInformation.MANY_TO_MANY) {
				maxLength = MAX_DBPARAM_LENGTH - 2;
			}
            // A null attribute name is passed through unchanged as the column name.
            if (attributeName != null && attributeName.length() > maxLength) {
                databaseName = attributeName.substring(0, maxLength);
            } else {
                databaseName = attributeName;
            }
        } catch (TaException e) {
            String extraInfo =
                    "Exception thrown while getting class information for classId("
                            + attribute.getClassId()
                            + "). Rethrowing exception...";
            throw new PersistenceException(e, new LocalizedMessage(
                    "PERS_MAPPING_INFO", extraInfo));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getColumnName(), return:" + databaseName);
        }
        return databaseName;
    }
    
	/**
	 * Recovers the migrated flag for the given attribute.
	 * 
	 * @param attribute
	 *            Attribute
	 * 
	 * @return true if the attribute is of a migrated BO, false otherwise.
	 */
    public static boolean getMigratedFlag(IAttributeInformation attribute) {
		// Rels take their migrated flag from RelUtils, and other attributes take it from their
		// class's BO properties.
		if (attribute instanceof RelInformation) {
			return RelUtils.getMigratedFlag ((RelInformation)attribute);
		} else {
			int classId = attribute.getClassId();
			ClassInformationManager classInformationManager = 
				Ta.getClassInformationManagerImpl();
			ClassInformation classInformation = classInformationManager
			        .getClassInformation(classId);
			BoProperties boProperties = classInformation.getBoProperties();
			return boProperties.getMigrated();
		}
    }

    /**
     * The attribute must be a RelInformation, because it is cast without a check.
     */
    private static boolean isOtherSideMigrated(ClassInformationManager classInformationManager, IAttributeInformation attribute) throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isOtherSideMigrated(String attribute=" + attribute + ")");
        }

        int classIdOtherSide;
        // When the side is 8, the other side is the "to" class; for any other side value, it is
        // the "from" class.
        if (((RelInformation)attribute).getSide() == RelInformation.FROM) {
        	classIdOtherSide = ((RelInformation)attribute).getToClassId();
        }
        else {
        	classIdOtherSide = ((RelInformation)attribute).getFromClassId();
        }
        ClassInformation classInformationOtherSide = classInformationManager.getClassInformation(classIdOtherSide);
        BoProperties boPropertiesOtherSide = classInformationOtherSide.getBoProperties();
        return boPropertiesOtherSide.getMigrated();
    }

    private static String getAttributeNameFromRelAttribute(RelInformation attribute) {
    	byte cardinality = attribute.getCardinality();
    	ClassInformationManager classInformationManager = Ta.getClassInformationManagerImpl();
    	boolean migrated = RelUtils.getMigratedFlag(attribute);
    	String attributeName = "";
    	// Picks the rel name used as column name, depending on whether this
    	// side and the other side of the rel are migrated.
        if (migrated) {
        	if (isOtherSideMigrated(classInformationManager, attribute)){
        		attributeName = attribute.getFromRole();
            } else if ((cardinality == RelInformation.MANY_TO_ONE ||
					cardinality == RelInformation.ONE_TO_MANY) &&
					attribute.isOwner()) {
				attributeName = attribute.getInverseRelName();
        	} else {
        		attributeName = attribute.getOwnerRelName();
			}
        }
        else {
    		// A non-migrated rel uses the inverse name only when it does not own the rel, points
    		// at a migrated class, has cardinality 4 or 5, and is bidirectional. Otherwise it uses
    		// the owner rel name.
    		if (!attribute.isOwner() && isOtherSideMigrated(classInformationManager, attribute) 
            		&& (cardinality == RelInformation.MANY_TO_ONE ||
					cardinality == RelInformation.ONE_TO_MANY) 
					&& !attribute.isUnidirectional()){
        		attributeName = attribute.getInverseRelName();
       		} else {
        		attributeName = attribute.getOwnerRelName();
        	}
        }
        return attributeName;
    }

	/**
	 * Returns the properties for the given persistenceService.
	 * 
	 * @param persistenceName 
	 * 			name of the persistence
	 * 
	 * @return the properties.
	 */
	public static Properties getPersistenceProperties(String persistenceName)
			throws TaException {
    	Properties props = new Properties();
        IPersistence ipers = com.brivelio.ta.persistence.services.PersistenceUtils
        		.getPersistenceService(persistenceName);
        List list = ipers.getPersistenceProperties();
        Object name=null, value=null;
        // the list holds alternating names and values
        for (int i=0; i < list.size(); i+=2) {
            name = list.get(i);
            value = list.get(i+1);
            if (value == null) {
            	 value = (Object) "";
            }
	        props.put(name, value);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPersistenceProperties(), return:" + props);
        }
        return props;
	}
    
	/**
	 * Recovers the properties for the given classId.
	 *
	 * @param classId
	 * @return the properties.
	 */
	public static Properties getPersistenceProperties(int classId)
			throws TaException {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getPersistenceProperties(int classID=" + classId + ")");
        }
        String service = null;
		try {
			service = com.brivelio.ta.persistence.services.PersistenceUtils
					.getPersistenceServiceName(classId);
		} catch (TaException oe) {
			String extraInfo = "Exception occurred while getting persistence service for "+
            	"classID:" + classId + ". Rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage(
                    "PERS_MAPPING_INFO", extraInfo));
		}
        Properties props = getPersistenceProperties(service);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPersistenceProperties(), return:" + props);
        }
        return props;	
	}
    
	/**
	 * Recovers the locking policy type - optimistic or pessimistic, for the
	 * given persistenceService.
	 * 
	 * @param persistenceName String
	 *        the persistence name
	 * 
	 * @return the locking policy type
	 */
	public static String getLockingPolicy(String persistenceName) {

        IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
        // The key passed to the configuration has the form "<persistenceName>.LockingPolicy", for
        // example "main.LockingPolicy" for a persistence named main.
        String category = new StringBuilder().append(persistenceName).append(".").append("LockingPolicy").toString();
        String lockingPolicy = config.getApplicationProperty(category, "LockingPolicy");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getLockingPolicy(String persistenceName= "
					+ persistenceName + ")");
		}

		return lockingPolicy;
	}
	
	/**
	 * Method to determine if a relationship contains a given BOE. 
	 * 
	 * @param rel
	 * @param boe
	 * @return boolean is BOE in Relationship
	 * @throws PersistenceException
	 * @throws TaException
	 */
	public static boolean isBoeInRel(TaRel rel,
            TaBusinessEntity boe, OidHolder oidBoeAlreadyInRel) throws PersistenceException, TaException {

		// The persistence service is chosen from the rel owner's class, so the lookup runs against
		// the owner's database.
		int id = rel.getOwnerOid().getClassId();
		IPersistence service = null;
		try {
			service = com.brivelio.ta.persistence.services.PersistenceUtils
					.getPersistenceService(id);
		} catch (TaException oe) {
			String extraInfo = "Exception occurred while getting persistence service for "+
            	"classID:" + id + ".";
            throw new PersistenceException(oe, new LocalizedMessage(
                    "PERS_MAPPING_INFO", extraInfo));
		}
		return service.isBoeInRel(rel.getOwner(), rel.getName(), boe, oidBoeAlreadyInRel);
	}
    
    /**
     * Without a connection, the database cannot be inspected, so an unconfigured level always
     * resolves to READ_COMMITTED.
     */
    static int getTransactionIsolationLevel(Properties persistenceProps)  throws SQLException {
        return getTransactionIsolationLevel(null, persistenceProps);
    }

    /**
     * Method to recover the transaction isolation level for the given
     * persistenceProperties.
     *
     * @param persistenceProps the persistence properties for the database that the
     *            transaction isolation code is being set.
     * @return the transaction isolation code for the setting extracted from the
     *         persistenceProps.
     * @throws SQLException 
     */
    static int getTransactionIsolationLevel(Connection connection, Properties persistenceProps) throws SQLException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getTransactionIsolationLevel(Properties persistenceProps ="
                            + persistenceProps + ")");
        }
        // Default to READ_COMMITTED
        int isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
        // read DB specific isolation level - if present
        String isolationLevelStr =
                persistenceProps.getProperty("IsolationLevel");
        // Only a non-empty IsolationLevel property is looked at. A missing or empty value falls
        // through to the database default chosen below.
        if (isolationLevelStr != null && (isolationLevelStr == null || !isolationLevelStr.isEmpty())) {
            // Test if this value is legal and set else use default.
            if (isolationLevelStr
                    .equalsIgnoreCase("TRANSACTION_READ_COMMITTED"))
                isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
            else if (isolationLevelStr
                            .equalsIgnoreCase("TRANSACTION_READ_UNCOMMITTED"))
                isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
            else if (isolationLevelStr
                    .equalsIgnoreCase("TRANSACTION_REPEATABLE_READ"))
                isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
            else if (isolationLevelStr
                    .equalsIgnoreCase("TRANSACTION_SERIALIZABLE"))
                isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
            else if (isolationLevelStr
                    .equalsIgnoreCase("TRANSACTION_SQLSERVER_SNAPSHOT")) {
                // TRANSACTION_SQLSERVER_SNAPSHOT is not a java.sql.Connection constant. It maps to
                // the SQL Server specific code 4096, which only a SQL Server driver accepts.
                isolationLevel =
                        MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE;
            } else if (isolationLevelStr.equalsIgnoreCase("TRANSACTION_NONE"))
                isolationLevel = Connection.TRANSACTION_NONE;
            else {
                // Unrecognised names are logged and replaced with READ_COMMITTED instead of
                // failing, so a typo in the configuration quietly runs at the default level.
                LOGGER
                        .error("Invalid isolation level configured, using default TRANSACTION_READ_COMMITTED, persistence properties="
                                + persistenceProps);
                isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
            }
        } else if (connection != null) {
            DatabaseMetaData metaData = connection.getMetaData();
            if (metaData.getDatabaseProductName().equals("Microsoft SQL Server")) {
                isolationLevel = MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE;
            }
        } else {
            isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
        }
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("<<getTransactionIsolationLevel(Properties persistenceProps) returned:"
                            + isolationLevel);

            LOGGER
                    .info("    Connection.TRANSACTION_READ_COMMITTED=" + Connection.TRANSACTION_READ_COMMITTED);
            LOGGER
                    .info("    Connection.TRANSACTION_READ_UNCOMMITTED=" + Connection.TRANSACTION_READ_UNCOMMITTED);
            LOGGER.info("    Connection.TRANSACTION_REPEATABLE_READ="
                            + Connection.TRANSACTION_REPEATABLE_READ);
            LOGGER.info("    Connection.TRANSACTION_SERIALIZABLE="
                            + Connection.TRANSACTION_SERIALIZABLE);
            LOGGER.info("    Connection.TRANSACTION_NONE="
                    + Connection.TRANSACTION_NONE);
            LOGGER.info("    MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE="
                    + MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE);
        }
        return isolationLevel;
    }

    /**
     * Tests if property for isolation level is set. Returns true if set.
     *
     * @return the isolationLevel property already set flag.
     */
    static boolean isIsolationLevelSpecified(Properties persistenceProps) {
        boolean isolationLevelSpecified = false;
        // read DB specific isolation level - if present
        String isolationLevelStr =
                persistenceProps.getProperty("IsolationLevel");
        // This uses the same rule as getTransactionIsolationLevel, where a null or empty value
        // means not specified. Keep the two methods in step.
        if (isolationLevelStr != null && !isolationLevelStr.isEmpty()) {
            isolationLevelSpecified = true;
        }
        return isolationLevelSpecified;
    }
    
    static String getPersistencePropertiesForLogging(Properties props) {
        String retString = new String("");
        Enumeration propsEnum = props.keys();
		String newLine = "";
        while(propsEnum.hasMoreElements()) {
            String key = (String)propsEnum.nextElement();
            retString += newLine + "    "+key+"=";
            // Any key ending in PASSWORD, ignoring case and surrounding spaces, is masked so that
            // credentials never reach the log.
            if (key.trim().toUpperCase().endsWith("PASSWORD")) {
				retString += "*******";
            } else {
                retString += props.get(key);
            }
            // The separator is empty before the first entry and Ta.LS afterwards, so entries are
            // joined without a leading line break.
            newLine = Ta.LS;
        }
        return retString;
    }
    
    /**
     * Indicates if a locking policy is pessimistic.
     */
    public static boolean isPessimistic(int lockingPolicy){
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isPessimistic(int lockingPolicy="
					+ lockingPolicy + ")");
		}
		boolean ret = lockingPolicy == WorkspaceBase.LOCKING_PESSIMISTIC;
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isPessimistic(), return:" + ret);
		}
		return ret;    	
    }
    
	/**
	 * Parses the string for single quote(') delimiter and escapes the single
	 * quote with another quote.
	 * 
	 * @param inputString
	 *            string to be parsed
	 * @return the parsed string.
	 */
	public static String parseForSingleQuote(String inputString) {

		StringBuffer parsedString = new StringBuffer();

		int length = inputString.length();
		for (int i = 0; i < length; i++) {
			char c = inputString.charAt(i);
			parsedString.append(c);
			// Each single quote is doubled for use inside SQL string literals. For example, O'Neil
			// becomes O''Neil. A null input throws NullPointerException.
			if (c == '\'') {
				parsedString.append("'");
			}
		}
		return parsedString.toString();
	}
   
	/**
	 * Method converting the clob contents to a string
	 *
	 * @param obj object containing the Clob
	 * @return string representation of the Clob
	 */
	public static String getClobContentsAsString(Object obj) {
		
		String subString= new String();
		// Clob positions start at 1, not 0.
		long one = (long) 1;
		
		try {
			// A non-Clob argument throws ClassCastException, which is not caught here.
			Clob clob = (Clob) obj;
			// The length is narrowed to int, so a clob longer than Integer.MAX_VALUE characters
			// does not read correctly. An empty clob, or a read error, yields an empty string.
			int length = (int) clob.length();
            if(length>0){
            	subString = clob.getSubString(one, length);  
            }            
		}
		catch (SQLException sqle) {
			LOGGER.error("Error reading clob, " + sqle);
		}
		
		return subString;
	}
	
	
    /**
     * Method to determine the Oracle driver type
     * @param conn the connection
     * @return driver type (ORACLE_DRIVER, WEBLOGIC_ORACLE_DRIVER, WEBSPHERE_ORACLE_DRIVER, UNKNOWN_ORACLE_DRIVER)
     */
    public static int getOracleDriverTypeBasedOnConnMetaData(Connection conn) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info("PersistenceUtils>>getOracleDriverTypeBasedONConnMetaData>>" + conn);
        	}
    	
    	int oraDriverType = PersistenceUtils.UNKNOWN_ORACLE_DRIVER;
  
    	// A null connection returns UNKNOWN_ORACLE_DRIVER instead of failing.
    	if (conn == null) {
    		if (LOGGER.isInfoEnabled())
    			LOGGER.info(">>PersistenceUtils.getOracleDriverTypeBaseOnConnMetaData, connection is null");
    		return oraDriverType;
    	}
        try {
            DatabaseMetaData dmd = conn.getMetaData();
            
            // The driver is identified from the metadata object's toString, which by default
            // starts with its class name. A wrapped or renamed driver class gives
            // UNKNOWN_ORACLE_DRIVER.
            String oracleDriverType = dmd.toString();
            if (LOGGER.isInfoEnabled())
            	LOGGER.info("PersitenceUtils>>Oracle driver used:" + oracleDriverType);
            
            if (oracleDriverType.startsWith(ORACLE_DRIVER_STRING))
            	oraDriverType = PersistenceUtils.ORACLE_DRIVER;
            else if (oracleDriverType.startsWith(WEBLOGIC_ORACLE_DRIVER_STRING))
            	oraDriverType = PersistenceUtils.WEBLOGIC_ORACLE_DRIVER;
			else if (oracleDriverType.startsWith(WEBSPHERE_DRIVER_STRING)) {
	            oraDriverType = PersistenceUtils.WEBSPHERE_ORACLE_DRIVER;
	            if (LOGGER.isInfoEnabled())
	            	LOGGER.info("Websphere driver identified");
			}
            else
            	LOGGER.error("Could not identify, driver type: " + oracleDriverType);
			return oraDriverType;
        } catch (SQLException sqle) {
            String extraInfo =
                    "Could not get the Database Meta Data from the Connection!";
            throw new PersistenceException(sqle, new LocalizedMessage(
                    "PERS_ERROR", extraInfo));
        }
    }
	
    public static DBDialect createDBDialect(int dbType) {
		DBDialect dialect = null;
        // Every type other than Oracle, SQL Server and DB2, including MySQL, gets the default
        // dialect.
        switch(dbType)
        {
            case ServerManager.DATABASE_ORACLE:
            	dialect = new OracleDialect();
                break;
            case ServerManager.DATABASE_MS_SQL:
            	dialect = new SQLServerDialect();
                break;
            case ServerManager.DATABASE_DB2:
            	dialect = new DB2Dialect();
                break;
            default:
            	dialect = new DefaultDialect();
                break;
        }
        return dialect;
    }
    
    /**
     * Callers use this as the maximum number of parameters in a multi-member query.
     */
    public static int getMaxDbMMParamLength(){
        // maximum number of params in a multi member query
    	return MAX_DBMMPARAM_LENGTH;
    }
}
