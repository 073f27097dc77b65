package com.brivelio.ta.application.redirect;

import com.brivelio.ta.application.Server;

import java.io.IOException;

/**
 * Redirects the host application's std out and std err to
 * log files in the log directory.
 * Hence we use this class to call TA server
 */
public final class LaunchServer
{
	/**
	 * main program
	 *
	 */
	public static void main(String[] args) throws IOException
    {
       	// Both redirections happen before the server starts, so all its console output lands in
       	// the files.
       	ErrorOutputStream  errOutput = new ErrorOutputStream ();
       	StandardOutputStream stdOutput = new StandardOutputStream();
       	
        try
        {
            Server.main(args);
        }
        finally
        {
        	// Runs even if the server throws, closing the files and restoring the original console
        	// streams.
        	errOutput.close();
            stdOutput.close();
        }
    }
}
