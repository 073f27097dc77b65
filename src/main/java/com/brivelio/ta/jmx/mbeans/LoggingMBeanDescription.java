/*
 * Builds the JMX metadata for a logging-control MBean as two arrays. The first holds nine
 * read-only boolean flags. The second holds thirty-three operations that switch stats, SQL,
 * remote, per-logger and periodic MBean logging on or off, query a logger's state, write
 * diagnostics to the log and clear old stats records. Both methods build fresh arrays on every
 * call and keep no state between calls. Attributes sit at fixed indices, while operations are
 * appended through a running counter, so the order of the statements is the order clients see. JMX
 * clients use each entry's name, type string and impact to read or invoke the matching member of
 * the managed object, so each entry must stay in step with that member.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Describes the attributes and operations exposed by the logging MBean.
 */
public class LoggingMBeanDescription extends TaMBeanDescription {

    /**
     * Only delegates to the superclass constructor; this class has no fields of its own, and all
     * its content comes from the two methods below.
     */
    public LoggingMBeanDescription() {
        super();
    }

    /**
     * Returns a new nine-slot array on each call. Every flag is built with readable true, writable
     * false and is-getter true. Clients can therefore read these flags but never set them through
     * the attribute, and JMX expects an is-prefixed getter for each one, such as
     * isRemoteLoggingOn. State is changed through the turn…On and turn…Off operations instead. The
     * array length must equal the number of filled slots: a larger array leaves null entries, and
     * a smaller one throws ArrayIndexOutOfBoundsException.
     */
    protected MBeanAttributeInfo[] getAttributeInfo(){
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[9];

        // Named for the disabled state, unlike the …On flags that follow. The operations
        // disableAllConfiguredLogging and enableAllConfiguredLogging further down are the ones
        // that change what it reports.
        dAttributes[0] = new MBeanAttributeInfo("AllConfiguredLoggingDisabled",
                        "boolean",
                        "Flag to indicate if all logging has been disabled", true, false,
                        true);

        // "boolean" is the primitive type name in the form Class.getName() gives it; object types
        // below use fully qualified class names instead.
        dAttributes[1] = new MBeanAttributeInfo("RemoteLoggingOn",
                        "boolean",
                        "Flag to indicate if remote logging is on.", true, false,
                        true);

        dAttributes[2] = new MBeanAttributeInfo("SQLLoggingOn",
                        "boolean",
                        "Flag to indicate if SQL logging is on", true, false,
                        true);

        dAttributes[3] = new MBeanAttributeInfo("TADefaultStatsLoggingOn",
                "boolean",
                "Flag to indicate if Ta Default Stats Logging is on.", true, false,
                true);

        dAttributes[4] = new MBeanAttributeInfo("WebStatsLoggingOn",
                "boolean",
                "Flag to indicate if Web Stats Logging is on.", true, false,
                true);

        dAttributes[5] = new MBeanAttributeInfo("WebClientStatsLoggingOn",
                "boolean",
                "Flag to indicate if Web-Client Stats Logging is on.", true, false,
                true);
        
        dAttributes[6] = new MBeanAttributeInfo("WebAjaxStatsLoggingOn",
                "boolean",
                "Flag to indicate if Web-Ajax Stats Logging is on.", true, false,
                true);

        dAttributes[7] = new MBeanAttributeInfo("Services2StatsLoggingOn",
                "boolean",
                "Flag to indicate if Services2 Stats Logging is on.", true, false,
                true);

        // Reports the state that turnOnPeriodicLoggingOfMbeans and turnOffPeriodicLoggingOfMbeans
        // change.
        dAttributes[8] = new MBeanAttributeInfo("PeriodicLoggingOfMbeansEnabled",
                "boolean",
                "Flag to indicate periodic logging of MBean dynamic information to the TA log file is enabled.", true, false,
                true);

        return dAttributes;
    }

