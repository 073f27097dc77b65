package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Represents a property of the configuration. A property has a name, a value
 *  and a description. */
class Property extends ConfigurationElement 
{
	private static final Logger LOGGER =
		Logger.getLogger(LogUtils.loggerName(Property.class.getName()));

	
	// The value of this Property.
	private String value;
	
	// The description of this Property.
	private String description;


	/** Constructs an empty Property. */
	public Property() 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<Property(), returning  this = " + this);
	}


	/** Gets the value of this Property.
	 * @return <code>String</code> the value of this Property */
	public String getValue() 
	{
		// This returns null until setValue is called, because the no-argument constructor sets no
		// value.
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getValue(), return = " + value);
		
		return value;
	}


	/** Gets the description of this Property.
	 * @return <code>String</code> the description of this Property */
	public String getDescription() 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getDescription(), return = " + description);
		
		return description;
	}


	/** Sets the value of this Property.
	 * @param value <code>String</code> the value of this Property. */
	void setValue(String value) 
	{
		// The setters have package access, so only classes in this package can change a property
		// after it is built. The getters are public.
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<setValue(String value = " +
				value + ")");
		
		this.value = value;
	}


	/** Sets the description of this Property.
	 * @param description <code>String</code> the description of this Property. */
	void setDescription(String description) 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<setDescription(String description = " +
				description + ")");
		
		this.description = description;
	}

	/** Provides a <code>String</code> containing the contents of this Property.
	 * @return <code>String</code> the contents of this Property. */
	public String toString()
	{
		// The output is the base text, then a value line, a description line and a blank line. A
		// null field is printed as "null".
		StringBuffer sb = new StringBuffer(super.toString());

		String sep = System.getProperty("line.separator");

		sb.append("Value = " + value + sep);
		sb.append("description = " + description + sep);
		sb.append(sep);

		return sb.toString();
	}
}
