/*
 * Builds SELECT SQLStatement objects, either from a query (buildSelectSQLStatementForClass) or
 * from class information alone (buildSQLStatement). The query route first copies the query's flags
 * and FROM tables, then its WHERE and a class id criterion, then the selected columns and finally
 * the ORDER BY. Column selection goes through addSQLStatementAttributes, which first picks the
 * target table and then adds core columns, attributes, relationship keys and order columns,
 * pairing each selected column with a SqlField. A table must be in the statement's FROM list
 * before attributes are added, because it is looked up again by class id. isEmptyRel builds a
 * separate check-for-empty statement and runs it at once.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.IAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Builds SQL Statements from queries as needed. This is an adapter class to
 * the SQLStatement class.
 */
public class SQLStatementBuilder {
    /**
     * Each entry and exit trace below is guarded by isInfoEnabled, so the message strings are only
     * built when INFO logging is on.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SQLStatementBuilder.class.getName()));
    /**
     * Create an SQL statement for a given query belonging to a defined class
     * @param qry The query from which to create the statement
     * @param ci The class information of the query
     * @param dbType The database type
     * @return a statement
     */
    static SQLStatement buildSelectSQLStatementForClass(TaQuery qry, ClassInformation ci, int dbType)
    {
        // The query type comes from the query itself, so this entry point cannot ask for a
        // different type than the query carries.
        return createStatementForClass(ci, qry, qry.getQueryType(), dbType);
    }
    
    /**
     * Call buildSQLStatement with isBOHistoryObject having false 
     */
    static SQLStatement buildSQLStatement(ClassInformation ci, int queryType,
            int databaseType) throws PersistenceException, ClassInformationException
    {
        return buildSQLStatement(ci, queryType, databaseType, false);
    }
    
    /**
     * Selects from the class's own table only: there is no WHERE, no class id criterion and no
     * query ORDER BY, and a null query is passed on, so the columns are placed by class id alone.
     */
    static SQLStatement buildSQLStatement(ClassInformation ci, int queryType,
            int databaseType, boolean isBOHistoryObject) throws PersistenceException, ClassInformationException
    {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createSQLStatement(ClassInformation ci=" + ci + ", " +
                                "int queryType=" + queryType + ", " +
                                "int databaseType=" + databaseType + ", " +
                                "boolean isBOHistoryObject=" + isBOHistoryObject + ")");
        }
        SQLStatement sqlSelectStmt = new SQLStatement(SQLStatement.SELECT, databaseType);

        DBTable dbTable = new DBTable(ci.getClassId());
        // Marking the table as a history table makes the later steps also select TransactionID and
        // USER_OP, add the old relationship key columns and order by LASTUPDATEDATE.
        if (isBOHistoryObject) {
            dbTable.setType(DBTable.HISTORY_TABLE);
        }

