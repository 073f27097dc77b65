/*
 * Keeps ClassExtension entries in the list inherited from ConfigurationElementList and finds them
 * by name with a linear scan. Adding goes through the inherited add, which rejects duplicates and
 * registers the element with its neighbourhood.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassExtension;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Specialization of ConfigurationElementList for ClassExtension instances.
 *  
 */
class ClassExtensionCollection extends ConfigurationElementList {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ClassExtensionCollection.class.getName()));
		
	ClassExtension getClassExtension(String name) {
		ClassExtension classExtention = null;

		List list = getList();
		
		// Returns the first entry whose name equals the argument, or null when none does; a null
		// argument never matches because String.equals(null) is false.
		for (int i = 0; i < list.size(); i++) {
			ClassExtension candidate = (ClassExtension) list.get(i);
			
			if (candidate.getName().equals(name)) {
				classExtention = candidate;
				break;
			}
		}
		
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getClassExtension(String name = " + name + "), return = " + classExtention);
        }

		return classExtention;		
	}
	
	void addClassExtension(ClassExtension classExtention) throws ConfigurationException {
		add(classExtention);
	}
	
	/**
	 * @see com.brivelio.ta.configuration.ConfigurationElementList#getAddingErrorKey()
	 */
	@Override
	String getAddingErrorKey() {
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}

}
