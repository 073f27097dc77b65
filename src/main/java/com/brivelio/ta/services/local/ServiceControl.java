package com.brivelio.ta.services.local;

import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Control for a LOCAL service. Start and stop only flip an in-memory flag; no threads are started
 * or stopped.
 */
public class ServiceControl implements com.brivelio.ta.services.ServiceControl  {
    
    static final Logger logger =
            Logger.getLogger(
                    LogUtils.loggerName(
                            ServiceControl.class.getName()));
    /**
     * Start and stop messages go to a separate remote logger category, apart from the trace
     * logging above.
     */
    static final Logger remotelogger =
            Logger.getLogger(
                    LogUtils.loggerNameRemote(
                            ServiceControl.class.getName()));

	public ServiceControl(String serviceName){
		this.serviceName = serviceName;
	}
	
	/**
	 * Changes only the name used in log and error messages. The active flag is left as it is.
	 */
	public void setServiceName(String serviceName){
		this.serviceName = serviceName;
	}
    
    /**
     * Start the active threads of the Service. For a Local Service this is a
     *  no-op apart from marking the service active.
     * @throws ServiceException
     */
    public void startService() throws ServiceException {
        if(logger.isInfoEnabled()) {
            logger.info(" >> startService() ");
        }
        
        if (remotelogger.isInfoEnabled()) {
            remotelogger.info(" Starting LOCAL Service : " + serviceName);
        }
        
        
        // Nothing in this body throws a checked exception. The catch wraps any runtime failure
        // with the service name under LOCAL_START_SERVICE.
        try {
            // Nothing to start for a local service
            logger.warn(" LOCAL ServiceControl.startService() Called but functionality not provided ");
            
            // TODO: Service control activate
            serviceActive = true;
            
            
        } catch (Exception e) {
            throw new ServiceException(e, new LocalizedMessage("LOCAL_START_SERVICE", this.serviceName));
                        
        }                
    }
    
    public void stopService() throws ServiceException {
       if(logger.isInfoEnabled()) {
            logger.info(" >> stopService() ");
        }
       
       if (remotelogger.isInfoEnabled()) {
           remotelogger.info(" Stoping LOCAL Service : " + serviceName);
       }
       
       
       // The failure key here is LOCAL_STOP_SERVICE. A stop on a service that was never started
       // still succeeds and leaves the flag false.
       try {
           // Nothing to stop for a local service apart from marking it inactive
           logger.warn(" LOCAL ServiceControl.stopService() Called but functionality not provided ");
           serviceActive = false;
           
       } catch (Exception e) {
           throw new ServiceException(e, new LocalizedMessage("LOCAL_STOP_SERVICE", this.serviceName));
       }
    }
    
    /**
     * Test to see if the service is active.
     * @throws ServiceException 
     * @return boolean indicating if the service is active
     */
    public boolean serviceActivated() throws ServiceException {
        // Reflects only the last start or stop call. It is false for a new control until
        // startService runs.
        return serviceActive;
    }
    
    private String serviceName;
    private boolean serviceActive = false;
}
