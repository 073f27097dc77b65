/*
 * Represents one node of a generated query's condition tree, in one of three shapes: a composite
 * that joins two child criteria with Query.AND, a comparison of one table column against a value,
 * or a join that compares a column of one table with a column of another using Query.EQUAL. The
 * join and criterion flags record which shape a constructor built, and each getter returns the
 * matching fields while logging them at INFO. Date criteria store their value as a
 * QueryImpl.QueryDate carrying a precision, so the value may be a String, a QueryDate or null.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Used as a part of the generated query
 */
class Criterion {
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Criterion.class.getName()));  
  
  private Criterion criterion1;
  private Criterion criterion2;
  private DBTable table1;
  private DBTable table2;
  private String column1;
  private String column2;
  private Object value;

  /**
   * Every constructor overwrites this, so the -1 start value never remains after construction.
   */
  private int op = -1;
  /**
   * With criterion, this tells the shapes apart: both false means a column-value comparison.
   */
  private boolean join = false;
  private boolean criterion = false;

  /**
   * The table, column and value fields stay null for this shape; the child criteria are stored
   * without any null check.
   */
  Criterion(Criterion criterion1, Criterion criterion2) {
	  if(LOGGER.isEnabledFor(Level.INFO))
		  LOGGER.info(">>Criterion(Criterion criterion1=" + criterion1 + ",Criterion criterion2=" + criterion2 + ")");

	  criterion = true;
    op = Query.AND;
    this.criterion1 = criterion1;
    this.criterion2 = criterion2;
  }

  /**
   * Delegates with Query.EQUAL as the default operator.
   */
  Criterion(DBTable table, String column, Object value) {
    this(table, column, value, Query.EQUAL);
  }

  Criterion(DBTable table, String column, Object value, int op) {
	  if(LOGGER.isEnabledFor(Level.INFO))
		  LOGGER.info(">>Criterion(DBTable table=" + table  + ",String column=" + column  + ",Object value=" + value   + ",int op=" + op + ")");
	  		  
    criterion = false;
    join = false;
    table1 = table;
    column1 = column;
    //If the value is not a String convert it to a String.
    this.value = value == null ? null : String.valueOf(value);
    this.op = op;
  }

  /**
   * A join keeps value null and always compares with Query.EQUAL.
   */
  Criterion(DBTable table1, String column1, DBTable table2, String column2) {
	  if(LOGGER.isEnabledFor(Level.INFO))
		  LOGGER.info(">>Criterion(DBTable table1=" + table1  + ",String column1=" + column1  + ",DBTable table2=" + table2   + ",String column2=" + column2 + ")");
	  
    this.table1 = table1;
    this.column1 = column1;
    this.table2 = table2;
    this.column2 = column2;
    this.op = Query.EQUAL;
    join = true;
    criterion = false;
  }

  Criterion(DBTable table, String column, DateTime date) {
    // Defaults the precision to DateTime.DATE.
    this(table, column, date, DateTime.DATE);
  }
 
  Criterion(DBTable table, String column, DateTime date,int datePrecision) {
	  if(LOGGER.isEnabledFor(Level.INFO))
		  LOGGER.info(">>Criterion(DBTable table1=" + table  + ",String column1=" + column  + ",DateTime date=" + date   + ",int datePrecision=" + datePrecision + ")");
	  
	  this.table1 = table;
	  this.column1 = column;
	  this.op = Query.EQUAL;
	  join = false;
	  criterion = false;
	  // Unlike the value constructor, this keeps a QueryDate object rather than a String form.
	  value = new QueryImpl.QueryDate(date, datePrecision);

  }
  
  Criterion(DBTable table, String column, Date date) {
    // A java.util.Date is wrapped in a DateTime so that all date forms end in the same
    // constructor.
    this(table, column, new DateTime(date), DateTime.DATE);
  }
  
  Criterion(DBTable table, String column, Date date, int datePrecision) {
    this(table, column, new DateTime(date), datePrecision);
  }  

  boolean isJoin() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<isJoin(), return:" + join);  	  

    return join;
  }

  boolean containsCriterion() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<containsCriterion(), return:" + criterion);  	  
	    
    return criterion;
  }

  String getFirstColumn() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<getFirstColumn(), return:" + column1);  	  
	    
    return column1;
  }

  String getSecondColumn() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<getSecondColumn(), return:" + column2);  	  

    return column2;
  }

  DBTable getFirstTable() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<getFirstTable(), return:" + table1);  	  

    return table1;
  }

  DBTable getSecondTable() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<getSecondTable(), return:" + table2);  	  

    return table2;
  }

  int getOperation() {
    if(LOGGER.isEnabledFor(Level.INFO))
        LOGGER.info("<<getOperation(), return:" + op);  	  

    return op;
  }

  /**
   * The return is a String, a QueryImpl.QueryDate or null, depending on which constructor built
   * the criterion.
   */
  Object getColumnValue() {
	    if(LOGGER.isEnabledFor(Level.INFO))
	        LOGGER.info("<<getColumnValue(), return:" + value);  	  

    return value;
  }


  Criterion getFirstCriterion() {
	    if(LOGGER.isEnabledFor(Level.INFO))
	        LOGGER.info("<<getFirstCriterion(), return:" + criterion1);  	  

    return criterion1;
  }

  Criterion getSecondCriterion() {
	    if(LOGGER.isEnabledFor(Level.INFO))
	        LOGGER.info("<<getSecondCriterion(), return:" + criterion2);  	  

    return criterion2;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Criterion: criterion1 = " + criterion1);
    sb.append("\n\tcriterion2  = " + criterion2);
    sb.append("\n\ttable1 = " + table1);
    sb.append("\n\ttable2 = " + table2);
    sb.append("\n\tcolumn1 = " + column1);
    sb.append("\n\tcolumn2 = " + column2);
    sb.append("\n\tvalue = " + value);
    sb.append("\n\top = " + op);
    sb.append("\n\tcriterion = " + criterion);
    sb.append("\n\tjoin = " + join);
    return sb.toString();
  }
}
