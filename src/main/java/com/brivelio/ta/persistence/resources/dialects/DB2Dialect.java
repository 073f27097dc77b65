package com.brivelio.ta.persistence.resources.dialects;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.persistence.resources.SqlField;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Dialect with built-in knowledge of IBM DB2 specific syntax.
 */
public class DB2Dialect extends DefaultDialect
{    
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DB2Dialect.class.getName()));	

	// Map between the Java Types and the DB2 type.
	private static final Map DB2Mappings = new HashMap();
	private static final String CAST_NULL_AS = "cast (null as ";
    private static final String CLOSING_BRACKET = ")";
	
	// Singleton initialisation
	private static boolean inited = false;
	
	// Initialisation of the NULL mappings
    private synchronized static void initMap() {
    	if (!inited) {
	        DB2Mappings.put ( TypeInformation.BIGDECIMAL_TYPE, CAST_NULL_AS + SQLConstants.DECIMAL + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.BLOB_TYPE, CAST_NULL_AS + SQLConstants.BLOB + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.BOOLEAN_TYPE, CAST_NULL_AS + SQLConstants.SMALLINT + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.BYTE_TYPE, CAST_NULL_AS + SQLConstants.SMALLINT + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.CHAR_TYPE, CAST_NULL_AS + SQLConstants.VARCHAR_1 + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.CLOB_TYPE, CAST_NULL_AS + SQLConstants.CLOB + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.DATE_TYPE, CAST_NULL_AS + SQLConstants.TIMESTAMP + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.DECIMAL_TYPE, CAST_NULL_AS + SQLConstants.DECIMAL + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.ENUM_TYPE, CAST_NULL_AS + SQLConstants.BIGINT + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.LONGDECIMAL_TYPE, CAST_NULL_AS + SQLConstants.DECIMAL + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.SIGNEDINTEGER_TYPE, CAST_NULL_AS + SQLConstants.INTEGER + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.SIGNEDLONGINTEGER_TYPE, CAST_NULL_AS + SQLConstants.BIGINT + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.SIGNEDSHORTINTEGER_TYPE, CAST_NULL_AS + SQLConstants.INTEGER + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.STRING_TYPE, CAST_NULL_AS + SQLConstants.VARCHAR_1 + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.XML_TYPE, CAST_NULL_AS + SQLConstants.XML + CLOSING_BRACKET);
	        DB2Mappings.put ( TypeInformation.DATE_ONLY_TYPE, CAST_NULL_AS + SQLConstants.TIMESTAMP + CLOSING_BRACKET);
    	}
    	inited = true;
    }
	

	@Override
	public String getNullAsName(SqlField sqlField) {
	
		// Initialisation of the NULL mappings
		initMap();
        // DB2 needs a typed NULL in a select list, so each field type maps to a cast, e.g. a
        // BigDecimal field becomes "cast (null as DECIMAL) colName".
        String returnString = "";
        // Obtain from the list containing the type of NULL's, the cast corresponding
        // to this field. e.g. cast (null as DECIMAL) colName
        String mapper = (String) DB2Mappings.get(sqlField.getTypeInformation());
        String columnName;
        // Stick together the DB2 equivalent of the placeholder NULL AS string
        
		if (sqlField.hasColumnAlias()) {
			columnName = sqlField.getColumnAlias();
		} else if (sqlField.isFetchRelField()) {
			columnName = sqlField.getTableAlias() + "_" + sqlField.getColumnName();
		} else {
			columnName = sqlField.getColumnName();
		}
		returnString = mapper + " " + columnName;
        return returnString;
	}    

	@Override
	public void appendResultSize(StringBuffer sb, int resultCount) {
    	if ( LOGGER.isInfoEnabled() )
    		LOGGER.info(">> appendResultSize(sb=" + (sb == null ? "" : LogUtils.getSqlLog(sb.toString())) + ", resultCount=" + resultCount + ")");
    	// Zero, negative and Integer.MAX_VALUE counts mean no limit and add nothing, e.g. 10
    	// appends " FETCH FIRST 10 ROWS ONLY".
    	if ( resultCount > 0 && resultCount < Integer.MAX_VALUE) 
			sb.append(" FETCH FIRST " + resultCount + " ROWS ONLY");
    	if ( LOGGER.isInfoEnabled() )
    		LOGGER.info("<< appendResultSize(), return = " + LogUtils.getSqlLog(sb.toString()));
    }   
    
    /**
     * Builds extra DB2 diagnostic lines for a SQLException and its chained next exceptions; any
     * other error, or a null one, gives an empty string.
     */
    public static String getAdditionalSqlExceptionDetails(Throwable error) {
    	
    	if ( LOGGER.isInfoEnabled() )
    	    LOGGER.info(">> getAdditionalSqlExceptionDetails(error=" + (error == null ? null : error.getMessage()) + ")");
    	
        StringBuilder sb = new StringBuilder();
        
        // just for sanity sake, lets check that we are dealing with the correct type and then convert it appropriately
        if ( error != null && error instanceof SQLException ) {
        	
        	SQLException sqle = (SQLException) error;
        	
            // is it from a DB2 package? Only the DB2 driver has the API available to extract the 
        	// additional information
            if (sqle.getClass().getPackage().toString().toLowerCase().indexOf(".db2.") != -1 ) {

            	// Iterate through the chained exception
            	for ( ; sqle != null; sqle = sqle.getNextException() ) {
                    
                    // the API interface and implementation class are not part of the normal distribution
                    // so dynamic class loading is used to ensure that there is no explicit link in the source.
                    
                    // Prepare the dynamic linking
                    Class classDB2Diagnosable = null;
                    Class classDB2Sqlca = null;
                    
					try {
						// Dynamic loading
						classDB2Diagnosable = Class.forName("com.ibm.db2.jcc.DB2Diagnosable");
						classDB2Sqlca = Class.forName("com.ibm.db2.jcc.DB2Sqlca");

					} catch (Exception e) {
						// The DB2 drivers may not be available, so return what we've got if that is the case...
						
						LOGGER.info("Exception trying to load com.ibm.db2.jcc.DB2Diagnosable and / or com.ibm.db2.jcc.DB2Sqlca. DB2 drivers not available");
						// Stops the whole chain walk, returning the details gathered from earlier
						// exceptions.
						return sb.toString();
					}
                    
                    // A failure on one exception is logged and the loop continues with the next
                    // chained exception.
                    try {
                    
                        // get reference to the Diagnosable class that contains methods to enable access to specific properties of the SQL Error and Warning bits.
                        Method DB2Diagnosable_getSqlca_Reflect = classDB2Diagnosable.getMethod("getSqlca");
                        Object sqlca = DB2Diagnosable_getSqlca_Reflect.invoke (sqle);
                    	
                        // getMessage has a special try - catch block, to deal with the worse case scenario that there's no message whatsoever
                        Method DB2Sqlca_getMessage_Reflect = classDB2Sqlca.getMethod("getMessage");
                        // if this exception is thrown, then the message will be unknown error message
                        String errorMessage = "unknown error message";
                        // Kept apart so a failed message lookup leaves the default text and the
                        // remaining fields are still extracted.
                        try {
                        	errorMessage = (String) DB2Sqlca_getMessage_Reflect.invoke (sqlca);
                        } catch (Exception e) {
                        	LOGGER.error("Exception trying to retrieve the error message from the DB2Sqlca object");
                        }
                        sb.append(Ta.LS + "    " + "SQL Error Message: " + errorMessage);
                        
                        // Get the SQL Error Code value
                        Method DB2Sqlca_getSqlCode_Reflect = classDB2Sqlca.getMethod("getSqlCode");
                        sb.append(Ta.LS + "    " + "SQL Error Code: " + DB2Sqlca_getSqlCode_Reflect.invoke (sqlca));
            
                        // Get the SQLERRMC token
                        Method DB2Sqlca_getSqlErrmc_Reflect = classDB2Sqlca.getMethod("getSqlErrmc");
                        sb.append(Ta.LS + "    " + "SQLERRMC: " + DB2Sqlca_getSqlErrmc_Reflect.invoke (sqlca));
                                                
                        // Obtain all the SQLERRMC Tokens too
                        Method DB2Sqlca_getSqlErrmcTokens_Reflect = classDB2Sqlca.getMethod("getSqlErrmcTokens");
                        String[] sqlErrmcTokens= (String[]) DB2Sqlca_getSqlErrmcTokens_Reflect.invoke (sqlca);
                        // Token, ERRD and warning arrays may be null; each entry is listed with
                        // its index.
                        if (sqlErrmcTokens != null) {
                        	for (int i=0; i<sqlErrmcTokens.length; i++)
                        	sb.append(Ta.LS + "    " + "SQLERRMC(" + i + "): " + sqlErrmcTokens[i]);
                        }
                        
                        // Get the SQLERRP value
                        Method DB2Sqlca_getSqlErrp_Reflect = classDB2Sqlca.getMethod("getSqlErrp");
                        sb.append(Ta.LS + "    " + "SQLERRP: " + (String) DB2Sqlca_getSqlErrp_Reflect.invoke (sqlca));
                        
                        // Get the SQL Error Diagnostic information, such as rows processed or the number of cursor types that passed as argument in an open cursor statement
                        Method DB2Sqlca_getSqlErrd_Reflect = classDB2Sqlca.getMethod("getSqlErrd");
                        int[] sqlErrd = (int[]) DB2Sqlca_getSqlErrd_Reflect.invoke (sqlca);
                        if (sqlErrd != null) {
                        	for (int i=0; i<sqlErrd.length; i++)
                        	sb.append(Ta.LS + "    " + "SQLERRD(" + i + "): " + sqlErrd[i]);
                        }
                        
                        // Now start getting the SQL Warning values
                        Method DB2Sqlca_getSqlWarn_Reflect = classDB2Sqlca.getMethod("getSqlWarn");
                        char[] sqlWarn = (char[]) DB2Sqlca_getSqlWarn_Reflect.invoke (sqlca);
                        if (sqlWarn != null) {
                        	for (int i=0; i<sqlWarn.length; i++)
                        	sb.append(Ta.LS + "    " + "SQLWARN(" + i + "): " + sqlWarn[i]);
                        }
                        
                        // Now get the SQL State
                        Method DB2Sqlca_getSqlState_Reflect = classDB2Sqlca.getMethod("getSqlState");
                        sb.append(Ta.LS + "    " + "SQLSTATE: " + (String) DB2Sqlca_getSqlState_Reflect.invoke (sqlca));
                        
            		} catch (IllegalAccessException iae) {
            			// The DB2 methods being invoked may not be accessible
            			LOGGER.error("Illegal Access Exception occurred during the extraction of additional DB2 information", iae);
                    } catch (Exception e) {
                    	LOGGER.error("Exception during the extraction of additional DB2 information",e);
                    } 
            	}        	
            }
		}
    	
    	if ( LOGGER.isInfoEnabled() )
    		LOGGER.info("<< getAdditionalSqlExceptionDetails(), return = " + sb.toString());

        return sb.toString();
    }
    
}
