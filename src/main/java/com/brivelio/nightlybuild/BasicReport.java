/*
 * Ant task that compares the recorded test results of two builds and writes an HTML comparison
 * report, plus one failures page per build. execute reads both build attributes, initialise opens
 * BasicReport.html and ReportErrors.txt in the working directory and creates one QueryHelper per
 * build, and generateReport then drives the work. build is the build under test and compareTo the
 * base build it is measured against. FindDifferences and diff_test_cases run before the summary
 * table is built, because they fill the shared status lists (new fixes, new failures, existing
 * failures, steps with missing cases, passed steps, steps not run) that the summary reads.
 * Exceptions raised while the report is generated are caught and written to the error stream.
 */
package com.brivelio.nightlybuild;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant sets the build and compareTo attributes through setBuild and setCompareTo, matching each
 * setter by the attribute name, and then calls execute.
 */
public class BasicReport extends Task {

    /**
     * Goes into the HTML <title>, followed by both build numbers.
     */
    private String title = "Build comparison Report";

    /**
     * Build number of the build under test; getBuild refuses to return it while it is null.
     */
    private String build = null;

    /**
     * Build number of the base build; getCompareTo refuses to return it while it is null.
     */
    private String compareTo = null;

    /**
     * Created by initialise for build; FindDifferences and generateReport read step lists and
     * per-step results through it.
     */
    private QueryHelper querybuild1 = null;

    /**
     * Created by initialise for compareTo; used the same way as querybuild1.
     */
    private QueryHelper querybuild2 = null;

    FileOutputStream reportOut = null;

    FileOutputStream reportErr = null;

    /**
     * Autoflushing stream over BasicReport.html, so each printMessage call reaches the file at
     * once.
     */
    protected PrintStream out = null;

    /**
     * getFailures reassigns this on each call, so after generateReport it refers to the compareTo
     * failures page.
     */
    protected PrintStream out_Build1_failures = null;

    protected PrintStream out_Build2_failures = null;

    /**
     * Error log over ReportErrors.txt, without autoflush; it stays null until initialise has
     * opened it.
     */
    protected PrintStream err = null;

    static final String LS = System.getProperty("line.separator");

    /**
     * Steps with a case that passed in build but failed in compareTo. The four status lists and
     * steps_Compared_and_pass hold step numbers as strings (step + ""), while QueryHelper step
     * lists hold Integers, so every contains check converts with + "" first. Each step is added at
     * most once.
     */
    private List newFix = new ArrayList();

    /**
     * Steps with a case that failed in build but passed in compareTo.
     */
    private List newFailures = new ArrayList();

    /**
     * Steps with a case that failed in both builds.
     */
    private List oldFailures = new ArrayList();

    /**
     * Steps of build that appear in none of the four status lists; the summary table skips them.
     */
    private List steps_Compared_and_pass = new ArrayList();

    /**
     * Integer steps that compareTo ran and build did not; FindDifferences replaces this list as a
     * whole.
     */
    private List stepsNotRun = new ArrayList();

    /**
     * Steps with a case recorded in build whose suite.test key is absent from compareTo's results
     * for that step.
     */
    private List stepsWithTestCasesNotRun = new ArrayList();

    /**
     * Image markup used in summary cells and case table headings; the paths are relative to the
     * report's directory.
     */
    private String new_Fail_Step = "<IMG src=\".\\images\\new_fail.gif\" width=\"32\" height=\"32\" border=\"0\" align=\"left\">";

    private String still_Fail_Step = "<IMG src=\".\\images\\still_failing.gif\" width=\"32\" height=\"32\" border=\"0\" align=\"left\">";

    private String pass_Step = "<IMG src=\".\\images\\pass.gif\" width=\"32\" height=\"32\" border=\"0\" align=\"left\">";

    private String new_Fix_Step = "<IMG src=\".\\images\\new_pass.gif\" width=\"32\" height=\"32\" border=\"0\" align=\"left\">";

    private String ghost_step = "<IMG src=\".\\images\\ghost_step.gif\" width=\"32\" height=\"32\" border=\"0\" align=\"left\">";

