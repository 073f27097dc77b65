package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.BaseQuery;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.RelQueryAdorner;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * An instance of an un-executed query on a persistent store.
 * 
 */
public interface Query<T extends TaBusinessEntity> extends BaseQuery {
    /**
     * The standard log4j logger object for this class.
     */
    public static final Logger logger = Logger.getLogger(LogUtils.loggerName(Query.class.getName()));
    
    /** The comma char. */
    static final char COMMA = ',';
    
    /** The equals operator. */
    public static final int EQUAL = 0;

    /** The like operator. */
    public static final int LIKE = 1;

    /** The greater operator. */
    public static final int GREATER = 2;

    /** The less operator. */
    public static final int LESS = 3;

    /** The greater or equal operator. */
    public static final int GREATER_OR_EQUAL = 4;

    /** The less or equal operator. */
    public static final int LESS_OR_EQUAL = 5;

    /** The not equal operator. */
    public static final int NOT_EQUAL = 6;

    /** The not like operator. */
    static final int NOT_LIKE = 7;
    
    /** The and boolean operator. */
    public static final int AND = 0;

    /** The or boolean operator. */
    public static final int OR = 1;

    /** The eqv boolean operator. */
    public static final int EQV = 2;

    /** The xor boolean operator. */
    public static final int XOR = 3;
    
    /** This segment does not have parenthesis (begin nor end) within a where clause. */
    public static final int NO_PAR = 0;

    /** This segment has a beginning parenthesis within a where clause. */
    public static final int BEG_PAR = 1;

    /** This segment has an ending parenthesis within a where clause. */
    public static final int END_PAR = 2;

    /**
     * Adds a class and alias that will be added to the from clause for this query.
     * 
     * @param classId The class id to add.
     * @param alias The alias for the class id to add.
     */
    public abstract void addFrom(int classId, String alias);


    /**
     * Adds a table and alias that will be added to the from clause for this query.
     * 
     * @param table the table to add
     * @param alias for the table added to the from clause
     */
    public abstract void addFrom(String table, String alias);

    /**
     * Adds the table of a relationship and an alias that will be added to the from clause for this query.
     * 
     * @param relInformation The relationship information describing the relationship whose table
     *        and table alias is being added.
     * @param tableAlias The alias for the table.
     * @throws PersistenceException  if error occurs
     * @throws ClassInformationException  if error occurs
     */
    public abstract void addFrom(RelInformation relInformation, String tableAlias)
            throws PersistenceException, ClassInformationException;

    /**
     * Returns the date format string for the current database.
     * 
     * @return the date format string for the current database
     * @throws PersistenceException if no valid database is found
     */
    public abstract String getDBDate() throws PersistenceException;

    /**
     *  <p>To be used with discretion!</p>
     *  <p>Returns a database string containing the given date and time, built using
     *  the given date format variant, in the notation of the current database.</p>
     *      
     *  @param dateTime the date and time to format
     *  @param dateFormatVariant the date format variant to use
     *  @return a database string containing a date and time using the correct notation
     *          for the database information.
     *  @throws PersistenceException if error occurs
     */       
   public abstract String getDBDate(DateTime dateTime, int dateFormatVariant) throws PersistenceException;   

   /**
    * @see Query#addJoin(String, String, int)
    * @param leftField Sql expression for the left hand field.
    * @param rightField Sql expression for the right hand field.
    */
   public abstract void addJoin(String leftField, String rightField);

    /**
     * Adds an explicit join to this query. A join is a relationship between two or more fields in
     * two tables. <br>
     * The left and right hand expressions must be qualified references on the same types (dates
     * with dates, strings with strings). The reference must be qualified with the table alias (as
     * specified in the addFrom call). For example:
     * 
     * <pre>
     * RelInformation rel1, rel2;
     * 
     * query.addFrom( rel1, &quot;a&quot; );
     * query.addFrom( rel2, &quot;l&quot; );
     * 
     * query.addJoin( &quot;a.ClientIdentifier&quot;, &quot;l.ClientIdentifier&quot; );
     * </pre>
     * 
     * To find aliases, use the Query.getFrom() method.
     * 
     * @param leftField Sql expression for the left hand field.
     * @param rightField Sql expression for the right hand field.
     * @param joinType The type of join.
     */
    public abstract void addJoin(String leftField, String rightField, int joinType);

    /**
     * Returns the list of explicit join fields for this query.
     * 
     * @see Query#addJoin(String, String, int)
     * @return List The list of explicit join fields for this query.
     */
    public abstract List getJoinFields();
    
    /**
     * Does the query have an order by clause specified?
	 * 
     * @return true, if the query has an order by clause, otherwise false.
     */
    public abstract boolean hasOrder();

