/*
 * Base for list-backed collections of configuration elements. Subclasses supply only the error
 * key, while add keeps the list free of duplicates and can register each new element with its
 * neighbourhood.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Abstract parent class for all List collections of ConfigurationElement objects. Implements the shared logic for
 * adding elements to the list and to their neighbourhood.
 *  
 */
abstract class ConfigurationElementList {
	private static final Logger LOGGEr = Logger.getLogger(LogUtils.loggerName(ConfigurationElementList.class.getName()));

	/**
	 * Raw list kept in insertion order; getList hands out this same object, so changes made
	 * through it skip the duplicate check in add.
	 */
	private List elementList = new ArrayList();

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());

		PrintArrayList.print(sb, elementList);

		return sb.toString();
	}

	abstract String getAddingErrorKey();

	final void clear() {
		elementList.clear();
	}

	final List getList() {
		return elementList;
	}

	final void add(ConfigurationElement element) throws ConfigurationException {
		add(element, true);
	}

	final void add(ConfigurationElement element, boolean addToNeighbourhood) throws ConfigurationException {
		if (LOGGEr.isEnabledFor(Level.INFO)) {
            LOGGEr.info(">>add(ConfigurationElement element=" +element+ ")");
       }

		// Duplicates are found with contains, that is the element's equals. A duplicate throws a
		// ConfigurationException built from getAddingErrorKey, with the element name and a fixed
		// note as arguments.
		if (!elementList.contains(element)) {
			elementList.add(element);
			
            // Also add the element into the neighbourhood. 
			if (addToNeighbourhood == true && element.getNeighbourhood() != null && !element.getNeighbourhood().contains(element)) { 
				// Runs after the list insertion, so if addElement throws, the element is already
				// in the list.
				element.getNeighbourhood().addElement(element);
			}
		} else {
			String extraInfo = "Exception while trying to add configuration element to list.";
			String errorKey = getAddingErrorKey();
			Object[] args = new Object[] {element.getName(), extraInfo};

			throw new ConfigurationException(new LocalizedMessage(errorKey, args));
		}
	}
}
