/*
 * Collects one build step's outcome through its setters and records it with execute, which copies
 * the values into a BuildResultDetails and passes it to
 * BuildAutomationJdbc.getInstance().logResults. Fields default to "unknown", and the lock,
 * database, deployment and resource-usage values are always sent as "none" or zero.
 */
package com.brivelio.nightlybuild;

import java.util.SortedMap;

import org.apache.tools.ant.BuildException;

public class LogBuildStep
{

    private String buildnumber = "unknown";
    private String stepnumber = "unknown";
    private String suite = "unknown";
    private String test = "unknown";
    private int pass = 1;
    private String testdetails = "";
    private String stepName = "unknown";
    /**
     * Set only by findStepName and not read by execute, which reports stepName; a looked-up name
     * reaches the log only if it is passed to setStepName.
     */
    String stepAppName = "unknown";

    private long targetTime = 0L;

    public void execute()
            throws BuildException
    {
        try
        {
	    BuildResultDetails results = new BuildResultDetails();

	    // log result details
	    results.setBuildNo(getBuild());
	    results.setStepNo(getStep());
	    results.setTest(test);
	    results.setSuiteName(getSuite());
	    results.setApplicationName(getStepName());
	    results.setLockpol("none");
	    results.setDB("none");
	    results.setDeployment("none");
	    results.setTime(getTargetTime());

	    // pass 1 marks success, 2 a failure without details, and any other value a failure that
	    // carries testdetails.
	    if (pass==1){
		results.setWasSuccessful(true);
	    }else if (pass==2){
		results.setWasSuccessful(false);
	    }else{
		results.setWasSuccessful(false);
		results.setTestDetails(getTestDeatils());
	    }
	    results.setSQLStatements(0);
	    results.setConnUsage(0L);
	    results.setConnMax(0);
	    results.setNumObjects(0L);
	    results.setNumIOReads(0);
	    results.setNumIOWrites(0);
	    results.setSizeIORead(0L);
	    results.setSizeIOWritten(0L);
	    BuildAutomationJdbc.getInstance().logResults(results);
	}
        catch (Throwable t)
        {

            // Any failure, including a bad step number or an error while logging, is printed here
            // and not rethrown, so execute returns normally and the caller sees no BuildException.
            t.printStackTrace();

        }

    }


    /* GETTERS */

    public String getBuild()
            throws Exception
    {
        // The fields start as "unknown", so these checks fail only after a setter was given null.
        if (buildnumber != null)
        {
            return buildnumber;
        }
        throw new Exception("Missing Build number");
    }

    public int getStep()
            throws Exception
    {
        if (stepnumber != null)
        {
            // The step number is parsed from text, so "12" gives 12, while the default "unknown"
            // throws NumberFormatException, which execute catches before anything is logged.
            return new Integer(stepnumber).intValue();
        }
        throw new Exception("Missing Step number");
    }

    public String getSuite()
            throws Exception
    {
        if (suite != null)
        {
            return suite;
        }
        throw new Exception("Missing Suite Name");
    }

    public String getTest()
            throws Exception
            {
        if (test != null)
        {
            return test;
        }
        throw new Exception("Missing test Name");
            }

    public int getPass(){
	return pass;
    }

    public String getTestDeatils(){
	return testdetails;
    }

    public long getTargetTime()
    {
        return this.targetTime;
    }

    public String getStepNumber()
    {
        return this.stepnumber;
    }

    public String getStepName()
    {
        return this.stepName;
    }

    /* SETTERS */
    public void setTargetTime(long time)
    {
        this.targetTime = time;
    }

    public void setBuildnumber(String buildnumber) {
	this.buildnumber = buildnumber;
    }

    public void setStepnumber(String stepnumber) {
	this.stepnumber = stepnumber;
    }

    public void setSuite(String suite) {
	this.suite = suite;
    }

    public void setTest(String test) {
	this.test = test;
    }

    public void setPass(int pass) {
	this.pass = pass;
    }

    public void setTestDeatils(String testdetails) {
	this.testdetails = testdetails;
    }

    /**
     * Looks the name up by the step number text and keeps the previous stepAppName, initially
     * "unknown", when the map has no such key.
     */
    public String findStepName(SortedMap stepNameMap){
	stepNameMap.keySet().iterator();
	if (stepNameMap.containsKey(this.getStepNumber())){
	    stepAppName = (String)stepNameMap.get(this.getStepNumber());
	}
	return stepAppName;
    }

    /**
     * Sets stepName, the value execute reports, despite the parameter's name.
     */
    public void setStepName(String stepAppName) {
	this.stepName = stepAppName;
    }
}
