/*
 * Exposes service administration for the TA application over JMX as a dynamic MBean with four
 * operations and no attributes. invokeInternal maps each operation name to a public method. The
 * two listing operations render a report through a TextFormatter: configured services come from
 * the configuration resource, and deployed services come from the application's service helper.
 * Start and stop delegate to a ServiceAdmin that is looked up on first use and cached in a field.
 * toLogFileString reuses the configured-services report with a log-file formatter, and
 * ServicesInfoMBeanDescription supplies the operation metadata.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.config.Service;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.serviceadmin.services.ServiceAdmin;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogFileFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class ServicesInfo extends TaDynamicMBean implements
        ServicesInfoMBean,
        ObjectLogger
{

    /**
     * The logger instance.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(ServicesInfo.class.getName()));

    /**
     * Class token passed, with the name TA, to the service helper when getServiceAdmin looks up
     * the admin service.
     */
    private static final Class SERVICEADMIN_SERVICE_CLASS = ServiceAdmin.class;

    /**
     * Used as both description arguments when the MBean info is built.
     */
    private static final String MBEAN_DESC = "Pre BRIVELIO 6.1 TA Generated Services";

    /**
     * Stays null until the first start or stop call makes getServiceAdmin fill it.
     */
    private ServiceAdmin serviceAdmin;

    /**
     * Initialise the services information MBean.
     */
    public ServicesInfo()
    {

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>ServicesInfo()");
        }

    }

    protected MBeanInfo buildDynamicMBeanInfo()
    {
        // Operation metadata comes from ServicesInfoMBeanDescription, and getClass() passes the
        // actual runtime class.
        return new ServicesInfoMBeanDescription().buildDynamicMBeanInfo(
                getClass(), MBEAN_DESC, MBEAN_DESC);
    }

    /**
     * Not applicable
     */
    protected Object getAttributeInternal(String attribute_name)
            throws AttributeNotFoundException, MBeanException,
            ReflectionException
    {
        // No readable attributes are declared, so every read yields null.
        return null;
    }

    /**
     * Not applicable
     */
    protected void setAttributeInternal(Attribute attribute)
            throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException
    {
        // Every write fails because the MBean declares no attributes.
        throw new AttributeNotFoundException("No attributes to set in "
                + getClass().getName());
    }

    protected Object invokeInternal(String operationName, Object params[],
            String signature[]) throws MBeanException, ReflectionException
    {
        // Names are matched exactly and case-sensitively against those declared in
        // ServicesInfoMBeanDescription, and any other name falls through to the
        // ReflectionException.
        if (operationName.equals("listConfiguredServices"))
        {
            return listConfiguredServices();
        }
        else if (operationName.equals("listDeployedServices"))
        {
            return listDeployedServices();
        }
        else if (operationName.equals("startService"))
        {
            // Arguments are read by position, first serviceName and then serviceType, in the same
            // order as the declared MBeanParameterInfo array.
            startService(((String)params[0]), ((String)params[1]));
            // Start and stop have no result, so the invoker receives null.
            return null;
        }
        else if (operationName.equals("stopService"))
        {
            stopService(((String)params[0]), ((String)params[1]));
            return null;
        }
        else
        {

            // An unknown name is reported as a ReflectionException wrapping NoSuchMethodException.
            throw new ReflectionException(new NoSuchMethodException(
                    operationName), "Cannot find the operation " + operationName
                    + " in " + getClass());
        }
    }

    public String listConfiguredServices()
    {

        // JMX callers get the HTML rendering, while toLogFileString calls the same static method
        // with the log-file formatter.
        return listConfiguredServices(HtmlFormatter.getInstance());

    }

    public String listDeployedServices()
    {
        return listDeployedServices(HtmlFormatter.getInstance());
    }

    public void startService(String serviceName, String serviceType)
    {
        // The first call triggers the ServiceAdmin lookup, and later calls reuse the cached
        // instance.
        getServiceAdmin().startService(serviceName, serviceType);
    }

    public void stopService(String serviceName, String serviceType)
    {
        getServiceAdmin().stopService(serviceName, serviceType);
    }

    /**
     * Static, so it runs without an MBean instance. It writes a header and then one block-quoted
     * section per configured service, all through the given formatter, so one walk yields either
     * HTML or log text.
     */
    static String listConfiguredServices(TextFormatter textFormatter)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>listConfiguredServices()");
        }

        ConfigurationResource configurationManager = ServiceManager
                .getInstance().getConfigurationResource();

        Service[] services = configurationManager.getServices();

        // The header count adds one for the TA service, which the loop does not list; for example,
        // three configured services give a header saying 4.
        int nrServices = services.length + 1; // count the ta service as well

        StringBuffer sb = new StringBuffer();

        textFormatter.appendHeader(sb, "There are " + nrServices
                + " BRIVELIO TA services as follows", "", true);

        sb.append(TextUtils.LS);

        for (int loopCounter = 0; loopCounter < services.length; loopCounter++)
        {
            Service service = services[loopCounter];

            String instanceName = service.getName();

            String servicetype = service.getServiceType();

            String middleware = service.getMiddlewareType().getStringValue();

            String provider = service.getProviderType();

            textFormatter.appendBold(sb, "Service[" + loopCounter + "]  "
                    + servicetype + "." + instanceName);

            sb.append(Ta.LS);

            sb.append(textFormatter.getBlockQuote());

            textFormatter.appendHeader(sb, "Type", servicetype, true);

            // A failed package lookup is swallowed, so that service loses only its Package line
            // and the rest of the report is still built.
            try
            {
                String actualPackage = configurationManager
                        .getServicePackageName(service.getServiceType());

                textFormatter
                        .appendHeader(sb, "Package", actualPackage, true);
            }
            catch (Exception e)
            {
                //do nothing 
            }

            textFormatter.appendHeader(sb, "Instance", instanceName, true);

            textFormatter.appendHeader(sb, "Middleware", middleware, true);

            textFormatter.appendHeader(sb, "Provider", provider, true);

            textFormatter.appendHeader(sb, "Lookup name", service
                    .getLookupName(), true);

            textFormatter.appendHeader(sb, "Description", service.getDescription(), true);

            try
            {
                // Persistence details are gathered only for Persistence services other than
                // persistence/ta, with the instance name compared in lower case.
                if (servicetype.equals("Persistence")
                        && (!instanceName.toLowerCase()
                                .equals("persistence/ta")))
                {
                    // get persistence props
                    sb.append(textFormatter.getBlockQuote());

                    sb.append(textFormatter.getBold());

                    sb.append(textFormatter.getBoldEnd());

                    sb.append(textFormatter.getBreakReturn());

                    IPersistence persistence = PersistenceUtils
                            .getPersistenceService(instanceName);

                    //persistense props
                    List perProps = persistence.getPersistenceProperties();

                    // The list is read as flat name/value pairs, with index i as the name and i+1
                    // as its value, so [url, x, user, y] prints two lines. Any exception here is
                    // handled by the catch below.
                    for (int i = 0, persPropsSize = perProps.size(); i < persPropsSize; i += 2)
                    {
                        sb.append(perProps.get(i) + ":  ");
                        sb.append(textFormatter.getItalic()
                                + perProps.get(i + 1));
                        sb.append(textFormatter.getItalicEnd()
                                + textFormatter.getBreakReturn());
                    }

                    // This getLockingPolicy belongs to the PersistenceUtils in the resources
                    // package, not the imported one used for the service lookup above.
                    String lockingPolicy = com.brivelio.ta.persistence.resources.PersistenceUtils
                            .getLockingPolicy(instanceName);

                    //do locking policy as well
                    sb
                            .append("LockingPolicy: " + textFormatter.getItalic()
                                    + lockingPolicy + textFormatter.getItalicEnd()
                                    + textFormatter.getBreakReturn());

                    // Closes the nested block quote opened for the persistence properties; the
                    // service's own quote closes further down.
                    sb.append(textFormatter.getBlockQuoteEnd());
                }
            }
            catch (Exception e)
            {
                // A failure anywhere in the persistence section logs only a warning with the
                // instance name, and the report continues.
                LOGGER
                        .warn("Exception getting persistence service details: "
                                + instanceName);
            }

            // Closes the per-service block quote opened before the Type header, so every service
            // section ends at the same nesting level.
            sb.append(textFormatter.getBlockQuoteEnd() + TextUtils.LS);
        }

        return sb.toString();

    }

    /**
     * Builds a three-column table of instance name, type and state, using the service list the
     * helper returns at call time.
     */
    String listDeployedServices(TextFormatter textFormatter)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>listDeployedServices()");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(TextUtils.LS);
        
        java.util.List srvList = Ta.getInstance().getApplication()
                .getServiceHelper().listServices();

        int numSrvs = srvList.size();

        textFormatter.appendHeader(sb, "Deployed " + numSrvs
                + " BRIVELIO Services : ", "", true);

        textFormatter.appendTableBegin(sb, "Deployed Services");

        String[] headers = new String[]
        { "Service Instance Name", "Service Type", "State" };

        textFormatter.appendTableHeaders(sb, headers);

        String[] values;

        for (int i = 0; i < numSrvs; i++)
        {

            // Entries are cast to the runtime services Service type, which differs from the config
            // Service used for configured services.
            com.brivelio.ta.services.Service srv = (com.brivelio.ta.services.Service)srvList
                    .get(i);

            values = new String[3];

            values[0] = srv.getServiceProperties().getServiceName();

            values[1] = srv.getServiceProperties().getServiceType();

            // State reflects serviceActivated at the moment of the call, and any service that is
            // not activated is shown as stopped.
            if (srv.getServiceControl().serviceActivated())
            {
                values[2] = "Active";
            }
            else
            {
                values[2] = "Stoped";
            }

            textFormatter.appendTableRow(sb, values);
        }

        textFormatter.appendTableEnd(sb);

        return sb.toString();

    }

    public String toLogFileString(boolean dynamicDataOnly)
    {

        // The report holds only configuration, so a request for dynamic data alone returns an
        // empty string.
        if (dynamicDataOnly)
        {
            return "";
        }

        StringBuffer logFileString = new StringBuffer();

        String ls = TextUtils.LS;

        logFileString.append(ls + "ServicesInfo");
        logFileString.append(ls + "************" + ls);
        // The log-file formatter renders the same configured-services report as log text instead
        // of HTML.
        logFileString.append(listConfiguredServices(LogFileFormatter
                .getInstance()));

        return logFileString.toString();
    }
    
    private ServiceAdmin getServiceAdmin()
    {
        // The lookup runs only while the field is null, and the result is cached for later start
        // and stop calls.
        if (serviceAdmin == null)
        {
            serviceAdmin = (ServiceAdmin)Ta.getInstance().getApplication().getServiceHelper().getService("TA",
                    SERVICEADMIN_SERVICE_CLASS);
        }
        
        return serviceAdmin;
    }

}
