package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Combines a list of compatible queries into a UNION ALL and builds the
 * sql for it for a given database type.
 */
public class UnionAllQueryImpl<T extends TaBusinessEntity> extends BaseQueryImpl implements UnionAllQuery<T>
{
  /**
   * Stays -1 until the first query is added; every later query's main class must be in
   * allowedClasses.
   */
  private int mainClassId = -1;
  private final List<Integer> allowedClasses = Lists.newArrayList();
  private final List<Query<T>> queries = Lists.newArrayList();
  /**
   * Default alias for the outer select that wraps the union.
   */
  private final static String OUTERUNION = "OUTERUNION";
  private String mainAlias = null;
  private boolean outerDistinct = false;
  private DuplicatesMap duplicatesMap = null;
  private boolean countOnly = false;
  private boolean distinct = false;
  private boolean readObjects = false;
  private boolean restrictInheritance = false;
  private boolean overwriteExistingObjects = false;

  /**
   * Creates a union of the two queries using the default alias.
   */
  UnionAllQueryImpl(Query<T> query1, Query<T> query2)
  {
    this(query1, query2, OUTERUNION);
  }

  /**
   * Flags copied from query1 in addQuery are set on both queries, then the overwrite flag from
   * query2 replaces it for the union and both queries.
   */
  UnionAllQueryImpl(Query<T> query1, Query<T> query2, String alias)
  {
    addQuery(query1);
    addQuery(query2);

    // copy the overwrite flags from the second query into this Union
    setOverwriteExistingObjects(query2.getOverwriteExistingObjects());
    // Upper-cased here, but the list constructor stores its alias unchanged.
    mainAlias = alias.toUpperCase();
  }
  
