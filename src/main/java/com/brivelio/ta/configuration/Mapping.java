package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used internally by the configuration component. A 
 * <code>Mapping</code> object holds the <code>DataType</code> objects of a
 * mapping. All <code>DataType</code> objects in a mapping are uniquely
 * identified by their name.
 * 
 * @see DataType
 * 
 */
class Mapping extends ConfigurationElement implements IMapping
{
	/** logger instance */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Mapping.class.getName()));
	/**
	 * An <code>ArrayList</code> object that contains the datatype objects 
	 * in the mappings. 
	 */
	private ArrayList dataTypes = new ArrayList();
	/**
	 * Creates a new empty mapping.
	 */
	public Mapping(){
    	if (LOGGER.isEnabledFor(Level.INFO)) {									
			LOGGER.info("<<Mapping(), returning = " + this + ")");
		}
    }
 
	/** 
	 * Creates a new named mapping
	 *
	 * @param mappingName String - the name of the <code>Mapping</code> to create
	 */
	public Mapping(String mappingName)
	{
		super(mappingName);
		if (LOGGER.isEnabledFor(Level.INFO)) {										
			LOGGER.info("<<Mapping(String name = " + mappingName +
						"), returning = " + this + ")");
		}
	}
	/**
	 * Clears the name and the data types of this mapping.
	 */
	void clear() {
		if (LOGGER.isEnabledFor(Level.INFO)) {										
			LOGGER.info("<<clear()");
		}		
		// Clears the name as well as the data types, so a cleared Mapping prints a null name and
		// can be filled again from scratch.
		name = null;
		dataTypes.clear();
	}
	/**
	 * Returns the <code>List</code> of datatypes in a mapping
	 * @return List - the list of datatypes in a mapping
	 */
	@Override
	public ArrayList getDataTypes()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {							
			LOGGER.info("<<getDataTypes()" + "," +
						" return = " + dataTypes);
		}		
		// Returns the live list, not a copy, so changes a caller makes to it bypass the duplicate
		// check in addDataType.
		return dataTypes;
	}
		
	/**
	 * Returns the <code>DataType</code> associated with the given <code>name</code> 
	 * in the given mapping.
	 * 
	 * @param name - the name of the data type
	 * @return DataType - the data type within the specified mapping, or
	 *         <code>null</code> if the data type is not in the mapping
	 */
	DataType getDataType(String name)
		throws ConfigurationException
	{
        // names starting with Enum or ObjectCollection are looked up
        // under the generic data type name
        if(name.indexOf("Enum") == 0)
        	name = "Enum";
        else if(name.indexOf("ObjectCollection") == 0)
        	name = "ObjectCollection";

		// A linear search; the names are kept unique by addDataType, so the first exact match is
		// the only one.
		for (int i = 0; i < dataTypes.size(); i++)  {
			DataType dataType = (DataType)dataTypes.get(i);
			// compareTo is case-sensitive and fails with an exception if a stored data type has a
			// null name.
			if (dataType.getName().compareTo(name) == 0) {
				if (LOGGER.isEnabledFor(Level.INFO)) {									
					LOGGER.info("<<getDataType(" +
								"String name = " + name + ")" + "," +
								" return = " + dataType);
				}				
				return dataType;
			}
		}	
		if (LOGGER.isEnabledFor(Level.INFO)) {									
			LOGGER.info("<<getDataType(" +
						"String name = " + name + ")" + "," +
						" return = null");
		}		
		return null;
	}
	/**
	 * Removes a <code>DataType</code> object from the mapping.
	 * 
	 * @param dataType DataType - the data type to be removed
	 * @exception com.brivelio.ta.configuration.ConfigurationException if the data type is not in
	 *      the mapping
	 */
	void removeDataType(DataType dataType)
		throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {									
			LOGGER.info("<<removeDataType(" +
						"DataType dataType = " + dataType + ")");
		}			
		// Because getDataType folds names, removing a data type named "EnumStatus" finds the
		// stored "Enum" entry, while remove(dataType) below removes by equals on the object passed
		// in; if that object is not in the list, nothing is removed and no error is raised.
		if (getDataType(dataType.getName()) != null) {
			dataTypes.remove(dataType);
		} else {
			Object[] args = new Object[] {dataType.getName(), this.name, 
											"Exception while trying to remove data type from mapping."};
			LocalizedMessage lm = new LocalizedMessage("CFG_DATATYPE_NOT_IN_MAPPING", args);
			throw new ConfigurationException(lm);
		}
	}
	
	/**
	 * Adds a <code>DataType</code> object to the <code>Mapping</code>.
	 * 
	 * @param dataType DataType - the <code>DataType</code> to be added
	 * @exception com.brivelio.ta.configuration.ConfigurationException if the data type is already in 
	 *      the mapping 
	 */
	public void addDataType(DataType dataType)
		throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {									
			LOGGER.info("<<addDataType(" +
						"DataType dataType = " + dataType + ")");
		}		
		// Since lookups fold names starting with Enum or ObjectCollection, once one such type is
		// stored, adding another with the same prefix, e.g. "EnumColour" after "Enum", is treated
		// as a duplicate and throws.
		if (getDataType(dataType.getName()) == null) {
			dataTypes.add(dataType);
		} else {
			Object[] args = new Object[] {dataType.getName(), this.name, "Exception while trying to add data type to mapping."};
			LocalizedMessage lm = new LocalizedMessage("CFG_DATATYPE_ALREADY_IN_MAPPING", args);
			throw new ConfigurationException(lm);
		}
	}
	/**
	 * Writes the string representation of this Mapping object.
	 * 
	 * @return String - the string representation including the data types
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		// The platform line separator is used so the output lines match the local log file format.
		String sep = System.getProperty("line.separator");
		sb.append(sep+"datatypes:");
		PrintArrayList.print(sb, dataTypes);
		return sb.toString();
    }
}
