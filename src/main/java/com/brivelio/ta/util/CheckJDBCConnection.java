package com.brivelio.ta.util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 *
 * General class to facilitate connection to JDBC
 * databases and run SQL commands to validate a database
 * connection through a JDBC driver.
 *
 * Run from a command line with:
 * <pre>java com.brivelio.ta.util.CheckJDBCConnection driver url user password</pre>
 *
 */
public class CheckJDBCConnection
{
  /** Member variable 'out' for writing output to */
  private static PrintStream out = System.out;

  /** Member variable 'err' for writing output to */
  private static PrintStream err = System.err;

	/** Only created from <code>main</code>. */
	private CheckJDBCConnection() {
		if (logger.isInfoEnabled()) logger.info(">>CheckJDBCConnection()");
	}


	/**
	 * MAIN FUNCTION.
	 *
	 * @param args String array of command line arguments
	 */
	public static void main(String[] args)
	{
		// Exactly four arguments are required; any other count prints example invocations and
		// exits without connecting.
		if (args.length != 4) {
			out.println("Usage: CheckJDBCConnection driver url user password");
			out.println("---Connecting using Oracle Thin driver:");
			out.println("   oracle.jdbc.OracleDriver jdbc:oracle:thin:@dbhost1.example:1526:dev1 dbuser <password>");
			out.println("---Connecting using MS SQLDriver:");
			out.println("   com.microsoft.jdbc.sqlserver.SQLServerDriver jdbc:microsoft:sqlserver://dbhost2.example:1433;DatabaseName=test_securityDB;SelectMethod=cursor dbuser <password>");
			out.println("---Connecting using DB2 Universal driver:");
			out.println("   com.ibm.db2.jcc.DB2Driver jdbc:db2://dbhost3.example:50000/sampledb dbuser <password>");
			out.println("---Connecting using DB2 JTOpen Driver:");
			out.println("   com.ibm.as400.access.AS400JDBCDriver jdbc:as400://dbName dbuser <password>");
			out.println("---Connecting using DB2 Native Driver:");
			out.println("   com.ibm.db2.jdbc.app.DB2Driver jdbc:db2:iSeriesName dbuser <password>");
			return;
		}
		// The argument values are copied into new String objects.
		String driver = new String(args[0]);
		String url = new String(args[1]);
		String user = new String(args[2]);
		String password = new String(args[3]);

	    CheckJDBCConnection app = new CheckJDBCConnection();  // construct CheckJDBCConnection
	    app.open( driver, url, user, password);

	}


	 /**
	  * Open the JDBC connection to the given database, select
	  * from TMASTERCLASS table and output results of the
	  * ResultSet to the <code>out</code> PrintStream.
	  *
	  * @param driver String value for Java class to use for the driver
	  * @param dbUrl String to supply the database driver for a connection
	  * @param dbUser String to supply the user's name as the username
	  * @param dbPassword String to supply as the user's password
	  *
	  */
	private void open( String driver, String dbUrl, String dbUser, String dbPassword ) {

			try {
				if (logger.isInfoEnabled()) {
					logger.info(">>open(String "+driver+", String "+dbUrl+
						", "+"String "+dbUser+")");
				}

				// The driver is created by reflection and registered by hand, so a class name that
				// does not exist ends in the ClassNotFoundException handler.
				Driver drvr = (Driver)(Class.forName( driver ).newInstance());
				DriverManager.registerDriver( drvr );
				Connection dbdbc = DriverManager.getConnection( dbUrl, dbUser, dbPassword);

				// The driver is deregistered as soon as the connection is made; the connection
				// that is already open keeps working.
				DriverManager.deregisterDriver( drvr );
				out.println("Successfully connected to database URL ["+dbUrl+"], user [" + dbUser+"]");

				DatabaseMetaData dma = dbdbc.getMetaData();
				out.println("Connected to : "+ dma.getURL());
				out.println("  User name  : "+ dma.getUserName());
				out.println("     Driver  : "+ dma.getDriverName());
				out.println("    version  : "+ dma.getDriverVersion());
				out.println("   Database  : "+ dma.getDatabaseProductName());
				out.println("    version  : "+ dma.getDatabaseProductVersion());
				out.println("    autocommit  : "+ dbdbc.getAutoCommit());
				out.println("    Catalog  : "+ dbdbc.getCatalog());
				out.println("    TransactionIsolation  : "+ dbdbc.getTransactionIsolation());
				out.println("    TypeMap  : "+ dbdbc.getTypeMap());


				Statement stmt = dbdbc.createStatement();

				// special case for DB2: show the current schema
				if (dma.getDatabaseProductName().toLowerCase().indexOf("db2") >= 0) {
				    ResultSet res = stmt.executeQuery("values current schema");
				    while(res.next()) {
					  out.println("vaues current schema = "+res.getObject(1));
				    }
				}


				// Fails with SQLException when the TMASTERCLASS table cannot be read, and that is
				// reported as a connection error.
				String SQL = "SELECT * FROM TMASTERCLASS";
				out.println("About to execute SQL : SELECT * FROM TMASTERCLASS\n");
				ResultSet results = stmt.executeQuery(SQL);

				ResultSetMetaData metaData = results.getMetaData();

				int colCount = metaData.getColumnCount();

				out.println("");
				// JDBC columns are numbered from 1, so the loop index is offset by one.
				for (int i=0; i < colCount; i++) {
					out.print("  "+metaData.getColumnName(i+1));
				}
				while ( results.next())
				{
					out.println("");
					for(int i=0; i<colCount; i++) {
						out.print("  " + results.getObject(i+1));
					}
				}
				// The connection, statement and result sets are not closed here; they are released
				// only when the process exits.
				if (logger.isInfoEnabled()) logger.info(">>Successfully connected to database.");

			} catch ( ClassNotFoundException e ) {
				out.println(e+"\nCount not load driver ("+driver+").");
				if(logger.isInfoEnabled()) {
					logger.info(">> "+e+" \nCount not load driver ("+driver+")");
				}

			} catch (SQLException e) {
				// Each failure is printed to stderr, to the out stream and to the log; the
				// password never appears in any of them.
				e.printStackTrace();
				out.println( e+"\n"+"Database URL ["+dbUrl+"], user ["+dbUser+"]");
				if (logger.isInfoEnabled()) {
					logger.info(">> "+e+"\n"+"Database URL ["+dbUrl+"], user ["+dbUser+"]");
				}
			} catch (Exception e) {
				e.printStackTrace();
				out.println( e+"\n"+"Database URL ["+dbUrl+"], user ["+dbUser+"]");
				if (logger.isInfoEnabled()) {
					logger.info(">> "+e+"\n"+"Database URL ["+dbUrl+"], user ["+dbUser+"]");
				}
			}

	}


	static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(CheckJDBCConnection.class.getName()));
}
