package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for keeping track of the collection
 * of Neigbhourhood objects.
 *
 */
@SuppressWarnings("unchecked")
class NeighbourhoodCollection extends ConfigurationElementList {
	
	private final static Logger LOGGER = Logger.getLogger( 
		LogUtils.loggerName(NeighbourhoodCollection.class.getName()));
	
	// The Configuration that this Neighbourhood Collection is part of 
	private Configuration configuration;
	
	NeighbourhoodCollection( Configuration configuration ) {
		this.configuration = configuration;
	}
	
	/**
	 * This method retrieves the Neighbourhood with the given name.
	 * @param name Name of the Neighbourhood.
	 * @return classInfo The Neighbourhood object.
	 */
	Neighbourhood getNeighbourhood(String name) {
		Neighbourhood classInfo = null;
		List list = getList();
	
		// When nothing matches, the last neighbourhood examined is returned rather than null; an
		// empty list returns null.
		for (int i = 0; i < list.size(); i++) {
			classInfo = (Neighbourhood) list.get(i);
			if (classInfo.getName().equals(name)){
				break;
			}
		}
		
		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			LOGGER.debug("<<getNeighbourhood(String name = "
					+ name + "), return = " + classInfo);
		}	
		
		return classInfo;
	}

	/**
	 * This method adds the Neighbourhood to this collection of 
	 * Neighbourhoods.
	 * @param classInfo the neighbourhood to be added.
	 */
	void addNeighbourhood(Neighbourhood classInfo)
									throws ConfigurationException {
		// The meaning of the false flag is defined by ConfigurationElementList.add.
		add(classInfo, false);
	}
	
	/**
	 * This method removes the Neighbourhood from this collection of
	 * Neighbourhoods in this Configuration object.
	 * @param neighbourhood the Neighbourhood to be removed from this
	 * collection.
	 */
	void removeNeighbourhood( Neighbourhood neighbourhood ) 
											throws ConfigurationException{	
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<removeNeighbourhood(Neighbourhood neighbourhood = " 
					+ neighbourhood + ")");
		}			
		
		List neighbourhoods = getList();
		// A null neighbourhood fails contains() and then throws NullPointerException on getName().
		if (!neighbourhoods.contains(neighbourhood)) {			
			String extraInfo = "Exception while trying to remove not " + 
			"existant neighbourhood.";
			Object[] args = {neighbourhood.getName(), extraInfo};
			LocalizedMessage lm = new LocalizedMessage(
					"CFG_NO_SUCH_NEIGH", args);
			throw new ConfigurationException(lm);
		} 
		
		// Get the environments 
		List environments = getConfiguration().getEnvironments(); 
		// Removal is refused while any environment still references the neighbourhood, so the
		// configuration never holds dangling references to it.
		for ( int i = 0 ; i < environments.size(); i++ ) {
			Environment env = (Environment) environments.get(i);
			if ( env.getNeighbourhoods().contains(neighbourhood) ) {
				String extraInfo = "Exception when trying to remove " +
						"neighbourhood.";
				Object[] args = {neighbourhood.getName(), extraInfo};
				LocalizedMessage lm = new LocalizedMessage(
						"CFG_RM_NEIGH_IN_ENV", args);
	
				throw new ConfigurationException(lm);					
			} 
		}
		// Now remove the neighbourhood from this collection
		neighbourhoods.remove(neighbourhood);			
	}
	
	@Override
	String getAddingErrorKey() {
		return "CFG_NEIGH_ALREADY_IN_CONFIG";
	}

	private Configuration getConfiguration() {
		return configuration;
	}
}
