package com.brivelio.ta.configuration.utils.websphere;

import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogUtils;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class retrieves Server configuration information Websphere specific 
 */
public class ServerConfig  {
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServerConfig.class.getName()));	

	// Testing
	public static void main(String[] args) {
		ServerConfig svrConfig = new ServerConfig();
		try {
			// A fresh Session gives the config reads their own workspace.
			Session session = new Session();
			// This is a manual check against a deployment manager on the local SOAP port. It
			// prints the combined report to standard output.
			AdminClient adminClient = svrConfig.createAdminClient("localhost", "8879", "adminuser","<password>");
			ConfigServiceProxy configService = new ConfigServiceProxy(adminClient); 
			String configOutput = svrConfig.readConfig(session, adminClient, configService);
			System.out.println(configOutput);
		} catch (Exception e) {
			System.out.println(" Unable to Obtain Configuration " + e);
		}		
	}

	/**
	 * Creates an <code>Adminclient</code> for JMX communication with the server
	 * The connection to the server is a SOAP Connection in this instance
	 * but it would be similar for the RMI Connection- 
	 * simply the type property has to be RMI 
	 * @param svrName - host name/ip address of the server
	 * @param port - the SOAP port  8879
	 * @param user - admin user with rights 
	 * @param pword - password for admin user
	 * @return  - <code> AdminClient object</code>
	 * @exception <code>ServiceException </code> if unable to connect
	 */
	public AdminClient createAdminClient(String svrName, String port, String user, String pword)
		throws ServiceException
	{
		Properties connectProps = new java.util.Properties();
		// The type key picks the connector. Switching to RMI means changing this value and passing
		// the RMI port instead of the SOAP one.
		connectProps.setProperty("type", "SOAP");
		connectProps.setProperty("host", svrName);
		connectProps.setProperty("port", port);
		connectProps.setProperty("username", user);
		connectProps.setProperty("password", pword);
		try {
			// Only host and port are logged. The user name and password stay out of the log.
			if (logger.isInfoEnabled()) logger.info(" Connecting to DeploymentManager on :" + svrName + ":" + port);
			// ConnectorException is the only checked failure here. Callers see it wrapped as
			// ServiceException, with the cause kept.
			return AdminClientFactory.createAdminClient(connectProps);	
		} catch (ConnectorException e) {			
			logger.error("Exception creating admin client: ", e);
			throw new ServiceException(e, "Exception creating admin client");
		}
	}
	
	/**
	 * Gets Server Config information related to the following:
	 * configured cells, nodes, servers, installed apps and running servers 
	 * @param session  - required
	 * @param adminClient - required
	 * @param configService - configService for specified server 
	 */
	public String readConfig(Session session, AdminClient adminClient, ConfigServiceProxy configService) {
		// Each method logs its entry, so a failing section can be located in the log.
		if (logger.isInfoEnabled()) logger.info(">> readConfig(ConfigServiceProxy" + configService + ")");
			StringBuffer configBuffer = new StringBuffer();
		try {
			// The sections are appended in this fixed order. Each method catches its own
			// exceptions and returns whatever text it built so far, so one failing section does
			// not suppress the others. The catch below only sees what escapes those methods.
			configBuffer.append(this.configuredCellsNodesServers(session, adminClient, configService));  // config server info for cells, nodes and physical servers
			configBuffer.append(this.installedApps(session, adminClient, configService)); 	//  Apps installed
			configBuffer.append(this.runningServers(session, adminClient, configService)); 	//  running servers		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole report is logged at info level, so the log grows with the size of the cell.
		if (logger.isInfoEnabled()) logger.info("<< readConfig(..) Config :" +  configBuffer.toString());
		return configBuffer.toString();		
	}	

	/**
	 * Returns the Configured Cells, Nodes and Server information
	 * as a <code> String </code>
	 * Given a Session, AdminClient and a configService
	 * The Config information obtained via the ConfigService
	 * information reported includes:
	 * <li>  Configured Cells and whether the cell is security enabled
	 * <li>  Configured Nodes 
	 * <li>  Configured Servers and whether the server is running or not  
	 * <li>  HTTP Transports configured for the configured servers
	 * <li>  Server clusters and their members
	 *  
	 * @param session  - required
	 * @param adminClient - required
	 * @param configService - configservice
	 * @return java.lang.String 
	 */
	public String configuredCellsNodesServers(Session session, AdminClient adminClient, ConfigServiceProxy configService) {
		if (logger.isInfoEnabled()) logger.info(">> configuredCellsNodesServers(session " + session + ", configServce " + configService + ")");
		StringBuffer strBuff = new StringBuffer();
		HtmlFormatter textFormatter   = HtmlFormatter.getInstance(); 
		try {
			textFormatter.appendBold(strBuff, "Configured Cells, Nodes and Servers");
			strBuff.append(textFormatter.getBreakReturn());
			strBuff.append("----------------------------------------------------");
			strBuff.append(textFormatter.getBreakReturn());
			// get all Cells 
			ObjectName cellObjName = ConfigServiceHelper.createObjectName(null, "Cell",null);		
			// A null scope searches the whole configuration the session sees.
			ObjectName[] cells = configService.queryConfigObjects(session, null, cellObjName, null); 
			int numbCells = cells.length;
			textFormatter.appendHeader(strBuff, "Number of Cells", Integer.toString(numbCells), true);
			strBuff.append(textFormatter.getBreakReturn());				
			for (int i = 0 ; i < numbCells; i++) {
				// get Cells
				ObjectName cell = cells[i];
				String cellName = (String) configService.getAttribute(session, cell, "name");  // cell name
				// get Security Object 
				ObjectName secObjName = ConfigServiceHelper.createObjectName(null, "Security",null);  // security Object
				ObjectName[] secObjs = configService.queryConfigObjects(session, cell, secObjName, null);
				// get Cell Security Attributes
				Boolean cellSec = (Boolean) configService.getAttribute(session, secObjs[0], "enabled");
				textFormatter.appendHeader(strBuff, "Cell Name", cellName, true);	
				textFormatter.appendPreFormatted(strBuff, " -- SecurityEnbaled : " + cellSec.toString());
				// get Nodes for the Cell 
				ObjectName nodeObjName = ConfigServiceHelper.createObjectName(null, "Node",null);  
				ObjectName[] nodes = configService.queryConfigObjects(session, cell, nodeObjName, null);						
				int numbNodes = nodes.length;
				strBuff.append(textFormatter.getBreakReturn());
				textFormatter.appendPreFormatted(strBuff, " Number of nodes in " + cellName + ": " + numbNodes);
			
				for (int x = 0; x < numbNodes ; x++) {
					// get node
					String nodeName = (String) configService.getAttribute(session, nodes[x], "name");  // node name
					strBuff.append(textFormatter.getBreakReturn());
					textFormatter.appendBold(strBuff, "    " + nodeName);
					// get servers for the node
					ObjectName srvObjectName = ConfigServiceHelper.createObjectName(null, "Server",null);
					ObjectName[] servers = configService.queryConfigObjects(session, nodes[x], srvObjectName, null);
					int numbSrvs = servers.length; 
					strBuff.append(textFormatter.getBreakReturn());
					textFormatter.appendPreFormatted(strBuff, "        Number of servers in " + nodeName + ": " + numbSrvs);				
					for (int y = 0; y < numbSrvs; y++) {
						// get each Server					
						String serverName = (String) configService.getAttribute(session, servers[y], "name");	// server name
						// The runtime Server MBean exists only while that process is running, so
						// this pattern is used to test whether the configured server is up. The
						// trailing ",*" lets the pattern match whatever other keys the MBean
						// carries. The names are concatenated unquoted. A cell, node or server
						// name containing ',', '=', ':' or '*' makes the constructor throw or
						// changes what matches. A throw ends the whole section in the outer catch.
						ObjectName srv_qryObjName = new ObjectName("WebSphere:type=Server,cell=" + cellName + ",node=" + nodeName + ",process=" + serverName + ",*");
						Set runningSrvs_Set = adminClient.queryNames(srv_qryObjName, null);
						strBuff.append(textFormatter.getBreakReturn());
						textFormatter.appendPreFormatted(strBuff, "        Server " + serverName);						
						// An empty set only means no runtime MBean was found. The configuration
						// details below are still printed for the stopped server.
						if (runningSrvs_Set.size()> 0) {		
							// Set order is unspecified, so if the pattern matches more than one
							// MBean, the state comes from an arbitrary one.
							ObjectName runningSrv = (ObjectName)runningSrvs_Set.toArray()[0];
							final String	srvRunning = (String)adminClient.getAttribute(runningSrv, "state");							
							strBuff.append(textFormatter.getBreakReturn());
							textFormatter.appendPreFormatted(strBuff, "        Server " + serverName + "; State is " + srvRunning);
						} else {
							strBuff.append(textFormatter.getBreakReturn());
							textFormatter.appendPreFormatted(strBuff, "        Server " + serverName + " is not running");
						}
						// Server JVM configuration
						ObjectName srvJVMName = ConfigServiceHelper.createObjectName(null, "JavaVirtualMachine",null);
						ObjectName[] srvJVMList = configService.queryConfigObjects(session, servers[y], srvJVMName, null);
						// Only the first JVM definition is reported. A server with none throws,
						// and the remaining cells, nodes and clusters are skipped.
						ObjectName srvJVM = srvJVMList[0];
						strBuff.append(textFormatter.getBreakReturn());
						textFormatter.appendPreFormatted(strBuff, "          " + serverName + " JVM Config ");						
						List serverBootCP = (List) configService.getAttribute(session, srvJVM, "bootClasspath");						
						textFormatter.appendPreFormatted(strBuff, "            Boot Classpath :  " + serverBootCP);			
						List serverCP = (List) configService.getAttribute(session,  srvJVM, "classpath");
						textFormatter.appendPreFormatted(strBuff, "            Classpath :  " + serverCP);
						List sysProps = (List) configService.getAttribute(session, srvJVM, "systemProperties");
						textFormatter.appendPreFormatted(strBuff, "            System Properties :  " + sysProps);
						Integer initHeap = (Integer) configService.getAttribute(session,  srvJVM, "initialHeapSize");						
						textFormatter.appendPreFormatted(strBuff, "            Intital Heap Size :  " + initHeap);
						Integer maxHeap = (Integer) configService.getAttribute(session,  srvJVM, "maximumHeapSize");						
						textFormatter.appendPreFormatted(strBuff, "            Max Heap Size :  " + maxHeap);
						Boolean disableJIT = (Boolean) configService.getAttribute(session,  srvJVM, "disableJIT"); 
						textFormatter.appendPreFormatted(strBuff, "            Disable JIT :  " + disableJIT);						
						Boolean debugMode = (Boolean) configService.getAttribute(session,  srvJVM, "debugMode");						
						textFormatter.appendPreFormatted(strBuff, "            Debug Mode :  " + debugMode);						
						String debugArgs = (String) configService.getAttribute(session,  srvJVM, "debugArgs");
						textFormatter.appendPreFormatted(strBuff, "            Debug Args :  " + debugArgs);	
						String genericJVMArgs = (String) configService.getAttribute(session, srvJVM, "genericJvmArguments");
						textFormatter.appendPreFormatted(strBuff, "            Generic JVM Args :  " + genericJVMArgs);	
						Boolean verboseGC = (Boolean)configService.getAttribute(session,  srvJVM, "verboseModeGarbageCollection");						
						textFormatter.appendPreFormatted(strBuff, "            Verbose Garbage Collection Mode :  " + verboseGC);	
						// OUTPUT Stream Redirection
						strBuff.append(textFormatter.getBreakReturn());
						textFormatter.appendPreFormatted(strBuff, "          " + serverName + " Output Log Config ");						
						AttributeList outputStreamAttrList = (AttributeList)configService.getAttribute(session, servers[y], "outputStreamRedirect");      	
						Object[] outputStreamAttrs = outputStreamAttrList.toArray();
						for (int index = 0; index < outputStreamAttrs.length; index++) {
							Attribute attr = (Attribute)outputStreamAttrs[index];
							String attName = attr.getName();							
							// Config AttributeLists carry these two internal id/type entries
							// alongside the real settings. They are filtered out so only the
							// redirect settings are printed.
							if (!"_Websphere_Config_Data_Id".equals(attName) && !"_Websphere_Config_Data_Type".equals(attName) ) {
								textFormatter.appendPreFormatted(strBuff, "            " + attr.getName() + " :  " + attr.getValue());															
							}
						}						
						// ERROR Stream Redirection
						strBuff.append(textFormatter.getBreakReturn());
						textFormatter.appendPreFormatted(strBuff, "          " + serverName + " Error Log Config ");
						AttributeList errorStreamAttrList = (AttributeList)configService.getAttribute(session, servers[y], "errorStreamRedirect");
						Object[] errorStreamAttrs = errorStreamAttrList.toArray();
						for (int index = 0; index < errorStreamAttrs.length; index++) {
							Attribute attr = (Attribute)errorStreamAttrs[index];
							String attName = attr.getName();							
							// This applies the same filter as the output stream, for the same
							// reason.
							if (!"_Websphere_Config_Data_Id".equals(attName) && !"_Websphere_Config_Data_Type".equals(attName) ) {
								textFormatter.appendPreFormatted(strBuff, "            " + attr.getName() + " :  " + attr.getValue());
							}
						}
						// HTTPTransports configrued for the server 
						ObjectName httpName = ConfigServiceHelper.createObjectName(null, "HTTPTransport",null);
						ObjectName[] httpList = configService.queryConfigObjects(session, servers[y], httpName, null);
						int numHTTPs = httpList.length;
						strBuff.append(textFormatter.getBreakReturn());
						textFormatter.appendPreFormatted(strBuff, "          " + serverName + " has " + numHTTPs + " HTTPTransports");
						for (int z = 0; z < numHTTPs; z++) {							
							AttributeList address = (AttributeList) configService.getAttribute(session, httpList[z], "address");
							// Without a host entry, "" is printed. Without a port entry, the line
							// shows "port: null".
							String host = "";
							Integer port = null;
							for(int j = 0; j < address.size(); j++) {
								Attribute httpAtt = (Attribute) address.get(j);
								String attName = httpAtt.getName();
								if ( attName.equals("host") ){
									host = (String)httpAtt.getValue();
								} else if (attName.equals("port") ) {  
									// The address port is read as an Integer. Any other value type
									// throws a ClassCastException and ends the section.
									port = (Integer)httpAtt.getValue();
								}
							}
							textFormatter.appendPreFormatted(strBuff, "            port: " + port + " on host '" + host + "'");
						}						
					}  // end of server loop
				}  // end Nodes loop				
				// Server (DM & NM) Clusters				
				ObjectName clusterObjName = ConfigServiceHelper.createObjectName(null,"ServerCluster",null);      
				ObjectName[] clusters = configService.queryConfigObjects(session, cell, clusterObjName, null);
				int numbClstrs = clusters.length;
				strBuff.append(textFormatter.getBreakReturn());
				textFormatter.appendPreFormatted(strBuff, "  Number of ServerClusters in " + cellName + ": " + numbClstrs ); 
				
				for (int x = 0; x < numbClstrs; x++) {
					// get server clusters
					String clName = (String) configService.getAttribute(session, clusters[x], "name");
					List memberlist = (List)configService.getAttribute(session, clusters[x], "members");
					String mname = ""; 
					Integer weight = null;
					strBuff.append(textFormatter.getBreakReturn());
					// The member count comes from the config list, whether or not the members are
					// running.
					textFormatter.appendPreFormatted(strBuff, "  Cluster " + clName + " has " + memberlist.size() + " members");
					for (int y = 0; y < memberlist.size(); y++) {
						AttributeList memberAtts = (AttributeList)memberlist.get(y);
						for (int z = 0; z < memberAtts.size(); z++) {
							Attribute member = (Attribute)memberAtts.get(z);
							String attName = member.getName();
							if (attName.equals("memberName")) {
								mname = (String)member.getValue();
							} else if (attName.equals("weight")) {
								weight = (Integer)member.getValue();
							}
						}
						textFormatter.appendPreFormatted(strBuff, "    Member " + mname + " has weight " + weight);
					}
				}
			}  // end of cell 				
		} catch (Exception e) {
			 // The error header is appended after whatever was already built, so the report keeps
			 // the cells and servers listed before the failure.
			 textFormatter.appendHeader(strBuff, "Error Getting Config for Cells/Nodes and Servers ", e.toString(), true);
			 logger.error(" Error Getting Config for Cells/Noses and Servers " + e );	
		}
		return strBuff.toString();
	}  // ====================== - end of configuredCellsNodesServers method


	/**
	 * Queries the AdminClient and gets the Applications Installed
	 * <li> Queries the AdminClient and gets ApplicationManagement which
	 * is used for the list of installed Applications.
	 * <li> Queries Configservice for Application Specific Configuration
	 * 
	 * @param session <code> com.ibm.websphere.management.Session </code>
	 * @param adminClient <code> AdminClient</code>
	 * @param configService <code> ConfigService </code>
	 * @return java.lang.String
	 */
	public String installedApps(Session session, AdminClient adminClient, ConfigService configService) {
		if (logger.isInfoEnabled()) logger.info(">> installedApps(session " + session + ", configService " + configService + ")");
		StringBuffer strBuff = new StringBuffer();
		HtmlFormatter textFormatter   = HtmlFormatter.getInstance();
		
		try  {			
			AppManagement appMgmt = AppManagementProxy.getJMXProxyForClient(adminClient);			
			
			Hashtable prefs=new Hashtable();
			// This is the locale preference that listApplications reads from the preferences
			// table.
			prefs.put("app.client.locale", Locale.getDefault());
			strBuff.append(textFormatter.getBreakReturn());
			textFormatter.appendBold(strBuff, "Installed Applications");
			strBuff.append(textFormatter.getBreakReturn());
			strBuff.append("----------------------------------------------------");
			strBuff.append(textFormatter.getBreakReturn());
			// The session's string form is passed as the workspace id, so the list matches the
			// session used for the config reads.
			Vector apps = appMgmt.listApplications(prefs, session.toString());
			int numbApps = apps.size();
			strBuff.append(textFormatter.getBreakReturn());
			textFormatter.appendHeader(strBuff, "Number of Applications", Integer.toString(numbApps), true);
			for (int i = 0; i < numbApps; i++) {
				String appName = (String)apps.get(i);
				strBuff.append(textFormatter.getBreakReturn());
				strBuff.append(textFormatter.getBreakReturn());
				textFormatter.appendPreFormatted(strBuff, "   Application " + appName + " Config");
				// query config service to get deployment obj 
				ObjectName deploy = configService.resolve(session,"Deployment="+appName)[0];								
				// get all deployed objects and loop thru attributes as these will be lists
				List deployObjList = (List)configService.getAttribute(session, deploy, "deployedObject");
				// These default to empty strings, so an application without these settings prints
				// blank values rather than null.
				String warClassLoadPolicy = "";
				String appClassLoadMode = "";
				for (int j = 0; j < deployObjList.size(); j++) {
					Attribute member = (Attribute)deployObjList.get(j);
					String attName = member.getName();
					if (attName.equals("warClassLoaderPolicy")) {
						warClassLoadPolicy = (String)member.getValue();
					}			
					if (attName.equals("classloader")) {
						List appClassLoader = (List)member.getValue();
						for (int x = 0; x < appClassLoader.size(); x++) {
							Attribute clAtt = (Attribute)appClassLoader.get(x);
							String clAttName = clAtt.getName();
							if (clAttName.equals("mode")) {
								appClassLoadMode = (String)clAtt.getValue();
								// Only the first "mode" entry is taken. Later entries in the same
								// classloader list are ignored.
								break;    // found clMode so exit inner for loop
							}	
						}
					}
					if (attName.equals("targetMappings")) {
						textFormatter.appendPreFormatted(strBuff, "      Target Mappings");
						List targetMaps = (List)member.getValue();
						for (int x = 0; x < targetMaps.size(); x++ ) {
							AttributeList targetAttList = (AttributeList)targetMaps.get(x);
							String targetName = ""; 
							String targetNode = "";
							String targetType = ""; 
							for (int y = 0; y < targetAttList.size(); y++) {
								Attribute targetAtt = (Attribute)targetAttList.get(y);	
								String targetAttName = targetAtt.getName();
								if (targetAttName.equals("target")) {
									ObjectName target = (ObjectName)targetAtt.getValue();
									targetName = (String)configService.getAttribute(session,target,"name");
									// Get Target Node Name--only applies if ServerTarget
									// get target attributes and need to find the WAS data type
									AttributeList targetAttributes = configService.getAttributes(session, target, null, true);
									for (int z = 0; z < targetAttributes.size(); z++){
										Attribute targetAttribute = (Attribute) targetAttributes.get(z);
										if (targetAttribute.getName().equals("_Websphere_Config_Data_Type")) {
											targetType = (String)targetAttribute.getValue();									
										}
									}	
									// Only server targets have a nodeName. For other types,
									// targetNode stays empty and the "Target Node" line is left
									// out.
									if (targetType.equals("ServerTarget")) {
										targetNode = (String) configService.getAttribute(session, target, "nodeName");										
									}
									// Once the target entry is handled, the remaining attributes
									// of this mapping are not examined.
									break;     	// found needed target atts exit out of inner for						
								}            // found target attribute 							
							}		 // end of inner for loop - targetattList
							textFormatter.appendPreFormatted(strBuff, "        Target Name : " + targetName);
							textFormatter.appendPreFormatted(strBuff, "        Target Type : " + targetType);
							if (targetNode.length() > 0) {
								textFormatter.appendPreFormatted(strBuff, "        Target Node : " + targetNode);		
							}
						}   // end of outer for loop -- targetMaps
					}	 // if at is targetMappings
				}    // end of deployed object loop	(shld get na and clLoad mode)
				textFormatter.appendPreFormatted(strBuff, "        Class Loader Policy : " + warClassLoadPolicy);
				textFormatter.appendPreFormatted(strBuff, "        Class Loader Mode : " + appClassLoadMode);
			} // end of apps loop	
		} catch (Exception e) {
			// As in the other sections, the error follows whatever application details were
			// already appended.
			textFormatter.appendHeader(strBuff, " Error getting Info of Installed Apps ", e.toString(), true);
			logger.error(" Error getting Info of Installed Apps " + e);
		}						
		return strBuff.toString();
	}   // =============  end - - installed Apps method

	
	/**
	 * Queries the AdminClient to get Information on Running Processes,
	 * the operating system for the running processes and finally the
	 * running applications per running server.
	 * The AdminClient needs to have already connected to manager.
	 * It will go to the deployment manager and get all configured cells and nodes,
	 * then query the admin client to find the running servers. 
	 * @param session <code> com.ibm.websphere.management.Session </code>
	 * @param adminClient <code> AdminClient</code>
	 * @param configService <code> ConfigService </code>
	 * @return java.lang.String
	 */
	public String runningServers(Session session, AdminClient adminClient, ConfigService configService) {
		if (logger.isInfoEnabled()) logger.info(">> runningServers(session " + session + ", configService " + configService + ")");
		StringBuffer strBuff = new StringBuffer();
		HtmlFormatter textFormatter   = HtmlFormatter.getInstance();
		
		try {
			strBuff.append(textFormatter.getBreakReturn());
			textFormatter.appendBold(strBuff, "Running Servers: ");
			strBuff.append(textFormatter.getBreakReturn());
			strBuff.append("----------------------------------------------------");
			strBuff.append(textFormatter.getBreakReturn());
			
			// get all Cells 
			ObjectName cellObjName = ConfigServiceHelper.createObjectName(null, "Cell",null);		
			ObjectName[] cells = configService.queryConfigObjects(session, null, cellObjName, null); 
			int numbCells = cells.length;
			// Cells and nodes come from the configuration, but everything reported per process
			// below comes from the runtime MBeans.
			for (int i = 0 ; i < numbCells; i++) {
				// get Cells
				ObjectName cell = cells[i];
				String cellName = (String) configService.getAttribute(session, cell, "name");  // cell name
				strBuff.append(textFormatter.getBreakReturn());
				textFormatter.appendHeader(strBuff, "Cell", cellName, true);
				// get Nodes for the Cell 
				ObjectName nodeObjName = ConfigServiceHelper.createObjectName(null, "Node",null);  
				ObjectName[] nodes = configService.queryConfigObjects(session, cell, nodeObjName, null);						
				int numbNodes = nodes.length;
				for (int x = 0; x < numbNodes ; x++) {
					// get node
					String nodeName = (String) configService.getAttribute(session, nodes[x], "name");  // node name
					// This matches every Server MBean on the node, the node agent included. Only
					// running processes register one, so the count is the number of running
					// processes, not configured servers.
					String query = "WebSphere:type=Server,cell=" + cellName + ",node="+ nodeName + ",*" ;  // wildcard all serverobj
					ObjectName queryName = new ObjectName(query);
					Set running_Servers = adminClient.queryNames(queryName, null);
					Object[] runningServers = running_Servers.toArray();
					int numRunSrvs = runningServers.length;
					strBuff.append(textFormatter.getBreakReturn());
					textFormatter.appendHeader(strBuff, "Number of running servers on node " + nodeName, Integer.toString(numRunSrvs), true);							
					// loop thru the running servers
					for (int y = 0; y < numRunSrvs; y++) {
						ObjectName runningSrv = (ObjectName)runningServers[y];
						String sname = (String)adminClient.getAttribute(runningSrv, "name");
						String ptype = (String)adminClient.getAttribute(runningSrv, "processType");
						String pid = (String)adminClient.getAttribute(runningSrv, "pid");
						String state = (String)adminClient.getAttribute(runningSrv, "state");
						// Process Type(NodeAgent, DeploymentManager), Name, Process ID and State
						// get operating  System for process: ObjName of JVM 
						ObjectName jvm_objName =  new ObjectName("WebSphere:type=JVM,cell="+ cellName + ",node=" + nodeName +",process="+sname+",*");						
						// This takes the first JVM MBean for the process. If the process stops
						// between the two queries, the array is empty and the throw ends the
						// report for all remaining servers and nodes.
						ObjectName jvm = (ObjectName) adminClient.queryNames(jvm_objName, null).toArray()[0];						
						// The signature array must name the parameter type exactly for the JMX
						// invoke to find getProperty(String). The value is read from the server's
						// JVM, not from this client.
						String osname = (String)adminClient.invoke(jvm, "getProperty", new Object[] {"os.name"},new String[] { "java.lang.String" });						
						strBuff.append(textFormatter.getBreakReturn());						
						// The bold markers bracket the preformatted line so the whole summary for
						// the process renders bold.
						strBuff.append(textFormatter.getBold());						
						textFormatter.appendPreFormatted(strBuff, "  " + sname + " (" + ptype + ") has pid " + pid + "; state: " + state + "; on " + osname);
						strBuff.append(textFormatter.getBoldEnd());
						// get the applications running on this server and their names
						ObjectName apps_objName = new ObjectName("WebSphere:type=Application,cell=" + cellName + ",node=" + nodeName + ",process="+sname+",*"); 
						Set runningApps_Set = adminClient.queryNames(apps_objName, null);						
						Object[] apps = runningApps_Set.toArray();
						int numApps = apps.length;
						textFormatter.appendPreFormatted(strBuff, "    Number of applications running on " + sname + ": " + numApps);							
						for (int z = 0; z < numApps; z++) {
							String appName =  (String)adminClient.getAttribute((ObjectName)apps[z], "name");
							textFormatter.appendPreFormatted(strBuff, "      " + appName);
						}
						
						strBuff.append("----------------------------------------------------");
						strBuff.append(textFormatter.getBreakReturn());						
						// This is fetched from the same runtime MBean as the name and state, so it
						// reflects the running process.
						String svreport = (String) adminClient.getAttribute(runningSrv, "serverVersion");	// report		
	
						strBuff.append(textFormatter.getBreakReturn());
						textFormatter.appendBold(strBuff, "  Server version report for Server : " + sname + " follows:");
						strBuff.append(textFormatter.getBreakReturn());						
						textFormatter.appendPreFormatted(strBuff, svreport);
						strBuff.append(textFormatter.getBreakReturn());	
						strBuff.append(textFormatter.getBreakReturn());	
						strBuff.append("----------------------------------------------------");
						strBuff.append(textFormatter.getBreakReturn());						
					}
				}	
			}
		} catch (Exception e) {
			textFormatter.appendHeader(strBuff, " Exception while getting configuration for running servers ", e.toString(), true);
			logger.info(" Exception while getting configuration for running servers " + e );
		}
		return strBuff.toString();
	} 
	
	
	/**
	 * This delegates the check to LogUtils so both classes share one answer.
	 */
	public static boolean runnningInWebsphere () {
		return LogUtils.runnningInWebsphere();
	}
		
}	     // end of Conf Class
