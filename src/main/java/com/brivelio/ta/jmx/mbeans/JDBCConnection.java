/*
 * Captures a snapshot of one persistence service's JDBC connection settings and database metadata
 * and exposes them as read-only JMX attributes. The constructor stores the persistence name and
 * runs initAttributes. That method reads the service's configured properties, borrows one
 * connection, copies its settings and metadata into fields, then commits and releases it. Later
 * attribute reads only return those fields, so the values reflect construction time. The static
 * getPersistenceServicesNames reads the service configuration independently of any instance.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.config.Service;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class JDBCConnection extends TaDynamicMBean implements JDBCConnectionMBean, ObjectLogger{

	/**
	 * Lowercase markers matched against the lowercased driver name to decide whether the type map
	 * is skipped.
	 */
	private static final String ISERIES = "iseries";
	private static final String AS_400 = "as/400";
	private static final String MBEAN_DESC = "MBean to view TA/minerva and Container connection pool statistics.";
	
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(JDBCConnection.class.getName()));
	
	/**
	 * Stays null when the driver matches a skipped marker or when a metadata read fails before it
	 * is reached.
	 */
	Map typeMap;
	
	String persistenceName;
	String catalog;
	/**
	 * These "0" defaults are replaced in initAttributes by the configured values, which become
	 * null when the keys are absent.
	 */
	String deadlockRetryNo = "0";
	String driverName;
	String driverVersion;
	String persistenceConnectionSupplier;
	String jndiName;
	String lockingPolicy;
	String lockTimeout = "0";
	String productName;
	String productVersion;
	String URL;
	String userName;
	String connectionPoolSettings = "";
	
	/**
	 * Keeps 0 when the driver cannot report holdability or when an earlier connection read fails.
	 */
	int transactionIsolation = 0;
	int holdability = 0;
	
	boolean autoCommit = false;
	
	public JDBCConnection(String persistenceName) {
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>JDBCConnection(String persistenceName=" + persistenceName + ")");
		this.persistenceName =  persistenceName;
		// The whole connection probe runs here, so every value is fixed when the MBean is built
		// and later database changes are not reflected.
		initAttributes();
	}
	
	@Override
	protected MBeanInfo buildDynamicMBeanInfo() {
		return new JDBCConnectionMBeanDescription().buildDynamicMBeanInfo(getClass(), MBEAN_DESC, MBEAN_DESC);
	}

	@Override
	protected Object getAttributeInternal(String attribute_name) 
	throws AttributeNotFoundException, MBeanException, ReflectionException {
		
		// Names are matched case-sensitively, int and boolean results are boxed, and an unknown
		// name yields null rather than AttributeNotFoundException.
		if ( attribute_name.equals("AutoCommit") ){
			return getAutoCommit();
		}
		else if ( attribute_name.equals("Catalog") ){
			return getCatalog();
		}
		else if ( attribute_name.equals("PersistenceConnectionSupplier") ){
			return getPersistenceConnectionSupplier();
		}
		else if ( attribute_name.equals("DeadlockRetryNo") ){
			return getDeadlockRetryNo();
		}
		else if ( attribute_name.equals("DriverName") ){
			return getDriverName();
		}
		else if ( attribute_name.equals("DriverVersion") ){
			return getDriverVersion();
		}
		else if ( attribute_name.equals("JndiName") ){
			return getJndiName();
		}
		else if ( attribute_name.equals("LockingPolicy") ){
			return getLockingPolicy();
		}
		else if ( attribute_name.equals("LockTimeout") ){
			return getLockTimeout();
		}
		else if ( attribute_name.equals("ProductName") ){
			return getProductName();
		}
		else if (attribute_name.equals("ProductVersion") ){
			return getProductVersion();
		}
		else if ( attribute_name.equals("TransactionIsolation") ){
			return getTransactionIsolation();
		}
		else if ( attribute_name.equals("TypeMap") ){
			return getTypeMap();
		}
		else if ( attribute_name.equals("URL") ){
			return getURL();
		}
		else if ( attribute_name.equals("UserName") ){
			return getUserName();
		}
		else if ( attribute_name.equals("Holdability") ){
			return getHoldability();
		}
		else {
			return null;
		}
	}
	
	@Override
	protected void setAttributeInternal(Attribute attribute) 
	throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		
		throw new AttributeNotFoundException("No attributes to set in " + getClass().getName());
	}
	
	@Override
	protected Object invokeInternal(String operationName, Object[] params, String[] signature) 
	throws MBeanException, ReflectionException {
		
		// This is the only operation; any other name ends in a ReflectionException wrapping
		// NoSuchMethodException.
		if ( operationName.equals("listConnectionPoolSettings") ) {
			
			return listConnectionPoolSettings();
			
		}
		throw new ReflectionException( new NoSuchMethodException(operationName),
		"No such operation in " + getClass());
	}
	
	/**********************************
	 * Attribute Implementation       *
	 **********************************/
	
	public String listConnectionPoolSettings() {
		return connectionPoolSettings;
	}
	
	public boolean getAutoCommit() {
		return autoCommit;
	}
	
	public String getCatalog() {
		return catalog;
	}
	
	public String getPersistenceConnectionSupplier() {
		return persistenceConnectionSupplier;
	}
	
	public String getDeadlockRetryNo() {
		return deadlockRetryNo;
	}
	
	public String getDriverName() {
		return driverName;
	}
	
	public String getDriverVersion() {
		return driverVersion;
	}

	public int getHoldability(){
		return holdability;
	}
	public String getJndiName(){
		return jndiName;
	}
	public String getLockingPolicy() {
		return lockingPolicy;
	}
	public String getLockTimeout() {
		return lockTimeout;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public String getProductVersion() {
		return productVersion;
	}
	
	public int getTransactionIsolation(){
		return transactionIsolation;
	}

	public Map getTypeMap(){
		return typeMap;
	}
	
	public String getURL() {
		return URL;
	}
	
	public String getUserName() {
		return userName;
	}
	
    /**********************************
     * ObjectLogger interface         *
     **********************************/

	public String toLogFileString(boolean dynamicDataOnly) {    
        // The values are captured once at construction, so there is no dynamic part to log.
        if (dynamicDataOnly) return "";
        
        StringBuilder sb = new StringBuilder();
        final String ls = TextUtils.LS;
        sb.append(ls  + ls + "JDBCConnection");
        sb.append(ls + "*******************");
        
        sb.append(ls + " AutoCommit: " + getAutoCommit()); 
        sb.append(ls + " Catalog: " + getCatalog()); 
        sb.append(ls + " DeadlockRetryNo: " + getDeadlockRetryNo()); 
        sb.append(ls + " DriverName: " + getDriverName());
        sb.append(ls + " DriverVersion: " + getDriverVersion());
        sb.append(ls + " Holdability: " + getHoldability());
        sb.append(ls + " PersistenceConnectionSupplier: " + getPersistenceConnectionSupplier());
        sb.append(ls + " JNDI name: " + getJndiName());
        sb.append(ls + " LockingPolicy: " + getLockingPolicy());
        sb.append(ls + " LockTimeout: " + getLockTimeout());
        sb.append(ls + " PersistenceName: " + persistenceName);
        sb.append(ls + " ProductName: " + getProductName());
        sb.append(ls + " ProductVersion: " + getProductVersion());
        sb.append(ls + " TransactionIsolation: " + getTransactionIsolation());
        sb.append(ls + " TypeMap: " + getTypeMap());
        sb.append(ls + " URL: " + getURL());
        sb.append(ls + " UserName: " + getUserName());
        
        return sb.toString();
	}
	
	
    /**
     * Returns the lookup names of the non-client Persistence services, excluding persistence/ta.
     */
	public static String[] getPersistenceServicesNames() {
		
		ArrayList perServices = new ArrayList();
		ConfigurationResource configurationManager = ServiceManager.getInstance().getConfigurationResource();
		Service[] services = configurationManager.getServices();
		
		for (int i = 0; i < services.length; i ++) {
			Service service = services[i];

			// The provider type must equal "CLIENT" exactly to be skipped, but the lookup name is
			// lowercased before comparing, so "Persistence/TA" is excluded as well.
			if(!service.getProviderType().equals("CLIENT")){
				String serviceType = service.getServiceType();
				
				if (serviceType.equals("Persistence")) {
					String instanceName = service.getLookupName();
					if(!instanceName.toLowerCase().equals("persistence/ta")){ // don't add persistence/ta
						perServices.add(instanceName);
					}
				}
			}
		}
		
		// Copies into a String array in configuration order; when no service qualifies, the result
		// is an empty array, not null.
		String[] names = new String[perServices.size()];
		for(int i = 0; i < perServices.size(); i++){
			names[i] = (String) perServices.get(i);
		}
		
		return names;
	}

	private void initAttributes() {
		
		Map jdbcConnectionProperties = new HashMap();
		
		IPersistence persistenceService = PersistenceUtils.getPersistenceService(persistenceName);
		
		List perProps = persistenceService.getPersistenceProperties();
		
		int perPropsSize = perProps.size();
		// The property list is flat key/value pairs. For
		// ["DeadlockRetryNo","3","LockTimeout","30"] the loop runs with i=0 and i=2, giving
		// DeadlockRetryNo→3 and LockTimeout→30; since i + 1 is read for each i, the list must have
		// even length.
		for(int i = 0; i < perPropsSize; i += 2){
			jdbcConnectionProperties.put(perProps.get(i), perProps.get(i + 1));
		}
		
		deadlockRetryNo = (String) jdbcConnectionProperties.get("DeadlockRetryNo");
		
		// Under container pooling the JNDI name comes from the configured properties; otherwise
		// "N.A." is shown.
		if(Workspace.isContainerConnectionPooling()){
			jndiName = (String) jdbcConnectionProperties.get("JNDIName");
		}
		else{
			jndiName = "N.A.";
		}
		
		// Fully qualified because a different PersistenceUtils class is imported above.
		lockingPolicy = com.brivelio.ta.persistence.resources.PersistenceUtils.getLockingPolicy(persistenceName);
		lockTimeout = (String) jdbcConnectionProperties.get("LockTimeout");
		
		persistenceConnectionSupplier = Workspace.isContainerConnectionPooling() ? "Container" : "TA";
		
		Connection conn = Factory.getConnectionSupplier().getConnection(persistenceName);

		try{

			this.autoCommit = conn.getAutoCommit();
			this.catalog = conn.getCatalog();

			try{
				// Drivers built before getHoldability existed raise AbstractMethodError, and
				// others may throw SQLException. Both leave holdability at 0 and let the rest of
				// the probe continue.
				this.holdability = conn.getHoldability();
			}
			catch(SQLException sqlException){}
			catch(AbstractMethodError abstractMethodError){}

			this.transactionIsolation = conn.getTransactionIsolation();
			
			DatabaseMetaData dma = conn.getMetaData();

			this.driverName = dma.getDriverName();
			this.driverVersion = dma.getDriverVersion();
			this.productName = dma.getDatabaseProductName();
			this.productVersion = dma.getDatabaseProductVersion();
			this.URL = dma.getURL();
			this.userName = dma.getUserName();

			// indexOf returns -1 when absent, so the type map is read only when neither marker
			// occurs anywhere in the driver name.
			if(driverName.toLowerCase().indexOf(AS_400) <= -1 && driverName.toLowerCase().indexOf(ISERIES) <= -1){ // type map is not read for AS/400 and iSeries drivers
				this.typeMap = conn.getTypeMap();
			}

		}
		catch(SQLException se){
			// A SQLException stops the probe at that step, leaving later fields at their defaults,
			// and is only logged.
			LOGGER.error("Error trying to access conn/dma methods", se);
		}
		
		finally{

			try{
				// Commits before handing the connection back, ending any transaction these reads
				// ran under while autoCommit is off.
				if(conn != null) conn.commit();
			}
			catch(SQLException se){
				LOGGER.error("Error trying to call conn.close()", se);
			}
			
			finally{
				// This is in a nested finally so the connection is released even when commit
				// throws.
				if(conn != null) Factory.getConnectionSupplier().releaseConnection(conn);
			}
		}	
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>initAttributes()");
	}
}
