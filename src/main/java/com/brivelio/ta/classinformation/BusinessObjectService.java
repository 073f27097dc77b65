/*
 * Holds the settings of one business object service: its service name, package, parent name, two
 * flags and an ordered list of service methods. Setters and getters only store and return fields,
 * logging at INFO when enabled. addServiceMethod is the one mutator with a rule: a method equal to
 * one already held is refused with a ClassInformationException. toString gathers the fields and
 * the method list into multi-line text for the constructor's and callers' logs.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An object of this type represents a business object service element
 */
public class BusinessObjectService extends ServiceElement {

	/**
	 * Every method checks isEnabledFor(INFO) first, so the message string, which may call
	 * toString, is only built when INFO logging is on.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(BusinessObjectService.class.getName()));

	private String serviceName;
    private String packageName;

    /*
     * The name of the parent
     */
    private String parent;
    
    /**
     * The service methods of this service
     */
    private final List serviceMethods;    
    
    /*
     * Is this an integration service
     */    
    private boolean integrationService;

    /*
     * indicates if the request context object should be send to the client 
     * remote calls
     */
    private boolean sendRequestContext = true;

    public BusinessObjectService() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<BusinessObjectService()");
    	}
    	
        // The list is created before the second log call, because that call concatenates this and
        // so runs toString, which prints serviceMethods.
        serviceMethods = new ArrayList();
    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<BusinessObjectService(), value = " + this);
		}
    }
    
    public void setServiceName(String serviceName) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setSerivceName(String serviceName = " + serviceName + ")");
    	}
        this.serviceName=serviceName;
    }

    public String getServiceName() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getServiceName(), returning " + serviceName + ")");
    	}
		return serviceName;
	}
    
    public void setPackage(String thePackageName) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setPackage(String packageName = " + thePackageName + ")");
    	}
        this.packageName=thePackageName;
	}

    public String getPackage() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getPackage(), returning "  + packageName + ")");
    	}    
    	return packageName;
    }
   
    public void setParent(String parent) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setParent(String parent = " + parent + ")");
    	}    
        this.parent = parent;
        
    }

    public String getParent() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getParent(), returning " +  parent + ")");
    	}
        return parent;
    }

    public void setIntegrationService(boolean isIntegrationSrv) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setIntegrationService(boolean isIntegrationSrv= " + isIntegrationSrv + ")");
    	}          
        integrationService = isIntegrationSrv;
    }
    
    public boolean isIntegrationService() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<isIntegrationService(), return = " + integrationService);
    	}
        return integrationService;
    }

    /**
     * sendRequestContext starts as true in its declaration, so it stays true unless this setter
     * passes false.
     */
    public void setSendRequestContext(boolean sendReqCtx) {        
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setSendREquestContext(boolean " + sendReqCtx + ")");
    	}            	
        sendRequestContext = sendReqCtx;
    }
    
    public boolean isSendRequestContext() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<sendRequestContext(), return = " + sendRequestContext);
    	}
        return sendRequestContext;
    }

    /**
     * Duplicates are found with List.contains, so equality follows ServiceMethod.equals; the list
     * keeps insertion order and is left unchanged when the method is refused.
     */
    public void addServiceMethod(ServiceMethod serviceMethod) throws ClassInformationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<addServiceMethod(ServiceMethod serviceMethod = " + serviceMethod + ")");
    	}
    	
        if (!serviceMethods.contains(serviceMethod)) {
       		serviceMethods.add(serviceMethod);
    	} else {
			// The message arguments are, in order, the method's class and name, this service's
			// class and name, and the full error text built here.
			String errorMsg = serviceMethod.getClass().getName() + ": " + serviceMethod.getName() + " cannot be added to " + this.getClass().getName() + ": " + name ;
    		Object[] args = {serviceMethod.getClass().getName() + ": " + serviceMethod.getName()
			                 , this.getClass().getName() + ": " + name
			                 , errorMsg};
			LocalizedMessage localizedMessage = new LocalizedMessage ("CLSINFO_CANNOT_ADD_TO_BUSINESS_OBJECT", args);
    		throw new ClassInformationException(localizedMessage);    		
    	}
    }

    /**
     * Returns the field itself, not a copy, so items added through this reference skip the
     * duplicate check in addServiceMethod.
     */
    public List getServiceMethods() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getServiceMethods(), returning " + serviceMethods + ")");
    	}     
        return serviceMethods;
    }

	/**
	 * Output is the superclass text, then serviceName, packageName and parent each on its own
	 * line, then the methods as written by PrintArrayList; the two boolean flags are not printed.
	 */
	public String toString() {
		String sep = System.getProperty("line.separator");
		StringBuffer strb = new StringBuffer(super.toString()).append(sep);
		strb.append("serviceName: ").append(serviceName).append(sep);
		strb.append("packageName: ").append(packageName).append(sep);
		strb.append("parent: ").append(parent).append(sep);
		
		PrintArrayList.print(strb, serviceMethods);
			
		return strb.toString();
	}

}
