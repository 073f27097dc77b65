/*
 * Holds one build step's test result: identifying fields such as build number, step number, suite,
 * test, deployment, database, locking policy and application, plus measured counters.
 * BuildAutomationJdbc reads these through the getters to build the row key and the UPDATE
 * parameters. Most string fields start as "unknown" and the counters as zero, so a partly filled
 * result still yields a complete row. toString produces a comma-separated line and toHTMLString a
 * short HTML fragment.
 */
package com.brivelio.nightlybuild;

import java.util.HashMap;

public class BuildResultDetails implements BuildAutomation {
    // Time
    private long TestTime         = 0;    
    // Commonly used constants
    private static final Long LONG_0             = new Long(0);
    /**
     * Integer is immutable, so one shared zero can back every Integer field until a setter
     * replaces it.
     */
    private static final Integer INTEGER_0       = new Integer(0);
    public static final String SEP               = ", ";   
    
    // Field identifiers.
    public static final int RUN                  =0;
    public static final int PASS                 =1;
    public static final int TEST                 =2;
    public static final int TIME                 =3;
    public static final int SQL_STMTS            =4;
    public static final int CONN_USAGE           =5;
    public static final int CONN_MAX             =6;
    public static final int NO_OBJECTS           =7;
    public static final int NO_OBJECTS_REAPED    =8;
    public static final int NO_MW_OPS            =9;
    public static final int IO_READS             =10;
    public static final int IO_WRITES            =11;
    public static final int IO_SIZE_READ         =12;
    public static final int IO_SIZE_WRITTEN      =13;
    
// Passed fields
    // Run number
  private Integer run     = INTEGER_0;
    // String representation of the test
    private String test     = "unknown";
    // test suite
    private String suiteName = "unknown";
    // Pass status
    private String spass    = "unknown";    
    // Time taken 
    private Long time       = LONG_0;
    //SQL statements issued through JDBC
    private Integer sqlStatements = INTEGER_0;
    // No of connections allocated in total
    private Long connUsage= LONG_0;
    // Maximum number of connections used by one thread
    private Integer connMax       = INTEGER_0;
    // Number of objects created
    private Long numObjects         = LONG_0;
    // Number of objects re-cycled. If a thread requests a certain type of object
    // the server may already have a cached object of this type and returns this object.
    // This is how many of the created objects were already pre-allocated.
    private Long numObjectsReaped = LONG_0;
    // Number of middle-ware operations (service invocations)
    private Integer numMiddlewareOps = INTEGER_0;
    // Number of logical I/O reads
    private Integer numIOReads    = INTEGER_0;
    // Number of logical I/O writes
    private Integer numIOWrites   = INTEGER_0;
    // Size of data read through logical I/O operations
    private Long sizeIORead   = LONG_0;
    // Size of data written through logical I/O operations
    private Long sizeIOWritten    = LONG_0;
    
    /**
     * Becomes the CLOB text in the results table; it stays "unknown" unless set.
     */
    private String testDetails = "unknown";
    private String actionItem = "unknown";
    
// Manually calculated fields
    private boolean success = false;
  /**
   * The default "0" is not null, so logResults writes a result under build "0" once a positive
   * step number is set.
   */
  String buildNo = "0";
  /**
   * While the step number stays at 0, logResults writes nothing for this result; a positive value
   * from setStepNo is required.
   */
  int stepNo = 0;
    
    /** Additional fields for updating database. **/
    
    private String deployment = "unknown";
    private String database = "unknown";
    private	String lockpol = "unknown";
	private String appName = "unknown";

	private Long runtime = LONG_0;
	
	private String testGroupName = "";

    /**
     * Getters unbox the stored wrapper objects, and setters wrap each primitive in a new object.
     */
    public int getRun() { return run.intValue(); }

    public void setRun(int run) { this.run = new Integer(run);  }

    public String getTest() { return test;  }

    public void setTest(String test) { this.test = test; }

    public String getSuiteName() { return suiteName;  }

    public void setSuiteName(String suiteName) { this.suiteName = suiteName; }

    public String getDeployment() { return deployment;  }

    public void setDeployment(String deployment) { this.deployment = deployment; }

    public String getDB() { return database;  }

    public void setDB(String database) { this.database = database; }

    public String getLockpol() { return lockpol;  }

    public void setLockpol(String lockpol) { this.lockpol = lockpol; }

    public String getApplicationName() { return appName;  }

    public void setApplicationName(String appName) { this.appName = appName; }

    public String getTestDetails() { return testDetails;  }

    public void setTestDetails(String testDetails) { this.testDetails = testDetails; }

