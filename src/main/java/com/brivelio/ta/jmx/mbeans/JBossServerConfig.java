/*
 * Publishes read-only JBoss server details through JMX by forwarding each attribute read to the
 * application server's own management MBean. getAttributeInternal passes the requested name
 * unchanged to readServerInfo, which queries jboss.as:management-root=server on the platform MBean
 * server. The names advertised in JBossServerConfigMBeanDescription must therefore match that
 * MBean's attribute names. Writes are rejected, and the log representation carries only a header.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class JBossServerConfig extends TaDynamicMBean implements JBossServerConfigMBean, ObjectLogger{

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(JBossServerConfig.class.getName()));
	
	private static final String MBEAN_DESC = "MBean to view JBoss Server information.";
	
	@Override
	protected MBeanInfo buildDynamicMBeanInfo() {
		return new JBossServerConfigMBeanDescription().buildDynamicMBeanInfo(getClass(), MBEAN_DESC, MBEAN_DESC);
	}
	
	@Override
	protected Object invokeInternal(String operationName, Object[] params, String[] signature) 
	throws MBeanException, ReflectionException {

		return null;
	}
	
	@Override
	protected Object getAttributeInternal(String attribute_name) 
	throws AttributeNotFoundException, MBeanException, ReflectionException{
		return readServerInfo(attribute_name);
	}
	
	@Override
	protected void setAttributeInternal(Attribute attribute) 
	throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		
		throw new AttributeNotFoundException("No attributes to set in " + getClass().getName());
	}

	
	public String readServerInfo(String attributeName) {
		
		// The buffer stays empty if the lookup fails, so a failed read returns "" rather than
		// throwing.
		StringBuffer serverInfo = new StringBuffer();
		
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName serverMBean = new ObjectName("jboss.as:management-root=server");
			
			if(serverMBean != null){
				
				// The value is cast to String; a non-string attribute raises ClassCastException,
				// which the Throwable catch turns into a logged error and an empty result.
				serverInfo.append((String)server.getAttribute(serverMBean, attributeName));
			}
		}
		catch (Throwable th) {
			LOGGER.error("Error getting JBoss container information for " + attributeName, th);
		}
		
		return serverInfo.toString();
	}


	  /**********************************
	   *
	   *  ObjectLogger interface
	   *
	   *********************************/

	 public String toLogFileString(boolean dynamicDataOnly){

	    // Nothing here changes at runtime, so the dynamic-only form has no content.
	    if(dynamicDataOnly) return "";
	    StringBuffer logFileString = new StringBuffer();
	    final String ls = TextUtils.LS;
	    logFileString.append(ls + "JBossServerConfig");
	    logFileString.append(ls + "*********************" + ls);
	    
	    return logFileString.toString();
	}
}
