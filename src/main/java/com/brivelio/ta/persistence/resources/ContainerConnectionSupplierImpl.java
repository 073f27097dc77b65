package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.EmbeddedServer;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Supplies connections to the persistence layer in the container. Gets available connections from the DS.
 */
public class ContainerConnectionSupplierImpl extends ConnectionSupplierImpl {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ContainerConnectionSupplierImpl.class.getName()));			
	private static final Logger LOGGER_CONN = Logger.getLogger(LogUtils.loggerNameConn(ContainerConnectionSupplierImpl.class.getName()));
	private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(ContainerConnectionSupplierImpl.class.getName()));		
    private static ConnectionSupplier ecs = null;
	private Map persistenceToDatasource = new HashMap();
	private Object mutexLock = new Object();

    private ContainerConnectionSupplierImpl() {
    	
    }
    
    /**Creates the single instance of the connection supplier
     * 
     * @return Guaranteed to return a single instance of the connection supplier
     */
    public synchronized static ConnectionSupplier getInstance() {
        // Lazily creates the single shared instance; the method is synchronized so concurrent
        // first calls cannot create two.
        if (ecs == null) {
            ecs = new ContainerConnectionSupplierImpl();
        }

		if(LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getInstance(), return:" + ecs);
		       
        return ecs;
    }

	/** Get a connection from the pool for a given resource name
	 * @param persistenceName the resourceName for the connection to be fetched
	 * @return the connection
	 * @throws PersistenceException
	 */
	@Override
	public Connection getConnection(String persistenceName) throws PersistenceException {
	  
		if(LOGGER.isEnabledFor(Level.INFO))
				LOGGER.info(">>getConnection(String persistenceName=" + persistenceName + ")");

	    //Create an initial context
 		Connection conn =  getConnection(EmbeddedServer.getInitialContext(), persistenceName);

 		if(LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getConnection(), return:" + conn);			
 		    		
		// The raw pooled connection is wrapped and tagged with its resource name; if wrapping
		// fails the error is logged and the unwrapped connection is returned.
		try {
		    //Wrap the connection with our Connection for the persistence layer
		    conn = new com.brivelio.ta.persistence.resources.sql.Connection(conn);
		    ((com.brivelio.ta.persistence.resources.sql.Connection)conn).setpersistenceName(persistenceName);
		}
		catch (SQLException e) {

			if(LOGGER.isEnabledFor(Level.ERROR))
				LOGGER.error("Failed to get connection", e);						
	    } 	
		
		if(LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getConnection(), return:" + conn);			
		
		return conn;
	}
	
	/**Get connection from the data source. If a failure occurs it will be
	 * attempted to retry
	 * @param context context used to lookup the Data Source
	 * @param persistenceName resource name to fetch the connection for
	 * @return the connection
	 * @throws PersistenceException
	 */
	@Override
	public  Connection getConnection(Object context,String persistenceName) throws PersistenceException {
		
		Connection conn = null;
		
		if(LOGGER.isInfoEnabled())
			LOGGER.info(">>getConnection(Context context=" + context + ",String persistenceName=" + persistenceName + ")");
	
		try {
			//Get the number of retries for this PR
			int tryNum = PersistenceUtils.getDeadlockTryNum(persistenceName);

			DataSource ds = null;
			Properties props = getPersistenceProperties(persistenceName);
			
			//Look up the DS and run the init sql once per resource
			synchronized (mutexLock) {
				ds = (DataSource)persistenceToDatasource.get(persistenceName);
				if(ds == null){
					LOGGER_STARTUP.info("Initialising " + persistenceName + ".Persistence.Service database resource : using Container connection pooling");
					
					//Get the JNDI name for the particular DS
					String jndiName = props.getProperty("JNDIName");
					LOGGER_STARTUP.info("JNDI Name: " + jndiName);
					// A resource without a JNDIName property cannot be looked up, so it fails
					// before the context is used.
					if (jndiName == null) {
						String extraInfo = "ERROR: Persistence resource - " + persistenceName + " is missing configuration - " + "JNDIName";					
						Object[] info = {toString(), extraInfo};		
						throw new PersistenceException(new LocalizedMessage("PERS_RESOURCE_PROPS", info));
					}
					
					Context ctx = (Context) context;
					ds = (DataSource)ctx.lookup(jndiName);
					
					//Run the init sql and put the new DS into the Map
					executeInitSql(persistenceName, ds);
					persistenceToDatasource.put(persistenceName, ds);
				}
			} //end synchronized
			
				//Retry no of time it tries to get a valid connection
			while(tryNum > 0){
				tryNum--;
			   try {
					 conn = ds.getConnection();
	
					 // The pooled connection may come back in auto-commit mode; the persistence
					 // layer drives its own commits, so auto-commit is switched off and the
					 // pending state committed before use.
					 boolean autoCommit = conn.getAutoCommit();
					
					//Turn off auto commit
					 if(autoCommit){
						conn.setAutoCommit(false);
						conn.commit();
						autoCommit = conn.getAutoCommit();
						
						if(LOGGER.isEnabledFor(Level.DEBUG))  
							LOGGER.debug("Database autoCommit value was:true. New value is:" + autoCommit);  

						if(LOGGER_CONN.isEnabledFor(Level.DEBUG))  
							LOGGER_CONN.debug("Database autoCommit value was:true. New value is:" + autoCommit); 
					  }else if(LOGGER.isEnabledFor(Level.DEBUG)) 
						   LOGGER.debug("Database autoCommit value is:" + autoCommit); 
					 
					 //Get the trans Isolation level as set for this DB
					 int configuredIsolationLevel = PersistenceUtils.getTransactionIsolationLevel(conn,props);
						int connectionIsolationLevel = conn.getTransactionIsolation();
	
						// Isolation is reset only when the configured level differs from the
						// connection's, and the connection is committed before and after the
						// change; either branch ends the retry loop with a usable connection.
						if(configuredIsolationLevel != connectionIsolationLevel){
							//It has to be a commited transaction to change the isolation level
							conn.commit();
							conn.setTransactionIsolation(configuredIsolationLevel);
							conn.commit();

							if(LOGGER.isEnabledFor(Level.WARN))                    
								LOGGER.warn("Setting isolation level on [" + persistenceName + "] to: " + configuredIsolationLevel + " (by default was " + connectionIsolationLevel + ")");
			
							if(LOGGER_CONN.isEnabledFor(Level.WARN))                    
								LOGGER_CONN.warn("Setting isolation level on [" + persistenceName + "] to: " + configuredIsolationLevel + " (by default was " + connectionIsolationLevel + ")");
							
							//Got a valid connection exit the while loop
							break;
				        } else {
			
				            if(LOGGER.isEnabledFor(Level.INFO))                                    
				                LOGGER.info("Database isolation level for [" + persistenceName + "] is:" + connectionIsolationLevel);

							//Got a valid connection exit the while loop
							break;
				        }
					} catch(SQLException e) {
	
					 LOGGER.error("Exception thrown when getting database connection " +   persistenceName + ". Number of retries left " + tryNum);
						
						//Retry while attempts are left
						if(tryNum > 0){
							if(LOGGER.isInfoEnabled())
								LOGGER.info("Try to get the connection again in case it is stale.");	
							
							// A connection that failed during setup is closed before retrying so
							// it goes back to the pool instead of being reused; a failure to close
							// is only logged.
							if(conn != null){
								try{
									//This call closes a stale connection if there is one
									conn.close();
								}catch(SQLException ex1){
									if(LOGGER.isEnabledFor(Level.INFO))                                    								
										LOGGER.info("Failing when closing connection to clean resources");										
								}
							}
							continue;
						}
	   
					if(conn != null){
						try{
							conn.close();
						}catch(SQLException ex1){
							if(LOGGER.isEnabledFor(Level.INFO))
								LOGGER.info("Failing when closing connection to clean resources");
						}
					}
					// With tryNum 0 here, this reports the configured retry count, e.g. 3 - 0 = 3.
					LOGGER.error("Not able to get a connection after " + (PersistenceUtils.getDeadlockTryNum(persistenceName) - tryNum) + " retries!");
					String extraInfo = "Exception thrown while getting database connection for Persistence Resource " + persistenceName + " and max number of retries exceeded. Rethrowing exception..";					
					Object[] info = {toString(), extraInfo};		
					throw new PersistenceException(e, new LocalizedMessage("PERS_CONNECTION_FAILED", info));
				}
			}
		} catch (Exception e) {
			String extraInfo = "Exception thrown while getting database connection for perssistenceResource" + persistenceName + ". Rethrowing exception...";					
			Object[] info = {toString(), extraInfo};		
			throw new PersistenceException(e, new LocalizedMessage("PERS_CONNECTION_FAILED", info));
		}

		logStartUpInfo(persistenceName,conn);
		return conn;		
	}

	@Override
	public String toString() {  
		// Output is the class description followed by the superclass string, with no separator.
		StringBuffer sb = new StringBuffer(this.getClass() + super.toString());
		return sb.toString();
	}

	/** Executes any init sql as required against the database. 
	 * @param persistenceName the resource to configured
	 * @param ds the DS to add the configuration to
	 * @throws SQLException
	 */
	public  void executeInitSql(String persistenceName,DataSource ds) throws SQLException{
			
		if (LOGGER.isInfoEnabled())
			LOGGER.info(">> executeInitSql(persistenceName=" + persistenceName + ", ds=" + ds + ")");
			
			//Determine if the init sql has already been done for this pr
		if(!persistenceToDatasource.containsKey(persistenceName)){
			
				//Get number of conns to be primed
			int numberOfConnections = IPersistenceConfig.getNumberOfConnectionsToInit();
			
				//Get the SQL to be executed on those connections
			String sql = IPersistenceConfig.getInitSql();
			boolean singleSqlWithColan = IPersistenceConfig.getSingleSqlStatementWithColan();
			
			if(LOGGER_STARTUP.isInfoEnabled())
				LOGGER_STARTUP.info("DS= " + ds + ", InitSql=" + sql + ",numberOfConnectionsToInit=" + numberOfConnections + ", SingleSQLWithColan=" + IPersistenceConfig.getSingleSqlStatementWithColan()+ ", persistenceName=" + persistenceName);
			
			if(LOGGER_STARTUP.isInfoEnabled())
				LOGGER_STARTUP.info("Performing init SQL for " + persistenceName);			
			
			// Priming needs a positive connection count and non-empty SQL; otherwise nothing runs.
			if((numberOfConnections > 0) && (sql != null) && (sql.length() > 0)){
				//Array list the holds the set of conns to use
				List cons = new ArrayList();
	
				//Loops through the conns preparing them with the required sql
				try {
				for(int i = 0; i < numberOfConnections; i++){
			    	if(LOGGER_STARTUP.isInfoEnabled())
						LOGGER_STARTUP.info("init connection:" + i);  
						Connection conn = ds.getConnection();
					Statement statement = conn.createStatement();
								                             
					// Every primed connection is held open until the loop ends, so the pool has to
					// hand out numberOfConnections distinct connections rather than reuse one.
					cons.add(conn);
	
	                //Iterate through sql execute against the database
			     if(!singleSqlWithColan){                      
			             // Without the single-statement flag the SQL is split on ';', so "A;B"
			             // runs A and then B; a semicolon inside a string literal would split it
			             // too.
			             StringTokenizer sqlTokenizer = new StringTokenizer(sql, ";");
			                   
						 while(sqlTokenizer.hasMoreTokens()){
							 String sqlStatement = sqlTokenizer.nextToken();			  				      	      
							 if(LOGGER_STARTUP.isInfoEnabled())
								 LOGGER_STARTUP.info("Executing: " + sqlStatement);
			
							 statement.execute(sqlStatement);
				    	}                                                                  
						 statement.close();
					 }else{
					   // With the flag set the whole text, semicolons included, goes to the driver
					   // as one statement.
					   statement.execute(sql);
							statement.close();
				    	}                                                
				}
	
				} catch(SQLException e) {
					for(int j = 0; j < cons.size(); j++){
						try{
							((Connection) cons.get(j)).close();
						}catch(SQLException ex1){
							if(LOGGER_STARTUP.isInfoEnabled())
								LOGGER_STARTUP.info("Failing when closing connection to clean resources");
						}
					}
					throw e;
				}
				//Closes each connection committing any unclosed transactions
			for(int i = 0; i < numberOfConnections; i++){
				Connection conn = (Connection) cons.get(i);
				conn.commit();
				if(LOGGER_STARTUP.isInfoEnabled())
					LOGGER_STARTUP.info("Closing connection: " + i);  			                                      
				//Closes the connection
				conn.close();
			    	if(LOGGER_STARTUP.isInfoEnabled())
				    LOGGER_STARTUP.info("conn: " + i + " is " + conn.isClosed()); 			                                             			                                      			                                                           
				}
			
				//Cleans the list holding all the conns
				cons.clear();
			}
		}else{
			if(LOGGER.isInfoEnabled())
				LOGGER.info("Not performing init SQL for " + persistenceName + " DS as it is already done");				
		}
	}
		
	@Override
	protected void logStartUpInfo(String persistenceResourceName,Connection connection){
	
		super.logStartUpInfo(persistenceResourceName, connection);
	}
	
}
