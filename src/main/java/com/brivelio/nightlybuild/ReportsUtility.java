package com.brivelio.nightlybuild;

import java.sql.SQLException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ReportsUtility {

    private static Logger logger = Logger.getLogger(ReportsUtility.class);


    /**
     * Returns the known failures that pass in the given build. The map key is the
     * assignee and the test name separated by a comma; the value lists the step numbers
     */
    public static SortedMap getFixedFailures(String build) {
 
        // The failure properties must be loaded before the two maps below are read from
        // FailuresContext.
        FailuresContext.initFailureProperties();

         SortedMap testCaseToStepMap = FailuresContext.mapTestCaseToStep();   
         SortedMap testCaseToAssignedToMap = FailuresContext.getAssignToFailuresMap();
         SortedMap removeFailuresMap = new TreeMap();
         List buildResultDetails = null;
         String assignedTo = null;

        try {
            // On SQLException the list stays null. The loop then does nothing and an empty map is
            // returned.
            buildResultDetails = NightlyBuild.getAllRecordsForBuild(build);
        } catch (SQLException e) {
            logger.error("Could not retrieve all records for build " + build + " from database", e);
        }

        for (int i = 0; buildResultDetails != null && i < buildResultDetails.size(); i++) {
            BuildResultDetails brd = (BuildResultDetails) buildResultDetails.get(i);

            boolean pass = brd.wasSuccessful();
            String test = brd.getTest();
            String step = String.valueOf(brd.getStepNo());

            if(testCaseToAssignedToMap.containsKey(test)) {
                // assignedTo is not reset per record, so a test absent from the map takes the
                // previous assignee, or null before any match.
                assignedTo = String.valueOf(testCaseToAssignedToMap.get(test));
            }

            // A passing test whose test name and step appear in the testCaseToStepMap
            // was recorded as a failure at that step, so it can be removed from the
            // failure list

            if (pass && testCaseToStepMap.containsKey(test + step)) {
               String failureMapKey = assignedTo + "," + test;
                if (removeFailuresMap.containsKey(failureMapKey)) {
                    StringBuffer sb = (StringBuffer) removeFailuresMap.get(failureMapKey);
                    // Steps for the same assignee and test are joined in record order, e.g. "3, 5,
                    // 7".
                    sb.append(", " + step);
                } else {
                	StringBuffer sb = new StringBuffer();
                	sb.append(step);                	
                    removeFailuresMap.put(failureMapKey, sb);
                }
            }
        }
        return removeFailuresMap;
    }


}
