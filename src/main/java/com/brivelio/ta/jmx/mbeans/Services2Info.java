/*
 * Exposes a read-only management view of an Axis2 configuration: the deployed services, faulty
 * deployments, transports, modules, phase chains and repository location. The constructor records
 * the configuration in a static singleton and wraps each deployed service in a Service2 object
 * once. Service counts and lists come from that snapshot, while faulty services, transports,
 * modules and phases are read from the configuration on every call. JMX attribute reads and
 * operation calls arrive through getAttributeInternal and invokeInternal, which dispatch by name
 * to the public getters and list methods. The list methods render maps through a TextFormatter:
 * HTML for JMX callers and log-file text for toLogFileString.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogFileFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.deployment.util.PhasesInfo;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.TransportInDescription;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.Phase;
import org.apache.log4j.Logger;

/**
 * Fills in the three protected hooks of TaDynamicMBean (description, attribute access, operations)
 * and implements ObjectLogger through toLogFileString.
 */
public class Services2Info extends TaDynamicMBean implements Services2InfoMBean
    , ObjectLogger
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Services2Info.class.getName()));

    private static final String MBEAN_DESC = "TA Generated Services";

    /**
     * Set by the first successful constructor call and never cleared; getInstance and the static
     * getService2 read it.
     */
    private static Services2Info instance = null;

    /**
     * Stays null in any object constructed after the singleton exists, because the constructor
     * then skips this assignment.
     */
    private AxisConfiguration axisConfiguration;

    // services are constructed from AxisServices passed
    private List<Service2> services = new LinkedList<Service2>();

    public Services2Info(AxisConfiguration axisConfiguration)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>Services2Info(AxisConfiguration axisConfiguration)");
        }

        // Only the first object becomes the singleton. A later construction logs an error and
        // yields an object with no configuration and an empty service list, while getInstance
        // keeps returning the first object.
        if (instance != null)
        {
        	LOGGER.error("Trying to instantiate Services2Info while one already exists");
        } 
        else
        {
            this.axisConfiguration = axisConfiguration;
            // The instance is assigned before initialize runs, so this same object is the one
            // whose service list gets filled.
            instance = this;
            instance.initialize();
        }
    }
   

    /**
     * initialise this MBean with a Service2 MBean for each service deployed to Axis2
     * at the time of creation.
     */
    private void initialize()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>initialize()");
        }
        // Takes a snapshot: services deployed to the configuration after this point are never
        // wrapped, so the available and active lists and counts do not include them.
        Iterator iter = axisConfiguration.getServices().values().iterator();
        while (iter.hasNext())
        {
            AxisService service = (AxisService) iter.next();
            // create the ordinary service MBean
            Service2 service2Bean = new Service2(service);
            // add to list
            services.add(service2Bean);
        }
    }


    /**
     * Attribute and operation metadata come from Services2InfoMBeanDescription. The class object
     * is passed so the constructor name can be read by reflection, and the same fixed text is
     * given for both description arguments.
     */
    protected MBeanInfo buildDynamicMBeanInfo()
    {
        return new Services2InfoMBeanDescription().buildDynamicMBeanInfo(this.getClass(),MBEAN_DESC, MBEAN_DESC);
    }

    /**
     * Each name matches an attribute declared in Services2InfoMBeanDescription.getAttributeInfo,
     * and int results are autoboxed to Integer. An unrecognised name returns null rather than
     * throwing AttributeNotFoundException.
     */
    protected Object getAttributeInternal(String attribute_name) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        if (attribute_name.equals("ActiveServices"))
        {
            return getActiveServices();
        }
        else if (attribute_name.equals("AvailableServices"))
        {
            return getAvailableServices();
        }
        else if (attribute_name.equals("GloballyEngagedModules"))
        {
            return getGloballyEngagedModules();
        }
        else if (attribute_name.equals("NumberOfActiveServices"))
        {
            return getNumberOfActiveServices();
        }
        else if (attribute_name.equals("NumberOfAvailableServices"))
        {
            return getNumberOfAvailableServices();
        }
        else if (attribute_name.equals("NumberOfFaultyServices"))
        {
            return getNumberOfFaultyServices();
        }
        else if (attribute_name.equals("TransportsIn"))
        {
            return getTransportsIn();
        }
        else if (attribute_name.equals("TransportsOut"))
        {
            return getTransportsOut();
        }
        else if (attribute_name.equals("Repository"))
        {
            return getRepository();
        }

        return null;
    }

    /**
     * Every attribute is declared read-only, so any set request fails with
     * AttributeNotFoundException.
     */
    protected void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        throw new AttributeNotFoundException("No attributes to set in " + getClass().getName());
    }

    /**
     * No operation takes arguments, so params and signature are ignored. An unknown name is
     * reported as a ReflectionException wrapping NoSuchMethodException.
     */
    protected Object invokeInternal(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException
    {
        if (operationName.equals("listFaultyServices"))
        {
            return listFaultyServices();
        }
        else if (operationName.equals("listModules"))
        {
            return listModules();
        }
        else if (operationName.equals("listSystemDefinedPhases"))
        {
            return listSystemDefinedPhases();
        }
        else if (operationName.equals("listUserDefinedPhases"))
        {
            return listUserDefinedPhases();
        }
        else if (operationName.equals("isHealthy"))
        {
        	return isHealthy();
        }

        throw new ReflectionException(new NoSuchMethodException(operationName), 
        		"Cannot find the operation " + operationName + " in " + getClass());
    }
	
	
    public String toLogFileString(boolean dynamicDataOnly) 
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>toLogFileString()");
        }
        if (dynamicDataOnly)
        {
            // No dynamic data here - none of these are live maps (they're generated as needed!)
            return "";
        }
        else
        {
            // Builds a framed text block: the two transport lists, the three service counts, then
            // the four tables rendered with the log-file formatter, each preceded by the
            // formatter's line break.
            StringBuffer logFileString = new StringBuffer();
            TextFormatter textFormatter = LogFileFormatter.getInstance();

            logFileString.append(textFormatter.getBreakReturn()).append("**************");
            logFileString.append(textFormatter.getBreakReturn()).append("Services2Info");
            logFileString.append(textFormatter.getBreakReturn()).append("**************");

            logFileString.append(textFormatter.getBreakReturn()).append("Transports In = " + getTransportsIn());
            logFileString.append(textFormatter.getBreakReturn()).append("Transports Out = " + getTransportsOut());

            logFileString.append(textFormatter.getBreakReturn()).append("Available services = " + getNumberOfAvailableServices());
            logFileString.append(textFormatter.getBreakReturn()).append("Active services = " + getNumberOfActiveServices());
            logFileString.append(textFormatter.getBreakReturn()).append("Faulty services = " + getNumberOfFaultyServices());

            logFileString.append(textFormatter.getBreakReturn()).append(getListOfFaultyServices(LogFileFormatter.getInstance()));
            logFileString.append(textFormatter.getBreakReturn()).append(getListOfModules(LogFileFormatter.getInstance()));
            logFileString.append(textFormatter.getBreakReturn()).append(getListOfSystemDefinedPhases(LogFileFormatter.getInstance()));
            logFileString.append(textFormatter.getBreakReturn()).append(getListOfUserDefinedPhases(LogFileFormatter.getInstance()));

            logFileString.append(textFormatter.getBreakReturn()).append("**************");
            return logFileString.toString();
        }
    }


    /**
     * Renders a two-column table with one row per map key, in the map's iteration order, which is
     * not fixed for the HashMaps built in this class. Values go through String.valueOf, so a null
     * value prints as null. An empty map yields only the caption, the headers and the table end.
     */
    private void logMap(StringBuffer buff, TextFormatter textFormatter, Map theMap, String key, String value, String caption)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>logMap(StringBuffer buff, TextFormatter textFormatter, Map theMap, String key, String value, String caption)");
        }
        buff.append(textFormatter.getBreakReturn());
        textFormatter.appendTableBegin(buff, caption);
        textFormatter.appendTableHeaders(buff, new String[]{key, value});

        for (Object o : theMap.keySet())
        {
            textFormatter.appendTableRow(buff, new String[]{o.toString(), String.valueOf(theMap.get(o))});
        }

        textFormatter.appendTableEnd(buff);
    }

    /**
     * gives access to the AxisConfiguration this MBean was created with
     */
    public AxisConfiguration getAxisConfiguration()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getAxisConfiguration()");
        }
        return axisConfiguration;
    }

    /**
     * gives access to the main Services2Info instance
     */
    public static Services2Info getInstance()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getInstance()");
        }
        return instance;
    }

    /**
     * list of objectnames of the Service2 mBeans which are active
     */
    public List<ObjectName> getActiveServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getActiveServices()");
        }

    	// Builds a fresh list on each call from the snapshot, keeping only services whose Service2
    	// reports active; order follows the snapshot.
    	List<ObjectName> active = new LinkedList<ObjectName>();
        Iterator<Service2> srvIt = services.iterator();
        while (srvIt.hasNext())
        {
            Service2 s = srvIt.next();
            if (s.isActive())
            {
                active.add(s.getObjectName());
            }
        }
        return active;
    }

    /**
     * list of objectnames of the service2Mbean
     */
    public List<ObjectName> getAvailableServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getAvailableServices()");
        }

    	// Returns one ObjectName per wrapped service in snapshot order; isHealthy reports exactly
    	// this list.
    	List<ObjectName> available = new LinkedList<ObjectName>();
        Iterator<Service2> srvIt = services.iterator();
        while (srvIt.hasNext())
        {
            Service2 s = srvIt.next();
            available.add(s.getObjectName());
        }
        return available;
    }

    public Map getFaultyServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getFaultyServices()");
        }
        // Read live from the configuration, unlike the service snapshot, so it can include
        // deployments that failed after construction.
        return axisConfiguration.getFaultyServices();
    }

    public int getNumberOfActiveServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getNumberOfActiveServices()");
        }

        // Builds the whole active list only to count it, so the cost grows with the number of
        // services.
        return getActiveServices().size();
    }

    public int getNumberOfAvailableServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getNumberOfAvailableServices()");
        }

        // Counts the snapshot, so this can differ from the number of services the configuration
        // holds now.
        return services.size();
    }

    public int getNumberOfFaultyServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getNumberOfFaultyServices()");
        }

        return axisConfiguration.getFaultyServices().size();
    }

    public List<Service2> getServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getServices()");
        }

    	// Returns the internal list itself, not a copy, so a caller that changes it changes what
    	// every getter reports.
    	return services;
    }
    
    /** 
     * find the service2 mBean with the given name
     */
    public static Service2 getService2(String serviceName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getService2(String serviceName)");
        }

        // Requires a constructed Services2Info, since getInstance would otherwise return null and
        // this call would throw NullPointerException. The search is linear and returns the first
        // service whose Axis2 name equals serviceName exactly, or null if none matches.
        Iterator<Service2> srvIt = getInstance().getServices().iterator();
        while (srvIt.hasNext())
        {
            Service2 s = srvIt.next();
    	    if (s.getService().getName().equals(serviceName))
            {
        	    return s;
    	    }
        }
        return null;
    }

    /**
     * Joins the names of transport descriptions with commas; for example, a map with keys http and
     * local holding description values yields http,local. Values of any other type are skipped. A
     * comma is appended after a name whenever another key remains in the iterator.
     */
    private String getTransports(Map theMap)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getTransports(Map theMap)");
        }

        StringBuffer inBuff = new StringBuffer();
        Iterator mapKeysIt = theMap.keySet().iterator();
        while (mapKeysIt.hasNext())
        {
            String key = (String)mapKeysIt.next();
            Object transportObj = theMap.get(key);
            // One helper serves both directions: the in map holds TransportInDescription values
            // and the out map holds TransportOutDescription values.
            if (transportObj instanceof TransportInDescription)
            {
                TransportInDescription trInDesc = (TransportInDescription) theMap.get(key);
                inBuff.append(trInDesc.getName());
                if (mapKeysIt.hasNext()) 
                {
                    inBuff.append(",");
                }
            }
            else if (transportObj instanceof TransportOutDescription)
            {
                TransportOutDescription trOutDesc = (TransportOutDescription) theMap.get(key);
                inBuff.append(trOutDesc.getName());
                if (mapKeysIt.hasNext()) 
                {
                    inBuff.append(",");
                }
            }
        }
        return inBuff.toString();
    }

    public String getTransportsIn()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getTransportsIn()");
        }

        return getTransports(axisConfiguration.getTransportsIn());
    }

    public String getTransportsOut()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getTransportsOut()");
        }

        return getTransports(axisConfiguration.getTransportsOut());
    }

    /**
     * Expects a list of Phase objects and joins their names in list order with arrows; for
     * example, phases A, B and C give A --> B --> C. An empty list gives an empty string, and any
     * other element type fails the cast.
     */
    private String getPhases(List l)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getPhases(List l)");
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < l.size(); i++)
        {
            sb.append(((Phase) l.get(i)).getPhaseName());
            if (i != l.size() - 1)
            {
                sb.append(" --> ");
            }
        }

        return sb.toString();
    }

    public Map getSystemDefinedPhases()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getSystemDefinedPhases()");
        }

        // Adds one map entry per global flow. If a later getter throws DeploymentException, the
        // entries already added remain, so the returned map may be partial.
        PhasesInfo phases = axisConfiguration.getPhasesInfo();
        Map theMap = new HashMap();

        try
        {
            List l = phases.getGlobalInflow();
            theMap.put("Global In", getPhases(l));
            l = phases.getGlobalInFaultPhases();
            theMap.put("Global In Fault", getPhases(l));
            l = phases.getGlobalOutPhaseList();
            theMap.put("Global Out", getPhases(l));
            l = phases.getOUT_FaultPhases();
            theMap.put("Global Out Fault", getPhases(l));
        }
        catch (DeploymentException e)
        {
            LOGGER.error("Could not get global in flow", e);
        }

        return theMap;
    }

    public Map getUserDefinedPhases()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getUserDefinedPhases()");
        }

        // Same pattern for the operation-level phase lists, with the same partial-map outcome if a
        // getter throws DeploymentException.
        PhasesInfo phases = axisConfiguration.getPhasesInfo();
        Map theMap = new HashMap();

        try
        {
            List l = phases.getOperationInPhases();
            theMap.put("In", getPhases(l));
            l = phases.getOperationInFaultPhases();
            theMap.put("In Fault", getPhases(l));
            l = phases.getOperationOutPhases();
            theMap.put("Out", getPhases(l));
            l = phases.getOperationOutFaultPhases();
            theMap.put("Out Fault", getPhases(l));
        }
        catch (DeploymentException e)
        {
            LOGGER.error("Could not get global in flow", e);
        }

        return theMap;
    }

    public String getGloballyEngagedModules()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getGloballyEngagedModules()");
        }

        // Each element is appended through its toString and separated by a comma and a space, so
        // two modules give a, b; an empty list gives an empty string.
        List l = axisConfiguration.getGlobalModules();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < l.size(); i++)
        {
            sb.append(l.get(i));
            if (i != l.size() - 1)
            {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * list webservices with deployment failures.
     */
    public String listFaultyServices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>listFaultyServices()");
        }

        // JMX callers get HTML, while toLogFileString calls getListOfFaultyServices directly with
        // the log-file formatter.
        return getListOfFaultyServices(HtmlFormatter.getInstance());
    }
    
    public String getListOfFaultyServices(TextFormatter textFormatter)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getListOfFaultyServices(TextFormatter textFormatter)");
        }

    	StringBuffer buff = new StringBuffer();
        // The table's rows are the configuration's faulty-services map entries, one per key,
        // paired with their stored value.
        logMap(buff, textFormatter, getFaultyServices(), "Service", "Cause", "Faulty Services");
        return buff.toString();
    }

    private Map getModules()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getModules()");
        }

        Map theMap = new HashMap();
        // Maps each module's name to its description. If two modules share a name, the later one
        // in iteration order wins, and a missing description shows as null in the table.
        Collection modules = axisConfiguration.getModules().values();
        Iterator it = modules.iterator();
        while (it.hasNext())
        {
            AxisModule module = (AxisModule) it.next();
            String name = module.getName();
            String desc = module.getModuleDescription();
            theMap.put(name, desc);
        }
        return theMap;
    }

    /**
     * list webservices modules loaded in the system
     */
    public String listModules()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>listModules()");
        }

    	return getListOfModules(HtmlFormatter.getInstance());
    }

    public String getListOfModules(TextFormatter textFormatter)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getListOfModules(TextFormatter textFormatter)");
        }

        StringBuffer buff = new StringBuffer();
    	logMap(buff, textFormatter, getModules(), "Module", "Documentation", "Modules");
    	return buff.toString();
    }

    /**
     * list webservices phases defined in the system - not including 
     * operation specific phases
     */
    public String listSystemDefinedPhases()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>listSystemDefinedPhases()");
        }

        // Same split as listFaultyServices: HTML here, log-file text when toLogFileString calls
        // the getListOf method itself.
        return getListOfSystemDefinedPhases(HtmlFormatter.getInstance());
    }

    public String getListOfSystemDefinedPhases(TextFormatter textFormatter)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getListOfSystemDefinedPhases(TextFormatter textFormatter)");
        }

        StringBuffer buff = new StringBuffer();
    	logMap(buff, textFormatter, getSystemDefinedPhases(), "Phase", "Definition", "System Defined Phases");
    	return buff.toString();
    }

    /**
     * list webservices user defined phases in the system
     */
    public String listUserDefinedPhases()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>listUserDefinedPhases()");
        }

        return getListOfUserDefinedPhases(HtmlFormatter.getInstance());
    }

    public String getListOfUserDefinedPhases(TextFormatter textFormatter)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getListOfUserDefinedPhases(TextFormatter textFormatter)");
        }

        StringBuffer buff = new StringBuffer();
    	logMap(buff, textFormatter, getUserDefinedPhases(), "Phase", "Definition", "User Defined Phases");
    	return buff.toString();
    }

    public URL getRepository()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getRepository()");
        }

        // Read from the configuration on each call, like the other non-service attributes.
        return axisConfiguration.getRepository();
    }
    
    /*
     * Services health check, returns a json format String
     */
    
    public String isHealthy (   ) {

    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> isHealthy() "  );
    	}
    	
    	// The flag depends only on whether Ta.getSystemDate(true) returns a value; the service
    	// list is reported alongside but does not affect it.
    	StringBuilder sb = new StringBuilder();
        boolean isHealthy = true;

        if (Ta.getSystemDate(true ) == null) {
        	isHealthy = false;
        }
        
        // build the isHealthy json String
        sb.append("{");
        // The service list is appended as a JSON array of quoted ObjectName strings, in
        // bracketed, comma-separated form.
        sb.append("\"isHealthy\":");
        sb.append(isHealthy);
        sb.append(", \"Available Services\":[");
        List<ObjectName> available = getAvailableServices();
        for (int i = 0; i < available.size(); i++)
        {
            if (i > 0)
            {
                sb.append(",");
            }
            // Backslashes are doubled before quotes are escaped; in the opposite order, the
            // backslash added for a quote would itself be doubled. For example, a"b becomes a\"b.
            // String.valueOf prints a null entry as null.
            sb.append("\"").append(String.valueOf(available.get(i)).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
        }
        sb.append("]");
        sb.append("}");
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< isHealthy(), return="+sb.toString());
    	}
        return sb.toString();
    }

}
