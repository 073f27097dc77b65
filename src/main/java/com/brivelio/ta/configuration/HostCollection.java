package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used internally by the configuration component. This class is
 * used to encapsulate the <code>Host</code> objects within a configuration.
 * All <code>Host</code> objects are uniquely identified by their name.
 * The error keys returned by this class are used by <code>MemberCollection</code>
 * when a <code>Host</code> object cannot be added, found or removed.
 * 
 * @see Category
 * @see Host
 */

class HostCollection extends MemberCollection {

	/** logger instance */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(HostCollection.class.getName()));

	/**
	 * Creates a new empty collection of <code>Host</code> objects.
	 * 
	 * @param configuration Configuration - the overall 
	 *        <code>Configuration</code> object that this is part of
	 */
	HostCollection(Configuration configuration) {
		super(configuration);
	}

	// Implementation of abstract methods in MemberCollection
	
	/**
	 * Returns the <code>errorKey</code> used when a <code>Host</code> object
	 * has no <code>Category</code>.
	 * 
	 * @return String - the "CFG_NO_HOST_CATEGORY"
	 */
	@Override
	String getNoCategoryErrorKey() { return "CFG_NO_HOST_CATEGORY"; }
	
	/**
	 * Lets MemberCollection check category membership by name without knowing the member type;
	 * returns null for an unknown name, as getHost does.
	 */
	@Override
	ICategoryContainer getCategoryContainer(String name) {
		return getHost(name);
	}

	/**
	 * Adds a <code>Host</code> object to the <code>HostCollection</code> 
	 * object.
	 * 
	 * @param element Host - the <code>Host</code> object that is being added
	 * @exception com.brivelio.ta.configuration.ConfigurationException if a <code>Host</code>
	 *            with the same name as <code>element</code> is contained within
	 *            this <code>HostCollection</code> object
	 */
	void addHost(Host element) throws ConfigurationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addHost(" + 
						"Host element= " + element + ")");
		}
		// Duplicate-name checking is done in MemberCollection.add, which reports it with the key
		// from getAddingErrorKey.
		add(element);
	}
	/**
	 * Removes the <code>Host</code> object from the 
	 * <code>HostCollection</code> object.
	 * 
	 * @param element Host - the <code>Host</code> object that is being removed
	 * @exception com.brivelio.ta.configuration.ConfigurationException if a <code>Host</code>
	 *      with the same name as <code>element</code> is not contained
	 *      within this <code>HostCollection</code> object or the 
	 *      <code>Host</code> is in a group
	 */
	void removeHost(Host element) throws ConfigurationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<removeHost(" + 
						"Host element = " + element + ")");
		}
		// MemberCollection.remove can fail in two ways: the name is absent
		// (getNoSuchMemberErrorKey) or the host is still in a group (getMemberInAGroupErrorKey).
		remove(element);
	}

	/**
	 * Returns the <code>Host</code> object with the given name in the 
	 * <code>HostCollection</code> object.
	 * 
	 * @return Host - the <code>Host</code> object with the name 
	 *         <code>name</code>, or <code>null</code> if no
	 *         <code>Host</code> object with this name is contained
	 *         within the <code>HostCollection</code> object
	 */
	Host getHost(String name) {
		// Looked up by name only, so a null or unknown name gives null rather than an exception;
		// the cast assumes the map holds only Host values, which getMemberClassType declares.
		Host host = (Host) getMap().get(name);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getHost("  + 
						"String name = " + name + ")" + "," + 
						" return = " + host);
		}
		return host;
	}

	/**
     * Returns the class object of the type of object that this
     * particular class holds.
     * 
     * @return Class - the <code>Class</code> object of <code>Host</code>,
     *         the type of object that this class holds
     */
    @Override
    Class getMemberClassType() {
        // Tells MemberCollection which member type this collection holds, so the cast in getHost
        // matches what is stored.
        return Host.class;
    }

	/**
     * Returns the <code>errorKey</code> "CFG_HOST_ALREADY_IN_CONFIG". This
     * <code>errorKey</code> should be thrown when a duplicate name is found
     * in the <code>HostCollection</code>.
     * 
     * @return String - the <code>errorKey</code> "CFG_HOST_ALREADY_IN_CONFIG"
     */
    @Override
    String getAddingErrorKey() {
        return "CFG_HOST_ALREADY_IN_CONFIG";
    }

    /**
     * Returns the <code>errorKey</code> "CFG_NO_SUCH_HOST". This errorKey
     * should be thrown when a <code>Host</code> object is not found in the
     * <code>HostCollection</code> object.
     * 
     * @return String - the <code>errorKey</code> "CFG_NO_SUCH_HOST"
     */
    @Override
    String getNoSuchMemberErrorKey() {
        return "CFG_NO_SUCH_HOST";
    }

    /**
     * Returns the <code>errorKey</code> "CFG_RM_HOST_IN_GROUP". This
     * <code>errorKey</code> should be thrown when a <code>Host</code> that
     * is in a group is removed.
     * 
     * @return String - the <code>errorKey</code> "CFG_RM_HOST_IN_GROUP"
     */
    @Override
    String getMemberInAGroupErrorKey() {
        return "CFG_RM_HOST_IN_GROUP";
    }
}
