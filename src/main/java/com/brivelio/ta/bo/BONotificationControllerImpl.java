package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.event.BONotificationListener;
import com.brivelio.ta.persistence.resources.PersistenceMapperImpl;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is responsible of notifying the bo listeners that objects
 * they are associated to have been modified.
 * 
 */
public class BONotificationControllerImpl implements BONotificationController {
	
    /**
     * Collected modified ids keyed by container entity; an id appears at most once per container
     * because addEntityToMap skips duplicates. Cleared after every notifyAllBOListeners run.
     */
    private Map<BusinessEntity, List<String>> modifiedAggObjects = new HashMap<BusinessEntity, List<String>>();
    
    /**
     * Listener class names per BO class id, filled once in init from the BONotificationListeners
     * property; a non-empty map is what turns notification on.
     */
    private final Map<String, String[]> configuredBONotificationListenersClassNames = new HashMap<String, String[]>();
    	
    /**
     * Cache of instantiated listeners per class id string. It is rebuilt per lookup and cleared
     * after each entity is notified, so listeners are created again on every notification.
     */
    private final Map<String, List<BONotificationListener>> boNotificationListeners = new HashMap<String, List<BONotificationListener>>();
	
	public boolean boNotificationActive;
	
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BONotificationController.class.getName()));

    /**
     * Each call builds and initialises a new controller, so every instance reads the configuration
     * itself and holds its own modified-object map.
     */
    public static BONotificationController getInstance() {
    	BONotificationControllerImpl instance = new BONotificationControllerImpl();
        instance.init();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<BONotificationController.getInstance()");
        }
        return instance;
    }

    public void init() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>init()");
        }
		ApplicationPropertyReader.parseOutClasses("BONotificationListeners",String.class, configuredBONotificationListenersClassNames);
		
		// With no configured listeners boNotificationActive stays false, and the add and notify
		// methods then do nothing.
		if(configuredBONotificationListenersClassNames.size() > 0){
			boNotificationActive = true;

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("BO Notification Controller initialized with "+configuredBONotificationListenersClassNames.size()+" listeners read from config file");
			}
		}
		
        if (LOGGER.isInfoEnabled()) {
			LOGGER.info("BO Notification Controller active: "+boNotificationActive);
            LOGGER.info("<< init");
        }
    }

	@Override	
	public boolean isBoNotificationActive(){
		return this.boNotificationActive;
	}
    
    /**
     * create listeners for this bo based on the ids of the bo listeners read from
     * config file 
     * @param bo
     */
    @SuppressWarnings("unchecked")
    private void createConfiguredListenersForBO(TaBusinessEntity bo) {
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info(">> createConfiguredListenersForBO (bo=" + bo.getOid() + ")");
    	}
    	// Lookups use the class id as a string, so the keys read from the configuration must be
    	// the decimal class id.
    	String boClassID = String.valueOf(bo.getOid().getClassId());
    	if (configuredBONotificationListenersClassNames.containsKey(boClassID)) {
    		String[] listenersClassNamesForBO = configuredBONotificationListenersClassNames.get(boClassID);
    		if (LOGGER.isInfoEnabled()) {
    			LOGGER.info("There is " + listenersClassNamesForBO.length + " listeners configured for bo class ID " + boClassID );
    		}
    		List<BONotificationListener> listenerObjects = new ArrayList<BONotificationListener>(listenersClassNamesForBO.length);
    		for (int i = 0; i < listenersClassNamesForBO.length; i++) {
    			String classname = listenersClassNamesForBO[i];
    			try {
					Class<?> listenerClass;

					// Any failure to load, instantiate or cast a listener aborts with a
					// TaException naming the class, so one bad entry stops notification for that
					// class id.
					listenerClass = Class.forName(classname);

					Object o = listenerClass.newInstance();
    				listenerObjects.add((BONotificationListener) o);
    			} catch (Exception e) {
    				LOGGER.error("No class found for that listener. Please revise config file. " + e.getMessage());
    				// No class found for that listener.
    				LocalizedMessage lm = new LocalizedMessage( "LISTENER_CLASS_NOT_FOUND", classname );
    				throw new TaException(e,lm); 	
    			}
    			// Stores the same list object on each pass; the map ends up holding the complete
    			// list once the loop finishes.
    			boNotificationListeners.put(boClassID, listenerObjects);
    		}
    	}
    	if (LOGGER.isInfoEnabled()) {
    		LOGGER.info("<< createConfiguredListenersForBO. There is " + boNotificationListeners.size() + " BOs which have listener/s associated");
    	}
    }
    
    /**
     * Get the objects modified grouped in a map by its top level container
     * 
     * @param entitiesModified map of modified entities
     * @return map of objects modified relating it to its top level container
     */
    private Map<BusinessEntity, List<String>> getEntitiesModifiedMap( Map<BusinessEntity, List<BusinessEntity>> entitiesModified) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getEntitiesModifiedMap(entitiesModified= " + entitiesModified.size() + " )");
        }
		Iterator<BusinessEntity> it = entitiesModified.keySet().iterator();
		while (it.hasNext()) {
			BusinessEntity boKey = it.next();
			List<BusinessEntity> listBOsMapped = entitiesModified.get(boKey);
			Iterator<BusinessEntity> iterator = listBOsMapped.iterator();
            while (iterator.hasNext()) {
                BusinessEntity boMappedImpl = iterator.next();
                // Modified children are recorded under both the current and the previous top level
                // container, so a moved object notifies the listeners of both.
                String boMappedOid = boMappedImpl.getAggregatedId();
            	addEntityToMap(boKey.getTopLevelContainer(), boMappedOid);
            	// Getting the previous top level container
            	addEntityToMap(boKey.getTopLevelPreviousContainer(), boMappedOid);
            }
        }
		
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getEntitiesModifiedMap result = " + modifiedAggObjects.size() + " modified objects");
        }
		// Returns the shared field itself, so the assignment in addBOsModifiedInWorkSpace keeps
		// earlier entries added through addObjectsModified.
		return modifiedAggObjects;
    }
    
    /**
     * Add to map of objects that have been modified in current workspace.
     * @param be the container entity
     * @param boIdToAdd the id of the modified object
     */
    private void addEntityToMap(BusinessEntity be, String boIdToAdd){
        if (modifiedAggObjects.containsKey(be)) {
        	
        		List<String> existingIDs = modifiedAggObjects.get(be);
        		// Avoid duplication of ids added
        		if (!existingIDs.contains(boIdToAdd)) {
        			existingIDs.add(boIdToAdd);
        		}
        } else {
    		ArrayList<String> listBOsMapped = new ArrayList<String>();
    		listBOsMapped.add(boIdToAdd);
        	modifiedAggObjects.put(be, listBOsMapped);
        }
    	
    }
    
    /**
     * Notify listeners of be.
     * @param be
     *  
     * It calls the listener's notify() method and assign
     * the list of ids related
     */
    private void notifyBOListeners(BusinessEntity be) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> notifyObjectListeners (be=" + be.getOid() + " )");
        }

        List<BONotificationListener> listeners = getListenersOfBe(be);
        if (listeners != null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Found " + listeners.size() + " listeners for be " + be);
            }
            for (BONotificationListener listener : listeners) {
				// Listeners receive the controller's own list, so they all see the same ids for
				// this container.
				List<String> boModifiedIDs = modifiedAggObjects.get(be); 
            	listener.notify(be,boModifiedIDs);            		
            }
        } 
        // The cache is emptied after each entity so the next lookup reloads from configuration.
        if ( boNotificationListeners != null ) {
        	boNotificationListeners.clear();        	
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< notifyObjectListeners");
        }
    }
   
    /**
     * Get the listeners associated to the be passed. If there are no listeners
     * related to the be, it goes up the class hierarchy of the bo for trying
     * to get any associated listener there.
     * @param be
     * @return listeners related
     */
    private List<BONotificationListener> getListenersOfBe(TaBusinessEntity be) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getListenersOfBe (be=" + be.getOid() + " )");
        }
        List<BONotificationListener> listeners = null;
        String classIdBo = "" + be.getOid().getClassId();
		// Listeners are built for this exact class id first; only if none are configured does the
		// lookup walk up to the base class.
		createConfiguredListenersForBO(be);
        if (!boNotificationListeners.containsKey(classIdBo)) {
            // Listener associated to this BO class ID not found, so let's
        	// go up the class tree to try to find a listener associated to
        	// any of its ancestors and use that one.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Not found listeners associated. We go up the class tree to find any ancestor listener for this bo class ID: " + classIdBo);
            }
    		try {
    			ClassInformationManagerImpl cis = Ta.getClassInformationManagerImpl();
    			ClassInformation classInformation = cis.getClassInformation(be.getClassId());
    			// A base class id of 0 ends the walk, and the method then returns null, meaning no
    			// listeners. A failure while walking is logged and also gives null.
    			int ancestorClassId = classInformation.getBaseClassId();
    			if (ancestorClassId != 0) {
    				// we create an ancestor object for trying to find its listeners
                    TaBusinessEntity ancestorObject = Factory.create(ancestorClassId);
                    return getListenersOfBe(ancestorObject);
    			}
    		} catch ( Exception e ) {
    			if (LOGGER.isInfoEnabled()) {
    				LOGGER.info("Exception while trying to find listener associated to ancestor class of bo class ID: " + classIdBo);
    				LOGGER.info("Exception being: " + e.getMessage());
    			}
    		}
        } else {
        	// Copied so that clearing the cache later does not empty the list being iterated.
        	listeners = new ArrayList<BONotificationListener>(boNotificationListeners.get(classIdBo));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Found " + listeners.size() + " listeners associated to BO class ID: " + classIdBo);
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getListenersOfBe result= " + ((listeners == null) ? "" : listeners.size()) + " listeners )");
        }
        return listeners;
    }

    /**
     * Clears the collected modified objects.
     */
    private void cleanUpAfterNotification() {
    	modifiedAggObjects.clear();
    }

	@Override
	public void notifyAllBOListeners() {
		if( isBoNotificationActive() == true ){
			// Iterates the key set while notifyBOListeners only reads the map, so no concurrent
			// modification occurs; clearing happens after the loop.
			Iterator<BusinessEntity> iterator = modifiedAggObjects.keySet().iterator();
			while ( iterator.hasNext() ) {
				BusinessEntity be = iterator.next();
				notifyBOListeners(be);
			}
			cleanUpAfterNotification();
		}
	}

	/**
	 * The entity received here is the aggregated child that should be send to
	 * the listener that listen to its aggregated bo parent
	 */
	@Override
	public void addObjectsModified(TaBusinessEntity be, List<String> objectsModifiedIds) {
		if( isBoNotificationActive() == true ){
			Iterator<String> iterator = objectsModifiedIds.iterator();
			while (iterator.hasNext()) {
				String idObjectModified = iterator.next();
				// Ids are stored under the entity's BO implementation, so this call requires be to
				// be a BusinessEntity or the cast fails.
				BusinessEntity beImpl = ((BusinessEntity)be).getBoImpl();
				addEntityToMap(beImpl, idObjectModified);
			}
		}
	}

	@Override
	public void addBOsModifiedInWorkSpace(PersistenceMapperImpl mapper) {
		if( isBoNotificationActive() == true ){
			// Replaces the field with the same map after merging the mapper's entities into it.
			modifiedAggObjects = getEntitiesModifiedMap(mapper.getEntitiesModified());		
		}
	}
}
