package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.enums.bo.ODomainSubset;
import com.brivelio.ta.enums.resources.EnumHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keep track of EnumInstances and EnumDomains that has been created during import and caches whether they exist in the DB.
 */
class EnumsCreatedCache {
	
    // fullId (Long) -> exists in DB (Boolean)
    private Map enumsFullIDsInDB = new HashMap();
    
    // domainId (Integer) -> exists in DB (Boolean)
    private Map enumsDomainIDsInDB = new HashMap();
    
	private Set enumInstancesCreated = new HashSet();		
	
	private Set enumDomainsCreated = new HashSet();

	// "subsetName_domainId" -> ODomainSubset
    private Map domainSubsets = new HashMap();	
	

	/**
	 * Constructor.
	 */
	EnumsCreatedCache() {
	}
	
	
    /**
     * Checks if enum domain exists in the DB.
     *
     * @param domainID Enum Domain ID
     * @return True if exists
     */
    boolean isEnumDomainInDB(int domainID) {
        boolean enumDomainInDB = false;
        Integer domainIDInt = new Integer(domainID);
        Boolean existsInDB = (Boolean) this.enumsDomainIDsInDB.get(domainIDInt);
        // Both true and false results from the DB are cached, so each domain ID is queried at most
        // once per cache instance.
        if (existsInDB == null) {
            // is not in cache, get result from db and add to cache
            enumDomainInDB = EnumHelper.isEnumDomainInDB(domainID);
            this.enumsDomainIDsInDB.put(domainIDInt, Boolean.valueOf(enumDomainInDB));
        } else {
            // retrieve value from cache
            enumDomainInDB = existsInDB.booleanValue();
        }
        return enumDomainInDB;
    }    
    
    void addEnumDomainInDB(int domainId) {
        // Overrides any cached false, because a domain created during the import now counts as
        // existing.
        this.enumsDomainIDsInDB.put(new Integer(domainId), Boolean.TRUE);
    }

    /**
     * Checks if enum instance exists in the DB
     *
     * @param fullID enum instance fullID
     * @return True if exists
     */
    boolean isEnumInstanceInDB(long fullID) {
        boolean enumInstanceInDB = false;
        Long fullIDLong = new Long(fullID);
        Boolean existsInDB = (Boolean) this.enumsFullIDsInDB.get(fullIDLong);
        if (existsInDB == null) {
            // is not in cache, get result from db and add to cache
            enumInstanceInDB = EnumHelper.isEnumDomainInstanceInDB(fullID);
            // A negative result is cached as well, so later creation must go through
            // addEnumInstanceInDB or the cache keeps reporting false.
            this.enumsFullIDsInDB.put(fullIDLong, enumInstanceInDB);
        } else {
            // retrieve value from cache
            enumInstanceInDB = existsInDB.booleanValue();
        }
        return enumInstanceInDB;
    }
	
    void addEnumInstanceInDB(long fullId) {
        this.enumsFullIDsInDB.put(new Long(fullId), Boolean.TRUE);
    }

    
	
	Set getEnumInstancesCreated() {
		return Collections.unmodifiableSet(this.enumInstancesCreated);
	}

	Set getEnumDomainsCreated() {
		return Collections.unmodifiableSet(this.enumDomainsCreated);
	}
	
	void addEnumInstanceCreated(long fullId) {
		this.enumInstancesCreated.add(new Long(fullId));
		// Anything recorded as created is also marked as present in the DB, so later existence
		// checks skip the query.
		addEnumInstanceInDB(fullId);
	}

	void addEnumDomainCreated(int domainId) {
		this.enumDomainsCreated.add(new Integer(domainId));
		addEnumDomainInDB(domainId);
	}

	
	
	/**
	 * Add ODomainSubset to cache.
	 * @param subsetName
	 * @param domainId
	 * @param domainSubsetBO
	 */
	void addDomainSubset(String subsetName, int domainId, ODomainSubset domainSubsetBO) {
		String subsetKey = createSubsetKey(subsetName, domainId);
		this.domainSubsets.put(subsetKey, domainSubsetBO);
	}
	
	private static String createSubsetKey(String subsetName, int domainId) {
		// Example: subset "Active" in domain 12 gives the key "Active_12". The key is ambiguous if
		// subset names themselves contain "_" followed by digits.
		return subsetName+"_"+domainId;
	}	
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(""+this.getClass().getName()+" : ");
		sb.append(TextUtils.LS+"    enumsFullIDsInDB: "+this.enumsFullIDsInDB);
		sb.append(TextUtils.LS+"    enumsDomainIDsInDB: "+this.enumsDomainIDsInDB);
		sb.append(TextUtils.LS+"    enumInstancesCreated: "+this.enumInstancesCreated);
		sb.append(TextUtils.LS+"    enumDomainsCreated: "+this.enumDomainsCreated);
		sb.append(TextUtils.LS+"    domainSubsets: "+this.domainSubsets);	
		return sb.toString();
	}
}