    /**
     * Fills a thirty-three-slot array through the post-incremented counter i, so each new entry
     * lands in the next free slot. Adding an operation also means raising the array size, or the
     * extra store throws ArrayIndexOutOfBoundsException. Removing one without shrinking the array
     * leaves a trailing null slot. Most entries come in On/Off pairs, one pair per logging area,
     * with the paired attribute reporting the resulting state.
     */
    protected MBeanOperationInfo[] getOperationInfo(){
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo [33];

        // Only dOperations[i++] advances i, so after the final entry it equals the array length,
        // 33.
        int i = 0;

        // A null signature describes an operation with no parameters, which MBeanOperationInfo
        // treats the same as an empty array. ACTION marks operations that change state; INFO marks
        // those that only report.
        dOperations[i++] = new MBeanOperationInfo(
                        "turnTADefaultStatsLoggingOn",
                        "Turns on default TA Stats logging (ie servlet, web-client and persistence stats)",
                        null,
                        "void",
                        MBeanOperationInfo.ACTION);
        dOperations[i++] = new MBeanOperationInfo(
                "turnTADefaultStatsLoggingOff",
                "Turns off default TA Stats logging (ie servlet, web-client and persistence stats)",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnAllStatsLoggingOn",
                "Turns on all TA Stats logging",
                null,
                "void",
                MBeanOperationInfo.ACTION);
        dOperations[i++] = new MBeanOperationInfo(
                "turnAllStatsLoggingOff",
                "Turns off all TA Stats logging",
                null,
                "void",
                MBeanOperationInfo.ACTION);


        // Each single-parameter operation gets its own MBeanParameterInfo array, so editing one
        // signature cannot alter another. The parameter type is given as the fully qualified class
        // name, as JMX uses for object types.
        MBeanParameterInfo[] params = new MBeanParameterInfo[1];
        params[0] = new MBeanParameterInfo("logger", "java.lang.String",
                        "log4j logger");
        // The two string pieces are joined into one description. The log file name inside it is
        // only text shown to clients and is not checked here.
        dOperations[i++] = new MBeanOperationInfo(
                        "turnStatsLoggingOnForLogger",
                        "Turns on TA Stats logging for specified logger. " +
                        "Logging statements go to Logutils.DEFAULT_TA_STATS_LOGFILE (tastats_sql.log).",
                        params,
                        "void",
                        MBeanOperationInfo.ACTION);

        MBeanParameterInfo[] params2 = new MBeanParameterInfo[1];
        params2[0] = new MBeanParameterInfo("logger", "java.lang.String",
                        "log4j logger");
        dOperations[i++] = new MBeanOperationInfo(
                        "turnStatsLoggingOffForLogger",
                        "Turns off TA Stats logging for specified logger.",
                        params2,
                        "void",
                        MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnWebStatsLoggingOn",
                "Turns on TA Web Stats logging (ie servlet stats)",
                null,
                "void",
                MBeanOperationInfo.ACTION);


        dOperations[i++] = new MBeanOperationInfo(
                "turnWebStatsLoggingOff",
                "Turns off TA Web Stats logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnWebClientStatsLoggingOn",
                "Turns on default TA Web-Client Stats logging (ie client response time stats)",
                null,
                "void",
                MBeanOperationInfo.ACTION);


        dOperations[i++] = new MBeanOperationInfo(
                "turnWebClientStatsLoggingOff",
                "Turns off TA Web-Client Stats logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);
        
        dOperations[i++] = new MBeanOperationInfo(
                "turnWebAjaxStatsLoggingOn",
                "Turns on default TA Web-Ajax Stats logging (ie ajax request stats)",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnWebAjaxStatsLoggingOff",
                "Turns off TA Web-Ajax Stats logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnServices2StatsLoggingOn",
                "Turns on TA Services2 Stats logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnServices2StatsLoggingOff",
                "Turns off TA Services2 logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);
        
        // Pairs with the SQLLoggingOn attribute, just as the remote pair below pairs with
        // RemoteLoggingOn.
        dOperations[i++] = new MBeanOperationInfo(
                "turnSQLLoggingOn",
                "Turns on TA SQL logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnSQLLoggingOff",
                "Turns off TA SQL logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);


        dOperations[i++] = new MBeanOperationInfo(
                "turnRemoteLoggingOn",
                "Turns on TA Remote logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo(
                "turnRemoteLoggingOff",
                "Turns off TA Remote logging.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        MBeanParameterInfo[] params3 = new MBeanParameterInfo[1];
        params3[0]   = new MBeanParameterInfo("logger", "java.lang.String", "log4j logger");
        // Declared with INFO impact and a "boolean" return because it only queries the named
        // logger. Its description ties true to a level of INFO or lower.
        dOperations[i++] = new MBeanOperationInfo("checkIsLoggingOnForLogger",
                                             "Returns true if logging is on at INFO or below for specified logger.",
                                             params3,
                                             "boolean",
                                             MBeanOperationInfo.INFO);


        MBeanParameterInfo[] params4 = new MBeanParameterInfo[1];
        params4[0]   = new MBeanParameterInfo("logger", "java.lang.String", "log4j logger");
        // This and the DEBUG variant below take the same single logger-name parameter and differ
        // only in the level they set.
        dOperations[i++] = new MBeanOperationInfo("turnInfoLoggingOnForLogger",
                                                  "Turns on logging for specified logger to INFO level. " +
                                                  "Log statements go to default ta.log file.",
                                                  params4,
                                                  "void",
                                                  MBeanOperationInfo.ACTION);


        MBeanParameterInfo[] params5 = new MBeanParameterInfo[1];
        params5[0]   = new MBeanParameterInfo("logger", "java.lang.String", "log4j logger");
        dOperations[i++] = new MBeanOperationInfo("turnDebugLoggingOnForLogger",
                                                  "Turns on logging for specified logger to DEBUG level. " +
                                                  "Log statements go to default ta.log file.",
                                                  params5,
                                                  "void",
                                                  MBeanOperationInfo.ACTION);


        MBeanParameterInfo[] params6 = new MBeanParameterInfo[1];
        params6[0] = new MBeanParameterInfo("logger", "java.lang.String", "log4j logger");
        dOperations[i++] = new MBeanOperationInfo("turnLoggingOffForLogger",
                                                  "Turns off logging for specified logger. Does not disable child loggers.",
                                                  params6,
                                                  "void",
                                                  MBeanOperationInfo.ACTION);


        // Its description says ERROR and FATAL stay enabled, so this is not a complete shutdown of
        // output.
        dOperations[i++] = new MBeanOperationInfo("disableAllConfiguredLogging",
                "Turns off all logging by disabling root logging. ERROR and FATAL are left enabled.",
                null,
                "void",
                MBeanOperationInfo.ACTION);


        dOperations[i++] = new MBeanOperationInfo("enableAllConfiguredLogging",
                "Undoes the affect of disableAllConfiguredLogging().",
                null,
                "void",
                MBeanOperationInfo.ACTION);


        // Reports through a java.lang.String return and is marked INFO, since it only reads the
        // logger configuration.
        dOperations[i++] = new MBeanOperationInfo("listLoggingConfiguration",
                        "Does simple html report listing all loggers (categories) and logging " +
                        "level (priority).",
                        null,
                        "java.lang.String",
                        MBeanOperationInfo.INFO);


        // This and the next two entries take no arguments and write their output to the log rather
        // than returning it, hence the "void" return.
        dOperations[i++] = new MBeanOperationInfo("logMBeansToFile",
                        "Logs all MBeans to the TA log file.",
                        null,
                        "void",
                        MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo("logMBeansDynamicDataToFile",
                "Logs all MBean dynamic data to the TA log file.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo("logAllStackTraces",
                "Logs the stack traces for the VM Threads to the TA default log file.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        // Unlike the logger-name parameters above, this parameter carries free text, which the
        // description says is written to four separate logs.
        MBeanParameterInfo[] paramsLM = new MBeanParameterInfo[1];
        paramsLM[0] = new MBeanParameterInfo("message", "java.lang.String", "message to display in current log");
        dOperations[i++] = new MBeanOperationInfo("logMessage",
                                                  "Logs a message to the TA log, Stats log, DataMove log and " +
                                                  "Sql log. Can be used for entering details in the log when a " +
                                                  "change was made to the system.",
                                                  paramsLM,
                                                  "void",
                                                  MBeanOperationInfo.ACTION);


        // Exposed as an operation rather than an attribute, so clients invoke getTaLogDir instead
        // of reading a TaLogDir attribute. Per its description, the directory depends on the host
        // server.
        dOperations[i++] = new MBeanOperationInfo("getTaLogDir",
                "Returns directory where TA log files are created. If running on Websphere this is directory where SystemOut.log is put, otherwise it is Java's ${user.dir}.",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        dOperations[i++] = new MBeanOperationInfo("turnOnPeriodicLoggingOfMbeans",
                "Turns on periodic logging of MBean dynamic information to the TA log file.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        dOperations[i++] = new MBeanOperationInfo("turnOffPeriodicLoggingOfMbeans",
                "Turns off periodic logging of MBean dynamic information to the TA log file.",
                null,
                "void",
                MBeanOperationInfo.ACTION);

        // Marked ACTION with a String return, so it changes database contents and also reports
        // text back. Per its description it keeps the last 30 days of data and will not run with
        // more than 10 active sessions.
        dOperations[i++] = new MBeanOperationInfo("clearStatsDatabaseRecords",
                "This method will clear the Stats Tables (leaving only the last 30 days of data), " +
                "The DB Tables which are cleared are; " +
                "TSTATPROCESS, TSTATPROCESSSNAPSHOT," +
                "TSTATSERVICESSNAPSHOT, TSTATEXCEPTIONSNAPSHOT. " +
                " This should only be called at low/off peak times so it will not run if there are " +
                "greater than 10" +
                " Active sessions.",
                null,
                "java.lang.String",
                MBeanOperationInfo.ACTION);

        // i is now 33, so every slot is filled and no null reaches the caller.
        return dOperations;
    }

}
