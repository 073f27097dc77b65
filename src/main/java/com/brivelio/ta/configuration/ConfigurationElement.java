/*
 * Serializable base for configuration entries, holding an id, name, short name, location and a
 * reference to a neighbourhood, with accessors that mostly log at INFO. The list and map
 * collections store these elements, and on add they register an element with its neighbourhood
 * only if that reference is already set. So the neighbourhood has to be assigned before the
 * element is added.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Common class data type for all configuration elements.
 *  
 */

public abstract class ConfigurationElement implements Serializable {
	/**
	 * Static, so it is not part of the serialized state.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConfigurationElement.class.getName()));
	
	/**
	 * Has no default and may stay null; getId returns whatever was last set.
	 */
	protected Integer id;
	protected String name;
    protected String shortName;
	protected String location;
	
	protected Neighbourhood neighbourhood; 
	
	/**
	 * Leaves every field null; a name-keyed HashMap would then store the element under a null key.
	 */
	public ConfigurationElement() {
		
	}

	public ConfigurationElement(String name) {
		this.name = name;		
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<ConfigurationElement(String name = " + name + ")");
        }
	}
	
    public ConfigurationElement(String name, String shortName) {
        this.name = name;
        this.shortName = shortName;        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<ConfigurationElement(String name = " + name + ", String shortName = " + shortName  + ")");
        }
    }
    
	public ConfigurationElement(String name, Neighbourhood neighbourhood) {
		this.name = name;
		this.neighbourhood = neighbourhood;
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<ConfigurationElement(String name = " + name + "Neighbourhood neighbourhood = " +neighbourhood+ ")");
        }
	}
	
	public String getName() {
		return name;
	}
    public String getShortName() {
        return shortName;
    }
	public Neighbourhood getNeighbourhood() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhood(), return = " + neighbourhood);
        }

		return neighbourhood;
	}
	
	public void setNeighbourhood(Neighbourhood neighbourhood) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setNeighbourhood(Neighbourhood = " +neighbourhood+ ")");
        }

		this.neighbourhood = neighbourhood;
	}
	
	/**
	 * Renaming an element that is already in a name-keyed map does not re-key it there; the map
	 * still holds it under the old name.
	 */
	public void setName(String name) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setName(String name = " +name+ ")");
        }

		this.name = name;
	}
    public void setShortName(String shortName) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setShortName(String shortName = " +shortName+ ")");
        }

        this.shortName = shortName;
    }

	public String getLocation() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getLocation(), return = " + location);
        }
		return location;
	}

	public void setLocation(String location) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setLocation(String location = " + location + ")");
        }
        
		this.location = location;
	}

	/**
	 * @return Returns the Id.
	 */
	public Integer getId() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getId(), return = "  + id);
        }

		return id;
	}

	/**
	 * @param id The Id to set.
	 */
	public void setId(Integer id) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setId(Integer id  = " + id + ")");
        }

		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Starts from Object.toString, giving class name and hash code. The short name is left
		// out, and the text ends with the platform line separator, so anything a subclass appends
		// starts on a new line.
		StringBuffer sb = new StringBuffer(
				super.toString());
		String sep = " ,";
		sb.append(sep + "name = " + name);
		sb.append(sep + "location = " + location);
		sb.append(sep + "neighbourhood = " + neighbourhood);
		sb.append(sep + "id = " + id + System.getProperty("line.separator"));

		return sb.toString();
	}
}
