package com.brivelio.nightlybuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Runs a tiny Ant build in-process with the nightly-build listener attached and the BasicReport
 * task in it. No results database is configured here, so the step is logged without a store and
 * the report task records why it has no data, without failing the build.
 */
public class TaAntBuildListenerTest {

	// written by the listener and the task to the working directory
	private static final String[] OUTPUTS = {"ant_listener_output.txt", "BasicReport.html",
			"ReportErrors.txt", "101_failures.html", "100_failures.html"};

	@Test
	public void build_with_listener_logs_monitored_step_and_runs_report_task() throws Exception {
		File dir = Files.createTempDirectory("nightly").toFile();
		File buildFile = new File(dir, "build.xml");
		// Build number 101 and compareTo 100 must stay in step with the 101_ and 100_ file names
		// in OUTPUTS, or cleanup misses those files.
		Files.write(buildFile.toPath(), ("<project name=\"nightly\" default=\"all\">\n"
				+ "  <target name=\"config.build\">\n"
				+ "    <property name=\"monitor.build.steps\" value=\"12\"/>\n"
				+ "    <property name=\"ta.log.build\" value=\"true\"/>\n"
				+ "    <property name=\"build.number\" value=\"101\"/>\n"
				+ "  </target>\n"
				+ "  <target name=\"12\" depends=\"config.build\" description=\"compile step\">\n"
				+ "    <echo message=\"step 12 running\"/>\n"
				+ "  </target>\n"
				+ "  <target name=\"all\" depends=\"12\">\n"
				+ "    <taskdef name=\"basicreport\" classname=\"com.brivelio.nightlybuild.BasicReport\"/>\n"
				+ "    <basicreport build=\"101\" compareTo=\"100\"/>\n"
				+ "  </target>\n"
				+ "</project>\n").getBytes(StandardCharsets.UTF_8));
		try {
			Project project = new Project();
			project.init();
			project.addBuildListener(new TaAntBuildListener());
			ProjectHelper.configureProject(project, buildFile);
			// Ant's executeTarget fires only target and task events, so build started and build
			// finished are fired by hand around it, as a command-line run would do.
			project.fireBuildStarted();
			project.executeTarget(project.getDefaultTarget());
			project.fireBuildFinished(null);

			// OUTPUTS[0] is the listener's log. It and the report files are written to the working
			// directory, not to the temporary directory holding build.xml.
			String out = new String(Files.readAllBytes(new File(OUTPUTS[0]).toPath()), StandardCharsets.UTF_8);
			Assert.assertTrue(out.contains("12:"), out);
			Assert.assertTrue(out.contains("     [echo] step 12 running"), out);
			Assert.assertTrue(out.contains("LOGGING STEP TO DB = true"), out);
			Assert.assertTrue(out.contains("BUILD SUCCESSFUL_BUILD HAS REACHED HERE"), out);
			Assert.assertEquals(out.indexOf('\0'), -1, "listener output overwritten during the build");

			Assert.assertTrue(new File("BasicReport.html").exists());
			String errors = new String(Files.readAllBytes(new File("ReportErrors.txt").toPath()), StandardCharsets.UTF_8);
			Assert.assertFalse(errors.trim().isEmpty(), "the report task must say why it has no data");
		} finally {
			// Outputs are deleted by name whether or not the assertions passed, so a failed run
			// leaves no files for a later run to read.
			for (String name : OUTPUTS) {
				new File(name).delete();
			}
		}
	}
}
