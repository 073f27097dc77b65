package com.brivelio.ta.enums;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.enums.bo.ODomain;
import com.brivelio.ta.enums.bo.ODomainInstance;
import com.brivelio.ta.enums.bo.ODomainSubset;
import com.brivelio.ta.enums.bo.OReturnsDInstances;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * The Class EnumDataIntegrityCheckEntry.
 */
public class EnumDataIntegrityCheckEntry  {
    
    /** The domain id. */
    private long domainId = -1L;
    
    /** The domain subset id. */
    private long domainSubsetId = -1L;
    
    /** The domain instance id. */
    private long domainInstanceId = -1L;
	
	/** The returns instance id. */
	private long returnsInstanceId = -1L;
	
	/** The table name. */
	private String tableName;

    /**
     * Instantiates a new enum data integrity check entry.
     *
     * @param businessEntity the business entity
     */
    EnumDataIntegrityCheckEntry(TaBusinessEntity businessEntity) {
    	// Class ids: 100 domain, 101 domain instance, 102 domain subset, 106 returns
    	switch (businessEntity.getClassId()) {
    	case ODomain.CLASSID :
    		// Exactly one id field is set from the entity; the other three keep -1, which marks
    		// them unset, and tableName stays null.
    		domainId = businessEntity.getOid().getIndexId();
    		break;
    	case ODomainInstance.CLASSID :
    		domainInstanceId = businessEntity.getOid().getIndexId();
    		break;
    	case ODomainSubset.CLASSID :
    		domainSubsetId = businessEntity.getOid().getIndexId();
    		break;
    	case OReturnsDInstances.CLASSID :
    		returnsInstanceId = businessEntity.getOid().getIndexId();
    		break;
    	default :
    		// Any other class id fails here, so this constructor accepts only the four entity
    		// kinds listed above and never builds an entry from an unsupported entity.
    		throw new IllegalArgumentException("Class Id not supported: " + businessEntity.getClassId());
    	}
    }
    
    /**
     * Instantiates a new enum data integrity check entry.
     *
     * @param tableName the table name
     */
    EnumDataIntegrityCheckEntry(String tableName) {
        // A table-name entry leaves all four ids at -1, so it equals another entry only when the
        // table names match.
        this.tableName = tableName;
    }

	/**
	 * Gets the domain id.
	 *
	 * @return the domainId
	 */
	public long getDomainId() {
		return domainId;
	}

	/**
	 * Gets the domain subset id.
	 *
	 * @return the domainSubsetId
	 */
	public long getDomainSubsetId() {
		return domainSubsetId;
	}

	/**
	 * Gets the domain instance id.
	 *
	 * @return the domainInstanceId
	 */
	public long getDomainInstanceId() {
		return domainInstanceId;
	}

	/**
	 * Gets the returns instance id.
	 *
	 * @return the returnsInstanceId
	 */
	public long getReturnsInstanceId() {
		return returnsInstanceId;
	}
	
	/**
	 * Gets the table name.
	 *
	 * @return the tableName
	 */
	public String getTableName() {
	    return tableName;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		EnumDataIntegrityCheckEntry other = (EnumDataIntegrityCheckEntry) obj;
		// Every field takes part, so two entries are equal only when the same kind of id holds the
		// same value; ids of different kinds never match.
		if (domainId != other.domainId) {
			return false;
		}
		if (domainInstanceId != other.domainInstanceId) {
			return false;
		}
		if (domainSubsetId != other.domainSubsetId) {
			return false;
		}
		if (returnsInstanceId != other.returnsInstanceId) {
			return false;
		}
		if (tableName == null) {
			if (other.tableName != null) {
				return false;
			}
		}
		else if (!tableName.equals(other.tableName)) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hashCode;
		// The hash uses the same five fields as equals, so equal entries hash alike and entries
		// can serve as set or map keys; a null tableName is accepted.
		hashCode = new HashCodeBuilder(1, 31).
		append(domainId).
		append(domainInstanceId).
		append(domainSubsetId).
		append(returnsInstanceId).
		append(tableName)
		.toHashCode();
		return hashCode;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
	      // One field per line, joined by Ta.LS; unset ids print as -1 and an absent table name as
	      // null.
	      return new StringBuilder().
	      append("domainId = ").append(domainId).append(Ta.LS).
	      append("domainInstanceId = ").append(domainInstanceId).append(Ta.LS).
	      append("domainSubsetId = ").append(domainSubsetId).append(Ta.LS).
	      append("returnsInstanceId = ").append(returnsInstanceId).append(Ta.LS).
	      append("tableName = ").append(tableName)
.toString();
	}
}
