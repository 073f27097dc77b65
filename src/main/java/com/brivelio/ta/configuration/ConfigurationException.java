/*
 * Configuration-specific exception built on TaException. It carries a message string, a key or a
 * LocalizedMessage, optionally with a cause. One constructor also records whether the failure came
 * from environment variable substitution, which callers read through isEnvsubstitutionException;
 * every other constructor leaves that flag false.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConfigurationException extends TaException {
	private static final Logger LOGGER =  Logger.getLogger(LogUtils.loggerName(ConfigurationException.class.getName()));
	
    /** 
     * Used to signify if exception was caused by an environment variable substitution error. 
     */
    private boolean envSubstitution = false;	
    
	public ConfigurationException() {
		// With no arguments, the fixed string CFG_UNKNOWN_ERROR is passed to TaException.
		super("CFG_UNKNOWN_ERROR");
		
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ConfigurationElement(), returining this = " + this);		
		}
		
	}

	public ConfigurationException(String message) {		
		super(message);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ConfigurationElement(String message = " + message +"), returining this = " + this);		
		}
		
	}	

	/**
	 * The cause and the key are handed to TaException unchanged.
	 */
	public ConfigurationException(Exception e, String key) {	
		super(e, key);
		
	    if (LOGGER.isEnabledFor(Level.INFO)) {
	    	LOGGER.info("<<ConfigurationElement(Exception e = " + e + ", String key = " + key +"), returining this = " + this);		
	    }	
	}

	public ConfigurationException(Exception e, LocalizedMessage msg) {
		super(e, msg);
		
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ConfigurationElement(Exception e = " + e + ", LocalizedMessage msg = " + msg + "), returining this = " + this);
		}
		
	}
	
	public ConfigurationException(LocalizedMessage e) {
		super(e);
		
		if (LOGGER.isEnabledFor(Level.INFO))	{		
			LOGGER.info("<<ConfigurationElement(LocalizedMessage e = " + e + "), returining this = " + this);		    		
		}				
	}
	
    /**
     * The only constructor that sets envSubstitution; passing false gives the same result as the
     * single-argument LocalizedMessage constructor.
     */
    public ConfigurationException(LocalizedMessage e, boolean envSubstition) {
        super(e);
        this.envSubstitution = envSubstition;
        
        if (LOGGER.isEnabledFor(Level.INFO))    {       
            LOGGER.info("<<ConfigurationElement(LocalizedMessage e = " + e + "), returining this = " + this);               
        }               
    }
	
	@Override
	public String toString() {
		// Adds nothing to TaException's text, so the substitution flag never shows in logged
		// output.
		return super.toString();
	}

    /** 
     * Returns true if the exception was caused by an environment variable substitution error. 
     */
    public boolean isEnvsubstitutionException() {
        return envSubstitution;
    }    
}
