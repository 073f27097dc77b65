package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

/**
 * Description: This class is used to communicate a workspace through axis web services
 * Document   : WorkspaceHolder.java
 */
public class WorkspaceHolder implements Holder {

	/** Field logger           */
	static final Logger logger = Logger.getLogger(LogUtils
	            .loggerName(WorkspaceHolder.class.getName()));
    
	/**
	 * Statistics logger, kept on a separate logger name from the ordinary one; nothing in this
	 * class writes to it.
	 */
	static final Logger STATS = Logger.getLogger(LogUtils
            .loggerNameStats(WorkspaceHolder.class.getName()));
	
	/** Field value           */
	public Workspace value;

	/**
	 * Constructor WorkspaceHolder
	 * 
	 */
	public WorkspaceHolder() {
	    // Unlike the other holders, the no-argument constructor leaves value null, so callers must
	    // set it before reading.
	    if (logger.isInfoEnabled())
		logger.info(">>WorkspaceHolder()");
	}

	
	/**
	 * Constructor WorkspaceHolder
	 * 
	 * @param wci 
	 */
	public WorkspaceHolder(Workspace wci) {
	    if (logger.isInfoEnabled())
		logger.info(">>WorkspaceHolder(wci=" + wci + ")");
	    // Stores the given workspace as passed, including null.
	    this.value = wci;
	}
	
	/**
	 * Method getValue
	 * 
	 * @return Workspace 
	 */
	public Workspace getValue() {
	    if (logger.isInfoEnabled())
		logger.info("<<getValue() : " + value);
	    return value;
	}
	
	/**
	 * Method setValue
	 * 
	 * @param wci
	 */
	public void setValue(Workspace wci) {
	    if (logger.isInfoEnabled())
		logger.info(">>setValue(wci = " + wci + ")");
	    value = wci;
	}

}
