/*
 * Redirects one standard stream into a log file: the constructor creates the file, wraps it in an
 * autoflushing PrintStream and installs that through the subclass's setStream, keeping the
 * replaced stream so close can reinstate it.
 */
package com.brivelio.ta.application.redirect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

abstract class OutputStream
{
    final File file;
	final FileOutputStream fileStream;
	final PrintStream printStream;
	final PrintStream oldStream;
	    
    OutputStream(String suffix) throws IOException
      {
    	 String logDir = System.getProperty("ta.log.dir");
    	 if (null == logDir)
    	 {
    		logDir = System.getProperty("user.dir");
    	 }          
         File dir = new File(logDir); 
          
		 // createTempFile puts a random part between the prefix and suffix, so each launch writes
		 // to its own file instead of overwriting an earlier log.
		 this.file = File.createTempFile("launchServer_", suffix, dir);
	     this.fileStream = new FileOutputStream(this.file);
	      
	     // flush after every write
	     this.printStream = new PrintStream(this.fileStream, true);
	     this.oldStream = this.setStream(this.printStream);
      }
    
    void close() throws IOException
    {           
    	printStream.close();
        fileStream.close();
    	setStream(oldStream);
    }
    
    protected abstract PrintStream setStream(PrintStream printStream);
}