    /**
     * Each FileOutputStream(String) truncates an existing file, so every run overwrites the
     * previous report and error log.
     */
    public void initialise(String build1, String build2) {
        try {            
            /* ********************************************
             * The following streams are used whilst 
             * processing and debugging
             * *******************************************/
            reportOut = new FileOutputStream("BasicReport.html");
            // The streams are opened before the QueryHelpers, so a failure while creating the
            // helpers can still be logged to err.
            reportErr = new FileOutputStream("ReportErrors.txt");
            out = new PrintStream(reportOut, true);
            err = new PrintStream(reportErr, false);
                   
            querybuild1 = createQueryHelper(build1);
            querybuild2 = createQueryHelper(build2);
        } catch (Throwable t) {
            printMessage(t.getMessage(), err);
            t.printStackTrace();
        }
    }
    
    /**
     * Java evaluates both getter arguments before initialise is entered, so the attribute checks
     * run before any stream is opened.
     */
    public void execute() throws BuildException {
        try {            
            initialise(getBuild(),getCompareTo());            
            generateReport();
        } catch (Throwable t) {
            printMessage(t.getMessage(), err);
            t.printStackTrace();
        }
    }

    /**
     * generateReport calls this several times for headings, and each call repeats the null check.
     */
    public String getBuild() throws Exception {
        if (build != null)
            return build;
        else {
            //exception here as no base build has been supplied
            Exception e = new Exception("Missing Build1");
            printMessage("Missing Build1", err);
            throw e;
        }
    }

    public String getCompareTo() throws Exception {
        if (compareTo != null)
            return compareTo;
        else{
            //exception here as no build to compare has been supplied
            Exception e = new Exception("Missing Build2");
            printMessage("Missing Build2", err);
            throw e;
        }
    }
    
    public void setBuild(String build1) {
        this.build = build1;
    }

    public void setCompareTo(String build2) {
        this.compareTo = build2;
    }
    
    /*****************************************
     * The printMessage is the method used to 
     * actually write each line of the report 
     * to the given stream.
     * ***************************************/
    protected void printMessage(String message, PrintStream stream) {
        stream.println(message);
    }
    
