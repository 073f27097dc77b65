package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for keeping track of the collection
 * of PartitionClassInformation objects.
 */
@SuppressWarnings("unchecked")
class PartitionClassInformationCollection extends ConfigurationElementList {
	private final static Logger LOGGER = Logger.getLogger( 
			LogUtils.loggerName(PartitionClassInformationCollection.class.getName()));
	
	/**
	 * This method retrieves the partition class info from 
	 * its name.
	 * @param name Name of PartitionClassInformation.
	 * @return partitionClassInfo The PartitionClassInformation object.
	 */
	PartitionClassInformation getPartitionClassInformation(String name) {
		PartitionClassInformation partitionClassInfo = null;
		List list = getList();
	
		// When nothing matches, or the list is empty, null is returned.
		for (int i = 0; i < list.size(); i++) {
			PartitionClassInformation candidate = 
				(PartitionClassInformation) list.get(i);

			if (candidate.getName().equals(name)){
				partitionClassInfo = candidate;
				break;
			}
		}
		
		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			LOGGER.debug("<<getPartitionClassInformation(String name = "
					+ name + "), return = " + partitionClassInfo);
		}		
		
		return partitionClassInfo;
	}

	/**
	 * This method adds the given partitionClassInfo to this 
	 * partitionClassInformation collection.
	 * @param model this partitionClassInfo object to be added.
	 */
	
	void addPartitionClassInformation(PartitionClassInformation model) 
		throws ConfigurationException {
		// Duplicate handling is left to ConfigurationElementList.add, which reports errors using
		// getAddingErrorKey; the log entry follows only after add returns normally.
		add(model);		
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("- - - New PartitionClassInformation parsed - - -"
					+ System.getProperty("line.separator") 
					+ model.getName() +  System.getProperty("line.separator") 
					+ "- - - End of newly parsed PartitionClassInformation");
		}		
	}
		
	@Override
	String getAddingErrorKey() {
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}

}
