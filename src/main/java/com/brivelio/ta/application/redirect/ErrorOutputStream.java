/*
 * Sends standard error to a fresh log file whose name ends in .err.
 */
package com.brivelio.ta.application.redirect;

import java.io.IOException;
import java.io.PrintStream;

final class ErrorOutputStream extends OutputStream
{
	ErrorOutputStream() throws IOException
	{
		super(".err");
	}
	
	@Override
	protected PrintStream setStream(PrintStream printStream)
	{
		// Stderr
    	PrintStream oldErrStream = System.err;
    	System.setErr(printStream);
       	// The base class keeps this returned stream and reinstates it when closed.
       	return oldErrStream;
	}
}
