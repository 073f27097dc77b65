/*
 * Runs an external command whenever an error is reported; the command is named by the EXEC
 * property in the Error.Command configuration group. Its output is read to the end, and logged
 * line by line when info logging is on, before the call waits for the process to exit.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IConfigurationManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of ErrorAction to perform some DOS commands
 */
public class ErrorActionDosCommand implements ErrorAction
{
    static final Logger logger =
        Logger.getLogger(LogUtils.loggerName(ErrorActionDosCommand.class.getName()));

    /**
     * Configuration group key under which the command is looked up.
     */
    static String Error_Command = "Error.Command";

    public void performAction(Throwable exc, String excCode)
    {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("ErrorActionDosCommand**** Called with " +excCode);

        try
        {
            IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration(); 
			String myCommand = config.getApplicationProperty(Error_Command,"EXEC");

            Runtime rt = Runtime.getRuntime();
            // Runtime.exec with a single string splits it on whitespace into the program and its
            // arguments.
            Process proc = rt.exec(myCommand);

            // The error text is read away on its own thread and the output here, so the command
            // never blocks on a full pipe.
            new Thread(() -> new BufferedReader(new InputStreamReader(proc.getErrorStream())).lines().count()).start();
	            InputStream stdin = proc.getInputStream();
	            InputStreamReader isr = new InputStreamReader(stdin);
	            BufferedReader br = new BufferedReader(isr);
	
	            String line = null;

	            if (logger.isEnabledFor(Level.INFO))
	            {
	                logger.info("<COMMAND OUTPUT>");
	                while ((line = br.readLine()) != null)
	                {
	                    logger.info(line);
	                }
	                logger.info("</COMMAND OUTPUT>");
	            }
	            else
	            {
	            	while ((line = br.readLine()) != null);
	            }
            // Waits only after both streams are drained, so the process can write freely until it
            // ends.
            proc.waitFor();            
            if (logger.isEnabledFor(Level.INFO))
	            logger.info("Command Called ok : " +myCommand);

        }
        catch (Exception e)
        {
            // Any failure, from the config lookup to the wait, is logged and not rethrown, so the
            // error path that called this keeps going.
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Failed to invoke command : " +e);
        }

    }
}
