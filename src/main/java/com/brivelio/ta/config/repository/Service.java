/*
 * Wraps a service type entry from the xmlTypes.castor configuration as a
 * com.brivelio.ta.config.Service. The constructor handles only a local instance: it keeps that
 * instance and fixes the middleware, deployment and provider types to their local values. getName,
 * getServiceType, getLookupName and getDescription all read the kept local instance, so they
 * depend on that branch having run.
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.services.DeploymentType;
import com.brivelio.ta.services.MiddlewareType;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xmlTypes.castor.BaseServiceInstance;
import com.brivelio.ta.xmlTypes.castor.BaseServiceType;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class Service implements com.brivelio.ta.config.Service{
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(Service.class.getName()));
    
	BaseServiceType service;
	BaseServiceInstance localService;
	MiddlewareType middlewareType;
	DeploymentType deploymentType;
	String providerType;
	HashMap methodOverrides = new HashMap();

	public Service(BaseServiceType svce)
	{
		service = svce;

		// Without a local instance every field except service stays null, and the getters that
		// read localService or middlewareType would throw NullPointerException.
		if(service.getLocal() != null)
		{
			if (logger.isInfoEnabled ()) {logger.info("Ctr Local Service");}
			localService = service.getLocal();
			middlewareType = MiddlewareType.LOCAL;
			deploymentType = DeploymentType.LOCAL_SERVICE;
			providerType = "LOCAL";
		}
	}

    public String getName(){
		// Joins instance and service type with a dot, so instance "orders" of type "Query" gives
		// "orders.Query". For a non-local type, getServiceType returns null and the name ends in
		// "null".
		String returnString = this.getLookupName() + "." + this.getServiceType();
		if (logger.isInfoEnabled ()) {logger.info("<< getName() - return value=" + returnString);}
    	return returnString;
	}
   
    public String getServiceType() {
		// id 0 is the local middleware type
		if(middlewareType.getId() == MiddlewareType.LOCAL_ID)
		{
			String returnString = localService.getServiceType();
			if (logger.isInfoEnabled ()) {logger.info("<< getServiceType() - return value=" + returnString);}
			return returnString;
		}
		return null;
	}     

    public String getLookupName() {
		return localService.getInstance();
	}

    public MiddlewareType getMiddlewareType() {
		if (logger.isInfoEnabled ()) {logger.info("<< getMiddlewareType() - return value=" + middlewareType);}
		return middlewareType;
	}
    
	public DeploymentType getDeploymentType() {
		if (logger.isInfoEnabled ()) {logger.info("<< getDeploymentType() - return value=" + deploymentType);}
		return deploymentType;
	}

	public String getProviderType() {
		if (logger.isInfoEnabled ()) {logger.info("<< getProviderType() - return value=" + providerType);}
		return providerType;
	}
   
    public String getDescription() {
		return localService.getDescription();
	}

	public boolean isUserPersistence() {
		if (logger.isInfoEnabled ()) {logger.info("isUserPersistence() - return value=" + false);}
		return false;
	}
	
	/**
	 * Looks the method name up as a key in methodOverrides; only the key's presence counts, not
	 * the mapped value.
	 */
	public boolean hasMethodOverride(String methodName) {
		if (logger.isInfoEnabled ()) {logger.info(">> hasMethodOverride(methodName=" + methodName + ")");}
		boolean returnboolean = methodOverrides.containsKey(methodName);
		if (logger.isInfoEnabled ()) {logger.info("<< hasMethodOverride(methodName) - return value=" + returnboolean);}
		return returnboolean;
	}
	
}
