/*
 * Loads known test failures from an issue database into static, process-wide maps and answers
 * lookups against them. initFailureProperties runs the query built by JiraBuildAutomationJdbc and
 * splits each row's comma-separated test names and steps. Through addToKnownFailures it stores one
 * knownFailures entry per test and step, keyed "test step", and it also records each test's
 * assignee and issue key. Rows whose ISSUESTATUS equals STATUS_CLOSED and RESOLUTION equals
 * RESOLUTION_WONTFIX are marked on hold by an "OH_" prefix on the test name. getFailuresOnhold and
 * getFailuresAId regroup knownFailures by that prefix for containsOnHoldFailure and
 * mapTestCaseToStep, and no method here removes entries.
 */
package com.brivelio.nightlybuild;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class FailuresContext {
    private static final String ASSIGNEE = "ASSIGNEE";

    private static final String STEPS = "STEPS";

    private static final String ISSUESTATUS = "ISSUESTATUS";

    private static final String RESOLUTION = "RESOLUTION";

    /**
     * Compared as text with the ISSUESTATUS and RESOLUTION columns, which are read with getString;
     * a row is treated as on hold only when both match.
     */
    private static final String STATUS_CLOSED = "6";

    private static final String RESOLUTION_WONTFIX = "8";

    private static final String TESTS = "TESTS";

    //hold the state of all known failures and the failing steps
    private static Map knownFailures = new HashMap();

    //hold the state of all assigned failures and who they are assigned to
    private static SortedMap testToNameMap = new TreeMap();

    //hold the state of all known failures and their JIRA tickets
    private static SortedMap testToJiraIssueMap = new TreeMap();

    /**
     * Returns the shared map itself rather than a copy, keyed by test name with "OH_" kept for
     * on-hold tests, so a caller's changes alter what later callers see.
     */
    static SortedMap getAssignToFailuresMap() {
        return testToNameMap;
    }

    //combines the knownFailures map with their relevant Test cases
    static SortedMap mapTestCaseToStep() {
        // Reads only the failures without the "OH_" prefix and flattens them into one entry per
        // test and step, keyed by the test name joined to the trimmed step with no separator; for
        // example "Foo" with steps "3, 5" yields "Foo3" to "3" and "Foo5" to " 5", the value
        // keeping the space left by the comma split.
        SortedMap testCaseToStepMap = new TreeMap();
        SortedMap knownFailures = new TreeMap();

        knownFailures = getFailuresAId();

        Iterator keyIt = knownFailures.keySet().iterator();
        while (keyIt.hasNext()) {
            String key = keyIt.next().toString();
            String failureStep = knownFailures.get(key).toString();
            StringTokenizer st = new StringTokenizer(failureStep, ",");
            if (key.indexOf("OH_") == 0) {key = key.substring(3);}

            String testKey = null;
            String stepValue = null;
            while (st.hasMoreTokens()) {
                testKey = key;
                stepValue = st.nextToken();
                testKey = testKey.concat(stepValue.trim());
                testCaseToStepMap.put(testKey, stepValue);
            }
        }
        return testCaseToStepMap;
    }

    public static void addToKnownFailures(String key, String value) {
        // Only a "TF_" found after the first character triggers the cut, which removes that
        // "TF_" and keeps the rest; a key starting with "TF_" is kept whole.
        int prefix = key.indexOf("TF_");
        if (prefix > 0) {
            key = key.substring(0, prefix) + key.substring(prefix + 3, key.length());
        }
        // Each step gets its own entry, so "SuiteTF_Login" with "2, 4" stores "SuiteLogin 2" to 2
        // and "SuiteLogin 4" to 4; a repeated step replaces the same entry, and a non-numeric step
        // throws NumberFormatException before any entry for this call is stored.
        int[] antSteps = parseOutAntSteps(value);
        for (int i = 0; i < antSteps.length; i++) {
            knownFailures.put(key + " " + antSteps[i], new Integer(antSteps[i]));
        }
    }

    /**
     * Expects the full stored key: the test name and step separated by one space, with the "OH_"
     * prefix for on-hold failures.
     */
    public static boolean containsFailure(String failure) {
        return knownFailures.containsKey(failure);
    }

    public static Map getKnownFailues() {
        return knownFailures;
    }

    public static void mapTestToName(String testCaseName, String assignedTo) {
        testToNameMap.put(testCaseName, assignedTo);
    }

    public static void mapTestToJiraIssue(String testCaseName, String pkey) {
        testToJiraIssueMap.put(testCaseName, pkey);
    }

    /*returns the failures relating to OnHold JIRA tickets*/
    public static SortedMap getFailuresOnhold() {
        // Strips "OH_" and takes the text up to the first space as the test name, appending each
        // step to that test's StringBuffer with ", " between; knownFailures is a HashMap, so
        // "OH_Foo 3" and "OH_Foo 5" may give "Foo" to "3, 5" or to "5, 3".
        SortedMap onHoldMap = new TreeMap();
        Iterator it = knownFailures.keySet().iterator();
        while (it.hasNext()) {
            String nextKey = it.next().toString();

            if (nextKey.indexOf("OH_") == 0) {
                int spaceIndex = nextKey.indexOf(" ");
                String test = nextKey.substring(3, spaceIndex);

                StringBuffer sb = null;
                String step = knownFailures.get(nextKey).toString();
                if (onHoldMap.containsKey(test)) {
                    sb = (StringBuffer) onHoldMap.get(test);
                    sb.append(", " + step);
                }
                else {
                    sb = new StringBuffer();
                    sb.append(step);
                }
                onHoldMap.put(test, sb);
            }
        }
        return onHoldMap;
    }
    /*returns the known failures that are not OnHold*/
    public static SortedMap getFailuresAId() {
        SortedMap aiMap = new TreeMap();
        Iterator it = knownFailures.keySet().iterator();
        while (it.hasNext()) {
            String nextKey = it.next().toString();

            if (nextKey.indexOf("OH_") != 0) {
                int spaceIndex = nextKey.indexOf(" ");
                String test = nextKey.substring(0, spaceIndex);

                StringBuffer sb = null;
                String step = knownFailures.get(nextKey).toString();
                if (aiMap.containsKey(test)) {
                    sb = (StringBuffer) aiMap.get(test);
                    sb.append(", " + step);
                }
                else {
                    sb = new StringBuffer();
                    sb.append(step);
                }
                aiMap.put(test, sb);
            }
        }
        return aiMap;
    }

    private static int[] parseOutAntSteps(String value) {
        String antSteps = value;
        StringTokenizer st = new StringTokenizer(antSteps, ",");
        // StringTokenizer skips empty tokens, so "2,,4" gives a two-element array and an empty
        // string gives an empty one.
        int[] steps = new int[st.countTokens()];
        int i = -1;
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            i++;
            steps[i] = Integer.parseInt(nextToken.trim());
        }
        return steps;
    }

    public static void initFailureProperties() {
        JiraBuildAutomationJdbc jiraJDBC = JiraBuildAutomationJdbc.getInstance();
        Connection conn = jiraJDBC.getConnection();

        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(jiraJDBC.getSQL());

            while (rs.next()) {
                String steps = rs.getString(STEPS);
                String assignee = rs.getString(ASSIGNEE);
                String test = rs.getString(TESTS);
                String jiraIssue = rs.getString("pkey");

                System.out.println("checking JIRA issue:" + jiraIssue);

                List testsList = getListOfTests(test);

                // The query returns only open issues or issues with these closed status and
                // resolution values, so a row failing this test is stored as an active failure
                // below.
                if (rs.getString(ISSUESTATUS).equals(STATUS_CLOSED) &&
                    rs.getString(RESOLUTION).equals(RESOLUTION_WONTFIX)) {

                    for (int i = 0; i < testsList.size(); i++) {
                        // The assignee map receives the "OH_" name, while the issue-key map is
                        // keyed by the bare test name that getJiraIssue is looked up with.
                        test = "OH_" + testsList.get(i);
                        addToKnownFailures(test, steps);
                        mapTestToName(test, assignee);
                        mapTestToJiraIssue((String)testsList.get(i), jiraIssue);
                    }

                    // Skipping the loop below keeps an on-hold test from also being stored as an
                    // active failure by the same row.
                    continue;
                }

                for (int i = 0; i < testsList.size(); i++) {
                    addToKnownFailures((String)testsList.get(i), steps);
                    mapTestToName((String)testsList.get(i), assignee);
                    mapTestToJiraIssue((String)testsList.get(i), jiraIssue);
                }

            }
            rs.close();
            // Closing the shared connection makes the next getConnection call open a fresh one,
            // since it checks isClosed.
            conn.close();
        } catch (SQLException e) {
             e.printStackTrace();
        }
    }

    private static List getListOfTests(String test) {
        List list = new ArrayList();
        StringTokenizer st = new StringTokenizer(test, ",");
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            list.add(nextToken.trim());
       }
       return list;
    }

    public static String getJiraIssue(String testName){
        // Takes the bare test name, without "OH_"; an unknown name gives null.
        return (String)testToJiraIssueMap.get(testName);
    }

    public static boolean containsOnHoldFailure(String checkKey) {

        SortedMap failureOnHoldMap = new TreeMap();
        failureOnHoldMap = getFailuresOnhold();
        // checkKey must hold a space between a test name given without "OH_" and the step, or
        // substring throws StringIndexOutOfBoundsException; the on-hold map is rebuilt on every
        // call, and "Foo 5" against "Foo" to "3, 5" returns true.
        int space = checkKey.indexOf(" ");
        String testCase = checkKey.substring(0,space);
        String step = checkKey.substring(space+1,checkKey.length());

          if (failureOnHoldMap.containsKey(testCase)){
            StringBuffer stepsSb = (StringBuffer) failureOnHoldMap.get(testCase);
            // Each joined step is compared whole, so step "1" does not match a list "12, 3".
            StringTokenizer stepsSt = new StringTokenizer(stepsSb.toString(), ",");
            while (stepsSt.hasMoreTokens()) {
              if (stepsSt.nextToken().trim().equals(step.trim())) {
                return true;
              }
            }
          }
        return false;
    }

}
