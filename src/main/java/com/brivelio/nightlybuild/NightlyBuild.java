package com.brivelio.nightlybuild;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds one build's result records, keyed by build number. A process-wide static cache keeps one
 * instance per key, and, except for the failures-only instances of retrieveFailuresByStep, the most
 * recently constructed instance for a key is the one registered.
 */
public class NightlyBuild implements BuildAutomation {
	
	/** cache for storing the log objects individually by build */
	private static Map nightlyBuildCache = new HashMap();
	
	/** key to store the build number */
	private String buildKey = "";
	
	private List buildResultDetailsList = new ArrayList();
	
	/**
	 * Maps a step number, as a decimal string, to its test group name. While it is null, the
	 * loaders leave the group name unset.
	 */
	private static Map stepToGroupsMap;
	private static Map groupsToStepsMap;
	

	
	public static void setStepToGroupsMap(Map map) {
		stepToGroupsMap = map;	
	}
	
	public static void setGroupsToStepsMap(Map map) {
		groupsToStepsMap = map;	
	}
	
	/**
	 * Package-private constructor; registers the new instance in the cache
	 *  
	 */
	NightlyBuild(String key) {
		this.buildKey = key;
		// Every construction replaces any cached instance under the same key; retrieveFailuresByStep
		// puts the earlier instance back after building its failures-only one.
		nightlyBuildCache.put(buildKey, this);
	}
	
	public boolean equals(Object o) {
		boolean equal = false;
		if(o instanceof NightlyBuild) {
			NightlyBuild compareNB = (NightlyBuild) o;
			if(compareNB.buildKey.equals(buildKey))
				equal = true;
		}
		return equal;
	}
	
	/**
	 * Adds a buildResultDetails object to the list
	 * 
	 * @param buildResultDetails a BuildResultDetails object
	 * @return true if successful in adding the object to the list
	 */
	boolean addBuildResultDetails(BuildResultDetails buildResultDetails) {
		return buildResultDetailsList.add(buildResultDetails);
	}

	/**
	 * Adds a buildResultDetails object to the list for the build passed as a param
	 * 
	 * @param buildKey build number to be searched
	 * @param buildResultDetails a BuildResultDetails object
	 * @return true if successful in adding the object to the list
	 */
	static boolean addBuildResultDetails(String buildKey, BuildResultDetails buildResultDetails) {
		// The key must already be registered. An unknown key yields null here, and the next line
		// then throws a NullPointerException.
		NightlyBuild nightlyBuild = (NightlyBuild)nightlyBuildCache.get(buildKey);
		return nightlyBuild.addBuildResultDetails(buildResultDetails);
	}
	
	/**
	 * Adds a a list of BuildResultDetails object to the existing list
	 * 
	 * @param buildResultDetailsList  a list of BuildResultDetails object
	 * @return true if successful in adding the object to the list
	 */
	boolean addBuildResultDetailsList(List buildResultDetailsList) {
		return this.buildResultDetailsList.addAll(buildResultDetailsList);
	}
	
	/**
	 * Adds a a list of BuildResultDetails object to the existing list for the build passed as param
	 * 
	 * @param buildKey build number to be searched
	 * @param buildResultDetailsList  a list of BuildResultDetails object
	 * @return true if successful in adding the object to the list
	 */
	static boolean addBuildResultDetailsList(String buildKey, List buildResultDetailsList) {
		// Unlike the overload above, this creates and caches an empty instance when the key is
		// unknown.
		NightlyBuild nightlyBuild = getNightlyBuild(buildKey);
		return nightlyBuild.addBuildResultDetailsList(buildResultDetailsList);
	}	
	
	/**
	 * Retrieves the log objects for the specified build number, creating them if not cached
	 * 
	 * @param build a String value
	 * @return a NightlyBuild object
	 */
	static NightlyBuild getNightlyBuild(String build) {
		NightlyBuild nb = null;
		if (!nightlyBuildCache.containsKey(build)) {
			nb = new NightlyBuild(build);
		} else {
			nb = (NightlyBuild)nightlyBuildCache.get(build);
		}
		return nb;		
	}
	
