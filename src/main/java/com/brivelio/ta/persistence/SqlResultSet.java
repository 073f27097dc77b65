/*
 * Declares a cursor-style view over tabular SQL results. Values can be read by column index or by
 * column name, as strings, primitives, BigDecimal, DateTime or plain objects. Implementations move
 * a current row with next, first, last and previous, report size and column metadata, and expose
 * the raw column, type and data lists.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public interface SqlResultSet {
	/**
	 * Interface fields are implicitly public static final, so this one logger is shared by every
	 * implementation.
	 */
	final static Logger logger = Logger.getLogger(LogUtils.loggerName(SqlResultSet.class.getName()));

	public boolean next();
	
	public boolean wasNull();
	
	/**
	 * Index-based getters declare IndexOutOfBoundsException for a column index outside the result.
	 */
	public String getString(int index) throws IndexOutOfBoundsException;
	public boolean getBoolean(int index) throws IndexOutOfBoundsException;
	public byte getByte(int index) throws IndexOutOfBoundsException;
	public short getShort(int index) throws IndexOutOfBoundsException;
	public int getInt(int index) throws IndexOutOfBoundsException;
	public long getLong(int index) throws IndexOutOfBoundsException;
	public float getFloat(int index) throws IndexOutOfBoundsException;
	public double getDouble(int index) throws IndexOutOfBoundsException;

	public DateTime getDateTime(int index) throws IndexOutOfBoundsException;
	
	/**
	 * Name-based getters declare NoSuchElementException for a column name the result does not
	 * contain.
	 */
	public String getString(String columnName) throws NoSuchElementException;
	public boolean getBoolean(String columnName) throws NoSuchElementException;
	public byte getByte(String columnName) throws NoSuchElementException;
	public short getShort(String columnName) throws NoSuchElementException;
	public int getInt(String columnName) throws NoSuchElementException;
	public long getLong(String columnName) throws NoSuchElementException;
	public float getFloat(String columnName) throws NoSuchElementException;
	public double getDouble(String columnName) throws NoSuchElementException;

	public DateTime getDateTime(String columnName) throws NoSuchElementException;
	
	public Object getObject(int index) throws IndexOutOfBoundsException;
	public Object getObject(String columnName) throws NoSuchElementException;
	
	public int findColumn(String columnName);
	
	public BigDecimal getBigDecimal(int columnIndex) throws IndexOutOfBoundsException;
	public BigDecimal getBigDecimal(String columnName) throws NoSuchElementException;
	
	public boolean first();
	public boolean last();
	public int getRow();
	public boolean previous();
	
	public int size();
	
	public int getColumnCount();
	public int getColumnType(int index) throws IndexOutOfBoundsException;
	public int getColumnType(String columnName) throws NoSuchElementException;

	/**
	 * These lists are raw types, so callers must cast their elements.
	 */
	public List getColumns();
	public List getColTypes();
	public List getData();

}
