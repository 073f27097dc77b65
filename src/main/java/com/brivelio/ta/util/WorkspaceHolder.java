/*
 * Holds one Workspace reference that a method can replace so its caller sees the new value; each
 * constructor and accessor logs its argument or result at info level when enabled.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.persistence.Workspace;

import org.apache.log4j.Logger;

/**
 * Class to allow a method to return a Workspace through a parameter.
 * 
 */
public final class WorkspaceHolder
{
    private Workspace _value;
    
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(WorkspaceHolder.class.getName()));
    
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(WorkspaceHolder.class.getName()));
    
   
    /**
     * Constructor
     */
    public WorkspaceHolder()
    {
     	// _value is left null here, so getValue returns null until a Workspace is set.
     	if (logger.isInfoEnabled()) logger.info(">>WorkspaceHolder()");   
    }
    /**
     * Constructor
     * @param wci Workspace
     */
    public WorkspaceHolder(Workspace wci)
    {
    	if (logger.isInfoEnabled()) logger.info(">>WorkspaceHolder(wci="+wci+")");   
    	_value = wci;
    }
    
	public Workspace getValue()
    {
	    if (logger.isInfoEnabled()) logger.info("<<getValue() : "+_value);   
	    return _value;
    }
	
    public void setValue(Workspace wci)
    {
     	if (logger.isInfoEnabled()) logger.info(">>setValue(wci = "+wci+")");   
	    _value = wci;
    }
    
    /**
     * Does the same as setValue: it replaces the held reference.
     */
    public void updateWorkspace(Workspace wci)
    {
    	if (logger.isInfoEnabled()) logger.info(">>updateWorkspace(wci = "+wci+")");   
	    _value = wci;
    }   
}