	/**
	 * Returns the buildResultDetailsList
	 * 
	 * @return a List of BuildResultDetails list
	 */
	public List getBuildResultDetailsList() {
		// Returns the live list, so callers' changes show up in the cache.
		return this.buildResultDetailsList;
	}
	
	/**
	 * Returns the buildResultDetailsList for the given build key
	 * 
	 * @param buildKey build number to be searched
	 * @return a List of BuildResultDetails list
	 */
	static List getBuildResultDetailsList(String buildKey) {
		NightlyBuild nightlyBuild = getNightlyBuild(buildKey);
		return nightlyBuild.getBuildResultDetailsList();
	}
	
	
	boolean containsBuildResultDetailsList() {
		boolean exist = false;
		
		if(buildResultDetailsList.size() > 0) {
			exist = true;
		}	
		return exist;
	}
	
	
	
	
	
	
	
    /**
     * A cached build counts only if its list is non-empty. An empty or missing entry triggers a
     * database read, whose rows are then appended to the cached list.
     */
    public static List getAllRecordsForBuild(String build) throws SQLException {
        List records = null;
        
        if (nightlyBuildCache.containsKey(build)) {
			NightlyBuild nb = (NightlyBuild)nightlyBuildCache.get(build);	
			if (nb.containsBuildResultDetailsList()) {
				records = nb.getBuildResultDetailsList();			
			}
		}     

        if(records == null) {
			records = retrieveAllBuildRecordForBuild(build);
        }
        
        return records;
    }

