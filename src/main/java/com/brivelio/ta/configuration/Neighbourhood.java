package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents a neighbourhood. 
 */
public class Neighbourhood extends ConfigurationElement  {
	private final static Logger LOGGER = Logger.getLogger( 
			LogUtils.loggerName(Neighbourhood.class.getName()));

	/**
	 * Defaults to 1 until setUniqueId is called.
	 */
	private int uniqueId = 1;
	private List elements = new ArrayList();	
	private String location;
	private String xmlns;
	private String xmlnsXsi;
	private String xsiSchemaLocation;
	/** This is used to keep track of whether all schema values are null
	 *  and thus we don't want to set them */
	private boolean schemaValuesSetNull = false;
	
	/**
	 * Constructor for Neighbourhood that initialises the name
	 * and location.
	 * @param name Name of Neighbourhood.
	 * @param location Location of neighbourhood.
	 */
	public Neighbourhood(String name, String location) {
		super(name);
		this.location = location;
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<Neighbourhood(String name = " + name 
					+ ", String location = " + location + ")");
		}	
	}

	/**
	 * Default constructor for Neighbourhood.
	 */
	public Neighbourhood() {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<Neighbourhood()");
		}
	}
	
	/**
	 * This method returns the location set for this neighbourhood.
	 * @return location of this neighbourhood.
	 */
	@Override
	public String getLocation() {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<getLocation(), return = " + location);
		}			
		return location;
	}
	
	/**
	 * This method set the location of this neighbourhood.
	 * @param location the location of this neighbourhood.
	 */
	@Override
	public void setLocation(String location) {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<setLocation(String location = " 
					+ location + ")");
		}			
		this.location = location;
	}
	
	/**
	 * Returns the unique ID assigned to this Neighbourhood.
	 * @return unique id for this neighbourhood.
	 */
	public int getUniqueId() {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<getUniqueId(), return = " + uniqueId);
		}			
		return uniqueId;
	}

	/**
	 * Sets the unique ID for this Neighbourhood.
	 * @param uniqueId The unique Id for this neighbourhood.
	 */
	public void setUniqueId(int uniqueId) {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<setUniqueId(int uniqueId = " + uniqueId + ")");
		}	
		this.uniqueId = uniqueId;
	}
	
	/**
	 * This method returns whether the given ConfigurationElement
	 * is part of this neighbourhood.
	 * @param ce the ConfigurationElement to look for.
	 * @return true if this neighbourhood contains the element.
	 */
	public boolean contains(ConfigurationElement ce) {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<contains(ConfigurationElement ce ), "
					+ "return = " + elements.contains(ce));
		}		
		return elements.contains(ce);
	}
	
	/**
	 * This method adds a ConfigurationElement instance
	 * to this neighbourhood.  
	 * @param ce The ConfigurationElement to add to this neighbourhood.
	 */
	public void addElement( ConfigurationElement ce ) {
		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			LOGGER.debug("<<addElement(ConfigurationElement ce = "
					+ ce + ")");		
		}
		elements.add(ce);
	}
	
	/**
	 * This method allows the removal of a ConfigurationElement from 
	 * a neighbourhood.
	 * @param ce the ConfigurationElement to be removed.
	 */
	public void removeElement( ConfigurationElement ce ) {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<removeElement(ConfigurationElement ce = "
					+ ce + ")");		
		}			
		elements.remove(ce);
	}
	
	/**
	 * Return a List of elements in this Neighbourhood. 
	 * @return a list of elements in this Neighbourhood.
	 */
	public ArrayList getElements() {
		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, elements);
			LOGGER.debug("<<getElements(), returning = " + sb.toString());
		}	
		
		// The cast holds because elements is always created as an ArrayList; the caller receives
		// the live list.
		return (ArrayList) elements;
	}	
	
	public String getXmlns() {
		return xmlns;
	}

	public String getXmlnsXsi() {
		return xmlnsXsi;
	}

	public String getXsiSchemaLocation() {
		return xsiSchemaLocation;
	}

	public void setXmlns(String namespace) {
		// After setSchemaValuesNull this assignment is skipped, so the value stays null.
		if ( !schemaValuesSetNull ) {
			xmlns = namespace;
		}
	}

	public void setXmlnsXsi(String xsi) {
		if ( !schemaValuesSetNull ) {
			xmlnsXsi = xsi;
		}
	}

	public void setXsiSchemaLocation(String schemaLocation) {
		if ( !schemaValuesSetNull ) {	
			xsiSchemaLocation = schemaLocation;
		}
	}

	/**
	 * This method returns boolean that indicates whether any of the schema
	 * values are set.
	 * @return true if at least one schema value is set, false otherwise.
	 */
	public boolean schemaValuesExist() {

		// Returns true if any one of the three values is non-null.
		if ( xmlns == null 
				&& xmlnsXsi == null
				&& xsiSchemaLocation == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets all the schema values to null. We use this to prevent
	 * the user from editing these values.
	 */
	public void setSchemaValuesNull() {
		xmlns = null;
		xmlnsXsi = null;
		xsiSchemaLocation = null;
		schemaValuesSetNull = true;
	}

	/**
	 * This method returns a string representation of this neighbourhood.
	 * @return a string representation of this neighbourhood.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString()
				 + System.getProperty("line.separator"));
		sb.append("Location = " + location + System.getProperty("line.separator"));
		sb.append("uniqueId = " + uniqueId + System.getProperty("line.separator"));
		
		return sb.toString();
	}
}
