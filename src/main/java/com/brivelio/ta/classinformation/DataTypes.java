/*
 * Keeps, for each mapping name from the configuration, a table from data type name to its
 * IDirection, and answers which IN, OUT or INOUT value a type has under a mapping. A single
 * instance is created lazily by getInstance. populateTypes must run before lookups; until then
 * getType and getDataTypeValue return null for every query. getDataTypeValue goes through getType,
 * then picks the matching value of the found direction.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.Configuration;
import com.brivelio.ta.configuration.IDataType;
import com.brivelio.ta.configuration.IDirection;
import com.brivelio.ta.configuration.IMapping;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Data type directions per mapping. This class is a singleton
 * 
 */

public final class DataTypes {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(DataTypes.class.getName()));

	// Singleton
	private static DataTypes dataTypesSingleton;

	/**
	 * Static, but created in the private constructor, which only getInstance calls and only while
	 * the singleton is still null.
	 */
	private static Map types;

	public static final String IN = "IN";
	public static final String OUT = "OUT";
	public static final String INOUT = "INOUT";

	/**
	 * Constructor
	 * 
	 */
	private DataTypes() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<DataTypes()");
		}

		types = new HashMap();

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<DataTypes(), value = " + this.toString() + ")");
		}
	}

	/**
	 * Get the singleton instance of this class
	 * 
	 * @return singleton
	 */
	public static DataTypes getInstance() {

		if (dataTypesSingleton == null) {
			dataTypesSingleton = new DataTypes();
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getInstance(), return = " + dataTypesSingleton);
		}

		return dataTypesSingleton;
	}

	/**
	 * Populate the types
	 * 
	 * @param configuration
	 */
	public void populateTypes(final Configuration configuration) {
		Hashtable hashTable;

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER
					.info("<<populateTypes(Configuration configuration = "
							+ configuration + ")");
		}

		final List mappings = configuration.getMappings();

		for (int i = 0; i < mappings.size(); ++i) {
			final IMapping mappingFacade = (IMapping) mappings.get(i);
			final String name = mappingFacade.getName();
			final ArrayList localDataTypes = mappingFacade.getDataTypes();

			// Each mapping gets a fresh table, so populating again discards earlier entries for a
			// mapping of the same name; within one mapping a repeated data type name keeps the
			// last direction.
			types.put(name, new Hashtable());
			hashTable = (Hashtable) types.get(name);

			for (int k = 0; k < localDataTypes.size(); ++k) {
				final IDataType dataTypeFacade = (IDataType) localDataTypes
						.get(k);

				// Hashtable rejects null keys and values, so a data type with no name or no
				// direction throws NullPointerException here.
				hashTable.put(dataTypeFacade.getName(), dataTypeFacade
						.getDirection());
			}
		}
	}

	/**
	 * Get the type
	 * 
	 * @param hashtable
	 *            - JavaType or PL/SQL
	 * @param type
	 *            - Data type name
	 * @return IDirection - The direction, or null if not found
	 */
	public IDirection getType(final String hashtable, final String type) {
		Hashtable hashTable;
		IDirection result = null;

		// An unknown mapping name and an unknown type name both give null.
		if ((hashTable = (Hashtable) types.get(hashtable)) != null) {
			if (hashTable.containsKey(type)) {
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<getType(), return = "
							+ hashTable.get(type));
				}

				result = (IDirection) hashTable.get(type);
			}
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getType(), return = null");
		}

		return result;
	}

	/**
	 * Get the datatype value
	 * 
	 * @param fileType
	 *            - JavaType or PL/SQL
	 * @param dataType
	 *            - Data type name
	 * @param direction
	 *            - In or out
	 * @return value for the direction, or null
	 */
	public String getDataTypeValue(final String fileType,
			final String dataType, final String direction) {
		final IDirection dataTypeDirection = getType(fileType, dataType);

		if (dataTypeDirection != null) {
			// The direction must match IN, OUT or INOUT exactly, case included. "in" or any other
			// string falls through to null, and a null direction throws NullPointerException at
			// compareTo. Example: "OUT" returns getOut() of the found IDirection.
			if (direction.compareTo(IN) == 0) {
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<getDataTypeValue(), return = "
							+ dataTypeDirection.getIn());
				}

				return dataTypeDirection.getIn();
			} else {
				if (direction.compareTo(OUT) == 0) {
					if (LOGGER.isEnabledFor(Level.INFO)) {
						LOGGER.info("<<getDataTypeValue(), return = "
								+ dataTypeDirection.getOut());
					}

					return dataTypeDirection.getOut();
				} else {
					if (direction.compareTo(INOUT) == 0) {
						if (LOGGER.isEnabledFor(Level.INFO)) {
							LOGGER.info("<<getDataTypeValue(), return = "
									+ dataTypeDirection.getInOut());
						}

						return dataTypeDirection.getInOut();
					}
				}
			}
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDataTypeValue(), return = null");
		}

		return null;
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		final StringBuffer strb = new StringBuffer("");

		strb.append("types = " + System.getProperty("line.separator"));
		PrintArrayList.print(strb, types);

		return strb.toString();
	}
}