    public String getActionItem() { return actionItem;  }

    public void setActionItem(String actionItem) { this.actionItem = actionItem; }

    public String getBuildNo() { return buildNo;  }

    public void setBuildNo(String build) { this.buildNo = build; }

    public int getStepNo() { return stepNo;  }

    public void setStepNo(int step) { this.stepNo = step; }

    public long getTime() { return time.longValue(); }

    /**
     * This value is bound to the RUN_TIME column by doUpdate.
     */
    public void setTime(long time) {   this.time = new Long(time);   } 

    public int getSQLStatements() { return sqlStatements.intValue(); }

    public void setSQLStatements(int sqlStatements) {   this.sqlStatements = new Integer(sqlStatements);   } 

    public long getConnUsage() { return connUsage.longValue();  }

    public void setConnUsage(long connUsage) {   this.connUsage = new Long(connUsage);   } 

    public int getConnMax() { return connMax.intValue();  }

    public void setConnMax(int connMax) {   this.connMax = new Integer(connMax);   } 

    public long getNumObjects() { return numObjects.longValue();  }

    public void setNumObjects(long numObjects) { this.numObjects = new Long(numObjects);  }

    public long getNumObjectsReaped() { return numObjectsReaped.longValue();  }

    public void setNumObjectsReaped(long numObjectsReaped) { this.numObjectsReaped = new Long(numObjectsReaped);  }

    public int getNumMiddlewareOps() { return numMiddlewareOps.intValue(); }

    public void setNumMiddlewareOps(int numMiddlewareOps) { this.numMiddlewareOps = new Integer(numMiddlewareOps);  }

    public int getNumIOReads() { return numIOReads.intValue(); }

    public void setNumIOReads(int numIOReads) {  this.numIOReads = new Integer(numIOReads);   }

    public int getNumIOWrites() { return numIOWrites.intValue();  }

    public void setNumIOWrites(int numIOWrites) {   this.numIOWrites = new Integer(numIOWrites);   } 

    public long getSizeIORead() { return sizeIORead.longValue();  }

    public void setSizeIORead(long sizeIORead) {   this.sizeIORead = new Long(sizeIORead);   } 

    public long getSizeIOWritten() { return sizeIOWritten.longValue();  }

    public void setSizeIOWritten(long sizeIOWritten) {   this.sizeIOWritten = new Long(sizeIOWritten);   }

	public void setWasSuccessful(boolean bsuccess) {
		this.success = bsuccess;
	}
	
	/**
	 * doUpdate stores this flag as 1 or 0 in TEST_RESULT.
	 */
	public boolean wasSuccessful() {
		return success;
	}
	
	public long getRuntime() { return runtime.longValue(); }
	
    public void setRuntime(long runtime) {   this.runtime = new Long(runtime);   }
    
	public String getTestGroupName()
	{
		return testGroupName;
	}

	public void setTestGroupName(String testGroupName)
	{
		this.testGroupName = testGroupName;
	}
	
	/** Returns true if the Test Group Name has been set */
	public boolean containsTestGroupName()
	{
		// Also returns true for the default empty string; it is false only after
		// setTestGroupName(null).
		return testGroupName != null;
	}
	
    /** Returns a 1 line String as a comma-separated list of values */
    @Override
    public String toString()
    {
        
        // Thirteen values in fixed order, starting with test and pass status. A fresh object
        // prints "unknown, unknown, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0".
        StringBuffer sb = new StringBuffer( 
        this.test + SEP                 +
        this.spass + SEP                    +
        this.time + SEP     +
        this.sqlStatements + SEP       +
        this.connUsage + SEP    +
        this.connMax + SEP              +
        this.numObjects + SEP + 
        this.numObjectsReaped + SEP + 
        this.numMiddlewareOps + SEP + 
        this.numIOReads + SEP + 
        this.numIOWrites + SEP + 
        this.sizeIORead + SEP + 
        this.sizeIOWritten);
        return sb.toString();
        
    }

    private static HashMap buildResultDetailsCache = new HashMap();

    public String toHTMLString()
    {
        // Produces the step number, a bold success flag, the suite and the test, then a line break
        // and the details in bold. The details text is inserted into the markup as is.
        StringBuffer sb = new StringBuffer(
        stepNo + SEP                                +
        "<font color=\"#000000\"><b>Sucess=" + success                 + 
        "</b></font> "                             +
        SEP                 +
        suiteName + SEP                  +  
        test + SEP                                  +
        
        "<br>" +
        
        
        "<font color=\"#000000\"><b>" + 
        testDetails + 
        "</b></font> "                             
        
     
       );
      
        return sb.toString();
    }
    



}
