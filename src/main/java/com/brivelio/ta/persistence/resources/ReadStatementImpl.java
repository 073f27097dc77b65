package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.RelInternal;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.IAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.history.BOHistoryEntryImpl;
import com.brivelio.ta.history.HistoryException;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.history.TaBOHistoryEntry;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryJoinColumns;
import com.brivelio.ta.persistence.RecordSet;
import com.brivelio.ta.persistence.RecordSetImpl;
import com.brivelio.ta.persistence.RecordSetQuery;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.xml.IXMLConverter;
import com.brivelio.ta.persistence.xml.XMLConverterFactory;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.translation.TaTranslator;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;
import com.brivelio.ta.validation.constraints.PercentageDigits;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.Digits;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Handles reading of a BO from the database.
 */
public class ReadStatementImpl implements ReadStatement {
	/** Loger for class */
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ReadStatementImpl.class.getName()));

	/** Loger for logging SQL for exceptions */
	private static final Logger LOGGER_SQL = Logger.getLogger(LogUtils
			.loggerNameSQL(ReadStatementImpl.class.getName()));

	/** Buffer size for reading stream data into */
	private static final int BYTE_BUFFER_SIZE = 1024 * 1024;

	/** Configuration category for query settings */
	public static final String PERSISTENCE_QUERY_CAT = "Persistence.Query";

	/** Property key for the action taken when a query overwrites a modified BO. **/
	public static final String ACTION_ON_OVERWRITE = "ActionOnOverwrite";
	
	/** Log value for ACTION_ON_OVERWRITE. */
	public static final String LOG_ON_OVERWRITE = "Log";
	
	/** Exception value for ACTION_ON_OVERWRITE. */
	public static final String EXCEPTION_ON_OVERWRITE = "Exception";
	
	/**
	 * Reads a BO out of the database.
	 * 
	 * @param conn
	 *            The connection to use.
	 * @param boImpl
	 *            The BusinessEntityImpl to read.
	 * @exception PersistenceException
	 *                A database exception has occurred.
	 */
	@Override
	public void readBO(Connection conn, BusinessEntity boImpl)
			throws ClassInformationException, PersistenceException,
			NoSuchPersistentObjectException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>readBO(Connection conn=" + conn
							+ ", BusinessEntityImpl boImpl=" + boImpl.getOid()
							+ ")");
		}

		readBO(conn, boImpl, BaseQuery.QUERY_LOAD, false, false);
	}

	@Override
	public void readBO(Connection conn, BusinessEntity boImpl,
			boolean noSuchPersistentObjectErrorLog)
			throws ClassInformationException, PersistenceException,
			NoSuchPersistentObjectException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>readBO(Connection conn="
							+ conn
							+ ", BusinessEntityImpl boImpl="
							+ boImpl.getOid()
							+ ", boolean noSuchPersistentObjectErrorLog="
							+ noSuchPersistentObjectErrorLog + ")");
		}

		readBO(conn, boImpl, BaseQuery.QUERY_LOAD, false,
				noSuchPersistentObjectErrorLog);
	}

	/**
	 * Read BO history records for a BO.
	 * 
	 * @param conn
	 *            The connection.
	 * @param bo
	 *            The TaBOHistoryObject to read.
	 * 
	 * @exception PersistenceException
	 *                A database exception has occurred.
	 */
	@Override
	public void readBOHistory(Connection conn, TaBOHistoryEntries bo)
			throws ClassInformationException, PersistenceException,
			NoSuchPersistentObjectException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readBOHistory(Connection conn=" + conn
					+ ", TaBOHistoryEntries bo=" + bo.toString() + ")");
		}

		readBO(conn, bo, BaseQuery.QUERY_LOAD, true, false);
	}

	/**
	 * Reads a BO out of the database.
	 * 
	 * @param conn
	 *            The connection to use.
	 * @param bo
	 *            the BO to read.
	 * @exception PersistenceException
	 *                A database exception has occurred.
	 */
	static void readBO(Connection conn, Object bo, int queryType) {

		readBO(conn, bo, queryType, false, false);
	}

	/**
	 * Reads a BO out of the database.
	 * 
	 * @param conn
	 *            The connection to use.
	 * @param bo
	 *            the BO to read.
	 * @exception PersistenceException
	 *                A database exception has occurred.
	 */
	static void readBO(Connection conn, Object bo, int queryType,
			boolean boHistoryRetrieval, boolean noSuchPersistentObjectErrorLog)
			throws ClassInformationException, PersistenceException,
			NoSuchPersistentObjectException, TaException {
		// Get the current OID from the BIE.
		// The bo can be either BusinessEntityImpl or TaBOHistoryEntries.
		Oid oid = boHistoryRetrieval ? ((TaBOHistoryEntries) bo).getOid()
				: ((BusinessEntity) bo).getOid();

		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>readBO(Connection conn="
							+ conn
							+ ", Object Oid="
							+ oid
							+ ",  int queryType="
							+ queryType
							+ ", boolean boHistoryRetrieval="
							+ boHistoryRetrieval
							+ ", boolean noSuchPersistentObjectErrorLog="
							+ noSuchPersistentObjectErrorLog + ")");
		}

		// Get the database type.
		int dbType = PersistenceUtils.getDatabaseType(conn);

		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ci = cim.getClassInformation(oid.getClassId());

		if (boHistoryRetrieval) {
			// If the TaBOHistoryEntries has not been set as auditable
			// for this class then we aren't interested in getting the history
			// for this class !
			TaBOHistoryEntries boHistoryEntries = (TaBOHistoryEntries) bo;
			int classId = oid.getClassId();
			// This check runs before any SQL is built, so a class that is not auditable fails
			// without touching the database.
			if (!boHistoryEntries.isAuditable(classId)) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER
							.info("Can't get history for class "
									+ classId
									+ " because bo type isn't configured for history");
				}

				Object[] subst = { classId };
				throw new HistoryException(TaTranslator
						.translate(
								"Can not get history for class {0} because bo type is not configured for history",
								subst));
			}
		}

		SQLStatement sqlSelectStmt = SQLStatementBuilder.buildSQLStatement(ci,
				queryType, dbType, boHistoryRetrieval);

		// Then set the where clause.
		DBTable dbTable = sqlSelectStmt.getFrom(oid.getClassId());
		// The where clause selects the single row keyed by class id and index id in the class's
		// base table.
		sqlSelectStmt
				.addWhere(new Criterion(dbTable, "C", String.valueOf(oid
						.getClassId())));
		sqlSelectStmt.addWhere(new Criterion(dbTable, "I", String.valueOf(oid
				.getIndexId())));

		boolean partitionedSelect = false;

		// History reads never add the partition filter, so history rows are returned across all
		// partitions.
		if (!boHistoryRetrieval) {
			partitionedSelect = PartitionFacade.isPartitionedSelect(oid
					.getClassId());

			if (partitionedSelect) {
				sqlSelectStmt.addWhere(PartitionFacade
						.getPartitionedWhere(dbTable.getAlias()));
			}
		}

		String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils
				.getPersistenceServiceName(oid.getClassId());

		ISqlFragmentContainer sqlFragementContainer = sqlSelectStmt.getSql();

		try (StatementHolder stmtHldr = new StatementHolder(
				sqlFragementContainer.getPreparedStatement(conn));
				ResultSet reader = executeSelectSQLStatement(conn, stmtHldr,
						sqlFragementContainer, persistenceName);) {
			if (boHistoryRetrieval) {
				// If we are getting history data then we
				// need to read each history record for the
				// BO.

				TaBOHistoryEntries boHistoryEntries = (TaBOHistoryEntries) bo;

				while (reader.next()) {
					BOHistoryEntryImpl boHistoryEntry = new BOHistoryEntryImpl(
							oid);

					// Read attributes out of the bit we just selected
					readBOHistory(reader, ci, boHistoryEntry, queryType, null);
					boHistoryEntries.addHistoryEntry(boHistoryEntry);
				}

				// Now read the relationship (foreign key) information
				// from the BO
				try {
					// Foreign key rel history is read only after all attribute history rows have
					// been added. Its SQL errors are reported separately from errors in the main
					// select.
					readHistoryForForeignKeyRels(conn, ci, oid,
							boHistoryEntries);
				} catch (SQLException sqle) {
					String extraInfo = "Exception reading History Foreign Key Rel information fo BO - "
							+ oid;
					throw new PersistenceException(sqle, new LocalizedMessage(
							"PERS_READ_FAILED", extraInfo));
				}

			} else {
				// Read the attributes and rel info of the BO.
				BusinessEntity boImpl = (BusinessEntity) bo;

				// Only the first row is used. A missing row under a partitioned select may simply
				// mean the BO is outside the current partition, so existence is checked again
				// without that filter.
				if (reader.next()) {
					// The bit was selected.
					// Read attributes out of the bit we just selected
					readBO(reader, ci, boImpl, queryType, null);
					// A successful read clears any restriction left over from an earlier
					// partition-limited read.
					boImpl.setPartitionRestricted(false);
				} else {
					if (!partitionedSelect) {
						String extraInfo = "Exception reading, the BO - "
								+ oid + " does not exist in database";
						throw new NoSuchPersistentObjectException(
								new LocalizedMessage("PERS_OBJECT_NONEXISTENT",
										extraInfo),
								noSuchPersistentObjectErrorLog);
					} else {
						if (LOGGER.isInfoEnabled()) {
							LOGGER.info("<<readBO() partitionedSelect return empty dataset");
						}

						// do another select to check is the object really not
						// existed, or not in the partition range
						boolean boExists = TransactionForHistoryUtils
								.checkBOExists(conn, oid, queryType);

						if (!boExists) {
							// bo really not existed
							String extraInfo = "Exception reading, the BO - "
									+ oid + " does not exist in database";
							throw new NoSuchPersistentObjectException(
									new LocalizedMessage(
											"PERS_OBJECT_NONEXISTENT", extraInfo),
									noSuchPersistentObjectErrorLog);
						} else {
							// not read the PK value if
							// partitionSelection=true donot read anything ,this
							// is a partiton restricted bo
							boImpl.setPartitionRestricted(true);
							BusinessEntityInternal.setNeedToRead(boImpl, false);
						}

					}
				}
			}
		} catch (SQLException sqle) {
			String extraInfo = "Exception reading BO - " + oid;
			throw new PersistenceException(sqle, new LocalizedMessage(
					"PERS_READ_FAILED", extraInfo));
		} catch (IllegalAccessException iae) {
			String extraInfo = " Exception reading BO - " + oid;
			throw new PersistenceException(iae, new LocalizedMessage(
					"PERS_READ_FAILED", extraInfo));
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readBO()");
		}
	}

	/**
	 * Read One:One and one:Many Foreign key Rel information from the base BO
	 * and then setup the BOHistoryEntries record for History retrieval
	 */
	static void readHistoryForForeignKeyRels(Connection conn, ClassInformation ci, Oid ownerOid, TaBOHistoryEntries boHistoryEntries) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readHistoryForForeignKeyRels(Connection conn=" + conn + ", ClassInformation ci,"
					+ "Oid ownerOid = " + ownerOid + ",TaBOHistoryEntries boHistoryEntries = " + boHistoryEntries.toString() + ")");
		}

		List relInfos = ci.getRelInformations();
		int relNumber = relInfos.size();

		for (int i = 0; i < relNumber; i++) {
			RelInformation relInfo = (RelInformation) relInfos.get(i);
			int card = relInfo.getCardinality();

			if (relInfo.isTraversable() && !relInfo.isExternal()) {
				// For history, only rels stored on the other side are read here: many-to-many,
				// one-to-one, and the one side of one-to-many. Rels held as columns in the BO's
				// own table are read per history row in readBOHistory.
				if (card == RelInformation.MANY_TO_MANY) {
					// Process MMRel for History (but only if rel is
					// auditable)
					if (boHistoryEntries.isRelAuditable(ownerOid.getClassId(),
							relInfo.getName())) {
						PersistencePlugins.getRelMMStatement()
								.readMMRelForHistory(conn, ownerOid,
										boHistoryEntries, relInfo);
					}
				} else if (card == RelInformation.ONE_TO_MANY) {
					// Process 1:1 Rel for Hisotry (but only if rel is
					// auditable)
					if (boHistoryEntries.isRelAuditable(ownerOid.getClassId(),
							relInfo.getName())) {
						PersistencePlugins.getRel1XStatement()
								.read1XRelForeignKeyOtherSideForHistory(conn,
										boHistoryEntries, relInfo);
					}
				} else if (card == RelInformation.ONE_TO_ONE
						&& relInfo.getSide() == RelInformation.TO) {
					// Process One:Many for Hitory but only if rel is on the
					// one side.
					if (boHistoryEntries.isRelAuditable(ownerOid.getClassId(),
							relInfo.getName())) {
						PersistencePlugins.getRel1XStatement()
								.read1XRelForeignKeyOtherSideForHistory(conn,
										boHistoryEntries, relInfo);
					}
				}
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readHistoryForForeignKeyRels() result = "
					+ boHistoryEntries.toString());
		}
	}

	/**
	 * Reads a BO rel out of the database.
	 * 
	 * @param conn
	 *            The connection to use.
	 * @param rel
	 *            The rel to read.
	 * @exception PersistenceException
	 *                A database exception has occurred.
	 */
	@Override
	public void readRel(Connection conn, TaRel rel, boolean faultRel)
			throws ClassInformationException, PersistenceException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readRel(Connection conn=" + conn + ", TaRel rel="
					+ rel + ", boolean faultRel=" + faultRel + ")");
		}

		BusinessEntity ownerImpl = rel.getOwnerBoImpl();

		// Set the last update time to zero
		BusinessEntityInternal.preRead(ownerImpl);

		RelInformation relInfo = rel.getRelInformation();

		int card = relInfo.getCardinality();

		try {
			if (card == RelInformation.MANY_TO_MANY) {
				PersistencePlugins.getRelMMStatement().readMMRel(conn, rel,
						relInfo, faultRel);
			} else {
				PersistencePlugins.getRel1XStatement().read1XRel(conn, rel,
						relInfo, faultRel);
			}
		} catch (SQLException se) {
			throw new PersistenceException(se, new LocalizedMessage(
					"PERS_REL_READ_FAILED", rel));
		}

		// The reader will set needToRead=false if the rel was found
		if (ownerImpl.isNeedToRead()) {
			// The rel was not found so we need to check if
			// the BO exists.
			readBO(conn, ownerImpl, BaseQuery.QUERY_LOAD);

			BusinessEntityInternal.postRead(ownerImpl);
		}

		rel.postRead();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Successfully read rel - " + rel);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readRel()");
		}
	}

	/**
	 * Reads a BO rel out of the database.
	 * 
	 * @param conn
	 *            The connection to use.
	 * @param rel
	 *            The rel to read.
	 * @param boeToCheck
	 *            The BOE to check existance.
	 * @exception PersistenceException
	 *                A database exception has occurred.
	 */
	@Override
	public boolean isBoeInRel(Connection conn, TaRel rel,
			TaBusinessEntity boeToCheck, OidHolder oidBoeAlreadyInRel)
			throws ClassInformationException, PersistenceException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readRel(Connection conn=" + conn + ", TaRel rel="
					+ rel + ", BusinessEntity boe=" + boeToCheck + ")");
		}

		RelInformation relInfo = rel.getRelInformation();

		int card = relInfo.getCardinality();

		try {
			// Many-to-many rels go to the MM statement and every other cardinality goes to the 1X
			// statement.
			if (card == RelInformation.MANY_TO_MANY) {
				return PersistencePlugins.getRelMMStatement().isBoeInRel(conn,
						rel, boeToCheck, oidBoeAlreadyInRel);
			} else {
				return PersistencePlugins.getRel1XStatement().isBoeInRel(conn,
						rel, boeToCheck, oidBoeAlreadyInRel);
			}
		} catch (SQLException se) {
			throw new PersistenceException(se, new LocalizedMessage(
					"PERS_REL_READ_FAILED", rel));
		}
	}

	/**
	 * Method to process a UnionAllQueryImpl
	 * 
	 * @param persistenceMapper
	 *            mapper used to map BOs in cache
	 * @param unionQuery
	 *            query needing processing
	 * @param conn
	 *            Connection for the database.
	 * @param classId
	 *            base class being queried
	 * @return
	 * @throws PersistenceException
	 */
	@Override
	public int unionQuery(PersistenceMapper persistenceMapper,
			UnionAllQuery unionQuery, Connection conn, int classId) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>unionQuery(PersistenceMapper persistenceMapper="
					+ persistenceMapper + ", UnionAllQuery unionQuery="
					+ LogUtils.getSqlLog(unionQuery) + ", Connection conn="
					+ conn + ",classId=" + classId + ")");
		}
		// validate the query is ok
		unionQuery.validateQuery();

		// get database type
		int dbType = PersistenceUtils.getDatabaseType(conn);

		// Build the appropriate query
		ISqlFragmentContainer sqlFragementContainer = unionQuery
				.getSql(dbType);

		int resultCount = 0;
		String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils
				.getPersistenceServiceName(classId);

		try (StatementHolder stmtHldr = new StatementHolder(
				sqlFragementContainer.getPreparedStatement(conn));
				ResultSet resultSet = executeSelectSQLStatement(conn, stmtHldr,
						sqlFragementContainer, persistenceName);) {
			resultCount = processResults(resultSet, persistenceMapper,
					unionQuery);
		} catch (SQLException sql) {
			Object[] info = { classId, unionQuery };
			throw new PersistenceException(sql, new LocalizedMessage(
					"PERS_QUERY_ERROR", info));
		} catch (IllegalAccessException iae) {
			Object[] info = { classId, unionQuery };
			throw new PersistenceException(iae, new LocalizedMessage(
					"PERS_QUERY_ERROR", info));
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<unionQuery(),return=" + resultCount);
		}
		return resultCount;
	}

	/**
	 * This method is the interface for all single class queries and simple bo
	 * joins. The switcher on query type for single class queries is inside this
	 * method, and join queries type has a switcher method inside this method
	 * too. For those queries, building preparedStatement is done in the same
	 * way. Processing the results is the same. Three steps: - create
	 * preparedStatement, - execute SQL Statement - process Result Set
	 * 
	 * @param perMapper
	 *            PersistenceMapper used to set Cache when reading objects.
	 * @param conn
	 *            Connection for the database.
	 * @param classId
	 *            base class being queried
	 * @param query
	 *            baseQuery containing the query
	 * @return
	 * @throws PersistenceException
	 */
	@Override
	public int query(PersistenceMapper perMapper, Connection conn,
			int classId, Query query) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>query(PersistenceMapper persistenceMapper="
					+ perMapper + ", Connection conn=" + conn + ", int classId="
					+ classId + ",query=" + LogUtils.getSqlLog(query) + ")");
		}
		int resultCount = 0;
		int dbType;

		// get database type
		dbType = PersistenceUtils.getDatabaseType(conn);

		// Build the appropriate query
		ISqlFragmentContainer sqlFragmentContainer = ((QueryImpl) query)
				.getSql(dbType);

		// no segment or segment was not found: nothing to run
		if (sqlFragmentContainer != null && !sqlFragmentContainer.isEmpty()) {
			try (StatementHolder stmtHldr = new StatementHolder(
					sqlFragmentContainer.getPreparedStatement(conn))) {
				// A result count of 0 or Integer.MAX_VALUE means no limit, so max rows and fetch
				// size stay at the driver defaults.
				if (query.getResultCount() > 0
						&& query.getResultCount() < Integer.MAX_VALUE) {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("setting resultcount to: "
								+ query.getResultCount());
					}
					stmtHldr.getValue().setMaxRows(query.getResultCount());

					int fetchSize = IPersistenceConfig.getFetchSize();

					// When fetch size is configured in SQL, the fetch size is set equal to the row
					// limit so the rows come back in one round trip.
					if (IPersistenceConfig.isFetchSizeInSql()) {
						if (LOGGER.isInfoEnabled()) {
							LOGGER.info("setting fetchsize to: "
									+ query.getResultCount());
						}
						fetchSize = query.getResultCount();
					}

					stmtHldr.getValue().setFetchSize(fetchSize);
				}

				String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils
						.getPersistenceServiceName(classId);

				try (ResultSet resultSet = executeSelectSQLStatement(conn,
						stmtHldr, sqlFragmentContainer, persistenceName);) {
					resultCount = processResults(resultSet, perMapper, query);
				}

			} catch (SQLException sqle) {
				Object[] info = { LogUtils.getSqlLog(sqlFragmentContainer) };
				throw new PersistenceException(sqle, new LocalizedMessage(
						"PERS_QUERY_ERROR", info));
			} catch (IllegalAccessException iae) {
				Object[] info = { LogUtils.getSqlLog(sqlFragmentContainer) };
				throw new PersistenceException(iae, new LocalizedMessage(
						"PERS_QUERY_ERROR", info));
			}
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<query(),return=" + resultCount);
		}

		return resultCount;
	}

	/**
	 * Method transferring data between a SQl result set and bos. Data from the
	 * result set are being transferred to objects in a cache for each bo saved
	 * in the database. This method for now is used for list queries.
	 * 
	 * @param resultSet
	 *            ResultSet object from performing a query.
	 * @param persistenceMapper
	 *            PersistenceMapper contains a bo cache to read to..
	 * @param baseQuery
	 *            Query JavaBean that contains query information.
	 * @return
	 * @throws SQLException
	 * @throws IllegalAccessException
	 */
	private static int processResults(ResultSet resultSet,
			PersistenceMapper persistenceMapper, BaseQuery baseQuery)
			throws SQLException, IllegalAccessException {
		// Process - depending on query type...
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>processResults()");
		}

		int loadCount = 0;
		int queryCount = 0;
		int queryType = baseQuery.getQueryType();
		int maxCount = baseQuery.getResultCount();
		List queryObjects = new ArrayList();
		boolean queryLoadCount = false;
		boolean fetchRelQuery = false;

		if (baseQuery instanceof QueryImpl) {
			QueryImpl theQuery = (QueryImpl) baseQuery;
			fetchRelQuery = theQuery.isFetchRel();
		}

		if (queryType == BaseQuery.QUERY_COUNT) {
			// Count queries return a single row with the count in column 1. The list is padded
			// with that many nulls so its size equals the count, and no results are passed to the
			// mapper.
			if (resultSet.next()) {
				queryCount += resultSet.getInt(1);
				// for the size of list returned equals to row count
				for (int i = 0; i < queryCount; i++) {
					queryObjects.add(null);
				}
			}
		} else {
			Set readOids = new HashSet();

			// The row check is evaluated before the count check, so on the row that hits maxCount
			// the cursor has already moved past that row, which is then never read.
			while (resultSet.next() && queryCount < maxCount) {
				int clsId = resultSet
						.getInt("C");
				long indexId = resultSet.getLong("I");
				Oid oid = null;

				if (!resultSet.wasNull()) {
					String flags = resultSet
							.getString("FLAGS");
					oid = new Oid(flags, clsId, indexId);
				} else {
					// Newly created Oid
					oid = new Oid(true, true, clsId, indexId);
				}

				// readOids only fills when fetchRel is on. Joined fetch-rel rows repeat the main
				// oid once per related row, so duplicates are skipped and queryCount counts
				// distinct main entities. Without fetchRel every row is processed.
				if (!readOids.contains(oid)) {
					if (fetchRelQuery) {
						readOids.add(oid);
					}

					if (queryType == BaseQuery.QUERY_LOAD_COUNT
							|| queryType == BaseQuery.QUERY_RECORDSET_COUNT) {
						// The total count column is read once, from the first accepted row. From
						// then on queryType is replaced by the source query's type, so the
						// branches below dispatch on the real query shape.
						if (queryCount == 0) {
							queryLoadCount = true;
							loadCount = getNumberOfRowsResultSet(resultSet);
						}
						queryType = ((LoadCountQueryImpl) baseQuery)
								.getSourceQuery().getQueryType();
					}

					if (queryType == BaseQuery.QUERY_OID
							|| queryType == BaseQuery.QUERY_DONTLOAD) {
						// Add the oid to the list
						queryObjects.add(oid);

					} else if (queryType == BaseQuery.QUERY_LOAD) {
						queryObjects.add(readMainEntity(resultSet, baseQuery, queryType, clsId,
								oid));
						if (fetchRelQuery) {
							readFetchRelEntities(resultSet, baseQuery);
						}
					} else if (queryType == BaseQuery.QUERY_RECORDSET
							|| queryType == BaseQuery.QUERY_RECORDSET_COUNT) {
						
						BaseQuery queryToUse=null;
						RecordSetQuery recordSetQuery=null;
						// A record set row needs the join columns from the RecordSetQuery. For a
						// load-count wrapper, that query is its source query.
						if(baseQuery instanceof RecordSetQuery){
							recordSetQuery = (RecordSetQueryImpl)baseQuery;
							queryToUse = recordSetQuery.getBaseQuery();
						}else if(baseQuery instanceof LoadCountQueryImpl){
							LoadCountQueryImpl loadCountQueryImpl = (LoadCountQueryImpl)baseQuery;
							queryToUse = loadCountQueryImpl;
							recordSetQuery=(RecordSetQuery)loadCountQueryImpl.getSourceQuery();
						}else{
							queryToUse = baseQuery;
						}
						BusinessEntity readEntity = (BusinessEntity) readMainEntity(resultSet, queryToUse, queryType, clsId, oid);
						
						if (fetchRelQuery) {
							readFetchRelEntities(resultSet, baseQuery);
						}

						RecordSet<BusinessEntity> recordSet = new RecordSetImpl<BusinessEntity>(readEntity);
						// This code assumes a RecordSetQuery was found above. For any other query
						// type, recordSetQuery is still null at this point.
						List<QueryJoinColumns> queryJoinColumns = recordSetQuery.getQueryJoinColumns();
						for (QueryJoinColumns queryJoinColumn : queryJoinColumns) {
							List<String> selectColumns = queryJoinColumn.getSelectColumns();
							for (String selectColumn : selectColumns) {
								recordSet.addRecordSetColumn(selectColumn,resultSet.getObject(selectColumn));
							}
						}
						queryObjects.add(recordSet);
					}
					queryCount++;
				}

			}

			if (persistenceMapper != null) {
				// Pass any results to the persistenceMapper
				persistenceMapper.setQueryResults(queryObjects);
			}
		}

		// More than 100 results is only a warning in the SQL log and does not stop the query. For
		// count queries the number reported is the count value itself.
		if (queryCount > 100) {
			StringBuffer msg = new StringBuffer();

			if (queryType == BaseQuery.QUERY_COUNT) {
				msg.append("Count ");
			}

			msg.append("Query returned large number of objects: ");
			msg.append(queryCount);
			LOGGER_SQL.warn(msg.toString());
		}

		// For load-count queries the caller gets the total count from the database, not the number
		// of rows read. For example, a page of 20 rows with a total of 350 returns 350.
		if (queryLoadCount) {
			queryCount = loadCount;
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<processResults() result = " + queryCount);
		}

		return queryCount;
	}

	/**
	 * Reads all rel objects for join query with fetchRel = true
	 * 
	 * @param resultSet
	 * @param baseQuery
	 * @throws SQLException
	 * @throws IllegalAccessException
	 */
	private static void readFetchRelEntities(ResultSet resultSet,
			BaseQuery baseQuery) throws SQLException, IllegalAccessException  {
		if (!(baseQuery instanceof UnionAllQueryImpl)) {
			QueryImpl theQuery = null;
			if (baseQuery instanceof LoadCountQueryImpl) {
				LoadCountQueryImpl loadCountQueryImpl = (LoadCountQueryImpl) baseQuery;
				BaseQuery sourceQuery = loadCountQueryImpl.getSourceQuery();
				theQuery = (QueryImpl) sourceQuery;
			} else {
				theQuery = (QueryImpl) baseQuery;
			}
			
			List<RelJoinInformation> relJoins = theQuery.getRelJoins();
			for (RelJoinInformation relJoinInformation : relJoins) {
				if (relJoinInformation.isFetchRelJoin()) {
					String relJoinAlias = relJoinInformation.getAliasBeingGivenToRelBo();

					int clsId = resultSet.getInt(toFetchRelAlias(relJoinAlias,"C"));
					// A class id of 0 means the outer join found no related BO for this alias, so
					// nothing is created.
					if (clsId != 0) {
						long indexId = resultSet.getLong(toFetchRelAlias(relJoinAlias, "I"));
						Oid oid = null;

						if (!resultSet.wasNull()) {
							String flags = resultSet.getString(toFetchRelAlias(relJoinAlias, "FLAGS"));
							oid = new Oid(flags, clsId, indexId);
						} else {
							// Newly created Oid
							oid = new Oid(true, true, clsId, indexId);
						}

						TaBusinessEntity boRef = Factory.createInSessionBOContext(oid);

						boolean overwriteExistingBOs = baseQuery.getOverwriteExistingObjects();

						// This is the same keep-modified rule as readMainEntity, applied to each
						// related BO fetched in the same row.
						if (overwriteExistingBOs 
								|| boRef.isNeedToRead() 
								|| (!boRef.isNeedToRead() && !boRef.isDirty())					
						) {
							BusinessEntity boImpl = null;

							boImpl = BusinessEntityInternal.getBoImpl(boRef);

							ClassInformation ci = ClassInformationManagerImpl.instance().getClassInformation(clsId);

							if (BusinessEntityInternal.getCurrentWorkspace(boImpl) != null && boImpl.isDirty()) {
								handleOverwrite(boRef);
							}
							readRelBO(resultSet, ci, boImpl,baseQuery.getQueryType(), baseQuery.getDuplicatesMap(),relJoinAlias);
						}
					} 
				}
			}
		}
	}

	
	/**
	 * Fetch-rel columns are selected as ALIAS_COLUMN with the alias in upper case. For example,
	 * alias "acc" and column "I" give "ACC_I".
	 */
	private static String toFetchRelAlias(String relJoinAlias, String columnName) {
		return relJoinAlias.toUpperCase() + "_" + columnName;
	}

	/**
	 * Method to read the BO from the database.
	 * 
	 * @param reader
	 *            JDBC Result set object
	 * @param ci
	 *            Meta information describing the BO
	 * @param boEntity
	 *            BO object to pack with data from result set
	 * @param queryType
	 *            type of query being handled
	 * @param duplicatesMap
	 *            object to handle duplicate column names
	 * @param fetchRelAlias
	 *            Adds prefix in column name to read the rel value.
	 * @exception PersistenceException
	 *                if the next attributes time has hit
	 * @throws SQLException
	 *             sql error
	 * @throws ClassInformationException
	 *             class meta information issues
	 * @throws IllegalAccessException
	 */
	static void readRelBO(ResultSet reader, ClassInformation ci,
			TaBusinessEntity boEntity, int queryType,
			DuplicatesMap duplicatesMap, String fetchRelAlias) throws SQLException,
			PersistenceException, ClassInformationException,
			IllegalAccessException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readBO(java.sql.ResultSet reader=" + reader
					+ ", ClassInformation ci, TaBusinessEntity bo="
					+ boEntity.getOid() + ", int queryType=" + queryType);
		}

		// Set the last update time to zero
		BusinessEntityInternal.preRead(boEntity);

		// Read the partition id from the db (ALWAYS) REgardless Concurrency or
		// not.
		int partitionID = reader.getInt(toFetchRelAlias(fetchRelAlias, "PARTITIONID"));

		BusinessEntityInternal.setPartitionIDInternal(boEntity, partitionID);

		// Retrieve the last update date regardless (if not null)
		Timestamp lastUpdateTimestamp = reader.getTimestamp(toFetchRelAlias(fetchRelAlias, "LASTUPDATEDATE"));

		// wasNull and the null check both mean the column was null. In that case the last update
		// date keeps the value preRead left.
		if (!(reader.wasNull() || lastUpdateTimestamp == null)) {
			DateTime lastUpdateDateTime = new DateTime(lastUpdateTimestamp);
			BusinessEntityInternal.setLastUpdateDate(boEntity,
					lastUpdateDateTime);
		}

		long boeVersion = reader.getLong(toFetchRelAlias(fetchRelAlias,
				"BOEVERSION"));
		BusinessEntityInternal.setBOEVersion(boEntity, boeVersion);

		// Read the updated by into osUser
		int classId = reader.getInt(toFetchRelAlias(fetchRelAlias, "C_OSUSER_UPDATEDBY"));
		long indexId = reader.getLong(toFetchRelAlias(fetchRelAlias, "I_OSUSER_UPDATEDBY"));

		// Check we got a value (not zero)
		if (classId != 0 && indexId != 0) {
			Oid updateBy = new Oid(true, true, classId, indexId);
			BusinessEntityInternal.setUpdateBy(boEntity, updateBy);
		}
		List attributes = ci.getAllAttributeInformations(true, true, false,
				false);

		for (int i = 0; i < attributes.size(); i++) {
			IAttributeInformation attInfo = (IAttributeInformation) attributes
					.get(i);

			if (attInfo.isPersistent()) {
				String attrName = attInfo.getName();
				String dbColumnName = PersistenceUtils.getColumnName(attInfo);
				String codeName = attInfo.getJavaCodeName();
				Field field = ClassResolver.getField(boEntity, codeName);

				readAttribute(reader, attInfo, codeName, toFetchRelAlias(fetchRelAlias, dbColumnName), boEntity,
						field, duplicatesMap);
			}
		}

		// Now read any extensions
		List extensions = ci.getExtensionInformations();
		int size = extensions.size();

		if (size > 0) {
			BusinessEntityInternal.initExtensionsMap(boEntity);

			Map boExtensions = (Map) boEntity
					.getDeclaredFieldValue("extensions");

			for (int i = 0; i < size; i++) {
				CommonAttributeInformation extInfo = (CommonAttributeInformation) extensions
						.get(i);

				String databaseName = toFetchRelAlias(fetchRelAlias,extInfo.getDatabaseName());

				readExtension(reader, extInfo.getType().getType(), extInfo
						.getName(), databaseName, boEntity, boExtensions,
						duplicatesMap);
			}
		}

		// Now read any many to one rels
		// Note we will get either MANYREL or ONEREL1M if we are reading the
		// from side of the 1:M
		List relInfos = ci.getRelInformations();
		int relNumber = relInfos.size();

		for (int i = 0; i < relNumber; i++) {
			RelInformation relInfo = (RelInformation) relInfos.get(i);
			int card = relInfo.getCardinality();

			// Only rels whose foreign key sits in this BO's row are read here: many-to-one, and
			// the many side of one-to-many.
			if (relInfo.isTraversable()
					&& (card == RelInformation.MANY_TO_ONE || (card == RelInformation.ONE_TO_ONE && relInfo
							.getSide() == RelInformation.FROM))) {
				TaRel rel = boEntity
						.getRelFieldValue(relInfo.getName());

				readRelAttributeForBo(boEntity, rel, relInfo, reader, fetchRelAlias);
			}
		}

		// Leave the object in a OK state
		BusinessEntityInternal.setNeedToRead(boEntity, false);

		BusinessEntityInternal.setDirty(boEntity, false);

		BusinessEntityInternal.postRead(boEntity);

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readBO()");
		}
	}

	/**
	 * Reads the main BO of a result row unless a modified, already read
	 * version must be kept.
	 * 
	 * @param resultSet
	 * @param baseQuery
	 * @param queryType
	 * @param clsId
	 * @param oid
	 * @return the BO implementation
	 * @throws SQLException
	 * @throws IllegalAccessException
	 */
	private static TaBusinessEntity readMainEntity(ResultSet resultSet,
			BaseQuery baseQuery, int queryType, int clsId, Oid oid)
			throws SQLException, IllegalAccessException {
		TaBusinessEntity boRef = Factory.createInSessionBOContext(oid);

		boolean overwriteExistingBOs = baseQuery.getOverwriteExistingObjects();

		// An already loaded, dirty copy in the session is kept unless the query asks to overwrite.
		// Otherwise, unread or clean copies are refreshed from the row.
		if (overwriteExistingBOs 
				|| boRef.isNeedToRead() 
				|| (!boRef.isNeedToRead() && !boRef.isDirty())					
		) {
			BusinessEntity boImpl = null;

			boImpl = BusinessEntityInternal.getBoImpl(boRef);

			ClassInformation ci = ClassInformationManagerImpl.instance()
					.getClassInformation(clsId);

			// A dirty copy held in a workspace is about to be overwritten. Depending on
			// configuration this is logged, or an exception is thrown before the read.
			if (BusinessEntityInternal.getCurrentWorkspace(boImpl) != null && boImpl.isDirty()) {
				handleOverwrite(boRef);
			}

			readBO(resultSet, ci, boImpl, queryType, baseQuery
					.getDuplicatesMap());
		}
		
		// The implementation is returned even when the read was skipped, so the caller gets the
		// modified in-session version.
		return BusinessEntityInternal.getBoImpl(boRef); 
	}
	
	/**
	 * Determines what to do when a locked and modified BO is overwritten,
	 * according to the configured ActionOnOverwrite property (default: log).
	 * Options are:
	 * Log the overwrite statement
	 * Throws the Persistence ecxeption
	 * @param boRef an TaBusinessEntity.
	 */
	private static void handleOverwrite(TaBusinessEntity boRef) {
		// The default is Log. A property value that is neither Log nor Exception does nothing at
		// all, and the overwrite still goes ahead.
		String actionOnOverwrite = ApplicationPropertyReader.getReader().getString(PERSISTENCE_QUERY_CAT, ACTION_ON_OVERWRITE, LOG_ON_OVERWRITE);
		if (LOG_ON_OVERWRITE.equals(actionOnOverwrite)) {
			String message = "Overwriting locked and modified BO [" + boRef.getOid() + "]" + LogUtils.getMethodStack();
			LOGGER.error(message);
		}
		else if (EXCEPTION_ON_OVERWRITE.equals(actionOnOverwrite)) {
			throw new PersistenceException(
					new LocalizedMessage("PERS_OVERWRITE_OBJECT",
							boRef.getOid()));
		}
	}

	/**
	 * Reads the total count column of the current row of the result set.
	 * 
	 * @param resultSet
	 *            the result set to read from.
	 * @return the total number of entries for the query.
	 * @exception SQLException
	 *                standard SQL exception.
	 */
	private static int getNumberOfRowsResultSet(ResultSet resultSet)
			throws SQLException {
		return resultSet.getInt(LoadCountQueryImpl.getTotalCountColumnName());
	}

	/**
	 * Executes the select statement held by the statement holder. On failure
	 * the database lock exception handling is invoked and the statement is
	 * prepared again and retried, up to the configured number of tries.
	 * 
	 * @param connection
	 *            the connection to use.
	 * @param stmtHldr
	 *            holder of the prepared statement, updated when re-prepared.
	 * @param sqlFragmentContainer
	 *            the SQL to execute.
	 * @param persistenceName
	 *            the persistence service name.
	 * @return the result set of the query.
	 * @exception PersistenceException
	 *                if the statement could not be executed.
	 */
	static ResultSet executeSelectSQLStatement(Connection connection,
			StatementHolder stmtHldr, ISqlFragmentContainer sqlFragmentContainer,
			String persistenceName) throws PersistenceException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>executeSelectSQLStatement(Connection connection="
					+ connection + ", StatementHolder stmtHldr=" + stmtHldr
					+ ", SQLStatement sqlStmt="
					+ LogUtils.getSqlLog(sqlFragmentContainer)
					+ ",String persistenceName=" + persistenceName + ")");
		}

		ResultSet resultSet = null;

		PreparedStatement stmt = (PreparedStatement) stmtHldr.getValue();

		int tryNum = PersistenceUtils.getDeadlockTryNum(persistenceName);

		try {
			int maxRows = stmt.getMaxRows();

			// Each pass spends one try before executing, so a tryNum of 1 means one attempt with
			// no retry, and 0 or less means the query never runs and null is returned.
			while (tryNum > 0) {
				tryNum--;

				try {
					resultSet = stmt.executeQuery();
					break;
				} catch (Exception ex) {
					try {
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
					} catch (SQLException sqle) {
						String extraInfo = "Exception in Workspace while trying to excecute sql statement"
								+ LogUtils.getSqlLog(sqlFragmentContainer);
						throw new PersistenceException(sqle,
								new LocalizedMessage("PERS_EXECUTESQL_FAILED",
										extraInfo));
					}
					try {
						if (stmt != null) {
							stmt.close();
							stmt = null;
						}
					} catch (SQLException sqle) {
						String extraInfo = "Exception in Workspace while trying to excecute sql statement"
								+ LogUtils.getSqlLog(sqlFragmentContainer);

						throw new PersistenceException(sqle,
								new LocalizedMessage("PERS_EXECUTESQL_FAILED",
										extraInfo));
					}
					LOGGER
							.error(
									"Exception in Workspace while trying to excecute sql statement.If DeadlockException & "
											+ "tryNum > 0 may still be handled. tryNum = "
											+ tryNum, ex);

					// The handler may return a different connection, so the statement is prepared
					// again against whatever it returns. The old statement is already closed above
					// and must not be reused.
					connection = PersistenceUtils.handleDatabaseLockException(ex,
							connection, tryNum, persistenceName);

					stmt = sqlFragmentContainer.getPreparedStatement(connection);

					// Max rows is captured before the first attempt because the re-prepared
					// statement starts without it. Fetch size is not carried over, so a retried
					// query runs with the driver default.
					if (maxRows >= 0)
						stmt.setMaxRows(maxRows);
					// The holder is updated so the caller's try-with-resources closes the new
					// statement, not the one that failed.
					stmtHldr.setValue(stmt);
				}
			}
		} catch (Exception e) {
			String extraInfo = " Exception executing SQL Statement - "
					+ LogUtils.getSqlLog(sqlFragmentContainer);
			throw new PersistenceException(e, new LocalizedMessage("PERS_EXECUTESQL_FAILED", extraInfo));
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<executeSelectSQLStatement(),return=" + resultSet);
		}

		return resultSet;
	}

	/**
	 * Method to read the BO from the database.
	 * 
	 * @param reader
	 *            JDBC Result set object
	 * @param ci
	 *            Meta information describing the BO
	 * @param boEntity
	 *            BO object to pack with data from result set
	 * @param queryType
	 *            type of query being handled
	 * @param duplicatesMap
	 *            object to handle duplicate column names
	 * @exception PersistenceException
	 *                if the next attributes time has hit
	 * @throws SQLException
	 *             sql error
	 * @throws ClassInformationException
	 *             class meta information issues
	 * @throws IllegalAccessException
	 */
	static void readBO(ResultSet reader, ClassInformation ci,
			TaBusinessEntity boEntity, int queryType,
			DuplicatesMap duplicatesMap) throws SQLException,
			PersistenceException, ClassInformationException,
			IllegalAccessException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readBO(java.sql.ResultSet reader=" + reader
					+ ", ClassInformation ci, TaBusinessEntity bo="
					+ boEntity.getOid() + ", int queryType=" + queryType);
		}

		// Set the last update time to zero
		BusinessEntityInternal.preRead(boEntity);

		// Now set the lastReadThisSession time to the current time
		BusinessEntityInternal.setLastReadThisSession(boEntity, Ta
				.getSystemDate());

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("OID: "
					+ boEntity.getOid()
					+ " lastReadThisSession:"
					+ BusinessEntityInternal.getLastReadThisSession(boEntity)
							.getTimeInMillis());
		}

		// Read the partition id from the db (ALWAYS) REgardless Concurrency or
		// not.
		int partitionID = reader.getInt("PARTITIONID");

		BusinessEntityInternal.setPartitionIDInternal(boEntity, partitionID);

		// Retrieve the last update date regardless (if not null)
		Timestamp lastUpdateTimestamp = reader
				.getTimestamp("LASTUPDATEDATE");

		if (!(reader.wasNull() || lastUpdateTimestamp == null)) {
			DateTime lastUpdateDateTime = new DateTime(lastUpdateTimestamp);
			BusinessEntityInternal.setLastUpdateDate(boEntity,
					lastUpdateDateTime);
		}

		long boeVersion = reader
				.getLong("BOEVERSION");
		BusinessEntityInternal.setBOEVersion(boEntity, boeVersion);

		// Read the updated by into osUser
		int classId = reader.getInt("C_OSUSER_UPDATEDBY");
		long indexId = reader.getLong("I_OSUSER_UPDATEDBY");

		// Check we got a value (not zero)
		if (classId != 0 && indexId != 0) {
			Oid updateBy = new Oid(true, true, classId, indexId);
			BusinessEntityInternal.setUpdateBy(boEntity, updateBy);
		}
		List attributes = ci.getAllAttributeInformations(true, true, false,
				false);

		for (int i = 0; i < attributes.size(); i++) {
			IAttributeInformation attInfo = (IAttributeInformation) attributes
					.get(i);

			if (attInfo.isPersistent()) {
				String attrName = attInfo.getName();
				String dbColumnName = PersistenceUtils.getColumnName(attInfo);
				String codeName = attInfo.getJavaCodeName();
				Field field = ClassResolver.getField(boEntity, codeName);

				readAttribute(reader, attInfo, codeName, dbColumnName, boEntity,
						field, duplicatesMap);
			}
		}

		// Now read any extensions
		List extensions = ci.getExtensionInformations();
		int size = extensions.size();

		if (size > 0) {
			BusinessEntityInternal.initExtensionsMap(boEntity);

			Map boExtensions = (Map) boEntity
					.getDeclaredFieldValue("extensions");

			for (int i = 0; i < size; i++) {
				CommonAttributeInformation extInfo = (CommonAttributeInformation) extensions
						.get(i);

				String databaseName = extInfo.getDatabaseName();

				readExtension(reader, extInfo.getType().getType(), extInfo
						.getName(), databaseName, boEntity, boExtensions,
						duplicatesMap);
			}
		}

		// Now read any many to one rels
		// Note we will get either MANYREL or ONEREL1M if we are reading the
		// from side of the 1:M
		List relInfos = ci.getRelInformations();
		int relNumber = relInfos.size();

		for (int i = 0; i < relNumber; i++) {
			RelInformation relInfo = (RelInformation) relInfos.get(i);
			int card = relInfo.getCardinality();

			if (relInfo.isTraversable()
					&& (card == RelInformation.MANY_TO_ONE || (card == RelInformation.ONE_TO_ONE && relInfo
							.getSide() == RelInformation.FROM))) {
				TaRel rel = boEntity
						.getRelFieldValue(relInfo.getName());

				readRelAttributeForBo(boEntity, rel, relInfo, reader, null);
			}
		}

		// Leave the object in a OK state
		BusinessEntityInternal.setNeedToRead(boEntity, false);
		BusinessEntityInternal.setDirty(boEntity, false);

		BusinessEntityInternal.postRead(boEntity);

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readBO()");
		}
	}

	/**
	 * Method to read the BO history data from the database for one history
	 * record.
	 * 
	 * @param reader
	 *            JDBC Result set object
	 * @param ci
	 *            Meta information describing the BO
	 * @param historyEntry
	 *            an TaBOHistoryEntry which holds one history record for the BO.
	 * @param queryType
	 *            type of query being handled
	 * @param duplicatesMap
	 *            object to handle duplicate column names
	 * @exception PersistenceException
	 *                if the next attributes time has hit
	 * @throws SQLException
	 *             sql error
	 * @throws ClassInformationException
	 *             class meta information issues
	 * @throws IllegalAccessException
	 */
	static void readBOHistory(ResultSet reader, ClassInformation ci,
			TaBOHistoryEntry historyEntry, int queryType,
			DuplicatesMap duplicatesMap) throws SQLException,
			PersistenceException, ClassInformationException,
			IllegalAccessException, TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readBOHistory(java.sql.ResultSet reader=" + reader
					+ ", ClassInformation ci, TaBOHistoryEntry historyEntry="
					+ historyEntry + ", int queryType=" + queryType + ")");
		}

		// Read the partition id from the db (ALWAYS) REgardless Concurrency or
		// not.
		int partitionID = reader.getInt("PARTITIONID");

		historyEntry.setPartitionID(partitionID);

		// Read the updated by into osUser
		int classId = reader.getInt("C_OSUSER_UPDATEDBY");
		long indexId = reader.getLong("I_OSUSER_UPDATEDBY");

		// Check we got a value (not zero)
		if (classId != 0 && indexId != 0) {
			Oid updateBy = new Oid(true, true, classId, indexId);
			historyEntry.setUpdateBy(updateBy);
		}

		// Retrieve the last update date regardless (if not null)
		Timestamp lastUpdateTimestamp = reader
				.getTimestamp("LASTUPDATEDATE");

		if (!(reader.wasNull() || lastUpdateTimestamp == null)) {
			DateTime lastUpdateDateTime = new DateTime(lastUpdateTimestamp);
			historyEntry.setLastUpdateDate(lastUpdateDateTime);
		}

		String transactionID = reader.getString("TransactionID");
		historyEntry.setTransactionID(transactionID);
		String userOperation = reader.getString("USER_OP");
		historyEntry.setUserOperation(userOperation);

		// Get all attributes for the BO's history record
		List attributes = ci.getAllAttributeInformations(true, true, false,
				false);

		for (int i = 0; i < attributes.size(); i++) {
			IAttributeInformation attInfo = (IAttributeInformation) attributes
					.get(i);

			if (attInfo.isPersistent()) {
				String attrName = attInfo.getName();
				String dbColumnName = PersistenceUtils.getColumnName(attInfo);
				String codeName = attInfo.getJavaCodeName();

				readAttributeForHistory(reader, attInfo.getType().getType(),
						attrName, codeName, dbColumnName, historyEntry,
						duplicatesMap);
			}
		}

		// Now read any extensions
		List extensions = ci.getExtensionInformations();
		int size = extensions.size();

		if (size > 0) {
			// Create the extension map.
			Map boExtensions = historyEntry.initExtensionsMap();

			for (int i = 0; i < size; i++) {
				CommonAttributeInformation extInfo = (CommonAttributeInformation) extensions
						.get(i);

				String databaseName = extInfo.getDatabaseName();

				String codeName = extInfo.getName();
				readExtension(reader, extInfo.getType().getType(), codeName,
						databaseName, historyEntry, boExtensions, duplicatesMap);

				// Add to the map in the ExtendedData object of the history
				// record
				Object extension = boExtensions.get(codeName);

				// Get attribute type.
				byte type = extInfo.getType().getType();
				// The declared String type may really be a CLOB column. The history entry is
				// tagged with type 21 when the value is a Clob, so it is not treated as a plain
				// String.
				if (type == TypeInformation.STRING) {
					// If we are dealing with an extension then we
					// can not rely on the extension information to tell us
					// the type of the field. As it may be reporting a
					// clob when it is actually just a String.
					Object obj = reader.getObject(databaseName);
					if (obj != null && obj instanceof Clob) {
						type = TypeInformation.CLOB;
					}
				}

				historyEntry.addExtensionAttribute(extInfo, type, codeName,
						extension);
			}
		}

		// Now read any many to one rels
		// Note we will get either MANYREL or ONEREL1M if we are reading the
		// from side of the 1:M
		List relInfos = ci.getRelInformations();
		int relNumber = relInfos.size();

		for (int i = 0; i < relNumber; i++) {
			RelInformation relInfo = (RelInformation) relInfos.get(i);
			int card = relInfo.getCardinality();

			if (relInfo.isTraversable()
					&& (card == RelInformation.MANY_TO_ONE || (card == RelInformation.ONE_TO_ONE && relInfo
							.getSide() == RelInformation.FROM))) {
				readRelAttributeForHistoryBo(historyEntry, relInfo, reader);
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readBOHistory() result = " + historyEntry);
		}
	}

	/**
	 * Reads the oid of the related BO from the columns of the BO's own table
	 * and sets it on the rel.
	 */
	static void readRelAttributeForBo(TaBusinessEntity entity, TaRel rel,
			RelInformation relInfo, ResultSet resultSet, String fetchRelAlias)
			throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readRelAttributeForBo(BusinessEntityImpl boImpl="
					+ entity.getOid() + ", TaRel rel=" + rel
					+ ", RelInformation relInfo=" + relInfo + ", ResultSet="
					+ resultSet + ")");
		}

		int card = relInfo.getCardinality();

		if (relInfo.isTraversable()
				&& (card == RelInformation.MANY_TO_ONE || (card == RelInformation.ONE_TO_ONE && relInfo
						.getSide() == RelInformation.FROM))) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Reading rel - " + relInfo.getName()
						+ ", in DB table of BOE - " + entity.getOid());
			}
			int relClassId;
			long relIndexId;
			
			if (fetchRelAlias == null) {
				relClassId = resultSet.getInt(RelUtils
					.getClassIdColumn(relInfo));
				relIndexId = resultSet.getLong(RelUtils
					.getIndexIdColumn(relInfo));
			} else {
				relClassId = resultSet.getInt(toFetchRelAlias(fetchRelAlias,RelUtils
						.getClassIdColumn(relInfo)));
				relIndexId = resultSet.getLong(toFetchRelAlias(fetchRelAlias,RelUtils
						.getIndexIdColumn(relInfo)));
			}
			

			// A loaded rel with pending additions or deletions keeps those changes. Reading here
			// would replace them with the stored foreign key.
			if (!rel.isNeedToRead() && (rel.getDeletions().size() > 0
					|| rel.getAdditions().size() > 0)) {
				// Keep the pending changes of the rel
				LOGGER.warn("Not reading rel [" + relInfo.getName() + "] when reading BO [" + entity.getOid() + "] as rel has additons or deletions and rel's needToRead==false");
				return;
			}
			
			// Now set the rel id value
			Oid relOid = null;

			// Zero in either the class or index column means there is no related BO, so the rel is
			// reset to empty.
			if (relClassId != 0 && relIndexId != 0) {
				// Read out into a new Oid object
				relOid = new Oid(true, true, relClassId, relIndexId);
			}

			// Note that if the rel references a null OID then
			// this is basically the same as setting it to null
			// This may be because
			// a) there is no rel from the owner OR
			// b) the Rel is from the M side and the BO does
			// not exist in the database yet.
			RelInternal.resetAndAdd((RelImpl) rel, relOid);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readRelAttributeForBo()");
		}
	}

	/**
	 * Reads the current and old oids of a many to one rel from a history
	 * record and sets them in the TaBOHistoryObject.
	 * 
	 * @param historyObject
	 *            The TaBOHistoryObject
	 * @param relInfo
	 *            The Rel meta data
	 * @param resultSet
	 *            The Result Set given to us.
	 */
	static void readRelAttributeForHistoryBo(TaBOHistoryEntry historyObject,
			RelInformation relInfo, ResultSet resultSet) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>readRelAttributeForHistoryBo(TaBOHistoryObject historyObject="
							+ historyObject
							+ ", RelInformation relInfo="
							+ relInfo
							+ ", ResultSet=" + resultSet + ")");
		}

		int card = relInfo.getCardinality();

		if (relInfo.isTraversable()
				&& (card == RelInformation.MANY_TO_ONE || (card == RelInformation.ONE_TO_ONE && relInfo
						.getSide() == RelInformation.FROM)) && !relInfo.isExternal()) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Reading M:1/1:1 rel - " + relInfo.getName()
						+ ", in DB history table of BOE - "
						+ historyObject.getOid());
			}

			int relClassId = resultSet.getInt(RelUtils
					.getClassIdColumn(relInfo));
			long relIndexId = resultSet
					.getLong(RelUtils.getIndexIdColumn(relInfo));

			// History rows carry both the new and the previous foreign key, so both oids are
			// recorded. Either one is null when its columns are zero.
			int relOldClassId = resultSet.getInt(RelUtils
					.getOldClassIdColumn(relInfo));
			long relOldIndexId = resultSet.getLong(RelUtils
					.getOldIndexIdColumn(relInfo));

			// Now set the rel id value
			Oid relOid = null;

			if (relClassId != 0 && relIndexId != 0) {
				// Read out into a new Oid object
				relOid = new Oid(true, true, relClassId, relIndexId);
			}

			Oid oldRelOid = null;

			if (relOldClassId != 0 && relOldIndexId != 0) {
				// Read out into a new Oid object
				oldRelOid = new Oid(true, true, relOldClassId, relOldIndexId);
			}

			// Add the old and new Oid's to the historyObject rel attributes map
			// for the particular rel.
			historyObject.addRel(relInfo.getName(), relInfo, oldRelOid, relOid);

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Read History BO rel - " + relInfo.getName()
						+ ", rel bo oid - " + relOid + ", old rel bo oid - "
						+ oldRelOid);
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readRelAttributeForHistoryBo()");
		}
	}

	/**
	 * Reads a field's value out of the db and sets it inside the bo.
	 * 
	 * @param reader
	 *            The reader to read the field from.
	 * @param type
	 *            The attribute type.
	 * @param codeName
	 *            The code name of the field (e.g. "balance")
	 * @param dbColumnName
	 *            The DB column name (e.g. "ACCOUNTBALANCE")
	 * @param bo
	 *            Either the bo implementation or a TabOHistoryObject to set the
	 *            extension's value in.
	 * @param boExtensions
	 *            The extensions map inside the bo.
	 * @param duplicatesMap
	 *            used to handle duplicate columns
	 * @exception SQLException
	 *                error while trying to read the field
	 * @exception TaContextException
	 *                blob error for example
	 * @exception BOException
	 *                error while setting the value onto the bo
	 */
	static void readExtension(ResultSet reader, byte type, String codeName,
			String dbColumnName, Object bo, Map boExtensions,
			DuplicatesMap duplicatesMap) throws SQLException,
			TaContextException, BOException {
		boolean boHistory = (bo instanceof TaBOHistoryEntry);

		int classId = boHistory ? ((TaBOHistoryEntry) bo).getClassId()
				: ((BusinessEntity) bo).getClassId();
		Oid oid = boHistory ? ((TaBOHistoryEntry) bo).getOid()
				: ((BusinessEntity) bo).getOid();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readExtension(java.sql.ResultSet reader=" + reader
					+ ", byte type=" + type + ", String codeName=" + codeName
					+ ", String dbColumnName=" + dbColumnName
					+ ",  BusinessEntityImpl/TaBOHistoryEntries bo=" + oid
					+ ", Map boExtensions=" + boExtensions + ")");
		}

		// The column name is swapped for its alias when the same name appears more than once in a
		// joined select. This must happen before any value is read.
		dbColumnName = updateForDuplicate(duplicatesMap, classId, dbColumnName);

		// Note assumes ALL extension fields are nullable.

		if (type == TypeInformation.BYTE) {
			boExtensions.put(codeName, reader.getByte(dbColumnName));
		} else if (type == TypeInformation.SIGNEDSHORTINTEGER) {
			boExtensions.put(codeName, reader.getShort(dbColumnName));
		} else if (type == TypeInformation.SIGNEDINTEGER) {
			boExtensions.put(codeName, reader.getInt(dbColumnName));
		} else if (type == TypeInformation.UNSIGNEDSHORTINTEGER) {
			boExtensions.put(codeName, reader.getShort(dbColumnName));
		} else if (type == TypeInformation.SIGNEDLONGINTEGER) {
			boExtensions.put(codeName, reader.getLong(dbColumnName));
		} else if (type == TypeInformation.UNSIGNEDLONGINTEGER) {
			boExtensions.put(codeName, reader.getLong(dbColumnName));
		} else if (type == TypeInformation.LONGDECIMAL) {
			boExtensions.put(codeName, reader.getDouble(dbColumnName));
		} else if (type == TypeInformation.DECIMAL) {
			boExtensions.put(codeName, reader.getFloat(dbColumnName));
		} else if (type == TypeInformation.CHAR) {
			// A null column or an empty string leaves the extension unset.
			String charValue = reader.getString(dbColumnName);
			if (charValue != null && !charValue.isEmpty()) {
				boExtensions.put(codeName, charValue.charAt(0));
			}
		} else if (type == TypeInformation.BOOLEAN) {
			boExtensions.put(codeName, reader.getInt(dbColumnName) != 0 ? Boolean.TRUE : Boolean.FALSE);
		} else if (type == TypeInformation.DATE) {
			boExtensions.put(codeName, getDateTimeFromReader(reader, dbColumnName, codeName, type));
		} else if (type == TypeInformation.DATEONLY) {
			boExtensions.put(codeName, getDateOnlyFromReader(reader,dbColumnName, codeName, type));
		} else if (type == TypeInformation.STRING) {
			// If we are dealing with an extension then we
			// can not rely on the extension information to tell us
			// the type of the field. As it may be reporting a
			// clob when it is actually just a String.
			Object obj = reader.getObject(dbColumnName);
			if (obj != null) {
				if (obj instanceof String) {
					boExtensions.put(codeName, obj);
				} else if (obj instanceof Clob) {
					Clob clob = (Clob) obj;
					boExtensions.put(codeName, PersistenceUtils
							.getClobContentsAsString(clob));
				} else {
					// Unsupported data type!
					if (LOGGER.isEnabledFor(Level.ERROR)) {
						LOGGER
								.error("** Error reading String extension attribute ["
										+ codeName
										+ "] of DB column ["
										+ dbColumnName
										+ "], unsupported data type encountered ["
										+ type + "]");
					}
					// An unsupported String column type is stored as an empty string rather than
					// skipped.
					boExtensions.put(codeName, "");
				}
			}
		} else if (type == TypeInformation.MONEY) {
			int scale = getScaleForExtenstion(bo, codeName);
			boExtensions.put(codeName, readMoney(reader, duplicatesMap,
					dbColumnName, classId, scale));
		} else if (type == TypeInformation.ENUM) {
			// try read the EnumId
			long id = reader.getLong(dbColumnName);

			// Check if is not null value
			if (id != 0) {
				boExtensions.put(codeName, Factory.createEnumFullId(id));
			}
		} else if (type == TypeInformation.XML) {
			// Read the xml value from the database
			Xml xmlColValue = getXmlFromResultSet(reader, dbColumnName,
					codeName, type);

			boExtensions.put(codeName, xmlColValue);
		} else if (type == TypeInformation.BIGDECIMAL) {
			Object obj = reader.getBigDecimal(dbColumnName);
			if (obj != null) {
				boExtensions.put(codeName, obj);
			}
		} else if (type == TypeInformation.BLOB) {
			Object obj = reader.getObject(dbColumnName);
			if (obj != null) {
				if (obj instanceof Blob) {
					boExtensions.put(codeName, readOracleDB2Blob((Blob) obj,
							oid));
				} else if (obj instanceof byte[]) {
					boExtensions.put(codeName, new TaBlobImpl((byte[])obj));
				} else {
					// Unsupported data type!
					if (LOGGER.isEnabledFor(Level.ERROR)) {
						LOGGER
								.error("** Error reading Blob extension attribute ["
										+ codeName
										+ "] of DB column ["
										+ dbColumnName
										+ "], unsupported data type encountered ["
										+ type + "]");
					}

					boExtensions.put(codeName, "");
				}
			}
		} else {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				if (boHistory) {
					LOGGER.error("** Error reading extension attribute ["
							+ codeName + "] of HistoryEntry [" + oid
							+ "], unsupported type [" + type + "]");
				} else {
					LOGGER.error("** Error reading extension attribute ["
							+ codeName + "] of BusinessObject [" + oid
							+ "], unsupported type [" + type + "]");
				}
			}
			return;
		}
		
		// Nullness is tracked only for real BOs. wasNull refers to the last column read, and for
		// money that is the currency column, not the amount.
		if (!boHistory) {
			//set the null attributes
			BusinessEntity boImpl = (BusinessEntity) bo;
			if (reader.wasNull()) {
				BusinessEntityInternal.setNull(boImpl, codeName, false);
			} else if(type == TypeInformation.DATE && boExtensions.get(codeName).equals(DateTime.getLowDate())) {
				BusinessEntityInternal.setNull(boImpl, codeName, false);
			} else if(type == TypeInformation.DATEONLY && boExtensions.get(codeName).equals(DateOnly.getLowDate())) {
				BusinessEntityInternal.setNull(boImpl, codeName, false);
			} else {
				BusinessEntityInternal.clearNull(boImpl, codeName);
			}
		} 

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readExtension()");
		}
	}

	/**
	 * Reads an attribute field's value out of the db and sets it inside the bo.
	 * 
	 * @param reader
	 *            The reader to read the field from.
	 * @param attrInfo
	 *            The attribute information.
	 * @param codeName
	 *            The code name of the field (e.g. "balance")
	 * @param columnName
	 *            The DB column name (e.g. "ACCOUNTBALANCE")
	 * @param boEntity
	 *            The bo implementation
	 * @param field
	 *            The field inside the bo implementation.
	 * @param duplicatesMap
	 *            used to handle duplicate columns
	 * @exception SQLException
	 *                error while trying to read the field
	 * @exception BOException
	 *                error while setting the value onto the bo
	 * @exception TaContextException
	 *                blob error for example
	 * @exception IllegalAccessException
	 *                error while setting the value onto the bo
	 */
	private static void readAttribute(ResultSet reader,
			IAttributeInformation attrInfo, String codeName, String columnName,
			TaBusinessEntity boEntity, Field field, DuplicatesMap duplicatesMap)
			throws SQLException, BOException, TaContextException,
			IllegalAccessException {
		byte type = attrInfo.getType().getType();
		String attrName = attrInfo.getName();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readAttribute(java.sql.ResultSet reader=" + reader
					+ ", byte type=" + type + ", String attrName=" + attrName
					+ ", String codeName=" + codeName + ", String columnName="
					+ columnName + ",TaBusinessEntity boEntity="
					+ boEntity.getOid() + ", Field field=" + field + ")");
		}

		// Bear in mind that it is valid to read into private fields inside a bo
		// even if that bo is a sub/super class of the classhandler
		field.setAccessible(true);

		columnName = updateForDuplicate(duplicatesMap,
				boEntity.getClassId(), columnName);
		
		// Set the value on the bo attribute depending on its data type.
		
		if (attrInfo.isXmlStorable()) {
			// An XML-storable attribute is checked before its declared type, so it is always
			// unmarshalled from XML whatever type it declares.
			readXmlStorable(reader, type, attrName, codeName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.BYTE) {
			readByte(reader, type, attrName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.SIGNEDINTEGER) {
			readInt(reader, type, attrName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.UNSIGNEDLONGINTEGER || type == TypeInformation.SIGNEDSHORTINTEGER
				|| type == TypeInformation.UNSIGNEDSHORTINTEGER || type == TypeInformation.SIGNEDLONGINTEGER) {
			readLong(reader, type, attrName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.CHAR) {
			readChar(reader, type, attrName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.BOOLEAN) {
			readBoolean(reader, type, attrName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.DATE) {
			readDateTime(reader, type, attrName, codeName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.DATEONLY) {
			readDateOnly(reader, type, attrName, codeName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.STRING) {
			readString(reader, type, attrName, codeName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.MONEY) {
			int scale = getScaleForBo(boEntity, codeName);
			Money mon = readMoney(reader, duplicatesMap, columnName,
					boEntity.getClassId(), scale);
			field.set(boEntity, mon);
		} else if (type == TypeInformation.ENUM) {
			readEnum(reader, type, attrName, codeName, columnName, boEntity, false);
		} else if (type == TypeInformation.XML) {
			readXml(reader, type, attrName, codeName, columnName, boEntity, field, false); 
		} else if (type == TypeInformation.BIGDECIMAL || type == TypeInformation.DECIMAL
				|| type == TypeInformation.LONGDECIMAL) {
			readBigDecimal(reader, type, attrName, columnName, boEntity, field, false);
		} else if (type == TypeInformation.BLOB) {
			readBlob(reader, type, attrName, codeName, columnName, boEntity, field, false);
		} else {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("** Error reading attribute [" + codeName
						+ "] of BusinessObject [" + boEntity.getOid()
						+ "], unsupported type [" + type + "]");
			}
			return;
		}
		
		//set the null attributes
		if (reader.wasNull()) {
			BusinessEntityInternal.setNull(boEntity, codeName, false);
		} else if(type == TypeInformation.DATE && field.get(boEntity).equals(DateTime.getLowDate())) {
			BusinessEntityInternal.setNull(boEntity, codeName, false);
		} else if(type == TypeInformation.DATEONLY && field.get(boEntity).equals(DateOnly.getLowDate())) {
			BusinessEntityInternal.setNull(boEntity, codeName, false);
		} else if (boEntity instanceof BusinessEntity) {
			BusinessEntityInternal.clearNull((BusinessEntity) boEntity, codeName);	
		} else if (boEntity instanceof BusinessEntityRef) {
			BusinessEntityInternal.clearNull(BusinessEntityInternal.getBoImpl(boEntity), codeName);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readAttribute()");
		}
	}

	/**
	 * Reads an attribute field's value out of the db and sets it inside the
	 * BOHistory object.
	 * 
	 * @param reader
	 *            The reader to read the field from.
	 * @param type
	 *            The attribute type.
	 * @param attrName
	 *            The attribute name.
	 * @param codeName
	 *            The code name of the field (e.g. "balance")
	 * @param columnName
	 *            The DB column name (e.g. "ACCOUNTBALANCE")
	 * @param bo
	 *            The TaBOHistoryObject
	 * @param duplicatesMap
	 *            used to handle duplicate columns
	 * @exception SQLException
	 *                error while trying to read the field
	 * @exception BOException
	 *                error while setting the value onto the bo
	 * @exception TaContextException
	 *                blob error for example
	 * @exception IllegalAccessException
	 *                error while setting the value onto the bo
	 */
	private static void readAttributeForHistory(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			TaBOHistoryEntry bo, DuplicatesMap duplicatesMap)
			throws SQLException, BOException, TaContextException,
			IllegalAccessException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readAttributeForHistory(java.sql.ResultSet reader="
					+ reader + ", byte type=" + type + ", String attrName="
					+ attrName + ", String codeName=" + codeName
					+ ", String columnName=" + columnName
					+ ",TaBOHistoryObject bo=" + bo + ")");
		}

		columnName = updateForDuplicate(duplicatesMap, bo
				.getClassId(), columnName);

		// Add the value to the history record depending on its data type.
		if (type == TypeInformation.BYTE) {
			readByte(reader, type, attrName, columnName, bo, null, true);
		} else if (type == TypeInformation.SIGNEDINTEGER) {
			readInt(reader, type, attrName, columnName, bo, null, true);
		} else if (type == TypeInformation.UNSIGNEDLONGINTEGER
				|| type == TypeInformation.SIGNEDSHORTINTEGER
				|| type == TypeInformation.UNSIGNEDSHORTINTEGER
				|| type == TypeInformation.SIGNEDLONGINTEGER) {
			readLong(reader, type, attrName, columnName, bo, null, true);
		} else if (type == TypeInformation.CHAR) {
			readChar(reader, type, attrName, columnName, bo, null, true);
		} else if (type == TypeInformation.BOOLEAN) {
			readBoolean(reader, type, attrName, columnName, bo, null, true);
		} else if (type == TypeInformation.DATE) {
			readDateTime(reader, type, attrName, codeName, columnName, bo, null, true);
		} else if (type == TypeInformation.DATEONLY) {
			readDateOnly(reader, type, attrName, codeName, columnName, bo, null, true);
		} else if (type == TypeInformation.STRING) {
			readString(reader, type, attrName, codeName, columnName, bo, null, true);
		} else if (type == TypeInformation.MONEY) {
			int scale = getScaleForHistory(bo, attrName);
			Money mon = readMoney(reader, duplicatesMap, columnName
					, bo.getClassId(), scale);
			bo.addAttribute(type, attrName, mon);
		} else if (type == TypeInformation.ENUM) {
			readEnum(reader, type, attrName, codeName, columnName, bo, true);
		} else if (type == TypeInformation.XML) {
			readXml(reader, type, attrName, codeName, columnName, bo, null, true); 
		} else if (type == TypeInformation.BIGDECIMAL || type == TypeInformation.DECIMAL
				|| type == TypeInformation.LONGDECIMAL) {
			readBigDecimal(reader, type, attrName, columnName, bo, null, true);
		} else if (type == TypeInformation.BLOB) {
			readBlob(reader, type, attrName, codeName, columnName, bo, null, true);
		} else {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("** Error reading attribute [" + codeName
						+ "] of BusinessObject [" + bo.getOid()
						+ "], unsupported type [" + type + "]");
			}
			return;
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readAttributeForHistory()");
		}
	}

	private static void readByte(ResultSet reader, byte type,
			String attrName, String columnName, Object boImpl, Field field,
			boolean boHistory) throws IllegalAccessException, SQLException {
		if (!boHistory) {
			field.setByte(boImpl, reader.getByte(columnName));
		} else {
			TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
			bo.addAttribute(type, attrName, reader.getByte(columnName));
		}
	}

	private static void readInt(ResultSet reader, byte type,
			String attrName, String columnName, Object boImpl,
			Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		if (!boHistory) {
			field.setInt(boImpl, reader.getInt(columnName));
		} else {
			TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
			bo.addAttribute(type, attrName, reader.getInt(columnName));
		}
	}

	private static void readLong(ResultSet reader, byte type,
			String attrName, String columnName, Object boImpl,
			Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		if (!boHistory) {
			field.setLong(boImpl, reader.getLong(columnName));
		} else {
			TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
			bo.addAttribute(type, attrName, reader.getLong(columnName));
		}
	}

	private static void readChar(ResultSet reader, byte type,
			String attrName, String columnName, Object boImpl,
			Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		if (!boHistory) {
			field
					.setChar(boImpl, reader.getString(columnName)
							.charAt(0));
		} else {
			TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
			bo.addAttribute(type, attrName, reader.getString(columnName));
		}
	}

	private static void readBoolean(ResultSet reader, byte type,
			String attrName, String columnName, Object boImpl,
			Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		if (!boHistory) {
			// Booleans are stored as integers, and any value other than 0 is read as true.
			field.setBoolean(boImpl, reader.getInt(columnName) != 0);
		} else {
			TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
			bo.addAttribute(type, attrName, reader.getInt(columnName) != 0);
		}
	}

	private static DateTime readDateTime(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		DateTime theDateTime = null;
		if (!boHistory) {
			field.set(boImpl, getDateTimeFromReader(reader, columnName,
					codeName, type));
		} else {
			theDateTime = getDateTimeFromReader(reader,
					columnName, codeName, type);
			((TaBOHistoryEntry) boImpl).addAttribute(type,
					attrName, theDateTime);
		}
		
		// For a BO this always returns null, because the value is written straight into the field.
		return theDateTime;
	}

	private static DateOnly readDateOnly(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		DateOnly theDateOnly = null;
		if (!boHistory) {
			field.set(boImpl, getDateOnlyFromReader(reader, columnName,
					codeName, type));
		} else {
			theDateOnly = getDateOnlyFromReader(reader,
					columnName, codeName, type);
			((TaBOHistoryEntry) boImpl).addAttribute(type,
					attrName, theDateOnly);
		}
		
		return theDateOnly;
	}

	private static void readString(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		// getObject is used because the column may come back as either a String or a Clob.
		Object obj = reader.getObject(columnName);
		if (obj instanceof String) {
			if (!boHistory) {
				field.set(boImpl, obj);
			} else {
				((TaBOHistoryEntry) boImpl).addAttribute(type,
						attrName, obj);
			}
		} else if (obj instanceof Clob) {
			Clob clob = (Clob) obj;
			if (!boHistory) {
				field.set(boImpl, PersistenceUtils
						.getClobContentsAsString(clob));
			} else {
				((TaBOHistoryEntry) boImpl).addAttribute(
						TypeInformation.CLOB, attrName,
						PersistenceUtils
								.getClobContentsAsString(clob));
			}
		} else if (!boHistory) {
			BusinessEntity businessEntityImpl = (BusinessEntity) boImpl;
			if (obj != null && LOGGER.isInfoEnabled()) {
				// Unsupported data type!
				LOGGER
						.info("** Error reading String attribute ["
								+ codeName
								+ "] of BusinessObject ["
								+ businessEntityImpl.getOid()
								+ "], unsupported data type encountered ["
								+ type + "]");
			}
			// A null or unsupported value on a BO is stored as an empty string. On a history
			// entry, a null value adds no attribute at all.
			field.set(businessEntityImpl, "");
		} else {
			TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
			if (obj != null) {
				if (LOGGER.isInfoEnabled()) {
					// Unsupported data type!
					LOGGER
							.info("** Error reading String attribute ["
									+ codeName
									+ "] of BusinessObject [" + bo.getOid()
									+ "], unsupported data type encountered ["
									+ type + "]");
				}
				bo.addAttribute(type, attrName, "");
			}
		}
	}

	private static void readEnum(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, boolean boHistory) throws IllegalAccessException, SQLException {
		long id = reader.getLong(columnName);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(" - Enum attribute, id [" + id + "]");
		}

		// Check if is not null value
		if (id != 0) {
			TaEnum taEnum = Factory.createEnumFullId(id);
			if (!boHistory) {
				BusinessEntity businessEntityImpl = (BusinessEntity) boImpl;
				Field enumField = BusinessEntityInternal
						.getDeclaredField(businessEntityImpl, codeName);
				enumField.set(businessEntityImpl, taEnum);
			} else {
				((TaBOHistoryEntry) boImpl).addAttribute(type,
						attrName, taEnum);
			}
		}
	}

	private static void readXml(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		/* Read the xml value from the database */
		Xml value = getXmlFromResultSet(reader, columnName, codeName, type);

		if (!boHistory) {
			// If the field is of type XMLObject, use the method
			// setXml to set the value to this field
			if (XmlObject.class.isAssignableFrom(field.getType())) {
				Object xmlObject = field.get(boImpl);
				// An XmlObject field is updated in place through setXml, so the existing instance
				// is kept. If the field is null, nothing is set, and a failure here is logged only
				// at debug level.
				if (xmlObject != null) {
					// Set the value XmlObject using method setXML
					try {
						Method method = XmlObject.class.getMethod("setXml",
								new Class[] { Xml.class });

						method.invoke(xmlObject, new Object[] { value });
					} catch (Exception ex) {
						// Logging
						LOGGER
								.debug(
										"Exception in ReadStatementImpl.readXml invoking method getXml on BO: "
												+ boImpl
												+ " - Exception -> "
												+ ex.getMessage(), ex);

					}
				}

			} else {
				field.set(boImpl, value);
			}
		} else {
			((TaBOHistoryEntry) boImpl).addAttribute(type, attrName,
					value);

		}
	}

	private static void readBigDecimal(ResultSet reader, byte type,
			String attrName, String columnName, Object boImpl,
			Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		Object obj = reader.getBigDecimal(columnName);
		if (obj != null) {
			if (!boHistory) {
				field.set(boImpl, obj);
			} else {
				((TaBOHistoryEntry) boImpl).addAttribute(type,
						attrName, obj);
			}
		}
	}

	private static void readBlob(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		Object obj = reader.getObject(columnName);
		if (obj != null) {
			if (obj instanceof Blob) {
				if (!boHistory) {
					BusinessEntity businessEntityImpl = (BusinessEntity) boImpl;
					field.set(boImpl, readOracleDB2Blob((Blob) obj,
							businessEntityImpl.getOid()));
				} else {
					TaBOHistoryEntry bo = (TaBOHistoryEntry) boImpl;
					bo.addAttribute(type, attrName, readOracleDB2Blob(
							(Blob) obj, bo.getOid()));
				}
			} else if (obj instanceof byte[]) {
				if (!boHistory) {
					field.set(boImpl, new TaBlobImpl((byte[])obj));
				} else {
					((TaBOHistoryEntry) boImpl).addAttribute(type,
							attrName, new TaBlobImpl((byte[])obj));
				}
			} else {
				// Unsupported data type!
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("** Error reading Blob attribute ["
							+ codeName + "] of DB column ["
							+ columnName
							+ "], unsupported data type encountered ["
							+ type + "]");
				}

				if (!boHistory) {
					// An unsupported blob type is written as an empty string. Setting a String
					// into a blob field then fails when the field is set.
					field.set(boImpl, "");
				} else {
					((TaBOHistoryEntry) boImpl).addAttribute(
							type, attrName, "");
				}
			}
		}
	}
	
	private static void readXmlStorable(ResultSet reader, byte type,
			String attrName, String codeName, String columnName,
			Object boImpl, Field field, boolean boHistory) throws IllegalAccessException, SQLException {
		//Read xml data as string and segregrate it from Xml Object.
		Xml xmlValue = getXmlFromResultSet(reader, columnName, codeName, type);

		IXMLConverter xmlConverter = XMLConverterFactory.getInstance();
		//unmarshal xmlData string to an object
		Object deserializedObj = xmlValue == null ? null : xmlConverter.unmarshal(xmlValue.getXmlData());

		if (!boHistory) {
			field.set(boImpl, deserializedObj);
		} else {
			((TaBOHistoryEntry) boImpl).addAttribute(type, attrName, deserializedObj);
		}
	}

	private static String updateForDuplicate(DuplicatesMap duplicatesMap,
			int boClassId, String column) {
		String returnString = column;

		// A null duplicates map means the column name is used exactly as given.
		if (duplicatesMap != null && duplicatesMap.isDuplicate(boClassId, column)) {
			returnString = duplicatesMap.getAliasForDuplicate(boClassId, column);
		}

		return returnString;
	}

	/**
	 * A helper method to read a money value out of the database. In order to
	 * read a money value out of the database the reader needs to know what
	 * column to look for. This is found out by the use of the dbColumnName
	 * attribute in the attributeInformation meta data. This returns the database
	 * column name to be used for the particular money value.
	 * 
	 * @param reader
	 *            The resultSet object to use to read out of.
	 * @param dbColumnName
	 *            The placeholder name used for the base of this column's name.
	 *            E.g. "R_BALANCE" (amountionVal of currencyVal would be the
	 *            rest).
	 * @return The new, read, money value.
	 * @exception SQLException
	 *                database error.
	 * @exception BOException
	 *                error while creating the money value.
	 */
	private static Money readMoney(ResultSet reader,
			DuplicatesMap duplicatesMap, String dbColumnName, int classId,
			int scale) throws SQLException, BOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>readMoney(java.sql.ResultSet reader=" + reader
					+ ", String dbColumnName=" + dbColumnName + ")");
		}

		// The amount and currency are read from the DB column name with
		// '_MONAMT' and '_MONCUR' appended.
		BigDecimal amount = null;

		// Catch AbstractMethodError in case the driver does not support
		// getBigDecimal.
		try {
			String amountColumn = dbColumnName
					+ "_MONAMT";
			amountColumn = updateForDuplicate(duplicatesMap, classId,
					amountColumn);

			amount = reader.getBigDecimal(amountColumn);
		} catch (AbstractMethodError e) {
			// pass and call using other method below
			double dTempAmount = reader.getDouble(dbColumnName
					+ "_MONAMT");
			amount = new BigDecimal(dTempAmount);
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.info("The SQL Driver does not support BigDecimal Type");
			}
		}

		// A null amount becomes zero, so a stored money value is never null.
		if (amount == null) {
			amount = BigDecimal.ZERO;
		}

		String currencyColumn = dbColumnName
				+ "_MONCUR";
		currencyColumn = updateForDuplicate(duplicatesMap, classId,
				currencyColumn);

		long currency = reader.getLong(currencyColumn);

		// Check we got a currency value (not zero or -1)
		Money readMon;

		// A currency of 0 or -1 means no currency, and the Money object is created without one.
		if (currency != 0 && currency != -1) {
			readMon = new Money(amount, currency);
		} else {
			readMon = new Money(amount);
		}

		// -1 means no scale annotation or metadata was found, so the default scaling of scaleMoney
		// is used.
		if (scale == -1) {
			readMon = readMon.scaleMoney();
		} else {
			readMon = readMon.scaleMoney(scale);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<readMoney(),return=" + readMon);
		}

		return readMon;
	}

	/**
	 * This method get a DateTime Object from the result set
	 * 
	 * @param reader
	 *            The reader to read the field from.
	 * @param dbColumnName
	 *            The DB column name (e.g. "ACCOUNTBALANCE")
	 * @param codeName
	 *            The code name of the field (e.g. "balance")
	 * @param type
	 *            The attribute type.
	 * @return a dateTime object.
	 */
	private static DateTime getDateTimeFromReader(ResultSet reader,
			String dbColumnName, String codeName, byte type) {

		Timestamp ts = null;

		try {
			ts = reader.getTimestamp(dbColumnName);
		} catch (SQLException sqle) {
			// Extensions may be nullable!
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER
						.error(
								"** Error reading Date attribute (possibly extension) ["
										+ codeName
										+ "] of DB column ["
										+ dbColumnName
										+ "], couldn't call getTimestamp for type: ["
										+ type + "]", sqle);
			}
		}
		
		DateTime dt = null;
		if (ts != null) {
			dt = new DateTime(ts);
		} else {
			// Extensions may be nullable!
			if (LOGGER.isInfoEnabled()) {
				LOGGER
						.info("** Timestamp was null when reading Date attribute (possibly extension) ["
								+ codeName
								+ "] of DB column ["
								+ dbColumnName
								+ "], setting value to lowdate, type: ["
								+ type + "]");
			}
			// A null timestamp, or one that fails to read, becomes the low date. The callers then
			// report this value as null.
			dt = DateTime.getLowDate();
		}
		return dt;
	}
	
	private static DateOnly getDateOnlyFromReader(ResultSet reader,
			String dbColumnName, String codeName, byte type) {

		Timestamp ts = null;

		try {
			ts = reader.getTimestamp(dbColumnName);
		} catch (SQLException sqle) {
			// Extensions may be nullable!
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER
						.error(
								"** Error reading Date attribute (possibly extension) ["
										+ codeName
										+ "] of DB column ["
										+ dbColumnName
										+ "], couldn't call getTimestamp for type: ["
										+ type + "]", sqle);
			}
		}
		
		DateOnly dt = null;
		if (ts != null) {
			dt = new DateOnly(ts);
		} else {
			// Extensions may be nullable!
			if (LOGGER.isInfoEnabled()) {
				LOGGER
						.info("** Timestamp was null when reading Date attribute (possibly extension) ["
								+ codeName
								+ "] of DB column ["
								+ dbColumnName
								+ "], setting value to lowdate, type: ["
								+ type + "]");
			}
			dt = DateOnly.getLowDate();
		}
		return dt;
	}
	
	/**
	 * Creates a blob value from an Oracle or DB2 Blob object.
	 * 
	 * @param dbBlob
	 *            The blob object from the reader.
	 * @param oid
	 *            The Oid of the BO.
	 * @return The new blob value.
	 */
	private static TaBlobImpl readOracleDB2Blob(Blob dbBlob,
			Oid oid) {
		return EntityHelper.createBlob(dbBlob, oid);
	}

	/**
	 * Method to find out the scale used for the value to be read.
	 * 
	 * @param bo
	 *            the BO.
	 * @param propertyName
	 *            String property name to be read
	 * @return Scale of the data value
	 */
	private static int getScaleForBo(Object bo, String propertyName) {
		int scale = -1;

		int classId = ((BusinessEntity) bo).getClassId();

		// Only the first letter is lowered to match the field name. For example, "Balance" becomes
		// "balance".
		propertyName = propertyName.substring(0, 1).toLowerCase()
				+ propertyName.substring(1);

		ClassInformation ci = Ta.getClassInformationManagerPojoImpl()
				.getClassInformation(classId);

		Field field = ClassResolver.getField(bo, propertyName);

		if (field != null) {
			// Digits takes priority over PercentageDigits when a field carries both annotations.
			if (field.isAnnotationPresent(Digits.class)) {
				Digits digits = field.getAnnotation(Digits.class);

				scale = digits.fraction();
			} else if (field.isAnnotationPresent(PercentageDigits.class)) {
				PercentageDigits percentageDigits = field
						.getAnnotation(PercentageDigits.class);

				scale = percentageDigits.fraction();
			}
		}

		return scale;
	}

	/**
	 * Method to find out the scale used for the value to be read.
	 * 
	 * @param bo
	 *            the BO or history entry.
	 * @param propertyName
	 *            String property name to be read
	 * @return Scale of the data value
	 */
	private static int getScaleForExtenstion(Object bo, String propertyName) {
		int scale = -1;

		boolean boHistory = (bo instanceof TaBOHistoryEntry);

		int classId = boHistory ? ((TaBOHistoryEntry) bo).getClassId()
				: ((BusinessEntity) bo).getClassId();

		propertyName = propertyName.substring(0, 1).toLowerCase()
				+ propertyName.substring(1);

		ClassInformation ci = Ta.getClassInformationManagerPojoImpl()
				.getClassInformation(classId);

		// Extension scale comes from the metadata, not from annotations, because extensions have
		// no Java field.
		AttributeInformation info = (AttributeInformation) ci
				.getExtensionInformation(propertyName);

		if (info != null) {
			scale = info.getScale();
		}

		return scale;
	}

	/**
	 * Method to find out the scale used for the value to be read.
	 * 
	 * @param bo
	 *            the history entry.
	 * @param propertyName
	 *            String property name to be read
	 * @return Scale of the data value
	 */
	private static int getScaleForHistory(Object bo, String propertyName) {
		int scale = -1;

		int classId = ((TaBOHistoryEntry) bo).getClassId();

		propertyName = propertyName.substring(0, 1).toLowerCase()
				+ propertyName.substring(1);

		Class clazz = ClassInformationHelper.getClassType(classId);
		Field[] fields = ClassResolver.getDeclaredFields(clazz);

		for (Field f : fields) {
			if (f.getName().equals(propertyName)
					&& f.isAnnotationPresent(Digits.class)) {
				Digits digits = f.getAnnotation(Digits.class);

				scale = digits.fraction();

				break;
			} else if (f.getName().equals(propertyName)
					&& f.isAnnotationPresent(PercentageDigits.class)) {
				PercentageDigits percentageDigits = f
						.getAnnotation(PercentageDigits.class);

				scale = percentageDigits.fraction();

				break;
			}
		}

		return scale;
	}

	/**
	 * Read the xml value from the database
	 * 
	 * @param reader
	 *            The reader to read the field from.
	 * @param columnName
	 *            The DB column name (e.g. "ACCOUNTBALANCE")
	 * @param codeName
	 *            The code name of the field (e.g. "balance")
	 * @param type
	 *            The attribute type.
	 * @return A xml object.
	 */
	private static Xml getXmlFromResultSet(ResultSet reader, String columnName,
			String codeName, byte type) throws SQLException {
		// First of all process SQLXML... we will handle string after.
		Object obj = reader.getObject(columnName);
		/* Read the xml value from the database */
		String xmlColValue = null;

		if (obj != null) {
			if (obj instanceof SQLXML) {
				xmlColValue = ((SQLXML) obj).getString();

				// Remove space, new line and carriage return
				xmlColValue = xmlColValue.replaceAll("\\s*[\n\r]\\s*", "");
				xmlColValue = xmlColValue.replace("standalone='yes'?",
						"standalone=\"yes\"?");
			} else if (obj instanceof String) {
				xmlColValue = (String) obj;
			} else {
				// Unsupported data type!
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("** Error reading XML extension attribute ["
							+ codeName + "] of DB column [" + columnName
							+ "], unsupported data type encountered [" + type
							+ "]");
				}
			}
		}

		// A null column or an unsupported object type returns null, not an empty Xml.
		if (xmlColValue == null) {
			return null;
		}

		return new Xml(xmlColValue);
	}

}