        // Must precede addSQLStatementAttributes, which finds this table again through getFrom
        // with the class id.
        sqlSelectStmt.addFrom(dbTable);
        addSQLStatementAttributes(ci, queryType, sqlSelectStmt, null);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<createSQLStatement(),return=" + sqlSelectStmt);
        }

        return sqlSelectStmt;
    }
    
    /**
     * Transforms the query to SQL Statement
     */
    private static SQLStatement createStatementForClass(
            ClassInformation ci, TaQuery qry, int queryType, int dbType
            ) throws ClassInformationException, PersistenceException
    {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createStatementForClass(ClassInformation ci=" + ci
                    + ",Query qry=" + LogUtils.getSqlLog(qry) + ","
                    + "int queryType=" + queryType + ",int dbType=" + dbType + ")");
        }

        SQLStatement sqlStatement = new SQLStatement(SQLStatement.SELECT, dbType);

        // Copies the query's execution flags onto the statement before any table or column is
        // added.
        setStatementDetails(qry, sqlStatement);

        // The FROM tables have to be copied before the getFrom lookup below, which only finds the
        // main table because addFrom gave it the queried class id.
        addFrom(qry, ci, sqlStatement);

        // User WHERE terms are taken over only when the query has some; the class id restriction
        // below is added in either case.
        if (qry.hasWhere()) {
            sqlStatement.setWhereInternal(qry);
        }

        DBTable dbTable = sqlStatement.getFrom(ci.getClassId());
        // Limits rows to the queried class, e.g. class id 42 adds the criterion C = "42" on the
        // main table.
        sqlStatement.addWhere(new Criterion(dbTable, "C", String.valueOf(ci
                .getClassId())));

        // The query is passed on so column placement uses the alias of its first FROM table and
        // its order fields are selected too.
        addSQLStatementAttributes(ci, queryType, sqlStatement, qry);

        // ORDER BY is added after the select list, so the order columns added by addOrderFields
        // are already present.
        addOrderByClauses(qry, queryType, sqlStatement, ci);

        sqlStatement.setAbstract(ci.isAbstract());

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<createStatementForClass(),returns=" + LogUtils.getSqlLog(sqlStatement));
        }
        return sqlStatement;
    }
    
    /**
     * Count queries get no ORDER BY. Otherwise the query's own order fields are used, or, when it
     * has none, the main table is ordered by C and then by I.
     */
    private static void addOrderByClauses(TaQuery qry, int queryType, SQLStatement sqlSelectStmt, ClassInformation ci){
        if (queryType != BaseQuery.QUERY_COUNT) {            
            if (qry.hasOrder()) {
	            List orderFields = ((QueryImpl) qry).getOrderFields();
	            sqlSelectStmt.addOrderFields(orderFields);
	        } else {
	            DBTable dbTable = sqlSelectStmt.getFrom(ci.getClassId());
	            sqlSelectStmt.addOrder(dbTable, "C");
	            sqlSelectStmt.addOrder(dbTable, "I");
	        }   
        }                    
    }
    
    /**
     * Copies the query's flags one to one, so the statement runs with the same count, distinct,
     * inheritance, result count, overwrite and partition settings as the query.
     */
    private static void setStatementDetails(Query query, SQLStatement sqlStatement){
        if (query.getQueryType() != BaseQuery.QUERY_LOAD){
            sqlStatement.setReadObjects(false);
        }
        sqlStatement.setCountOnly(query.getCountOnly());
        sqlStatement.setDistinctQuery(query.getDistinctQuery());
        sqlStatement.setReadObjects(query.getReadObjects());
        sqlStatement.setRestrictInheritance(query.getRestrictInheritance());
        sqlStatement.setResultCount(query.getResultCount());
        sqlStatement.setOverwriteExistingObjects(query.getOverwriteExistingObjects());
        sqlStatement.setIgnorePartition(query.getIgnorePartition());
    }
        
    /**
     * New DBTable objects are created, so the rewritten class ids do not change the tables in the
     * query's own FROM list; name and alias are kept as they are.
     */
    private static void addFrom(Query query, ClassInformation ci, SQLStatement sqlStatement){
   	
    	List queryFrom = ((QueryImpl) query).getFrom();
        for (int i = 0; i < queryFrom.size(); i++) {
            DBTable queryTable = (DBTable) queryFrom.get(i);
            String tableAlias = queryTable.getAlias();
            int classid = (queryTable.getClassID());

            /* Set to default as the first table is always
             * the class to query from. For relationship queries, the
             * table with the rel query alias also gets the class id
             * of the queried class.
             */
            if (i == 0) {
                classid = ci.getClassId();
            } else if (((TaQuery)query).isRelQuery()) {
                
                // For a relationship query the rel query alias is expected to be set, since equals
                // is called on it and a null alias would throw.
                String relAlias = query.getRelQueryAdorner().getRelQueryAlias();
                if (relAlias.equals(tableAlias)) {
                    classid = ci.getClassId();
                }
            }
            
            DBTable stmtTable = new DBTable(queryTable.getName(), queryTable
                    .getAlias(), classid);

            sqlStatement.addFrom(stmtTable);
        }
    }

    /**
     * Adds the columns and SQL fields of the class to the statement
     */
    public static void addSQLStatementAttributes(ClassInformation ci, 
            int queryType, SQLStatement sqlSelectStmt,
            TaQuery query,
            boolean isFetchRel) throws PersistenceException, ClassInformationException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addCommonSQLStatementAttributes(ClassInformation ci=" + ci + ", " +
                    "int queryType=" + queryType + ", " +
                    "SQLStatement sqlSelectStmt=" + LogUtils.getSqlLog(sqlSelectStmt) + ")");
        }
        
        // With a query, the table is the one matching both the class id and the alias of the
        // query's first FROM entry; for a fetch-rel build it is the first joined table of the
        // class, falling back to the class's plain lookup; otherwise the plain lookup by class id.
        DBTable dbTable = null;
        
        /*
         * The main from table is listed first in the 'FROM' list.
         */
        if (query != null) {
            // Needs a non-empty FROM list in the query, since get(0) throws on an empty one.
            String mainAlias = ((DBTable)query.getFrom().get(0)).getAlias();
            dbTable = sqlSelectStmt.getFrom(ci.getClassId(), mainAlias);
        } else if(isFetchRel){
            List<DBTable> dbTables = sqlSelectStmt.getFrom();
            for(DBTable dbTableDef : dbTables){
                // The break keeps the first matching joined table, so when a class is joined more
                // than once the earliest entry receives the columns.
                if(dbTableDef.getClassID() == ci.getClassId()
                        && dbTableDef.getType() == DBTable.TABLE_WITH_JOIN){
                    dbTable = dbTableDef;
                    break;
                }
            }
            if(dbTable == null){
                dbTable = sqlSelectStmt.getFrom(ci.getClassId());
            }
        } else {
            
            /*
             * Usually this option is required, that is
             * all fields get added to the main table only
             */
            dbTable = sqlSelectStmt.getFrom(ci.getClassId());
        }
        
        if (queryType == BaseQuery.QUERY_COUNT) {
            sqlSelectStmt.addColumn(dbTable, "I", SQLStatement.COUNT);
            return;
        }
        addCommonCoreAttributes(sqlSelectStmt, dbTable, queryType, isFetchRel);
        
        // OID, DONTLOAD and LOAD_SOME_ATTS stop at the core columns plus any order columns; all
        // other non-count types also select attributes and relationship keys.
        if (queryType != BaseQuery.QUERY_OID && queryType != BaseQuery.QUERY_DONTLOAD && queryType != BaseQuery.QUERY_LOAD_SOME_ATTS) {

            List attributes = ci.getAllAttributeInformations(false, true, false, false);
            // The fourth argument marks these fields as not inherited; the inherited lists below
            // pass true, and the flag is stored in each SqlField.
            addAttributes(attributes, sqlSelectStmt, dbTable, false, isFetchRel);
            
            List inheritedAttributes = ci.getAllInheritedAttribueInformations(true, false, false);
            addAttributes(inheritedAttributes, sqlSelectStmt, dbTable, true, isFetchRel);
            
            addAttributes(ci.getExtensionInformations(false), sqlSelectStmt, dbTable, false, isFetchRel);
            addAttributes(ci.getInheritedExtensionInformations(), sqlSelectStmt, dbTable, true, isFetchRel);
            
            // Relationship key columns come after all attribute columns, so their SqlFields follow
            // the attribute fields in the statement.
            addRelFields(ci, sqlSelectStmt, dbTable, isFetchRel);
        }
        // Runs for every non-count type, including OID types, so sort columns can be added to the
        // select list even when no attributes are selected.
        addOrderFields(ci, queryType, sqlSelectStmt, query, dbTable);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<addCommonSQLStatementAttributes()");
        }
    }

    
    private static void addCommonCoreAttributes(SQLStatement sqlSelectStmt, DBTable dbTable, 
            int queryType, boolean isFetchRel) {

        // Add the classid and indexid by default.
        sqlSelectStmt.addColumn(dbTable, "C");
        // Columns and SqlFields are added in the same order, C, I, FLAGS, on the same alias.
        sqlSelectStmt.addColumn(dbTable, "I");
        sqlSelectStmt.addColumn(dbTable, "FLAGS");

        // Add the class id and index id to the SQL field list by default.
        String alias = dbTable.getAlias();
        sqlSelectStmt.addSqlField(SqlField.createClassIdSqlField(alias, isFetchRel));
        sqlSelectStmt.addSqlField(SqlField.createIndexIdSqlField(alias, isFetchRel));
        // isFetchRel is passed to every field factory, so the fields record whether they were
        // selected for a fetched relationship.
        sqlSelectStmt.addSqlField(SqlField.createFlagsSqlField(alias, isFetchRel));

        /*
         * For these query types PARTITIONID, LASTUPDATEDATE, BOEVERSION, C_OSUSER_UPDATEDBY
         * and I_OSUSER_UPDATEDBY need to be selected as well, plus TransactionID and USER_OP
         * for history tables.
         */
        if (queryType == BaseQuery.QUERY_LOAD || queryType == BaseQuery.QUERY_LOAD_COUNT || 
           (queryType == BaseQuery.QUERY_RECORDSET) || queryType == BaseQuery.QUERY_RECORDSET_COUNT) {
       
            sqlSelectStmt.addColumn(dbTable, "PARTITIONID");
            sqlSelectStmt.addColumn(dbTable, "LASTUPDATEDATE");
            sqlSelectStmt.addColumn(dbTable, "BOEVERSION");
            sqlSelectStmt.addColumn(dbTable, "C_OSUSER_UPDATEDBY");
            sqlSelectStmt.addColumn(dbTable, "I_OSUSER_UPDATEDBY");

            // A history table gets its two extra columns after the five common ones, and their
            // SqlFields likewise follow the five common fields.
            if(dbTable.getType() == DBTable.HISTORY_TABLE){
                sqlSelectStmt.addColumn(dbTable, "TransactionID");
                sqlSelectStmt.addColumn(dbTable, "USER_OP");
            }
            
            sqlSelectStmt.addSqlField(SqlField.createPartitionIDSqlField(alias, isFetchRel));
            sqlSelectStmt.addSqlField(SqlField.createLastUpdateDateSqlField(alias, isFetchRel));
            sqlSelectStmt.addSqlField(SqlField.createBoeVersionSqlField(alias, isFetchRel));
            sqlSelectStmt.addSqlField(SqlField.createC_OSUSER_UPDATED_BYSqlField(alias, isFetchRel));
            sqlSelectStmt.addSqlField(SqlField.createI_OSUSER_UPDATED_BYSqlField(alias, isFetchRel));
            
            if(dbTable.getType() == DBTable.HISTORY_TABLE){
                sqlSelectStmt.addSqlField(SqlField.createTransactionIDSqlField(alias, isFetchRel));
                sqlSelectStmt.addSqlField(SqlField.createUserOpSqlField(alias, isFetchRel));
            }
        }
    }
    
    /**
     * Add the persistent and extension attributes of the class to the query
     */
    private static void addAttributes(List attributes, SQLStatement sqlSelectStmt, 
            DBTable dbTable, boolean inherited, boolean isFetchRel){
        
        // One alias is used for every SqlField, so all attributes are attributed to the same
        // table.
        String alias = dbTable.getAlias();
      
        for (int i = 0; i < attributes.size(); i++) {
            IAttributeInformation attInfo = (IAttributeInformation) attributes.get(i);
            String dbColumnName = null;
            boolean donotadd = false;
            
            // An attribute that is both extension and persistent takes its database name directly,
            // because this branch is tested first; one that is neither is skipped.
            if (attInfo.isExtension()) {
                dbColumnName = attInfo.getDatabaseName();
            }else if (attInfo.isPersistent()) {
                dbColumnName = PersistenceUtils.getColumnName(attInfo);
            }else {
                donotadd = true;
            }
            
            if (!donotadd) {
            	
                // Money is split into two columns below; every other type maps to one column.
                if (attInfo.getType().getType() != TypeInformation.MONEY) {
                    sqlSelectStmt.addColumn(dbTable, dbColumnName);
                    sqlSelectStmt.getMainClassID();
                    
                    // The field carries the attribute's own type, so the value is read back with
                    // that type.
                    SqlField sqlAttribute = 
                    	new SqlField(dbColumnName,
                                  alias,
                                  attInfo.getType(),
                                  attInfo.isExtension(),
                                  inherited,
                                  isFetchRel);
                    
                    sqlSelectStmt.addSqlField(sqlAttribute);
                } else if (attInfo.getType().getType() == TypeInformation.MONEY) {
                    // Money attributes are stored as an amount and a currency column
                    String amountColumnName = dbColumnName + "_MONAMT";
                    // e.g. a money column PRICE selects PRICE_MONAMT and PRICE_MONCUR, each with
                    // its own SqlField.
                    String currencyColumName = dbColumnName + "_MONCUR";
                    
                    sqlSelectStmt.addColumn(dbTable, amountColumnName);
                    sqlSelectStmt.addColumn(dbTable, currencyColumName);
                    
                    // The amount is read as DECIMAL and the currency as a signed long integer,
                    // whatever the attribute's declared type; both keep its extension and
                    // inherited flags.
                    SqlField sqlAttributeAmount = new SqlField(
                            amountColumnName, alias,
                            TypeInformation.DECIMAL_TYPE, attInfo
                                    .isExtension(), inherited, isFetchRel);
                    sqlSelectStmt.addSqlField(sqlAttributeAmount);
                    
                    SqlField sqlAttributeCurrency = new SqlField(
                            currencyColumName, alias,
                            TypeInformation.SIGNEDLONGINTEGER_TYPE, attInfo
                                    .isExtension(), inherited, isFetchRel);
                    sqlSelectStmt.addSqlField(sqlAttributeCurrency);
                }    
            }
        }    
    }
    
    /**
     * Add all the relationship information of the class to the 
     * statement
     */
    private static void addRelFields(ClassInformation ci, SQLStatement sqlSelectStmt, 
            DBTable dbTable, boolean isFetchRel){
    	
    	String alias = dbTable.getAlias();
        
        /*
         * Add the class id and index id columns of the relationships
         * whose columns are held on this class's table.
         */
        List relInfos = ci.getRelInformations();
        for (int i = 0; i < relInfos.size(); i++) {
            RelInformation relInfo = (RelInformation) relInfos.get(i);
            int card = relInfo.getCardinality();
            // One-to-many, many-to-many and the non-FROM side of one-to-one add nothing here.
            if (card == RelInformation.MANY_TO_ONE
                    || (card == RelInformation.ONE_TO_ONE && relInfo.getSide() == RelInformation.FROM)) {
                    
                // The external check only applies to history tables; on a normal table external
                // relationships are selected like any other.
                if (dbTable.getType() == DBTable.HISTORY_TABLE) {
                    
                    /*
                     * External relationships are ignored when making a
                     * query against a db history table.
                     */
                    if (relInfo.isExternal()) {
                        if (LOGGER.isEnabledFor(Level.INFO)) {
                            LOGGER.info("Skipping M:1/1:1 external rel - "
                                    + relInfo.getName() + " for DB history table");
                        }
                        continue;
                    }
                }
                        
                // Each relationship adds a class id and an index id column, with a SqlField per
                // column built from the same column name and relationship.
                sqlSelectStmt.addColumn(dbTable, RelUtils.getClassIdColumn(relInfo));
                sqlSelectStmt.addColumn(dbTable, RelUtils.getIndexIdColumn(relInfo));
                
                SqlField relClassSqlAttribute = SqlField.createRelSqlField(RelUtils.getClassIdColumn(relInfo), alias, relInfo, isFetchRel);
                SqlField relIntClassAttribute = SqlField.createRelSqlField(RelUtils.getIndexIdColumn(relInfo), alias, relInfo, isFetchRel);
                        
                sqlSelectStmt.addSqlField(relClassSqlAttribute);
                sqlSelectStmt.addSqlField(relIntClassAttribute);
                    
                // History tables also select the old class id and old index id columns, giving
                // four columns and four fields per relationship.
                if (dbTable.getType() == DBTable.HISTORY_TABLE) {
                    sqlSelectStmt.addColumn(dbTable, RelUtils.getOldClassIdColumn(relInfo));
                    sqlSelectStmt.addColumn(dbTable, RelUtils.getOldIndexIdColumn(relInfo));
                    
                    SqlField relOldClassSqlAttribute = SqlField.createRelSqlField(
                            RelUtils.getOldClassIdColumn(relInfo), alias, relInfo, isFetchRel);
                    SqlField relOldIntClassAttribute = SqlField.createRelSqlField(
                            RelUtils.getOldIndexIdColumn(relInfo), alias, relInfo, isFetchRel);
                    
                    sqlSelectStmt.addSqlField(relOldClassSqlAttribute);
                    sqlSelectStmt.addSqlField(relOldIntClassAttribute);
                }
            }
        } 
    }
    
    /**
     * Adds the order by fields of the query to the statement
     */
    private static void addOrderFields(ClassInformation ci, int queryType, SQLStatement sqlSelectStmt, Query query, DBTable dbTable){
    	// For each query order field this may add a column, depending on query type and alias, and
    	// always adds one SqlField; with no query only the history ordering applies.
    	String alias = dbTable.getAlias();
    	
        if (query != null) {
        	
            List orderFields = ((QueryImpl) query).getOrderFields();
            
            // Orders should be added here.  They are always
            // added after the select statement and any other
            // required column names.
            for (int i = 0; i < orderFields.size(); i++) {
                
                QueryOrder qryOrder = (QueryOrder) orderFields.get(i);
                StringBuffer orderField = new StringBuffer(qryOrder.getColumnName());
                SqlField sqlField;
                String orderAlias = qryOrder.getTableAlias();
        
                // Without a table alias, columns are only added for OID, DONTLOAD and
                // LOAD_SOME_ATTS; for other types only the SqlField below is added.
                if (orderAlias == null) {
                    if (queryType == BaseQuery.QUERY_OID ||
                    		queryType == BaseQuery.QUERY_DONTLOAD ||
                    		queryType == BaseQuery.QUERY_LOAD_SOME_ATTS) {
                        
                        /*
                         * Check to see if the orderBy clause refers to a column
                         * already selected from the main table. If so, do not add it
                         * as we will get an ambiguous column name error.
                         */
                        int aliasAlreadyAttachedEnd = orderField.indexOf(".");
                        String orderFieldName = null;
                        String orderFieldAlias = null;
                        // e.g. "p.name" gives name NAME and alias "p", while "name" gives NAME
                        // with no alias.
                        if (aliasAlreadyAttachedEnd == -1) {
                        	orderFieldName = orderField.toString().toUpperCase();
                        }else {
                            orderFieldName = orderField.substring(aliasAlreadyAttachedEnd + 1)
                                    .toUpperCase();
                            orderFieldAlias = orderField.substring(0, aliasAlreadyAttachedEnd);
                        }
                        
                        boolean addedAlready = false;
                        
                        // The name check ignores case through toUpperCase, but the alias must
                        // equal the first FROM alias exactly.
                        if ((orderFieldName.equals("C") || orderFieldName.equals("I") 
                        		|| orderFieldName.equals("FLAGS"))
                                && (orderFieldAlias == null || orderFieldAlias.length() == 0 
                                		|| orderFieldAlias.equals(((DBTable) query.getFrom().get(0)).getAlias()))) {
                        	addedAlready = true;
                        }
                        
                        if (!addedAlready) {
                        	
                        	/*
                        	 * orderFieldAlias != null indicates we are ordering by an 
                        	 * attribute of a related class.
                        	 */
                        	if (orderFieldAlias != null) {
                        		// With an alias in the text, the whole qualified text is added
                        		// with no table, while a bare name is tied to the main table.
                        		sqlSelectStmt.addColumn(null, orderField.toString());
                        	}else {
                        		sqlSelectStmt.addColumn(dbTable, orderField.toString());
                        	}
                        }
                    }
                }else {
                    DBTable mainTable = (DBTable) query.getFrom().get(0);
                    
                    // Unlike the unaliased branch, the alias comparison here ignores case.
                    boolean isOrderOnMainTable = orderAlias.equalsIgnoreCase(mainTable.getAlias());

                    if (queryType == BaseQuery.QUERY_OID 
                    	|| queryType == BaseQuery.QUERY_DONTLOAD) {
                        
                        boolean alreadyAdded = false;
                        if (isOrderOnMainTable) {
                            String orderFieldText = orderField.toString();
                            if (orderFieldText.equals("C") || orderFieldText.equals("I") || orderFieldText.equals("FLAGS")) {
                                alreadyAdded = true;
                            }
                        }
                        
                        if (!alreadyAdded) {
                            sqlSelectStmt.addColumn(null, orderAlias + "."
                            + orderField);
                        }
                    } else if (queryType == BaseQuery.QUERY_LOAD && !isOrderOnMainTable) {
                        sqlSelectStmt.addColumn(null, orderAlias + "."
                                + orderField);
                    }
                    
                    // The order text becomes alias.column, e.g. "r" and NAME give "r.NAME", and
                    // the SqlField below is built from that qualified text.
                    StringBuffer orderFieldPrependAlias = new StringBuffer(orderAlias);
                    orderFieldPrependAlias.append(".").append(orderField);
                    orderField = orderFieldPrependAlias;
                }
                
                // The SqlField uses the main table alias even when the order column belongs to
                // another table.
                sqlField = 
                	SqlField.createSqlField(ci, alias , orderField.toString(), query, false);
               
                sqlSelectStmt.addSqlField(sqlField);
        
            }
        }
        
    	// Any statement on a history table is ordered by LASTUPDATEDATE, including one built
    	// without a query.
    	if (dbTable.getType() == DBTable.HISTORY_TABLE) {
    		sqlSelectStmt.addOrder("LASTUPDATEDATE");
        }    	
    }

    /**
     * Defaults isFetchRel to false, so fields are tied to the plain class table rather than a
     * joined one.
     */
    public static void addSQLStatementAttributes(ClassInformation ci, int queryType,
            SQLStatement sqlStatement, TaQuery query) {
        addSQLStatementAttributes(ci, queryType, sqlStatement, query, false);
    }

    /**
     * Query if a relationship is empty
     */
    public static boolean isEmptyRel(TaRel taRel) throws PersistenceException {
        // Builds a check-for-empty SELECT for the relationship's database type, runs it at once
        // through the persistence service of the relationship's class, and reports empty when no
        // row comes back.
        RelInformation relInfo = taRel.getRelInformation();
        SQLStatement sqlSelectStmt = new SQLStatement(SQLStatement.SELECT, PersistenceUtils.getDatabaseType(relInfo.getClassId()));
        sqlSelectStmt.setCheckForEmpty(true);
        TaBusinessEntity ownerBo = taRel.getOwnerBoImpl();
        Oid oid = ownerBo.getOid();
        int cardinality = relInfo.getCardinality();
        // One-to-many: the other class's table is searched for rows whose key columns hold the
        // owner's oid, e.g. owner class 7, index 100 gives criteria "7" and "100".
        if (cardinality == RelInformation.ONE_TO_MANY) {
        	
            DBTable dbTable = new DBTable(relInfo.getOtherSideClassId());
            sqlSelectStmt.addFrom(dbTable);
            sqlSelectStmt.addWhere(new Criterion(dbTable, RelUtils.getClassIdColumn(relInfo), String.valueOf(oid.getClassId())));
            sqlSelectStmt.addWhere(new Criterion(dbTable, RelUtils.getIndexIdColumn(relInfo), String.valueOf(oid.getIndexId())));
        }else if (cardinality == RelInformation.MANY_TO_MANY) {
        	
            // Many-to-many: the criteria compare the link table's this-side key columns with the
            // owner's class id and index id.
            String dbName = RelUtils.getMMTableName(relInfo, false);
            DBTable relTable = new DBTable(dbName);
            String sideClassId = RelUtils.getMMThisSideClassIdColumn(relInfo);
            String sideIndexId = RelUtils.getMMThisSideIndexIdColumn(relInfo);
            sqlSelectStmt.addWhere(new Criterion(relTable, sideClassId, String.valueOf(oid.getClassId())));
            sqlSelectStmt.addWhere(new Criterion(relTable, sideIndexId, String.valueOf(oid.getIndexId())));
        }else if (cardinality == RelInformation.ONE_TO_ONE ||
                  cardinality == RelInformation.MANY_TO_ONE) {
        	
            // One-to-one and many-to-one: only the relationship class's table is added to FROM.
            DBTable dbTable = new DBTable(relInfo.getClassId());
            sqlSelectStmt.addFrom(dbTable);
        }
        
        SqlResultSet resultSet = QueryHelper.executeQuery(Ta.getClassInformationManagerImpl().getPersistenceService(relInfo.getClassId()), sqlSelectStmt.getSql());
        // A result of size 0 returns true; one or more rows return false.
        return !(resultSet.size() > 0);
    }
}
