package com.brivelio.ta.jmx.mbeans;

import java.net.URL;
import java.util.List;

/**
 * Interface for the Service2 MBean.
 * 
 * @see Service2 MBean
 *
 */

public interface Service2MBean {

	/**
	 * Gets activation state of service.
	 * 
	 * @return Boolean indicating activation state of service
	 */
	public boolean isActive();

	/**
	 * Gets URL for the WSDL document for this service, built from the JMX host and port.
	 * 
	 * @return  URL for WSDL document for this service
	 */
	public URL getWsdl();

	/**
	 * Gets URL for the XSD document for this service, built from the JMX
     * host and port.
     *
	 * @return URL for XSD document for this service.
	 */
	public URL getXsd();

	/**
	 * Gets list of XSD documents that are included or imported in the main XSD
	 * document for this service. The URLs are built from the JMX host and port.
	 * 
	 * @return List of included and imported XSD documents for the service
	 */
	public List<URL> getIncludedXsd();

    /**
     * Returns detailed information about all endpoints of the service. Method exposed via JMX.
     * 
     * @return String containing details of all endpoints
     */
	public String listEndpoints();

    /**
     * Returns detailed information about all operations of the service. Method exposed via JMX
     * 
     * @return String containing details of all operations
     */
    public String listOperations();

    /**
     * Activates web service
     * 
     * @return String indicating status of operation
     */
	public String activate();
	
	/**
	 * Deactivates web service
	 * 
	 * @return String indicating status of operation
	 */
	public String deactivate();

    /**
     * This method is a primitive health check. Can be invoked by JMX so
     * remote health-check scripts can determine via JMX the state of this TA service
     *
	 * @return Health status message, in JSON
     */
    public String isHealthy();

}
