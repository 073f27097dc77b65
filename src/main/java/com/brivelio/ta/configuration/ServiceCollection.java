package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.BusinessObjectService;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A collection of business object services. */
class ServiceCollection extends ConfigurationElementList 
{

	private static final Logger LOGGER =
		Logger.getLogger(LogUtils.loggerName(ServiceCollection.class.getName()));


	/** Gets the Service Domain Object with the specified name or null if there
	 *  is no such service with that name.
	 * @param name The name of the service to look for.
	 * @return The service domain object with the specified name, or null if
	 * there is no such service with that name. */
	BusinessObjectService getBusinessObjectService(String name)
	{
		BusinessObjectService service = null;
		
		List list = getList();
		for (int i = 0; i < list.size(); ++i)
		{
			// Every element of the list is assumed to be a BusinessObjectService. Anything else
			// throws ClassCastException.
			BusinessObjectService candidate = (BusinessObjectService)list.get(i);
			if (candidate.getName().equals(name))
			{
				service = candidate;
				break;
			}
		}

		if (LOGGER.isEnabledFor(Level.DEBUG))
			LOGGER.debug("<<getBusinessObjectService(String name = " +
				name + "), return = " + service);
		
		return service;
	}



	/** Adds the supplied Service Domain Object to the collection.
	 * @param service The Service Domain Object to be added.
	 * @throws ConfigurationException if the collection already contains a
	 * Service Domain Object with the same name. */
	void addBusinessObjectService(BusinessObjectService service)
		throws ConfigurationException 
	{
		// Duplicate names are rejected by the base class add under getAddingErrorKey.
		add(service);
	}


	/** Removes the supplied Service Domain Object from the collection and from
	 *  its neighbourhood.
	 * @param service The Service Domain Object to be removed.
	 * @throws ConfigurationException if the collection does not contain the
	 * Service Domain Object. */
	void removeBusinessObjectService(BusinessObjectService service)
		throws ConfigurationException 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<removeBusinessObjectService(BusinessObjectService service= " +
				service + ")");

		List list = getList();
		// contains uses equals. The argument is used in building the message, so a null service
		// throws NullPointerException here rather than ConfigurationException.
		if (!list.contains(service))
		{
			String extraInfo =
				"Exception while trying to remove business object service.";
		
			//The name of the service to be removed
			Object[] args =
			{
				service.getName(),
				extraInfo                              
			};
		
			LocalizedMessage lm =
			new LocalizedMessage("CFG_NO_SUCH_BOS", args);
			throw new ConfigurationException(lm);                  
		}
      
		// The service is removed from this collection first, then from its neighbourhood.
		// getNeighbourhood must not return null, or the call throws NullPointerException after the
		// list has already changed.
		list.remove(service);

		// The contains guard means a service that is not in its neighbourhood is skipped without
		// an error.
		if (service.getNeighbourhood().contains(service))
			service.getNeighbourhood().removeElement(service);
	}


	String getAddingErrorKey()
	{
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}

}
