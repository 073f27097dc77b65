/*
 * Static helpers for the security layer: locating the JAAS login configuration, testing whether a
 * class id lies in the security range, querying a limit's privilege holders that are not users,
 * and reading the security schema name. The JAAS location and the schema name are cached in static
 * fields after the first lookup that yields a value. The static initializer resolves the JAAS
 * location as soon as the class loads, so the system property may already be set by the time any
 * method is called.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.security.bo.OSPrivilegeHolder;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SecurityUtils {
  
    static final Logger logger = 
        Logger.getLogger(LogUtils.loggerName(SecurityUtils.class.getName()));

    private static String JAASConfigFile = null;
   
    private static String securityName = null;
    
    static {
        String jaasConfigFile = getJAASConfigLocation();
        
        if (logger.isInfoEnabled()) {
            logger.info("JAAS Config file - jaas.config - Location "+jaasConfigFile);
        }
    }
    
    public static String getJAASConfigLocation() {
        // The cache holds once a value is found. If neither the property nor the classpath
        // resource exists, null is stored and the lookup runs again on the next call.
        if (JAASConfigFile == null){
            //First try to use the System property
            String jaasConfig = System.getProperty("java.security.auth.login.config");
            if (jaasConfig != null){
                System.out.println("Using System Defined JAAS Config File Property : "+jaasConfig);
      
            }else{
                URL jaasLocation = SecurityUtils.class.getResource("/jaas.config");
                if (jaasLocation != null) {
                    // The cached value is the URL's file path, while the system property gets the
                    // full external form of the URL.
                    jaasConfig = jaasLocation.getFile();
                    System.out.println("Using Resource Located JAAS Config File "+jaasLocation);
                    // The resource URL is written back to the system property so that JAAS reads
                    // the same file.
                    System.setProperty("java.security.auth.login.config",jaasLocation.toExternalForm());
                }else{
                    System.out.println("JAAS Config File Property Not defined and File Not on Classpath");
                }
            }
            
            JAASConfigFile = jaasConfig;
             
        }       
        return JAASConfigFile;
    }
    
    public static boolean isSecurityBO( int classId) {

        // Security class ids form the inclusive range 1000 to 1100: 1000 and 1100 give true, while
        // 999 and 1101 give false.
        if (classId < 1000 || classId > 1100){
            return false;
        } else {
            return true;
        }
        
        
    }
    
    public static List<OSPrivilegeHolder>  getNonOSUsersInPrivilegesRel(OSLimit limit) {
        List<OSPrivilegeHolder> nonOSUserPrivilgeHolders = new ArrayList<OSPrivilegeHolder>();
        // Queries the limit's privileges relation under the alias priv, which the where clause
        // below refers to.
        Query<OSPrivilegeHolder> relQuery = Factory.createQuery(limit.getPrivileges(), "priv");
        // Keeps only privilege holders whose class id is not 1000 (OSUser), that is the
        // non-user holders.
        relQuery.addWhere("priv.C",Query.NOT_EQUAL,Integer.valueOf(OSUser.CLASSID));  // Class id
        nonOSUserPrivilgeHolders = Workspace.query(relQuery);
        return nonOSUserPrivilgeHolders;
    }

    
    public static String getSecuritySchemaName(){
        
        // Looked up only once: the user name of the database connection supplied for OSPartition's
        // class is taken as the schema name and kept for later calls.
        if (securityName == null) {
            
            Connection conn = null;
            try {
                conn = Factory.getConnectionSupplier().getConnection(OSPartition.CLASSID);                
                securityName = conn.getMetaData().getUserName();
                
            } catch (Throwable t) {
                // Any failure, even a Throwable that is not an Exception, becomes a
                // PersistenceException with the PERS_READ_FAILED message.
                throw new PersistenceException(t,
                        new LocalizedMessage("PERS_READ_FAILED","Failed to get name of schema").getMessage());
            } finally {
                // When a connection was obtained, it goes back to the supplier whether the lookup
                // succeeded or failed.
                if (conn != null) {
                    Factory.getConnectionSupplier().releaseConnection(conn);
                }
            }
        }
        return securityName;
    }

}
