package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * A measurement class to store 
 *  details to be logged  as 
 *  an INFO message on logs relating to
 *  stats.
 *  <p>
 *  The measuremnt class will handle 
 *  the time taken for a method to execute.
 *  <p>
 *  It will also indicate the number
 *  of leaf node objects which were 
 *  passed in and returned from the operation.
 *  <p>
 *  Finally, specific parameters can be 
 *  appended onto the end of the message string,
 *  by the user, to record specific details relating to 
 *  what the method did.  e.g. if the method
 *  takes a period of time, then the user
 *  could add on the following details :-
 *   "01-JAN-1990,31-DEC-2007"
 *   to the measurement message
 *   which is to be generated.
 */
public final class Measurement {

    /*
    * Represents the start time of the method.  This is used to calculate how long the method took to 
    * run.
    */
    private long startTime;

    /*
     * Represents the number of leaf node objects passed as an argument to the top level operation
     * specified by the linked method name
     */
    private int numberObjsPassed;

    /*
     *  Represents the number of leaf node objects which were returned by the method.
     */
    private int numberObjsReturned;

    /*
     *  Indicates the method name to be associated with this measurement.
     */
    private String methodName;

    /*
     * String Builder object to maintained the message to be display as an INFO message relating to the
     * method.  User will be responsible for appending message details onto this message.
     */
    private StringBuilder methodInfo;

    /*
     * The logger to be used in writing the message to the logs.
     */
    private Logger logger;

    /*
     *  Constant String to be used to as separator value to distinguish between 
     *  comma separated values.
     */
    private static final String INFO_SEPARATOR = ",";
    
    /*
     *  Private constructor as this class should only be created using the 
     *  <code>start</code> method below.
     */
    private Measurement() {
        
    }    
    
    /**
     * This method will create a new measurement object to be used in calculating and displaying the amount
     * of time a particular method takes to run.
     * 
     * @param logger The logger to be used to write to the logs.
     * @param methodName The name of the method in question
     * @param objsPassed The objects (Leaf nodes) which were used within the method.
     * @return the new measurement, or null if INFO logging is not enabled
     */
    public static Measurement start(Logger logger, String methodName, Object... objsPassed)
    {
        /*
         *  Initialise value of null to be returned
         *  if the info logging level is not turned on.
         *  this way the log setup can be short circuited to avoid needless work.
         */
        Measurement measurement = null;

        /*
         *  Only to be performed when indiciation on logging level is set to INFO
         */
        if (logger.isInfoEnabled())
        {
            // A Measurement is built only when INFO is on. Otherwise start returns null, and stop
            // and addMethodInfo accept null and do nothing.
            measurement = new Measurement();
            measurement.methodName = methodName;
            measurement.methodInfo = new StringBuilder();
            measurement.logger = logger;


            /*
             * Take into account the number of objects passed in.
             */
            for (Object objPassed : objsPassed)
            {
                // The leaf objects counted by LogUtils.countObjects are summed over all the
                // arguments, so passing none gives 0.
                measurement.numberObjsPassed+= LogUtils.countObjects(objPassed);
            }

            // The start time is taken after the argument counting, so the counting is not included
            // in the measured time.
            measurement.startTime = System.currentTimeMillis();
        }

        return measurement;
    }


     /**
     * This method will be used to end the measurement.
     * 
     * @param measurement The measurement record.
     * @param objsReturned The objects (Leaf nodes) which were returned by the method.
     */
    public static void stop(Measurement measurement, Object... objsReturned)
    {
        /*
         *  Add on final part of the message 
         *  if logging on INFO level has been turned on.
         */
        if (measurement != null && measurement.logger.isInfoEnabled())
        {
            // Elapsed wall-clock time in milliseconds, taken from System.currentTimeMillis. It can
            // be off if the system clock changes during the call.
            long exeTime = System.currentTimeMillis() - measurement.startTime;


            /*
             * Take into account the number of objects returned.
             */
            for (Object objReturned : objsReturned)
            {
                measurement.numberObjsReturned+= LogUtils.countObjects(objReturned);
            }

            LogUtils.logStatsMethodExit(measurement.logger, measurement.methodName, exeTime,
                measurement.numberObjsPassed, measurement.numberObjsReturned, new StringBuffer(measurement.methodInfo.toString()));
        }

    }

    /**
     * This method will add on any parameters to the measurement object's message string
     * 
     * @param measurement The measurement record.
     * @param methodInfo Additional parameters to be added to the end of the message.
     */
    public static void addMethodInfo(Measurement measurement, Object... methodInfo)
    {

        /*
         *  Add on final part of the message 
         *  if logging on INFO level has been turned on.
         */
        if (measurement != null)
        {

            // The values are joined with commas and no trailing comma, so ("a", 3) adds "a,3".
            // Separate calls add no comma between them, so a second call runs straight on from the
            // first.
            for (int i=0;i<methodInfo.length; i++)
            {
                /*
                 *  Add on a comma (INFO SEPARATOR) if it is not the first parameter to be added.
                 */
                if (i> 0)
                {
                    measurement.methodInfo.append(INFO_SEPARATOR);
                }
                measurement.methodInfo.append(methodInfo[i]);

            }
        }
    }
    
}
