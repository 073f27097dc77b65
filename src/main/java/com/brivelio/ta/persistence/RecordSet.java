package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

/**
 * Result row holding the main entity plus extra selected columns, keyed by join alias and column.
 */
public interface RecordSet<T extends TaBusinessEntity>
{

	/**
	 * Return the business entity which is the result of the query.
	 * 
	 * @return the business entity
	 */
	public T getEntity();
	
	/**
	 * Retrieve an object obtained from a select statement.
	 * <p>
	 * The value is looked up by the table alias used to join the entity in
	 * the main query and the selected column name, e.g. for the alias CLAB
	 * the value is held under the key "CLAB_" followed by the column name.
	 * <p>
	 * The object returned should be cast as appropriate for the type you are looking for.
	 * 
	 * @param key The alias value of the entity
	 * @param field The name of the column specified in the select statement.
	 * @return The object
	 */
	public Object getRecordSetColumnValue(String key, String field);

	/**
	 * Helper method to retrieve select date columns and return as a DateTime object.
	 * <br>
	 * All other programmatic notes within {@link #getRecordSetColumnValue(String, String)}
	 * <br>
	 * 
	 * @param key The alias value of the entity
	 * @param field The name of the column specified in the select statement.
	 *
	 * @return The object as a DateTime
	 */
	public DateTime getRecordSetColumnValueAsDateTime(String key, String field);
	
	/**
	 * Helper method to retrieve select date columns and return as a DateOnly object.
	 * <br>
	 * All other programmatic notes within {@link #getRecordSetColumnValue(String, String)}
	 * <br>
	 * 
	 * @param key The alias value of the entity
	 * @param field The name of the column specified in the select statement.
	 *
	 * @return The object as a DateOnly
	 */
	public DateOnly getRecordSetColumnValueAsDate(String key, String field);
	
	/**
	 * Helper method to retrieve select enum columns and return as a TaEnum object.
	 * <br>
	 * All other programmatic notes within {@link #getRecordSetColumnValue(String, String)}
	 * <br>
	 * 
	 * @param key The alias value of the entity
	 * @param field The name of the column specified in the select statement.
	 *
	 * @return The object as a TaEnum
	 */
	public <E extends TaEnumType> TaEnum<E> getRecordSetColumnValueAsEnum(String key, String field);

	/**
	 * Helper method to retrieve select string columns and return as a String object.
	 * <br>
	 * All other programmatic notes within {@link #getRecordSetColumnValue(String, String)}
	 * <br>
	 * 
	 * @param key The alias value of the entity
	 * @param field The name of the column specified in the select statement.
	 *
	 * @return The object as a String
	 */
	public String getRecordSetColumnValueAsString(String key, String field);
	
	/**
	 * Add a value into the recordset map storage under the given key.
	 * 
	 * @param key The key to hold this column as
	 * @param value the value of the object to store
	 */
	public void addRecordSetColumn(String key, Object value);
}
