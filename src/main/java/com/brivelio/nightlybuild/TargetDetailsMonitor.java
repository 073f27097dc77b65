package com.brivelio.nightlybuild;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to help take control of ant steps
 * when the exceptions are being displayed.  
 */
public class TargetDetailsMonitor
{
	/**
	 * Holds the target name passed in, which need not be numeric.
	 */
	private String stepNumber = "";
	private ArrayList exceptions = null;
	
	public TargetDetailsMonitor(String step) 
	{
		stepNumber = step;
		exceptions =  new ArrayList();
	}
	
	/**
	 * Method to return step number of 
	 * target in this object
	 * 
	 * @return the step number
	 */
	public String getTargetName() {
		return stepNumber;
	}
	
	/**
	 * Method to add exceptions if they exist
	 * 
	 * @param stack
	 */
	public void addExceptions(String stack) {
		exceptions.add(stack);		
	}
	
	/**
	 * Method to check if this target has any
	 * exceptions
	 * 
	 * @return  true if has exceptions
	 * 			false otherwise
	 */
	public boolean hasExceptions() {
		// True once any text has been added, including an empty string.
		if(exceptions.isEmpty())
			return false;
		else
			return true;
	}
	
	/**
	 * Gets the exception(s) in this step string buffer
	 */
	public String getExceptions() {
		// Each entry is followed by a newline and an "END OF EXCEPTION ... " marker line. For
		// example, "x" gives "x\nEND OF EXCEPTION ... \n". With no entries, it returns an empty
		// string.
		StringBuffer retVal = new StringBuffer();
		for (Iterator iter = exceptions.iterator(); iter.hasNext();) {
			String string = (String) iter.next();
			retVal.append(string + '\n');
			retVal.append("END OF EXCEPTION ... \n");		
		}		
		return retVal.toString();
	}
}
