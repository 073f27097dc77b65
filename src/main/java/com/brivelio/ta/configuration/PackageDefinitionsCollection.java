package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.PackageDefinitions;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for keeping track of the collection
 * of PackageDefinition objects.
 */
@SuppressWarnings("unchecked")
class PackageDefinitionsCollection extends ConfigurationElementList {
	private final static Logger LOGGER = Logger.getLogger( 
			LogUtils.loggerName(PackageDefinitionsCollection.class.getName()));
	
	/**
	 * This method retrieves the packageDefn from its name.
	 * @param name Name of PackageDefinitions.
	 * @return packageDefn The PackageDefinitions object.
	 */
	PackageDefinitions getPackageDefinitions(String name) {
		PackageDefinitions packageDefn = null;
		List list = getList();
	
		// When nothing matches, or the list is empty, null is returned.
		for (int i = 0; i < list.size(); i++) {
			PackageDefinitions candidate = (PackageDefinitions) list.get(i);
			if (candidate.getName().equals(name)){
				packageDefn = candidate;
				break;
			}
		}
		
		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			LOGGER.debug("<<getPackageDefinitions(String name = "
					+ name + "), return = " + packageDefn);
		}		
		
		return packageDefn;
	}

	/**
	 * This method adds the given packageDefn to this packageDefn collection.
	 * @param packageDefn this packageDefn object to be added.
	 */
	void addPackageDefinitions(PackageDefinitions packageDefn )
						throws ConfigurationException {
		add(packageDefn);	
	}
	
	/**
	 * This method removes the PackageDefinitions from this collection.
	 * @param sed the PackageDefinition to be removed.
	 */
	void removePackageDefinitions( PackageDefinitions sed ) 
							throws ConfigurationException {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<removePackageDefinitions(PackageDefinitions sed = " 
					+ sed + ")");
		}			
		
		List list = getList();
		// A null argument fails contains() and then throws NullPointerException on getName().
		if (!list.contains(sed)) {
            String extraInfo = "Exception while trying to remove " +
                "non existant Package Definition.";
            Object[] args = {sed.getName(), extraInfo};
            LocalizedMessage lm = new LocalizedMessage(
                "CFG_NO_SUCH_EX_DEF", args);
            throw new ConfigurationException(lm);
        }
		
		// Now remove the package definitions from this collection
		list.remove(sed);
		
		// Also remove the package definitions from the list that exists
		// in its neighbourhood
		if ( sed.getNeighbourhood().contains(sed) ) {
			sed.getNeighbourhood().removeElement(sed);
		}
	}
	
	@Override
	String getAddingErrorKey() {
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}

}