  /**
   * An empty list leaves mainClassId at -1 and every flag false.
   */
  public UnionAllQueryImpl(String mainAlias, List<Query<T>> queries)
  {
    this.mainAlias = mainAlias;

    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> queryToAdd = queries.get(i);
      addQuery(queryToAdd);
    }
  }

  public void addQuery(Query<T> query)
  {
    // The first query defines the union's class and flags, which later queries are checked
    // against.
    if (queries.size() == 0)
    {
      // if first query - copy the primary constraints from this query to this Union.
      mainClassId = query.getMainClassID();
      allowedClasses.add(mainClassId);

      if (!query.getRestrictInheritance())
      {
        allowedClasses.addAll(ClassInformationManagerImpl.instance().getClassInformation(mainClassId).getAllDerived());
      }

      // The main class is added twice, which contains does not mind.
      allowedClasses.add(mainClassId);

      // These setters run before the query joins the list, so they only set the union's own
      // fields; setCountOnly also sets readObjects to its opposite until setReadObjects overwrites
      // it.
      setCountOnly(query.getCountOnly());
      setDistinctQuery(query.getDistinctQuery());
      setOverwriteExistingObjects(query.getOverwriteExistingObjects());
      setReadObjects(query.getReadObjects());
      setRestrictInheritance(query.getRestrictInheritance());
      // The duplicateMap can only be passed in from a Query, so here we grab it. Note all queries inside the Union
      // *SHOULD* have the same duplicateMap.
      duplicatesMap = query.getDuplicatesMap();
      queries.add(query);
    }
    else
    {
      // For all other queries make sure its primary constraints are compatible.
      validateQuery(query);
      // hook up the queries to the duplicateMap, that was previously passed into the previous Query (that was added
      // to the Union)
      ((TaQuery)query).setDuplicatesMap(duplicatesMap);
      // Added only after validation passes, so an incompatible query throws and leaves the union
      // unchanged.
      queries.add(query);
    }
  }

  /**
   * Ensures that all the queries are compatible
   * @throws RuntimeException
   */
  public void validateQuery() throws RuntimeException
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<?> query = queries.get(i);
      validateQuery(query);
    }
  }

  /**
   * Ensure the this query is compatible with this union
   * @param query
   * @throws UnionQueryIncompatibleException
   */
  private void validateQuery(Query<?> query)
      throws UnionQueryIncompatibleException
  {
    Integer queryClassId = query.getMainClassID();

    if (!allowedClasses.contains(queryClassId))
    {
      throw new UnionQueryIncompatibleException(new LocalizedMessage("INCOMPATIBLE_CLASS_IDS_VALUES"));
    }

    if (getCountOnly() != query.getCountOnly())
    {
      throw new UnionQueryIncompatibleException(new LocalizedMessage("INCOMPATIBLE_COUNT_ONLY_VALUES"));
    }

    if (getDistinctQuery() != query.getDistinctQuery())
    {
      throw new UnionQueryIncompatibleException(new LocalizedMessage("INCOMPATIBLE_DISTINCT_VALUES"));
    }

    if (getOverwriteExistingObjects() != query.getOverwriteExistingObjects())
    {
      throw new UnionQueryIncompatibleException(new LocalizedMessage("INCOMPATIBLE_OVERWRITE_VALUES"));
    }

    if (getReadObjects() != query.getReadObjects())
    {
      throw new UnionQueryIncompatibleException(new LocalizedMessage("INCOMPATIBLE_READ_OBJECTS_VALUES"));
    }

    if (getRestrictInheritance() != query.getRestrictInheritance())
    {
      throw new UnionQueryIncompatibleException(new LocalizedMessage("INCOMPATIBLE_RESTRICT_INHERITANCE_VALUES"));
    }
  }

  /**
   * Set the query to return a count value
   */
  public void setCountOnly(boolean countOnly)
  {
    // Count-only and reading objects are exclusive, so enabling one disables the other here,
    // though setReadObjects does not do the reverse.
    this.countOnly = countOnly;
    this.readObjects = !countOnly;

    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.setCountOnly(countOnly);
    }
  }

  /**
   * Is this query count only.
   */
  public boolean getCountOnly()
  {
    return countOnly;
  }

  /**
   * Get the main class id
   */
  public int getMainClassID()
  {
    return mainClassId;
  }

  /**
   * Is this a distinct query.
   */
  public boolean getDistinctQuery()
  {
    return distinct;
  }

  /**
   * Set the query on distinct.
   */
  public void setDistinctQuery(boolean distinct)
  {
    this.distinct = distinct;

    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.setDistinctQuery(distinct);
    }
  }

  /**
   * Are we reading objects?
   */
  public boolean getReadObjects()
  {
    return readObjects;
  }

  /**
   * Set the query to read objects.
   */
  public void setReadObjects(boolean readObjects)
  {
    this.readObjects = readObjects;

    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.setReadObjects(readObjects);
    }
  }

  /**
   * Are we restricting objects to just those in this class and not any derived objects.
   */
  public boolean getRestrictInheritance()
  {
    return restrictInheritance;
  }

  /**
   * Set the query to return only those in this class and not derived objects.
   */
  public void setRestrictInheritance(boolean flag)
  {
    restrictInheritance = flag;

    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.setRestrictInheritance(flag);
    }
  }

  /**
   * Get the overwrite existing flag
   */
  public boolean getOverwriteExistingObjects()
  {
    return overwriteExistingObjects;
  }

  /**
   * Set the overwrite existing objects flag.
   */
  public void setOverwriteExistingObjects(boolean flag)
  {
    this.overwriteExistingObjects = flag;

    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.setOverwriteExistingObjects(flag);
    }
  }

  /***************************************************************************
   * Get the sql statements for this select
   **************************************************************************/

  /**
   * Set the outer distinct value.
   */
  public void setOuterDistinct(boolean outerDistinct)
  {
    this.outerDistinct = outerDistinct;
  }

  /**
   * Get the outer distinct value.
   */
  public boolean getOuterDistinct()
  {
    return outerDistinct;
  }

  /**
   * Get the sql for this query for the given DBType
   * @param dbType
   * @return
   */
  public ISqlFragmentContainer getSql(int dbType)
  {
    SimpleSql simpleSql = new SimpleSql();
    List<SQL> totalSqlStatements = Lists.newArrayList();

    if (getCountOnly())
    {
      for (int i = 0; i < queries.size(); ++i)
      {
        // Every query must be a QueryImpl; any other Query type throws ClassCastException here.
        QueryImpl<T> query = (QueryImpl<T>) queries.get(i);
        SQLCountStatementCollection sqlCountStatementCollection = query.getSQLCountStatementCollection(dbType);
        totalSqlStatements.add(sqlCountStatementCollection);
      }
      // Count mode adds up the per-query counts instead of using a UNION, and applies no ORDER BY.
      SQLSumStatement sqlSumStatement = new SQLSumStatement(totalSqlStatements, outerDistinct);
      simpleSql.append(sqlSumStatement.getSql());
    }
    else
    {
      for (int i = 0; i < queries.size(); ++i)
      {
        QueryImpl<T> query = (QueryImpl<T>) queries.get(i);
        SQLUnionStatement sqlUnionStatement = query.getSQLUnionStatement("NO_IDENTIFIER", dbType);
        totalSqlStatements.add(sqlUnionStatement);
      }

      SQLUnionCollectionStatement sqlUnionCollectionSql = new SQLUnionCollectionStatement(mainAlias, totalSqlStatements, outerDistinct, SQLConstants.SQLUnionType.UNION_ALL);
      simpleSql.append(sqlUnionCollectionSql.getSql());

      // need to add the order
      // Note the order by will contain the correct column additions from the union
      if (hasOrder())
      {
        simpleSql.append(" ORDER BY ");
        simpleSql.append(getOrder());
      }
    }

    return simpleSql;
  }

  /**
   * Get the query info
   * @return
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("UnionQuery ");

    for (int i = 0; i < queries.size(); ++i)
    {
      QueryImpl<T> queryImpl = (QueryImpl<T>) queries.get(i);
      sb.append(TextUtils.LS);
      sb.append("Query " + i + ": " + queryImpl.getQueryInfo());
    }

    sb.append(", orderBy " + getOrder());
    sb.append(", outerDistinct " + getOuterDistinct());
    sb.append(TextUtils.LS);

    return sb.toString();
  }

  // TODO all these addWhere methods are duplications - make a common base class which does the calls to individual
  // Queries and re-use for Union
  public void addWhere(String where, DateTime date) throws PersistenceException
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(where, date);
    }
  }


  public void addWhere(String where, DateTime date, int precision)
      throws PersistenceException
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(where, date, precision);
    }
  }


  public void addWhere(String where)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(where);
    }
  }


  public void addWhere(String where, Date date) throws PersistenceException
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      // A plain Date uses precision 5 by default.
      query.addWhere(where, new DateTime(date), DateTime.DATE);
    }
  }


  public void addWhere(String where, Date date, int precision)
      throws PersistenceException
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(where, new DateTime(date), precision);
    }
  }


  /*************************************************************************
   * Adds a simple condition to the WHERE constraints of every query in
   * this union.
   * 
   * @param field
   *          the name of the field to test
   * @param operation
   *          the operation to apply
   * @param value
   *          the value to match
   **************************************************************************/
  public void addWhere(String field, int operation, String value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }


  public void addWhere(String field, int operation, DateTime value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      // Builds a "%D" placeholder string so the DateTime is bound through the string-and-date
      // overload.
      query.addWhere(field + " " + QueryImpl.getOperation(operation) + " " + "%D" + " ", value);
    }
  }


  public void addWhere(String field, int operation, DateTime value,
      int precision)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field + " " + QueryImpl.getOperation(operation) + " " + "%D" + " ", value, precision);
    }
  }


  public void addWhere(String field, int operation, Long value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }


  public void addWhere(String field, int operation, Integer value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }


  public void addWhere(String field, int operation, Short value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }

  public void addWhere(String field, int operation, BigDecimal value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }

  public void addWhere(String field, int operation, Money value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }

  public void addWhere(String field, int operation, Double value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }

  public <E extends TaEnumType> void addWhere(String field, int operation, TaEnum<E> value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }


  public void addWhere(String field, int operation, Boolean value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }


  /**
   * Adds a condition with an untyped value to every query in this union.
   */
  public void addWhere(String field, int operation, Object value)
  {
    for (int i = 0; i < queries.size(); ++i)
    {
      Query<T> query = queries.get(i);
      query.addWhere(field, operation, value);
    }
  }

  public DuplicatesMap getDuplicatesMap()
  {
    return duplicatesMap;
  }

  public List<Query<T>> getQueries()
  {
    return queries;
  }

  public String getMainAlias()
  {
    return mainAlias;
  }
}
