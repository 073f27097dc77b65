package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.jmx.TaHttpConnector;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogFileFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisBinding;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaExternal;

/**
 * This MBean represents an Axis Service within the running instance of Axis2. Each MBean
 * is unique to Axis2 Service. This MBean will hold all of the details
 * of a deployed Axis2 Web Service, including runtime states and details.
 *
 * Each MBean is unique to the Axis2 Service to which it relates in that it's name consists of the service name.
 * e.g. com.brivelio.ta.services2.services:type=EchoService
 */
public class Service2 extends TaDynamicMBean implements Service2MBean, ObjectLogger {

	public static final String SERVICE2_MBEAN_NAME_PREFIX = "com.brivelio.ta.services2.services:type=";
	public static final String SERVICE2_SERVICE_NAME_PARAM = "serviceName";
	public static final String SERVICE2_SCHEMA_NAME_PARAM = "schemaName";
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Service2.class.getName()));
	private static final String MBEAN_DESC = "MBean to expose info about specific web service";
	private AxisService service = null;	
	private String MBeanName = null;
	private ObjectName objectName = null;

    /**
	 * Constructor for Service2 MBean. This takes an AxisService as a constructor parameter.
	 *
	 * @param service
	 *            AxisService which is being represented in this MBean
	 */
	public Service2(AxisService service) {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>Service2(AxisService service)");
		this.service = service;
		initialize();
	}

	/**
	 * Perform generic initialization of the MBean.
	 */
	private void initialize() {
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>initialize()");		
		// Create MBean names that are unique, and the same for the specific AxisService represented.
		this.MBeanName = SERVICE2_MBEAN_NAME_PREFIX + this.service.getName();
		try {
			this.objectName = new ObjectName(MBeanName);
		} catch (MalformedObjectNameException e) {
			LOGGER.error("Could not create ObjectName for service name " + MBeanName, e);
		} catch (NullPointerException e) {
			LOGGER.error("Could not create ObjectName for service name " + MBeanName, e);
		}

	}

	/**
	 * Build custom MBeanInfo object to represent MBean. This method is refered to
	 * from parent class.
	 */
	@Override
	protected MBeanInfo buildDynamicMBeanInfo()
	{
		return new Service2MBeanDescription().buildDynamicMBeanInfo(getClass(), MBEAN_DESC, MBEAN_DESC);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brivelio.ta.jmx.mbeans.TaDynamicMBean#getAttributeInternal(java.lang
	 * .String)
	 */
	@Override
	protected Object getAttributeInternal(String attribute_name)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {

		if (attribute_name.equals("Active")) {
			return isActive();
		} else if (attribute_name.equals("IncludedXsd")) {
			return getIncludedXsd();
		} else if (attribute_name.equals("Wsdl")) {
			return getWsdl();
		} else if (attribute_name.equals("Xsd")) {
			return getXsd();
		}
		// Unknown attribute names give null rather than AttributeNotFoundException, so the names
		// here must match those in Service2MBeanDescription for a read to return a value.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brivelio.ta.jmx.mbeans.TaDynamicMBean#setAttributeInternal(javax.management
	 * .Attribute)
	 */
	@Override
	protected void setAttributeInternal(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {

		// Every attribute is read-only, so any set request fails the same way whatever its name.
		throw new AttributeNotFoundException("No Attributes to set in "
				+ this.getClass().getName());

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brivelio.ta.jmx.mbeans.TaDynamicMBean#invokeInternal(java.lang.String,
	 * java.lang.Object[], java.lang.String[])
	 */
	@Override
	protected Object invokeInternal(String operationName, Object[] params,
			String[] signature) throws MBeanException, ReflectionException {

		// This section of code is repetitive but there is no easy way to
		// dispatch to the procedure
		// without either querying this list again or using a string array of
		// procedures and
		// looping through this to find the matching procedure. This is a lot of
		// overhead when
		// this method will probably be called once only per parameter. So the
		// code is being left
		// and can be refactored in time if there is support for this.
		if (operationName.equals("listEndpoints")) {
			return listEndpoints();
		} else if (operationName.equals("listOperations")) {
			return listOperations();
		} else if (operationName.equals("activate")) {
			return activate();
		} else if (operationName.equals("deactivate")) {
			return deactivate();
		} else if (operationName.equals("isHealthy")) {
			return isHealthy();
		}

		// Any operation name not listed above, including one with the wrong case, ends here;
		// params and signature are never read.
		throw new ReflectionException(new NoSuchMethodException(operationName),
				"Cannot find the operation " + operationName + " in "
						+ this.getClass());
	}

	@Override
	public String toLogFileString(boolean dynamicDataOnly) {

		if (LOGGER.isInfoEnabled()) LOGGER.info(">>toLogFileString()");

		// define return value
		StringBuffer logFileString = new StringBuffer();

		// With dynamicDataOnly set the result is always empty, since this MBean logs only static
		// description data.
		if (dynamicDataOnly) {
			return "";
		}

		TextFormatter textFormatter = LogFileFormatter.getInstance();

		// Output is a fixed frame of star lines around the name, endpoint and operation sections,
		// each line led by the formatter's break.
		logFileString.append(textFormatter.getBreakReturn()).append(
				"**************");
		logFileString.append(textFormatter.getBreakReturn()).append(
				"Service2");
		logFileString.append(textFormatter.getBreakReturn()).append(
				"**************");
		logFileString.append(textFormatter.getBreakReturn()).append(
				"Name = " + this.service.getName());
		logFileString.append(textFormatter.getBreakReturn()).append(
				"Endpoints:");
		logFileString.append(this.getEndpointsInfo(textFormatter));
		logFileString.append(textFormatter.getBreakReturn()).append(
				"Operations:");
		logFileString.append(getOperationInfo(textFormatter));

		logFileString.append(textFormatter.getBreakReturn()).append(
				"**************");

		return logFileString.toString();

	}

	public String getMBeanName() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getMBeanName()");
		return MBeanName;
	}

	public ObjectName getObjectName() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getObjectName()");
		return objectName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brivelio.ta.jmx.mbeans.Service2MBean#isActive()
	 */
	@Override
	public boolean isActive() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>isActive()");
		return this.service.isActive();
	}

	public AxisService getService() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getService()");
		return service;
	}

	/**
	 * Gets URL for WSDL document for this service, built from the JMX host and port.
	 * Returns null if the URL cannot be created.
	 *
	 * @return URL for WSDL document for this service
	 */
	@Override
	public URL getWsdl() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getWsdl()");
		// Host and port come from TaHttpConnector at each call, so the URL follows the JMX
		// connector rather than the service's own endpoint; a change to the connector changes
		// later results.
		String url = "http://" + TaHttpConnector.getJmxHost() + ":"
				+ TaHttpConnector.getJmxPort() + "/" + "show.wsdl" + "?"
				+ Service2.SERVICE2_SERVICE_NAME_PARAM + "="
				+ this.service.getName();
		try {
			// On a URL the JDK rejects the error is logged and null is returned, so JMX clients
			// may see a null attribute.
			return new URL(url);
		} catch (MalformedURLException e) {
			LOGGER.error("Could not create WSDL URL", e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brivelio.ta.jmx.mbeans.Service2MBean#getXsd()
	 */
	@Override
	public URL getXsd() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getXsd()");
		// Same shape as getWsdl, with the show.xsd path instead of show.wsdl; null is returned
		// when the URL cannot be built.
		String url = "http://" + TaHttpConnector.getJmxHost() + ":"
				+ TaHttpConnector.getJmxPort() + "/" + "show.xsd" + "?"
				+ Service2.SERVICE2_SERVICE_NAME_PARAM + "="
				+ this.service.getName();
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			LOGGER.error("Could not create WSDL URL", e);
			return null;
		}
	}

	private void addRecursivelyIncludedSchemas(XmlSchemaExternal schemaExt,
			List<URL> list) {

        if (LOGGER.isInfoEnabled()) LOGGER.info(">>addRecursivelyIncludedSchemas(XmlSchemaExternal schemaExt, List<URL> list)");

		// Schema name is the file name of the location, without the .xsd extension.
		String sourceURI = schemaExt.getSchemaLocation();
		// The schema name is the last path segment of the location, so "types/common.xsd" becomes
		// "common" and a location with no '/' is used whole; only a trailing ".xsd" is dropped, so
		// "common.XSD" or "common.xsd.bak" keeps its full text.
		String newURI = sourceURI.substring(sourceURI.lastIndexOf('/') + 1);
		if (newURI.endsWith(".xsd")) {
			newURI = newURI.substring(0, newURI.lastIndexOf("."));
		}

		String url = "http://" + TaHttpConnector.getJmxHost() + ":"
				+ TaHttpConnector.getJmxPort() + "/" + "show.xsd" + "?"
				+ Service2.SERVICE2_SERVICE_NAME_PARAM + "="
				+ this.service.getName() + "&"
				+ Service2.SERVICE2_SCHEMA_NAME_PARAM + "=" + newURI;
		try {

			URL newUrl = new URL(url);

			// If this URL has already been added then do not add it again.
			if (!list.contains(newUrl)) {
				list.add(newUrl);
			}

		} catch (MalformedURLException e) {
			LOGGER.error("Could not create external XSD URL", e);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brivelio.ta.jmx.mbeans.Service2MBean#getIncludedXsd()
	 */
	@Override
	public List<URL> getIncludedXsd() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getIncludedXsd()");

		List<URL> list = new LinkedList<URL>();

		// Only the includes of each top-level schema are walked; each XmlSchemaExternal found is
		// turned into one URL.
		List schemas = this.service
				.getSchema();
		Iterator schemasIt = schemas.iterator();
		while (schemasIt.hasNext()) {

			XmlSchema schema = (XmlSchema) schemasIt.next();
			// An empty includes collection adds nothing, so a service with no includes returns an
			// empty list, never null.
			Iterator it = schema.getIncludes().getIterator();
			while (it.hasNext()) {
				XmlSchemaExternal schemaExt = (XmlSchemaExternal) it.next();
				addRecursivelyIncludedSchemas(schemaExt, list);
			}
		}
		return list;
	}

	/**
	 * Adds endpoint information to buffer. Information is only added for
	 * relevant component children of the endpoint, which will differ depending
	 * on the Binding style used.
	 *
	 * @param endPoint
	 *            AxisEndpoint to add
	 * @param textFormatter
	 *            Specific object used for text formatting
	 * @param inBuff
	 *            Input StringBuffer to contain information
	 */
	private void addEndpointInfo(AxisEndpoint endPoint,
			TextFormatter textFormatter, StringBuffer inBuff) {

        if (LOGGER.isInfoEnabled()) LOGGER.info(">>addEndpointInfo(AxisEndpoint endPoint, TextFormatter textFormatter, StringBuffer inBuff)");


		inBuff.append(textFormatter.getBreakReturn()).append(
				"Endpoint Name=" + endPoint.getName());

		inBuff.append(textFormatter.getBreakReturn()).append(
				"Endpoint URL=" + endPoint.getEndpointURL());

		if (endPoint.getDocumentation() != null) {
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Documentation = " + endPoint.getDocumentation());
		}

		if (endPoint.getAlias() != null) {
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Alias = " + endPoint.getAlias());
		}

		if (endPoint.getBinding() != null) {
			AxisBinding binding = endPoint.getBinding();
			inBuff.append(textFormatter.getBreakReturn()).append("Binding = [");
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Name = " + binding.getName());
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Type = " + binding.getType());

			if (binding.getDocumentation() != null) {
				inBuff.append(textFormatter.getBreakReturn()).append(
						"Documentation = " + binding.getDocumentation());
			}

			// The Parameters line is written only when there is at least one parameter, so an
			// empty line never appears.
			if (binding.getParameters() != null
					&& binding.getParameters().iterator().hasNext()) {
				inBuff.append(textFormatter.getBreakReturn()).append(
						"Parameters = ");
				logIterator(binding.getParameters().iterator(), inBuff);
			}

			inBuff.append(textFormatter.getBreakReturn()).append("]");

		}

		// Each link in the chain is checked before use, so an endpoint without a policy subject or
		// with no attached components prints no policy line.
		if (endPoint.getPolicySubject() != null
				&& endPoint.getPolicySubject().getAttachedPolicyComponents() != null
				&& endPoint.getPolicySubject().getAttachedPolicyComponents()
						.iterator().hasNext()) {
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Policy Subject Components = ");
			logIterator(endPoint.getPolicySubject()
					.getAttachedPolicyComponents().iterator(), inBuff);

		}
		// A trailing break separates this endpoint from the next one in the shared buffer.
		inBuff.append(textFormatter.getBreakReturn());
	}

	/**
	 * <P>
	 * Returns detailed information about all endpoints of the service. This
	 * information will differ depending on output formatter used, and the type
	 * of endpoint.
	 * </P>
	 *
	 * @param textFormatter
	 *            Specific TextFormatter used to generate output
	 * @return String containing details of all endpoints
	 */
	public String getEndpointsInfo(TextFormatter textFormatter) {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getEndpointsInfo(TextFormatter textFormatter)");

		StringBuffer buff = new StringBuffer();

		// Get actual list of Endpoints.
		Map endpoints = this.service.getEndpoints();
		// Output order follows the endpoint map's key order.
		Iterator mapKeysIt = endpoints.keySet().iterator();
		while (mapKeysIt.hasNext()) {

			String key = (String) mapKeysIt.next();
			AxisEndpoint endPoint = (AxisEndpoint) endpoints.get(key);

			addEndpointInfo(endPoint, textFormatter, buff);

		}

		return buff.toString();
	}

	private void logIterator(Iterator it, StringBuffer inBuff) {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>logIterator(Iterator it, StringBuffer inBuff)");
		// Items are joined with ", " and no separator follows the last; an empty iterator appends
		// nothing.
		while (it.hasNext()) {
			inBuff.append(it.next().toString());
			if (it.hasNext()) {
				inBuff.append(", ");
			}
		}

	}

	@Override
	public String listEndpoints() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>listEndpoints()");
		// The HTML formatter is used here so that JMX consoles show line breaks; toLogFileString
		// passes the log file formatter instead.
		return getEndpointsInfo(HtmlFormatter.getInstance());
	}

	private void addOperationInfo(AxisOperation operation,
			TextFormatter textFormatter, StringBuffer inBuff) {

        if (LOGGER.isInfoEnabled()) LOGGER.info(">>addOperationInfo(AxisOperation operation, TextFormatter textFormatter, StringBuffer inBuff)");

		inBuff.append(textFormatter.getBreakReturn()).append(
				"Operation Name = " + operation.getName());

		if (operation.getDocumentation() != null) {
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Documentation = " + operation.getDocumentation());
		}

		if (operation.getSoapAction() != null) {
			inBuff.append(textFormatter.getBreakReturn()).append(
					"SoapAction = " + operation.getSoapAction());
		}

		inBuff.append(textFormatter.getBreakReturn()).append(
				"Style = " + operation.getStyle());

		// Unlike the endpoint check, a null component collection is not tested here before
		// iterating.
		if (operation.getPolicySubject() != null
				&& operation.getPolicySubject().getAttachedPolicyComponents()
						.iterator().hasNext()) {
			inBuff.append(textFormatter.getBreakReturn()).append(
					"Policy Subject Components = ");
			logIterator(operation.getPolicySubject()
					.getAttachedPolicyComponents().iterator(), inBuff);

		}

		// A trailing break separates this operation from the next one in the shared buffer.
		inBuff.append(textFormatter.getBreakReturn());

	}

	@Override
	public String listOperations() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>listOperations()");
		return getOperationInfo(HtmlFormatter.getInstance());
	}

	public String getOperationInfo(TextFormatter textFormatter) {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>getOperationInfo(TextFormatter textFormatter)");

		StringBuffer buff = new StringBuffer();

		Iterator operations = this.service.getOperations();
		while (operations.hasNext()) {

			AxisOperation operation = (AxisOperation) operations.next();
			addOperationInfo(operation, textFormatter, buff);

		}

		return buff.toString();
	}

	@Override
	public String activate() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>activate()");

		TextFormatter textFormatter = HtmlFormatter.getInstance();

		// Get active state of service. If it is already active, then do
		// nothing.
		if (this.service.isActive()) {
			return "Service already active";
		}

		// If the service is not active yet, then activate it.
		try {
			// Activation goes through the AxisConfiguration by service name rather than on the
			// AxisService itself.
			this.service.getAxisConfiguration().startService(
					this.service.getName());
			return "Service activated";
		} catch (AxisFault e) {
			LOGGER.error("Could not activate service " + this.service.getName(),
					e);
			// The failure is reported to the JMX caller as text and not thrown, so callers must
			// read the returned message to detect it.
			return "Could not activate service." + textFormatter.getBreakReturn() + e.toString();
		}
	}

	@Override
	public String deactivate() {
        if (LOGGER.isInfoEnabled()) LOGGER.info(">>deactivate()");

		TextFormatter textFormatter = HtmlFormatter.getInstance();

		// Get active state of service. If it is not active, then do nothing.
		if (!this.service.isActive()) {
			return "Service already inactive";
		}

		// If the service is active, then deactivate it.
		try {
			this.service.getAxisConfiguration().stopService(
					this.service.getName());
			return "Service deactivated";
		} catch (AxisFault e) {
			LOGGER.error("Could not deactivate service "
					+ this.service.getName(), e);
			// As with activate, failure is returned as text and not thrown.
			return "Could not deactivate service." + textFormatter.getBreakReturn() + e.toString();
		}

	}

    /**
     * This method is a primitive health check. Can be invoked by JMX thus
     * remote health-check scripts can determine via JMX the state of this TA service
     *
	 * @return Health status message, in JSON
     */
    @Override
    public String isHealthy()
    {
    	if (LOGGER.isInfoEnabled()) LOGGER.info(">> isHealthy() ");
    	
    	StringBuilder sb = new StringBuilder();
    	
    	boolean isHealthy = true;
    	
    	// Try and do something relatively simple
    	if (Ta.getSystemDate(true) == null) isHealthy = false;
    	
    	sb.append("{");
    	sb.append("\"isHealthy\":");
    	sb.append(isHealthy);
    	sb.append(", \"isActive\":");
    	sb.append(isActive());
    	sb.append(", \"Endpoints\":\"");
    	// Endpoint and operation details are embedded as JSON strings of their HTML form, after the
    	// boolean fields.
    	sb.append (StringEscapeUtils.escapeJson(listEndpoints()));
    	sb.append("\", \"Operations\":\"");
    	sb.append (StringEscapeUtils.escapeJson(listOperations()));
    	sb.append("\"}");
    	
    	if (LOGGER.isInfoEnabled()) LOGGER.info("<< isHealthy(), return=" + sb.toString());
        return sb.toString();
    }
}
