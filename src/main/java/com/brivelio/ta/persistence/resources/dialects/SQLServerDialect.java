package com.brivelio.ta.persistence.resources.dialects;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Dialect with built-in knowledge of Microsoft SQL Server syntax.
 */
public class SQLServerDialect extends DefaultDialect
{
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DB2Dialect.class.getName()));	
	
    @Override
	public void appendResultSize(StringBuffer sb, int resultCount)
    {
    	if ( LOGGER.isInfoEnabled() )
    		LOGGER.info(">> appendResultSize(sb=" + (sb == null ? "" : LogUtils.getSqlLog(sb.toString())) + ", resultCount=" + resultCount + ")");
        /* syntax for the TOP function or clause
         * SELECT TOP(10) column AS alias FROM table WHERE condition ORDER BY it
         *         ^    ^
         *         |    |		
         * Position 0   7
         */	
    	if ( resultCount > 0 && resultCount < Integer.MAX_VALUE) 
			sb.insert(7, "TOP(" + resultCount + ") ");
		if ( LOGGER.isInfoEnabled() )
    		LOGGER.info("<< appendResultSize(), return =" + LogUtils.getSqlLog(sb.toString()));
    }
    
}