    private static List retrieveAllBuildRecordForBuild(String build) throws SQLException {
        List records = new ArrayList();
        PreparedStatement stmt = null;
        ResultSet res = null;		
        String buildKey="";
        String sqlStmt = null;
        
        try {
            Connection conn =  BuildAutomationJdbc.getInstance().getConnection();
            
            sqlStmt = "SELECT * FROM TaTestResults where " 
            				+ "BUILD_NUMBER"
            				+ " = ?";

            stmt = conn.prepareStatement(sqlStmt);
            stmt.setString(1, build);
            res = stmt.executeQuery();
            while (res.next())
            {
            	BuildResultDetails result = new BuildResultDetails();

            	// Reading the column as an int normalises the key, e.g. "0042" becomes "42". The
            	// record itself keeps the raw string.
            	buildKey = String.valueOf(res.getInt("BUILD_NUMBER"));
                result.setBuildNo(res.getString("BUILD_NUMBER"));
                result.setStepNo(res.getInt("STEP_NUMBER"));
                result.setApplicationName(res.getString("APPLICATION"));
                result.setSuiteName(res.getString("TEST_SUITE"));
                result.setTest(res.getString("TEST_CASE"));
                result.setDeployment(res.getString("DEPLOYMENT"));
                result.setLockpol(res.getString("LOCKING_POLICY"));
                result.setDB(res.getString("DATABASE"));
                long runtime = (long) res.getInt("RUN_TIME");
                result.setRuntime(runtime);
				
				if(null != stepToGroupsMap) {
					long stepLong = res.getLong("STEP_NUMBER");
					// The step is read as a long and turned back into text so it matches the
					// string keys of stepToGroupsMap.
					String testGroupName = (String)stepToGroupsMap.get(Long.toString(stepLong));
					result.setTestGroupName(testGroupName);
                }
                
                // Any positive TEST_RESULT counts as a pass; zero or a negative value counts as a
                // failure.
                if(res.getInt("TEST_RESULT") > 0) {
                    result.setWasSuccessful(true);              
                }
                else {
                    result.setWasSuccessful(false);
                }
                Clob clob = res.getClob("TEST_RESULT_DETAILS");
                if(clob != null) {
                    int offset = 1;
                    // getSubString takes a 1-based start and a length. Start 1 with length 1001
                    // reads at most the first 1001 characters.
                    result.setTestDetails(clob.getSubString(offset, offset + 1000));                    
                }
                else {
                    result.setTestDetails("");
                }
				records.add(result);
            }
			
	}
	catch (Exception se) {
		System.out.println("Statement was " + sqlStmt);
		se.printStackTrace();
		throw new SQLException(String.valueOf(se), se);
	} finally {
          if (res != null) res.close();
		  if (stmt != null) stmt.close();
	}		
	
	// With no rows, buildKey is still "", so the empty list is registered under "" rather than
	// under build.
	addBuildResultDetailsList(buildKey, records);
		
    return (records);
	}	
	
	
	
	
	/**
     * Retrieves the failed tests of the given build for the given step numbers, keyed by build
     */ 
    public static SortedMap retrieveFailuresByStep(String build, String[] stepNumbers) throws SQLException {
        SortedMap builds = new TreeMap();
        PreparedStatement stmt = null;
        ResultSet res = null;		
        String buildKey="";
        String sqlStmt = null;
        
        // rejects a build that is not a number
        Integer.parseInt(build);
       
		StringBuffer sb = new StringBuffer();
        // This produces one placeholder per step, e.g. three steps give "?,?,?". The build number
        // is then bound at index 4.
        if(stepNumbers.length == 1) {
			sb.append("?");
        }
        else {
            for(int i=0; i< stepNumbers.length; i++){
			    sb.append("?");
			
			
				if(i + 1 < stepNumbers.length) {
					sb.append(",");
				}
		    }
        }  
        
        try {
 
			Connection conn =  BuildAutomationJdbc.getInstance().getConnection();
			
			 sqlStmt = "SELECT * FROM TaTestResults where "
				+ "STEP_NUMBER" 
				  + " in ("
				+ sb
				+ ") AND "				
				+ "BUILD_NUMBER" 
				+ " = ?"
				+ " AND "				
				+ "TEST_RESULT" 
				+ " = "
				+ "0"				
				+ " ORDER BY "		
				+ "STEP_NUMBER";	
				
			stmt = conn.prepareStatement(sqlStmt);
			for (int j = 0; j < stepNumbers.length; j++) {
				stmt.setString(j + 1, stepNumbers[j]);
			}
			// The build parameter comes after all the step placeholders, matching their order in
			// the SQL text.
			stmt.setString(stepNumbers.length + 1, build);

			res = stmt.executeQuery();
			int i = 0;
			while (res.next())
			{
				BuildResultDetails result = new BuildResultDetails();

				buildKey = String.valueOf(res.getInt("BUILD_NUMBER"));
				result.setBuildNo(res.getString("BUILD_NUMBER"));
				result.setStepNo(res.getInt("STEP_NUMBER"));
				result.setApplicationName(res.getString("APPLICATION"));				
				result.setSuiteName(res.getString("TEST_SUITE"));
				result.setTest(res.getString("TEST_CASE"));
				result.setDeployment(res.getString("DEPLOYMENT"));
				result.setLockpol(res.getString("LOCKING_POLICY"));
				result.setDB(res.getString("DATABASE"));
                long runtime = (long) res.getInt("RUN_TIME");
                result.setRuntime(runtime);
                
                if(null != stepToGroupsMap) {
					long stepLong = res.getLong("STEP_NUMBER");
					String testGroupName = (String)stepToGroupsMap.get(Long.toString(stepLong));
					result.setTestGroupName(testGroupName);
                }

				if(res.getInt("TEST_RESULT") > 0) {
					result.setWasSuccessful(true);              
				}
				else {
					result.setWasSuccessful(false);
				}
				Clob clob = res.getClob("TEST_RESULT_DETAILS");
                if(clob != null) {
                    int offset = 1;
                    result.setTestDetails(clob.getSubString(offset, offset + 1000));                    
                }
                else {
                    result.setTestDetails("");
                }	
                
				NightlyBuild nb = null;
				if(builds.containsKey(buildKey)) {
					nb = (NightlyBuild)builds.get(buildKey);
				}
				else {
					// The cached NightlyBuild for that build is kept; this instance, which holds
					// failures only, is not left in the cache.
					Object cached = nightlyBuildCache.get(buildKey);
					nb = new NightlyBuild(buildKey);
					if (cached != null) nightlyBuildCache.put(buildKey, cached);
					else nightlyBuildCache.remove(buildKey);
					builds.put(buildKey, nb);
				}
				nb.addBuildResultDetails(result);
				
			}
			
		}
		catch (Exception se) {
			se.printStackTrace();
			// On error, the exception is passed on to the caller.
			throw new SQLException(String.valueOf(se), se);
		} finally {
			 if (res != null) res.close();
			  if (stmt != null) stmt.close();
		}
        return builds; 		
    }	

