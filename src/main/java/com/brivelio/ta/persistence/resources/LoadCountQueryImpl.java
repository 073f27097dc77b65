package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.RecordSetQuery;
import com.brivelio.ta.persistence.resources.dialects.DBDialect;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps another query as a named with clause and selects its rows together with a window count of
 * all matching rows, so loading and counting need one round trip.
 */
public class LoadCountQueryImpl <T extends TaBusinessEntity> extends QueryImpl<T> {
	/**
	 * Log output goes under the WithClauseQueryImpl logger name.
	 */
	private static final Logger LOGGER = Logger.getLogger(WithClauseQueryImpl.class);
	private static final String WITHCLAUSE = "withclause";
	private static final String TOTALCOUNT = "TOTALCOUNT";
	
	private WithClauseQueryImpl<T> withClause;


	private LoadCountQueryBuilder queryBuilder;
	private Query<T> sourceQuery;
	
	public LoadCountQueryImpl(Query<T> query) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>LoadCountQueryImpl(query=" + LogUtils.getSqlLog(query) + ")");
		}
		queryBuilder = new LoadCountQueryBuilder();
		this.sourceQuery = query;
		// With a null query no with clause is built, so getSql must not be called on such an
		// instance.
		if ( query != null )
		{
			this.setLoadAndCountMode(); // force load and count mode
			this.setResultCount(query.getResultCount()); // copy result count
			this.setFetchRel(query.isFetchRel()); // copy fetch relationships mode
			this.setOverwriteExistingObjects(query.getOverwriteExistingObjects()); // copy cache mode
			withClause = new WithClauseQueryImpl<T>();
			withClause.addWithClause(query, WITHCLAUSE);
			DBTable dbTable = new DBTable(WITHCLAUSE);

			// A record set query takes its main class id and ordering from its base query; the
			// with clause still wraps the whole record set query.
			if (query instanceof RecordSetQuery) {
				query = ((RecordSetQuery)query).getBaseQuery();
			}
			
			dbTable.setClassID(query.getMainClassID());
			addFrom(dbTable);
			
			/*Copy the ordering from the original query to the new one via trivial aliases*/
			if(query.hasOrder())
			{
				List<QueryOrder> sourceQueryOrders = query.getOrderFields();
				List<QueryOrder> copiedQueryOrders = new ArrayList<QueryOrder>(sourceQueryOrders.size());
				
				// We need to construct an aliased order clause.  This will ordinarily be the column's name unless
				// this column belongs to a joined table, in which case we need to tell the query that it's from that
				// table and not the new one wrapping it.
				String sourceMainAlias = null;
				List<?> sourceFrom = query.getFrom();
	    
				// Attempt to pull out the main table alias.  This will tell us if we need to prepend an alias
				// to a column name (if it doesn't match our alias, or is null, it's not associated with the
				// main table).
				if ( (sourceFrom != null) && (sourceFrom.size() > 0) )
				{
					String mainTableAlias = ((DBTable)sourceFrom.get(0)).getAlias();
		      
					// Normalise the main table alias (if there is one): trim whitespace and upper-case it
					if ( mainTableAlias != null )
					{
						sourceMainAlias = mainTableAlias.trim().toUpperCase();
					}
					
				}
				
				for (QueryOrder theQueryOrder: sourceQueryOrders) {
					
		          String orderAlias = theQueryOrder.getTableAlias();
		          String orderBy;
		          
		          // The alias is compared against the trimmed, upper-cased main alias, so an order
		          // alias in another case counts as a joined table.
		          if( orderAlias == null || orderAlias.equals(sourceMainAlias) )
		          {
		        	  // We have either a table without an alias, or an alias that matches the main table alias,
		        	  // which in either case is part of the main table and not a joined table.
		        	  orderBy = theQueryOrder.getColumnName();
		          }
		          else
		          {
		        	  orderBy = theQueryOrder.getOrderAsAlias();
		          }
		          
		          //if elsewhere the order in the sql query is like "table_alias.order" (for example, P.FROMUSERATTR),
		          //don't use period as prefix of order.  Using period as prefix leads to ORA-01748: only simple column names allowed here
		          int periodindex = orderBy.indexOf(".");
		          // Only the part after the first period is kept, so "P.FROMUSERATTR" becomes
		          // "FROMUSERATTR", a plain column name of the with clause.
		          if( periodindex > 0 ){
		        	  orderBy = orderBy.substring(periodindex +1);
		          }
		          
		          QueryOrder newQueryOrder = new QueryOrder(WITHCLAUSE, orderBy, theQueryOrder.getOp());
				  
				  copiedQueryOrders.add(newQueryOrder);
				}
				/*Add the order specifiers to the order by clause*/
				addOrderFields(copiedQueryOrders);
			}
    }
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<LoadCountQueryImpl()");
		}
	}

	@Override
	public ISqlFragmentContainer getSql(int dbType) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getSql(dbType=" + dbType + ")");
		}
		ISqlFragmentContainer sqlFragmentContainer= queryBuilder.getSql(dbType);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getSql()");
		}
		
		return sqlFragmentContainer;
	}

	public static String getTotalCountColumnName() {
		return TOTALCOUNT;
	}

	/**
	 * 
	 * @return Source query.
	 */
	public Query<T> getSourceQuery() {
		return sourceQuery;
	}

	/**
	 * Builds the SQL selecting from the with clause together with a total row count.
	 */
	class LoadCountQueryBuilder {

		/**
		 * 
		 * @param dbType
		 * @return SQL of the with clauses followed by SELECT <withclause>.*, COUNT(1) over() as TOTALCOUNT FROM <withclause> ORDER BY ...
		 */
		ISqlFragmentContainer getSql(int dbType) {
			StringBuffer builder = new StringBuffer();
			builder.append("SELECT ").append(WITHCLAUSE).append(".*, ");
			builder.append(" COUNT(1) over() as ").append(TOTALCOUNT);
			
			builder.append(" FROM ").append(WITHCLAUSE);
			
			builder.append(" ORDER BY ");
			
			// The record set join columns are ordered first, ahead of the copied ordering or the
			// key columns.
			if (sourceQuery instanceof RecordSetQueryImpl) {
				RecordSetQueryImpl recordSetQuery = (RecordSetQueryImpl)sourceQuery;
				
				if (recordSetQuery.queryJoinColumnsList.size() > 0) {
					builder.append(
						SQLRecordSetStatement.generateAdditionalOrderSQL(recordSetQuery.queryJoinColumnsList,WITHCLAUSE));
				}
			}
				
			if(hasOrder()) {
				builder.append(getOrder());
			}
			else {
				// With no ordering the rows are sorted by class id and then index id, giving a
				// stable order for paging.
				builder.append(WITHCLAUSE).append(".").append("C").append(",")
				.append(WITHCLAUSE).append(".").append("I");
			}
			// A row limit is added only when enabled and the result count is between 1 and
			// Integer.MAX_VALUE minus 1.
			if( IPersistenceConfig.isResultCountInSql() && getResultCount() > 0 && getResultCount() < Integer.MAX_VALUE ) {
				DBDialect dialect = PersistenceUtils.createDBDialect(dbType);
				dialect.appendResultSize(builder,getResultCount());	
			}
			SimpleSql simpleSql = new SimpleSql();
			// The with clause definitions must come before the outer SELECT that reads from them.
			simpleSql.append(withClause.getWithClausesSql(dbType));
			simpleSql.append(builder.toString());
			return simpleSql;
		}

	}
}
