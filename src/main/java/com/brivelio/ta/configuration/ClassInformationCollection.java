/*
 * Holds ClassInformation entries in the inherited list and offers two linear lookups, one by name
 * and one by numeric class id, each returning the first match or null. Additions use the inherited
 * add, so a duplicate raises a ConfigurationException keyed CFG_ELEMENT_ALREADY_IN_CONFIG.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Specialization of ConfigurationElementList for ClassInformation instances.
 *  
 */
class ClassInformationCollection extends ConfigurationElementList {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ClassInformationCollection.class.getName()));
		
	ClassInformation getClassInformation(String name) {
		ClassInformation classInfo = null;

		List list = getList();
		
		for (int i = 0; i < list.size(); i++) {
			ClassInformation candidate = (ClassInformation) list.get(i);
			
			if (candidate.getName().equals(name)) {
				classInfo = candidate;
				break;
			}
		}
		
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getClassInformation(String name = " + name + "), return = " + classInfo);
        }

		return classInfo;		
	}
	
	ClassInformation getClassInformation(int classId) {
		ClassInformation classInfo = null;

		List list = getList();
		
		// Stops at the first entry with this class id, so if two entries share an id, only the one
		// added earlier is ever returned by this overload.
		for (int i = 0; i < list.size(); i++) {
			ClassInformation candidate = (ClassInformation) list.get(i);
			
			if (candidate.getClassId() == classId) {
				classInfo = candidate;
				break;
			}
		}
		
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getClassInformation(int classId = " + classId + "), return = " + classInfo);
        }

		return classInfo;		
	}
	
	/**
	 * The one-argument add passes true, so the entry is also placed in its neighbourhood when it
	 * has one.
	 */
	void addClassInformation(ClassInformation classInfo) throws ConfigurationException {
		add(classInfo);
	}
	
	/**
	 * @see com.brivelio.ta.configuration.ConfigurationElementList#getAddingErrorKey()
	 */
	@Override
	String getAddingErrorKey() {
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}

}
