package com.brivelio.ta.config.resources;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.config.repository.ConfigUtils;
import com.brivelio.ta.config.repository.Location;
import com.brivelio.ta.config.repository.LocationPattern;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSConfigData;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConfigPersistenceOperations {
    /**
     * Create Simple logger.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ConfigPersistenceOperations.class.getName()));
    /**
     * Query alias and column names shared by the read queries below.
     */
    private static final String ALIAS="t1";
    private static final String APPNAME="APPNAME";
    private static final String ISPROFILE="ISPROFILE";
    private static final String ENVIRONMENT="ENV";
    private static final String NAME="NAME";

    /**
	 * Reads the configuration records of an environment and application, ordered by name.
	 * 
	 * @param env the environment
	 * @param applicationName the application name
	 * @param profileConfigOnly when true, only profile configurations are read
	 * @return the matching configuration records
	 */
	public static List<OSConfigData> readConfigData(String env, String applicationName, boolean profileConfigOnly ) {
        if (logger.isInfoEnabled()) {
            logger.info("readConfig(STring env=" + env + " String applicationName=" + applicationName + ") - start");
        }
        
        // Every record must match both the environment and the application.
        Query<OSConfigData> query = Factory.createQuery(OSConfigData.class, ALIAS);
        query.addWhere(ENVIRONMENT, Query.EQUAL, env);
        query.addWhere(APPNAME, Query.EQUAL, applicationName);

        // The ISPROFILE filter is added only when true, so a false flag returns both profile and
        // non-profile records, not just the non-profile ones.
        if (profileConfigOnly) {
        	query.addWhere(ISPROFILE, Query.EQUAL, Boolean.valueOf(profileConfigOnly));
        }
        // order the data by name
        query.addOrder(NAME);
        
        List<OSConfigData> returnList = Workspace.query(query); 
        
        if (logger.isInfoEnabled()) {
            logger.info("readConfig(String) - end - return value=" + returnList);
        }
             return returnList;
	}
	
	/**
	 * Reads all configuration records of an environment and application.
	 * 
	 * @param env the environment
	 * @param applicationName the application name
	 * @return the matching configuration records
	 */
	public static List<OSConfigData> readConfigData(String env, String applicationName ) {
		return readConfigData(env, applicationName, false);
	}
	
	/**
	 * Reads a single configuration record.
	 * 
	 * @param env the environment
	 * @param applicationName the application name
	 * @param locationName the location name
	 * @return the record, or null unless exactly one record matches
	 */
	public static OSConfigData readConfigData(String env, String applicationName, String locationName ) {
        if (logger.isInfoEnabled()) {
            logger.info("readConfig(STring env=" + env + " String applicationName=" + applicationName + ", locationName ="+ locationName+") - start");
        }
        
        // Builds a query from a numeric type code instead of OSConfigData.class; the rows are cast
        // to OSConfigData below.
        Query query = Factory.createQuery(OSConfigData.CLASSID, ALIAS);
        query.addWhere(ENVIRONMENT, Query.EQUAL, env);
        query.addWhere(APPNAME, Query.EQUAL, applicationName);
        query.addWhere(NAME, Query.EQUAL, locationName);
        
        List returnList = Workspace.query(query); 
        
        if (logger.isInfoEnabled()) {
            logger.info("readConfig(String) - end - return value=" + returnList);
        }
        
        // if there is more than one record in database
        // we return null, although more than one record
        // is an error. Let the caller handle it.
        if (returnList.size() == 1) { 
        	// Zero matches and several matches both return null, so callers cannot tell a missing
        	// record from a duplicate one.
        	return (OSConfigData)returnList.get(0); 
        } else {
            return null;
        }
	}
	
	/**
	 * write configuration data into TA database.
	 * 
	 * @param environment the environment
	 * @param applicationName the application name
	 * @param locationName the location name
	 * @param xmlData the configuration content
	 */
	public static void writeConfigData(String environment, String applicationName, String locationName, String xmlData) 
	throws Exception {
		writeConfigData( environment,applicationName,locationName,xmlData,false);
	}
	
	/**
	 * write configuration data into TA database.
	 * 
	 * @param environment the environment
	 * @param applicationName the application name
	 * @param locationName the location name
	 * @param xmlData the configuration content
	 * @param isProfile whether the configuration is a profile configuration
	 */
	public static void writeConfigData(String environment, String applicationName, String locationName, String xmlData, boolean isProfile) 
		throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info("writeConfig(String environment=" + environment + ", String applicationName=" + applicationName + ", STring name=" + 
            		locationName + ", String xmlData=...) - start");
        }
        
        Workspace ws = Factory.createWorkspace();
        
        // The name stored in the record; replaced by the base name
        // when a full path is passed.
 
        String location = locationName;
        
        // Any failure below rolls back the workspace and rethrows, so no partial write is
        // committed.
        try {
        	OSConfigData configData;
        	
        	// if we pass a full filename, the path has to exist
        	// and its base name is stored as the record name
       		if ( !LocationPattern.name.matches(locationName)) {  
            	Config cfg = Config.getInstance();
            	if (Config.getInstance().locationExists( new Location(cfg.getCurrentEnvironment(), cfg.getApplicationName(), locationName ))) {
                    location = ConfigUtils.getLocationName(locationName);
                    // The lookup uses the base name, under which records are saved.
                    configData =   readConfigData(environment, applicationName, location);
                } else {
                 	// The path does not exist 
                	throw new ConfigurationException( new LocalizedMessage( "CFG_INVALID_CONFIGFILE_PATH", new Object[]{ locationName} ) );
                }
       		} else {
       			configData =   readConfigData( environment, applicationName, locationName);
        	}
        	
        	if (configData != null) {
	            if (logger.isInfoEnabled()) {
	                logger.info( " Updating config for " + environment +"," + applicationName + "," + locationName);
	            }	
	            // The lock must be committed before the fields change, because the save relies on
	            // holding it.
	            ws.lock(configData);
	            // Workspace.commitLocks need to be called explicitly
	            ws.commitLocks();
	            // The record keeps the base name when a path was passed.
	            configData.setName(location);
	            configData.setXmlData(xmlData);
	            configData.setIsProfile(isProfile);
	            ws.save(configData);
	            ws.commit();
        	} else {
	            if (logger.isInfoEnabled()) {
	                logger.info( " New config for " + environment +"," + applicationName + "," + locationName);
	            }	
        		// No single match was found, so a new record is created. This also happens when
        		// duplicates exist, which adds one more duplicate.
        		configData = Factory.create(OSConfigData.class);
	            configData.setEnv(environment);
	            configData.setAppName(applicationName);
	            configData.setName(location);
	            configData.setXmlData(xmlData);
	            configData.setIsProfile(isProfile);
	            ws.save(configData);
	            ws.commit();
        	}
        } catch(Exception e) {
            // Undoes the lock and any pending save before the original exception is rethrown to
            // the caller.
            ws.rollback();
            if (logger.isEnabledFor(Level.ERROR) ) {
                logger.error( "Error while writing config data to database." ,e );
            }
            throw e;            
        }
        if (logger.isInfoEnabled()) {
            logger.info("writeConfig(String, String, String) - end");
        }
	}
}
