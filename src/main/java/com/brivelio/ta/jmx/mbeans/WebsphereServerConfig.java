/*
 * Exposes four read-only WebSphere queries as JMX operations. invokeInternal maps an operation
 * name to one of four public methods. Each one asks AdminServiceFactory for the admin service,
 * opens a deployment manager AdminClient and wraps it in a ConfigServiceProxy. It hands these,
 * with a fresh Session, to a ServerConfig method that produces the text. When an AdminException
 * occurs, each method instead calls queryBasicWSInfo, which reports the local server and
 * configured cells as <br>-separated text. Failures caught as Exception become a returned message
 * rather than being thrown, and the MBean has no attributes, only the operations advertised by
 * WebsphereServerConfigMBeanDescription.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.configuration.utils.websphere.ServerConfig;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class WebsphereServerConfig extends TaDynamicMBean implements
		WebsphereServerConfigMBean, ObjectLogger {
	/**
	 * Shared by all four operations, both for the info-level fallback notice and for error-level
	 * failures.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(WebsphereServerConfig.class.getName()));
    
	private static final String MBEAN_DESC = "MBean to view Websphere Server information.";

    /**
     * {@inheritDoc}
     */
    @Override
    protected MBeanInfo buildDynamicMBeanInfo() {
    	// MBEAN_DESC is passed as both descriptions the helper accepts, and the operations it
    	// advertises must keep the names and four-String signature that invokeInternal expects.
    	return new WebsphereServerConfigMBeanDescription().buildDynamicMBeanInfo(getClass(),
    			MBEAN_DESC,MBEAN_DESC);
    }

    /**
     * There are no readable attributes, so null comes back for any name instead of
     * AttributeNotFoundException, unlike the setter below.
     */
    @Override
    protected Object getAttributeInternal(String attribute_name)
    throws AttributeNotFoundException, MBeanException, ReflectionException {
    	return null;
    }
    
    @Override
    protected void setAttributeInternal(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException,
    ReflectionException {
    	// Every write is rejected because the MBean exposes only operations.
    	throw new AttributeNotFoundException("No attributes to set in " + this.getClass().getName());
    }

    @Override
    protected Object invokeInternal(String operationName, Object[] params, String[] signature)
    throws MBeanException, ReflectionException {
    	// These names must match those declared in WebsphereServerConfigMBeanDescription, and
    	// matching is case-sensitive. Each branch assumes params holds four Strings in the order
    	// host, port, user, password. Fewer elements raise ArrayIndexOutOfBoundsException and a
    	// non-String raises ClassCastException before the operation runs.
    	if (operationName.equals("readServerConfig")) {
    		return readServerConfig((String) params[0], (String) params[1],(String) params[2], (String) params[3]);
    	} else if (operationName.equals("getConfiguredCellsNodesServers")) {
    		return getConfiguredCellsNodesServers((String) params[0], (String) params[1],(String) params[2], (String) params[3]);
    	} else if (operationName.equals("listInstalledApplications")) {
    		return listInstalledApplications((String) params[0], (String) params[1],(String) params[2], (String) params[3]);
    	} else if (operationName.equals("listRunningServers")) {
    		return listRunningServers((String) params[0], (String) params[1],(String) params[2], (String) params[3]);
    	} else {
    		// An unknown name is reported as a ReflectionException wrapping NoSuchMethodException,
    		// the form JMX uses for a missing operation.
    		throw new ReflectionException  (new NoSuchMethodException(operationName),
    				"Cannot find the operation " + operationName + " in " + this.getClass());
    	}
    }

	/* (non-Javadoc)
	 * Implement:
	 * com.brivelio.ta.jmx.mbeans.WebsphereServerConfigMBean#readServerConfig(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String readServerConfig(String host, String port, String user, String password) {
		// A new Session per call gives each request its own configuration workspace, and the same
		// session is handed to the fallback so the local query uses it too.
		Session session = new Session();
		ServerConfig serverConfig = new ServerConfig();
		// Declared outside the try so the AdminException handler can pass it on; it stays null if
		// the exception came from getAdminService itself.
		AdminService adminService = null;
		
		try {
			adminService = AdminServiceFactory.getAdminService();
			// An AdminException anywhere in this block, including from ServerConfig, is treated as
			// the deployment manager being unreachable and sends control to the local fallback.
			AdminClient adminClient = adminService.getDeploymentManagerAdminClient();
			ConfigServiceProxy configService = new ConfigServiceProxy(adminClient);
			return serverConfig.readConfig(session, adminClient, configService);
		}
		catch (AdminException ex) {
			//trying to connect to local Websphere 
			LOGGER.info("Can not connect to Deployment Manager for WebsphereServerConfig MBean:"+ex.getMessage());
			try {
					// The fallback text does not depend on which operation was requested, so all
					// four operations return the same local summary in this case.
					return queryBasicWSInfo(session,adminService);
			} catch (Exception rex) {
				LOGGER.error("Error trying to read local server attributes", rex);
				// Host and port only label the message, and the exception's toString supplies its
				// class and message.
				return "Couldn't read local Server Config for host:"+ 
						host + " port:"+port+" Reason:"+rex;
			}
		}
		catch (Exception e) {
			// Any other failure, including runtime exceptions from ServerConfig, becomes returned
			// text so the JMX client sees a message instead of an exception.
			LOGGER.error("Error trying to read WAS configurarion ", e );
			return "Couldn't read WAS Server Config for host:"+ 
					host + " port:"+port+" Reason:"+e;
		}
	}

	/* (non-Javadoc)
	 * Implement:
	 * com.brivelio.ta.jmx.mbeans.WebsphereServerConfigMBean#getConfiguredCellsNodesServers(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String getConfiguredCellsNodesServers(String host, String port, String user, String password) {

		ServerConfig serverConfig = new ServerConfig();
		Session session = new Session();
		AdminService adminService = null;
		try {
			adminService = AdminServiceFactory.getAdminService();
			AdminClient adminClient = adminService.getDeploymentManagerAdminClient();
			ConfigServiceProxy configService = new ConfigServiceProxy(adminClient);
			// Only this delegate call differs from readServerConfig; the connection steps and both
			// fallbacks are the same.
			return serverConfig.configuredCellsNodesServers(session, adminClient, configService);
		}
		catch (AdminException ex) {
			LOGGER.info("Can not connect to Deployment Manager for WebsphereServerConfig MBean:"+ex.getMessage());
			try {
					return queryBasicWSInfo(session,adminService);
			} catch (Exception rex) {
				LOGGER.error("Error trying to read local server attributes", rex);
				return "Couldn't read local Server Config for host:"+ 
						host + " port:"+port+" Reason:"+rex;
			}
		}
		catch (Exception e) {
			// The exception is concatenated into the message rather than passed as a throwable, so
			// its stack trace is not logged, unlike in readServerConfig.
			LOGGER.error("Error trying to read WAS configurarion " + e );
			return "Couldn't read WAS Server Config for host:"+ 
					host + " port:"+port+" Reason:"+e;
		}
	}

	/* (non-Javadoc)
	 * Implement:
	 * com.brivelio.ta.jmx.mbeans.WebsphereServerConfigMBean#listInstalledApplications(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String listInstalledApplications(String host, String port, String user, String password) {
		ServerConfig serverConfig = new ServerConfig();
		Session session = new Session();
		AdminService adminService = null;
		try {
			adminService = AdminServiceFactory.getAdminService();
			AdminClient adminClient = adminService.getDeploymentManagerAdminClient();
			ConfigServiceProxy configService = new ConfigServiceProxy(adminClient);
			// Same sequence as readServerConfig, delegating to installedApps for the application
			// listing.
			return serverConfig.installedApps(session, adminClient, configService);
		}
		catch (AdminException ex) {
			LOGGER.info("Can not connect to Deployment Manager for WebsphereServerConfig MBean:"+ex.getMessage());
			try {
					return queryBasicWSInfo(session,adminService);
			} catch (Exception rex) {
				LOGGER.error("Error trying to read local server attributes", rex);
				return "Couldn't read local Server Config for host:"+ 
						host + " port:"+port+" Reason:"+rex;
			}
		}
		catch (Exception e) {
			LOGGER.error("Error trying to read WAS configurarion " + e );
			return "Couldn't read WAS Server Config for host:"+ 
					host + " port:"+port+" Reason:"+e;
		}
	}

	/* (non-Javadoc)
	 * Implement:
	 * com.brivelio.ta.jmx.mbeans.WebsphereServerConfigMBean#listRunningServers(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String listRunningServers(String host, String port, String user, String password) {
		ServerConfig serverConfig = new ServerConfig();
		Session session = new Session();
		AdminService adminService = null;
		try {
			adminService = AdminServiceFactory.getAdminService();
			AdminClient adminClient = adminService.getDeploymentManagerAdminClient();
			ConfigServiceProxy configService = new ConfigServiceProxy(adminClient);
			// Same sequence as readServerConfig, delegating to runningServers.
			return serverConfig.runningServers(session, adminClient, configService);
		}
		catch (AdminException ex) {
			LOGGER.info("Can not connect to Deployment Manager for WebsphereServerConfig MBean:"+ex.getMessage());
			try {
					return queryBasicWSInfo(session,adminService);
			} catch (Exception rex) {
				LOGGER.error("Error trying to read local server attributes", rex);
				return "Couldn't read local Server Config for host:"+ 
						host + " port:"+port+" Reason:"+rex;
			}
		}
		catch (Exception e) {
			LOGGER.error("Error trying to read WAS configurarion " + e );
			return "Couldn't read WAS Server Config for host:"+ 
					host + " port:"+port+" Reason:"+e;
		}
	}
	
	/**
	 * Builds a text summary with <br> line breaks. Its checked exceptions propagate to the
	 * caller's inner catch, so any failure here discards the partial summary and yields an error
	 * message instead.
	 */
	private static String queryBasicWSInfo(Session session,AdminService adminService) 
		throws ConnectorException, ConfigServiceException, ReflectionException, InstanceNotFoundException, AttributeNotFoundException, MBeanException
	{
		// The opening text is fixed, so the result always states that the deployment manager was
		// unreachable, even if both sections below are skipped.
		StringBuffer configInfoBuff = new  StringBuffer("Can not connect to Deployment Manager.<br>");
		configInfoBuff.append("<br>--Getting Basic Websphere Information--<br>");
		// Null when the failure happened before the admin service was obtained, in which case the
		// local-server section is left out.
		if (adminService != null) {
			// Each attribute is read from the local server's ObjectName, and an
			// AttributeNotFoundException on any of them aborts the whole summary.
			ObjectName localServer = adminService.getLocalServer();
			configInfoBuff.append("Node Name = '").append(adminService.getAttribute(localServer, "nodeName")).append("'<br>");
			configInfoBuff.append("Server Name = '").append(adminService.getAttribute(localServer, "name")).append("'<br>");
			configInfoBuff.append("pid = ").append(adminService.getAttribute(localServer, "pid")).append("<br>");
			configInfoBuff.append("serverVersion : <br>").append(adminService.getAttribute(localServer, "serverVersion")).append("<br>");
		}
		
		// A null config service skips the configuration section, leaving only the header and any
		// local-server lines.
		ConfigService configService = ConfigServiceFactory.getConfigService();
		if (configService != null) {
			configInfoBuff.append("<br>--Configuration Information--<br>");
			// A null scope with type Cell gives a pattern matching every Cell, and the null root
			// in the query searches the whole configuration. For example, two cells produce two
			// Cell lines.
			ObjectName cellObj = ConfigServiceHelper.createObjectName(null, "Cell");
			ObjectName[] cellObjs = configService.queryConfigObjects(session, null, cellObj, null );
			int cellNo = cellObjs.length;
			for(int index=0; index < cellNo; index++) {
				cellObj = cellObjs[index];
				String cellName = (String) configService.getAttribute(session, cellObj, "name");
				String cellType = (String) configService.getAttribute(session, cellObj, "cellType");
				configInfoBuff.append("Cell "+cellName+", type = "+cellType).append("<br>");
			}
			configInfoBuff.append("--<br>");
			// Releases the session's configuration workspace once reading is done; it is not
			// reached if a query above throws.
			configService.discard(session);
		}
		return configInfoBuff.toString();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public String toLogFileString(boolean dynamicDataOnly)
    {
    	// There is no dynamic data, so a dynamic-only dump is empty and a full dump writes only a
    	// header.
    	if (dynamicDataOnly) {
    		return "";
    	}
    	
        StringBuffer logFileString = new StringBuffer();
        // The header is LS, the class name, LS, a row of asterisks, then LS.
        String ls = TextUtils.LS;

        logFileString.append(ls+"WebsphereServerConfig");
        logFileString.append(ls+"*********************"+ls);
        
        return logFileString.toString();
    }

}
