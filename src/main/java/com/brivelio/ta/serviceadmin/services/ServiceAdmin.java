package com.brivelio.ta.serviceadmin.services;

import com.brivelio.ta.services.Service;

/**
 * 
 * <p>
 * ServiceAdmin interface
 * </p>
 * 
 */
public interface ServiceAdmin extends Service, ServiceAdmin_Operations {
}
