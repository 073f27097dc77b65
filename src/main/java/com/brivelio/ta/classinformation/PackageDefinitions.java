package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents the package information relevant to defining an 
 * exception in.  It has a list of <code>PackageElement</code>s.
 */

public class PackageDefinitions extends ConfigurationElement {
   private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PackageDefinitions.class.
		   getName()));

    private List exDefinitions;
    
    /**
     * Default constructor
     */
    public PackageDefinitions() {    	
       
      super();
    
      if (LOGGER.isEnabledFor(Level.INFO)){
	        LOGGER.info("<<PackageDefinitions()");
	    } 
      
      // Starts empty so getDefinitions and toString never see null.
      this.exDefinitions = new ArrayList();
      
    }
    
    /**
     * Returns a List of the package definitions
     * @return The list of definitions
     */
    public List getDefinitions() {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
        	final StringBuffer strb = new StringBuffer("");
        	PrintArrayList.print(strb, this.exDefinitions);
            LOGGER.info("<<getDefinitions(), return = "  + strb);
        }         
        
        // The live list is returned, so callers that add or remove entries change this object
        // directly.
        return this.exDefinitions;
    }

    /**
     * Add the definition to the class
     * @param packageElement The <code>PackageElement</code> to add
     */
    public void addDefinition(final PackageElement packageElement) throws ClassInformationException  {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addDefinition(PackageElement pe = " + packageElement + ")");
        } 
        // The same element may be added more than once; no duplicate check is made and the
        // element's parent is not set here.
        this.exDefinitions.add(packageElement);
        
    }
    
    /**
     * Returns the instance of this class as a String
     * @return a String with the list of definitions
     */
    public String toString() {
        
        StringBuffer strb = new StringBuffer(super.toString());               

        strb.append("exDefinitions = " + System.getProperty("line.separator"));
        PrintArrayList.print(strb, this.exDefinitions);           

        return strb.toString();
        
    }
        
}