    /**
     * Builds the main report in the order header, summary, differences, footer, then writes one
     * failures page per build.
     */
    public void generateReport() {
        try {
            // The copies are taken first because FindDifferences sorts its arguments in place and
            // removes matched steps from the second list; steps_build1 therefore keeps QueryHelper
            // order for the summary table.
            ArrayList steps_recorded_build1 = new ArrayList(querybuild1.getAllSteps());
            ArrayList steps_recorded_build2 = new ArrayList(querybuild2.getAllSteps());
            ArrayList steps_build1 = new ArrayList(steps_recorded_build1);
            ArrayList steps_build2 = new ArrayList(steps_recorded_build2);

            // The header is written at once, but the rest is collected in header_Sb so the summary
            // lands above the differences even though the differences are computed first.
            printMessage(createHeader(), out);
            StringBuffer header_Sb = new StringBuffer();
            StringBuffer difference_Sb = new StringBuffer();
            // Must run before the summary loop below, which reads the status lists this call
            // fills.
            difference_Sb.append(FindDifferences(steps_recorded_build1, steps_recorded_build2));

            header_Sb.append("<center> " + LS);
            header_Sb.append("<h4 id=\"top\"> "+ LS);
            header_Sb.append("<font size=4 color=\"#000080\">Comparing build : "+ getBuild() +" to build "+ getCompareTo() +"</font> "+ LS);
            header_Sb.append("<br> "+ LS);
            header_Sb.append("<HR SIZE=4 WIDTH=\"10%\">");
            header_Sb.append("</h4> "+ LS);
            header_Sb.append("<p> "+ LS);            
            header_Sb.append("<TABLE BORDER=1 WIDTH=450>"+ LS);            
            header_Sb.append("<TR><TH COLSPAN=10>"+ LS);
            header_Sb.append("    <A NAME=\"TT\">Build Summary</A>"+ LS);
            header_Sb.append("    <TT> Completed steps</TT>"+ LS);
            header_Sb.append("</TH></TR>"+ LS);
            header_Sb.append("<TR><TH COLSPAN=5>"+ LS);
            // The count covers every step recorded for build, including those that passed.
            header_Sb.append("    <font size=2 face=verdana color=\"#000080\">"+ getBuild() +" completed "+ steps_build1.size() + " steps</font>"+ LS);
            header_Sb.append("</TH></TR>"+ LS);
            // Column order matches the four checks in the loop: ghost image, new failure, new fix,
            // still failing, then the step link.
            header_Sb.append("<TR><TD><B>Not Run</B><TD><B>NEW BUG</B><TD><B>FIX</B><TD><B>OutStanding BUG</B><TD><B>Step Number</B>"+ LS);
            int index=0;
            StringBuffer successType = new StringBuffer();
            
            // Example: if step 7 is in newFailures and oldFailures only, its row gets "-", the
            // new-fail image, "-", the still-failing image, then a link to #7. A step can show
            // several markers at once.
            for (int i = 0; i < steps_build1.size(); i++) {
                Integer intStep = (Integer) steps_build1.get(i);
                String containsStr = intStep+"";
                if(!steps_Compared_and_pass.contains(containsStr)){
                    header_Sb.append("<TR>"+ LS);
                    index = i;                    
                    
                    if(stepsWithTestCasesNotRun.contains(containsStr))
                        successType.append("<TD> "+ ghost_step +"</TD>");
                    else
                        successType.append("<TD>-</TD>");
                    
                    if(newFailures.contains(containsStr))
                        successType.append("<TD> "+ new_Fail_Step +"</TD>");
                    else
                        successType.append("<TD>-</TD>");
                    
                    if(newFix.contains(containsStr))
                        successType.append("<TD> "+ new_Fix_Step +"</TD>");
                    else
                        successType.append("<TD>-</TD>");
                    
                    if(oldFailures.contains(containsStr))
                        successType.append("<TD> "+ still_Fail_Step +"</TD>");
                    else
                        successType.append("<TD>-</TD>");
                    
                    // The link targets the h4 id that FindDifferences writes for the step. A step
                    // only gets a row when diff_test_cases flagged it, and each flag is written
                    // together with output for that step, so the step's section exists.
                    header_Sb.append(successType.toString() +LS + " <TD><A color=\"#00ccff\" href=\"#"+ steps_build1.get(i) +"\"><font size=2 face=verdana>"+ steps_build1.get(i) +"</font><A></TD>"+ LS);
                    header_Sb.append(LS);
                    // Fresh buffer per row, so markers from one step do not carry into the next.
                    successType = new StringBuffer();
                }            
            }
            
            header_Sb.append("</TABLE>"+ LS);            
            header_Sb.append("</center> "+ LS);
            
            // stepsNotRun holds the steps compareTo ran and build did not, as left by
            // FindDifferences.
            if(stepsNotRun.size()>0){
                header_Sb.append("<center> "+ LS);
                header_Sb.append("<h4> "+ LS);
                header_Sb.append("<font size=3 color=\"#000080\">NEW Build "+ getBuild() +" did not run the following Steps</font> "+ LS);            
                header_Sb.append("<br> "+ LS);
                header_Sb.append("<HR SIZE=4 WIDTH=\"50%\">");
                header_Sb.append("</h4> "+ LS);
                header_Sb.append("<p> "+ LS); 
                header_Sb.append("</center> "+ LS);
                header_Sb.append("<UL>");
                header_Sb.append("    <LI><font size=4>"+ getBuild() +" did not run the following build steps</font>");
                header_Sb.append("    <UL>");
                for (int i = 0; i < stepsNotRun.size(); i++){
                    Integer step = (Integer)stepsNotRun.get(i);
                    // The description is the Ant project property whose name is the step number.
                    String description = getPropertyValue(step.toString());
                    header_Sb.append("    <LI><font size=4> "+ step +" - "+ description +"</font>");
                }
                header_Sb.append("    </UL>");
                header_Sb.append("</UL>");
            }
            
            header_Sb.append("<center> "+ LS);
            header_Sb.append("<HR SIZE=4  color=\"#FF0000\" WIDTH=\"100%\">");
            header_Sb.append("<h2> "+ LS);
            header_Sb.append("<font size=4 color=\"#FF0000\">Differences between steps run in BOTH "+ getBuild() +" and in "+ getCompareTo() +"</font> "+ LS);
            header_Sb.append("</h2> "+ LS);
            header_Sb.append("</center> "+ LS);
            printMessage(header_Sb.toString(), out);

            printMessage(difference_Sb.toString(), out);

            printMessage(createFooter(), out);
            
            // Runs after the main report is complete; each call opens its own QueryHelper.
            getFailures(getBuild());
            getFailures(getCompareTo());
            
        } catch (Exception e) {
            // Whatever was already printed to out stays in the file, so a failure here can leave
            // the report without its footer.
            printMessage("REPORT ERROR", err);
            e.printStackTrace(err);
        }

    }

