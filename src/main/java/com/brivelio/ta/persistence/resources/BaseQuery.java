package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.util.DateTime;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The base query class for building SQL queries. It contains information for an order by
 * statement, its's type (load, no load, count, load count), and whether or not to read
 * or overwrite any objects that are found by the query.
 */
public interface BaseQuery {

    /**
     * The QUERY_ constants are query-type codes returned by getQueryType; they must stay
     * distinct.
     */
    final static int QUERY_COUNT = 1;
    final static int QUERY_DONTLOAD = 2;
    final static int QUERY_LOAD = 3;
    final static int QUERY_OID = 4;
    final static int QUERY_LOAD_SOME_ATTS = 5;
    final static int QUERY_LOAD_COUNT = 6;
    int QUERY_RECORDSET = 7;
    int QUERY_RECORDSET_COUNT = 8;

    /**
     * Marker in a where fragment that is replaced by a bind "?" for the date parameter.
     */
    final static String DATE_PLACEHOLDER = "%D";
    /**
     * The only sort directions that addOrder accepts; any other value drops the order silently.
     */
    final static int ASC = 0;
    final static int DESC = 1;

    void setReadObjects(boolean b);

    boolean getReadObjects();

    void setCountOnly(boolean b);

    boolean getCountOnly();

    void setDistinctQuery(boolean b);

    boolean getDistinctQuery();

    void setOverwriteExistingObjects(boolean b);

    boolean getOverwriteExistingObjects();

    void setRestrictInheritance(boolean b);

    boolean getRestrictInheritance();

    int getQueryType();

    void setResultCount(int c);

    int getResultCount();

    void addOrder(String order);

    void addOrder(String order, int op);

    void addOrder(String pString, String pString1, int pI);

    void addOrder(String alias, String order);

    boolean hasOrder();

    String getOrder();

    List getOrderFields();

    boolean hasWhere();

    /**
     * Please never use this method!
     * @deprecated
     * @param where
     */
    @Deprecated
    void addWhere(String where);

    void addWhere(String col, DateTime d) throws PersistenceException;

    void addWhere(String where, DateTime d, int dateOption) throws PersistenceException;

    void addWhere(String where, Date d) throws PersistenceException;

    void addWhere(String where, Date d, int dateOption) throws PersistenceException;

    /**
     * The op argument indexes BaseQueryImpl's operator table: 0 "=", 1 LIKE, 2 ">", 3 "<", 4 ">=",
     * 5 "<=", 6 "!=", 7 NOT LIKE.
     */
    void addWhere(String col, int op, String v);

    void addWhere(String col, int op, DateTime d);

    void addWhere(String col, int op, DateTime d, int dateOption);

    void addWhere(String col, int op, Long l);

    void addWhere(String col, int op, Integer i);

    void addWhere(String col, int op, Short s);

    void addWhere(String col, int op, BigDecimal bd);

    void addWhere(String col, int op, Money m);

    void addWhere(String col, int op, Double m);

    <E extends TaEnumType> void addWhere(String where, int op, TaEnum<E> value);

    void addWhere(String col, int op, Boolean s);

    void addWhere(String col, int op, Object v);

    DuplicatesMap getDuplicatesMap();

    int getMainClassID();

    /**
     * Sets both count and read flags, which getQueryType maps to QUERY_LOAD_COUNT.
     */
    void setLoadAndCountMode();

    ISqlFragmentContainer getSql(int dbType);

    ISqlFragmentContainer getEmptyCheckSql(int dbType);

}
