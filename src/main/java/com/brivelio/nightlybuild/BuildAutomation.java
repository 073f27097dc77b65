/*
 * Shared string constants for the nightly build code: Ant property, target and task names, the
 * property names for database connection settings, the results table and its column names, locking
 * policy names and a test result code. Interface fields are implicitly public static final, so
 * implementing classes can use them unqualified.
 */
package com.brivelio.nightlybuild;

public interface BuildAutomation {
    String TA_LOG_BUILD = "ta.log.build";
    String NIGHTLY_BUILD_NUMBER = "build.number";     //BUILD_NUMBER
    String NIGHTLY_STEP_NUBER = "step.number";           //STEP_NUMBER
    String GRINDER_ERROR_FILE = "grinder.error";
    String ANT_INIT_TARGET = "config.build";
    String ANT_JAVA_TASK = "java";
    String ANT_COMPAREFILES_TASK = "compareFiles";
    String COMPARE_RESULT_PROPERTY = "test.result";
    String COMPARE_FAIL = "FAIL";
    String COMPARE_COMPLETED = "COMPLETED";
    String MONITOR_STEPS_PROPOERTY = "monitor.build.steps";

    //Property names for the DB connection settings
    String LOC = "DBLOC";
    String USER = "DBUSER";
    String DRIVER = "DBDRIVER";
    String PASSWORD = "DBPASSWORD";
    String DBNAME = "DBNAME";

    /**
     * Table name meant to be used together with the DB_ column constants below.
     */
    String DB_TABLE_NAME = "TaTestResults";
    String DB_BUILD_NUMBER = "BUILD_NUMBER";
    String DB_STEP_NUMBER = "STEP_NUMBER";
    String DB_APPLICATION = "APPLICATION";
    String DB_DEPLOYMENT = "DEPLOYMENT";
    String DB_DATABASE = "DATABASE";
    String DB_LOCKING_POLICY = "LOCKING_POLICY";
    String DB_TEST_SUITE = "TEST_SUITE";
    String DB_TEST_CASE = "TEST_CASE";
    String DB_TEST_RESULT = "TEST_RESULT";
    String DB_TEST_RESULT_DETAILS = "TEST_RESULT_DETAILS";
    String DB_ACTION_ITEM = "ACTION_ITEM";
    String DB_TIMESTAMP = "TIMESTAMP";
    String DB_RUN_TIME = "RUN_TIME";
    String DB_SQL_STMTS = "SQL_STMTS";
    String DB_CONN_USAGE = "CONN_USAGE";
    String DB_MAX_NR_CONN = "MAX_NR_CONN";
    String DB_OBJECTS_CREATED = "OBJECTS_CREATED";
    String DB_IO_READS = "IO_READS";
    String DB_IO_WRITES = "IO_WRITES";
    String DB_IO_READ_SIZE = "IO_READ_SIZE";
    String DB_IO_WRITE_SIZE = "IO_WRITE_SIZE";
    /**
     * The DB_ column names above, in the same order and joined by a comma and a space; a new
     * column has to be added to both places.
     */
    String ALL_DB_COLUMNS = "BUILD_NUMBER, STEP_NUMBER, APPLICATION, DEPLOYMENT, DATABASE, LOCKING_POLICY, TEST_SUITE, TEST_CASE, TEST_RESULT, TEST_RESULT_DETAILS, ACTION_ITEM, TIMESTAMP, RUN_TIME, SQL_STMTS, CONN_USAGE, MAX_NR_CONN, OBJECTS_CREATED, IO_READS, IO_WRITES, IO_READ_SIZE, IO_WRITE_SIZE";
    
    //Locking policies
    String PESSIMISTIC = "Pessimistic";
    /**
     * The case differs between these values ("Pessimistic" against lower-case "optimistic"), and
     * String.equals compares case-sensitively.
     */
    String OPTIMISTIC = "optimistic";
    String OPT_PESS_IMISTIC = "optimistic-pessimistic";
    String NO_LOCK_POL = "None";    
    
    //Test result.
    String TEST_RESULT_FAIL = "0";    
}
