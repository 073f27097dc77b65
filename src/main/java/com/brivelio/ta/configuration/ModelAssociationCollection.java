/*
 * Holds model associations in a HashMap keyed by each association's name, so lookup, add, remove
 * and rename all depend on that name matching its key. Adding an association, or renaming one,
 * onto a name that is already present throws a ConfigurationException with a localized message.
 * Removing a null association does nothing.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents a model association collection, keyed by name. 
 */
@SuppressWarnings("unchecked")
class ModelAssociationCollection extends HashMap {
	private final static Logger LOGGER = Logger.getLogger( 
			LogUtils.loggerName(ModelAssociationCollection.class.getName()));
	
	// The Configuration that this Model Association Collection is part of 
	private Configuration configuration;
	
	ModelAssociationCollection( Configuration configuration ) {
		this.configuration = configuration;
	}

	ModelAssociation getModelAssociation( String name ) {
		// Returns null when no association is stored under this name.
		ModelAssociation modelAssociation = (ModelAssociation) get(name);

		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			LOGGER.debug("<<getModelAssociation(String name = "
					+ name + "), return = " + modelAssociation);
		}
		return modelAssociation;
	}

	@SuppressWarnings("unchecked")
	void addModelAssociation( ModelAssociation modelAssociation )
	throws ConfigurationException {
		// Determine if the model association is already in the collection
		boolean elementExists = containsKey(modelAssociation.getName());
		// The duplicate test goes by key, so two different objects with the same name collide.
		if ( !elementExists ) {
			// Add model association to map

			put( modelAssociation.getName(), modelAssociation );

			return;
		} else {
			String extraInfo = "Exception while adding configuration " +
			"element to map.";
			Object[] args = {modelAssociation.getName(), extraInfo};
			throw new ConfigurationException(
					new LocalizedMessage(getAddingErrorKey(), args));
		}
	}
	
	void removeModelAssociation( ModelAssociation modelAssociation) 
	throws ConfigurationException {
		// Entries are keyed by name
		if ( modelAssociation != null ) {
			// This finds the entry only while the association's name still equals its key, which
			// setModelAssociationName keeps true.
			remove(modelAssociation.getName());
		}
	}	
	
	String getAddingErrorKey() {
		return "CFG_MODEL_ASSOC_ALREADY_IN_CONFIG";
	}
 	
	String getMemberInAGroupErrorKey() {
		return "CFG_RM_MODEL_ASSOC_IN_GROUP";
	}
	
	String getNoSuchMemberErrorKey() {
		return "";
	}
	
	void setModelAssociationName( ModelAssociation modelAssociation,
			String newName) 
	throws ConfigurationException {
		if ( LOGGER.isEnabledFor(Level.INFO) ) {
			LOGGER.info("<<setModelAssociationName("
					+ "ModelAssociation modelAssociation = "
					+ modelAssociation + ", String newName = " + newName + ")");	
		}
		
		// Renaming to the current name also counts as existing and throws, for example renaming
		// "A" to "A".
		boolean elementExists = containsKey(newName);
		if ( !elementExists ) {
			// The old entry must be removed before setName, because afterwards the old key can no
			// longer be read from the object.
			remove(modelAssociation.getName());
			modelAssociation.setName(newName);
			put( modelAssociation.getName(), modelAssociation );
			return;
		} else {
			String extraInfo = "Exception while updating configuration " +
			"modelAssociation to Map.";
			// The message carries the unchanged old name, since setName is never reached on this
			// path.
			Object[] args = { modelAssociation.getName(), extraInfo};
			throw new ConfigurationException(
					new LocalizedMessage(
					"CFG_MODEL_ASSOC_ALREADY_IN_CONFIG", args));
		}
	}
	
	ModelAssociation[] getModelAssociationArray() {
		// A zero-length typed array lets toArray return a ModelAssociation[] so the cast holds;
		// order follows HashMap iteration, not insertion.
		ModelAssociation[] modelAssociationArray = 
				(ModelAssociation[]) values().toArray(
				new ModelAssociation[0]);
		
		if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
			StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, modelAssociationArray);
			LOGGER.debug("<<getModelAssociationArray(), returning = "
					+ sb.toString());
		}	
		
		return modelAssociationArray;	
	}
}
