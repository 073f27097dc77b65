package com.brivelio.ta.datamove.imp.bomerge;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.DataMoveObjects;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Find's a surrogate match for an import BO using a single attribute.<br>
 * <br>
 * Match's using the surrogate key attribute [surrogateAttributeName] given on construction.<br>
 *
 */
public class FindSurrogateBOByAttributeKey implements BusinessEntitySurrogateFinder {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(FindSurrogateBOByAttributeKey.class.getName()));
	private static final Logger LOGGER_DATAMOVE = Logger.getLogger(LogUtils.loggerNameDatamove(FindSurrogateBOByAttributeKey.class.getName()));

	/** Surrogate key used to find BO */
	private String surrogateAttributeName = null;

	/**
	 * Blocks construction without an attribute name; the finder is useless without one.
	 */
	private FindSurrogateBOByAttributeKey() {
		throw new UnsupportedOperationException("Cant call private constructor of: " + this.getClass());
	}

	/**
	 * Ctor with attribute name
	 *
	 * @param surrogateAttributeName
	 */
	public FindSurrogateBOByAttributeKey(String surrogateAttributeName) {
		this.surrogateAttributeName = surrogateAttributeName;
	}

	/**
	 * Finds a surrogate match for an import BO using the surrogate key attribute [surrogateAttributeName].<br>
	 * <br>
	 * There should be ONLY one match for this.<br>
	 * @return FindSurrogateResult for the surrogate BO or null if no match
	 */
	public FindSurrogateResult findSurrogateKeyMatch(BusinessEntity transientImportBO, DataMoveObjects dataMoveObjects) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>findSurrogateKeyMatch(BusinessEntity transientImportBO=" + transientImportBO.getOid() + ")");
		}

		FindSurrogateResult surrogateResult = null;
		Oid surrogateBOOid = null;

		int classID = transientImportBO.getClassId();
		ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(classID);
		// The attribute is looked up on the import BO's own class, so one finder instance can
		// serve several classes as long as each has this attribute.
		AttributeInformation attribInfo = classInfo.getAttributeInformation(this.surrogateAttributeName);
		if (attribInfo == null) {
			Object[] info = { new Integer(classID), surrogateAttributeName, classInfo };
			throw new DataMoveException(new LocalizedMessage("DM_NO_SUCH_SURROGATE_KEY", info));
		}

		// The query filters on the database column, while the value is read through the Java code
		// name below; both come from the same attribute information.
		String attributeDBColumn = Workspace.getColumnName(attribInfo);		

		// We need the surrogate attribute value from the BO
		Object keyAttributeValue = transientImportBO.get(attribInfo.getJavaCodeName());
		// A null key cannot be matched in the database, so it fails the import instead of being
		// treated as no match.
		if (keyAttributeValue == null) {
			Object[] info = { surrogateAttributeName, transientImportBO };
			throw new DataMoveException(new LocalizedMessage("DM_SURROGATE_KEY_NULL", info));			
		}

		// Need to search for anything in the DB using the surrogate attribute.
		Query qry = Factory.createQuery(classID, "surKeyBO");
		// Matches rows whose surrogate column equals the import BO's value; the operator code 0 is
		// passed through as the query API defines it.
		qry.addWhere("surKeyBO." + attributeDBColumn, Query.EQUAL, keyAttributeValue);
		// Restricting inheritance keeps subclass rows out, so a key shared with a subclass
		// instance does not count as a second match.
		qry.setRestrictInheritance(true);

		// Execute
		List qryResults = Workspace.query(qry);
		int qryResultsSize = qryResults.size();
		// Zero rows is not an error: the method returns null and the caller treats the BO as
		// having no surrogate.
		if (qryResultsSize <= 0) {		
			if (LOGGER_DATAMOVE.isInfoEnabled()) {
				LOGGER_DATAMOVE.info("No surrogate key matches for import BO: " + transientImportBO.getOid());
			}
		}
		else
			if (qryResultsSize != 1) {
				Object[] info = { surrogateAttributeName, transientImportBO };
				throw new DataMoveException(new LocalizedMessage("DM_MORE_ONE_SURROGATE", info));
			}
			else {
				TaBusinessEntity bo = (TaBusinessEntity) qryResults.get(0);
				surrogateBOOid = bo.getOid();
				if (LOGGER_DATAMOVE.isInfoEnabled()) {
					LOGGER_DATAMOVE.info(
						"Surrogate Key Match. " +
						"Found surrogate BO [" + surrogateBOOid + "] " +
						"for import BO [" + transientImportBO.getOid() + "] " +
						"using surrogate attribute key [" + surrogateAttributeName + "] " +
						"with value [" + keyAttributeValue + "]");
				}
				// A key match always asks for a full update, never the minimal relationship-only
				// form.
				surrogateResult = new FindSurrogateResult(surrogateBOOid, false);
			}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<findSurrogateKeyMatch(BusinessEntity transientImportBO=" + transientImportBO.getOid() + ") " +
					"surrogateAttributeName=[" + surrogateAttributeName + "] return=" + surrogateBOOid);
		}
		return surrogateResult;
	}

	/**
	 * @return Returns the surrogateAttributeName.
	 */
	public String getSurrogateAttributeName() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getSurrogateAttributeName(), return=" + surrogateAttributeName);
		}
		return surrogateAttributeName;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append(Ta.LS + "    surrogateAttributeName=" + surrogateAttributeName);
		return sb.toString();
	}

}
