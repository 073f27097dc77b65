/*
 * Holds a query result entity together with extra selected column values, kept in a hash map and
 * read back with typed conversions. addRecordSetColumn takes the full key. Every getter builds the
 * key from alias and field through asKey, so a value stored under "CLAB_name" is read with
 * ("CLAB", "name").
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

public class RecordSetImpl<T extends BusinessEntity> implements RecordSet<T>{
	
	private T entity;
	/**
	 * Created empty in the constructor. A repeated key overwrites the earlier value.
	 */
	private Map <String, Object> additionalColumns = null;
	
	public RecordSetImpl(T entity)
	{
		this.entity = entity;
		this.additionalColumns = Maps.newHashMap();
	}
	/**
	 * Add values from alias columns to the recordset columns
	 * @param key  column name
	 * @param theObject  the value of the object to store 
	 */
	public void addRecordSetColumn(String key, Object theObject) {
		additionalColumns.put(key, theObject);
	}
	
	public T getEntity()
	{
		return entity;
	}
	
	public Object getRecordSetColumnValue(String key, String field)
	{
		return additionalColumns.get(asKey(key, field));
	}

	public DateTime getRecordSetColumnValueAsDateTime(String key, String field)
	{
		// A missing key or a stored null gives null. Any other stored value must be a
		// java.sql.Timestamp, or the cast throws ClassCastException.
		return (additionalColumns.get(asKey(key, field)) != null) ? new DateTime((Timestamp)additionalColumns.get(asKey(key, field))):null;
	}
	
	public DateOnly getRecordSetColumnValueAsDate(String key, String field)
	{
		return (additionalColumns.get(asKey(key, field)) != null) ? new DateOnly((Timestamp)additionalColumns.get(asKey(key, field))):null;
	}
	
	// Numeric values (Long or BigDecimal) are resolved through the enum cache; any other value yields null
	public <E extends TaEnumType> TaEnum<E> getRecordSetColumnValueAsEnum(String key, String field)
	{
		Object value = additionalColumns.get(asKey(key, field));
		TaEnum <E> theReturnEnum = null;
		
		if(value instanceof Long)
		{
			Long longValue = (Long)value; 
			// Both numeric kinds are reduced to a long id for the enum cache lookup.
			// BigDecimal.longValue drops any fraction, so 12.7 looks up 12.
			theReturnEnum = EnumCache.instance().getInstance(longValue.longValue());
		}
		
		else if(value instanceof BigDecimal)
		{
			BigDecimal bigDecimalValue = (BigDecimal)value;
			theReturnEnum = EnumCache.instance().getInstance(bigDecimalValue.longValue());
		}
		return theReturnEnum;
	}
	
	public String getRecordSetColumnValueAsString(String key, String field)
	{
	   // A stored value that is not a String throws ClassCastException.
	   return (additionalColumns.get(asKey(key, field)) != null) ? (String)additionalColumns.get(asKey(key, field)):null;
	}
	
	private String asKey(String key, String field)
	{
		return key+"_"+field;
	}
}
