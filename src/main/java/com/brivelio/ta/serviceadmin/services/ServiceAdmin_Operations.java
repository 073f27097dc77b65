/*
 * Declares the start and stop calls, each keyed by a service name and a service type string;
 * ServiceAdminImpl implements them, and ServiceAdminAcceptor forwards to them.
 */
package com.brivelio.ta.serviceadmin.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;

/**
 * 
 * <p>
 * ServiceAdmin_Operations interface
 * </p>
 * 
 */
public interface ServiceAdmin_Operations {

	 public void startService(String serviceName, String serviceType)
	            throws ServiceException, TaException;
	 
	 public void stopService(String serviceName, String serviceType)
	            throws ServiceException, TaException;
	 
}
