/*
 * Singleton that opens the JDBC connection FailuresContext uses and builds the SQL it runs.
 * Connection settings come from the "com.brivelio.nightlybuild.jira" resource bundle; the
 * connection is opened when INSTANCE is constructed during class initialization, and getConnection
 * opens a new one whenever the held one is null or closed. getSQL joins the issue table to three
 * custom-field subqueries and filters by the status, resolution, project, issue-type and branch
 * constants.
 */
package com.brivelio.nightlybuild;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class JiraBuildAutomationJdbc implements BuildAutomation {

	static final Logger logger = Logger.getLogger(JiraBuildAutomationJdbc.class);

	/**
	 * Built eagerly, so the bundle is read when the class initializes; a missing bundle or key
	 * makes getBundle or getString throw MissingResourceException, which createConnection does not
	 * catch.
	 */
	private static final JiraBuildAutomationJdbc INSTANCE = new JiraBuildAutomationJdbc();

	private Connection conn = null;

	//Constants
	private final int ISSUESTATUS_CLOSED = 6;
	private final int ISSUESTATUS_OPEN = 1;
	private final int BUILD_ISSUE = 15;
	private final int JIRA_TA_PROJECT = 10120;
	private final int RESOLUTION_WONTFIX = 8;
	private final String TA87_BRANCH = "TA8.7";

	/***Customfield id's***
	*-------------------*/

	private final int TESTCASE_CUSTOMFIELD = 10238;

	private final int STEPS_CUSTOMFIELD = 10239;

	private final int BRANCH_CUSTOMFIELD = 10170;

	public static synchronized JiraBuildAutomationJdbc getInstance() {
		return INSTANCE;
	}


	JiraBuildAutomationJdbc() {
		createConnection();
	}

	private void createConnection() {
		Properties buildProps = new Properties();

		ResourceBundle buildResources = ResourceBundle.getBundle("com.brivelio.nightlybuild.jira");

		buildProps.put("DBUSER", buildResources.getString("DBUSER"));
		buildProps.put("DBLOC", buildResources.getString("DBLOC"));
		buildProps.put("DBDRIVER", buildResources.getString("DBDRIVER"));
		buildProps.put("DBPASSWORD", buildResources.getString("DBPASSWORD"));
		buildProps.put("DBNAME", buildResources.getString("DBNAME"));

		if (logger.isInfoEnabled()) {
			logger.info("Creating Jira Connection");
		}
		try {
			// Validation exceptions from createConnection(Properties) are swallowed here, leaving
			// conn as it was, null on the first attempt.
			conn = createConnection(buildProps);
		} catch (Exception e) {
		}
	}

	public String getSQL() {
		StringBuffer sqlStr = new StringBuffer(
				"SELECT j.pkey,J.ASSIGNEE, TEST.STRINGVALUE AS TESTS, STEP.STRINGVALUE AS STEPS, J.ISSUESTATUS, J.RESOLUTION ");
		sqlStr.append("FROM JIRAISSUE J, ");
		sqlStr.append("(SELECT ISSUE, STRINGVALUE FROM CUSTOMFIELDVALUE WHERE CUSTOMFIELD = ");
		// The aliases TESTS and STEPS, with the pkey, ASSIGNEE, ISSUESTATUS and RESOLUTION
		// columns, are the names FailuresContext reads from each row.
		sqlStr.append(TESTCASE_CUSTOMFIELD+") TEST, ");
		sqlStr.append("(SELECT ISSUE, STRINGVALUE FROM CUSTOMFIELDVALUE WHERE CUSTOMFIELD = ");
		sqlStr.append(STEPS_CUSTOMFIELD+") STEP, ");
		sqlStr.append("(SELECT ISSUE, STRINGVALUE FROM CUSTOMFIELDVALUE WHERE CUSTOMFIELD = ");
		sqlStr.append(BRANCH_CUSTOMFIELD+") BRANCH ");
		sqlStr.append("WHERE J.ID = BRANCH.ISSUE ");
		sqlStr.append("AND J.ID = STEP.ISSUE ");
		sqlStr.append("AND J.ID = TEST.ISSUE ");
		sqlStr.append("AND (J.ISSUESTATUS = ");
		sqlStr.append(ISSUESTATUS_OPEN);
		sqlStr.append(" OR (J.ISSUESTATUS = " + ISSUESTATUS_CLOSED + " ");
		sqlStr.append("AND J.RESOLUTION = "+RESOLUTION_WONTFIX+")) ");
		sqlStr.append("AND J.PROJECT = "+JIRA_TA_PROJECT+" ");
		sqlStr.append("AND J.ISSUETYPE = "+BUILD_ISSUE);
		sqlStr.append(" AND BRANCH.STRINGVALUE = '" + TA87_BRANCH + "'");

		return sqlStr.toString();
	}


	/**
	 * The URL is DBLOC and DBNAME joined with nothing between, so DBLOC must end with whatever the
	 * driver expects before the database name; driver or connection failures are printed and the
	 * current conn is returned unchanged, possibly null.
	 */
	private synchronized Connection createConnection(Properties props)
	throws Exception {
		String dbUrl = props.getProperty("DBLOC");
		String dbUser = props.getProperty("DBUSER");
		String dbPassword = props.getProperty("DBPASSWORD");
		String dbDriver = props.getProperty("DBDRIVER");
		String dbName = props.getProperty("DBNAME");
		// print the settings without the password
		Properties printable = (Properties) props.clone();
		printable.remove("DBPASSWORD");
		printable.list(System.out);
		if ((dbUrl == null) || (dbUser == null) || (dbPassword == null)
				|| (dbName == null)) {
			throw new Exception("One of LOC/USER/PASSWORD/DBNAME is null");
		}
		if (dbUrl.length() == 0) {
			throw new Exception("URL is zero length");
		}
		try {
			Class.forName(dbDriver).newInstance();
			conn = DriverManager.getConnection(dbUrl + dbName, dbUser,
					dbPassword);
		} catch (Exception e) {
			System.out.println("Failed to get a connection" + e);
			e.printStackTrace();

		}
		return conn;
	}


	/**
	 * @return connection to database
	 */
	public Connection getConnection(){
		try {
			// An SQLException from isClosed is ignored and the current connection is returned as
			// is.
			if(conn == null || conn.isClosed()){
				createConnection();
			}
		} catch (SQLException e) {
		}

		return conn;
	}



}
