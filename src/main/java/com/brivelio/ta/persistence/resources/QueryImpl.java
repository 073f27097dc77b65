package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryJoinColumns;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.DateTimeFormat;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is an implementation of the Query interface.
 * 
 */
public class QueryImpl<T extends TaBusinessEntity> extends BaseQueryImpl implements TaQuery<T>, Serializable {

	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(QueryImpl.class.getName()));

	private static final String[] SORT_OPTIONS = { "ASC", "DESC" };

	private static final String[] LOGICAL_OPTIONS = { "AND", "OR", "EQV",
			"XOR" };

	private static final String EMPTY_STRING = "";

	/**
	 * Keeps track of everything related to Rel queries.
	 */
	private RelQueryAdorner relQueryAdorner = new RelQueryAdorner();

	private List<DBTable> fromFields = new ArrayList<DBTable>();

	private List joinFields = new ArrayList();

	/**
	 * Partition where clauses for the partitioned tables in the from list.
	 */
	private List<String> partitionedWheres = new ArrayList<String>();

	/**
	 * boolean to determine whether the query is really a count only query.
	 */
	private boolean countObjects = false;

	private boolean distinctQuery = false;

	/**
	 * boolean to state whether the query should read objects at all
	 */
	private boolean readObjects = true;

	/**
	 * boolean to state whether the query should overwrite objects to the
	 * objectMap if the object already exists?
	 */
	private boolean overwriteExistingObjects = true;

	private boolean restrictInheritance = false;

	private boolean queryTypeOverride = false;

	private DuplicatesMap duplicatesMap = null;

	/**
	 * Query type used when queryTypeOverride is set.
	 */
	private int queryType = QUERY_LOAD;

	protected List<QueryJoinColumns> queryJoinColumnsList;

	/**
	 * List of the ClassInformation relevant for this query.
	 */
	private List classInfos = new ArrayList();

	/**
	 * All the possible ways of joining in a RelQuery. This wll get populated at the
	 * preprocessing stage.
	 */
	private List classJoinPermutations = new ArrayList();

	/**
	 * This is a list of Lists of class ids on which we can Join, one list
	 * per rel join.
	 */
	private List classListsForRelJoins = new ArrayList();

	/**
	 * Indicates that partition where clauses should be ignored.
	 */
	protected boolean ignorePartition = false;
	
	/**
	 * Indicates that relationships are to be fetched eagerly by query.
	 */
	private boolean fetchRelQuery = false;

	QueryImpl() {
	}

	/**
	 * @param classID
	 *            int classId fo the class that needs to be queried
	 */
	public QueryImpl(int classID, String alias) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>QueryImpl(int classID=" + classID
					+ ", String alias=" + alias + ")");
		}
		addFrom(classID, alias);
	}

	RelInformation getRelInformationForRelJoin(String alias) {
		return relQueryAdorner.getRelInformation(alias);
	}

	/**
	 * @param classID
	 *            is the classId to be querid
	 * @param alias
	 *            is the alias for the class
	 */
	@Override
	public void addFrom(int classID, String alias) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addFrom(int classID=" + classID + ", String alias="
					+ alias + ")");
		}
		DBTable table = new DBTable(classID, alias);
		addFrom(table);
	}

	/**
	 * @param tableName
	 *            is the tableName this query needs to front the table
	 * @param alias
	 *            is the alias for the class
	 */
	@Override
	public void addFrom(String tableName, String alias) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addFrom(String tableName=" + tableName
					+ ", String alias=" + alias + ")");
		}
		DBTable table = new DBTable(tableName, alias);
		addFrom(table);
	}

	/**
	 * @param relInfo
	 *            RelInformation for this rel join
	 * @param alias
	 *            table alias for this rel join
	 */
	@Override
	public void addFrom(RelInformation relInfo, String alias)
			throws PersistenceException, ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addFrom(RelInformation relInfo=" + relInfo
					+ ", String alias=" + alias + ")");
		}
		byte card = relInfo.getCardinality();
		String tableName = null;
		/**
		 * If it is a M-M case then create a DBTable
		 * for M-M table and add
		 */
		if (card == RelInformation.MANY_TO_MANY) {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("Rel type is many-to-many.");
			}
			tableName = RelUtils.getMMTableName(relInfo);
			DBTable table = new DBTable(tableName, alias);
			addFrom(table);
			return;
		}
		int foreignKeyClassId = 0;
		/**
		 * Depending on cardinality and side, use the class id of this side
		 * or of the other side.
		 */
		if (card == RelInformation.MANY_TO_ONE
				|| (card == RelInformation.ONE_TO_ONE && relInfo
						.getSide() == RelInformation.FROM)) {
			foreignKeyClassId = relInfo.getThisSideClassId();

		} else {
			foreignKeyClassId = relInfo.getOtherSideClassId();
		}
		addFrom(foreignKeyClassId, alias);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addFrom()");
		}
	}

	/**
	 * @param table
	 *            DBTable that this query should front the table either a
	 *            classId, Alias for classId, or direct tableName and alias for
	 *            many -many
	 */
	@Override
	public void addFrom(DBTable table) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addFrom(DBTable table=" + table + ")");
		}
		// Duplicate tables are ignored, which also prevents the same partition condition from
		// being added twice.
		if (!hasFrom(table)) {
			fromFields.add(table);
			// A partition condition is added only for class-based tables (type 0) with a real
			// class id and a non-empty alias, because the condition is written against the alias.
			// Tables added by name, such as M:M tables or raw from clauses, never get one.
			if ((table.getType() == DBTable.TABLE)
					&& (table.getClassID() != -1)
					&& !StringUtils.isEmpty(table.getAlias())
					&& PartitionFacade.isPartitionedSelect(table.getClassID())) {
				partitionedWheres.add(PartitionFacade
						.getPartitionedWhere(table.getAlias()));
			}
		}
	}

	@Override
	public List getFrom() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getFrom(), return:" + fromFields);
		}
		return fromFields;
	}

	@Override
	public int getMainClassID() {
		// The first table added is taken as the main class, so the caller must add it first;
		// calling this on an empty from list throws an exception.
		int ret = (fromFields.get(0)).getClassID();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getMainClassID(), return:" + ret);
		}
		return ret;
	}

	private boolean hasFrom(DBTable table) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>hasFrom(DBTable table=" + table + ")");
		}
		boolean has = fromFields.contains(table);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<hasFrom(), return:" + has);
		}
		return has;
	}

	/**
	 * @param where
	 *            the where clause
	 */
	protected void setWhereInternal(Query where) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setWhereInternal(String where="
					+ LogUtils.getSqlLog(where) + ")");
		}
		resetWhere();
		// Replaces the current conditions with the SQL text and bound parameters of the given
		// query; the argument must be a QueryImpl, otherwise the cast fails.
		whereSqlContainer.append(where.getWhere(),
				((QueryImpl) where).whereSqlContainer.getParameterValues()
						.toArray());
	}

	/**
	 * This method is a convenient wrapper for addWhere(String,QueryDate).
	 * 
	 * @param where
	 *            is the value needs to be appended to the there clause
	 * @param date
	 *            DateTime for toDate method
	 * @throws PersistenceException
	 *             if the where clause has no %D placeholder
	 */
	@Override
	public void addWhere(String where, DateTime date)
			throws PersistenceException {
		// Precision 5 is used as the default for date comparisons that do not give one.
		addWhere(where, date, DateTime.DATE);
	}

	/**
	 * @param where
	 *            is the value needs to be appended to the there clause
	 * @param date
	 *            DateTime object to query on
	 * @param datePrecision
	 *            DateTime precision to be used
	 * @throws PersistenceException
	 *             if the where clause has no %D placeholder
	 */
	@Override
	public void addWhere(String where, DateTime date, int datePrecision)
			throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addWhere(String where=" + LogUtils.getSqlLog(where)
					+ ", DateTime date=" + date + ", int datePrecision="
					+ datePrecision + ")");
		}
		// -1 means not found
		if (where.indexOf("%D") == -1) {
			String extraInfo = "Invalid where clause:addWhere("
					+ LogUtils.getSqlLog(where) + ", " + date + ")";
			throw new PersistenceException(new LocalizedMessage(
					"PERS_INVALID_QUERY", extraInfo));
		}
		super.addWhere(where, new QueryDate(date, datePrecision));
	}

	/**
	 * @return boolean
	 */
	@Override
	public boolean getReadObjects() {
		return readObjects;
	}

	/**
	 * This is to set the attribute of a query that should it read objects at
	 * all
	 * 
	 * @param readObjects
	 */
	@Override
	public void setReadObjects(boolean readObjects) {
		this.readObjects = readObjects;
	}

	/**
	 * @return boolean - state if the query is a countonly query
	 */
	@Override
	public boolean getCountOnly() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getCountOnly(), return:" + countObjects);
		}
		return countObjects;
	}

	/**
	 * @param flag
	 *            is countOnly or not
	 */
	@Override
	public void setCountOnly(boolean flag) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setCountOnly(boolean flag=" + flag + ")");
		}
		this.countObjects = flag;
		// Turning count-only on also turns readObjects off, so any call to setReadObjects(true)
		// has to come after this to produce a load-and-count query (type 6).
		readObjects = !this.countObjects;
	}

	/**
	 * @return boolean - indicates whether the is a distinct query
	 */
	@Override
	public boolean getDistinctQuery() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDistinctQuery(), return:" + distinctQuery);
		}
		return distinctQuery;
	}

	/**
	 * @param distinct
	 *            indicates whether the is a distinct query or not
	 */
	@Override
	public void setDistinctQuery(boolean distinct) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setDistinctQuery(boolean distinct=" + distinct + ")");
		}
		this.distinctQuery = distinct;
	}

	/**
	 * @return boolean
	 */
	@Override
	public boolean getOverwriteExistingObjects() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getOverwriteExistingObjects(), return:"
					+ overwriteExistingObjects);
		}
		return overwriteExistingObjects;
	}

	/**
	 * @param flag
	 *            is the attribute that states whether the query should
	 *            overwrite existing objects or not during object loading
	 */
	@Override
	public void setOverwriteExistingObjects(boolean flag) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setOverwriteExistingObjects(boolean flag=" + flag
					+ ")");
		}
		this.overwriteExistingObjects = flag;
	}

	/**
	 * @return whether inheritance is restricted for this query
	 * */
	@Override
	public boolean getRestrictInheritance() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRestrictInheritance(), return:"
					+ restrictInheritance);
		}
		return restrictInheritance;
	}

	@Override
	public void setRestrictInheritance(boolean flag) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setRestrictInheritance(boolean flag=" + flag + ")");
		}
		this.restrictInheritance = flag;
	}

	/**
	 * @return String that is the database system date
	 * @throws PersistenceException
	 *             if the persistence service name can't be found
	 */
	@Override
	public String getDBDate() throws PersistenceException {
		int classID = getMainClassID();
		String service = null;
		try {
			service = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classID);
		} catch (com.brivelio.ta.persistence.services.PersistenceException ex) {
			String extraInfo = "Exception thrown while getting persistence"
					+ " service for classID :" + classID;
			throw new PersistenceException(ex, new LocalizedMessage(
					"PERS_MAPPING_INFO", extraInfo));
		}
		String date = DateTimeFormat.getSystemDateFunction(service);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDBDate(), return:" + date);
		}
		return date;
	}

	/**
	 * @param dt
	 *            DateTime to to be changed to database string
	 * @return String that is the database date
	 * @throws PersistenceException
	 *             if the persistence service name can't be found
	 */
	@Override
	public String getDBDate(DateTime dt, int datePrecision)
			throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getDBDate(DateTime date=" + dt + ", int datePrecision="
					+ datePrecision + ")");
		}
		int classID = getMainClassID();
		String service = null;
		try {
			service = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classID);
		} catch (com.brivelio.ta.persistence.services.PersistenceException ex) {
			String extraInfo = "Exception thrown while getting persistence"
					+ " service for classID :" + classID;
			throw new PersistenceException(ex, new LocalizedMessage(
					"PERS_MAPPING_INFO", extraInfo));
		}
		String date = DateTimeFormat.toDBString(dt, datePrecision, service);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDBDate(), return:" + date);
		}
		return date;
	}

	/**
	 * This method is a convenient wrapper for addWhere(String,QueryDate).
	 * 
	 * @param where
	 *            is the value needs to be appended to the there clause
	 * @param date
	 *            Date to be changed to string
	 * @throws PersistenceException
	 *             if the where clause has no %D placeholder
	 */
	@Override
	public void addWhere(String where, Date date) throws PersistenceException {
		addWhere(where, new DateTime(date), DateTime.DATE);
	}

	/**
	 * This method is a convenient wrapper for addWhere(String,QueryDate).
	 * 
	 * @param where
	 *            is the value needs to be appended to the there clause
	 * @param date
	 *            Date to be changed to string
	 * @throws PersistenceException
	 *             if the where clause has no %D placeholder
	 */
	@Override
	public void addWhere(String where, Date date, int datePrecision)
			throws PersistenceException {
		addWhere(where, new DateTime(date), datePrecision);
	}

	@Override
	public boolean hasWhere() {
		boolean b = super.hasWhere() || hasJoin()
				|| (partitionedWheres.size() > 0);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<hasWhere(), return:" + b);
		}
		return b;
	}

	@Override
	public String getWhere() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getWhere()");
		}
		// The clause is put together as user conditions, then joins, then partition conditions,
		// each separated by " AND ". The partition conditions are still left out when
		// ignorePartition is set, even though hasWhere counts them.
		StringBuilder sb = new StringBuilder(super.getWhere());
		sb.append(getJoin());
		if (!getIgnorePartition()) {
			int size = partitionedWheres.size();
			for (int i = 0; i < size; i++) {
				if (sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append(partitionedWheres.get(i));
			}
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getWhere(), return:"
					+ LogUtils.getSqlLog(sb.toString()));
		}
		return sb.toString();
	}

	private boolean hasJoin() {
		boolean b = joinFields != null && joinFields.size() > 0;
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<hasJoin(), return:" + b);
		}
		return b;
	}

	private String getJoin() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getJoin()");
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		if (hasJoin()) {
			// The leading " AND " is added only when user conditions exist, so a query made only
			// of joins does not begin with a dangling operator.
			if (super.hasWhere()) {
				sb.append(" AND ");
			}
			count = joinFields.size();
			for (int i = 0, size = joinFields.size(); i < size; i++) {
				List al = (List) joinFields.get(i);
				Integer iop = (Integer) al.get(2);
				int op = iop.intValue();
				sb.append((String) al.get(0)).append(" ")
						.append(getOperation(op)).append(" ")
						.append((String) al.get(1));
				// Count goes down for each join, and " AND " is added between joins but never
				// after the last one.
				if (--count != 0) {
					sb.append(" AND ");
				}
			}
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getJoin(), return:"
					+ LogUtils.getSqlLog(sb.toString()));
		}
		return sb.toString();
	}

	/**
	 * default op set to 0 (equals)
	 */
	@Override
	public void addJoin(String join1, String join2) {
		addJoin(join1, join2, EQUAL);
	}

	/**
	 * Adds a join between two qualified columns; the join is skipped if
	 * either column has no "."
	 */
	@Override
	public void addJoin(String join1, String join2, int op) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addJoin(String join1=" + join1
					+ ",String join2=" + join2 + ", int op" + op
					+ ")");
		}
		// Both sides must be qualified (alias.column); if either one is not, the join is dropped
		// with only a warning, and no exception is raised.
		if (join1.indexOf(".") != -1 && join2.indexOf(".") != -1) {
			List join = new ArrayList(3);
			join.add(join1);
			join.add(join2);
			join.add(new Integer(op));
			joinFields.add(join);
		} else {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("Not adding join - " + join1 + " or " + join2
						+ "is not in the correct format");
			}
		}
	}

	@Override
	public List getJoinFields() {
		return joinFields;
	}
	
	/**
	 * retusn True is the query has a RelJoin anywhere
	 */
	@Override
	public boolean hasRelJoin(){
		boolean b = relQueryAdorner.hasRelJoin();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<hasRelJoin(), return:" + b);
		}
		return b;
	}
	
	/**
	 * @return  List of RelJoins
	 */
	@Override
	public List getRelJoins(){
		List ret =  relQueryAdorner.getRelJoins();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRelJoin(), return:" + ret);
		}
		return ret;
	}

	/**
	 * resets the query to initial state
	 */
	@Override
	public void reset() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>reset()");
		}
		// Note that readObjects returns to the true it starts with (false while count-only is
		// set, as setCountOnly leaves it), while countObjects and the override flag are left as
		// they are.
		super.reset();
		relQueryAdorner.reset();
		whereSqlContainer.clear();
		joinFields.clear();
		fromFields.clear();
		partitionedWheres.clear();
		setDistinctQuery(false);
		setReadObjects(!countObjects);
		this.restrictInheritance = false;
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<reset()");
		}
	}

	/**
	 * Checks that none of the constraints (where, order, distinct, join) are set
	 */
	boolean isEmpty() {
		boolean b = (whereSqlContainer.isEmpty() && getOrderFields().isEmpty()
				&& !getDistinctQuery() && joinFields.isEmpty());
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isEmpty(), return:" + b);
		}
		return b;
	}

	void resetWhere() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>resetWhere()");
		}
		whereSqlContainer.clear();
	}

	static String getSort(int op) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getSort(int op=" + op + ")");
		}
		// Only the upper bound is checked, so a negative op would throw
		// ArrayIndexOutOfBoundsException; an op that is too large yields an empty string, which
		// leaves the sort or logical keyword out.
		if (op >= SORT_OPTIONS.length) {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("The operation int value(" + op
						+ ") is greater than the size of the operations " + "list("
						+ SORT_OPTIONS.length + ")");
				LOGGER.info("<<getSort(), return:");
			}
			return EMPTY_STRING;
		}
		String opString = SORT_OPTIONS[op];
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSort(), return:" + opString);
		}
		return opString;

	}

	static String getLogicalOperation(int op) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getLogical(int op=" + op + ")");
		}
		if (op >= LOGICAL_OPTIONS.length) {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("The operation int value(" + op
						+ ") is greater than the size of the operations " + "list("
						+ LOGICAL_OPTIONS.length + ")");
				LOGGER.info("<<getLogical(), return:");
			}
			return EMPTY_STRING;
		}
		String opString = LOGICAL_OPTIONS[op];
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getLogical(), return:" + opString);
		}
		return opString;
	}

	/**
	 * ToString method for this class QueryImpl.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("Query:");
		int count = 0;
		if (!whereSqlContainer.isEmpty()) {
			s.append(" WHERE ").append(getWhere());
		}
		List orderFields = getOrderFields();
		if (orderFields != null && orderFields.size() > 0) {
			QueryOrder queryOrder;
			s.append(" ORDER BY ");
			int op;
			count = orderFields.size();
			for (int i = 0, size = orderFields.size(); i < size; i++) {
				queryOrder = (QueryOrder) orderFields.get(i);
				op = queryOrder.getOp();
				s.append(queryOrder.getColumnName()).append(" ")
						.append(getSort(op));
				if (--count != 0) {
					s.append(", ");
				}
			}
		}
		if (hasJoin()) {
			s.append(" JOIN ");
			count = joinFields.size();
			for (int i = 0, size = joinFields.size(); i < size; i++) {
				List al = (List) joinFields.get(i);
				Integer iop = (Integer) al.get(2);
				int op = iop.intValue();
				s.append(al.get(0)).append(" ").append(getOperation(op))
						.append(" ").append(al.get(1));
				if (--count != 0) {
					s.append(", ");
				}
			}
		}
		return s.toString();
	}

	@Override
	public String getQueryInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("countOnly=" + getCountOnly());
		sb.append(",restrictInheritance=" + getRestrictInheritance());
		sb.append(",readObjects=" + getReadObjects());
		sb.append(",where=" + getWhere());
		sb.append(",order=" + getOrder());
		return sb.toString();
	}

	/**
	 * QueryDate holds a DateTime and the precision it is queried with.
	 */
	public static class QueryDate {

		public DateTime dateTime;

		public int datePrecision;

		private QueryDate() {

		}

		public QueryDate(DateTime dateTime, int datePrecision) {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info(">>QueryDate(DateTime dateTime=" + dateTime
						+ ", int datePrecision=" + datePrecision + ")");
			}
			this.dateTime = dateTime;
			this.datePrecision = datePrecision;
		}

		@Override
		public String toString() {
			return dateTime.toString(datePrecision);
		}
	}

	/**
	 * @param ownerOid
	 * @param relThisSideRole
	 * @param alias
	 * @return Query
	 * @throws TaException
	 * 
	 */
	public static Query getQueryForRel(Oid ownerOid, String relThisSideRole,
			String alias) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getQueryForRel(Oid ownerOid=" + ownerOid
					+ ", String relThisSideRole=" + relThisSideRole
					+ ", String alias=" + alias + ")");
		}
		Query qry = RelQueryAdorner.getQueryForRel(ownerOid, relThisSideRole,
				alias);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getQueryForRel(), return:"
					+ LogUtils.getSqlLog(qry));
		}
		return qry;
	}

	/**
	 * @param rel
	 * @param alias
	 * @return
	 * @throws TaException
	 */
	public static <E extends TaBusinessEntity> Query<E> getQueryForRel(Rel<E> rel,
			String alias) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getQueryForRel(Rel rel=" + rel + ", String alias="
					+ alias + ")");
		}
		Query qry = RelQueryAdorner.getQueryForRel(rel, alias);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getQueryForRel(), return:"
					+ LogUtils.getSqlLog(qry));
		}
		return qry;
	}

	/**
	 * getQueryForRel on a RelInformation
	 * 
	 * @param ownerOid
	 * @param relInfo
	 * @param alias
	 * @return query
	 * @throws TaException
	 */
	public static Query getQueryForRel(Oid ownerOid, RelInformation relInfo,
			String alias) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getQueryForRel(Oid ownerOid=" + ownerOid
					+ ", RelInformation relInfo=" + relInfo
					+ ", String alias=" + alias + ")");
		}
		Query qry = RelQueryAdorner.getQueryForRel(ownerOid,
				relInfo, alias);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getQueryForRel(), return:"
					+ LogUtils.getSqlLog(qry));
		}
		return qry;
	}

	/**
	 * @param aliasToJoinTo
	 * @param relInfo
	 * @param aliasBeingGivenToRelBo
	 * @throws TaException 
	 */
	@Override
	public void addRelJoin(String aliasToJoinTo, RelInformation relInfo, String aliasBeingGivenToRelBo) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addRelJoin(String aliasToJoinTo=" + aliasToJoinTo
					+ ", RelInformation relInfo=" + relInfo
					+ ", String aliasBeingGivenToRelBo=" + aliasBeingGivenToRelBo + ")");
		}
		/**
		 * Recorded on the RelQueryAdorner; the joins are applied when the SQL is built.
		 */
		this.relQueryAdorner.addRelJoin(aliasToJoinTo, relInfo, aliasBeingGivenToRelBo);
	}
	
	/**
	 * @param aliasToJoinTo
	 * @param thisSideClassId
	 * @param thisSideRole
	 * @param aliasBeingGivenToRelBo
	 * @throws TaException
	 */
	@Override
	public void addRelJoin(String aliasToJoinTo, int thisSideClassId,
            String thisSideRole, String aliasBeingGivenToRelBo) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addRelJoin(String aliasToJoinTo=" + aliasToJoinTo
					+ ",int thisSideClassId=" + thisSideClassId
					+ ", String thisSideRole=" + thisSideRole
					+ ", String aliasBeingGivenToRelBo=" + aliasBeingGivenToRelBo + ")");
		}
		/** Recorded on the RelQueryAdorner */
		this.relQueryAdorner.addRelJoin(aliasToJoinTo, thisSideClassId, thisSideRole, aliasBeingGivenToRelBo);
	}

	/**
	 * Asks the RelQueryAdorner whether this is a rel query.
	 */
	@Override
	public boolean isRelQuery() {
		boolean b =  this.relQueryAdorner.isRelQuery();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isRelQuery(), return:" + b);
		}
		return b;
	}
	
	@Override
	public List getRelQueryDetails() {
		List ret =  this.relQueryAdorner.getRelQueryDetails();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isRelQuery(), return:" + ret);
		}
		return ret;
	}

	@Override
	public RelQueryAdorner getRelQueryAdorner() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRelQueryAdorner(), return:" + relQueryAdorner);
		}
		return relQueryAdorner;
	}

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.lang.String)
     */
    @Override
    public void addWhere(String column, int operation, String value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column + ", int operation=" + ", String value="
                    + (LogUtils.isDevMode() ? value : "scrubbed") + ")");
        }
        super.addWhere(column, operation, (Object) value);
    }

    @Override
    public void addWhere(String column, int operation, String value, boolean caseSensitive) {
        // For a case-insensitive match, both the column and the value are upper-cased, so the
        // comparison runs on UPPER(column); a null value throws here.
        if (!caseSensitive) {
            column = "UPPER(" + formatColumn(column) + ")";
            value = value.toUpperCase();
        }
        addWhere(column, operation, value);
    }
	

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, com.brivelio.ta.util.DateTime)
     */
    @Override
    public void addWhere(String column, int operation, DateTime value) {
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info(">>addWhere(String column,=" + column + ", int operation=" + ", DateTime value="
                    + value + ")");
        }
        // The DateTime overloads build a "%D" clause so that the date goes through the
        // precision-aware path; the overload without a precision uses the default of 5.
        addWhere(column + " " + getOperation(operation) + " " + "%D" + " ", value);    
    }
    
    @Override
    public void addWhere(String column, int operation, DateTime value, int precision) {
 		if (LOGGER.isInfoEnabled()) {
 			LOGGER.info(">>addWhere(String column,=" + column + ", int operation=" + ", DateTime value="
 			        + value + ", precision=" + precision + ")");
 	    }
 	    addWhere(column + " " + getOperation(operation) + " " + "%D" + " ", value, precision);
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.lang.Long)
     */
    @Override
    public void addWhere(String column, int operation, Long value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Long value=" + value + ")");
        }
		super.addWhere(column, operation, (Object) value);    
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.lang.Integer)
     */
    @Override
    public void addWhere(String column, int operation, Integer value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Integer value=" + value + ")");
        }
		super.addWhere(column, operation, (Object) value);    
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.lang.Short)
     */
    @Override
    public void addWhere(String column, int operation, Short value) {
    	 if (LOGGER.isInfoEnabled()) {
             LOGGER.info(">>addWhere(String column,=" + column
                     + ", int operation=" + ", Short value=" + value + ")");
         }
		super.addWhere(column, operation, (Object) value);    
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.math.BigDecimal)
     */
    @Override
    public void addWhere(String column, int operation, BigDecimal value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", BigDecimal value=" + value + ")");
        }
		super.addWhere(column, operation, (Object) value);    
    
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, com.brivelio.ta.kernel.Money)
     */
    @Override
    public void addWhere(String column, int operation, Money value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Money value=" + value + ")");
        }
        // A Money value is split across two columns. The amount uses the requested operation, but
        // the currency is always compared with operation 0, so the match is limited to the same
        // currency.
        super.addWhere(column + "_MONAMT", operation, (Object) value.getAmount());
        super.addWhere(column + "_MONCUR", 0, (Object) Long.valueOf(value.getCurrency()
                .getFullId()));
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.lang.Double)
     */
    @Override
    public void addWhere(String column, int operation, Double value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Double value=" + value + ")");
        }
		super.addWhere(column, operation, (Object) value);    
   
    }

    @Override
    public void addWhere(String column, int operation, TaEnum value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Enum value=" + value + ")");
        }

        // An enum is compared by its full id stored as a Long.
        super.addWhere(column, operation, (Object) Long.valueOf(value.getFullId()));

    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.Query#addWhere(java.lang.String, int, java.lang.Boolean)
     */
    @Override
    public void addWhere(String column, int operation, Boolean value) {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Boolean value=" + value + ")");
        }
        int boolInt = value.booleanValue() ? 1 : 0;
        super.addWhere(column, operation, (Object) value);
    }

    @Override
    public void addWhere(String column, int operation, Object value) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addWhere(String column,=" + column
                    + ", int operation=" + ", Object value="
                    + (LogUtils.isDevMode() ? value : "scrubbed") + ")");
        }

        // Each value is dispatched to its typed overload by runtime class; a null value or an
        // unsupported type ends in the exception below, and for null, value.getClass() throws a
        // NullPointerException first.
        if (value instanceof String) {
            addWhere(column, operation, (String) value);
        } else if (value instanceof DateTime) {
            addWhere(column, operation, (DateTime) value);
        } else if (value instanceof Long) {
            addWhere(column, operation, (Long) value);
        } else if (value instanceof Integer) {
            addWhere(column, operation, (Integer) value);
        } else if (value instanceof Money) {
            addWhere(column, operation, (Money) value);
        } else if (value instanceof BigDecimal) {
            addWhere(column, operation, (BigDecimal) value);
        } else {
        	if (value instanceof Double) {
    			addWhere(column, operation, (Double) value);    
        	} else {
        		if (value instanceof Short) {
        			addWhere(column, operation, (Short) value);    
        		} else {
        			if (value instanceof TaEnum) {
            			addWhere(column, operation, (TaEnum) value);    
            		
        			} else {
	        			if (value instanceof Boolean) {
	            			addWhere(column, operation, (Boolean) value);    
	            		} else {
	                		throw new PersistenceException("Query.addWhere(String column="
		                        + column + ", int operation=" + operation
		                        + ", Object value=" + (LogUtils.isDevMode() ? value : "scrubbed")
		                        + ") does not support value" + " of type "
		                        + value.getClass());
	            		}
	        		}
        		}
        	}
        }
    }
    
    /**
	 * The query type is worked out from the properties of the query, unless
	 * an overridden query type is set, which takes precedence.
	 * @return int query type
	 */
	@Override
	public int getQueryType() {
		// Default type is 3. The override wins over everything. Count-only together with
		// readObjects gives 6, count-only alone gives 1, and a query that neither counts nor reads
		// gives 2.
		int queryType = QUERY_LOAD;
		boolean loadAndCount = (getCountOnly() && getReadObjects());
		if (queryTypeOverride) {
			queryType = this.queryType;
		} else if (loadAndCount) {
			queryType = QUERY_LOAD_COUNT;
		} else {
			if (getCountOnly()) {
				queryType = QUERY_COUNT;
			} else {
				if (!getReadObjects()) {
					queryType = QUERY_DONTLOAD;
				}
			}
		}
		return queryType;
	}


	@Override
	public void preProcessForRelJoins() {
		// Permutations are rebuilt only when rel joins exist; otherwise the lists from the
		// previous preprocessing run are kept.
		if (this.relQueryAdorner.hasRelJoin()){
			classListsForRelJoins = RelQueryUtils.getClassListsForApplyingRelJoins(this, false);
	        this.classJoinPermutations = createClassJoinPermutations(classListsForRelJoins);
	            
		}
	}

	/**
	 * @return the classListsForRelJoins
	 */
	@Override
	public List getClassListsForRelJoins() {
		return classListsForRelJoins;
	}
	
    @Override
    public List getClassJoinPermutations() {
		return classJoinPermutations;
	}

	/**
	 * Records the number of candidate classes at each rel join level and passes these counts to
	 * generatePermutations, which fills classJoinPermutations; for levels with 2 and 1 classes the
	 * result holds one string per combination, such as "00" and "10".
	 */
	private static List createClassJoinPermutations(List classListsForRelJoins) {
        List classJoinPermutations = new ArrayList();
        List numberClassesAtLevel = new ArrayList();
        for (int i = 0; i< classListsForRelJoins.size(); i++){
			List classesForRelJoinAtLevel = (List)classListsForRelJoins.get(i);
			numberClassesAtLevel.add(new Integer(classesForRelJoinAtLevel.size()));
		}
		RelQueryUtils.generatePermutations("", numberClassesAtLevel, classListsForRelJoins.size() ,classJoinPermutations);
		return classJoinPermutations;
    }
    
    /**
     * @return UnionAllQuery
     */
    @Override
    public UnionAllQuery createUnionAll(Query query) {
    	return new UnionAllQueryImpl(this, query);
    }

	/**
	 * @param alias Alias for the union.
	 * @param query Query containing the nested query.
	 * @return UnionAllQuery
	 */
    @Override
    public UnionAllQuery createUnionAll(String alias, Query query) {
    	return new UnionAllQueryImpl(this, query, alias);
    }

    @Override
	public ISqlFragmentContainer getSql(int dbType) {
    	SimpleSql simpleSql = new SimpleSql();
    	
        preProcessQuery(dbType);

        List sqlStatements = getSqlStatements(dbType);
        // For a count-only query, each per-class statement is wrapped as a count and the counts
        // are summed, so rows from every class in the union are counted together. An empty check
        // skips this branch and goes through the union path instead.
        if (this.getQueryType() == QUERY_COUNT && !isEmptyCheck()) {
    		List sqlCountStatements = new ArrayList();
            for (int i = 0; i < sqlStatements.size(); i++) {
	    		SQLStatement sqlStatement = (SQLStatement) sqlStatements.get(i);
	    		SQLCountStatement sqlCountStatement = new SQLCountStatement(
                                    sqlStatement);
	    		sqlCountStatements.add(sqlCountStatement);
	    	}
	        SQLSumStatement sqlSumStatement = new SQLSumStatement(
                                                sqlCountStatements, this.getDistinctQuery());
	        simpleSql.append(sqlSumStatement.getSql());
        } else {
        	/*
        	 * There is no concept of SQLCountStatement in the case of
        	 * count+object in the case of multiple joins, hence 
        	 * SQLUnionStatement.
        	 */
        	String mainAlias = fromFields.get(0).getAlias();
    		SQLUnionStatement sqlUnionStatement = new SQLUnionStatement(sqlStatements,
							"UNIONTABLE",
							SQLConstants.SQLUnionType.UNION_ALL, QUERY_LOAD,
							mainAlias, dbType, this.getOrderFields(), 
							getDuplicatesMap(), getMainClassID());
			SQLWithCount sqlStatement = null;
    		// Only the record-set query types set through setRecordSetQueryType, 7 and its
    		// count+load form 8, wrap the union in a record-set statement; every other type uses
    		// the union directly.
    		if (this.getQueryType() == QUERY_RECORDSET || this.getQueryType() == QUERY_RECORDSET_COUNT) {
				sqlStatement = new SQLRecordSetStatement(sqlUnionStatement, dbType, this);
    		} else {
    			sqlStatement = sqlUnionStatement;
    		}
    		// The empty check drops ORDER BY, because ordering has no effect on whether any row
    		// exists.
    		if (this.isEmptyCheck()) {
				sqlUnionStatement.setIncludeOrder(false);
				simpleSql.append(sqlUnionStatement.getSqlWithEmptyCheck());
    		} else if (IPersistenceConfig.isResultCountInSql() && this.getResultCount() > 0 &&  this.getResultCount() < Integer.MAX_VALUE ) {
    			// Add a row limit to the query.
				simpleSql.append(sqlStatement.getSqlWithResultCount(this.getResultCount()));
    		
    		} else {
				simpleSql.append(sqlStatement.getSql());
    		}
    	}
	     return simpleSql;
	}
    
    
    private List<SQLStatement> getSqlStatements(int dbType) {
    	List<SQLStatement> sqlStatements = Lists.newArrayList();
    	
    	// Sorts classInfos in place before statements are built, so the order of the union
    	// branches follows the ClassInformation leaf ordering rather than the order returned
    	// during preprocessing.
    	Collections.sort(classInfos, new ClassInformation.SortByCILeaf());
    	
    	if (hasRelJoin()) {
			for (int i = 0; i < classInfos.size(); i++) { 
				ClassInformation classInformation = (ClassInformation) classInfos.get(i);
				int noOfPermutations = this.classJoinPermutations.size();
				List relJoins = getRelJoins();

				// One SQL statement is built per class and per join permutation, so the statement
				// count is classInfos.size() times the number of permutations; for example 2
				// classes and permutations "00", "01", "10" give 6 statements, all later combined
				// with UNION ALL.
				for (int j = 0; j < noOfPermutations; j++) {
					SQLStatement sqlStatement = SQLStatementBuilder.buildSelectSQLStatementForClass(this, classInformation,
							dbType);
					String permutation = (String) this.classJoinPermutations.get(j);

					for (int k = 0; k < this.classListsForRelJoins.size(); k++) {
						// Each permutation string holds one decimal digit per rel join, taken as
						// the index into that join's class list; a level with more than ten
						// candidate classes cannot be addressed by a single character.
						int option = Integer.parseInt(String.valueOf(permutation.charAt(k)));
						int exactClassId = ((Integer) ((List) this.classListsForRelJoins.get(k)).get(option)).intValue();

						RelJoinInformation relJoinInformation = (RelJoinInformation) relJoins.get(k);
						RelQueryUtils.applyRelJoin(sqlStatement, relJoinInformation,
								exactClassId);

						if (this.isFetchRel() && !this.getCountOnly() && this.getReadObjects()) {
							// Applying fetch rels
							if (relJoinInformation.isFetchRelJoin()) {
								FetchRelQueryUtils.applyFetchRelJoin(sqlStatement,
										relJoinInformation, exactClassId, this.getQueryType());
							}
						}
					}

					sqlStatements.add(sqlStatement);
				}
			}
		} else {
			for (int i = 0; i < classInfos.size(); i++) { 
				ClassInformation classInformation = (ClassInformation) classInfos.get(i);
				SQLStatement sqlStatement = null;
	            sqlStatement = SQLStatementBuilder.buildSelectSQLStatementForClass(this, classInformation,
	                    dbType);
	            sqlStatements.add(sqlStatement);
			}
		}
		return sqlStatements;
    }
    

    
    public SQLUnionStatement getSQLUnionStatement(String identifier, int dbType) {
        preProcessQuery(dbType);
    	List sqlStatements = getSqlStatements(dbType);
    	String mainAlias = fromFields.get(0).getAlias();
		
		return new SQLUnionStatement(sqlStatements,
				identifier,
				SQLConstants.SQLUnionType.UNION_ALL, QUERY_LOAD,
				mainAlias, dbType, this.getOrderFields(), 
				getDuplicatesMap(), getMainClassID());
	}

	public SQLCountStatementCollection getSQLCountStatementCollection(int dbType) {
        preProcessQuery(dbType);
    	List sqlStatements = getSqlStatements(dbType);
    		List sqlCountStatements = new ArrayList();
        for (int i = 0; i < sqlStatements.size(); i++) {
    		SQLStatement sqlStatement = (SQLStatement) sqlStatements.get(i);
    		SQLCountStatement sqlCountStatement = new SQLCountStatement(
                                sqlStatement);
    		sqlCountStatements.add(sqlCountStatement);
    	}
    	return new SQLCountStatementCollection(sqlCountStatements);
	}    
    
    @Override
	public DuplicatesMap getDuplicatesMap() {
    	// Created lazily for the main class, so the from list must already hold the main table
    	// when this is first called.
    	if (duplicatesMap == null) {
    		duplicatesMap = new DuplicatesMap(getMainClassID());
    	}
		return duplicatesMap;
	}

	@Override
	public void setDuplicatesMap(DuplicatesMap duplicatesMap) {
		this.duplicatesMap = duplicatesMap;
	}

	/**
	 * Must run before getSqlStatements: it reloads classInfos for the main class (and its
	 * subclasses unless inheritance is restricted), applies any rel query, and then computes the
	 * join permutations that the statement loop indexes into.
	 */
	private void preProcessQuery(int dbType) {
    	int mainClassId = getMainClassID();
    	getQueryType();
        boolean restrictInheritance = getRestrictInheritance();
        
        classInfos = RelQueryUtils.getListClassInformationsRelevantForQuerying(mainClassId, !restrictInheritance);

        if (isRelQuery()) {
        	RelQueryUtils.applyRelQuery(this);
        }
        
        /**
         * We will call the preprocess for the JoinFields here. It will create the permutations
         * for the level list simultanneously.  
         */
        preProcessForRelJoins();
    }

    @Override
    public void addFrom(String fromClause) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addFrom(" + fromClause + ")");
        }
        // A raw from clause is stored with an empty alias, so it never receives a partition
        // condition.
        DBTable table = new DBTable(fromClause, "");
        addFrom(table);    
    } 
    
    /**
     * Sets whether the partition where clauses are left out of the query.
     */
	@Override
	public void setIgnorePartition(boolean ignorePartition) {
		this.ignorePartition = ignorePartition;
	}

	@Override
	public boolean getIgnorePartition() {
		return this.ignorePartition;
	}
	
    /**
     * Picks type 8 for count+load and 7 otherwise, and turns on the override so that getQueryType
     * returns this value from then on.
     */
    protected void setRecordSetQueryType() {
        if (getCountOnly() && getReadObjects()) {
            queryType = QUERY_RECORDSET_COUNT;
        } else {
            queryType = QUERY_RECORDSET;
        }
        queryTypeOverride = true;
    }

	/**
	 * The join columns are stored on the query before the SQL is built, so that
	 * getQueryJoinColumns can return them while the statements are being generated.
	 */
	ISqlFragmentContainer getSql(
			List<QueryJoinColumns> queryJoinColumnList, int dbType) {
		queryJoinColumnsList = queryJoinColumnList;
		return getSql(dbType);
	}
	
	List<QueryJoinColumns> getQueryJoinColumns() {
		return queryJoinColumnsList;
	}

	@Override
	public void fetchRel(String... fetchRels) {
		for (String relName : fetchRels) {
			fetchRel(relName, null);
		}
	}

	@Override
	public void fetchRel(String relName, String alias) {
		DBTable mainDBTable = fromFields.get(0);
		String mainTableAlias = mainDBTable.getAlias();
		ClassInformation mainBOClassInformation = ClassInformationHelper.getClassInformation(getMainClassID());
		
		// Getting the RelInformation
		RelInformation fetchRelRelInformation = mainBOClassInformation.getRelInformation(relName, true);
		
		// Checking if the relationship has been already added to this query
		List<RelJoinInformation> relJoinInformations = relQueryAdorner.getFetchRelJoins();
		for (RelJoinInformation relJoinInformation : relJoinInformations) {
			// Roles are compared with ==, so a rel counts as already fetched only when the same
			// String instance is used for the role.
			if (relJoinInformation.getThisSideClassId() == fetchRelRelInformation.getThisSideClassId() && relJoinInformation.getThisSideRole() == fetchRelRelInformation.getThisSideRole()) {
				return;
			}
			
		}
		
		// Checking cardinalities - M:M rels and 1:M rels without the FK on this side can't be fetched
		if (fetchRelRelInformation.getCardinality() == RelInformation.MANY_TO_MANY) {
			String extraInfo = "It's not possible to add a fetchRel for a M:M rel ["+relName+"]";		
			throw new PersistenceException(new LocalizedMessage("PERS_INVALID_QUERY", extraInfo));
		}
		if (fetchRelRelInformation.getCardinality() == RelInformation.ONE_TO_MANY && !fetchRelRelInformation.isForeignKeyStoredThisSide()) {
			String extraInfo = "It's not possible to add a fetchRel for a 1:M rel ["+relName+"] which has the FK on on the other side and not business entity [" + getMainClassID() + "]";		
			throw new PersistenceException(new LocalizedMessage("PERS_INVALID_QUERY", extraInfo));
		}
		
		// Checking if the query can navigate this rel
		if (!fetchRelRelInformation.isTraversable()) {
			String extraInfo = "It's not possible to add a fetchRel for rel ["+relName+"] which is not traversable from query main business entity [" + getMainClassID()  + "]";		
			throw new PersistenceException(new LocalizedMessage("PERS_INVALID_QUERY", extraInfo));
		}
		
		
		// Checking that if user has not provided his own alias we will provide our own
		String aliasToUse = alias;
		if (StringUtils.isEmpty(alias)) {
			// The generated alias is "fr" followed by the current number of fetch joins, for
			// example fr0 and then fr1, so aliases stay unique as long as callers do not pick
			// names of that form themselves.
			aliasToUse = "fr" + relQueryAdorner.getFetchRelJoins().size();
		}
		
		// adding the rel
		relQueryAdorner.addRelJoin(mainTableAlias, fetchRelRelInformation, aliasToUse, true);
		
		// Marks the query so that getSqlStatements applies fetch joins, which it does only when
		// the query reads objects and is not count-only.
		this.fetchRelQuery = true;
	}

	@Override
	public boolean isFetchRel() {
		return this.fetchRelQuery;
	}
	
	void setFetchRel(boolean fetchRel) {
		this.fetchRelQuery = fetchRel;
	}
}