    /**
     * Sorts both lists in place, removes each matched step from stepsBuild2, fills the status
     * lists and returns the HTML of the differences section. Example: build steps [3,1,2] and
     * compareTo steps [2,4,1] sort to [1,2,3] and [1,2,4]; steps 1 and 2 are diffed and removed,
     * leaving [4]; step 3 goes to stepsNotRuninBaseBuild, and stepsNotRun becomes [4].
     */
    private String FindDifferences(List stepsBuild1, List stepsBuild2) {
        StringBuffer sb = new StringBuffer();
        Collections.sort(stepsBuild1);
        Collections.sort(stepsBuild2);
        
        Map result_for_build_step1 = null;
        Map result_for_build_step2 = null;

        ArrayList stepsNotRuninBaseBuild = new ArrayList();

        try {
            for (int i = 0; i < stepsBuild1.size(); i++) {
                Integer step = (Integer) stepsBuild1.get(i);
                if(stepsBuild2.contains(step)){
                    result_for_build_step1 = querybuild1.getResultsForStep(step.toString());
                    result_for_build_step2 = querybuild2.getResultsForStep(step.toString());
                    // Besides returning HTML, this adds the step to newFix, newFailures,
                    // oldFailures or stepsWithTestCasesNotRun as its cases require.
                    String diffs = diff_test_cases(result_for_build_step1,result_for_build_step2);
                    
                    // A step where every case passed in both builds returns no text and gets no
                    // section.
                    if(diffs.length()>0){
                        sb.append("<center> "+ LS);
                        sb.append("<h4 id=\""+ step +"\"> "+ LS);
                        sb.append("<font size=4 color=\"#000080\">"+ step +" :- "+ getPropertyValue(step.toString()) +"</font> "+ LS);
                        sb.append("<br> "+ LS);
                        sb.append("<HR SIZE=4 WIDTH=\"75%\">");
                        sb.append("</h4> "+ LS);
                        sb.append("<p> "+ LS); 
                        sb.append("</center> "+ LS);
                        sb.append("<p><font color=\"#6666cc\">"+ diffs +"</font> "+ LS);
                        sb.append("<br>");
                    }
                    // step is declared Integer, so this calls remove(Object) and drops the entry
                    // by value, not by index; after the loop only compareTo-only steps remain.
                    stepsBuild2.remove(step);
                }
                else {
                    stepsNotRuninBaseBuild.add(step); //This is some new step to test that was not in the base build
                }
            }
            
            /*********************************************
             * run through all main steps to determine which 
             * passed.
             * *******************************************/
            for (int i = 0; i < stepsBuild1.size(); i++) {
                Integer step = (Integer) stepsBuild1.get(i);
                // Needs the first loop to be complete. Steps that only build ran were never
                // diffed, so they also count as passed here.
                if(!(newFix.contains(step+"") ||
                        newFailures.contains(step+"") ||
                        stepsWithTestCasesNotRun.contains(step+"") ||
                        oldFailures.contains(step+"")))
                {
                    printMessage("passed+"+ step +"",err);
                    steps_Compared_and_pass.add(step+"");
                }                    
            }
            
            /******************************************
             * List the steps that were not found in
             * the base build.
             * **************************************/
            if(stepsNotRuninBaseBuild.size()>0){                
                for (int i = 0; i < stepsNotRuninBaseBuild.size(); i++) {
                                    
                    // The heading opens with the first entry and the list closes with the last, so
                    // the block is written once and only when the list is non-empty.
                    if(i==0){
                        sb.append("<HR SIZE=4 WIDTH=\"100%\">");
                        sb.append("<center> "+ LS);
                        sb.append("<h4> "+ LS);
                        sb.append("<font size=3 color=\"#000080\">Base Build "+ getCompareTo() +" did not run the following Steps</font> "+ LS);            
                        sb.append("<br> "+ LS);
                        sb.append("<HR SIZE=4 WIDTH=\"50%\">");
                        sb.append("</h4> "+ LS);
                        sb.append("<p> "+ LS); 
                        sb.append("</center> "+ LS);
                        sb.append("<UL><font size=3>");
                        sb.append("    <LI>"+ getCompareTo() +" did not run the following build steps");
                        sb.append("    <UL>");
                        
                    }
                    Integer step = (Integer)stepsNotRuninBaseBuild.get(i);
                    String description = getPropertyValue(step.toString());
                    sb.append("    <LI> "+ step +" - "+ description);
                    if(i == stepsNotRuninBaseBuild.size() - 1){
                        
                        sb.append("    </UL>");
                        sb.append("</font></UL>");
                    }
                }
                
            }
            /******************************
             * remaining set is the steps which were 
             * run in the base but not the build to test.
             * *******************************/
            if(stepsBuild2.size()>0){
                // Replaced only when steps remain; otherwise the list keeps its earlier value, an
                // empty list on a fresh task.
                stepsNotRun = new ArrayList(stepsBuild2);
            }
        } catch (Exception e) {
            // An exception ends the scan: the HTML built so far is returned and the status lists
            // stay partly filled.
            printMessage("REPORT ERROR", err);
            e.printStackTrace(err);
        }

        return sb.toString();
    }
    
    
    /**
     * Walks build's results for one step, looking each case up in compareTo's map under the
     * suite.test key; cases are visited in the order the map's values() returns them. Cases that
     * compareTo lacks are gathered and listed in one table after the loop.
     */
    private String diff_test_cases(Map step1TestCaseResults, Map step2TestCaseResults) {
        StringBuffer sb = new StringBuffer();
        BuildResultDetails testcase = null;
        BuildResultDetails compareToStep = null;
        ArrayList values = new ArrayList(step1TestCaseResults.values());
        ArrayList casesNotRun = new ArrayList();
        try {
            for (int i = 0; i < values.size(); i++) {
                testcase = (BuildResultDetails) values.get(i);
                // compareTo's map must be keyed by the same suiteName.test form, or every case is
                // counted as not run.
                String key = testcase.getSuiteName() + "." + testcase.getTest();

                if (step2TestCaseResults.containsKey(key)) {
                    compareToStep = (BuildResultDetails) step2TestCaseResults.get(key);

                    boolean step1_success = testcase.wasSuccessful();
                    boolean compareToStep_success = compareToStep.wasSuccessful();

                    // Example: build true and compareTo false is a new fix; build false and
                    // compareTo true is a new failure; both false is an existing failure; both
                    // true writes nothing.
                    if (step1_success != compareToStep_success) {                        
                        String image = "";                        
                        if (step1_success){
                            image = this.new_Fix_Step;
                            if(!newFix.contains(testcase.getStepNo()+"")){
                                newFix.add(testcase.getStepNo()+"");  
                            }
                        }
                        else if(!step1_success){
                            image = this.new_Fail_Step;
                            if(!newFailures.contains(testcase.getStepNo()+""))
                                newFailures.add(testcase.getStepNo()+"");
                        }
                                                

                        sb.append("<center> "+ LS);
                        sb.append("<TABLE BORDER=1 WIDTH=450>"+ LS);            
                        sb.append("<TR><TH COLSPAN=6>"+ LS);
                        sb.append("    <TT><font size=3 color=\"#000080\">"+ image +" Comparing " + testcase.getTest() + "</font></TT>"+ LS);
                        sb.append("</TH></TR>"+ LS);
                        sb.append("<tr><td>Build</td><td>Step</td><td>Success</td><td>Suite</td><td>Test Case</td><td>Test Details</td></tr>");

                        // The build row comes first, then the compareTo row.
                        sb.append(writeHTMLTableRow(testcase));                                               
                        sb.append(writeHTMLTableRow(compareToStep));
                        sb.append("<br>"+ LS);
                        sb.append("</TABLE>"+ LS);            
                        sb.append("<A href=\"#top\">back to top</A>");
                        sb.append("</center> "+ LS);
                    }//PRINT exisitng failures
                    else if(!step1_success){
                        // Both builds failed, so only the build row is shown.
                        if(!oldFailures.contains(testcase.getStepNo()+""))
                            oldFailures.add(testcase.getStepNo()+"");                        
                        sb.append("<center> "+ LS);
                        sb.append("<TABLE BORDER=1 WIDTH=450>"+ LS);            
                        sb.append("<TR><TH COLSPAN=6>"+ LS);
                        sb.append("    <TT><font size=3 color=\"#000080\">"+ still_Fail_Step +" Exisitng Failure " + testcase.getTest() + "</font></TT>"+ LS);
                        sb.append("</TH></TR>"+ LS);
                        sb.append("<tr><td>Build</td><td>Step</td><td>Success</td><td>Suite</td><td>Test Case</td><td>Test Details</td></tr>");
                        sb.append(writeHTMLTableRow(testcase));
                        sb.append("<br>"+ LS);
                        sb.append("</TABLE>"+ LS);            
                        sb.append("<A href=\"#top\">back to top</A>");
                        sb.append("</center> "+ LS);
                    }
                    
                }//else the new case was not run....
                else{
                    // No result under this key in compareTo for the same step.
                    casesNotRun.add(testcase);                    
                }

            }
            
            if(casesNotRun.size()>0){
                sb.append("<center> "+ LS);
                sb.append("<TABLE BORDER=1 WIDTH=100%>"+ LS);            
                sb.append("<TR><TH COLSPAN=6>"+ LS);
                sb.append("    <TT><font size=3 color=\"#000080\">"+ this.ghost_step +" The following cases were not run in " + getCompareTo() + "</font></TT>"+ LS);
                sb.append("</TH></TR>"+ LS);
                sb.append("<tr><td>Build</td><td>Step</td><td>Success</td><td>Suite</td><td>Test Case</td><td>Test Details</td></tr>");
                for(int i = 0; i<casesNotRun.size();i++){
                    testcase = (BuildResultDetails)casesNotRun.get(i);
                    sb.append(writeHTMLTableRow(testcase));
                }
                sb.append("</TABLE>"+ LS);
                sb.append("</center> "+ LS);
                sb.append("<A href=\"#top\">back to top</A>");
                // After the loop testcase is the last entry of casesNotRun, so the step recorded
                // here is that entry's step number.
                if(!stepsWithTestCasesNotRun.contains(testcase.getStepNo()+""))
                    stepsWithTestCasesNotRun.add(testcase.getStepNo()+"");
                
            }

        } catch (Exception e) {
            printMessage("REPORT ERROR", err);
            e.printStackTrace(err);
        }
        return sb.toString();
    }
    
