/*
 * Sends standard output to a fresh log file whose name ends in .out.
 */
package com.brivelio.ta.application.redirect;

import java.io.IOException;
import java.io.PrintStream;

final class StandardOutputStream extends OutputStream
{
	StandardOutputStream() throws IOException
	{
		super(".out");
	}	

	@Override
	protected PrintStream setStream(PrintStream printStream)
	{
		// Stdout
    	PrintStream oldOutStream = System.out;
    	System.setOut(printStream);
    	// Returned so that close can put the original System.out back.
    	return oldOutStream;
	}
}
