/*
 * Column names of the TaTestResults table, used by BuildAutomationJdbc to build key clauses and
 * the UPDATE statement. Because this is an interface, each field is implicitly public, static and
 * final.
 */
package com.brivelio.nightlybuild;

public interface BuildResultConstants {
  final static String DB_BUILD_NUMBER       =   "BUILD_NUMBER";
  final static String DB_STEP_NUMBER        =   "STEP_NUMBER";
  final static String DB_APPLICATION        =   "APPLICATION";
  final static String DB_DEPLOYMENT         =   "DEPLOYMENT";
  final static String DB_DATABASE           =   "DATABASE";
  final static String DB_LOCKING_POLICY     =   "LOCKING_POLICY";
  final static String DB_TEST_SUITE         =   "TEST_SUITE";
  final static String DB_TEST_CASE          =   "TEST_CASE";
  final static String DB_TEST_RESULT        =   "TEST_RESULT";
  final static String DB_TEST_RESULT_DETAILS        =   "TEST_RESULT_DETAILS";
  final static String DB_ACTION_ITEM        =   "ACTION_ITEM";
  /**
   * The UPDATE sets this column to SYSDATE instead of binding a parameter.
   */
  final static String DB_TIMESTAMP          =   "TIMESTAMP";
  final static String DB_RUN_TIME           =   "RUN_TIME";
  final static String DB_SQL_STMTS          =   "SQL_STMTS";
  final static String DB_CONN_USAGE         =   "CONN_USAGE";
  final static String DB_MAX_NR_CONN        =   "MAX_NR_CONN";
  final static String DB_OBJECTS_CREATED    =   "OBJECTS_CREATED";
  final static String DB_IO_READS           =   "IO_READS";
  final static String DB_IO_WRITES          =   "IO_WRITES";
  final static String DB_IO_READ_SIZE       =   "IO_READ_SIZE";
  final static String DB_IO_WRITE_SIZE      =   "IO_WRITE_SIZE";
}
