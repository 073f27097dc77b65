/*
 * Limits Oracle query results by appending a FETCH FIRST clause; null-as column fragments are
 * inherited from DefaultDialect.
 */
package com.brivelio.ta.persistence.resources.dialects;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Dialect with built-in knowledge of Oracle syntax.
 */
public class OracleDialect extends DefaultDialect {
    
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(OracleDialect.class.getName()));	

	@Override
	public void appendResultSize(StringBuffer sb, int resultCount) {
    	if ( LOGGER.isInfoEnabled() )
    		LOGGER.info(">> appendResultSize(sb=" + (sb == null ? "" : LogUtils.getSqlLog(sb.toString())) + ", resultCount=" + resultCount + ")");
    	// Zero, negative values and Integer.MAX_VALUE mean no limit and leave the query untouched;
    	// for example, 25 appends " FETCH FIRST 25 ROWS ONLY".
    	if ( resultCount > 0 && resultCount < Integer.MAX_VALUE) 
			sb.append(" FETCH FIRST " + resultCount + " ROWS ONLY");
    	if ( LOGGER.isInfoEnabled() )
    		LOGGER.info("<< appendResultSize(), return = " + LogUtils.getSqlLog(sb.toString()));
    }   

}