    /**
     * Writes one row whose six cells follow the Build, Step, Success, Suite, Test Case, Test
     * Details headings; a null detail gives an empty cell.
     */
    private String writeHTMLTableRow(BuildResultDetails result){
        StringBuffer sb = new StringBuffer();
        sb.append("<tr VALIGN=TOP><font size=3>");
        sb.append("<th>" + result.getBuildNo() + "</th>");
        sb.append("<th>" + result.getStepNo() + "</th>");
        sb.append("<th>" + result.wasSuccessful() + "</th>");
        sb.append("<th>" + result.getSuiteName() + "</th>");
        sb.append("<th ALIGN=LEFT>" + result.getTest() + "</th>");
        if (result.getTestDetails() != null) {
            sb.append("<th ALIGN=LEFT>" + result.getTestDetails() + "</th>");
        }else{
            sb.append("<th ALIGN=LEFT></th></font>");
        }
        sb.append("</tr>");
        
        return sb.toString();
    }

    
    /**
     * Returns one paragraph of the form step:suite.test per result, in the order the map's
     * values() returns them.
     */
    private String getTestCasesForStep(Map step1TestCaseResults) {
        StringBuffer sb = new StringBuffer();
        BuildResultDetails testcase = null;
        ArrayList lst = new ArrayList(step1TestCaseResults.values());        
        for (int i = 0; i < lst.size(); i++) {
            testcase = (BuildResultDetails) lst.get(i);
            sb.append("<br>"+ LS);
            sb.append("<p>" + testcase.getStepNo() + ":" + testcase.getSuiteName() + "." + testcase.getTest() + LS);
            sb.append("<br>"+ LS);
        }
        return sb.toString();
    }
    
