package com.brivelio.ta.datamove.imp.bomerge;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.DataMoveObjects;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Find surrogate BOs either by key attributes defined in config for the class ID, or by a plugin finder class defined in config<br>
 * for the class ID, or otherwise by the finder of a base class.<br>
 * In order of priority.<br>
 * <br>
 * Config uses:<br>
 * <li>surrogate key attributes<br>
 * <li>surrogate plugin classes<br>
 * @see DataMoveConfig
 *
 */
public class FindSurrogateBOController implements BusinessEntitySurrogateFinder {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(FindSurrogateBOController.class.getName()));

	/**
	 * Map of: 
	 * <li>key: Integer classID
	 * <li>value: BusinessEntitySurrogateFinder for surrogate BO class / attributes match
	 */
	private Map classIDsSurrogateFinderMap = new HashMap();

	/** So can access config */
	private DataMoveContainer dataMoveContainer = null;

    /**
     * Don't allow default constructor.
     */
    private FindSurrogateBOController() {
        throw new UnsupportedOperationException("Cant call private constructor of: " + this.getClass());
    }

    /**
     * @param dataMoveContainer Used to access the data move configuration
     */
    public FindSurrogateBOController(DataMoveContainer dataMoveContainer) {
        this.dataMoveContainer = dataMoveContainer;
    }


	/** 
	 * Find surrogate BOs using the surrogate finder configured for the BO's class ID or one of its base classes.<br>
	 * @see DataMoveConfig
	 * @param bo BusinessEntity export Bo that may or may not have surrogate match
	 * @return FindSurrogateResult for the surrogate BO if match or null if NO surrogate match
	 */
	public FindSurrogateResult findSurrogateKeyMatch(
			BusinessEntity bo, 
			DataMoveObjects dataMoveObjects) {
		
	    if (LOGGER.isInfoEnabled()) {LOGGER.info(">>findSurrogateKeyMatch(BusinessEntity bo=" + bo + ", DataMoveObjects dataMoveObjects)");}

		FindSurrogateResult surrogateResult = null;

		BusinessEntitySurrogateFinder boSurrogateFinder = 
			getBusinessEntitySurrogateFinder(bo.getClassId());
		
		// No finder configured for the class or any base class means no surrogate, and null is
		// returned.
		if (boSurrogateFinder != null) {
			try {
				surrogateResult = 
					boSurrogateFinder.findSurrogateKeyMatch(bo, dataMoveObjects);
			}
			catch (Exception e) {
				throw new DataMoveException(e, "Exception trying to find surrogate BO match for export BO: " + bo);
			}
		}		

	    if (LOGGER.isInfoEnabled()) {LOGGER.info("<<findSurrogateKeyMatch(BusinessEntity bo=" + bo.getOid() + "), return=" + surrogateResult);}

		return surrogateResult;
	}

	/**
	 * Get the surrogate finder for a class ID, from the cache map or else from config, and cache it. 
	 * @param classID int 
	 * @return BusinessEntitySurrogateFinder bo class surrogate finder instance. Can be null if not found in DataMoveConfig
	 */
	private BusinessEntitySurrogateFinder getBusinessEntitySurrogateFinder(int classID) {

		// Finder dynamically loaded from config
		if (LOGGER.isInfoEnabled()) {LOGGER.info(">>getBusinessEntitySurrogateFinder(int classID=" + classID + ")");}
		
		List parentClassIds = new ArrayList();
		BusinessEntitySurrogateFinder boSurrogateFinder = null;
		
		try {
			
			Integer classIDInt = new Integer(classID);

			// First check map for class ID
			if (classIDsSurrogateFinderMap.containsKey(classIDInt)) {
				boSurrogateFinder = (BusinessEntitySurrogateFinder) classIDsSurrogateFinderMap.get(classIDInt);			
			}
			else {
				// Dynamically find by whatever means.
				boSurrogateFinder = getBusinessEntitySurrogateFinder(classID, parentClassIds);
				// Add to map using class ID
				addToClassIDsSurrogateFinderMap(new Integer(classID), boSurrogateFinder);
				// Add to map using parent BO class ID's
				int parentClassIdsSize = parentClassIds.size();
				// Every class passed on the way up gets the same finder, so a later lookup for any
				// of them hits the cache. For example, a walk from 30 through 20 to a finder keyed
				// at 10 caches 30 and 20.
				for (int i = 0; i < parentClassIdsSize; i++) {
					Integer thisClassId = (Integer) parentClassIds.get(i);
					addToClassIDsSurrogateFinderMap(thisClassId, boSurrogateFinder);
				}
			}

		}
		catch (Exception e) {
			// Plugin loading and instantiation failures, and runtime errors from config or class
			// information, all surface as DataMoveException naming the class ID.
			throw new DataMoveException(e, "Error trying to find BusinessEntitySurrogateFinder for class ID: " + classID);
		}
		if (LOGGER.isInfoEnabled()) {LOGGER.info("<<getBusinessEntitySurrogateFinder(int classID=" + classID + ") return=" + boSurrogateFinder);}
		return boSurrogateFinder;
	}
	
	/**
	 * First try and get Finder for class ID.<br>
	 * If not found then recursively up the class hierarchy.<br>
	 * <br> 
	 * NB can obviously still be null if we can't find at any level in the hierarchy.<br>
	 * @param classID int class ID to try to find surrogate finder for
	 * @param parentClassIds List empty list to be added to if need to go up class hierarchy
	 * @return BusinessEntitySurrogateFinder BO finder for this class. Can be NULL if not found.
	 * @throws ClassNotFoundException 
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 */
	private BusinessEntitySurrogateFinder getBusinessEntitySurrogateFinder(int classID, List parentClassIds) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (LOGGER.isInfoEnabled()) {LOGGER.info(">>getBusinessEntitySurrogateFinder(int classID=" + classID  + ", List parentClassIds=" + parentClassIds + ")");}
		BusinessEntitySurrogateFinder boSurrogateFinder = null;
		
		Integer classIDInt = new Integer(classID);
		
		DataMoveConfig dataMoveConfig = dataMoveContainer.getDataMoveConfig();

		// Config for user defined "surrogate rule" key attribute, if defined
		String keyAttributeName = dataMoveConfig.getBOKeyAttributes().get(classIDInt);
		// A key attribute configured for a class takes priority over a plugin class configured for
		// the same class ID.
		if (keyAttributeName != null) {
			boSurrogateFinder = new FindSurrogateBOByAttributeKey(keyAttributeName);
		}
		else {

			// Otherwise we try plugin class name for surrogate finder
			String keyPluginClassName = dataMoveConfig.getBOKeyPluginClasses().get(classIDInt);
			if (keyPluginClassName != null) {
				// The plugin needs a public no-argument constructor and must implement
				// BusinessEntitySurrogateFinder, otherwise the cast or newInstance throws.
				Class clzz = Class.forName(keyPluginClassName);
				boSurrogateFinder = (BusinessEntitySurrogateFinder) clzz.newInstance();
			}
			else {

				// Now go up hierarchy and try and find base if can't find for current
				ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(classID);
				int parentClassID = classInfo.getBaseClassId();
				// A base class ID of zero or less ends the walk with no finder.
				if (parentClassID <= 0) {
					boSurrogateFinder = null;
				}
				else {
					
					// now we need to check for parent class ID in map. If found then return, otherwise recursive call
					Integer parentClassIDInt = new Integer(parentClassID);
					// A base class already cached, even as null, ends the walk with that cached
					// value and is not added to parentClassIds.
					if (classIDsSurrogateFinderMap.containsKey(parentClassIDInt)) {
						// We found Finder BO for this class's base class. So return this
						boSurrogateFinder = 
							(BusinessEntitySurrogateFinder) classIDsSurrogateFinderMap.get(parentClassIDInt);
					}
					else {
						// Added before recursing so the caller caches this base class with
						// whatever finder the rest of the walk returns.
						parentClassIds.add(parentClassIDInt);
						// Go up class hierarchy and check base classes for surrogate
						boSurrogateFinder = getBusinessEntitySurrogateFinder(parentClassID, parentClassIds);
					}
				}
			}
		}

		if (LOGGER.isInfoEnabled()) {LOGGER.info("<<getBusinessEntitySurrogateFinder(int classID=" + classID + ", parentClassIds=" + parentClassIds + ") return=" + boSurrogateFinder);}

		return boSurrogateFinder;
	}

	/**
	 * Adds the boSurrogateFinder to the map with key of classID.
	 * 
	 * @param classID
	 * @param boSurrogateFinder
	 */
	private void addToClassIDsSurrogateFinderMap(Integer classID, BusinessEntitySurrogateFinder boSurrogateFinder) {
		if (LOGGER.isInfoEnabled()) {LOGGER.info(">>addToClassIDsSurrogateFinderMap(Integer classID=" + classID + ", boSurrogateFinder=" + boSurrogateFinder + ")");}
		classIDsSurrogateFinderMap.put(classID, boSurrogateFinder);		
	}

	/**
	 * @return Map keys: Integer classID, values: BusinessEntitySurrogateFinder boSurrogateFinder. IMMUTABLE JavaDoc type: Map(Integer, BusinessEntitySurrogateFinder)
	 */
	public Map getClassIDsSurrogateFinderMap() {
		// Read-only view; the map itself still changes as further lookups cache results.
		return Collections.unmodifiableMap(classIDsSurrogateFinderMap);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append(Ta.LS + "    dataMoveContainer=" + dataMoveContainer);
		sb.append(Ta.LS + "    classIDsSurrogateFinderMap=" + classIDsSurrogateFinderMap);
		return sb.toString();
	}
}
