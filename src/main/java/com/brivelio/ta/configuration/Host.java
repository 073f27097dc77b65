package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used internally by the configuration component. A <code>Host</code>
 * object represents one of the hosts that TA can run on. This class holds the
 * category membership linking this host to the user-defined categories.
 * 
 * @see Neighbourhood
 */

class Host extends ConfigurationElement implements IGroupMember, ICategoryContainer {
    
    /** logger instance */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Host.class.getName()));
    /** the ip address of this host */
    private String ipAddress;
    /**
     * A <code>CategoryContainerAdapter</code> object that is delegated the 
     * category aspects of this <code>Host</code> object.
     */
    private CategoryContainerAdapter categories = new CategoryContainerAdapter(this);
    /**
     * Sized to zero elements by every constructor; nothing in this class reads or writes it after
     * that.
     */
    public ArrayList elementList;
    
    /**
     * Creates a new empty <code>Host</code> object.
     */
    public Host()
    {
    	if (LOGGER.isEnabledFor(Level.INFO)) {							
			LOGGER.info("<<Host()");
        }		
		
        
        // The no-argument constructor never calls the named super constructor, so name and
        // neighbourhood stay unset and toString prints them as null.
        elementList = new ArrayList();
        
        if (LOGGER.isEnabledFor(Level.INFO)) {										
            LOGGER.info("<<Host(), this = " + this +")");
        }		
        
            
    }
    
    /**
     * Creates a new <code>Host</code> object with the given host name.
     * 
     * @param name String - the name of this <code>Host</code> object
     * @param neighbourhood Neighbourhood - the neighbourhood which owns this
     *        <code>Host</code> object
     */
    public Host(String name, Neighbourhood neighbourhood)
    {
        // The super constructor runs first, so the entry log below already sees the name and
        // neighbourhood recorded on this object.
        super(name, neighbourhood);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {							
			LOGGER.info("<<Host(" +
						"String name = " + name + ", " +
						"Neighbourhood neighbourhood = " + neighbourhood +
						")");
        }		
        
        
        elementList = new ArrayList();
        
        if (LOGGER.isEnabledFor(Level.INFO)) {										
            LOGGER.info("<<Host(" +
            			"String name = " + name + ", " +
            			"Neighbourhood neighbourhood = " + neighbourhood +
                        "), this = " + this);
        }		
        
    }
    
    /**
     * Creates a new named <code>Host</code> object with the given ip address.
     * 
     * @param name String - the name of this <code>Host</code> object
     * @param neighbourhood Neighbourhood - the neighbourhood which owns this
     *        <code>Host</code> object
     * @param ipAddress String - the ip address of this <code>Host</code> object
     */
    public Host(String name, Neighbourhood neighbourhood, String ipAddress)
    {
        super(name, neighbourhood);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {							
			LOGGER.info("<<Host(" +
						"String name = " + name + ", " +
						"Neighbourhood neighbourhood = " + neighbourhood + ", " +
						"String ipAddress" +
						ipAddress +
						")");
		}
        
        // Left null by the other two constructors; getIpAddress returns null until setIpAddress is
        // called.
        this.ipAddress = ipAddress;
        
        elementList = new ArrayList();
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<Host(" +
						"String name = " + name + ", " +
						"Neighbourhood neighbourhood = " + neighbourhood + ", " +
						"String ipAddress" +ipAddress + ")" +
						", this = " + this);
		}
    }
    
    /**
     * Returns the ip address where this <code>Host</code> object is located.
     * 
     * @return String - a <code>String</code> representation of an ip address
     */
    public String getIpAddress() {	
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getIpAddress()" + "," +
            			" return = " + ipAddress);
        }
        
    	return ipAddress; 
    }
    
    /**
     * Sets this <code>Host</code> object's ip address to the given ip address.
     * 
     * @param ipAddress String - the ip address where this
     *        <code>Host</code> object is located.
     */
    public void setIpAddress(String ipAddress) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setIpAddress(" + 
            			"String ipAddress = " + ipAddress + ")");
        }
        
        this.ipAddress = ipAddress;
    }
    
    // ******** Implementation of ICategoryContainer interface *******
    
    @Override
    public void addCategory(Category c) throws ConfigurationException {
    	// Category membership is delegated to the adapter, so any duplicate or missing-category
    	// rule and its ConfigurationException come from CategoryContainerAdapter, not from Host.
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addCategory(" + 
            			"Category c = " + c + ")");
        }
    	categories.addCategory(c);
    }
    
    @Override
    public void removeCategory(Category c) throws ConfigurationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeCategory(" + 
            			"Category c = " + c + ")");
        }
    	categories.removeCategory(c);
    }

    @Override
    public boolean containsCategory(Category c) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            // With INFO enabled, the adapter lookup runs twice, once for the log text and once for
            // the return value.
            LOGGER.info("<<containsCategory(" + 
            			"Category c = " + c + ")" + "," +
            			" return = " + categories.containsCategory(c));
        }
    	
    	return categories.containsCategory(c);
    }

    @Override
    public int numberOfCategories() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<numberOfCategories()" + "," +
                        " return = " + categories.numberOfCategories());
        }
    	
    	return categories.numberOfCategories(); 
    }

    @Override
    public Category getCategory(int i) throws ConfigurationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            // With INFO enabled, the index lookup runs here as well, so an out-of-range index
            // throws while the log message is built, before the return line.
            LOGGER.info("<<getCategory(" + 
            			"int i = " + i + ")" + "," + 
            			" return = " + categories.getCategory(i));
        }
    	
    	return categories.getCategory(i);
    }

    @Override
    public Category getCategory(String name) throws ConfigurationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
            // A failing name lookup throws while the log message is built, so the entry line is
            // never written.
            LOGGER.info("<<getCategory(" + 
            			"String name = " + name + ")" + "," +
            			" return = " + categories.getCategory(name));
        }
    	
    	return categories.getCategory(name);
    }

    // *************** Overridden Object methods *********************
    
    /** Returns a <code>String</code> representation of this
     *  <code>Host</code> object.
     * 
     *  @return String - a <code>String</code> representation of this
     *          <code>Host</code> object.
     */
    @Override
    public String toString() {
    	// Starts with the superclass text and then appends name and neighbourhood, so a Host
    	// prints its name twice if the superclass text already contains it.
    	StringBuffer sb = new StringBuffer(super.toString());
        
        sb.append("Name = ").append(this.name);
        
        // A host built with the no-argument constructor has no neighbourhood, so the null case is
        // printed instead of calling getName on it.
        if (this.neighbourhood == null) {
            sb.append("\n Neighbourhood = null");
        } else {
            sb.append("\n Neighbourhood = ").append(this.neighbourhood.getName());
        }
        
        return sb.toString();
    }
}
