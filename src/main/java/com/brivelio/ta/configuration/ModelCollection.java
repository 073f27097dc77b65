package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for keeping track of the collection
 * of Model objects.
 *
 */
@SuppressWarnings("unchecked")
class ModelCollection extends ArrayList {
	
	private final static Logger LOGGER = Logger.getLogger( 
			LogUtils.loggerName(ModelCollection.class.getName()));
	
	/**
	 * This method retrieves the model with the given name.
	 * @param name Name of the model.
	 * @return model The model object.
	 */
	Model getModel(String name) {
		Model model = null;
		// When nothing matches, or the collection is empty, null is returned.
		for (int i = 0; i < this.size(); i++) {
			Model candidate = (Model) this.get(i);
			if (candidate.getName().equals(name)) {
				model = candidate;
				break;
			}
		}

		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			LOGGER.debug("<<getModel(String name = "
					+ name + "), return = " + model);
		}	
		
		return model;
	}
	
	/**
	 * This method adds the given model to this model collection.
	 * @param model this model object to be added.
	 */
	@SuppressWarnings("unchecked")
	void addModel(Model model) throws ConfigurationException {
		// A duplicate by equals() is logged and skipped instead of throwing, even though
		// getAddingErrorKey exists.
		if ( this.contains(model)) {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("- Model already exists in configuration -"
						+ System.getProperty("line.separator") 
						+ model.getName() +  System.getProperty("line.separator") 
						+ "- - - End of newly parsed Model");
			}
			return;
		}
				
		this.add(model);
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("- - - New Model parsed - - -"
					+ System.getProperty("line.separator") 
					+ model.getName() +  System.getProperty("line.separator") 
					+ "- - - End of newly parsed Model");
		}		
	}
		
	String getAddingErrorKey() {
		return "CFG_MODEL_ALREADY_IN_CONFIG";
	}
}