    /**
     * Retrieves the records of at most noOfBuilds builds up to the given build, keyed by build
     */ 
    public static Map retrieveBuildRecordForBuilds(String build, int noOfBuilds) throws SQLException {
        SortedMap builds = new TreeMap();
        Statement stmt = null;
        ResultSet res = null;		
        String buildKey="";
        String sqlStmt = null;
        
        int buildAsInt = Integer.parseInt(build);
        // The lower bound is exclusive and leaves two builds of slack. For example, build 100 with
        // noOfBuilds 5 gives base 93, which selects builds 94 to 100.
        int basebuild = buildAsInt - (noOfBuilds + 2);
        String baseBuildAsString = String.valueOf(basebuild);
        
        try {
            Connection conn =  BuildAutomationJdbc.getInstance().getConnection();
            stmt = conn.createStatement();
			
			 sqlStmt = "SELECT * FROM TaTestResults where "
				+ "BUILD_NUMBER" 
				+ " > '" 
				+  baseBuildAsString + "'"
				+ " AND "				
				+ "BUILD_NUMBER" 
				+ " <= "
				+ "'" +  build + "'"				
				+ " ORDER BY "		
				+ "BUILD_NUMBER";	
				

			res = stmt.executeQuery(sqlStmt);
			int i = 0;
			while (res.next())
			{
				BuildResultDetails result = new BuildResultDetails();

				// The key here is the raw column string, unlike the int-normalised keys in the
				// other loaders.
				buildKey = res.getString("BUILD_NUMBER");
				result.setBuildNo(res.getString("BUILD_NUMBER"));
				result.setStepNo(res.getInt("STEP_NUMBER"));
				result.setApplicationName(res.getString("APPLICATION"));
				result.setSuiteName(res.getString("TEST_SUITE"));
				result.setTest(res.getString("TEST_CASE"));
				result.setDeployment(res.getString("DEPLOYMENT"));
				result.setLockpol(res.getString("LOCKING_POLICY"));
				result.setDB(res.getString("DATABASE"));
                long runtime = (long) res.getInt("RUN_TIME");
                result.setRuntime(runtime);				

                if(null != stepToGroupsMap) {
					long stepLong = res.getLong("STEP_NUMBER");
					String testGroupName = (String)stepToGroupsMap.get(Long.toString(stepLong));
					result.setTestGroupName(testGroupName);
                }

				if(res.getInt("TEST_RESULT") > 0) {
					result.setWasSuccessful(true);              
				}
				else {
					result.setWasSuccessful(false);
				}
				Clob clob = res.getClob("TEST_RESULT_DETAILS");
                if(clob != null) {
                    int offset = 1;
                    result.setTestDetails(clob.getSubString(offset, offset + 1000));                    
                }
                else {
                    result.setTestDetails("");
                }	
                
				NightlyBuild nb = null;
				if(builds.containsKey(buildKey)) {
					nb = (NightlyBuild)builds.get(buildKey);
				}
				else {
					nb = new NightlyBuild(buildKey);
					builds.put(buildKey, nb);
				}
				nb.addBuildResultDetails(result);
				
			}
			
		}
		catch (Exception se) {
			System.out.println("Statement was " + sqlStmt);
			se.printStackTrace();
			throw new SQLException(String.valueOf(se), se);
		} finally {
			 if (res != null) res.close();
			  if (stmt != null) stmt.close();
		}

		// keep only the oldest noOfBuilds builds
		while(builds.size() > noOfBuilds) {
			// The TreeMap orders its String keys lexicographically, so lastKey is the greatest
			// string, not necessarily the largest number; the numerically largest key is removed.
			Object key = builds.lastKey();
			for (Iterator it = builds.keySet().iterator(); it.hasNext();) {
				Object k = it.next();
				if (Long.parseLong(((String) k).trim()) > Long.parseLong(((String) key).trim())) key = k;
			}
			builds.remove(key);
		}
        
        return builds;
    }
}
