package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds pair attribute->value for prepared statement setting.
 *
 */
class SetField {
    /** logger for this class*/
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SQLStatement.class.getName()));
    /** column name */
	private String column = null;
    /** value */
	private Object value = null;
    /** if column and value is via bind parameter or not */
    private boolean bindParam = false;

    /**
     * constructor for SetField
     * @param value value
     * @param column column
     */
    public SetField(String column,Object value){
        // Defaults to a bind parameter, so toString renders "?" instead of the value.
        this(column,value,true);
    }
    /**
     * constructor for SetField
     * @param value value
     * @param column column
     * @param bindParam true if column and value pair is via bind param, false otherwise
     */
    public SetField(String column,Object value,boolean bindParam){
        if( LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info(">>SetField(Object value=" + value +", String column=" + column +
            		", boolean bindParam=" + bindParam + ")");
        }
        this.column = column;
        this.value = value;
        this.bindParam = bindParam;
    }
    /** @see java.lang.Object#toString */
    public String toString() {
        if(isBindParam()){
            // Bind-param fields print a placeholder; the real value is set later from getValue.
            return column + " " + QueryImpl.getOperation(Query.EQUAL) + " ?";
        } else {
            // Non-bind fields put the value text straight into the SQL via its toString.
            return column + " " + QueryImpl.getOperation(Query.EQUAL) + " " + value;
        }
    }
    /**
     * get value
     * @return value
     */
    public Object getValue() {
        return value;
    }
    /**
     * getBindParam
     * @return boolean bind param
     */
    public boolean isBindParam() {
        return bindParam;
    }
    /** @see java.lang.Object#hashCode */
    public int hashCode() {
        // Equality and hash use only the column, so two fields for the same column with different
        // values count as duplicates in a set.
        return column.hashCode();
    }
    /** @see java.lang.Object#equals */
    public boolean equals(Object obj) {
        // Exact class match is required, so a subclass instance is never equal to a SetField.
        if(obj==null || !obj.getClass().equals(getClass())){
            return false;
        }
        return column.equals( ((SetField)obj).column );
    }
}
