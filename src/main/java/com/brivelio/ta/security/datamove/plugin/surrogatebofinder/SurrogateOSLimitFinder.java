/*
 * Finds an existing OSLimit that matches an imported OSLimit, so a data-move merge can reuse it
 * instead of adding a new one. Both findSurrogateKeyMatch variants build the same query. It joins
 * limits to secured actions and matches on the limit's type and the name of the limit's first
 * action. It also matches on the limit's value, unless the type is BOOLEAN_TYPE. No row means no
 * match, more than one row throws DataMoveException, and exactly one row gives that limit's Oid.
 * The instance method wraps that Oid in a FindSurrogateResult for the
 * BusinessEntitySurrogateFinder interface, while the static one returns the bare Oid, or null when
 * nothing matches.
 */
package com.brivelio.ta.security.datamove.plugin.surrogatebofinder;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.DataMoveObjects;
import com.brivelio.ta.datamove.imp.bomerge.BusinessEntitySurrogateFinder;
import com.brivelio.ta.datamove.imp.bomerge.FindSurrogateResult;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public class SurrogateOSLimitFinder implements BusinessEntitySurrogateFinder {
    /** Logger for this class */
    static final Logger logger = Logger.getLogger( 
                                   LogUtils.loggerName(SurrogateOSLimitFinder.class.getName()));     
	/**
	 * Plug-in to find a surrogate key match for Limit, When two Limits have the same
	 * Name, Type and Value we consider them the same.
	 */
	private static final String TYPE = "TYPE"; 
	/**
	 * Attribute names used in the query conditions: VALUE is filtered on the limit alias t1, and
	 * NAME on the secured action alias t2.
	 */
	private static final String VALUE = "VALUE";
	private static final String NAME = "NAME";
	/**
	 * Limit type whose value is left out of the match, so two boolean limits on the same action
	 * match whatever their values.
	 */
	private static final String BOOLEAN_TYPE = "O_BOOL";
	/**
	 * Attribute of the limit that the query joins to the action's i attribute, linking each limit
	 * row to its secured action row.
	 */
	private static final String SA_I_VALUE = "I_OSSECACT_LIMITS";	
	

	/**
	 * @see com.brivelio.ta.datamove.imp.bomerge.BusinessEntitySurrogateFinder#findSurrogateKeyMatch(com.brivelio.ta.bo.BusinessEntity, com.brivelio.ta.datamove.DataMoveObjects)
	 */
	public FindSurrogateResult findSurrogateKeyMatch(BusinessEntity importBo,
			DataMoveObjects dataMoveObjects) {
		if (logger.isInfoEnabled()) {
            logger.info( ">>findSurrogateKeyMatch(BusinessEntity importBo ="+ importBo.getOid()
            		+ ", DataMoveObjects dataMoveObjects)");
         }		
		
		// Assumes the import entity is an OSLimit; any other type throws ClassCastException here.
		OSLimit importLimit = (OSLimit) importBo;
		FindSurrogateResult surrogateResult = null;
		Oid surrogateLimitOid = null;	
		// Only the first action of the limit takes part in the key; a limit with no actions fails
		// at get(0).
		OSSecuredAction action = importLimit.getAction().get(0);
		String actionName = action.getName();
		// Limits (t1) joined to their secured actions (t2)
    	Query qry = Factory.createQuery(OSLimit.CLASSID, "t1");
    	qry.addFrom(OSSecuredAction.CLASSID, "t2");
    	// The type condition and the action name condition below are always applied; only the
    	// value condition depends on the type.
    	qry.addWhere("t1." + SurrogateOSLimitFinder.TYPE, Query.EQUAL, importLimit.getType());
    	qry.addWhere("t2." + SurrogateOSLimitFinder.NAME, Query.EQUAL, actionName);   	
    	qry.addJoin("t1." + SurrogateOSLimitFinder.SA_I_VALUE,"t2.i");
    	// Example: a limit of type O_BOOL matches on type and action name only, while a limit of
    	// any other type must also have an equal value.
    	if(!importLimit.getType().equals(BOOLEAN_TYPE)){
    		qry.addWhere("t1." + SurrogateOSLimitFinder.VALUE, Query.EQUAL, importLimit.getValue());
    	}

		qry.setRestrictInheritance(true);
		List qryResults = Workspace.query(qry);
		
		final int qryResultsSize = qryResults.size();
		//Check for multiple OSLimit from the List of qryResults
		//before calling get on the number of instances found. 
		if(qryResultsSize <= 0){
		      if (logger.isInfoEnabled()) {
                  logger.info( "No surrogate key matches for import Limit: "+ importBo.getOid());
               }
		} else {
			//Check multiple element in the list before calling get.  If more than one, we have a problem.
			if ( qryResultsSize != 1){
	    		 // Several matches make the key ambiguous, so the method throws with all three key
	    		 // values rather than pick one of the rows.
	    		 throw new DataMoveException ("More than one surrogate Limit match found, export file BO ["
		                 + importBo + "] surrogate key attribute ["
		                 + SurrogateOSLimitFinder.TYPE + "] with value [" + importLimit.getType() + "]"
		                 + ", [" + SurrogateOSLimitFinder.VALUE + "] with value [ " + importLimit.getValue() + "]"
		                 + ", [" + SurrogateOSLimitFinder.NAME + "] with value [ " + actionName+"]." );
			} else {
	    	// Exactly one row: the Oid of that stored limit becomes the surrogate for the imported
	    	// one.
	    	TaBusinessEntity bo = (TaBusinessEntity) qryResults.get(0);
	    	surrogateLimitOid = bo.getOid();
	    	
	        if ( logger.isInfoEnabled() ) {
	            logger.info( "Found surrogate Limit ["+surrogateLimitOid+"] for export file Limit ["
	                 + importBo.getOid() + "] using surrogate attribute key ["
	                 + SurrogateOSLimitFinder.TYPE + "] with value [" + importLimit.getType() + "]"
	                 + ", [" + SurrogateOSLimitFinder.VALUE + "] with value [ " + importLimit.getValue() + "]"
	                 + ", [" + SurrogateOSLimitFinder.NAME + "] with value [ " + actionName+"]." );
	         }  
	    	surrogateResult = new FindSurrogateResult(surrogateLimitOid, false);
			}
		}    	
		if (logger.isInfoEnabled()) {
            logger.info( "<<findSurrogateKeyMatch(BusinessEntity transientImportBO="+ importBo.getOid()
            		+ ")] return="+ surrogateLimitOid);
         }				
		// Null when the query found nothing, so callers must treat a null result as no surrogate.
		return surrogateResult;
	}
	
	/**
	 * Static variant that takes no DataMoveObjects. It runs the same query and the same zero, one
	 * or many checks as the instance method, and returns the matched Oid directly, or null when
	 * nothing matches.
	 */
	public static Oid findSurrogateKeyMatch(TaBusinessEntity importBo
			) {
		if (logger.isInfoEnabled()) {
			logger.info( ">>findSurrogateKeyMatchAsStatic(BusinessEntity importBo ="+ importBo.getOid()
					+ ", DataMoveObjects dataMoveObjects)");
		}		

		// From here on the steps are the same as in the instance method; a change to the matching
		// key must be made in both methods to keep them giving the same match.
		OSLimit importLimit = (OSLimit) importBo;
		FindSurrogateResult surrogateResult = null;
		Oid surrogateLimitOid = null;	
		OSSecuredAction action = importLimit.getAction().get(0);
		String actionName = action.getName();
		// Limits (t1) joined to their secured actions (t2)
		Query qry = Factory.createQuery(OSLimit.CLASSID, "t1");
		qry.addFrom(OSSecuredAction.CLASSID, "t2");
		qry.addWhere("t1." + SurrogateOSLimitFinder.TYPE, Query.EQUAL, importLimit.getType());
		qry.addWhere("t2." + SurrogateOSLimitFinder.NAME, Query.EQUAL, actionName);   	
		qry.addJoin("t1." + SurrogateOSLimitFinder.SA_I_VALUE,"t2.i");
		if(!importLimit.getType().equals(BOOLEAN_TYPE)){
			qry.addWhere("t1." + SurrogateOSLimitFinder.VALUE, Query.EQUAL, importLimit.getValue());
		}

		qry.setRestrictInheritance(true);
		List qryResults = Workspace.query(qry);

		final int qryResultsSize = qryResults.size();
		//Check for multiple OSLimit from the List of qryResults
		//before calling get on the number of instances found. 
		if(qryResultsSize <= 0){
			if (logger.isInfoEnabled()) {
				logger.info( "No surrogate key matches for import Limit: "+ importBo.getOid());
			}
		} else {
			//Check multiple element in the list before calling get.  If more than one, we have a problem.
			if ( qryResultsSize != 1){
				throw new DataMoveException ("More than one surrogate Limit match found, export file BO ["
						+ importBo + "] surrogate key attribute ["
						+ SurrogateOSLimitFinder.TYPE + "] with value [" + importLimit.getType() + "]"
						+ ", [" + SurrogateOSLimitFinder.VALUE + "] with value [ " + importLimit.getValue() + "]"
						+ ", [" + SurrogateOSLimitFinder.NAME + "] with value [ " + actionName+"]." );
			} else {
				TaBusinessEntity bo = (TaBusinessEntity) qryResults.get(0);
				surrogateLimitOid = bo.getOid();

				if ( logger.isInfoEnabled() ) {
					logger.info( "Found surrogate Limit ["+surrogateLimitOid+"] for export file Limit ["
							+ importBo.getOid() + "] using surrogate attribute key ["
							+ SurrogateOSLimitFinder.TYPE + "] with value [" + importLimit.getType() + "]"
							+ ", [" + SurrogateOSLimitFinder.VALUE + "] with value [ " + importLimit.getValue() + "]"
							+ ", [" + SurrogateOSLimitFinder.NAME + "] with value [ " + actionName+"]." );
				}  
				surrogateResult = new FindSurrogateResult(surrogateLimitOid, false);
			}
		}    	
		if (logger.isInfoEnabled()) {
			logger.info( "<<findSurrogateKeyMatch(BusinessEntity transientImportBO="+ importBo.getOid()
					+ ")] return="+ surrogateLimitOid);
		}				
		return surrogateLimitOid;
	}	
	

}
