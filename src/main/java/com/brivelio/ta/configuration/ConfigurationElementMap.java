package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Abstract parent class for configuration elements objects which are contained in Maps, keyed by element name.
 * Adding or removing an element also adds it to or removes it from the element's neighbourhood.
 *  
 */
abstract class ConfigurationElementMap {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConfigurationElementMap.class.getName()));

	private Configuration configuration;
	
	/**
	 * Keyed by element name. Renaming an element after it is added leaves it under its old key.
	 */
	private Map map = new HashMap();

    ConfigurationElementMap(Configuration configuration) {
        this.configuration = configuration;
    }

	abstract String getAddingErrorKey();

	abstract String getNoSuchMemberErrorKey();
	
	abstract String getMemberInAGroupErrorKey();

    final Map getMap() {
        return map;
    }

	/**
	 * @param element
	 * @throws ConfigurationException
	 */
	final void add(ConfigurationElement element) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<add(ConfigurationElement element= " +element+ ")");
        }

		// Uniqueness here is by name only, unlike ConfigurationElementList, which compares with
		// equals().
		boolean elementExists = map.containsKey(element.getName());
		
		if (!elementExists) {	
			map.put(element.getName(), element);
            // Also add the element into the neighbourhood if its not already there 
            if (element.getNeighbourhood() != null && !element.getNeighbourhood().contains(element)) {
                element.getNeighbourhood().addElement(element);
            }
		} else {
			String extraInfo = "Exception while adding configuration element to map.";
			Object[] args = new Object[] {element.getName(), extraInfo};

			throw new ConfigurationException(new LocalizedMessage(getAddingErrorKey(), args));
		}
	}

	/**
	 * Removes an element from the map and from its neighbourhood.
	 * 
	 * @param element
	 *            The element to remove.
	 */
	final void remove(ConfigurationElement element) throws ConfigurationException{
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<remove(ConfigurationElement element = " +element+ ")");
        }

		// The lookup is by name, so any element with the same name counts as present.
		boolean memberExists = map.containsKey(element.getName());

		if (!memberExists) {
			String messageKey = getNoSuchMemberErrorKey();
			String extraInfo = "Exception while trying to remove non existant Group Member.";
			Object[] args = new Object[] {element.getName(), extraInfo};
			LocalizedMessage lm = new LocalizedMessage(messageKey, args);
			throw new ConfigurationException(lm);
		}
        
		// An element that still belongs to a group cannot be removed.
        if (isInAGroup((IGroupMember) element)) {
        	String messageKey = getMemberInAGroupErrorKey();
            String extraInfo = "Exception while trying to remove Group Member.";
            Object[] args = new Object[] {element.getName(), extraInfo};
            LocalizedMessage lm = new LocalizedMessage(messageKey, args);
            throw new ConfigurationException(lm);
        }
		
		// Removal is by name and drops whatever element is stored under that key.
		map.remove(element.getName());
		
        // Once removed from the map, if the element is in the neighbourhood
        // then remove it from there too
        if (element.getNeighbourhood() != null && element.getNeighbourhood().contains(element)) {
         element.getNeighbourhood().removeElement(element);
      	}
	}

	void clear() {
		map.clear();
	}

	final Collection values() {
		return map.values();
	}

	final String[] getNames() throws ConfigurationException {
		// The order follows HashMap iteration and is not sorted. An empty map gives an empty
		// array, never null.
		String[] names = (String[]) map.keySet().toArray(new String[0]);
		
		if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, names);
            LOGGER.debug("<<getNames(), returning = " + sb.toString());
        }

		return names;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());

		PrintArrayList.print(sb, map);

		return sb.toString();
	}

	final Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Returns true if the supplied element is contained in at least one of the groups of the configuration.
	 */
	final boolean isInAGroup(IGroupMember element) {
		// Every group is scanned on each call, so the cost grows with the number of groups times
		// the size of each member collection.
		Group[] groupArray = getConfiguration().getGroupArray();
		
		// For each group in the configuration..
		for (int i = 0; i < groupArray.length; i++) {	
			Group group = groupArray[i];

			// ..if the supplied element is contained in at least one group,
			// return true.
			if (group.getMembers().contains(element)) {
	            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isInAGroup(IGroupMember element = " + element + "), return = " + true);

				return true;
			}
		}

        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isInAGroup(IGroupMember element = " + element + "), return = " + false);

		return false;
	}
}