    /**
     * One helper per build number; it carries the build whose data it reads.
     */
    private QueryHelper createQueryHelper(String buildnumber) {
        return new QueryHelper(buildnumber);
    }
    
    /**
     * Reads the build and compareTo fields directly rather than through the getters, so an unset
     * build appears as "null" in the title instead of throwing.
     */
    private String createHeader(){
        StringBuffer sb = new StringBuffer();   
        String headerTitle = title +LS+ build +" and "+ compareTo +LS; 
        sb.append("<!doctype HTML PUBLIC \"-//W3C//DTD HTML 4.0 Frameset//EN\">"+ LS);
        sb.append("<html>"+ LS);
        sb.append("<head>"+ LS);
        sb.append("<title>"+ headerTitle +"</title>"+ LS);
        sb.append("</head>"+ LS);
        sb.append("<body bgcolor=\"#ffffff\" text=\"#663300\" alink=\"#01A9B5\" link=\"#01A9B5\" vlink=\"#829899\">"+ LS);
        sb.append("<center> "+ LS);
        sb.append("<h2> "+ LS);
        sb.append("<font color=\"#6666cc\">SUMMARY</font> "+ LS);
        sb.append("<br> "+ LS);
        sb.append("<font color=\"#6666cc\">==========</font> "+ LS);
        sb.append("</h2> "+ LS);
        sb.append("<p> "+ LS);  
        sb.append("</center> "+ LS);
        return sb.toString();
    }
    
