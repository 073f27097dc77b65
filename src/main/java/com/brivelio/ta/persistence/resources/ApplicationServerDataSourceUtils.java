package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility methods for obtaining connection pool configuration information
 * from the application server the application is running in.
 */

public class ApplicationServerDataSourceUtils
{
    /**
     * The logger name goes through LogUtils.loggerName, so this class logs under whatever name
     * that mapping returns, not the raw class name.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ApplicationServerDataSourceUtils.class.getName()));

    /**
     * returns a formatted String containing relevant configuration information for a given connection
     * @param conn - the Connection to obtain information about
     * @return a String containing information about the connection.
     */
    public static String getPrintableDataSourceInfo(Connection conn)
    {
        // Calling toString on conn throws NullPointerException for a null connection before any
        // lookup happens.
        LOGGER.info(">>getPrintableDataSourceInfo" + conn.toString());
        String retValue = buildPrintableString(getDataSourceInfoForConnection(conn), Ta.LS);
        LOGGER.info("<<getPrintableDataSourceInfo:" + retValue);
        return retValue;
    }

    /**
     * Returns HTML-style line breaks instead of Ta.LS. Only WebLogic and WebSphere give data; on
     * any other server the empty map yields an empty string.
     */
    public static String getHTMLFormattedDataSourceInfo(Connection conn)
    {
        LOGGER.info(">>getHTMLFormattedDataSourceInfo" + conn.toString());

        Map dataSourceInfo = new HashMap();

        if (LogUtils.runningInWeblogic(null))
        {
            // WebLogic looks up the pool from the given connection, while WebSphere ignores it and
            // reports the application's data sources.
            dataSourceInfo = WeblogicDataSourceConfig.getDataSourceInfo(conn);
        }
        else if (LogUtils.runnningInWebsphere())
        {
            dataSourceInfo = WebsphereDataSourceConfig.getDataSourceInfo();
        }

        // This exit line reuses the ">>" entry marker, so searching the log for
        // "<<getHTMLFormattedDataSourceInfo" finds nothing.
        LOGGER.info(">>getHTMLFormattedDataSourceInfo" + dataSourceInfo.toString());

        return buildPrintableString(dataSourceInfo, HtmlFormatter.getInstance().getBreakReturn());
    }


    /**
     * gets a printable String representation of the application's datasource config's
     * @return a String
     */
    public static String getPrintableDataSourceInfoForApplication()
    {
        return buildPrintableString(getDataSourceInfoForApplication(), Ta.LS);
    }

    /**
     * returns a Map containing information on a connection pool for a given connection.
     * The connection must be from the application's datasource for the real values
     * to be returned.
     * @param conn
     * @return a Map containing information about the datasource for the connection.
     */
    public static Map getDataSourceInfoForConnection(Connection conn)
    {
        LOGGER.info(">>getDataSourceInfoForConnection" + conn.toString());

        Map dataSourceInfo = new HashMap();

        if (LogUtils.runningInWeblogic(null))
        {
            dataSourceInfo = WeblogicDataSourceConfig.getDataSourceInfo(conn);
        }

        LOGGER.info("<<getDataSourceInfoForConnection" + dataSourceInfo);

        return dataSourceInfo;
    }

    /**
     * returns a Map containing information on the connection pools associated with the application
     * @return a Map containing information about the datasources for the application
     */
    public static Map getDataSourceInfoForApplication()
    {
        LOGGER.info(">>getDataSourceInfoForApplication");

        Map dataSourceInfo = new HashMap();
        if (LogUtils.runnningInWebsphere())
        {
            dataSourceInfo = WebsphereDataSourceConfig.getDataSourceInfo();
        }

        LOGGER.info("<<getDataSourceInfoForApplication" + dataSourceInfo);

        return dataSourceInfo;
    }


    /**
     * The map must be keyed by data source name, with each value a Map of String property to
     * String value; any other types fail the casts with ClassCastException. HashMap order means
     * pools and properties come out in no fixed order.
     */
    private static String buildPrintableString(Map dataSourceInfo, String lineFeed)
    {
        LOGGER.info(">>buildPrintableString" + dataSourceInfo + " LineFeed: " + lineFeed);

        Iterator dataSources = dataSourceInfo.keySet().iterator();

        StringBuilder retString = new StringBuilder();

        while (dataSources.hasNext())
        {
            String dsName = (String) dataSources.next();

            retString.append("Connection Pool settings for Datasource: ").append(dsName).append(lineFeed);

            Map dataSourceProps = (Map) dataSourceInfo.get(dsName);
            Iterator connectionPoolProps = dataSourceProps.keySet().iterator();

            while (connectionPoolProps.hasNext())
            {
                String property = (String) connectionPoolProps.next();
                // A null property value is written as the text "null".
                String value = (String) dataSourceProps.get(property);
                retString.append("\t").append(property).append("=").append(value).append(lineFeed);
            }
        }
        LOGGER.info("<<buildPrintableString" + retString.toString());
        return retString.toString();
    }

}
