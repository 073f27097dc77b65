/*
 * Supplies the operation metadata that EnumAdmin publishes through JMX: four ACTION operations,
 * three taking a single int domainId and one taking none.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class EnumAdminMBeanDescription extends TaMBeanDescription{

	@Override
	protected MBeanOperationInfo[] getOperationInfo() {
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[4];

		// This one-element parameter array is shared by the first three operations, since each
		// takes only a domain id.
		MBeanParameterInfo[] params = new MBeanParameterInfo[1];
		params[0] = new MBeanParameterInfo("domainId", "int", "Domain Id");
		dOperations[0] = new MBeanOperationInfo(
			"clearEnumDomainCache", 
			"Clear specified domainId from the Enum cache.", 
			params,
			"void", 
			MBeanOperationInfo.ACTION);
		
		dOperations[1] = new MBeanOperationInfo(
			"readEnum", 
			"Read Enum from the DB specified by domainID and update Enum cache.", 
			params,
			"java.lang.String",
			MBeanOperationInfo.ACTION);

		dOperations[2] = new MBeanOperationInfo(
			"viewEnum", 
			"Gets Enum with specified domain ID. Will only read from database if not in cache.", 
			params,
			"java.lang.String",
			MBeanOperationInfo.ACTION);
		
		// A null signature is accepted by MBeanOperationInfo and treated as an operation with no
		// parameters.
		dOperations[3] = new MBeanOperationInfo(
			"clearEnumCache", 
			"Clear all of the Enum cache.", 
			null,
			"void", 
			MBeanOperationInfo.ACTION);
		
		return dOperations;
	}
}
