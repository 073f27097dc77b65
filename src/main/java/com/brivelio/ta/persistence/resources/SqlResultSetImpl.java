package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class SqlResultSetImpl implements SqlResultSet {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SqlResultSetImpl.class.getName()));
    private static final String TIMESTAMP = "java.sql.Timestamp";
    private static final String TIME = "java.sql.Time";
    private static final String SQL_DATE = "java.sql.Date";
    private static final String UTIL_DATE = "java.util.Date";
    private static final String BIGDECIMAL = "java.math.BigDecimal";
    private static final String STRING = "java.lang.String";
    private static final String CLOB = "java.sql.Clob";
    private static final String INDEX_ERROR_MSG = "Column index supplied is out of bounds";
    private static final String COL_NOT_FOUND_MSG = "Column does not exist in SqlResultSet: ";

    private ArrayList columns;

    private ArrayList data;

    private ArrayList colTypes;

    /**
     * The cursor starts before the first row, as in JDBC, so next() must be called before any
     * value is read.
     */
    private int rowIndex = -1;

    private boolean wasNull = false;

    /**
     * Constructor taking no arguments.
     */
    public SqlResultSetImpl() {
        LOGGER.info(">>SqlResultSetImpl()");

        columns = new ArrayList();
        data = new ArrayList();
        colTypes = new ArrayList();
    }

    /**
     * Constructor taking initial values.
     */
    public SqlResultSetImpl(
            java.util.ArrayList columns,
            java.util.ArrayList colTypes,
            java.util.ArrayList data) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>SqlResultSetImpl(ArrayList columns=" + columns + 
                ",ArrayList colTypes=" + colTypes + ", ArrayList data=" + data + ")");
        }

        // The lists are kept as given, not copied. Changes the caller makes afterwards show up
        // here, and all three must line up by column position.
        this.columns = columns;
        this.colTypes = colTypes;
        this.data = data;
    }

    /**
     * Constructor taking a JDBC ResultSet object as a parameter.
     * @param reader The JDBC ResultSet object to build this SqlResultSetImpl with.
     * @throws SQLException
     */
    public SqlResultSetImpl(ResultSet reader) throws SQLException {
        
        this();
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>SqlResultSetImpl(ResultSet reader=" + reader + ")");
        }

        try {
            final ResultSetMetaData metaData = reader.getMetaData();
            final int totalColumns = metaData.getColumnCount();

            /*
             * All column names are converted to uppercase here.
             * Lookups by name must therefore use name.toUpperCase().
             */
            for (int i = 1; i <= totalColumns; i++) {
                // The label, which honours SQL aliases, is used rather than the column name, and
                // it is upper-cased so name lookups work case insensitively. A null label is
                // stored as an empty string so that column positions still line up with colTypes
                // and the row data.
                String s = metaData.getColumnLabel(i);
                if (s != null) {
                    columns.add(s.toUpperCase());
                } else {
                    columns.add("");
                }
                // Holds the java.sql.Types code for this column, autoboxed to Integer; the
                // getColumnType methods cast it back.
                colTypes.add(metaData.getColumnType(i));
            }

            while (reader.next()) {
                // Each row is added to data before it is filled, so every row keeps one slot per
                // column even when a read fails.
                final List rowData = new ArrayList(totalColumns);
                data.add(rowData);
                for (int i = 1; i <= totalColumns; i++) {

                    try {
                        // Here we handle different column types and TA datatypes.

                        final String className = metaData.getColumnClassName(i); //Note classname is the java object type.

                        if (className.equals(STRING)) {
                            String s = reader.getString(i);
                            rowData.add(s);
                        } else if (className.equals(BIGDECIMAL)) {
                            BigDecimal bd = reader.getBigDecimal(i);
                            rowData.add(bd);
                        } else if (className.equals(TIMESTAMP) || className.equals(TIME)
                                || className.equals(SQL_DATE) || className.equals(UTIL_DATE)) {
                            Timestamp ts = reader.getTimestamp(i);
                            // Timestamp, Time and both Date kinds are all read as a Timestamp and
                            // stored as DateTime. toDateTime relies on this.
                            DateTime dt = new DateTime(ts);
                            rowData.add(dt);
                        } else if (className.equals(CLOB)) {
                            // extract CLOB as String

                            if (LOGGER.isInfoEnabled()) {
                                LOGGER.info("Object is CLOB, converting this to String representation.");
                            }

                            final Clob clob = reader.getClob(i);
                            // The CLOB is read into a String while the ResultSet is still open,
                            // since the Clob may not be readable after the cursor moves.
                            final String clobAsString = PersistenceUtils.getClobContentsAsString(clob);
                            rowData.add(clobAsString);
                        } else {
                            final Object o = reader.getObject(i);
                            rowData.add(o);
                        }
                    } catch (java.lang.AbstractMethodError ame) {
                        // This can occur if the ColumnClassName is not defined for the JDBC driver.
                        rowData.add(null);
                    } catch (SQLException sqle) {
                        // Handle rogue cases. We just need to add a null and carry on.
                        rowData.add(null);
                    } catch (NullPointerException npe) {
                        rowData.add(null);
                    } catch (Exception e) {
                        // This handler adds nothing, so the row ends up one cell short and later
                        // column indexes in that row no longer line up with the names.
                        e.printStackTrace();
                    }
                }
            }
        } catch (SQLException se) {
            
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception occurred while constructing a SqlResultSetObject from"
                        + " java.sql.ResultSet(" + reader + "). Rethrowing exception...", se);
            }
            
            // Failures that happen outside the per-cell handlers, such as reading metadata or
            // advancing the cursor, are rethrown after logging, so no partly built object reaches
            // the caller.
            throw se;
        }
        
        LOGGER.info("<<SqlResultSetImpl()");

    }

    @Override
    public int size() {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<size(), return:" + data.size());
        }

        return data.size();
    }

    @Override
    public boolean wasNull() {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<wasNull(), return:" + wasNull);
        }
        
        return wasNull;
    }

    @Override
    public int getColumnCount() {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColumnCount(), return:" + columns.size());
        }

        return columns.size();
    }

    /**
     * Get the column data type at the specified column index.
     * @throws IndexOutOfBoundsException
     * @param colIndex Column index, starting at 1.
     * @return DataType for the specified column.
     */
    @Override
    public int getColumnType(int colIndex) throws IndexOutOfBoundsException {
        int colType;

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getColumnType(int colIndex=" + colIndex + ")");
        }

        if (colIndex > columns.size()) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Column index is out of bounds(" + colIndex + "). Number of columns is " + columns.size());
            }
            throw new IndexOutOfBoundsException(INDEX_ERROR_MSG);
        } else {
            // Only the upper bound is checked here; an index of 0 or less reaches
            // colTypes.get(colIndex - 1) and that list's own bounds check, so the caller gets that
            // exception rather than INDEX_ERROR_MSG.
            Integer i = (Integer) colTypes.get(colIndex - 1);
            colType = i;
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColumnType(), return:" + colType);
        }

        return colType;
    }

    /**
     * Get the column data type by column name.
     * @throws NoSuchElementException
     * @param colName The column name to find the data type of.
     * @return DataType for the specified column.
     */
    @Override
    public int getColumnType(String colName) throws NoSuchElementException {

        int colType;

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getColumnType(String colName=" + colName + ")");
        }

        // Unlike getObject(String), the name is not upper-cased first, so a caller must pass the
        // stored upper-case form; "id" is not found when the column is stored as "ID".
        int ind = columns.indexOf(colName);
        if (ind == -1) {
            LOGGER.error(COL_NOT_FOUND_MSG + colName);
            throw new NoSuchElementException(COL_NOT_FOUND_MSG + colName);
        }
        Integer i = (Integer) colTypes.get(ind);
        colType = i;

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColumnType(), return:" + colType);
        }
        return colType;
    }

    /**
     * Moves the cursor one position back, if possible.
     * @return true if rowIndex > 0, false otherwise.
     */
    @Override
    public boolean previous() {
        // The cursor never moves back to -1; at row 0 the call returns false and stays put.
        if (rowIndex > 0) {
            rowIndex--;
            LOGGER.info("<<previous(), return:true");
            return true;
        }

        LOGGER.info("<<previous(), return:false");
        
        return false;
    }

    /**
     * Moves the cursor down one, if possible.
     * @return true if row index is less than the number of rows, false otherwise.
     */
    @Override
    public boolean next() {
        // The cursor stops at the last row instead of moving past it. At the end the call returns
        // false and the cursor keeps its current position.
        if (rowIndex < data.size() - 1) {
            rowIndex++;
            LOGGER.info("<<next(), return:true");
            return true;
        }

        LOGGER.info("<<next(), return:false");
        
        return false;
    }

    /**
     * Moves the cursor to the first row.
     * @return true if rowIndex set correctly, false otherwise.
     */
    @Override
    public boolean first() {
        if (!data.isEmpty()) {
            rowIndex = 0;
            LOGGER.info("<<first(), return:true");
            return true;
        } else {
            LOGGER.info("<<first(), return:false");
            return false;
        }
    }

    /**
     * Moves the cursor to the last row.
     * @return true if rowIndex successfully set, false otherwise.
     */
    @Override
    public boolean last() {
        if (!data.isEmpty()) {
            rowIndex = data.size() - 1;
            LOGGER.info("<<last(), return:true");
            return true;
        } else {
            LOGGER.info("<<last(), return:false");
            return false;
        }
    }

    /**
     * Gets current row number in this SqlResultSet.
     * @return Current row number in this SqlResultSet.
     */
    @Override
    public int getRow() {

        // Converts the 0-based cursor to JDBC's 1-based row number, so 0 means no row is current
        // yet.
        final int row = rowIndex + 1;

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getRow(), return:" + row);
        }

        return row;
    }

    /**
     * Maps column names to column indexes.
     * @param columnName Column name to find.
     * @return Column index of column, or 0 if not found.
     */
    @Override
    public int findColumn(String columnName) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<findColumn(), return:" + (columns.indexOf(columnName) + 1));
        }

        // Returns a 1-based index to match JDBC, so a missing column gives indexOf -1 + 1 = 0
        // rather than -1, and the name must match the stored upper-case form exactly.
        return columns.indexOf(columnName) + 1;
    }

    @Override
    public Object getObject(int columnIndex) throws IndexOutOfBoundsException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getObject(int columnIndex=" + columnIndex + ")");
        }

        // Reset on every call so wasNull() always reports the most recent read, as JDBC does.
        wasNull = false;
        Object o = null;
        if ((columnIndex <= columns.size()) && (columnIndex > 0)) {

            /*
             * We start the column numbers at 1 to match JDBC
             * so we subtract 1 as column numbers start at 0 for Java objects
             */
            columnIndex -= 1;

            // Reads the row under the cursor, so next(), first() or last() must have been called
            // first; with rowIndex still at -1 the list lookup fails with its own bounds
            // exception.
            final ArrayList colList = (ArrayList) data.get(rowIndex);
            o = colList.get(columnIndex);
            // A stored null is turned into a placeholder Object and flagged through wasNull, so
            // the typed getters check wasNull() and never cast the placeholder.
            if (o == null) {
                wasNull = true;
                o = new Object();
            }

            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getObject(), return:" + o);
            }
            return o;
        } else {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Column index is out of bounds(" + columnIndex + ")."
                    + " Number of columns is " + columns.size());
            }

            throw new IndexOutOfBoundsException(INDEX_ERROR_MSG);
        }
    }

    /**
     * Gets an object by column name. Column name is case insensitive.
     * @param columnName Column name (case insensitive) of object to get.
     * @return Object stored under using columnName the as key.
     */
    @Override
    public Object getObject(String columnName) throws NoSuchElementException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getObject(String columnName=" + columnName + ")");
        }

        wasNull = false;

        // Names are stored in upper case by the ResultSet constructor, so the lookup upper-cases
        // the argument to be case insensitive; a null name throws NullPointerException here.
        if (columns.indexOf(columnName.toUpperCase()) == -1) {
            LOGGER.error(COL_NOT_FOUND_MSG + columnName);
            throw new NoSuchElementException(COL_NOT_FOUND_MSG + columnName);
        }

        final ArrayList colList = (ArrayList) data.get(rowIndex);
        // The index is looked up a second time; it is the same position the check above found.
        Object o = colList.get(columns.indexOf(columnName.toUpperCase()));

        if (o == null) {
            wasNull = true;
            o = new Object();
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getObject(), return:" + o);
        }

        return o;
    }

    /**
     * Get int data in column using index.
     * @param columnIndex Index of column.
     * @return int data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public int getInt(int columnIndex) throws IndexOutOfBoundsException {
        return toInt(getObject(columnIndex));
    }

    /**
     * Get int data in column using the column name.
     * @param columnName Name of column.
     * @return int data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public int getInt(String columnName) throws NoSuchElementException {
        return toInt(getObject(columnName));
    }

    /**
     * Converts Object to int.
     * @param o Object to convert to int.
     * @return Object converted to int.
     */
    private int toInt(Object o) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toInt(Object o=" + o + ")");
        }

        int i = 0;
        // The converters read the wasNull flag set by the getObject call that fed them, so they
        // must be called right after it; on null they return the zero default rather than casting
        // the placeholder.
        if (!wasNull()) {
            if (o instanceof java.lang.Double) {
                final Double d = (Double) o;
                // A Double is rounded half up, not truncated: 2.5 gives 3 and 2.4 gives 2. The
                // long result is then narrowed to int, so values outside the int range wrap.
                i  = Long.valueOf(Math.round(d)).intValue();                
            } else {
                // Any value that is not a Number, such as a String or DateTime, fails this cast
                // with ClassCastException.
                final Number n = (Number) o;
                i = n.intValue();
            }
        }
 
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toInt(), return:" + i);
        }
        
        return i;
    }

    /**
     * Gets a String object at specified column index.
     * @param columnIndex Column index to get an object from.
     * @return String object at column index.
     */
    @Override
    public String getString(int columnIndex) throws IndexOutOfBoundsException {
        return toString(getObject(columnIndex));
    }

    /**
     * Gets a String object at specified column name. Column name is case insensitive.
     * @param columnName Column name of column to get a String from.
     * @return String object at specified column name.
     */
    @Override
    public String getString(String columnName) throws NoSuchElementException {
        return toString(getObject(columnName));
    }

    /**
     * Converts an Object to a String.
     * @param o Object to convert to String.
     * @return Object represented as a String.
     */
    private String toString(Object o) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toString(Object o=" + o + ")");
        }
        
        // A null column comes back as an empty string, not null.
        String s = new String();
        if (!wasNull()) {
            // Booleans are written as "1" or "0" to match the numeric form that toBoolean accepts.
            if (o instanceof Boolean) {
                final Boolean b = (Boolean) o;
                if (b == true) {
                    s = "1";
                } else if (b == false) {
                    s = "0";
                }
            } else {
                s = o.toString();
            }
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toString(), return:" + s);
        }

        return s;
    }

    /**
     * Get boolean data in column using index.
     * @param columnIndex Index of column.
     * @return boolean data at column. false if the data is null as per JDBC specs.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws IndexOutOfBoundsException {
        return toBoolean(getObject(columnIndex));
    }

    /**
     * Get boolean data using the column name.
     * @param columnName Name of column.
     * @return boolean data.
     */
    @Override
    public boolean getBoolean(String columnName) throws NoSuchElementException {
        return toBoolean(getObject(columnName));
    }

    /**
     * Converts an Object to a boolean.
     * @param o Object to convert to boolean.
     * @return boolean converted from object.
     */
    private boolean toBoolean(Object o) {
        boolean bool = false;

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toBoolean(Object o=" + o + ")");
        }

        if (!wasNull()) {

            // Only 0 and 1 are mapped; any other number, such as 2, leaves the result at false.
            if (o instanceof Number) {
                // obviously not a boolean type.
                final Number n = (Number) o;

                // numeric representation of a boolean:
                // 0 = false
                // 1 = true

                if (n.intValue() == 0) {
                    bool = false;
                } else if (n.intValue() == 1) {
                    bool = true;
                }
            } else {
                // Anything that is neither a Number nor a Boolean fails this cast with
                // ClassCastException.
                final Boolean b = (Boolean) o;
                //The db boolean value has been stored as boolean.
                bool = b;
            }
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toBoolean(), return:" + bool);
        }
       
        return bool;
    }

    /**
     * Get byte data in column using index.
     * @param columnIndex Index of column.
     * @return byte data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public byte getByte(int columnIndex) throws IndexOutOfBoundsException {
        return toByte(getObject(columnIndex));
    }

    /**
     * Get byte data using the column name.
     * @param columnName Name of column.
     * @return byte data.
     */
    @Override
    public byte getByte(String columnName) throws NoSuchElementException {
        return toByte(getObject(columnName));
    }

    /**
     * Converts an Object to a byte.
     * @param o Object to convert to byte.
     * @return byte converted from object.
     */
    private byte toByte(Object o) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toByte(Object o=" + o + ")");
        }

        byte b = 0;
        if (!wasNull()) {
            final Number n = (Number) o;
            // byteValue() keeps only the low 8 bits, so 300 comes back as 44; there is no range
            // check.
            b = n.byteValue();
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toByte()" + b);
        }
        
        return b;
    }

    /**
     * Get a short data in column using index.
     * @param columnIndex Index of column.
     * @return short data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public short getShort(int columnIndex) throws IndexOutOfBoundsException {
        return toShort(getObject(columnIndex));
    }

    /**
     * Get a short data using the column name.
     * @param columnName Name of column.
     * @return short data.
     */
    @Override
    public short getShort(String columnName) throws NoSuchElementException {
        return toShort(getObject(columnName));
    }

    /**
     * Converts an Object to a short.
     * @param o Object to convert to short.
     * @return short converted from object.
     */
    private short toShort(Object o) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toShort(Object o=" + o + ")");
        }

        short s = 0;
        if (!wasNull()) {
            final Number n = (Number) o;
            // shortValue() keeps only the low 16 bits, so out-of-range values wrap.
            s = n.shortValue();
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toShort()" + s);
        }
        
        return s;
    }

    /**
     * Get a long data in column using index.
     * @param columnIndex Index of column.
     * @return long data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public long getLong(int columnIndex) throws IndexOutOfBoundsException {
        return toLong(getObject(columnIndex));
    }

    /**
     * Get a long data using the column name.
     * @param columnName Name of column.
     * @return long data.
     */
    @Override
    public long getLong(String columnName) throws NoSuchElementException {
        return toLong(getObject(columnName));
    }

    /**
     * Converts an Object to a long.
     * @param o Object to convert to long.
     * @return long converted from object.
     */
    private long toLong(Object o) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toLong(Object o=" + o + ")");
        }

        long l = 0;
        if (!wasNull()) {
            if (o instanceof java.lang.Double) {
                final Double d = (Double) o;
                // Double is rounded half up, as in toInt, so 2.5 gives 3.
                l = Math.round(d);                
            } else {
                final Number n = (Number) o;
                l = n.longValue();
            }
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toLong(), return:" + l);
        }
        
        return l;
    }

    /**
     * Get a double data in column using index.
     * @param columnIndex Index of column.
     * @return double data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public double getDouble(int columnIndex) throws IndexOutOfBoundsException {
        return toDouble(getObject(columnIndex));
    }

    /**
     * Get a double data using the column name.
     * @param columnName Name of column.
     * @return double data.
     */
    @Override
    public double getDouble(String columnName) throws NoSuchElementException {
        return toDouble(getObject(columnName));
    }

    /**
     * Converts an Object to a double.
     * @param o Object to convert to double.
     * @return double converted from object.
     */
    private double toDouble(Object o) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toDouble(Object o=" + o + ")");
        }

        double d = 0;
        if (!wasNull()) {
            final Number n = (Number) o;
            d = n.doubleValue();
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toDouble(), return:" + d);
        }
        
        return d;
    }

    /**
     * Get a float data in column using index.
     * @param columnIndex Index of column.
     * @return float data at column. 0 if the data is null as per JDBC specs.
     */
    @Override
    public float getFloat(int columnIndex) throws IndexOutOfBoundsException {
        return toFloat(getObject(columnIndex));
    }

    /**
     * Get a float data using the column name.
     * @param columnName Name of column.
     * @return float data.
     */
    @Override
    public float getFloat(String columnName) throws NoSuchElementException {
        return toFloat(getObject(columnName));
    }

    /**
     * Converts an Object to a float.
     * @param o Object to convert to float.
     * @return float converted from object.
     */
    private float toFloat(Object o) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toFloat(Object o=" + o + ")");
        }

        float f = 0;
        if (!wasNull()) {
            final Number n = (Number) o;
            f = n.floatValue();
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toFloat(), return:" + f);
        }
        
        return f;
    }

    /**
     * Get a BigDecimal data in column using index.
     * @param columnIndex Index of column.
     * @return BigDecimal data at column. 0 if the data is null.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws IndexOutOfBoundsException {
        return toBigDecimal(getObject(columnIndex));
    }

    /**
     * Get a BigDecimal data using the column name.
     * @param columnName Name of column.
     * @return BigDecimal data.
     */
    @Override
    public BigDecimal getBigDecimal(String columnName) throws NoSuchElementException {
        return toBigDecimal(getObject(columnName));
    }

    /**
     * Get a BigDecimal data in column using index.
     * @param columnIndex Index of column.
     * @param scale Scale of the returned value.
     * @return BigDecimal data with specified scale.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws IndexOutOfBoundsException {
        final BigDecimal dec = toBigDecimal(getObject(columnIndex));
        // setScale without a rounding mode throws ArithmeticException if reducing the scale would
        // drop non-zero digits: 1.25 at scale 1 fails, while 1.20 gives 1.2.
        return dec.setScale(scale);
    }

    /**
     * Get a BigDecimal data using the column name.
     * @param columnName Name of column.
     * @param scale Scale of the returned value.
     * @return BigDecimal data with specified scale.
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws NoSuchElementException {
        final BigDecimal dec = toBigDecimal(getObject(columnName));
        // Same rule as the index form: the scale can only drop trailing zeros without a rounding
        // mode.
        return dec.setScale(scale);
    }

    /**
     * Converts an Object to a BigDecimal.
     * @param o Object to convert to BigDecimal.
     * @return BigDecimal converted from object.
     */
    private BigDecimal toBigDecimal(Object o) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toBigDecimal(Object o=" + o + ")");
        }

        BigDecimal d = new BigDecimal(0);
        if (!wasNull()) {
            final Number n = (Number) o;
            // The value goes through its string form, so a Double 0.1 becomes exactly 0.1 rather
            // than its binary expansion.
            d = new BigDecimal(n.toString());
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toBigDecimal(), return:" + d);
        }
        
        return d;
    }

    /**
     * Get a DateTime data in column using index.
     * @param columnIndex Index of column.
     * @return DateTime data at column. The low date if the data is null.
     */
    @Override
    public DateTime getDateTime(int columnIndex) throws IndexOutOfBoundsException {
        return toDateTime(getObject(columnIndex));
    }

    /**
     * Get a DateTime data using the column name.
     * @param columnName Name of column.
     * @return DateTime data.
     */
    @Override
    public DateTime getDateTime(String columnName) throws NoSuchElementException {
        return toDateTime(getObject(columnName));
    }

    /**
     * Converts an Object to a DateTime.
     * @param o Object to convert to DateTime.
     * @return DateTime converted from object.
     */
    private DateTime toDateTime(Object o) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>toDateTime(Object o=" + o + ")");
        }
        
        // A null column gives DateTime.getLowDate(), not null.
        DateTime dt = DateTime.getLowDate();
        if (!wasNull()) {
            try {
                // Date and time columns are already stored as DateTime by the ResultSet
                // constructor; the Timestamp branch handles data supplied through the three-list
                // constructor.
                dt = (DateTime) o;
            } catch (ClassCastException cce) {
                dt = new DateTime((Timestamp) o);
            }
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toDateTime(), return:" + dt);
        }
        
        return dt;
    }

    /**
     * Get the column name strings for this SqlResultSet.
     * @return An unmodifiableList List of column name Strings.
     */
    @Override
    public List getColumns() {
        // These are read-only views, not copies, so later changes to the backing lists show
        // through them.
        final List ret = Collections.unmodifiableList(columns);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColumns(), return:" + ret);
        }
        
        return ret;
    }

    /**
     * Get the column data types for this SqlResultSet.
     * @return An unmodifiableList of the column type codes.
     */
    @Override
    public List getColTypes() {
        final List ret = Collections.unmodifiableList(colTypes);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColTypes(), return:" + ret);
        }
        
        return ret;
    }

    /**
     * Get the data objects in this SqlResultSet organised in their raw Java object form.
     * @return An unmodifiableList of the data objects organised as a 2D array.
     * Each row in the 2D array represents a row in this SqlResultSet.
     */
    @Override
    public List getData() {
        // Only the outer list is read-only; each row list inside it can still be changed.
        final List ret = Collections.unmodifiableList(data);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColTypes(), return:" + ret);
        }
        
        return ret;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SqlResultSet: columns = " + columns);

        sb.append("\n\tdata  = " + data);

        sb.append("\n\tcolTypes = " + colTypes);

        sb.append("\n\trowIndex = " + rowIndex);

        sb.append("\n\twasNull = " + wasNull);

        return sb.toString();
    }

}