    /**
     * @see com.brivelio.ta.persistence.resources.BaseQuery#setRestrictInheritance(boolean)
     * @param restrictInheritance
     */
    public abstract void setRestrictInheritance(boolean restrictInheritance);
 
    /**
     * @see com.brivelio.ta.persistence.resources.BaseQuery#getRestrictInheritance()
     * @return boolean
     */
    public abstract boolean getRestrictInheritance();

    /**
     * Returns this query as a string.
     * 
     * @return String The string representation of this query.
     */
    public abstract String toString();

    /**
     * Adds the relationship to the query using an explicit join.
     * 
     * @param left_array_attribute The left hand array attribute or the table.attribute reference
     *        for the array.
     * @param relationship The relationship to join with.
     * @param right_array_attribute The right hand array attribute or the table.attribute
     *        reference for the array.
     * @throws TaException if error encountered
     */
    public abstract void addRelJoin(String left_array_attribute, RelInformation relationship,
            String right_array_attribute) throws TaException;

    /**
     * Adds the relationship, looked up by the left hand class id and relationship name, to the
     * query using an explicit join. The relationship names must be unique and meaningful for
     * this version of the method.
     * 
     * @param left_array_attribute The left hand array attribute or the table_alias.attribute
     *        reference for the array.
     * @param left_class_id The left hand class id.
     * @param relationship_name The relationship name to join with.
     * @param right_array_attribute The right hand array attribute or the table_alias.attribute
     *        reference for the array.
     * @throws TaException if error encountered
     */
    public abstract void addRelJoin(String left_array_attribute, int left_class_id, String relationship_name,
            String right_array_attribute) throws TaException;

    /**
     * Returns the relationship adorner (mapping tables to relationships) for the RelQueryAdorner
     * process.
     * 
     * @return the relationship adorner (mapping tables to relationships) for the RelQueryAdorner
     *         process.
     */
    public abstract RelQueryAdorner getRelQueryAdorner();


    /**
     * Returns the table list for this query.
     *  
	 * @return The table list for this query.
	 */
	List getFrom();

    /**
     * Allows for the chaining of Queries to make a UnionAllQuery.
     *
     * @param	query	The query to union with this one.
     *
     * @return the union all query built from this query and the passed in query
     */
    public <U extends T> UnionAllQuery<T> createUnionAll(Query<U> query);

    /**
     * Allows for the chaining of Queries to make a UnionAllQuery. The map string
     * allows for renaming of the columns/attributes. 
     *
     * @param mapString the map string
     * @param query the query to union with this one
     * @return the union all query built from this query and the passed in query
	 */
    public <U extends T> UnionAllQuery<T> createUnionAll(String mapString, Query<U> query);
    /**
     * Returns the where clause for this query.
     * 
     * @return String The where clause for this query.
     */
    public abstract String getWhere();

    /**
     * This method gives the caller the ability to add one or more SQL 'where' clauses to the query.
     * Calling this method will add the specified field to the query, using the specified operator
     * comparing it to the specified value. This addWhere statement will directly add the supplied value
     * to the sql string. Therefore, this call has the potential for SQL injection attacks. Setting the
     * boolean value to 'true' adds an 'and' clause; setting it to 'false' adds an 'or' clause.
     * 
     * @param leftField String
     * @param sqlOperator int
     * @param rightField String
     * @param bAnd boolean
     */
    public abstract void addWhere(String leftField, int sqlOperator, String rightField, boolean bAnd);

    /**
     * Adds the table to the query.
     * @param tblName		String	The name of the table to join in the query.
     */
    public abstract void addFrom(String tblName);

    /**
     * Allows for the prefetching of the relationships that were passed into the call.
     * 
     * @param relationshipNames The relationship names.
     */
    public abstract void fetchRel(String... relationshipNames);

   /**
    * Allows for the prefetching of the relationship specified by relName, using the given alias.
    * 
    * @param relName The relationship name to prefetch.
    * @param alias The alias name for the relationship.
    */
    public abstract void fetchRel(String relName, String alias);

   /**
     * Does the query use fetchRel in order to preload the client side cache with data objects?
     * 
     * @return boolean True if the query uses fetchRel, false otherwise.
     */
    public abstract boolean isFetchRel();

    /**
     * <p>Sets this query to ignore all partition restrictions.</p>
     * 
     * @param ignorePartition true to ignore partition security, false for normal security
     */
    public abstract void setIgnorePartition(boolean ignorePartition);
    
    /**
     * <p>Returns true if this query has 'ignore partition' set.</p>
     * 
     * 
     * @return true if all partition security checking are to be ignored
     */
    public abstract boolean getIgnorePartition();
}