    /**
     * Closes the body and html elements that createHeader opens.
     */
    private String createFooter(){        
        StringBuffer sb = new StringBuffer();   
        sb.append("</body>"+ LS);
        sb.append("</html>"+ LS);
        return sb.toString();
    }
    
    /**
     * Writes build + "_failures.html" in the working directory, overwriting any earlier file,
     * using failures read through a fresh QueryHelper. An empty failure map still gives a complete
     * page, only without the table.
     */
    private void getFailures(String build){
        StringBuffer sb = new StringBuffer(); 
        String headerTitle = "Failures for build "+ build + LS;
        try{
            FileOutputStream outBuildfailures = new FileOutputStream(build+ "_failures.html");
            // Autoflush is on, so the single println below pushes the page to the file.
            out_Build1_failures = new PrintStream(outBuildfailures, true);

            sb.append("<!doctype HTML PUBLIC \"-//W3C//DTD HTML 4.0 Frameset//EN\">"+ LS);
            sb.append("<html>"+ LS);
            sb.append("<head>"+ LS);
            sb.append("<title>"+ headerTitle +"</title>"+ LS);
            sb.append("</head>"+ LS);
            sb.append("<body bgcolor=\"#ffffff\" text=\"#663300\" alink=\"#01A9B5\" link=\"#01A9B5\" vlink=\"#829899\">"+ LS);

            QueryHelper qh = new QueryHelper(build);
            Map map = qh.getFailures();

            if(!map.isEmpty()){
                ArrayList resultLst = new ArrayList(map.values());
                sb.append("<center> "+ LS);
                sb.append("<TABLE BORDER=1 WIDTH=450>"+ LS);            
                sb.append("<TR><TH COLSPAN=6>"+ LS);
                sb.append("    <TT><font color=\"#000080\"> Failures </font></TT>"+ LS);
                sb.append("</TH></TR>"+ LS);
                sb.append("<tr><td>Build</td><td>Step</td><td>Success</td><td>Suite</td><td>Test Case</td><td>Test Details</td></tr>");

                for (int i=0;i<resultLst.size();i++){

                    BuildResultDetails result = (BuildResultDetails)resultLst.get(i);
                    sb.append(writeHTMLTableRow(result));
                }
                sb.append("<br>"+ LS);
                sb.append("</TABLE>"+ LS);            
                sb.append("</center> "+ LS);
            }
            sb.append("</body>"+ LS);
            sb.append("</html>"+ LS);
            
            printMessage(sb.toString(), out_Build1_failures);
        } catch (Exception e) {
            printMessage("REPORT ERROR", err);
            e.printStackTrace(err);
        }
    }
    
    /**
     * Step descriptions come from Ant project properties named by the step number. Without a
     * project the result is ""; for a property that is not defined, Ant's getProperty returns
     * null, which then prints as "null".
     */
    private String getPropertyValue(String property){
        String value = "";
        if(getProject()!=null)
            value = getProject().getProperty(property);
        else
            value = "";
        return value;
    }
 
}
